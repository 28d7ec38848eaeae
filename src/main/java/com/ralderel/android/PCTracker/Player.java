/*
 * Two parallel arrays pair each game-system label with a class name at the same index.
 */
package com.ralderel.android.PCTracker;

public class Player {

	public static String[] types = {"D&D 4e","Coming Soon"};
	public static String[] classes = {
		"PlayerDnd4e",
		"PlayerComingSoon"
	};
}
