/*
 * A static banner initializer that takes an activity, an ad id and a container, with an empty
 * body.
 */
package com.welrerex.wpc.gartator;

import android.app.Activity;
import android.widget.FrameLayout;

public class GDTBanner {

    public static void initAdvertisement(Activity activity, String adId, FrameLayout fl_advertisement){

    }

}
