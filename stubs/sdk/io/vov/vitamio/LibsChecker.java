// Stands in for Vitamio's LibsChecker: the player here is Android's own, so the libraries are always there.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
