/*
 * Declares an empty class that has no members and no behavior.
 */
package com.garravio.brinotra.util;

public class CallBackListener {
}
