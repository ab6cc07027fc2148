/* Stand-in for the Umeng share SDK's QQ share content (the SDK can't be had here). */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
