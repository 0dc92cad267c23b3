// Stand-in for the Tencent GDT ad SDK's NativeADDataRef (vendor SDK, not served): the data of a
// loaded native ad. The stand-in NativeAD never loads one.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getImgUrl();

    void onExposured(View view);

    void onClicked(View view);
}
