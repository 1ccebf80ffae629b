/*
 * Logging hook whose log method discards every message it receives.
 */
package com.telredor.bowman;

public class Utils {
	public static void log(String msg) {
	}
}
