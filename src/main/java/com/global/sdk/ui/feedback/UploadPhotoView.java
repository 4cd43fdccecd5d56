/*
 * A feedback attachment slot that lets the user pick one image or video from the device, shows its
 * thumbnail and exposes the chosen file path. Tapping the empty slot opens a chooser dialog; below
 * API 33 a storage-permission check runs first. The chooser launches a gallery pick through the
 * host activity, and the host must forward its onActivityResult here, where mMediaType routes the
 * result to the image or video handler. imgPath is the shared state: it is set by the result
 * handlers, the compression callback or setImageUrl, cleared by the close button, and read by
 * getImgPath and the tap handler. setActivity must be called before any tap or setImageUrl,
 * because the pickers, dialogs and Glide all use that activity.
 */
package com.global.sdk.ui.feedback;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.Config;
import com.global.sdk.permission.request.CheckPermission;
import com.global.sdk.ui.dialog.PermissionDialog;
import com.global.sdk.util.SharedPreferencesUtil;
import com.global.sdk.util.StringUtils;
import com.global.sdk.util.ToastUtil;
import com.global.sdk.util.videocompress.VideoCompress;
import com.gm88.gmutils.SDKLog;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * 上传图片组件
 */

public class UploadPhotoView extends RelativeLayout {
    private static final String TAG = "UploadPhotoView";
    private Activity activity;
    private ImageView ivPhoto;
    private ImageView ivClose;
    private ImageView ivPlay;

    /**
     * Only gates opening the chooser from an empty slot; previewing an already chosen file works
     * either way.
     */
    private boolean editEnable = true;

    /**
     * Local file path of the chosen media, not a content URI; null or empty means the slot is
     * empty.
     */
    private String imgPath;
    private String videoFrame;

    // 0 = image, 1 = video
    private int mMediaType=0;
    /**
     * Passed to startActivityForResult and compared in onActivityResult; each instance checks only
     * its own code, so distinct codes let several views on one activity tell their results apart.
     */
    private int mRequestCode = 100;

    public UploadPhotoView(Context context) {
        super(context);
        // All three constructors funnel into init so inflation and listener wiring are identical
        // however the view is created.
        init(context);
    }

    public UploadPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UploadPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void init(Context context) {
        inflate(context, R.layout.view_upload_photo, this);
        ivPhoto = findViewById(R.id.view_upload_photo_iv_photo);
        ivClose = findViewById(R.id.view_upload_photo_iv_close);
        ivPlay = findViewById(R.id.view_upload_photo_iv_play);

        // The close button appears only after a pick succeeds in addImage or addvideo.
        ivClose.setVisibility(View.GONE);

        ivPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no file chosen, a tap opens the chooser (while editing is enabled); once a file
                // is set, a tap previews the image or plays the video.
                if (StringUtils.isEmpty(imgPath)) {
                    if (editEnable) {
                        selectPictureOrVideo();
                    }
                } else {
                    // mMediaType reflects the last picker launched or the type given to
                    // setImageUrl, and picks between the image dialog and the video player.
                    if (mMediaType==0) {
                        //查看图片大图
                        showCheckDialog(imgPath);
                    }else {
                        //播放视频
                        showVideo(imgPath );
                    }
                }
            }
        });

        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing imgPath returns the slot to the empty state, so the next tap opens the
                // chooser again; mMediaType is left as is and is reset by the next pick.
                imgPath = null;
                ivClose.setVisibility(View.GONE);
                ivPlay.setVisibility(View.GONE);
                ivPhoto.setImageBitmap(null);
            }
        });

    }

    /**
     * 播放视频
     */
    private void showVideo(String filePath) {
        //播放视频
        if (Config.getInstance().getLandscape()) {
            // Passes the same file path as both of the first two arguments; the third is 0 in
            // landscape and 1 otherwise, as read from Config.
            GMSDK.playVideo(filePath, filePath, 0);
        } else {
            GMSDK.playVideo(filePath, filePath, 1);
        }
    }


    /**
     * 查看大图
     */
    private void showCheckDialog(String filePath) {
        CheckPhotoDialog dialog = new CheckPhotoDialog(activity, filePath);
        // Hands over the drawable already loaded into the thumbnail along with the path.
        dialog.setmDrawable(ivPhoto.getDrawable());
        dialog.show();
    }


    /**
     * 获取已上传图片路径
     */
    public String getImgPath() {
        return imgPath;
    }

    /**
     * 设置显示的图片
     *
     * @param imgPath  文件路径
     * @param mediaType 媒体类型
     * @param videoCoverFilePath 视频封面路径
     */
    public void setImageUrl(String imgPath,int mediaType,String videoCoverFilePath) {
        // Restores a previously chosen file. The close button is not shown here, so a restored
        // attachment cannot be removed with it. With an empty path, the fields are still
        // overwritten but nothing is loaded. For a video, Glide loads the cover image path, not
        // the video itself.
        this.imgPath = imgPath;
        this.mMediaType = mediaType;

        if (StringUtils.isNoEmpty(imgPath)) {
            if (mediaType == 0) {
                Glide.with(activity).load(imgPath).placeholder(R.drawable.bg_helpcenter_category).into(ivPhoto);
            } else {
                ivPlay.setVisibility(View.VISIBLE);
                Glide.with(activity).load(videoCoverFilePath).placeholder(R.drawable.bg_helpcenter_category).into(ivPhoto);
            }
        }
    }

    /**
     * Passing false hides the close button; passing true does not show it again.
     */
    public void enableEdit(boolean editEnable) {
        this.editEnable = editEnable;
        if (!editEnable) {
            ivClose.setVisibility(View.GONE);
        }
    }

    //选择视频；
    private void getVideo() {
        // API 33 and up uses the system photo picker; older versions use ACTION_PICK on the
        // MediaStore video collection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            intent.setType("video/*");
            // The type is recorded before launching because the result intent carries no type
            // flag, and onActivityResult routes on this field.
            mMediaType = 1;
            safedk_Activity_startActivityForResult(activity, intent, mRequestCode);
        }else{
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            mMediaType = 1;
            safedk_Activity_startActivityForResult(activity, intent, mRequestCode);
        }

    }

    //选择图片；
    private void getImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            intent.setType("image/*");
            mMediaType = 0;
            safedk_Activity_startActivityForResult(activity, intent, mRequestCode);
        }else{
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            mMediaType = 0;
            safedk_Activity_startActivityForResult(activity, intent, mRequestCode);
        }

    }
    /**
     * Shows a hint toast, requests read-storage access with code 101, and records GM_REQUEST so
     * later denials show PermissionDialog instead of asking again.
     */
    private void requestPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            ToastUtil.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.gm_online_customer_hint5));
            activity.requestPermissions(mPermissionList, 101);
            SharedPreferencesUtil.saveBoolean("GM_REQUEST",true);
        }
    }
   PermissionDialog permissionDialog;
    private void selectPictureOrVideo() {
        SDKLog.d(TAG, "SDK VERSION=" + Build.VERSION.SDK_INT);
        // On API 33 and up no storage-permission check is made; the chooser opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.gm_online_customer_hint2);
            builder.setPositiveButton(R.string.gm_online_customer_hint3,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getImage();
                }
            });
            builder.setNeutralButton(R.string.gm_online_customer_hint4,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getVideo();
                }
            });

            builder.setNegativeButton(R.string.gm_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }else{
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            List<String> denied = CheckPermission.checkPermissionDenied(activity, permissions);
            Log.i(TAG,"permission size:"+denied.size());
            // Only one permission is checked, so a size of 1 means it is denied. The first time,
            // the system request is made; after a recorded request, PermissionDialog is shown. The
            // return skips the chooser, so the user must tap again after granting.
            if (denied.size()==1) {
                if(!SharedPreferencesUtil.getBoolean("GM_REQUEST",false)){
                    requestPermission();
                }else{
                    permissionDialog = new PermissionDialog(activity);
                    permissionDialog.show();
                }
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.gm_online_customer_hint2);
            builder.setPositiveButton(R.string.gm_online_customer_hint3,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getImage();
                }
            });
            builder.setNeutralButton(R.string.gm_online_customer_hint4,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getVideo();
                }
            });

            builder.setNegativeButton(R.string.gm_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();

        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks are ignored, and the current attachment is kept.
        if (requestCode == mRequestCode && resultCode == Activity.RESULT_OK) {
            if (mMediaType==0)
                addImage(data);
            else
                addvideo(data);
        }
    }

    private void addImage(Intent data) {
        try {
            // A missing data URI leaves the state unchanged; a null intent throws a
            // NullPointerException, which the catch below absorbs.
            if (data.getData() != null) {
                ivClose.setVisibility(View.VISIBLE);
                Uri img_uri = data.getData();
                // Resolves the content URI to a filesystem path through the DATA column; the path
                // is stored in imgPath, while the thumbnail is set from the URI directly.
                String[] img_proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = GMSDK.getActivity().getContentResolver().query(img_uri, img_proj, null, null, null);
                cursor.moveToFirst();
                String img_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                cursor.close();
                Log.d(TAG,"imgPath="+img_path);
                ivPhoto.setImageURI(data.getData());
                this.imgPath = img_path;
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "", e);
        }
    }

    private void addvideo(Intent data) {
        try {
            if (data.getData() != null) {
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = GMSDK.getActivity().getContentResolver().query(uri, proj, null, null, null);
                cursor.moveToFirst();
                String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                cursor.close();
                // File.length returns 0 for a path that does not exist, so such a file passes both
                // size checks.
                long len = new File(videoPath).length();
                // 157286400 is 150 × 1024 × 1024 bytes. A 200,000,000-byte file exceeds it, so a
                // toast is shown and nothing about the slot changes.
                if(len>157286400L){
                    ToastUtil.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.gm_online_customer_hint9));
                    return;
                }
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);
                // With no arguments, getFrameAtTime returns a representative frame, or null if
                // none can be decoded, which leaves the thumbnail blank.
                Bitmap frameAtTime = retriever.getFrameAtTime();
                retriever.release();
                ivPhoto.setImageBitmap(frameAtTime);
                this.imgPath = videoPath;

                ivPlay.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.VISIBLE);
                String mime_type = getMimeType(videoPath);
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime_type);
                Log.d(TAG, "video_uri" + videoPath);
                // 52428800 is 50 × 1024 × 1024 bytes. A 60,000,000-byte file is kept at first as
                // the original path and then switched to the compressed copy; a 40,000,000-byte
                // file keeps its original path.
                if(len> 52428800L){
                    compressVideo(videoPath);
                }
            }
        } catch (NullPointerException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a low-quality copy into the external cache under video/, showing a loading dialog
     * until a callback fires. On failure, imgPath keeps the original path.
     */
    private void compressVideo(String videoPath) {
        String cacheDir = activity.getExternalCacheDir()+"/video/";
        File fileDir = new File(cacheDir);
        if(!fileDir.exists()){
            fileDir.mkdir();
        }
        Date now = new Date();
        long nowtime = now.getTime();
        // The name comes from the current time in milliseconds, so successive compressions get
        // different output files.
        String convert_name = nowtime + ".mp4";
        final String fullConvertPath = cacheDir+convert_name;
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.gm_login_loading)).show();
        Log.i("VideoCompress", "fullConvertPath:" + fullConvertPath);
        VideoCompress.compressVideoLow(videoPath, fullConvertPath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                Log.i(TAG,"VideoCompress onstart");
            }

            @Override
            public void onSuccess() {
                Log.i(TAG,"VideoCompress onSuccess");
                alertDialog.dismiss();
                // Until this runs, getImgPath returns the original uncompressed path.
                imgPath = fullConvertPath;
            }

            @Override
            public void onFail() {
                Log.i(TAG,"VideoCompress fail");
                alertDialog.dismiss();
            }

            @Override
            public void onProgress(float percent) {
                Log.i(TAG,"VideoCompress onProgress:"+percent);
            }
        });
    }

    /**
     * Derives the type from the path's extension: "/x/clip.mp4" gives "mp4" and then "video/mp4".
     * An unrecognised or missing extension yields null.
     */
    private String getMimeType(String path) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * Must be set before the picker launches, since the result is compared against the current
     * value.
     */
    public void setmRequestCode(int mRequestCode) {
        this.mRequestCode = mRequestCode;
    }

    /**
     * A static wrapper that logs the call and then starts the activity for a result; a null intent
     * is silently skipped.
     */
    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent,
            int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
