// Stand-in for the Baidu map SDK: the point-of-interest search, only held in a field by the app.
package com.baidu.mapapi.search.poi;

public class PoiSearch {
}
