package com.obdedex.com.api.model;

/**
 * A category of templates or styles (an id and a name); shown by its name.
 */
public class CategoryModel {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
