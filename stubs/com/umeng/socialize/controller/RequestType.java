/* Stand-in for the Umeng share SDK's request types (the SDK can't be had here). */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
