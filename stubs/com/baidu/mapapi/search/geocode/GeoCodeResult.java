package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu map SDK (not served): the answer to an address lookup.
 */
public class GeoCodeResult {
}
