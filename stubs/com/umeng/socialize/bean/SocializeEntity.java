/* Stand-in for the Umeng share SDK's share entity (the SDK can't be had here). */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
