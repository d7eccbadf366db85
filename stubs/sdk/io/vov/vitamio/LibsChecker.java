// Stands in for Vitamio's LibsChecker: the player here is Android's own, so the libraries are there unless a test says
// they are not. Like Vitamio's, a check that finds them missing closes the calling page (Vitamio also opens its set-up
// page, which is not here) and returns false.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean initialized = true;

	public static boolean checkVitamioLibs(Activity activity) {
		if (!initialized) {
			activity.finish();
		}
		return initialized;
	}
}
