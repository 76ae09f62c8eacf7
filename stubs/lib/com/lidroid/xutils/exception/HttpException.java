// Stand-in for the xUtils library's HttpException: the failure HttpUtils hands to
// RequestCallBack.onFailure (an I/O error or an HTTP status outside 2xx).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
