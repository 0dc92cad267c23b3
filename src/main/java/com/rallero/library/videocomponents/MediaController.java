/*
 * Keeps a control bar in sync with a TransportController set through setMediaPlayer. Two runnables
 * posted on the view share the timing. mShowProgress refreshes the seek bar and times once a
 * second until hide removes it, and mFadeOut hides the bar if playback is running when the timeout
 * fires. Every user action ends in show(), which restarts both, so interaction keeps the bar
 * visible; dragging the seek bar pauses both the periodic update and the fade. Buttons and seeking
 * call the player directly, so setMediaPlayer must come before the bar is used.
 */
package com.rallero.library.videocomponents;

import android.content.Context;
import android.support.v4.media.TransportController;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallero.lcjianlibrary.R;

/**
 * In-layout player controls (layout media_controller): play/pause, rewind, fast-forward, previous,
 * next, a seek bar and the current and total times, driving a TransportController. It starts
 * hidden; show() displays it and, while playing, hides it again after 3 s.
 */
public class MediaController extends FrameLayout {

    private static final int TIMEOUT = 3000;

    private TransportController mPlayer;
    private ImageButton mPauseButton;
    private ImageButton mFfwdButton;
    private ImageButton mRewButton;
    private ImageButton mNextButton;
    private ImageButton mPrevButton;
    private SeekBar mProgress;
    private TextView mEndTime;
    private TextView mCurrentTime;
    /**
     * True while the user drags the seek bar, so the periodic update does not move the thumb under
     * the finger.
     */
    private boolean mDragging;
    private View.OnClickListener mNextListener;
    private View.OnClickListener mPrevListener;

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            // When playback is paused, the bar stays visible until hide is called or another show
            // restarts the timer.
            if (mPlayer != null && mPlayer.isPlaying()) {
                hide();
            }
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            if (!mDragging) {
                updateProgress();
            }
            // Reposts itself, so it runs every second until hide or show removes it.
            postDelayed(this, 1000);
        }
    };

    public MediaController(Context context) {
        super(context);
        init();
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.media_controller, this, true);
        super.setVisibility(GONE);
        mPauseButton = (ImageButton) findViewById(R.id.pause);
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pausePlaying();
                } else {
                    mPlayer.startPlaying();
                }
                // show also switches the icon to the new play state and restarts the hide timer.
                show();
            }
        });
        mRewButton = (ImageButton) findViewById(R.id.rew);
        mRewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewind is 5 s and fast-forward 15 s; seekBy clamps both to the media's bounds.
                seekBy(-5000);
            }
        });
        mFfwdButton = (ImageButton) findViewById(R.id.ffwd);
        mFfwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBy(15000);
            }
        });
        mNextButton = (ImageButton) findViewById(R.id.next);
        mPrevButton = (ImageButton) findViewById(R.id.prev);
        // Both listeners are still null here, so the next and prev buttons start disabled and
        // hidden until setPrevNextListeners.
        installPrevNextListeners();
        mProgress = (SeekBar) findViewById(R.id.mediacontroller_progress);
        // The seek bar works in thousandths of the duration.
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                mDragging = true;
                // Cancelling the fade keeps the bar up for the whole drag; onStopTrackingTouch
                // posts it again through show.
                removeCallbacks(mFadeOut);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Example: duration 200 000 ms and progress 250 give 50 000 ms. fromUser
                    // leaves out updateProgress's own setProgress calls, which would otherwise
                    // seek.
                    long position = mPlayer.getDuration() * progress / 1000L;
                    mPlayer.seekTo(position);
                    mCurrentTime.setText(stringForTime(position));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                mDragging = false;
                show();
            }
        });
        mEndTime = (TextView) findViewById(R.id.time);
        mCurrentTime = (TextView) findViewById(R.id.time_current);
    }

    public void setMediaPlayer(TransportController player) {
        mPlayer = player;
    }

    public void setUseFastForward(boolean useFastForward) {
        mFfwdButton.setVisibility(useFastForward ? VISIBLE : GONE);
        mRewButton.setVisibility(useFastForward ? VISIBLE : GONE);
    }

    public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
        mNextListener = next;
        mPrevListener = prev;
        installPrevNextListeners();
        // Setting either listener shows both buttons; a button whose listener is null stays
        // visible but disabled.
        mNextButton.setVisibility(VISIBLE);
        mPrevButton.setVisibility(VISIBLE);
    }

    private void installPrevNextListeners() {
        mNextButton.setOnClickListener(mNextListener);
        mNextButton.setEnabled(mNextListener != null);
        mPrevButton.setOnClickListener(mPrevListener);
        mPrevButton.setEnabled(mPrevListener != null);
        if (mNextListener == null && mPrevListener == null) {
            mNextButton.setVisibility(GONE);
            mPrevButton.setVisibility(GONE);
        }
    }

    public void show() {
        if (!isShowing()) {
            setVisibility(VISIBLE);
        }
        refresh();
        // Removing before posting keeps a single copy of each runnable queued, however often show
        // is called.
        removeCallbacks(mShowProgress);
        post(mShowProgress);
        removeCallbacks(mFadeOut);
        postDelayed(mFadeOut, TIMEOUT);
    }

    public void hide() {
        if (isShowing()) {
            setVisibility(GONE);
        }
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Shows the current position, duration, buffer and play state. */
    public void refresh() {
        updateProgress();
        mPauseButton.setImageResource(mPlayer != null && mPlayer.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void setEnabled(boolean enabled) {
        mPauseButton.setEnabled(enabled);
        mFfwdButton.setEnabled(enabled);
        mRewButton.setEnabled(enabled);
        // Next and prev are enabled only when they have a listener, matching
        // installPrevNextListeners.
        mNextButton.setEnabled(enabled && mNextListener != null);
        mPrevButton.setEnabled(enabled && mPrevListener != null);
        mProgress.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    private void seekBy(long delta) {
        // Example: at position 3 000 ms, rewinding by 5 000 gives -2 000, which is clamped to 0.
        mPlayer.seekTo(Math.max(0, Math.min(mPlayer.getDuration(), mPlayer.getCurrentPosition() + delta)));
        show();
    }

    private void updateProgress() {
        if (mPlayer == null) {
            return;
        }
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        // Scaled to the bar's 0..1000 range; a duration of 0 or less shows 0 instead of dividing
        // by it. The buffer percentage (0..100) times 10 uses the same range.
        mProgress.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
    }

    private static String stringForTime(long timeMs) {
        // Negative times display as zero. Example: 3 725 000 ms is 3725 s, shown as 1:02:05, while
        // 65 000 ms shows as 01:05.
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, totalSeconds / 60 % 60, totalSeconds % 60);
        }
        return String.format("%02d:%02d", totalSeconds / 60 % 60, totalSeconds % 60);
    }
}
