package com.obdedex.com.artist.model;

/**
 * An artist's account as the server returns it under artists/{uid}: total earnings and the balance
 * that can be withdrawn, both in cents.
 */
public class ArtistModel {

    private int earning;
    private int balance;

    public int getEarning() {
        return earning;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}
