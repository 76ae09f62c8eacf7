// Stand-in for the xUtils library's RequestParams: collects the parameters HttpUtils sends
// form-encoded (as the POST body, or as the query of a GET).
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> mBodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		mBodyParams.add(new String[]{name, value});
	}

	/**
	 * The parameters as application/x-www-form-urlencoded text, e.g. "a=1&b=x+y".
	 */
	public String toFormString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : mBodyParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
