/*
 * Wraps a message type and optional payload in a BaseJson request envelope stamped with the
 * MsgMagic, MsgFrom.APP, MsgDirect.REQUEST and MsgFcc constants, serializes it with Gson and
 * passes the text to WsService.send.
 */
package com.example.myclock.utils;

import com.example.myclock.beanjson.BaseJson;
import com.example.myclock.constant.MsgDirect;
import com.example.myclock.constant.MsgFcc;
import com.example.myclock.constant.MsgFrom;
import com.example.myclock.constant.MsgMagic;
import com.example.myclock.service.WsService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SocketHelper {

    /**
     * 发送json 命令
     */
    public static void sendRequest(WsService service, int msgType, Object value) {
        // A null service drops the message silently.
        if(service == null){
            return;
        }
        BaseJson<Object> bj = new BaseJson<>();
        bj.setMagic(MsgMagic.MAGIC);
        bj.setMsgType(msgType);
        bj.setFrom(MsgFrom.APP);
        bj.setDirect(MsgDirect.REQUEST);
        bj.setFcc(MsgFcc.FCC);
        if(value != null){
            bj.setValue(value);
        }
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        //泛型类型
        Type type = new TypeToken<BaseJson<Object>>() {}.getType();
        String jsonStr = gson.toJson(bj, type);
        service.send(jsonStr);
    }
}
