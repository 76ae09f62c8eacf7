/*
 * Extends the message-number response with a list of TableJson rows.
 */
package com.example.myclock.beanjson;

import java.util.ArrayList;

/**
 * ResponsJson基类， 带消息序列号和详细内容
 */

public class ResponsWithData extends ResponsWithMsgNo {

	/**
	 * Protected so subclasses reach it directly; null, not empty, until set.
	 */
	protected ArrayList<TableJson> datas;

	public ArrayList<TableJson> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<TableJson> datas) {
		this.datas = datas;
	}

}
