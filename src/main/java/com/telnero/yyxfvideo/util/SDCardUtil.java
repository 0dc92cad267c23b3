/*
 * Measures storage space and chooses where downloads are stored. The size helpers multiply StatFs
 * block counts by the block size to get bytes. The default-storage choice is saved as an int under
 * "stro" in the "storagestate" preferences, and initStorage sets it only once. The download root
 * comes from the "download_storage" setting, checked against the external storage list, and
 * getDownLoadPath turns that root into a directory it creates when missing.
 */
package com.telnero.yyxfvideo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StatFs;
import android.util.Log;

import com.telnero.yyxfvideo.entity.SDCardEntity;
import com.rallero.library.util.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件描述：与SD卡有关的类
 * <p>
 */
public class SDCardUtil {

	public static final int STORAGE_MOBILE = 0;

	public static final int STORAGE_SDCARD = 1;

	/**
	 * Returns bytes, e.g. 1000 free blocks of 4096 bytes gives 4096000.
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	public static boolean externalMemoryAvailable() {
		return Environment.getExternalStorageState().equals("mounted");
	}

	/**
	 * Returns -1 when external storage is not mounted, so callers must treat a negative result as
	 * no card.
	 */
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return -1;
		}
	}

	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			return -1;
		}
	}

	/**
	 * 获取扩展SD卡路径列表
	 * 
	 * @return
	 */

	public static List getExtSDCardPath() {
		// Runs the mount command and keeps the second space-separated field of each line that
		// mentions extSdCard, if that path is a directory. Any exception is swallowed, so the list
		// may be empty or partial.
		List lResult = new ArrayList();
		try {
			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			String line;
			BufferedReader br = new BufferedReader(isr);
			while ((line = br.readLine()) != null) {
				if (line.contains("extSdCard")) {
					String[] arr = line.split(" ");
					String path = arr[1];
					File file = new File(path);
					if (file.isDirectory()) {
						lResult.add(path);
					}
				}
			}
			isr.close();
		} catch (Exception e) {
		}
		return lResult;
	}

	/**
	 * Treats the input as megabytes. For example, 1536 becomes 1536/1024 = 1.5, shown as "1.50GB",
	 * while 512 stays "512MB".
	 */
	public static String getSotrageSize(long size) {
		String s = "";
		if (size >= 1024) {
			float sizeInGB = (float) size / 1024;
			s = new DecimalFormat("#.00").format(sizeInGB) + "GB";
		} else {
			s = String.valueOf(size) + "MB";
		}
		return s;
	}

	/**
	 * 通过路径获取文件系统大小
	 * 
	 * @param path
	 * @return
	 */
	private static SDCardEntity getSDCardEntity(String path) {
		// Creates the directory first, so StatFs gets a path that exists. If StatFs throws, the
		// sizes come from File free and total space, and if the path still does not exist they
		// stay as the entity's defaults.
		SDCardEntity entity = new SDCardEntity();
		entity.setPath(path);
		try {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			StatFs stat = new StatFs(path);
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			long totalBlocks = stat.getBlockCount();
			entity.setAvailableSize(availableBlocks * blockSize);
			entity.setTotalSize(totalBlocks * blockSize);

		} catch (Exception e) {
			File file = new File(path);
			if (file.exists()) {
				entity.setAvailableSize(file.getFreeSpace());
				entity.setTotalSize(file.getTotalSpace());
			}
		}
		return entity;
	}

	public static SDCardEntity getSDCardPath(Context context) {
		SDCardEntity entity = null;
		SDCardEntity volumeEntity = new SDCardEntity();
		StorageList list = new StorageList(context);
		String volumePaths[] = list.getVolumePaths();
		// Returns null when there are no volume paths, or when the chosen volume reports a total
		// size that is not positive.
		if (null == volumePaths || volumePaths.length == 0) {
			return entity;
		}
		// Uses the first entry if it equals "mounted" ignoring case; otherwise it uses the second
		// entry when one exists.
		if (volumePaths[0].equalsIgnoreCase("mounted")) {
			volumeEntity = getSDCardEntity(volumePaths[0]);
			if (volumeEntity.getTotalSize() > 0) {
				entity = volumeEntity;
			}
		} else if (volumePaths.length > 1) {
			volumeEntity.setPath(volumePaths[1]);
			volumeEntity = getSDCardEntity(volumePaths[1]);
			if (volumeEntity.getTotalSize() > 0) {
				entity = volumeEntity;
			}
		}
		return entity;

	}

	public static void setDeaultStorage(Context context, int type) {
		SharedPreferences share = context.getSharedPreferences("storagestate",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt("stro", type);
		editor.commit();
	}

	public static void initStorage(Context context) {
		SharedPreferences share = context.getSharedPreferences("storagestate",
				Context.MODE_PRIVATE);
		// 只在首次运行时设置默认存储位置
		if (share.getBoolean("StorageSetting", false)) {
			return;
		}
		SDCardEntity entity = getSDCardPath(context);
		if (entity != null) {
			// The card becomes the default when it has more free bytes. If external storage is
			// unmounted the comparison is against -1, so any card with a non-negative free size
			// wins.
			if (entity.getAvailableSize() > getAvailableExternalMemorySize()) {
				setDeaultStorage(context, STORAGE_SDCARD);
			}
		}
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean("StorageSetting", true);
		editor.commit();
	}

	public static int getDeaultStorage(Context context) {
		SharedPreferences share = context.getSharedPreferences("storagestate",
				Context.MODE_PRIVATE);
		// Falls back to STORAGE_MOBILE (0) when nothing has been saved.
		return share.getInt("stro", STORAGE_MOBILE);

	}

	public static String getDownLoadPath(Context context) {
		File downloadStorage = getDownloadStorage(context);
		File downloadPath = null;
		// The internal root maps to a "video" folder under the app's files directory. Otherwise
		// the first external entry whose path starts with the chosen root is used.
		if (downloadStorage.equals(Environment.getDataDirectory())) {
			downloadPath = new File(context.getFilesDir(), "video");
			Log.i("help", "手机内存");
		} else {
			List<File> downloadPaths = Arrays.asList(Environment
					.getExternalStorageList(context));
			Log.i("help", downloadPaths.size() + "数组长度");
			for (int i = 0; i < downloadPaths.size(); i++) {
				File item = downloadPaths.get(i);
				if (item.getAbsolutePath().startsWith(
						downloadStorage.getAbsolutePath())) {
					downloadPath = item;
					Log.i("help", "外部内存卡");
					break;
				}
			}
		}
		if (!downloadPath.exists()) {
			// A failed mkdirs is only logged, and the path is returned anyway.
			if (!downloadPath.mkdirs()) {
				Log.e("SDCardUtil", "Unable to create external download directory");
			}
		}
		return downloadPath.getAbsolutePath();
	}

	public static File getDownloadStorage(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"settings", Context.MODE_PRIVATE);
		String downloadRootPath = settings.getString("download_storage", "");
		List<File> externalStorages = Arrays.asList(Environment
				.getExternalStorageList(context));
		File internalStorage = Environment.getDataDirectory();
		File downloadStorage;
		// With no external storage the internal root is always used. Otherwise the saved root is
		// kept only if it equals the internal root or is in the external list; for example, an
		// empty saved value falls through to the first external entry.
		if (externalStorages.isEmpty()) {
			downloadStorage = internalStorage;
		} else {
			downloadStorage = new File(downloadRootPath);
			if (!downloadStorage.equals(internalStorage)
					&& !externalStorages.contains(downloadStorage)) {
				downloadStorage = externalStorages.get(0);
			}
		}
		return downloadStorage;
	}

	public static SDCardEntity getDownLoadEntity(Context context) {
		return getSDCardEntity(getDownLoadPath(context));
	}

}
