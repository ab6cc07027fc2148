/*
 * Declares an empty utility class with no fields or methods.
 */
package com.garravio.brinotra.vipcard;

public class VipCardUtil {
}
