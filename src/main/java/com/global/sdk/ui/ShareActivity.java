/*
 * Shows a share dialog with Facebook, Twitter and LINE buttons for content carried in the
 * launching intent, and reports the outcome through CallBackManager. onCreate reads the content
 * type and a ShareBean, hides the Facebook or Twitter button according to the share-type setting
 * (fetching settings first when none are loaded), and prepares the Facebook dialog. A button tap
 * goes through share() to doFacebookShare or doTwitterShare, which build content from mtype and
 * the bean; LINE is launched directly. Results return on three paths: the Facebook callback
 * registered in initFbInfo, onActivityResult for the tweet composer, and onResume after coming
 * back from LINE.
 */
package com.global.sdk.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.firebase.DynamicLinkManager;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.model.ShareBean;
import com.global.sdk.util.CheckApkExist;
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.ToastUtil;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.safedk.android.utils.Logger;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ShareActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ShareActivity";

    /**
     * Content to share, read from the "shareBeanInfo" key of the "shareInfo" bundle; it stays null
     * if the bundle or key is missing or the cast fails, and the Facebook path then builds
     * nothing.
     */
    private ShareBean mSb;
    /**
     * Content kind from the "type" extra: "image", "link", "all" and "localImage" each select how
     * Facebook and Twitter content is built, and any other value shares nothing.
     */
    private String mtype;
    private Context mContext;
    private LinearLayout mTvFacebookShare, mTvTwitterShare;
    private TextView mTvLineShare;
    private ImageView mCancel;
    private View mFinish;
    /**
     * Set once the LINE chat picker has launched, so onResume can report success on the way back;
     * onResume clears it so the report happens once.
     */
    private boolean goToLineShare = false;

    private int typeShare;

    /**
     * Request code that lets onActivityResult tell a tweet composer result apart; every other
     * request code is forwarded to the Facebook callbackManager.
     */
    private static final int _TWITTER_SHARE_RESULT = 222;

    /**
     * Link-type values that createLinkAndShare compares getLink_type() against: a dynamic link is
     * shortened before sharing, and a permalink is shared as it is.
     */
    private static final String _PERMALINK = "permalink";
    private static final String _DYNAMICLINK = "dynamiclink";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gm_share_dialog);

        if (getIntent() != null) {
            mtype = getIntent().getStringExtra("type");

            Bundle shareBundle = getIntent().getBundleExtra("shareInfo");
            // A missing or malformed bundle leaves mSb null instead of crashing the screen; the
            // exception is only printed.
            if (shareBundle != null) {
                try {
                    mSb = (ShareBean) shareBundle.getSerializable("shareBeanInfo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        mTvFacebookShare = findViewById(R.id.share_facebook);
        mTvTwitterShare = findViewById(R.id.share_twitter);
        mTvLineShare = findViewById(R.id.share_line);

        mCancel = findViewById(R.id.share_cancel);
        mFinish = findViewById(R.id.share_finish);

        // With no settings loaded yet, both buttons are shown first and the share-type rule is
        // applied once doGetSysSetting answers, so a button can be visible briefly before it is
        // hidden.
        if (Config.getInstance().getSetting() == null) {
            GameHttpManager.doGetSysSetting(new HttpRequestCallback() {
                @Override
                public void onSuccess(String responseData) {
                    // Share type "2" hides Facebook and "3" hides Twitter; any other value keeps
                    // both buttons.
                    if (Config.getInstance().getSettingShareType().equals("2")) {
                        mTvFacebookShare.setVisibility(View.GONE);
                    }
                    if (Config.getInstance().getSettingShareType().equals("3")) {
                        mTvTwitterShare.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            if (Config.getInstance().getSettingShareType().equals("2")) {
                mTvFacebookShare.setVisibility(View.GONE);
            }
            if (Config.getInstance().getSettingShareType().equals("3")) {
                mTvTwitterShare.setVisibility(View.GONE);
            }
        }

        mTvLineShare.setOnClickListener(this);
        mTvFacebookShare.setOnClickListener(this);
        mTvTwitterShare.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mFinish.setOnClickListener(this);

        // doFacebookShare calls shareDialog.show, so initFbInfo has to run here before any
        // Facebook tap can reach it.
        initFbInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Facebook is offered only when the app is installed: otherwise 502 "0" is reported and a
     * toast is shown, but the screen stays open. Twitter has no such check. Both record an
     * af_share event naming the network and then call share with a null short link.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_facebook) {
            if (CheckApkExist.checkFacebookExist(this)) {
                if (GMSDK.getActivity() != null) {
                    if (ConfigManager.getInstance().autoTestStatus()) {
                        ToastUtil.toast(GMSDK.getActivity(), "选择Facebook分享");
                    }
                }

                Map paramMap = new HashMap();
                paramMap.put("share", "facebook");
                AfFbEvent.doEventNew("af_share", "af_share", "af_share", paramMap);

                typeShare = 1;
                // Passing null makes the content use the bean's own link rather than a shortened
                // one.
                share(null, "facebook");
            } else {
                CallBackManager.makeCallBack(502, "0");
                if (GMSDK.getActivity() != null) {
                    if (ConfigManager.getInstance().autoTestStatus()) {
                        ToastUtil.toast(GMSDK.getActivity(), "分享失败");
                    }
                }
                // The message comes from the gm_no_facebook string resource, so it follows the
                // device language.
                ToastHelper.toast(this, this.getResources().getString(R.string.gm_no_facebook));
            }
        } else if (id == R.id.share_twitter) {
            Map paramMap = new HashMap();
            paramMap.put("share", "twitter");
            AfFbEvent.doEventNew("af_share", "af_share", "af_share", paramMap);

            if (GMSDK.getActivity() != null) {
                if (ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "选择Twitter分享");
                }
            }

            typeShare = 2;
            share(null, "twitter");
        } else if (id == R.id.share_line) {
            shareTextToLine();
        } else if (id == R.id.share_cancel) {
            // Both cancel and finish close the screen without sending any callback.
            Log.i("ShareActivity", "cancel111");
            finish();
        } else if (id == R.id.share_finish) {
            Log.i("ShareActivity", "cancel222");
            finish();
        }

    }

    // 按链接类型生成短链接（dynamiclink）或直接使用原链接（permalink）后分享
    private void createLinkAndShare(String sharetype) {
        if (mSb != null) {
            if (mSb.getLink_type().equals(_DYNAMICLINK)) {
                // The short-link request answers asynchronously; the returned Uri then replaces
                // mSb.getLink() in the shared content.
                DynamicLinkManager.getInstance().getShortLink(mSb, new DynamicLinkManager.ShortLinkCallback() {
                    @Override
                    public void onSuccess(Uri uri) {
                        share(uri, sharetype);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            } else if (mSb.getLink_type().equals(_PERMALINK)) {
                share(null, sharetype);
            }
        }
    }

    /**
     * A non-null shortLink overrides mSb.getLink() in link-carrying content. type must be
     * "facebook" or "twitter"; any other value does nothing. The log line prints whichever link
     * will be used.
     */
    private void share(Uri shortLink, String type) {
        if (mSb != null) {
            SDKLog.i("ShareActivity", Uri.parse((shortLink == null) ? mSb.getLink() : shortLink.toString()) + "");
        }
        if (type.equals("facebook")) {
            doFacebookShare(shortLink);
        } else if (type.equals("twitter")) {
            doTwitterShare(shortLink);
        }
    }

    /**
     * Receives Facebook dialog results forwarded from onActivityResult; each initFbInfo call
     * replaces it with a new instance.
     */
    private static CallbackManager callbackManager;
    /**
     * Created in initFbInfo on this activity and bound to callbackManager, so its results reach
     * the callback registered there.
     */
    private ShareDialog shareDialog;

    /**
     * Every mode except localImage sends a ShareLinkContent quoted with the message: "image" uses
     * the photo URL as the link, while "link" and "all" use the short link or else the bean link.
     * localImage decodes the file and sends it as a photo instead.
     */
    private void doFacebookShare(Uri shortLink) {
        if (mSb != null) {
            //图片分享
            if (mtype.equals("image")) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(mSb.getMessage())
                        .setContentUrl(Uri.parse(mSb.getPhoto_url()))
                        .build();
                shareDialog.show(content);
            } else if (mtype.equals("link")) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(mSb.getMessage())
                        .setContentUrl(Uri.parse((shortLink == null) ? mSb.getLink() : shortLink.toString()))
                        .build();
                shareDialog.show(content);
            } else if (mtype.equals("all")) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(mSb.getMessage())
                        .setContentUrl(Uri.parse((shortLink == null) ? mSb.getLink() : shortLink.toString()))
                        .build();
                shareDialog.show(content);
            } else if (mtype.equals("localImage")) {
                String localImageUrl = mSb.getPhoto_url();
                SDKLog.i(TAG, "localImage" + localImageUrl);
                Bitmap bm = imgToBitmap(localImageUrl);
                // imgToBitmap has already reported 502, so this only closes the screen without
                // showing a dialog.
                if (bm == null) {
                    finish();
                    return;
                }
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bm).build();
                SharePhotoContent sp = new SharePhotoContent.Builder()
                        .addPhoto(photo).build();
                shareDialog.show(sp);
            }
        }
    }

    /**
     * Treats url as a file system path and opens it directly. Returns null and reports 502 when
     * the file cannot be opened or its bytes do not decode to an image; a failed close is only
     * logged, and the decoded bitmap is still returned.
     */
    private Bitmap imgToBitmap(String url) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(url);

        } catch (FileNotFoundException e) {
            SDKLog.e(TAG, "FileNotFoundException" + e.getMessage() + "File url= " + url);
            CallBackManager.makeCallBack(502, "0");
            return null;
        }
        //把流解析成Bitmap
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        try {
            fis.close();
        } catch (IOException e) {
            SDKLog.e(TAG, "IOException" + e.getMessage());
        }
        if (bitmap == null) {
            CallBackManager.makeCallBack(502, "0");
        }
        return bitmap;
    }

    /**
     * Each mode builds a TweetComposer intent and starts it with _TWITTER_SHARE_RESULT so
     * onActivityResult can report the outcome. A link that cannot form a java.net.URL lands in the
     * outer catch, or the inner one for "all", which reports 502 and closes the screen.
     */
    private void doTwitterShare(Uri shortLink) {
        try {
            //图片
            if (mtype.equals("image")) {
                TweetComposer.Builder builder = new TweetComposer.Builder(this)
                        .text(mSb.getMessage())
                        .image(Uri.parse(mSb.getPhoto_url()));
                Intent intent = builder.createIntent();
                safedk_ShareActivity_startActivityForResult(this, intent, _TWITTER_SHARE_RESULT);
            } else if (mtype.equals("link")) {   //链接
                TweetComposer.Builder builder = new TweetComposer.Builder(this)
                        .text(mSb.getMessage())
                        .url((shortLink == null) ? new URL(mSb.getLink()) : new URL(shortLink.toString()));
                Intent intent = builder.createIntent();
                safedk_ShareActivity_startActivityForResult(this, intent, _TWITTER_SHARE_RESULT);
            } else if (mtype.equals("all")) {
                try {
                    TweetComposer.Builder builder = new TweetComposer.Builder(this)
                            .text(mSb.getMessage())
                            .url((shortLink == null) ? new URL(mSb.getLink()) : new URL(shortLink.toString()))
                            .image(Uri.parse(mSb.getPhoto_url()));
                    Intent intent = builder.createIntent();
                    safedk_ShareActivity_startActivityForResult(this, intent, _TWITTER_SHARE_RESULT);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    CallBackManager.makeCallBack(502, "0");
                    finish();
                }
            } else if (mtype.equals("localImage")) {
                String localImageUrl = mSb.getPhoto_url();
                SDKLog.i(TAG, "localImage" + localImageUrl);
                File file = new File(localImageUrl);
                // A missing file is only logged before returning: no callback is sent and the
                // screen stays open.
                if (!file.exists()) {
                    SDKLog.e(TAG, "image file not exit!");
                    return;
                }
                try {
                    // Wraps the file in a content Uri under this app's FileProvider authority
                    // (package name plus ".gmFileProvider") so the composer can read it.
                    // getUriForFile throws when that authority is missing or the file lies outside
                    // its configured paths, and the catch reports that as 502.
                    Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".gmFileProvider", file);

                    TweetComposer.Builder builder = new TweetComposer.Builder(this)
                            .text(mSb.getMessage())
                            .image(uri);
                    Intent intent = builder.createIntent();
                    safedk_ShareActivity_startActivityForResult(this, intent, _TWITTER_SHARE_RESULT);
                } catch (Exception e) {
                    CallBackManager.makeCallBack(502, "0");
                    SDKLog.e(TAG, "Exception" + e.getMessage());
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            CallBackManager.makeCallBack(502, "0");
            finish();
        }
    }

    //分享文章到line，只有文字
    private void shareTextToLine() {
        try {
            // Targets LINE's chat-picker activity by explicit component. If LINE is not installed,
            // the start throws and the catch below shows the install toast.
            ComponentName targetActivity = new ComponentName("jp.naver.line.android",
                    "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, mSb.getTitle());
            // The shared text is the message and the link joined by one space, for example "Join
            // me" and "x" give "Join me x"; no short link is used here.
            intent.putExtra(Intent.EXTRA_TEXT, mSb.getMessage() + " " + mSb.getLink());
            intent.setComponent(targetActivity);
            safedk_ShareActivity_startActivity(this, intent);
            // Set only after the launch succeeds. startActivity returns no result, so onResume
            // counts the return to this screen as a success.
            goToLineShare = true;
        } catch (Exception e) {
            ToastHelper.toast(this, " Please install the Line app first for further action.");
        }
    }

    /**
     * Creates a new CallbackManager and ShareDialog and binds them together. Success reports 501
     * "1", cancel reports 503 "0" and error reports 502 "0", and each of these closes the screen.
     */
    private void initFbInfo() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        SDKLog.d(TAG, "share success");
                        CallBackManager.makeCallBack(501, "1");
                        if (GMSDK.getActivity() != null) {
                            if (ConfigManager.getInstance().autoTestStatus()) {
                                ToastUtil.toast(GMSDK.getActivity(), "分享成功");
                            }
                        }
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        SDKLog.d(TAG, "share cancel");
                        CallBackManager.makeCallBack(503, "0");
                        if (GMSDK.getActivity() != null) {
                            if (ConfigManager.getInstance().autoTestStatus()) {
                                ToastUtil.toast(GMSDK.getActivity(), "分享取消");
                            }
                        }
                        finish();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (error != null) {
                            SDKLog.d(TAG, "share error  :    " + error);
                            Bundle fbShareBundle = new Bundle();
                            fbShareBundle.putString("fb_share_error", error.getMessage());

                            Map paramFailed = new HashMap();
                            paramFailed.put("af_share_error", error.getMessage());

                            Bundle fireShareBundle = new Bundle();
                            fireShareBundle.putString("fire_share_error", error.getMessage());
                        }
                        CallBackManager.makeCallBack(502, "0");
                        if (GMSDK.getActivity() != null) {
                            if (ConfigManager.getInstance().autoTestStatus()) {
                                ToastUtil.toast(GMSDK.getActivity(), "选择Facebook分享");
                            }
                        }
                        finish();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (goToLineShare) {
            CallBackManager.makeCallBack(501, "1");
            if (GMSDK.getActivity() != null) {
                if (ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "分享成功");
                }
            }
            goToLineShare = false;
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == _TWITTER_SHARE_RESULT) {
            SDKLog.e(TAG, "_TWITTER_SHARE_RESULT");
            if (data == null) {
                SDKLog.e(TAG, "取消");
                if (GMSDK.getActivity() != null) {
                    if (ConfigManager.getInstance().autoTestStatus()) {
                        ToastUtil.toast(GMSDK.getActivity(), "分享取消");
                    }
                }
                CallBackManager.makeCallBack(502, "0");
            } else {
                CallBackManager.makeCallBack(501, "1");
                if (GMSDK.getActivity() != null) {
                    if (ConfigManager.getInstance().autoTestStatus()) {
                        ToastUtil.toast(GMSDK.getActivity(), "分享成功");
                    }
                }
                SDKLog.e(TAG, "确定");
            }
            finish();
        } else {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Logs the call and then starts the intent for a result; a null intent is skipped silently.
     */
    static public void safedk_ShareActivity_startActivityForResult(ShareActivity shareActivity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/global/sdk/ui/ShareActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        shareActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as above for a plain start: logs the call, skips a null intent, and otherwise starts
     * the activity.
     */
    static public void safedk_ShareActivity_startActivity(ShareActivity shareActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/global/sdk/ui/ShareActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        shareActivity.startActivity(intent);
    }
}
