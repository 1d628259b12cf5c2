package com.obdedex.com.artist.model;

import java.io.Serializable;

/**
 * One withdrawal of an artist's balance, as the server lists it under artists/{uid}/withdraw.
 * Money is in cents; status 0 is in progress, 1 done, -1 failed (with a reason).
 */
public class RecordModel implements Serializable {

    private String create_time;
    private String alipay_account;
    private int money;
    private int status;
    private String reason;

    public String getCreate_time() {
        return create_time;
    }

    public String getAlipay_account() {
        return alipay_account;
    }

    public int getMoney() {
        return money;
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
