/*
 * Abstract base on RetainViewFragment for the app's fragments, which adds nothing itself.
 */
package com.telnero.yyxfvideo.ui;

import com.rallero.library.RetainViewFragment;

public abstract class BaseFragment extends RetainViewFragment {
}
