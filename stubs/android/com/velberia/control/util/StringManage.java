/*
 * Stand-in for the maker's library com.velberia.control (not available):
 * the string helper the app calls.
 */
package com.velberia.control.util;

public class StringManage {

	/** True for null, "" and blank text. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
