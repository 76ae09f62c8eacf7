// Stand-in for the xUtils library's ResponseInfo: carries the answer's body in the field result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
