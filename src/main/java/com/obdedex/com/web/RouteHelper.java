package com.obdedex.com.web;

/** Another name for {@link WebViewHost}'s url building and page opening. */
public class RouteHelper extends WebViewHost {
}
