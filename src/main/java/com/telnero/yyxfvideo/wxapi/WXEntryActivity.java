/*
 * Declares an empty class with no members or behaviour.
 */
package com.telnero.yyxfvideo.wxapi;

public class WXEntryActivity {
}
