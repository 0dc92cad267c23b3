/*
 * Declares an activity with no behaviour beyond what BaseActivity supplies.
 */
package com.telnero.yyxfvideo.ui.common;

import com.telnero.yyxfvideo.ui.BaseActivity;

public class ShareActivity extends BaseActivity {

}
