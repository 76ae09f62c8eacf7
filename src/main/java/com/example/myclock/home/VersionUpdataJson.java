package com.example.myclock.home;

import com.example.myclock.beanjson.ResponsJson;

/**
 * 网关升级（19号命令）应答：reason为进度或"OK"
 */
public class VersionUpdataJson extends ResponsJson {
}
