package com.telnero.yyxfvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import io.vov.vitamio.ThumbnailUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BeibeiImageDownloader extends BaseImageDownloader {

    public BeibeiImageDownloader(Context context) {
        super(context);
    }

    public BeibeiImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        InputStream stream;
        if (imageUri.startsWith("thumbnail://")) {
            String path = imageUri.replace("thumbnail://", "");
            Bitmap videoFrame = ThumbnailUtils.createVideoThumbnail(context, path, MediaStore.Video.Thumbnails.MINI_KIND);
            // No frame could be made, so null goes back to the loader instead of a stream.
            if (videoFrame == null) {
                return null;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            videoFrame.compress(Bitmap.CompressFormat.PNG, 100, baos);
            stream = new ByteArrayInputStream(baos.toByteArray());
            // The PNG bytes are already copied into the stream, so the bitmap can be recycled.
            videoFrame.recycle();
        } else {
            stream = null;
            try {
                stream = getStreamFromNetwork("http://203.0.113.62:8080/" + imageUri, extra);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return stream;
    }
}
