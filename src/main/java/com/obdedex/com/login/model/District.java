package com.obdedex.com.login.model;

/**
 * One row of the country-code list: a country and its calling code, or a group header (empty code).
 */
public class District {

    private String country;
    private String code;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
