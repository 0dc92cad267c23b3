// Stand-in for the Tencent GDT ad SDK's InterstitialAD (vendor SDK, not served): every load answers
// "no ad", later on the main thread, as the SDK reports a request without fill; with no ad
// received, show and destroy have nothing to do.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {

    private InterstitialADListener mListener;

    /**
     * Unlike the SDK, the activity and ids are never used to request ads.
     */
    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(InterstitialADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onNoAD(new AdError(5004, "no ad"));
                }
            }
        });
    }

    public void show() {
    }

    public void destroy() {
    }
}
