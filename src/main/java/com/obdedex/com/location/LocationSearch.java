package com.obdedex.com.location;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyword search for places near a position, page by page. The map SDK's place search can't be
 * had here, so a search answers, on the main thread, with an empty first page and no more pages.
 */
public class LocationSearch {
    private final OnSearchResultCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int radius;
    private int pageSize;
    private double lat;
    private double lng;
    private String keyword;
    private int currentPage;
    private boolean hasMore;

    public LocationSearch(OnSearchResultCallback callback) {
        this.callback = callback;
    }

    public LocationSearch radius(int radius) {
        this.radius = radius;
        return this;
    }

    public LocationSearch pageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public LocationSearch location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
        return this;
    }

    public LocationSearch keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    /** Starts at the first page; false when there is nothing to search for. */
    public boolean search() {
        if (keyword == null || keyword.isEmpty()) {
            return false;
        }
        currentPage = 0;
        hasMore = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSearchResult(new ArrayList<PosInfo>());
            }
        });
        return true;
    }

    /** Asks for the next page; false when there is none. */
    public boolean searchNext() {
        return hasMore;
    }

    public int getCurrentPageNum() {
        return currentPage;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /** The places as PosInfo; a place without a city takes the given one. */
    public static List<PosInfo> convertPoiInfo(List<PoiInfo> pois, String city) {
        List<PosInfo> list = new ArrayList<>();
        if (pois == null) {
            return list;
        }
        for (PoiInfo poi : pois) {
            PosInfo info = new PosInfo();
            info.uid = poi.uid;
            info.name = poi.name;
            info.addr = poi.address;
            info.city = poi.city != null ? poi.city : city;
            if (poi.location != null) {
                info.lat = poi.location.latitude;
                info.lng = poi.location.longitude;
            }
            list.add(info);
        }
        return list;
    }

    public interface OnSearchResultCallback {
        void onSearchResult(List<PosInfo> locations);
    }
}
