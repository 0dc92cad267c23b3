/*
 * Reports free and total space for internal storage, external storage and given paths, and chooses
 * and stores a default storage and a download directory. Sizes come from StatFs as block count
 * times block size, with File space queries as a fallback for a path. initStorage makes the
 * first-time choice once, guarded by a StorageSetting flag in the storagestate preferences, where
 * the chosen constant is kept under stro. getDownloadStorage and getDownLoadPath instead read the
 * download_storage entry in settings.
 */
package com.vellarex.wpc.appupdate.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StatFs;
import android.util.Log;

import com.vellarex.wpc.appupdate.entity.SDCardEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SDCardUtil {
	/**
	 * These are the values stored under the stro key, and STORAGE_MOBILE is the default when
	 * nothing is stored.
	 */
	public static final int STORAGE_MOBILE = 0;
	public static final int STORAGE_SDCARD = 1;

	/**
	 * For example, 1000 available blocks of 4096 bytes give 4096000 bytes.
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
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns -1 instead of a size when external storage is not mounted, so callers comparing
	 * sizes must allow for it.
	 */
	public static long getAvailableExternalMemorySize() {
		long availableBlocks = -1;
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return availableBlocks;
		}
	}

	public static long getTotalExternalMemorySize() {
		long totalBlocks = -1;
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			return totalBlocks;
		}
	}

	/**
	 * Runs the mount command and keeps the second space-separated field of each line mentioning
	 * extSdCard, when that path is an existing directory. Any error ends the scan and returns
	 * whatever was collected so far.
	 */
	public static List getExtSDCardPath() {
		List paths = new ArrayList();
		try {
			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				if (line.contains("extSdCard")) {
					String[] arr = line.split(" ");
					String path = arr[1];
					File file = new File(path);
					if (file.isDirectory()) {
						paths.add(path);
					}
				}
			}
			isr.close();
		} catch (Exception e) {
		}
		return paths;
	}

	/**
	 * Treats the input as megabytes. Values of 1024 or more become gigabytes with two decimals, so
	 * 1536 gives 1.50GB, while smaller values print as they are, such as 512MB.
	 */
	public static String getSotrageSize(long size) {
		if (size >= 1024) {
			float s = (float) size / 1024;
			return new DecimalFormat("#.00").format(s) + "GB";
		} else {
			return size + "MB";
		}
	}

	/**
	 * Creates the directory if it is missing, then measures it with StatFs. If that throws and the
	 * path exists, File free and total space are used instead; otherwise the sizes stay at the
	 * entity's defaults.
	 */
	@SuppressLint("NewApi")
	private static SDCardEntity getSDCardEntity(String path) {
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

	/**
	 * Returns an entity only when the chosen volume path measures a total size above zero. Null
	 * comes back for a null or empty list, a lone entry that does not match, or a zero size.
	 */
	public static SDCardEntity getSDCardPath(Context context) {
		SDCardEntity entity = new SDCardEntity();
		StorageList list = new StorageList(context);
		String[] paths = list.getVolumePaths();
		if (paths != null) {
			if (paths.length == 0) {
				return null;
			}
			// The first entry is measured only when it reads "mounted" ignoring case; otherwise
			// the second entry is used if there is one.
			if (paths[0].equalsIgnoreCase("mounted")) {
				entity = getSDCardEntity(paths[0]);
				if (entity.getTotalSize() > 0) {
					return entity;
				} else {
					return null;
				}
			} else {
				if (paths.length > 1) {
					entity.setPath(paths[1]);
					entity = getSDCardEntity(paths[1]);
					if (entity.getTotalSize() > 0) {
						return entity;
					} else {
						return null;
					}
				} else {
					return null;
				}
			}
		} else {
			return null;
		}
	}

	public static void setDeaultStorage(Context context, int storage) {
		SharedPreferences share = context.getSharedPreferences("storagestate",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt("stro", storage);
		// commit writes synchronously, and its boolean result is ignored.
		editor.commit();
	}

	/**
	 * The choice is made only while the StorageSetting flag is unset. A card becomes the default
	 * when it has more free bytes than external storage reports, which is always the case when
	 * external storage reports -1 as unmounted. The flag is set either way, so later calls do
	 * nothing.
	 */
	public static void initStorage(Context context) {
		SharedPreferences share = context.getSharedPreferences("storagestate",
				Context.MODE_PRIVATE);
		boolean defaultset = share.getBoolean("StorageSetting", false);
		if (!defaultset) {
			SDCardEntity sdCard = getSDCardPath(context);
			if (sdCard != null
					&& sdCard.getAvailableSize() > getAvailableExternalMemorySize()) {

				setDeaultStorage(context, SDCardUtil.STORAGE_SDCARD);
			}
			SharedPreferences.Editor editor = share.edit();
			editor.putBoolean("StorageSetting", true);
			editor.commit();
		}
	}

	public static int getDeaultStorage(Context context) {
		SharedPreferences share = context.getSharedPreferences("storagestate",
				Context.MODE_PRIVATE);
		return share.getInt("stro", STORAGE_MOBILE);
	}

	/**
	 * For the data directory the result is a video folder under the app's files directory.
	 * Otherwise it is the first entry from Environment.getExternalStorageList whose path begins
	 * with the chosen root's path. The directory is created if missing, and a failure to create it
	 * is only logged.
	 */
	public static String getDownLoadPath(Context context) {
		File storage = getDownloadStorage(context);
		File download_file = null;
		if (!storage.equals(Environment.getDataDirectory())) {
			File[] externalStorages = Environment
					.getExternalStorageList(context);
			List<File> storList = Arrays.asList(externalStorages);
			for (int i = 0; i < storList.size(); i++) {
				File file = storList.get(i);
				if (file.getAbsolutePath().startsWith(
						storage.getAbsolutePath())) {
					download_file = file;
					break;
				}
			}
		} else {
			download_file = new File(context.getFilesDir(), "video");
		}
		if (!download_file.exists()) {
			if (!download_file.mkdirs()) {
				Log.e("SDCardUtil",
						"Unable to create external download directory");
			}
		}
		return download_file.getAbsolutePath();
	}

	/**
	 * With no listed external storages the data directory is returned. Otherwise the saved path is
	 * used unless it is neither the data directory nor a listed storage, in which case the first
	 * listed storage is used.
	 */
	public static File getDownloadStorage(Context context) {
		SharedPreferences sp = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		String downloadRootPath = sp.getString("download_storage", "");
		File[] externalStorages = Environment.getExternalStorageList(context);
		List<File> storList = Arrays.asList(externalStorages);
		File root = Environment.getDataDirectory();
		File storage = null;
		if (storList.isEmpty()) {
			storage = root;
		} else {
			storage = new File(downloadRootPath);
			if (!storage.equals(root) && !storList.contains(storage)) {
				storage = storList.get(0);
			}
		}
		return storage;
	}

	/**
	 * Measures the resolved download directory, which getSDCardEntity creates first if it does not
	 * exist.
	 */
	public static SDCardEntity getDownLoadEntity(Context context) {
		return getSDCardEntity(getDownLoadPath(context));
	}
}
