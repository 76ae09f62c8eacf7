/*
 * Generic reply wrapper for HTTP calls: a numeric code, a message and a payload of type T, exposed
 * through getters and no setters.
 */
package com.example.myclock.beanjson;

/**
 * http接口通用应答
 */
public class BaseHttpJson<T> {

	/** 0成功 */
	private int code;
	private String message;
	private T data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}

}
