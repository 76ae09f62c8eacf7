/*
 * Plain data holder for one lock alarm record. Gson fills it by field name from the lockRecord
 * response, so the field names must match the JSON keys.
 */
package com.example.myclock.user;

public class ApiRecordJson {
	private String gatewayCode;//网关编码
	private String deviceCode;//设备编码
	/**
	 * ClockRecordListAdpter compares this code against "10", "11" and "12" to choose each row's
	 * icon and label.
	 */
	private String recordWay;//锁的记录
	public String getGatewayCode() {
		return gatewayCode;
	}
	public void setGatewayCode(String gatewayCode) {
		this.gatewayCode = gatewayCode;
	}
	public String getDeviceCode() {
		return deviceCode;
	}
	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}
	public String getRecordWay() {
		return recordWay;
	}
	public void setRecordWay(String recordWay) {
		this.recordWay = recordWay;
	}
	public String getRecordTime() {
		return recordTime;
	}
	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
	private String recordTime; //日期 报警时间
}
