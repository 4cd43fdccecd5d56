/*
 * Downloads a resource zip on a background thread, then either hands back the saved path or
 * extracts it next to itself. Progress and results go out as numbered codes through
 * ObjectUtil.sendToMain, and errors go through ObjectUtil.nativeSendJS. downFile2 parses a JSON
 * request, records the expected MD5 and the URL in progress, and reaches downloadGameRes2 through
 * downFile. unZipFile extracts an already saved file on its own thread. The static downStep and
 * UpdateManager.downType are set before the worker finishes and decide what follows a successful
 * download. downingZipUrl works as a busy flag that the success and download-failure branches
 * clear.
 */
package com.util;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UpdateDownFile
{
	/**
	 * Created on the first getInstance(Activity) call; getInstance() returns null until that call.
	 */
	private static volatile UpdateDownFile instance = null;
	private Activity mainActivity;
	
	/**
	 * Default target directory is preloadPath + UpdateFile.getFileDirByUrl(gameUrl); it is
	 * concatenated directly with a file name, so it must end with a separator.
	 */
	private static String gameUrl = "";
	private static String preloadPath = "";
	private String downingZipUrl;
	private static String package_root = "pandaHomeLand";
	/**
	 * After a successful download, 1 means report the zip path and stop, and any other value means
	 * unzip; downFile resets it to 0 and unZipFile sets 2.
	 */
	public static int downStep=0;
	/**
	 * Decremented on each failed download; once it goes below zero the failure is reported as
	 * final instead of reloading. Starting from 0, the first failure gives -1.
	 */
	private int failTryTimes = 0;
	/**
	 * Expected hash from downFile2; a file already on disk with this MD5 is reused without
	 * downloading.
	 */
	private String current_md5;
	
	
	public UpdateDownFile(Activity activity)
	{
		mainActivity = activity;
	}
	
	public static UpdateDownFile getInstance(Activity activity) 
	{
		if (instance == null)
		{
			synchronized (UpdateDownFile.class)
			{
				if (instance == null)
				{
					instance = new UpdateDownFile(activity);
				}
			}
		}
		return instance;
	}
	
	public static UpdateDownFile getInstance() 
	{
		return instance;
	}

	/**
	 * downType 0 saves the zip as game.zip and reloads the game after a successful unzip.
	 */
	public void downFile(String zipUrl)
	{
		String targetDir = preloadPath+UpdateFile.getFileDirByUrl(gameUrl);
		
		UpdateManager.downType = 0;
		downFile(zipUrl, targetDir);
	}
	
	public void downFile(final String zipUrl,final String targetDir)
	{
		// Makes UpdateManager's handler forward loading codes to JS instead of the native loading
		// view.
		UpdateManager.useJSLoading = true;
		downStep = 0;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					downloadGameRes2(zipUrl, targetDir);
				} catch (Exception e)
				{
					e.printStackTrace();
					ObjectUtil.nativeSendJS(NSType.jsErrorReport, "updateFile-error:" + zipUrl + "--" + e.toString());
				}
			}
		}).start();
	}
	
	public void downFile2(String data)
	{
		// Gson turns JSON numbers into Double, hence the casts; a missing "check" or "downStep"
		// key makes the cast or unboxing throw.
		Map<String,Object> map = new Gson().fromJson(data, Map.class);
		String url = String.valueOf(map.get("url"));
		current_md5 = String.valueOf(map.get("md5"));
		int check = ((Double) map.get("check")).intValue();
		String addRoot = String.valueOf(map.get("addFileRoot"));
		String targetDir = preloadPath+UpdateFile.getFileDirByUrl(gameUrl);
		// String.valueOf(null) yields "null", so that text counts as no extra root.
		if(addRoot!=null && !addRoot.equals("") && !addRoot.equals("null"))
	    	targetDir+=addRoot;
		// Only one request runs at a time; a second call while a URL is recorded is logged and
		// dropped.
		if(downingZipUrl!=null) {
			ObjectUtil.nativeLog("downloadGameRes: downFile2重复, current="+downingZipUrl+",new="+url);
			return ;
		}
		downingZipUrl = url;
		UpdateManager.downType = 1;
		downFile(url,targetDir);
		// downFile has just reset downStep to 0, so the request's value is applied afterwards; the
		// worker reads it only once the transfer has ended.
		downStep = ((Double) map.get("downStep")).intValue();
	}
	
	public void unZipFile(String data)
	{
		// "1" means there is nothing to extract.
		if(data.equals("1"))
			return ;
		Map<String,Object> map = new Gson().fromJson(data, Map.class);
		String zipFile = String.valueOf(map.get("zipfile"));
		downStep = 2;
		runnableUnZip(zipFile);
	}
	
	
	private void runnableUnZip(String path)
	{
		final File file = new File(path);
		// A missing file is reported with code 97 and no thread is started.
		if(!file.exists())
		{
			ObjectUtil.sendToMain(97,"更新失败，建议重启游戏");
			return ;
		}
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				unzip(file);
			}
		};
		new Thread(runnable).start();
	}
	
	private void downloadGameRes2(final String zipUrl, final String targetDir)
	{
		File tarDir = new File(targetDir);
		if(!tarDir.exists())
			tarDir.mkdirs();
		
		// With downType 1 the name is the last URL segment, e.g. ".../res/pack3.zip" saved as
		// targetDir + "pack3.zip".
		String fileName = targetDir + "game.zip";
		if(UpdateManager.downType == 1) {
			fileName = targetDir + zipUrl.substring(zipUrl.lastIndexOf("/") + 1);
			File existingFile = new File(fileName);
			// A matching MD5 reports code 15 with the path and clears the busy flag with no
			// network use.
			if(existingFile.exists() && current_md5!=null) {
				String md5 = SignUtil.getFileMD5s(existingFile, 32);
				if(md5.equals(current_md5)) {
					ObjectUtil.sendToMain(15, fileName);
					downingZipUrl=null;
					return;
				}
			}
		}
		// The output is opened in append mode below, so any old file is removed first to keep
		// stale bytes out of the new zip.
		FileUtils.deleteFile(new File(fileName));
		final File zipFile = new File(fileName);
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				boolean isSuccess = false;
				String error_msg = "";
				HttpURLConnection conn = null;
				FileOutputStream fos = null;
				InputStream in = null;
				try
				{
					URL url = new URL(zipUrl);
					conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
					conn.setRequestProperty("Connection", "close");
					conn.setConnectTimeout(60000);
					conn.setReadTimeout(60000);
					int responseCode = conn.getResponseCode();
					if (responseCode != HttpURLConnection.HTTP_OK)
					{
						error_msg = "downloadGameRes-0:getResponseCode="+responseCode;
					} 
					else 
					{
						in = conn.getInputStream();
						fos = new FileOutputStream(zipFile,true);
						// getContentLength is -1 when the size is unknown; code 21 sends
						// kilobytes, e.g. 2,097,152 bytes gives "2048", and -1 gives "0".
						long fileLength = conn.getContentLength();
						ObjectUtil.sendToMain(21,fileLength/1024+"");
						byte[] buffer = new byte[4096];
						int downByte = 0;
						long total = 0;
						while ((downByte = in.read(buffer)) != -1)
						{
							fos.write(buffer, 0, downByte);
							total += downByte;
							// Percent per 4 KB chunk, e.g. 1,048,576 of 4,194,304 bytes gives 25;
							// it is skipped when the length is unknown.
							if (fileLength > 0)
								ObjectUtil.sendToMain(14,Math.min(100, (int)(total*100/fileLength))+"");
						}
						isSuccess = true;
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					error_msg = "downloadGameRes-1:" + e.toString();
				} finally
				{
					try
					{
						if (fos != null)
						{
							fos.close();
						}
						if (in != null)
						{
							in.close();
						}
						if (conn != null)
						{
							conn.disconnect();
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				if (isSuccess)
				{
					// Step 1 only hands the zip path back through code 15.
					if(downStep == 1) {
						Log.d("===md5=", zipFile.getAbsolutePath()+"---"+SignUtil.getFileMD5s(zipFile, 32));
						ObjectUtil.sendToMain(15, zipFile.getAbsolutePath());
						downingZipUrl=null;
					}
					else {
						ObjectUtil.sendToMain(15, "开始载入文件");
						// On failure, unzip reports code 97 itself.
						if(unzip(zipFile))
						{
							downingZipUrl=null;
							ObjectUtil.sendToMain(16, "");
							ObjectUtil.sendToMain(99, "更新完成");
							// Request-driven downloads end here; default downloads reload the
							// game.
							if(UpdateManager.downType == 1)
								return ;
							ObjectUtil.nativeSendJS(NSType.reload);
						}
					}
				} else
				{
					// The partial file is removed before deciding between the final failure and
					// the reload.
					FileUtils.deleteFile(zipFile);
					failTryTimes--;
					if (failTryTimes < 0)
					{
						ObjectUtil.nativeSendJS(NSType.jsErrorReport, error_msg);
						ObjectUtil.sendToMain(20, "更新失败，建议重启游戏");
						downingZipUrl=null;
					} else
					{
						ObjectUtil.sendToMain(16, "");
						if(UpdateManager.downType == 1) {
							ObjectUtil.nativeSendJS(NSType.jsErrorReport, downingZipUrl + "--" + error_msg);
							ObjectUtil.sendToMain(20, "更新失败，请检查网络是否正常");
							downingZipUrl=null;
							return ;
						}
						ObjectUtil.nativeSendJS(NSType.reload);
					}
				}
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * Makes two passes: the first sums entry sizes for progress, and the second streams each entry
	 * to disk. It returns true only when no step recorded an error.
	 */
	private boolean unzip(final File zipFile)
	{
		String unzipDir = zipFile.getParent() + "/"+zipFile.getName()+"/";
		String errorString = "";
		String srcFile =zipFile.getParent() + "/";
		long zipLengths = 0;
		long currentLen = 0;
		int fileCount = 0;
		ObjectUtil.deleteFolder(new File(unzipDir));
		try
		{
			try (ZipFile fileZip = new ZipFile(zipFile.getAbsolutePath())) {
				Enumeration<? extends ZipEntry> entries = fileZip.entries();
				while (entries.hasMoreElements())
				{
					ZipEntry entry = entries.nextElement();
					zipLengths = zipLengths + entry.getSize();
			    }
			}
	    }catch (Exception e)
	    {
	    	e.printStackTrace();
        }
		try
		{  
			FileInputStream fis = new FileInputStream(zipFile.getAbsolutePath());  
			// 出错时也关闭流
			try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {
				ZipEntry entry;  
				while((entry = zis.getNextEntry()) != null)
				{  
					try
					{ 
						byte[] buffer = new byte[4 * 1024];    
						String filename = entry.getName();
						FileOutputStream fos = null;
						// 创建解压目标目录  
						File file = new File(unzipDir+filename);
						// 返回文件的规范形式的绝对路径。如果验证不合理，将会抛出异常
						String canonicalPath = file.getCanonicalPath();
						// Entries whose canonical path falls outside the extraction directory,
						// e.g. "../x", throw and are recorded as errors.
						String destDir = new File(unzipDir).getCanonicalPath() + File.separator;
						if (!canonicalPath.startsWith(destDir)) {
							throw new Exception("other_path:" + canonicalPath);
						}
						// 解压到此文件夹
						if (entry.getName().endsWith("/"))
						{  
						    file.mkdirs();  
						} else
						{   
							File parentDir = new File(file.getParent());  
							// 如果上级目录不存在则创建  
							if (!parentDir.exists())
							{  
								parentDir.mkdirs();  
							}  
							// 写入文件  
							fos = new FileOutputStream(file);  
							try (BufferedOutputStream bos = new BufferedOutputStream(fos, 4 * 1024)) {
								int count;  
								// 读入缓冲区  
								while ((count = zis.read(buffer, 0, 4 * 1024)) != -1)
								{  
									bos.write(buffer, 0, count);  
								}
								bos.flush();
							}
							fileCount++;
							currentLen = currentLen + entry.getSize();
							// Fallback progress assumes 20 files, e.g. the 5th file gives 25; the
							// byte ratio replaces it when sizes were summed.
							long progress = Math.min(100, fileCount*100/20);
							if(zipLengths != 0)
								progress = Math.min(100, (int)(currentLen*100/zipLengths));
							ObjectUtil.sendToMain(24,progress+"");
						}  
					} catch (Exception e)
					{  
						e.printStackTrace();
						errorString = "unzip-1:"+e.toString();
					}  
				}  
			}
		} catch (Exception e)
		{  
			e.printStackTrace();  
			errorString = "unzip-2:"+e.toString();
		}
		// The zip is deleted whether or not extraction succeeded.
		zipFile.delete(); 
		// 通知新的更新目录  
		if(errorString.equals("")) {
			try
			{
				// Code 98 passes the new directory on to JS.
				ObjectUtil.sendToMain(98,unzipDir);
			} catch (Exception e)
			{
				errorString = "renameTo-2:"+e.toString();
			} 
		}
		if(!errorString.equals(""))
		{
			// Partial output is removed so no half-extracted directory is left behind.
			ObjectUtil.deleteFolder(new File(unzipDir));
			ObjectUtil.nativeSendJS(NSType.jsErrorReport, errorString);
			ObjectUtil.sendToMain(97,"更新失败，建议重启游戏");
			return false;
		}
		return true;
	}
	
	/**
	 * Moves srcUrl into the default target directory through FileUtils.
	 */
	private void moveDirectoryAll(final String srcUrl)
	{    
		String desPath = preloadPath+UpdateFile.getFileDirByUrl(gameUrl);
		FileUtils.moveDirectory(srcUrl, desPath);
    }
}
