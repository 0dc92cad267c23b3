/*
 * Single-method callback handing one string tag to its implementer.
 */
package com.telnero.yyxfvideo.util.x5;

public interface WebViewJavaScriptFunction {
	public void onJsFunctionCalled(String tag);
	
}
