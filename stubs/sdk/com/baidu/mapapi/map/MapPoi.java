// Stand-in for the Baidu map SDK's point of interest (a listener parameter only).
package com.baidu.mapapi.map;

public class MapPoi {
}
