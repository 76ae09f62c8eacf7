/*
 * Plain data holder for one box row: sync id, name, link status, function code, gateway code and
 * level, with getter and setter pairs and no validation. link_status is kept as a string that the
 * adapters compare against "true", not as a boolean.
 */
package com.example.myclock.home;

public class BoxListJson {
    private String sync_id;
    private String name;
    private String link_status;
    private String function_code;
    private String gateway_code;
    /**
     * Stays 0 until setLevel is called.
     */
    private int level;
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }



    public String getSync_id() {
        return sync_id;
    }

    public void setSync_id(String sync_id) {
        this.sync_id = sync_id;
    }



    public String getGateway_code() {
        return gateway_code;
    }

    public void setGateway_code(String gateway_code) {
        this.gateway_code = gateway_code;
    }

    public String getFunction_code() {
        return function_code;
    }

    public void setFunction_code(String function_code) {
        this.function_code = function_code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink_status() {
        return link_status;
    }

    public void setLink_status(String link_status) {
        this.link_status = link_status;
    }
}
