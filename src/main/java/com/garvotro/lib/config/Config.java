/*
 * Holds mutable app-wide defaults as public static fields that other code reads directly.
 * AppContext.init overwrites AppId and, for a non-empty name, the three name fields, so those must
 * be read after init.
 */
package com.garvotro.lib.config;

import android.graphics.Color;

public final class Config {
    
    public static int LocIntervalPerRequest = 5000; // ms
    public static int RoutingMode = 0;
    public static float RoutingDistancePerStep = 0.5f; // in meters
    public static int RoutingMinInterval = 250; // ms
    
    public static int AppId = 0;
    public static String AppName = "garvotro";
    public static String AppDirName = "garvotro";
    public static String AppDbName = "garvotro";
    
    public static String LogoBaseUrl = "http://fs.logostore.example/logos/";
    
    public static int MapViewBackgroundColor = Color.LTGRAY;
    public static int KMapViewHighlightBorderColor = Color.BLUE;
    public static int KMapViewPoiNameColor = Color.BLACK;
    public static int KMapViewTextSize = 10; // dp
    public static int MapViewModelNameColor = Color.BLACK;
    
    public static int MapViewMinWidth2ShowName = 36; // dp
    public static int MapViewMaxLines2ShowName = 2;
    public static int MapViewMinFontSize2ShowName = 12; // dp
    public static int MapViewMaxFontSize2ShowName = 24; // dp
    
    public static int MapViewNavLineWidth = 8;
    /**
     * Packed ARGB colour int like the Color constants above, with alpha in the top byte, so the
     * line is drawn partly transparent.
     */
    public static int MapViewNavLineColor = 0xa00000ff;
    
}
