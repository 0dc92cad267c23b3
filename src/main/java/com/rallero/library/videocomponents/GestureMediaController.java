/*
 * Turns touches on a video view into player actions through a GestureTransportController. The host
 * passes every touch to onTouchEvent, which feeds the GestureDetector; each down resets the mode.
 * The first scroll of a gesture fixes the mode for the rest of the gesture and records the
 * starting volume or brightness. Each later scroll recomputes the value from the total offset
 * since the down point, and lifting ends a seek by reporting the last offset.
 */
package com.rallero.library.videocomponents;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Player gestures on a video view: a tap toggles the controller, a double tap toggles play/pause,
 * a horizontal drag seeks (the whole width is 90 s), a vertical drag on the right half sets the
 * volume and on the left half the window brightness.
 */
public class GestureMediaController {

    public interface GestureTransportController {
        Activity getActivityInstance();

        long getDuration();

        long getCurrentPosition();

        void toggleController();

        void togglePausePlay();

        void showAdjustVolume(int requestVolumeness, int maxStreamVolume);

        void showAdjustBrightness(float requestBrightness);

        /** requestProgress: seconds from the current position. */
        void showAdjustProgress(int requestProgress);

        void stopAdjustProgress(int requestProgress);
    }

    public static abstract class SimpleGestureTransportController implements GestureTransportController {
    }

    private static final int NONE = 0;
    private static final int PROGRESS = 1;
    private static final int VOLUME = 2;
    private static final int BRIGHTNESS = 3;

    private final View mView;
    private final GestureTransportController mController;
    private final AudioManager mAudioManager;
    private final GestureDetector mDetector;
    /**
     * NONE until the first scroll of a gesture picks a mode; read again on lift.
     */
    private int mMode;
    private int mStartVolume;
    private float mStartBrightness;
    private int mProgress;

    public GestureMediaController(View videoView, GestureTransportController controller) {
        mView = videoView;
        mController = controller;
        mAudioManager = (AudioManager) videoView.getContext().getSystemService(Context.AUDIO_SERVICE);
        mDetector = new GestureDetector(videoView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mMode = NONE;
                // Returning true from onDown lets the detector go on to report scrolls and taps
                // for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mController.toggleController();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mController.togglePausePlay();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Offsets run from the down point e1, not from the last event, so the adjustment
                // is recomputed in full each time; up is positive for an upward move.
                float dx = e2.getX() - e1.getX();
                float up = e1.getY() - e2.getY();
                if (mMode == NONE) {
                    startAdjust(Math.abs(dx) > Math.abs(up), e1.getX());
                }
                if (mMode == PROGRESS) {
                    long position = mController.getCurrentPosition();
                    // Example: on a 1080 px wide view, a 540 px drag to the right is 45 s; at
                    // position 20 000 ms a long drag left stops at -20, and the upper limit is the
                    // seconds left before the end.
                    mProgress = (int) Math.max(-position / 1000, Math.min((mController.getDuration() - position) / 1000,
                            dx * 90 / mView.getWidth()));
                    mController.showAdjustProgress(mProgress);
                } else if (mMode == VOLUME) {
                    int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Example: max 15, height 1000 px, start 5 and the finger 400 px up give 5 +
                    // round(6.0) = 11, kept within 0..15.
                    int volume = Math.max(0, Math.min(max, mStartVolume + Math.round(up * max / mView.getHeight())));
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    mController.showAdjustVolume(volume, max);
                } else {
                    Activity activity = mController.getActivityInstance();
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    // A full-height drag moves across the whole 0..1 range; the result is kept
                    // between 0.01 and 1.
                    lp.screenBrightness = Math.max(0.01f, Math.min(1f, mStartBrightness + up / mView.getHeight()));
                    activity.getWindow().setAttributes(lp);
                    mController.showAdjustBrightness(lp.screenBrightness);
                }
                return true;
            }
        });
    }

    private void startAdjust(boolean horizontal, float x) {
        if (horizontal) {
            mMode = PROGRESS;
        } else if (x > mView.getWidth() / 2) {
            mMode = VOLUME;
            mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } else {
            mMode = BRIGHTNESS;
            Activity activity = mController.getActivityInstance();
            mStartBrightness = activity.getWindow().getAttributes().screenBrightness;
            // A negative window value means no override, so the start comes from the system
            // setting (0..255, or 128 if missing), scaled to 0..1.
            if (mStartBrightness < 0) {
                mStartBrightness = Settings.System.getInt(activity.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        int action = event.getAction();
        // Only seeking is committed on release, because volume and brightness were already applied
        // during the scroll; a cancel commits the last offset too.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mMode == PROGRESS) {
            mMode = NONE;
            mController.stopAdjustProgress(mProgress);
        }
        return true;
    }
}
