/*
 * Runs at process start, before any screen. When the kkvideo.api system property is set and
 * non-empty, it points both BeibeiVideoAPI and AppUpdateAPI at that server. It then sets up the
 * shared ImageLoader with BeibeiImageDownloader. The static fields hold values for the whole
 * process.
 */
package com.telnero.yyxfvideo;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vellarex.wpc.appupdate.api.AppUpdateAPI;

public class BeibeiVideoApplication extends Application {

    public static String deviceName;
    public static String deviceNumber;
    public static boolean showAd;
    public static String MMNumber;

    @Override
    public void onCreate() {
        super.onCreate();
        // 服务器地址 (系统属性 kkvideo.api), 未设置时用默认地址
        String api = System.getProperty("kkvideo.api");
        if (api != null && api.length() > 0) {
            BeibeiVideoAPI.BASE_URL = api;
            // This is plain concatenation: a value "a/" gives "a/other/", so the property needs
            // its own trailing slash.
            AppUpdateAPI.BASE_URL = api + "other/";
        }
        // ImageLoader must be set up before any displayImage call, such as the one in
        // RecommendAdAdapter, and Application.onCreate runs before any activity does.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BeibeiImageDownloader(this)).build());
    }
}
