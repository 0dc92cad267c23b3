// Stand-in for Vitamio's VideoView (native player SDK, not served), on the platform's VideoView:
// Vitamio's listener types, seekTo(long), isValid(); hardware decoding and video layout are the
// platform's own, so those setters do nothing.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {

    /**
     * Listeners get this placeholder, which has no methods and plays nothing, whereas Vitamio
     * passes them the player that is actually playing.
     */
    private final MediaPlayer mPlayer = new MediaPlayer();
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private int mBufferPercentage;
    private boolean mValid;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mValid = true;
                mp.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                        mBufferPercentage = percent;
                        if (mOnBufferingUpdateListener != null) {
                            mOnBufferingUpdateListener.onBufferingUpdate(mPlayer, percent);
                        }
                    }
                });
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mPlayer);
                }
            }
        });
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
        super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                l.onCompletion(mPlayer);
            }
        });
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
        super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                mValid = false;
                return l.onError(mPlayer, what, extra);
            }
        });
    }

    public void setOnInfoListener(final MediaPlayer.OnInfoListener l) {
        super.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return l.onInfo(mPlayer, what, extra);
            }
        });
    }

    @Override
    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    public void seekTo(long msec) {
        // The cast to int cuts off positions above Integer.MAX_VALUE milliseconds, which Vitamio's
        // seekTo(long) takes whole.
        super.seekTo((int) msec);
    }

    public boolean isValid() {
        return mValid;
    }

    @Override
    public void stopPlayback() {
        mValid = false;
        super.stopPlayback();
    }

    public void setHardwareDecoder(boolean hardware) {
    }

    public void setVideoLayout(int layout, float aspectRatio) {
    }
}
