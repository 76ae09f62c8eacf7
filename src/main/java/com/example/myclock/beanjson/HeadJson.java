package com.example.myclock.beanjson;

/**
 * 只读取帧头（msgType、from等）时使用，value不关心类型
 */
public class HeadJson extends BaseJson<Object> {
}
