/*
 * Wraps the system StorageManager to list the mount path of every storage volume.
 */
package com.vellarex.wpc.appupdate.util;

import android.content.Context;
import android.os.storage.StorageManager;

public class StorageList {
	private StorageManager mStorageManager;

	public StorageList(Context context) {
		mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
	}

	/** 所有存储卷的挂载路径（StorageManager 的隐藏方法） */
	public String[] getVolumePaths() {
		try {
			// Any reflection failure, such as a missing method, prints the stack trace and returns
			// null, so callers must handle null.
			return (String[]) StorageManager.class.getMethod("getVolumePaths").invoke(mStorageManager);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
