/* Stand-in for the Baidu map SDK's search result type MKAddrInfo (the SDK can't be had here): the stand-in search never gives one. */
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
