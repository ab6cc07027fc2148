/* Stand-in for the Baidu map SDK's route (the SDK can't be had here). */
package com.baidu.mapapi.search;

public class MKRoute {
}
