/*
 * Plain int constants, compared directly against the server's numbers.
 */
package com.garravio.brinotra.entity;

/**
 * The gender codes the server sends in "g" and takes back: 1 man, 2 woman (0 is unset).
 */
public class Gender {
	public static final int Man = 1;
	public static final int Woman = 2;
}
