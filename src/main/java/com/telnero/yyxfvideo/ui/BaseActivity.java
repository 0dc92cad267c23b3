/*
 * Common FragmentActivity base for the app's activities, adding no behaviour of its own.
 */
package com.telnero.yyxfvideo.ui;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
