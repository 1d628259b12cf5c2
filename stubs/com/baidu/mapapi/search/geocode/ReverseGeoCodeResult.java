package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (not served): the places found around a position.
 */
public class ReverseGeoCodeResult {
    private final List<PoiInfo> poiList = new ArrayList<>();

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
