/*
 * Broadcast receiver whose onReceive is empty, so every broadcast it gets is ignored.
 */
package com.telnero.yyxfvideo.ui.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmTwoDayReceiver extends BroadcastReceiver{

	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
