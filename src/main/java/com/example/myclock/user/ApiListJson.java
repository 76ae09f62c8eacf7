package com.example.myclock.user;

/**
 * 应答data中的list
 */
public class ApiListJson<T> {
	private T list;

	public T getList() {
		return list;
	}
}
