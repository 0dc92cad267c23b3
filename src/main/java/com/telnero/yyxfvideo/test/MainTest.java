/*
 * Instrumentation test that makes sure the mgvideo and mgvideo/video folders exist under the
 * storage root given by SDCardUtil. It then prints the external storage directory and the path of
 * its file URI with "/" appended.
 */
package com.telnero.yyxfvideo.test;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.test.AndroidTestCase;

import com.telnero.yyxfvideo.entity.SDCardEntity;
import com.telnero.yyxfvideo.util.SDCardUtil;

import java.io.File;

public class MainTest extends AndroidTestCase{
	public void test(){
		Context context=getContext();
		SDCardEntity entity=SDCardUtil.getSDCardPath( context );
		String root= entity.getPath();
		if(!new File(root+File.separator+"mgvideo").exists()){
			new File(root+File.separator+"mgvideo").mkdirs();
		}
		// mkdirs also creates missing parents, so this step alone would create mgvideo too.
		if(!new File(root+File.separator+"mgvideo"+File.separator+"video").exists()){
			new File(root+File.separator+"mgvideo"+File.separator+"video").mkdirs();
		}
		File file=Environment.getExternalStorageDirectory();
		System.out.println(file);
		Uri fileUri=Uri.fromFile(file);
		Uri rootUri=Uri.withAppendedPath(fileUri, "/");
		System.out.println(rootUri.getPath());
	}
}
