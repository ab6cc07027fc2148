/* Stand-in for the Umeng share SDK's WeChat moments share content (the SDK can't be had here). */
package com.umeng.socialize.media;

public class CircleShareContent extends BaseShareContent {
}
