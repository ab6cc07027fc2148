/*
 * Fixed constants shared across the library.
 */
package com.garvotro.lib.config;

public final class Consts {
    
    static public final int KErrNotFound = -1;

    /**
     * Compute modes fit in the low nibble and Fast is a separate bit, so TrimMean | Fast is 0x101
     * and masking with ComputeMask gives back 1.
     */
    static public final int LocSampleMode_Normal = 0x0;
    static public final int LocSampleMode_TrimMean = 0x1;
    static public final int LocSampleMode_Max = 0x2;
    static public final int LocSampleMode_Min = 0x3;
    static public final int LocSampleMode_ComputeMask = 0xf;
    static public final int LocSampleMode_Fast = 0x100;
    
    static public final int RoutingMode_Skeleton = 0x10;
    static public final int RoutingMode_DelayMask = 0xf;
    
    static public final String KDefaultFloorId = "0";
    static public final int MarginToScrollMap = 150; // in pixels
   
    static public final int DistancePerStep = 20; // in centimeters
    
}
