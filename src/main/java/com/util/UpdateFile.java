/*
 * Downloads game update zip archives over HTTP into a per-game preload folder built from the game
 * URL, unpacks them through a sibling temporary folder, and reports progress and results to the
 * main thread with numeric message codes. open must run first, because it sets the static
 * preloadPath and gameUrl that getPreloadRoot, the download methods and the cleanup helpers build
 * every path from. downFile, downFile2 and init hand work to downloadGameRes2. That method streams
 * the file on its own thread, optionally resuming with a Range header, verifies an MD5 for
 * downType 1, then calls unzip. The fields downingZipUrl, current_md5 and failTryTimes carry state
 * between the caller, the download thread and the unzip step.
 */
package com.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.acngmhzc.gp.R;
import com.common.CommonProgressDialog;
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
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UpdateFile {
    /**
     * Lazily created singleton; volatile together with the double check in getInstance(Activity)
     * makes other threads see a fully built object.
     */
    private static volatile UpdateFile instance=null;
    /**
     * Subfolder under the preload root that holds non-main packages and their .txt file lists,
     * used by check_package and check_list.
     */
    private static String package_root="pandaHomeLand";
    /**
     * Set by open with a trailing slash; until then it is empty, so every path built from it is
     * relative.
     */
    private static String preloadPath="";
    private static String gameUrl = "";
    private Activity mainActivity;
    private CommonProgressDialog mypDialog;
    /**
     * Decremented on each download or unzip failure; once below 0 the failure is final (code 20).
     * Starting at 1, the first failure after downFile takes the softer branch; downFile2 and the
     * cancel button reset it to 0.
     */
    private int failTryTimes=1;
    private String downingZipUrl;  // 当前正在下载的zip
    /**
     * Expected digest taken from downFile2's JSON. It is used to skip a download when the file on
     * disk already matches, and to verify a finished downType 1 download. Only downFile2 assigns
     * it, so it keeps its last value across later downloads.
     */
    private String current_md5;
    public UpdateFile(Activity activity)//声明构造方法
    {
        mainActivity=activity;

    }

    /**
     * The activity is used only on the first call; later calls ignore the argument and return the
     * existing object.
     */
    public static UpdateFile getInstance(Activity activity){
        if(instance == null) {
            synchronized (UpdateFile.class) {
                if(instance == null) {
                    instance = new UpdateFile(activity);
                }
            }
        }
        return instance;
    }
    /**
     * Returns null until getInstance(Activity) has run once.
     */
    public static UpdateFile getInstance(){
        return instance;
    }

    /// 初始化存储路径并清理历史遗留问题
    public static void open(String url, Activity theActivity) {
        // Stored first so getPreloadRoot can work even if the rest of this method throws.
        gameUrl = url;
        try {
            String path="";
            // getExternalFilesDir may return null, for example when shared storage is unavailable;
            // the null check below then falls back to internal storage.
            File file = theActivity.getExternalFilesDir("egretFile");
            // 外部存储写入失败过时, 改用内部存储
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU && !SharedDataUtil.get("ExternalFilesDirFail").equals("")){
                // The ExternalFilesDirFail flag is written by the download thread after an EACCES
                // error, so on Android 13 and later every later start uses internal storage.
                file=null;
            }

            if(file!=null){
                path=file.getAbsolutePath();
            } else {
                path=theActivity.getFilesDir()+"/egretFile";
            }

            // The trailing slash is needed because getFileDirByUrl's result is appended directly.
            preloadPath=path+"/";
            // Publishes the chosen path to the native config so other code reads the same folder.
            ObjectUtil.nativeAndroid.config.preloadPath=preloadPath;
            // 使用新版本时需要删除旧版本遗留的代码preload包
            PackageInfo packageInfo = ObjectUtil.mainActivity.getPackageManager().getPackageInfo(ObjectUtil.mainActivity.getPackageName(), 0);
            // Compares the stored version code string with the installed one; any difference,
            // including no stored value, triggers the cleanup below.
            if(SharedDataUtil.get("versionCode").equals(""+packageInfo.versionCode)){
                //上一次的版本就是最新版本,不处理
            }else{
                // 不是最新版本,删除
                clearCodePreloadFile();
                // Recorded only after cleanup, so the cleanup runs once per installed version.
                SharedDataUtil.set("versionCode", ""+packageInfo.versionCode);
            }
        } catch (Exception e) {
            HashMap<String, Object> param=new HashMap<>();
            param.put("acttype",0);
        }
    }

    // 清理代码资源包, 缓存资源保留
    public static void clearCodePreloadFile() {
            long start = System.currentTimeMillis();
            // listFiles returns null when the preload root does not exist yet, in which case
            // nothing is deleted.
            File[] files = new File(UpdateFile.getPreloadRoot()).listFiles();
            if (files != null) {
                UpdateFile.findPreloadFileDelete("game", 4);  // 先删game文件夹
                for (File file : files) {
                    // Only top-level entries whose absolute path contains "/resource" are pruned;
                    // other top-level entries are left alone.
                    if (file.getAbsolutePath().indexOf("/resource") >= 0) {
                        deleteNoUseResourceFile(file.getAbsolutePath());
                    }
                }
            }
            // Logs how long the cleanup took in milliseconds.
            Log.d("===cost:", (System.currentTimeMillis() - start) + "ms");
    }

    // 删除没用的缓存资源(当前分包版本的资源保留)
    private static boolean deleteNoUseResourceFile(String thePath) {
        // Returns true only when thePath itself was deleted. ischild records that at least one
        // child was removed, so the listing must be refreshed before checking for emptiness.
        boolean ischild = false;
        File theFile = new File(thePath);
        // A path that does not exist falls into the else branch, where listFiles returns null and
        // the result is false.
        if (theFile.exists() && theFile.isFile()) {  // 文件
            // 分包的这个版本不作处理
            if (theFile.getAbsolutePath().indexOf("packs/3_")<0) {
                return theFile.delete();
            }
        }else {  // 文件夹: 递归处理子项, 为空时删除自身
            // A folder whose path contains "ui_assets/_3" is kept whole without descending into
            // it.
            if (theFile.getAbsolutePath().indexOf("ui_assets/_3")>=0) {
                return false;
            }
            File[] listch=theFile.listFiles();
            if (listch!=null) {
                for (File child : listch) {
                    if(deleteNoUseResourceFile(child.getAbsolutePath())){
                        ischild = true;
                    }
                }

                if (ischild) {
                    // The first array still holds the deleted children, so it is relisted.
                    // Example: a folder with two deleted files relists as length 0, is deleted,
                    // and returns true, which lets its parent delete itself in turn.
                    listch = theFile.listFiles();
                }
                if (listch.length==0) {
                    return theFile.delete();
                }
            }
            return false;
        }
        return false;
    }

    // 删除preload中已存在于assets/game下的文件
    private static void findPreloadFileDelete2(String path) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                boolean hasFind = false;
                try {
                    ObjectUtil.mainActivity.getAssets().open("game/" + path.replace(getPreloadRoot(), ""));
                    hasFind = true;
                } catch (Exception ignored) {
                }
                if(hasFind){
                    file.delete();
                }
            }else{
                File[] listch=file.listFiles();
                if(listch!=null) {
                    for (File childF : listch) {
                        findPreloadFileDelete2(childF.getAbsolutePath());
                    }
                    if (listch.length == 0) {
                        file.delete();
                    }
                }
            }
    }
    // 遍历assets下的所有文件, 删除preload中对应的文件(用于删除game下的旧文件)
    private static void findPreloadFileDelete(String name, int lenTrim) {
            // Walks the game folder inside the APK assets and removes each matching file from the
            // preload root, so files bundled with the new APK take precedence.
            AssetManager assetMgr = ObjectUtil.mainActivity.getAssets();
            try {
                // 判断是否为文件夹，如果为文件夹则递归
                String[] listDir = assetMgr.list(name);
                // For children, lenTrim is 5 to strip the "game/" prefix. Example: asset
                // "game/js/main.js" maps to getPreloadRoot() + "js/main.js". The initial 4 applies
                // only if "game" itself lists as empty.
                if (listDir!=null && listDir.length > 0) {
                    for (int i = 0; i < listDir.length; i++) {
                        String childName = name;
                        if (!"".equals(name)) {
                            // 如果是根目录则不用拼接，否则拼接
                            childName = childName + "/";
                        }
                        // 递归读取的时候要加上父路径
                        findPreloadFileDelete(childName + listDir[i], 5);
                    }
                }else {
                    // 叶子结点, 文件夹/文件
                    String path = getPreloadRoot() + name.substring(lenTrim);
                    File file = new File(path);
                    // Only files are deleted; emptied preload folders stay in place.
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                // Any asset error stops this branch of the walk; it is only printed.
                e.printStackTrace();
            }
    }

    public static void deleteEgretUpdateFile(){
        // Removes the whole preload folder for the current game URL, including every downloaded
        // package.
        String thePath=preloadPath+getFileDirByUrl(gameUrl);
        FileUtils.deleteFile(new File(thePath));
    }

    public static void deleteCacheFile(){
        // Removes the folder named by the native config's cachePath.
        String thePath=ObjectUtil.nativeAndroid.config.cachePath;
        FileUtils.deleteFile(new File(thePath));
    }

    public static String getPreloadRoot(){
        return preloadPath+getFileDirByUrl(gameUrl);
    }

    // 根据分包包名, 校验分包相关文件文件夹
    public static String check_package(String pnames, boolean checkFile, String mainP, String mainRoot) {
            long start = System.currentTimeMillis();
            // pnames is comma separated and walked from the end, so failing names come back in
            // reverse order. Example: "a,b" with both failing returns "b,a"; if all pass, the
            // result is "".
            String[] nameList = pnames.split(",");
            String result = "";
            for (int i = nameList.length - 1; i >= 0; i--) {
                String pname = nameList[i];
                String pathRoot;
                // The main package lives under mainRoot, which the caller supplies including any
                // trailing slash; every other package lives under package_root.
                if (pname.equals(mainP)) {
                    pathRoot = getPreloadRoot() + mainRoot;
                } else {
                    pathRoot = getPreloadRoot() + package_root + "/";
                }

                // Each package is described by "<pathRoot><pname>.txt"; a missing list file counts
                // as a failure even when checkFile is false.
                String txtfile = pathRoot + pname + ".txt";
                boolean hasError = false;
                File listFile = new File(txtfile);
                if (listFile.exists()) {
                    if (checkFile) {
                        // Each line is a path relative to pathRoot, and the first missing one
                        // marks the package as failed. String.split drops trailing empty strings,
                        // so a final newline adds no entry.
                        String[] listStr = StringUtil.readTxtFile(txtfile).split("\n");
                        for (int j = 0; j < listStr.length; j++) {
                            File listedFile = new File(pathRoot + listStr[j]);
                            if (!listedFile.exists()) {
                                hasError = true;
                                break;
                            }
                        }
                    }
                } else{
                    hasError = true;
                }

                if (hasError) {
                    if (result.equals("")) {
                        result = pname;
                    } else {
                        result = result + "," + pname;
                    }
                }
            }
            return result;
    }

    // 获取当前所有的分包名称
    public static String check_list(){
            ArrayList<String> files = new ArrayList<String>();
            FileUtils.getAllFiles(new File(getPreloadRoot()), files);
            for (int i = 0; i < files.size(); i++) {
                // Strips root plus package_root, which has no trailing slash, so names under it
                // start with "/". Files outside that folder keep their full path.
                files.set(i, files.get(i).replace(getPreloadRoot() + package_root, ""));
            }
            try {
                // Joined with commas; an empty list gives "".
                return String.join(",", files);
            } catch (Exception e) {
                return "";
            }
    }

    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mainActivity.getPackageManager();

                    // Runs off the UI thread; all errors below are caught and reported to JS as
                    // "updateFile-init".
                    Map updateConfig=UpdateManager.getInstance().getMap();
                    boolean isDebug=DataMode.isDebug;
                    if (!updateConfig.containsKey("codeVer")) {
                        return;
                    }
                    String codeVerText=""+updateConfig.get("codeVer");
                    // No codeVer key, or an empty one, means there is no code update, so it
                    // returns silently.
                    if(codeVerText.equals("")) return;

                    // A non-numeric codeVer throws here and goes to the error report.
                    double codeVer=Double.parseDouble(codeVerText);

                    // Expects a Double. A missing g_index_version gives null, and unboxing it in
                    // the comparison throws into the catch.
                    Double indexVersion=(Double) updateConfig.get("g_index_version");
                    String rootPath="";

                    // Downloads only when the bundled index version is older. Example: 3.0 < 4.0
                    // fetches apkurl followed by the codeVer text and ".zip".
                    if (indexVersion < codeVer) {
                        rootPath=UpdateFile.getPreloadRoot();
                        ObjectUtil.sendToMain(13, "");
                        String downUrl=updateConfig.get("apkurl")+codeVerText+".zip";
                        // rangeDown false means any existing zip is deleted and fetched from
                        // scratch; downType is left as it currently is.
                        downloadGameRes2(downUrl, rootPath, false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ObjectUtil.nativeSendJS(NSType.jsErrorReport, "updateFile-init:" + ex.toString());
                }
            }
        }).start();
    }

    public void downFile(final String url) {
        // downType 0 makes downloadGameRes2 save the zip as game.zip and skip MD5 verification.
        UpdateManager.downType=0;
        downFile(url, preloadPath+getFileDirByUrl(gameUrl), false);
    }

    // 下载zip包
    public void downFile(final String zipUrl, final String rootPath,final boolean rangeDown) {
        // Flags UpdateManager that progress is shown by the JS loading screen.
        UpdateManager.useJSLoading=true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    downloadGameRes2(zipUrl, rootPath, rangeDown);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Errors raised while starting the download are reported with the zip URL.
                    ObjectUtil.nativeSendJS(NSType.jsErrorReport, "updateFile-error:"+zipUrl+"--" + ex.toString());
                }
            }
        }).start();
    }

    // 根据json参数下载zip包
    public void downFile2(final String json) {
        // Gson parses JSON numbers into Double, hence the Double casts below; a missing "unzip" or
        // "check" key throws on the caller's thread.
        Map map=new Gson().fromJson(json, Map.class);
        String zipUrl=String.valueOf(map.get("url"));
        current_md5=String.valueOf(map.get("md5"));
        int updateTag=((Double) map.get("unzip")).intValue();
        int checkUpdate=((Double) map.get("check")).intValue();
        boolean rangeDown=!map.containsKey("stopRange");  // 未指定stopRange时使用断点续传
        boolean stopRepeat=map.containsKey("stopRepeat"); // 已有下载进行中时不重复下载
        // String.valueOf turns a missing key into the text "null", which the check below filters
        // out.
        String addFileRoot=String.valueOf(map.get("addFileRoot"));
        String rootPath=preloadPath+getFileDirByUrl(gameUrl);
        if(addFileRoot!=null && !addFileRoot.equals("") && !addFileRoot.equals("null")){
            rootPath=rootPath+addFileRoot;
        }

        // A download is still in flight. Without stopRepeat a second one starts anyway and
        // overwrites downingZipUrl.
        if(downingZipUrl!=null) {
            ObjectUtil.nativeLog("downloadGameRes: downFile2重复, current="+downingZipUrl+",new="+zipUrl);
            if(stopRepeat){
                return;
            }
        }

        // With 0, the first failure drops the counter to -1 and reaches the final-failure branch
        // at once.
        failTryTimes=0;  //下载2不会重试
        downingZipUrl=zipUrl;
        // downType 1 names the zip after the URL's last segment and enables MD5 verification.
        UpdateManager.downType=1;
        downFile(zipUrl, rootPath, rangeDown);
    }

    // 下载zip包的子方法
    private void downloadGameRes2(final String zipUrl, final String rootPath,final boolean rangeDown) {
        File rootDir = new File(rootPath);
        if(!rootDir.exists()){
            // Creates the target folder tree so the zip and its unpacked files have somewhere to
            // go.
            rootDir.mkdirs();
        }
//---------------如果已经存在,直接不下载了
        String zipPath = rootPath+"game.zip";
        if(UpdateManager.downType==1){
            // Example: a URL ending in "/pack_2.zip" is saved as rootPath + "pack_2.zip".
            zipPath = rootPath+zipUrl.substring(zipUrl.lastIndexOf("/")+1);
        }
        File targetFile = new File(zipPath);
        // A file already on disk whose digest from SignUtil equals current_md5 is unpacked
        // directly on a new thread without any network request; code 15 carries its path.
        if (targetFile.exists() && current_md5 !=null && SignUtil.getFileMD5s(targetFile,16).equals(current_md5)) {
            ObjectUtil.sendToMain(15, zipPath);
            runnableUnZip(targetFile);
            return;
        }
        if(!rangeDown){  //不是断点续传需要删除
            // Without resume, a leftover partial file is removed so writing starts fresh.
            FileUtils.deleteFile(targetFile);
        }

        Runnable downloadRun = new Runnable() {
            public void run() {
                InputStream in = null;
                FileOutputStream output = null;
                HttpURLConnection con = null;
                boolean isOk = true;
                String msg = "";
                try {
                    URL url = new URL(zipUrl);
                    // Wraps the connection with Firebase Performance monitoring before it is used.
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setRequestProperty("Connection", "close"); //禁用keep-alive

                    // 60-second connect and read timeouts.
                    con.setConnectTimeout(60000);
                    con.setReadTimeout(60000);
                    // Requests an uncompressed body so Content-Length and the Range offset count
                    // the same bytes that are written to disk.
                    con.setRequestProperty("Accept-Encoding", "identity");
                    // 断点续传
                    long startLen=0;
                    if (rangeDown) {
                        // Resumes from the current file size; a missing file gives 0, and the
                        // header becomes "bytes=0-".
                        startLen=targetFile.length();
                        con.setRequestProperty("Range", "bytes=" + startLen + "-");
                    }
                    int responseCode = con.getResponseCode();

                    // 200 is always accepted; 206 only when a range was requested.
                    if (con != null && (responseCode == HttpURLConnection.HTTP_OK || (rangeDown && responseCode == HttpURLConnection.HTTP_PARTIAL))) {
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            startLen = 0;  // 服务器忽略断点范围时返回完整文件, 从头写入
                        }
                        in = con.getInputStream();
                        // Appends only when resuming a partial file; otherwise it overwrites.
                        output = new FileOutputStream(targetFile, startLen > 0);
                        // With 206, Content-Length is the remaining bytes, so adding startLen
                        // gives the full size. Example: 3,000 bytes on disk plus 7,000 remaining
                        // gives 10,000. An unknown length (-1) leaves progress at 0.
                        long byteLen = con.getContentLength();
                        byteLen += startLen;
                        long kbSize = byteLen / 1024;
                        // Code 21 reports the total size in KB.
                        ObjectUtil.sendToMain(21, kbSize + "");
                        byte data[] = new byte[1024*4];
                        long total = startLen;
                        int count;
                        // read stream
                        int lastProcess=0;
                        while ((count = in.read(data)) != -1) {
                            total += count;
                            output.write(data, 0, count);
                            // publishing the progress....
                            int nowprocess=byteLen > 0 ? Math.min(1000,(int) (total * 1000 / byteLen)) : 0;
                            // 进度变化时发送下载进度
                            if(nowprocess!=lastProcess){
                                // Progress is in tenths of a percent, from 0 to 1000. Example:
                                // 2,500 of 10,000 bytes sends 250. It is sent only when the value
                                // changes, to limit messages.
                                ObjectUtil.sendToMain(14, nowprocess+"");
                                lastProcess=nowprocess;
                            }
                        }
                    } else {
                        isOk = false;
                        msg="downloadGameRes-0:getResponseCode="+responseCode;
                        // 416 means the requested start is past the server's file, for example
                        // when the file was already complete. When resuming, it restarts without
                        // Range, which deletes the file and starts a new download thread; return
                        // skips the failure handling below after finally has closed the streams.
                        if(responseCode==416){
                            msg += " ,error Range="+startLen;
                            if(rangeDown){
                                // 断点范围无效时, 改为完整下载
                                msg += " ,retry noRange download";
                                ObjectUtil.nativeSendJS(NSType.jsErrorReport, msg+"--"+zipUrl);
                                downloadGameRes2(zipUrl, rootPath, false);
                                return;
                            }
                        }
                    }
                } catch (Exception ex) {
                    isOk = false;
                    ex.printStackTrace();
                    msg="downloadGameRes-1:" + ex.toString();
                    // A permission error on storage sets ExternalFilesDirFail once, so the next
                    // open on Android 13 or later switches to internal storage.
                    if(msg.indexOf("open failed: EACCES (Permission denied)")>=0){
                        // 没有外部存储权限时, 标记后改用内部存储
                        if(SharedDataUtil.get("ExternalFilesDirFail").equals("")){
                            SharedDataUtil.set("ExternalFilesDirFail","1");
                            ObjectUtil.nativeSendJS(NSType.jsErrorReport, msg+" ,change FilesDir");
                        }
                    }
                } finally {
                    // Closes everything on both success and failure; close errors are only
                    // printed.
                    try {
                        if (output != null)
                            output.close();
                        if (in != null)
                            in.close();
                        if (con != null)
                            con.disconnect();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // current_md5 is read after the transfer ends, so a downFile2 call made meanwhile
                // changes which digest is checked.
                String expectedMd5 = current_md5;
                // Verification runs only for downType 1 and a real digest; a mismatch deletes the
                // file and falls into the failure branch.
                if (isOk && UpdateManager.downType == 1 && expectedMd5 != null && !expectedMd5.equals("") && !expectedMd5.equals("null")
                        && !expectedMd5.equals(SignUtil.getFileMD5s(targetFile, 16))) {
                    // 下载文件校验不一致时, 删除后按下载失败处理
                    isOk = false;
                    msg = "downloadGameRes-2:md5 mismatch";
                    FileUtils.deleteFile(targetFile);
                }
                if (isOk) {
                    // 下载完成
                    ObjectUtil.sendToMain(15, "开始载入文件");
                    boolean hasUnzip;
                    // callNext true makes unzip handle its own failure reporting, so only success
                    // is sent from here.
                    hasUnzip=unzip(targetFile, true);
                    // Cleared after unzip returns, whatever its result.
                    downingZipUrl=null;
                    if(hasUnzip){
                        // Code 16 followed by 99 with the localized success text signals a
                        // finished update.
                        ObjectUtil.sendToMain(16,"");
                        ObjectUtil.sendToMain(99,  Language.g(R.string.update_succ));
                    }
                } else {
                    downingZipUrl=null;
                    // In resume mode the partial file is kept so the next Range request can
                    // continue it.
                    if (!rangeDown) {
                        FileUtils.deleteFile(targetFile);
                    }
                    failTryTimes--;
                    // Example: after downFile2 the counter goes 0 → -1, which gives final failure
                    // with code 20; after downFile it goes 1 → 0, which takes the else branch.
                    if (failTryTimes < 0) {  // 更新失败(暂不使用重试了)
                        ObjectUtil.nativeSendJS(NSType.jsErrorReport, msg+"--"+zipUrl);
                        ObjectUtil.sendToMain(20,  "更新失败，建议重启游戏");
                    } else {
                        ObjectUtil.sendToMain(16,"");
                        // downType 1 reports the error and shows a network message; downType 0
                        // asks JS to reload.
                        if(UpdateManager.downType==1){
                            ObjectUtil.nativeSendJS(NSType.jsErrorReport,  msg+"--"+zipUrl);
                            ObjectUtil.sendToMain(20,  "更新失败，请检查网络是否正常");
                        }else{
                            ObjectUtil.nativeSendJS(NSType.reload);
                        }
                    }
                }
            }
        };
        Thread t=new Thread(downloadRun);
        t.start();
    }

    // 解压zip到临时目录, 再移动到目标目录
    private boolean unzip(File file, boolean callNext){
        // getParent has no trailing slash, so the temporary folder is a sibling. Example:
        // /x/root/game.zip unpacks into /x/rootnew/ and then moves into /x/root/.
        String cacheDir =file.getParent()+"new/";
        String distDir =file.getParent()+"/";
        File newDir=new File(cacheDir);
        // Removes leftovers from an earlier interrupted unpack.
        ObjectUtil.deleteFolder(newDir);

        long fileLen=0;
        String errorMsg="";
        int fileCount=0;
        // 读取解压后的文件总长度
        String filePath=file.getAbsolutePath();
        // The first pass sums the uncompressed sizes from the central directory, only to scale
        // progress. getSize returns -1 for unknown sizes, which lowers the total.
        try (ZipFile zipFile = new ZipFile(filePath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                fileLen += entry.getSize();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // zip中央目录读取失败时, 使用一个较大的总长度估算进度
            if(ex.toString().indexOf("invalid CEN header (bad signature)")>-1){
                // If the central directory cannot be read, a total of 2000 MiB is assumed so
                // progress still moves; other errors leave the partial sum.
                fileLen = 1024*1024*2000;  // 假定最大为2g.
            }
        }
        // 阻塞执行解压操作
        try (
                FileInputStream fileInputStream = new FileInputStream(filePath);
                ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream))
        ) {
            // 读取压缩文件中的每一条记录
            ZipEntry zipEntry;
            long currentLen=0;
            int lastProcess=0;
            // The second pass streams the entries in file order and does not depend on the first
            // pass succeeding.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                try{
                    byte[] bytes = new byte[1024*4];
                    String entryName = zipEntry.getName();
                    File uncompressedFile = new File(cacheDir + entryName);
                    String canonicalPath = uncompressedFile.getCanonicalPath();
                    // The canonical path is compared with cacheDir, and with the same path spelled
                    // /data/data/ instead of /data/user/0/. A rejected entry throws into the
                    // per-entry catch, so extraction continues but the whole unpack counts as
                    // failed.
                    if (!(canonicalPath.startsWith(cacheDir) || canonicalPath.startsWith(cacheDir.replace("data/user/0/","data/data/"))|| canonicalPath.indexOf("com.gspace.android")>=0)) {
                        throw new Exception("other_path:"+canonicalPath);
                    }

                    // Names ending in "/" are folder entries and carry no data.
                    if (entryName.endsWith("/")) {
                        uncompressedFile.mkdirs();
                        continue;
                    }else{
                        String parentPath = uncompressedFile.getParent();
                        File parentDir = new File(parentPath);
                        if (!parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(uncompressedFile);
                    // 缓冲字节流解压缩文件, 出错时也关闭流
                    try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 4096)) {
                        int count;
                        while ((count = zipInputStream.read(bytes, 0, 4096)) != -1) {
                            bufferedOutputStream.write(bytes, 0, count);
                        }
                        bufferedOutputStream.flush();
                    }
                    fileCount++;
                    // Progress adds each entry's declared uncompressed size.
                    currentLen += zipEntry.getSize();
                    // 进度变化时发送解压进度
                    int nowprocess;
                    if(fileLen == 0){ // 没有总长度时按文件数估算
                         // Without a total, 20 files count as 100%. Example: 5 files gives 25.
                         nowprocess=Math.min(100,fileCount*100/20);
                    } else {
                         // Example: 500 MB unpacked of 2,000 MB gives 25.
                         nowprocess=Math.min(100,(int) (currentLen * 100 / fileLen));
                    }
                    if (lastProcess != nowprocess) {
                        // Code 24 carries the unpack percentage, sent only when it changes.
                        ObjectUtil.sendToMain(24, nowprocess+"");
                        lastProcess = nowprocess;
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    // One bad entry does not stop the loop; the last error message wins.
                    errorMsg = "unzip-1:"+ex.toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure opening or reading the archive stream resets the count and marks the whole
            // unpack as failed.
            fileCount=0;
            errorMsg="unzip-2:"+ex.toString()+"--"+file.getName();
        }
        // The zip is deleted whatever the outcome, so a failed unpack needs a fresh download.
        file.delete();
        if(errorMsg.equals("")){
            // 全新文件夹,直接保留原名称前缀直接改
            try{
                // Moves the temporary folder into the destination through FileUtils, passing the
                // file count and max(1, count/100). Example: 250 files passes 250 and 2.
                FileUtils.addMoveDirectoryEvent(cacheDir, distDir, fileCount, Math.max(1,fileCount/100));
            }catch (Exception ex){
                errorMsg="renameTo-2:" + ex.toString();
            }
        }
        if(!errorMsg.equals("")) {
            // On any error the temporary folder is discarded, leaving the destination unchanged by
            // this run.
            ObjectUtil.deleteFolder(newDir);
            if(callNext){  // 加载操作
                // Uses the same failTryTimes counting and messages as a failed download.
                failTryTimes--;
                if (failTryTimes < 0) {  // 更新失败(暂不使用重试了)
                    ObjectUtil.nativeSendJS(NSType.jsErrorReport, errorMsg);
                    ObjectUtil.sendToMain(20,  "更新失败，建议重启游戏");
                } else {
                    ObjectUtil.sendToMain(16,"");
                    if(UpdateManager.downType==1){
                        ObjectUtil.nativeSendJS(NSType.jsErrorReport,  errorMsg);
                        ObjectUtil.sendToMain(20,  "更新失败，请检查网络是否正常");
                    }else{
                        ObjectUtil.nativeSendJS(NSType.reload);
                    }
                }
            }
            return false;
        }
        // True only when every entry unpacked and the move raised no exception.
        return true;
    }

    private void runnableUnZip(File file) {
        Runnable unzipRun = new Runnable() {
            public void run() {
                // Used when a matching zip is already on disk; downingZipUrl is cleared and
                // success sent only if unpack succeeds, and failures are reported inside unzip.
                if(unzip(file,true)){
                    downingZipUrl=null;
                    ObjectUtil.sendToMain(16,"");
                    ObjectUtil.sendToMain(99,  Language.g(R.string.update_succ));
                }
            }
        };
        Thread t=new Thread(unzipRun);
        t.start();
    }

    public void showLoadingUI() {
        // The dialog is built once and reused until hideLoading discards it.
        if(mypDialog==null){
            mypDialog= new CommonProgressDialog(mainActivity);
            mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mypDialog.setTitle(R.string.app_name);
            mypDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消更新", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Zeroing the counter makes the next download or unzip failure take the
                    // final-failure branch.
                    failTryTimes=0;
                    hideLoading();
                    ObjectUtil.nativeSendJS(NSType.jsErrorReport,"cancel-downFile:");
                }
            });
        }
        mypDialog.setMessage("游戏有更新，正在下载...");
        mypDialog.setIndeterminate(false);
        // Not cancelable by the back key; only the button closes it.
        mypDialog.setCancelable(false);
        mypDialog.show();
        mypDialog.setProgress(0);
    }

    public void updateLoadingValue(int progress) {
        // Needs showLoadingUI to have run, since mypDialog is null before that and after
        // hideLoading.
        mypDialog.setProgress(progress);
    }

    public void showLoadingMessage(final String text) {
        // Shows the dialog first so the message has a dialog to go to.
        showLoadingUI();
        mypDialog.setMessage(text);
    }

    public void hideLoading() {
        if(mypDialog!=null){
            try {
                mypDialog.dismiss();
            } catch (Exception ignored) {
            }
            // Cleared so the next showLoadingUI builds a new dialog; dismiss errors are ignored.
            mypDialog = null;
        }
    }

    public static String getFileDirByUrl(String url){
        return url.substring(0,url.lastIndexOf('/')+1).replaceFirst("://","/").replace(":","#0A");
    }
}
