package com.obdedex.com.artist.model;

import com.obdedex.com.api.model.ResultModel;

import java.util.List;

/**
 * A sale price an artist can choose for a template, as the server lists it under res_price: its id,
 * the price and the money value that a saved template's price is matched against, and the label
 * shown on the price tag.
 */
public class PriceModel {

    private String id;
    private double price;
    private int money;
    private String name;

    public String getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public int getMoney() {
        return money;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class PriceListModel extends ResultModel<List<PriceModel>> {
    }
}
