package com.obdedex.com.noticecenter.model;

/**
 * A resource-audit notice: the store resource it is about.
 */
public class ResAuditNoticeModel {
    private String res_id;

    public String getRes_id() {
        return res_id;
    }
}
