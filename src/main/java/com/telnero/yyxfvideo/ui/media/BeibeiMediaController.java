/*
 * Extends a library MediaController with a top bar whose clock text refreshes every second while
 * the controller is visible, and whose battery icon follows battery broadcasts that are received
 * only while the view is attached to a window. init() looks up the views and makes this class
 * their click listener. onClick passes back, full-screen, episode and download clicks to the
 * callback set through setCallback, and handles the volume button itself by muting or restoring
 * the music stream. onConfigurationChanged picks which buttons show by orientation; the download
 * button shows in landscape only while the flag set by isCansave is true, its default.
 */
package com.telnero.yyxfvideo.ui.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.rallero.library.util.common.DateUtils;
import com.rallero.library.videocomponents.MediaController;

/**
 * Controller with a top bar (back, title, clock and battery) plus volume toggle, next, episode
 * chooser, download and full-screen buttons; back, full-screen, episode and download clicks are
 * passed to the MediaControllerCallback.
 */
public class BeibeiMediaController extends MediaController implements View.OnClickListener {

    /**
     * May be null; every forwarding branch of onClick checks it, so those clicks do nothing until
     * setCallback is called.
     */
    private MediaControllerCallback mCallback;
    /**
     * This controller's volume button, set by init().
     */
    public ImageButton mVolume;//声音
    /**
     * Music stream volume saved at the last mute; it stays 0 until the first mute, and then an
     * unmute restores level 2 instead.
     */
    private int mLastVolume;
    private ImageButton mPrevButton;
    private RelativeLayout rl_controller_top;
    private ImageButton back;
    private TextView title;
    private TextView power_clock;
    private ImageButton next;
    private ImageButton volume;
    private TextView choose_ep;
    private TextView download;
    private ImageButton full_screen;
    
    public BeibeiMediaController(Context context) {
        super(context);
    }

    public BeibeiMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeibeiMediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        // Kept only so setPrevNextListeners can hide it; that method checks it for null.
        mPrevButton = (ImageButton) findViewById(R.id.prev);
        rl_controller_top = (RelativeLayout)findViewById(R.id.rl_controller_top);
		back = (ImageButton)findViewById(R.id.back);
		title = (TextView)findViewById(R.id.title);
		next = (ImageButton)findViewById(R.id.next);
		power_clock = (TextView)findViewById(R.id.power_clock);
		volume=(ImageButton)findViewById(R.id.volume);
		full_screen = (ImageButton)findViewById(R.id.full_screen);
		choose_ep = (TextView)findViewById(R.id.choose_ep);
		download = (TextView)findViewById(R.id.download);
        // Keeps this instance's button in mVolume.
        mVolume=volume;
        // Only these five views get this class as click listener; next and title get none here,
        // and any other id that reaches onClick falls to the default branch.
        back.setOnClickListener(this);
        volume.setOnClickListener(this);
        full_screen.setOnClickListener(this);
        choose_ep.setOnClickListener(this);
        download.setOnClickListener(this);
        

    }

    public interface MediaControllerCallback {
        void onBackClick();
        void onFullScreenClick();
        void onChooseEpClick();
        void onDownloadClick();
    }

    /**
     * Writes the current time as HH:mm and re-posts itself after 1000 ms, so it keeps looping
     * until setVisibility removes it from power_clock's queue.
     */
    private Runnable mClockUpdater = new Runnable() {
        public void run() {
        	
        	power_clock.setText(DateUtils.convertDateToStr(DateUtils.now(), "HH:mm"));
        	
        	
            power_clock.postDelayed(this, 1000);
        }
    };

    private BroadcastReceiver mBatteryBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Integer division scales the charge to tenths: level 57 of scale 100 gives
                // 57*100/100/10 = 5, so drawable "power5" is used; level 5 gives 0 and is raised
                // to 1 below.
                int curPower = level * 100 / scale / 10;
                if (curPower < 1) {
                    curPower = 1;
                }
                if (curPower > 10) {
                    curPower = 10;
                }
                // The icon is found by name at run time; if no drawable has that name
                // getIdentifier returns 0, and the top drawable is cleared.
                int drawable = getResources().getIdentifier("power" + curPower, "drawable", context.getPackageName());

                power_clock.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The battery-changed broadcast is sticky, so registering delivers the current level at
        // once and the icon is set without waiting for a change.
        getContext().registerReceiver(mBatteryBroadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow, so the receiver lives only while the
        // view is attached.
        getContext().unregisterReceiver(mBatteryBroadcastReceiver);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Runs the clock loop only while shown and drops pending runs when hidden, so the text
        // does not update behind a hidden controller.
        if (visibility == View.VISIBLE) {
            power_clock.post(mClockUpdater);
        } else {
            power_clock.removeCallbacks(mClockUpdater);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (mCallback != null)
                    mCallback.onBackClick();
                break;
            case R.id.volume:
            	
            	AudioManager  audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            	// Toggle: volume 7 is saved and the stream set to 0 with the mute icon; the next
            	// click finds 0 and sets 7 again. Flag 0 shows no system volume UI.
            	if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)>0) {//当音量大于0时点击静音
            		mLastVolume =audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					setVolumeness(0);
				
				}else {//当音量为0时复原音量
					int requestVolume;
					if (mLastVolume==0) {
						requestVolume=2;
					}else {
						requestVolume=mLastVolume;
					}
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, requestVolume, 0);
					setVolumeness(requestVolume);
				}
            	break;
            case R.id.choose_ep:
            	if (mCallback != null)
                    mCallback.onChooseEpClick();
                break;
            case R.id.download:
            	if (mCallback != null)
                    mCallback.onDownloadClick();
                break;
            case R.id.full_screen:
            	if (mCallback != null)
            		mCallback.onFullScreenClick();
            	break;
            default:
                return;
        }
    }

    @Override
    public void setPrevNextListeners(OnClickListener next, OnClickListener prev) {
        super.setPrevNextListeners(next, prev);
        // Runs after super wires the listeners; INVISIBLE hides the previous button but keeps its
        // layout space.
        if (mPrevButton != null) {
            mPrevButton.setVisibility(INVISIBLE);
        }
    }

	@SuppressWarnings("deprecation")
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape shows clock, volume, next, episode chooser and, if the video can be saved, the
        // download button, and hides full screen; any other orientation does the reverse and
        // removes the top bar background.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            power_clock.setVisibility(View.VISIBLE);
            volume.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
            choose_ep.setVisibility(View.VISIBLE);
            // Reads mIsCanSave only here, so a change made through isCansave shows up at the next
            // configuration change.
            download.setVisibility(mIsCanSave ? View.VISIBLE : View.GONE);
            full_screen.setVisibility(View.GONE);
            Bitmap bgBitmap = null;
            try {
                rl_controller_top.setBackgroundResource(R.drawable.dim_bg);
            } catch (Exception e) {
                bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dim_bg);
                rl_controller_top.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
                // The background now draws it, so the finally block must not recycle it.
                bgBitmap = null;
            } catch (OutOfMemoryError e) {
                // keep the current background when memory runs out
            } finally {
                if (bgBitmap != null && !bgBitmap.isRecycled()) {
                    bgBitmap.recycle();
                }
            }
        } else {
            power_clock.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
            choose_ep.setVisibility(View.GONE);
            download.setVisibility(View.GONE);
            volume.setVisibility(View.GONE);
            full_screen.setVisibility(View.VISIBLE);
            try {
                // Resource id 0 removes the top bar background; the fallback clears it through the
                // older drawable setter.
                rl_controller_top.setBackgroundResource(0);
            } catch (Exception e) {
                rl_controller_top.setBackgroundDrawable(null);
            }
        }
    }
    
    public void setTitle(CharSequence title) {
		this.title.setText(title);
	}
    /**
     * Changes only the icon: 0 shows the mute image and any other value the normal one; the stream
     * volume is left as it is.
     */
    public void setVolumeness(int requestVolumeness) {
    	if (requestVolumeness==0) {
    		volume.setImageResource(R.drawable.ic_media_volume_mute);
		}else {
			volume.setImageResource(R.drawable.ic_media_volume);
		}
	}

    public void clearAdThread() {

    }

	public MediaControllerCallback getCallback() {
		return mCallback;
	}

	public void setCallback(MediaControllerCallback callback) {
		mCallback = callback;
	}

	

	/**
	 * True by default, so the download button shows in landscape unless isCansave(false) was
	 * called.
	 */
	boolean mIsCanSave = true;


	public void isCansave(boolean isCanSave) {
		mIsCanSave = isCanSave;
		
	}
}
