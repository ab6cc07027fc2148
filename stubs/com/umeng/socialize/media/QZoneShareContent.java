/* Stand-in for the Umeng share SDK's QQ zone share content (the SDK can't be had here). */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
