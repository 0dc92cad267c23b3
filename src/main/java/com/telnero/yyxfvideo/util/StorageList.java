/*
 * Thin subclass that only passes the context on to the parent constructor.
 */
package com.telnero.yyxfvideo.util;

import android.content.Context;

public class StorageList extends com.vellarex.wpc.appupdate.util.StorageList {

	public StorageList(Context context) {
		super(context);
	}
}
