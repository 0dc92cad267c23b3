/*
 * Wraps a Vitamio VideoView that registers itself as its own prepared, completion and error
 * listener, while outer code hooks in through the setWraped setters. Each start() or pause() shows
 * and refreshes the media controller and turns keep-screen-on on or off. onWindowVisibilityChanged
 * also pauses, and onPrepared uses the controller without a null check, so setMediaController must
 * run before the window becomes visible or playback begins. On prepare the view seeks to the
 * position given through setLastPosition.
 */
package com.telnero.yyxfvideo.ui.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rallero.library.videocomponents.GestureMediaController;
import com.rallero.library.videocomponents.MediaController;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

public class BeibeiVideoView extends VideoView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaController mMediaController;
    private GestureMediaController mGestureController;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private long mLastPosition;

    public BeibeiVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Outside calls to the inherited setters would replace these, and seeking, pausing and the
        // wrapped listeners would no longer run.
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    public void setMediaController(MediaController mediaController) {
        mMediaController = mediaController;
        // Pausing at once shows the new controller in the paused state with keep-screen-on turned
        // off.
        pause();
    }

    public void setGestureMediaController(GestureMediaController gestureController) {
        mGestureController = gestureController;
    }

    public void setLastPosition(long lastPosition) {
        mLastPosition = lastPosition;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // An IllegalStateException from the player during a visibility change is printed and
        // ignored; playback is then paused on every change, including when the window becomes
        // visible.
        try {
            super.onWindowVisibilityChanged(visibility);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        pause();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        if (mGestureController != null) {
            // When a gesture controller is set, its result replaces the one from super, though
            // super still saw the event first.
            result = mGestureController.onTouchEvent(ev);
        }
        return result;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mMediaController.setEnabled(true);
        // 0 means start from the beginning; a non-zero value is sought again on every prepare, so
        // it applies to each reload until it is reset.
        if (mLastPosition != 0) {
            seekTo(mLastPosition);
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        pause();
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        pause();
        // Pauses and returns false, so the error is reported as not handled here.
        return false;
    }

    @Override
    public void start() {
        super.start();
        setKeepScreenOn(true);
        mMediaController.show();
        mMediaController.refresh();
    }

    @Override
    public void pause() {
        super.pause();
        setKeepScreenOn(false);
        mMediaController.show();
        mMediaController.refresh();
    }

    public MediaPlayer.OnPreparedListener getWrapedOnPreparedListener() {
        return mOnPreparedListener;
    }

    public void setWrapedOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    public MediaPlayer.OnCompletionListener getWrapedOnCompletionListener() {
        return mOnCompletionListener;
    }

    public void setWrapedOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
    }
}
