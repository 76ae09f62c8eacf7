/*
 * Holds two string ids, id and sync_id, with plain accessors; both are null until set.
 */
package com.example.myclock.beanjson;

public class text {
    private String id;
    private String sync_id;

    public String getSync_id() {
        return sync_id;
    }

    public void setSync_id(String sync_id) {
        this.sync_id = sync_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
