package com.example.myclock.beanjson;

/**
 * 接收到的一帧数据，即带T类型value的BaseJson
 */
public class DataJson<T> extends BaseJson<T> {
}
