package com.example.myclock.beanjson;

/**
 * 对码结果（3023号命令），消息序号加datas
 */
public class Command22Json<T> extends MsgJson<T> {
}
