/*
 * Holds one int entry id, protected for subclasses and 0 until set.
 */
package com.example.myclock.beanjson;

public class TableIdJson {

	/** 条目编号 */
	protected int tabId;

	public int getTabId() {
		return tabId;
	}

	public void setTabId(int tabId) {
		this.tabId = tabId;
	}

}
