package com.obdedex.com.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One recharge choice: pay {@code money} (shown as show_money when the server sends it) for
 * {@code gold} coins; its id names it in recharge/{id}.
 */
public class ChargeModel {

    private String id;
    private int money;
    private int gold;
    @SerializedName("show_money")
    private String showMoney;

    public ChargeModel() {
    }

    public ChargeModel(int money, int gold) {
        this.money = money;
        this.gold = gold;
    }

    public String getId() {
        return id;
    }

    public int getGold() {
        return gold;
    }

    public String getShowMoney() {
        return showMoney != null ? showMoney : String.valueOf(money);
    }
}
