/*
 * Holds one mutable static flag, false by default, that any code can read or write.
 */
package com.dalbeto.app.utils;

public class DalbeToUtils {

	public static boolean isPaidVersion = false;

}
