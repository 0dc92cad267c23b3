package com.telnero.yyxfvideo.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 
 * 文件名称 : KeyBoardUtils
 * 文件描述 :打开或关闭软键盘的类
 */

public class KeyBoardUtils {
	/**
	 * Throwing here blocks instantiation even through reflection.
	 */
	private KeyBoardUtils() {
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");

	}

	/**打开软键盘
	 *@param view 输入框
	 *@param mContext 上下文
	 */
	public static void openKeybord(View view, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is closed explicitly.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * 关闭软键盘
	 * @param view 输入框
	 * @param mContext 上下文
	 */
	public static void closeKeybord(View view, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view must be attached to a window for its token to identify the keyboard owner. Flag
		// 0 hides the keyboard however it was shown.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘
	}
}
