/*
 * Decides from a JSON version message whether the installed app must be replaced, may be updated,
 * or only needs a resource check, and it runs the APK download itself. mHandler is created by init
 * and turns the numbered codes also sent through ObjectUtil.sendToMain into UI actions. Those
 * actions either drive a native ProgressDialog or the UpdateFile loading view, or, while
 * useJSLoading is set, forward the code and text to JS as "updateLoading". start2gDownLoad reports
 * codes 1 and 2 and finishes with 101, which opens the installer, or 102, which offers only an
 * exit. downType and useJSLoading are static and shared with UpdateDownFile.
 */
package com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UpdateManager
{
	private ProgressDialog mypDialog;
	private Activity mainActivity;
	private static volatile UpdateManager instance = null;
	/**
	 * Parsed update message, kept for start2gDownLoad and exposed through getMap.
	 */
	private Map<String,Object> map;
	public Handler mHandler;
	/**
	 * Set when the installed versionCode is below min_code.
	 */
	public boolean mastUpdate = false;
	/**
	 * Set by UpdateDownFile.downFile; codes 6, 13–24 and 96 then return before touching native UI.
	 */
	public static boolean useJSLoading = false;
	/**
	 * 0 is a default-directory download that reloads the game; 1 is a request-driven download that
	 * skips the reload and the completion toast.
	 */
	public static int downType = 0;

	public UpdateManager(Activity activity)
	{
		mainActivity = activity;
	}
	
	public Map<String,Object> getMap()
	{
		return map;
	}
	
	public static UpdateManager getInstance(Activity activity) 
	{
		if (instance == null)
		{
			synchronized (UpdateManager.class)
			{
				if (instance == null)
				{
					instance = new UpdateManager(activity);
				}
			}
		} 
		else
		{
			// Later calls swap in the current activity, so dialogs and toasts attach to it.
			instance.mainActivity = activity;
		}
		return instance;
	}
	
	public static UpdateManager getInstance() 
	{
	    return instance;
	}
	
	/**
	 * The no-argument Handler binds to the calling thread's Looper, so init must run on a thread
	 * that has one, normally the main thread.
	 */
	private void addHandLvent()
	{
		mHandler = new Handler() 
		{   
		      public void handleMessage(Message msg) 
		      {   
		    	// msg.obj must be a String or null; this cast sits outside the try below.
		    	String str = (String)msg.obj;
		    	try 
		    	{
		        	switch (msg.what)
		        	{
		        	case 0:
		        		ObjectUtil.showConfirm("系统提示", str);
		        		break;
		        	case 1:
		        		getInstance().showLoadingUI();
		        		break;
		        	case 2:
		        		// A non-numeric string throws NumberFormatException, which is caught and
		        		// reported below.
		        		getInstance().updateLoadingUI(Integer.parseInt(str));
		        		break;
		        	case 3:
		        		getInstance().showLoadingUI2(str);
		        		break;
		        	case 5:
		        		ObjectUtil.showConfirmUpdate("温馨提示", str);
		        		break;
		        	case 6:
		        		if(useJSLoading)
		        			return ;
		        		UpdateFile.getInstance(ObjectUtil.mainActivity).init();
		        		break;
		        		
		        	// In JS mode the codes map to "updateLoading" payloads: 13→"0", 14→"1_n",
		        	// 15→"2_text", 16→"3", 20→"4_text", 21→"5_kb", 24→"6_n", and 99→"7_".
		        	case 13:// 显示Loading
		        		if(useJSLoading) {
		        			ObjectUtil.sendToJS("updateLoading", "0");
		        			return ;
		        		}
		        		UpdateFile.getInstance().showLoadingUI();
		        		break;
		        	case 14:// 改变Loading值
		        		if(useJSLoading) {
		        			ObjectUtil.sendToJS("updateLoading", "1_"+str);
		        			return ;
		        		}
		        		UpdateFile.getInstance().updateLoadingValue(Integer.parseInt(str));
		        		break;
		        	case 15:// 改变Loading信息
		        		if(useJSLoading) {
			    			ObjectUtil.sendToJS("updateLoading", "2_"+str);
			    			return ;
			    		}
		        		UpdateFile.getInstance().showLoadingMessage(str);
		        		break;
		        	case 16:// 移除Loading
		        		if(useJSLoading) {
		        			ObjectUtil.sendToJS("updateLoading", "3");
			    			return ;
			    		}
		        		UpdateFile.getInstance().hideLoading();
		        		break;
		        	case 20:
		        		if(useJSLoading) {
			    			ObjectUtil.sendToJS("updateLoading", "4_"+str);
			    			return ;
			    		}
		        		UpdateFile.getInstance().hideLoading();
		        		// updateFileFailChangeToAPK returns false here, so the failure text is
		        		// shown as a toast.
		        		if(!getInstance().updateFileFailChangeToAPK())
		        			Toast.makeText(mainActivity, str, Toast.LENGTH_LONG).show();
		        		break;
		        	case 21:
		        		if(useJSLoading) {
		    				ObjectUtil.sendToJS("updateLoading", "5_"+str);
		    				return ;
		    			}
		        		break;
		        	case 24:// 改变Loading值
		        		if(useJSLoading) {
		        			ObjectUtil.sendToJS("updateLoading", "6_"+str);
		        			return ;
		        		}
		        		UpdateFile.getInstance().updateLoadingValue(Integer.parseInt(str));
		        		break;
		        	case 96:// 改变Loading值
		        		if(useJSLoading) {
		        			ObjectUtil.sendToJS("updateLoading", "96_"+str);
		        			return ;
		        		}
		        		UpdateFile.getInstance().updateLoadingValue(Integer.parseInt(str));
		        		break;
		        	case 97:// 改变错误信息
		        		ObjectUtil.sendToJS("updateLoading", "97_"+str);
		        		break;
		        	case 98:// 改变更新目录
		        		ObjectUtil.sendToJS("updateLoading", "98_"+str);
		        		break;
		        	case 99:// 更新完成
		        		ObjectUtil.sendToJS("updateLoading", "7_");
		        		if(UpdateManager.downType == 1)
							return ;
		        		Toast.makeText(mainActivity, str, Toast.LENGTH_SHORT).show();
		        		break;
		        	case 101:
		        		// Reached after start2gDownLoad succeeds, with str holding the saved APK
		        		// path.
		        		new AlertDialog.Builder(mainActivity).setTitle("温馨提示").setMessage("系统为你下载了最新版本，是否安装？").setPositiveButton("确定", new DialogInterface.OnClickListener()
		        		{
		        		    @Override
		        		    public void onClick(DialogInterface dialog, int which)
		        		    {
		        		    	// str is the downloaded APK; the system's package installer takes it from the FileProvider.
		        		    	Intent intent = new Intent(Intent.ACTION_VIEW);
		        		    	intent.setDataAndType(FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".gmFileProvider", new File(str)), "application/vnd.android.package-archive");
		        		    	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        		    	mainActivity.startActivity(intent);
		        		    }
		        		}).show();
		        		break;
		        	case 102:// 下载失败
						hideLoadingUI();
						// The dialog cannot be cancelled, so exiting is the only way out.
						new AlertDialog.Builder(mainActivity).setTitle("温馨提示").setMessage("更新失败，请手动下载最新版本").setPositiveButton("退出游戏", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								ObjectUtil.exitGame();
							}
						}).show().setCancelable(false);
		        		break;
		    		}
				} 
		    	catch (Exception e)
				{
					// Any failure inside a case is reported to JS together with its code.
					ObjectUtil.nativeSendJS(NSType.jsErrorReport, "updateHandler-" + msg.what + ":" + e.toString());
				}
		      } 
		}; 
	}
	
	public void init(String data)
	{
		// With no network, no handler is created and no decision is made.
		if(!ObjectUtil.isNetworkAvailable())
			return ;
		addHandLvent();
		try
		{
			if(!data.equals(""))
			{
				map = new Gson().fromJson(data, Map.class);
				// Gson yields Double for JSON numbers, so "code", "min_code" and "weight" must be
				// present and numeric.
				int newVersion = ((Double) map.get("code")).intValue();
				int minVersion = ((Double) map.get("min_code")).intValue();
				boolean isDebug = DataMode.isDebug;
				PackageInfo packageInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(),0);
				double weight = (Double)map.get("weight");
				long playTime = SharedDataUtil.getLong("lastUserPlayTime");
				//强制更新
				if (packageInfo.versionCode < minVersion)
				{
					mastUpdate = true;
					if(ObjectUtil.getNetWorkType() != 1)
						ObjectUtil.sendToMain(5, "游戏有重要更新，请下载最新版本（将消耗"+weight+"M流量），确定吗？");
					else
						start2gDownLoad();
				}
				//更新文件
				else if(packageInfo.versionCode < newVersion && playTime!=0)
				{
					if(ObjectUtil.getNetWorkType() != 1)
						ObjectUtil.showConfirmUpdate2("温馨提示","游戏有更新，建议下载最新版本（将消耗"+weight+"M流量），确定吗？");
					else
						ObjectUtil.sendToMain(6, "");
				}
				else
				{
					ObjectUtil.sendToMain(6, "");
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Prefers the app's external Download folder and falls back to files/Download when external
	 * storage is unavailable; any exception yields "".
	 */
	private String getDownStorageDir()
	{
		String path = "";
		try
		{
			File file = mainActivity.getExternalFilesDir("Download");
			if (file == null)
			{
				file = new File(mainActivity.getFilesDir() + "/Download");
			}
			path = file.toString();
		} catch (Exception e)
		{
		}
		return path;
	}
	
	public void start2gDownLoad()
	{
		// The update message's keys "apkurl" (the download base) and "code" (the new versionCode) name the APK,
		// as UpdateFile builds code packages from apkurl + codeVer + ".zip".
		final String apkUrl = map.get("apkurl") + "" + ((Double) map.get("code")).intValue() + ".apk";
		// Example: an apkurl ending "/dl/v" with code 12 gives ".../dl/v12.apk", saved as
		// "v12.apk".
		final File apkFile = new File(getDownStorageDir(), apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isSuccess = false;
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream fos = null;
				try
				{
					// Code 1 opens the native progress dialog before connecting.
					ObjectUtil.sendToMain(1, "");
					conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(apkUrl).openConnection());
					conn.setConnectTimeout(60000);
					conn.setReadTimeout(60000);
					int responseCode = conn.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK)
					{
						// The internal fallback folder may not exist yet.
						apkFile.getParentFile().mkdirs();
						in = conn.getInputStream();
						fos = new FileOutputStream(apkFile);
						long fileLength = conn.getContentLength();
						byte[] buffer = new byte[4096];
						int downByte;
						long total = 0;
						// Starting at -1 makes the first chunk send a value, and later chunks send
						// only when the percent changes, e.g. 3 MB of 6 MB gives 50.
						int progress = -1;
						while ((downByte = in.read(buffer)) != -1)
						{
							fos.write(buffer, 0, downByte);
							total += downByte;
							// An unknown length (-1) reports 0 throughout.
							int now = fileLength > 0 ? (int) Math.min(100, total * 100 / fileLength) : 0;
							if (now != progress)
							{
								progress = now;
								ObjectUtil.sendToMain(2, progress + "");
							}
						}
						isSuccess = true;
					}
					else
						Log.d("UpdateManager", "start2gDownLoad:getResponseCode=" + responseCode);
				} catch (Exception e)
				{
					e.printStackTrace();
				} finally
				{
					try
					{
						if (fos != null)
							fos.close();
						if (in != null)
							in.close();
						if (conn != null)
							conn.disconnect();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				// Sent after the streams close, so the installer sees a complete file on success.
				ObjectUtil.sendToMain(isSuccess ? 101 : 102, apkFile.getPath());
			}
		}).start();
	}
	
	public void showLoadingUI()
	{
		try
		{
			// Called through code 1 on the handler's thread; exceptions are only logged, leaving
			// mypDialog possibly unshown.
			mypDialog = new ProgressDialog(mainActivity);
			mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mypDialog.setMessage("游戏有更新，正在下载文件...");
			mypDialog.setIndeterminate(false);
			mypDialog.setCancelable(false);
			mypDialog.show();
			mypDialog.setProgress(0);
		}catch (Exception e)
		{
			Log.d("",e.toString()+"===================");
		}
	}
	
	public void updateLoadingUI(int progress)
	{
		if(mypDialog != null)
			mypDialog.setProgress(progress);
	}
	
	public void showLoadingUI2(String str)
	{
		if(mypDialog != null)
			mypDialog.setMessage(str);
	}
	
	
	
	public void hideLoadingUI()
	{
		if(mypDialog != null)
		{
			mypDialog.dismiss();
			// Cleared so progress and message updates after hiding are ignored.
			mypDialog = null;
		}
	}
	
	public boolean updateFileFailChangeToAPK()
	{
		return false;
	}
}
