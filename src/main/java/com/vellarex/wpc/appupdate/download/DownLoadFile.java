/*
 * Streams a URL to a local file in 1024-byte chunks and reports whole-number percentages to a
 * FileProgressListener. It returns early with the existing file when that file's length already
 * equals the length the server reports.
 */
package com.vellarex.wpc.appupdate.download;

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
			String urlStr, Context context) throws Exception {
		File file = new File(filePath.trim());
		URL url = new URL(urlStr);
		System.out.println("下载地址:" + urlStr);
		URLConnection con = url.openConnection();
		// getContentLength gives -1 when the server sends no length, which switches progress to
		// the fixed reports of 1 and 100 below.
		int contentLength = con.getContentLength();
		// An existing file of the remote length is reused
		if (file.exists() && file.length() == contentLength) {
			return file;
		} else {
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
			System.out.println("长度 :" + contentLength);
			InputStream is = con.getInputStream();
			byte[] bs = new byte[1024];
			int len;
			int count = 0;
			OutputStream os = new FileOutputStream(filePath.trim());
			if (contentLength < 0) {
				listener.update(1);
			}
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
				count += len;
				if(listener!=null){
					// The percentage is computed in float and then truncated, so 512 of 2048 bytes
					// gives 25, and 2047 of 2048 gives 99 rather than 100.
					if(contentLength>=0){
						listener.update(
								(int) ((float) count / contentLength * 100));
					}
				}
			}
			if (contentLength < 0) {
				listener.update(100);
			}
			os.close();
			is.close();
			return file;
		}

	}

	public interface FileProgressListener {
		public void update(int progress);
	}
}
