/*
 * Stand-in for the Baidu map search SDK's GeoCodeResult, which no registry here serves: this app only
 * names it in its OnGetGeoCoderResultListener and never asks for a forward geocode.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
