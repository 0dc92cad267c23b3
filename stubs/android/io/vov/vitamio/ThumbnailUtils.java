// Stand-in for Vitamio's ThumbnailUtils, on the platform's ThumbnailUtils.
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;

public class ThumbnailUtils {

    public static Bitmap createVideoThumbnail(Context ctx, String filePath, int kind) {
        return android.media.ThumbnailUtils.createVideoThumbnail(filePath, kind);
    }
}
