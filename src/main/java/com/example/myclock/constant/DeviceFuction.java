/*
 * Numeric function codes for a gateway device and an air purifier.
 */
package com.example.myclock.constant;

public class DeviceFuction {
    /**
     * 网关设备
     */
    public static final int GATEWAY = 11040000;
    /**
     * 空气净化器
     */
    public static final int AIRCLEAN = 11040700;

}
