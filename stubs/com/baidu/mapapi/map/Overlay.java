/* Stand-in for the Baidu map SDK's overlay (the SDK can't be had here): something a map view holds in its overlay list. */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
