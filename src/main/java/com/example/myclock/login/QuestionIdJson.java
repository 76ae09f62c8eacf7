/*
 * Read-only holder for one security question, its id and title text.
 */
package com.example.myclock.login;

/**
 * 密保问题
 */
public class QuestionIdJson {
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
