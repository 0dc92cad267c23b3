/*
 * Declares a dialog fragment that adds nothing to BaseDialogFragment.
 */
package com.telnero.yyxfvideo.ui.common;

import com.telnero.yyxfvideo.ui.BaseDialogFragment;

public class ShareVideoDialogFragment extends BaseDialogFragment {

}
