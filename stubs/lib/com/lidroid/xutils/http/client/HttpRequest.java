// Stand-in for the xUtils library's HttpRequest: only its HttpMethod enum, the methods HttpUtils
// sends.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
