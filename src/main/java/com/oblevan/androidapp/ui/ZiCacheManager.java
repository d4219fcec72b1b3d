/*
 * Manages files under the app's external cache directory. createFile builds a subfolder path and
 * makes its folders, getFile returns a cached file only while it is younger than the validity
 * limit, and cleanCache empties the whole directory once it reaches the size limit or when forced.
 * When no external cache directory is available, the two file methods return null and cleanCache
 * does nothing.
 */
package com.oblevan.androidapp.ui;

import android.content.Context;
import android.util.Log;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public enum ZiCacheManager {
	INSTANCE;
	
	public static ZiCacheManager getInstance(){
		return INSTANCE;
	}
	
	private static final String TAG = ZiCacheManager.class.getSimpleName();
	/**
	 * 3,600,000,000 ms is 3,600,000 s, which is 1000 hours.
	 */
	private static final long MAX_VALID_TIME = 3600000000L;				//1000 hours
	/**
	 * 64 × 1024 × 1024 = 67,108,864 bytes.
	 */
	private static final long MAX_SIZE = 67108864;						//64M
	
	public File createFile(Context context, String path, String filename){
		File cacheDir = context.getExternalCacheDir();
		
		if(cacheDir == null)
			return null;
		else{
			File file = new File(cacheDir.getAbsolutePath(), path);
			Log.i(TAG, file.getAbsolutePath());
			file.mkdirs();
			// Only the folders are created; the file itself is not, so the caller writes to the
			// returned File.
			file = new File(file, filename);
			return file;
		}
	}
	

	
	public File getFile(Context context, String path, String filename)
	{
		File cacheDir = context.getExternalCacheDir();
		if(cacheDir == null)
			return null;
		else{
			cacheDir = new File(FilenameUtils.concat(cacheDir.getAbsolutePath(), path));
			if(!cacheDir.exists()){
				//目录不存在
				return null;
			}else{
				File file = new File(cacheDir, filename);
				if(!file.exists()){
					return null;
				}else{
					long timeNow = System.currentTimeMillis();
					long timeOld = file.lastModified();
					// Age is measured from the last-modified time; an expired file is deleted and
					// reported as a miss by returning null.
					if(timeNow - timeOld >= MAX_VALID_TIME){
						//已经过期
						file.delete();
						return null;
					}else{
						return file;
					}
				}
			}
		}
	}

	public void cleanCache(Context context, boolean force)
	{
		try{
			File cacheDir = context.getExternalCacheDir();
			if(cacheDir != null){
				long cacheSize = FileUtils.sizeOfDirectory(cacheDir);
				// cleanDirectory removes everything under the cache root, not just expired files,
				// and its errors are only printed.
				if(cacheSize >= MAX_SIZE || force){
					try {
						//Just simply delete
						FileUtils.cleanDirectory(cacheDir);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
