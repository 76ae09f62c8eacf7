// Stand-in for the xUtils library's HttpRequest: only its HttpMethod enum, the method that
// LiandongUtil sends.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
