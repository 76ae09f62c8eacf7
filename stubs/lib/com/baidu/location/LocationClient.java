// Stand-in for the Baidu location SDK's LocationClient (a device location service, not available
// here): MyApplication only creates it, so it just keeps the Context it was made with.
package com.baidu.location;

import android.content.Context;

public class LocationClient {

	private final Context mContext;

	public LocationClient(Context context) {
		mContext = context;
	}
}
