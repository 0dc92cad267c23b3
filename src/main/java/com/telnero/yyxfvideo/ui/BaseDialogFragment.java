/*
 * Common DialogFragment base for the app's dialogs, adding no behaviour of its own.
 */
package com.telnero.yyxfvideo.ui;

import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
}
