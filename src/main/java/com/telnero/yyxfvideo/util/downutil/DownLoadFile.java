/*
 * Streams a URL into a local file in 1024-byte chunks and reports whole-number percentages to an
 * optional listener. A download is skipped when an existing file already matches the server's
 * reported length. Any exception from opening, reading or writing propagates to the caller.
 */
package com.telnero.yyxfvideo.util.downutil;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadFile {

	public File downLoadFile(FileProgressListener listener, String filePath,
			String urlStr,Context context) throws Exception {

		File file = new File((filePath + "").trim());
		URL url = new URL(urlStr);
		/* 将字符串形式的网络文件路径转变为标准资料的url */
		System.out.println("下载地址:" + urlStr);
		URLConnection con = url.openConnection();
		// The reported content length drives both the skip check and the percentage.
		int len = con.getContentLength();
		// 本地文件已存在且大小与服务器一致时不再下载
		if (file.exists() && file.length() == len) {
			return file;
		}

		if (file.exists()) {
			file.delete();
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println("长度 :" + len);
		InputStream is = con.getInputStream();
		int byteLen = 1024 ;
		byte[] readByte = new byte[byteLen];
		int downloaded = 0;
		OutputStream os = new FileOutputStream((filePath + "").trim());
		while (true) {
			int count = is.read(readByte);
			if (count == -1)
				break;
			os.write(readByte, 0, count);
			downloaded += count;
			if (listener != null) {
				// For example, 512 of 2048 bytes gives 0.25 * 100, reported as 25.
				listener.update((int) ((float)downloaded / (float)len * 100));
			}
		}
		os.close();
		is.close();
		return file;
	}

	/** 下载监听 **/
	public interface FileProgressListener {
		public void update(int progress);
	}

}
