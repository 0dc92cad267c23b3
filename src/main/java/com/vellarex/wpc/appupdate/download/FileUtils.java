/*
 * A single static helper that returns the download directory as a path string.
 */
package com.vellarex.wpc.appupdate.download;

import android.content.Context;

import java.io.File;

public class FileUtils {

	/** 下载文件的存放目录：外部存储上本应用的目录，没有时用内部 files 目录 */
	public static String getRootPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		return (dir != null ? dir : context.getFilesDir()).getPath();
	}
}
