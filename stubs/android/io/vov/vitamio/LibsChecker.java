// Stand-in for Vitamio's LibsChecker: the stand-in player runs on the platform's player, so there
// are no native libraries to unpack and the check always passes.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity context) {
        return true;
    }
}
