// Stands in for the Umeng common Log switch.
package com.umeng.socom;

public class Log {
	public static boolean LOG = false;
}
