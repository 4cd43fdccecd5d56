/*
 * A test screen that drives the game SDK exposed by GMSDK and ADSDK from many buttons: login,
 * payment, sharing, translation, ads, video, account and support pages. onCreate builds the views,
 * wires each of them to the single onClick dispatcher, then swaps in a GMCallback that turns SDK
 * result messages into toasts, a login or closing the screen. Each click reads the current field
 * values, uses fixed demo values where fields are empty, and hands them to one SDK call.
 * Lifecycle, back, new-intent, activity-result and permission events are passed on to GMSDK.
 * onDestroy puts back the callback that was active before this screen.
 */
package test;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.acngmhzc.gp.R;
import com.applovin.sdk.AppLovinSdk;
import com.common.CommonProgressDialog;
import com.global.sdk.ADSDK;
import com.global.sdk.GMSDK;
import com.global.sdk.listenner.GlobalCallback;
import com.global.sdk.manager.GMCallback;
import com.global.sdk.model.TranslationBean;
import com.global.sdk.ui.dialog.DialogPresenter;
import com.global.sdk.util.ToastUtil;
import com.global.sdk.util.UrlUtils;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.gson.Gson;
import com.safedk.android.utils.Logger;
import com.util.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views, so one onClick switch on the view id handles every
 * button; a view whose id has no matching case does nothing when tapped.
 */
public class TestActivity extends Activity implements View.OnClickListener {
    private FrameLayout mMain;
    private TextView mLogin;
    private TextView mTvEnterQufu; //游戏入口-进入区服
    private TextView mTvEnterRole; //游戏入口-进入角色
    private TextView mTvEnterGame; //游戏入口-进入游戏
    private TextView mTvDoPay; //游戏入口-进入支付
    private TextView mTvLevel; //游戏入口-等级变化
    private TextView mTvOverBegin; //游戏入口-新手引导完成
    private TextView mTvCreateRole; //游戏入口-创建角色
    private TextView mTvShare; //分享
    private TextView mTvShowBind; //打开绑定界面
    private TextView mTvPayList; //打开支付列表
    private TextView mFBReLoading; //Fb广告初始化
    private TextView mTvSendEvent; //上报事件

    private TextView mTvTranslation; //文字翻译
    private TextView mTvVideoPlayLand; //横屏播放视频

    private TextView mTvVideoPlayPortrait; //竖屏播放视频
    private TextView mTvSwitchAccount; //切换登录帐号


    /**
     * Optional payment inputs that are read only when the pay button is tapped; a blank field
     * makes the pay click use a fixed demo value instead.
     */
    private EditText mEtOrderName;//商品名称
    private EditText mEtOrderPrice;//商品价钱
    private EditText mEtProductId;//商品id

    private EditText mEtTranslation; //文字翻译
    private EditText mEtVideoUrl; //视频地址

    private TextView mTvUsercenter; //个人中心
    private TextView systemShare;
    private TextView mTvToCustomer;
    /**
     * Its selected entry, turned into a string, is the event name sent by the report-event button.
     */
    private Spinner mEtEvent; //上报事件
    private TextView mTvGetDeviceInfo; // 获取设备信息
    private TextView mTvOderRepair;//订单补单

    private static final String TAG = "TestActivity";
    /** The receiver that this screen's replaces in init(); it gets the SDK's results back at onDestroy. */
    private GMCallback gameCallBack;
    /**
     * Tapping this view writes a small JSON line through StringUtil and then closes the screen.
     */
    private TextView text;
    /**
     * Buttons for the ad debug tools, login variants and image sharing; initView binds them to
     * onClick.
     */
    private Button loginbtn01;
    private Button loginbtn02;
    private Button loginbtn03;
    private Button loginbtn04;
    private Button sharebtn01;
    private Button sharebtn02;
    private Button sharebtn03;
    private Button sharebtn04;


    /**
     * Starts this screen from another activity through the logging start helper below, with an
     * empty Bundle as launch options.
     */
    public static void show(Activity activity) {
        safedk_Activity_startActivity(activity,
                new Intent(activity, TestActivity.class), new Bundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView adds content, so the missing
        // title bar and the fullscreen flag are set ahead of the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Views are looked up first; init then installs the SDK callback and starts the SDK with
        // this activity.
        initView();
        init();
    }

    private void init() {
        // Read before the replacement below is set, so the earlier receiver is not lost.
        gameCallBack = GMSDK.getCallBack();
        // The replacement receiver is installed before initMainActivity runs, so it is already in
        // place for any messages sent during initialization.
        GMSDK.setCallBack(new GMCallback() {
            @Override
            public void onCallBack(Message msg) {
                // Messages are told apart only by msg.what, and what msg.obj holds depends on the
                // case; a code with no case here is ignored.
                switch (msg.what) {
                    case 802:
                        ToastHelper.toast(TestActivity.this, "翻译失败\n" + msg.obj);
                        break;
                    // Here obj is cast to TranslationBean, so a message with this code must carry
                    // that type or the cast throws ClassCastException.
                    case 801:
                        TranslationBean translationBean = (TranslationBean) msg.obj;
                        ToastHelper.toast(TestActivity.this, "翻译成功\n"
                                + translationBean.getTarget_text() + "\n"
                                + translationBean.getExtra());
                        break;
                    // Login starts as soon as this message arrives, so no tap is needed once the
                    // SDK is up.
                    case 100:
                        ToastHelper.toast(TestActivity.this, "初始化完成");
                        //可以在初始化完成后马上执行
                        GMSDK.doLogin();
                        break;
                    // For this code obj is read as a JSONObject; before that, the FCM token is
                    // requested and a fixed demo role report is passed to doSpot.
                    case 110:
                        GMSDK.getFcmToken();
                        GMSDK.doSpot("{\"spotType\":4,\"extra\":{\"roleName\":\"DemoRole\",\"vipLevel\":3,\"serverName\":1服,\"roleServer\":55,\"roleLevel\":1,\"roleId\":1234567}}");
                        JSONObject result = (JSONObject) msg.obj;
                        Log.e(TAG, "登录成功" + result.toString());
                        ToastHelper.toast(TestActivity.this, result.toString());
                        break;
                    case 112:
                        ToastHelper.toast(TestActivity.this, "登录失败" + msg.obj);
                        break;
                    // Both codes close the screen. Because onBackPressed goes to the SDK instead
                    // of the platform, these messages are one of the ways this activity ends.
                    case 101:
                        finish();
                        break;
                    case 400:
                        finish();
                        break;
                }
            }
        });
        // Starts the SDK against this activity. It must be called after setCallBack so that
        // results reach the receiver above.
        GMSDK.initMainActivity(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Every id looked up here must exist in activity_test, or findViewById returns null and
        // the setOnClickListener calls below throw.
        mLogin = findViewById(R.id.game_login);
        mMain = findViewById(R.id.fl_main);
        mTvEnterQufu = findViewById(R.id.game_qufu);
        mTvEnterRole = findViewById(R.id.game_createrole);
        mTvEnterGame = findViewById(R.id.game_in);
        mTvDoPay = findViewById(R.id.game_pay);
        mTvShare = findViewById(R.id.game_share);
        mTvCreateRole = findViewById(R.id.game_create);
        mTvOverBegin = findViewById(R.id.game_tutorial);
        mTvLevel = findViewById(R.id.game_level);
        mTvShowBind = findViewById(R.id.game_showbind);
        mTvPayList = findViewById(R.id.game_get_pay_list);
        mTvSendEvent = findViewById(R.id.game_send_affb);
        mFBReLoading = findViewById(R.id.game_load_fb_initad);
        mTvTranslation = findViewById(R.id.game_translation);
        mTvSwitchAccount = findViewById(R.id.game_switch_account);
        mEtTranslation = findViewById(R.id.game_translation_targettext);
        mEtEvent = findViewById(R.id.even_sp);
        systemShare = findViewById(R.id.tv_systemshare);
        mTvToCustomer = findViewById(R.id.game_create_deeplink);
        mEtVideoUrl = findViewById(R.id.game_videoUrl);
        mTvVideoPlayLand = findViewById(R.id.game_playVideo_land);
        mTvVideoPlayPortrait = findViewById(R.id.game_playVideo_portrait);
        mTvGetDeviceInfo = findViewById(R.id.game_getDeviceInfo);
        mTvOderRepair = findViewById(R.id.game_orderRepair);
        mTvUsercenter = findViewById(R.id.game_usercenter);

        mTvTranslation.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        findViewById(R.id.game_show_ad).setOnClickListener(this);
        mTvPayList.setOnClickListener(this);
        mTvShowBind.setOnClickListener(this);
        mTvSendEvent.setOnClickListener(this);
        mTvSwitchAccount.setOnClickListener(this);
        mTvToCustomer.setOnClickListener(this);

        mTvEnterQufu.setOnClickListener(this);
        mTvEnterRole.setOnClickListener(this);
        mTvEnterGame.setOnClickListener(this);
        mTvDoPay.setOnClickListener(this);
        mTvShare.setOnClickListener(this);
        mTvCreateRole.setOnClickListener(this);
        mTvOverBegin.setOnClickListener(this);
        mTvLevel.setOnClickListener(this);
        mFBReLoading.setOnClickListener(this);
        mTvVideoPlayLand.setOnClickListener(this);
        mTvVideoPlayPortrait.setOnClickListener(this);
        mTvGetDeviceInfo.setOnClickListener(this);
        mTvOderRepair.setOnClickListener(this);
        mTvUsercenter.setOnClickListener(this);
        // These inputs only supply values at pay time, so they get no click listener.
        mEtOrderName = findViewById(R.id.game_order);
        mEtOrderPrice = findViewById(R.id.game_price);
        mEtProductId = findViewById(R.id.game_productid);


        text=findViewById(R.id.text);
        loginbtn01=findViewById(R.id.loginbtn01);
        loginbtn02=findViewById(R.id.loginbtn02);
        loginbtn03=findViewById(R.id.loginbtn03);
        loginbtn04=findViewById(R.id.loginbtn04);
        sharebtn01=findViewById(R.id.sharebtn01);
        sharebtn02=findViewById(R.id.sharebtn02);
        sharebtn03=findViewById(R.id.sharebtn03);
        sharebtn04=findViewById(R.id.sharebtn04);


        text.setOnClickListener(this);
        loginbtn01.setOnClickListener(this);
        loginbtn02.setOnClickListener(this);
        loginbtn03.setOnClickListener(this);
        loginbtn04.setOnClickListener(this);
        sharebtn01.setOnClickListener(this);
        sharebtn02.setOnClickListener(this);
        sharebtn03.setOnClickListener(this);
        sharebtn04.setOnClickListener(this);
        findViewById(R.id.sharegif01).setOnClickListener(this);
        findViewById(R.id.sharegif02).setOnClickListener(this);
        findViewById(R.id.sharegif03).setOnClickListener(this);
        findViewById(R.id.sharegif04).setOnClickListener(this);
        findViewById(R.id.sharetv01).setOnClickListener(this);
        findViewById(R.id.sharetv02).setOnClickListener(this);
        findViewById(R.id.sharetv03).setOnClickListener(this);
        findViewById(R.id.sharetv04).setOnClickListener(this);

        // These views are bound by id without a field, since the code never refers to them again.
        findViewById(R.id.logoutbtn).setOnClickListener(this);
        findViewById(R.id.detailbtn).setOnClickListener(this);
        findViewById(R.id.qxianbtn).setOnClickListener(this);
        findViewById(R.id.updatebtn).setOnClickListener(this);
        findViewById(R.id.other).setOnClickListener(this);




    }

    /**
     * 添加测试按钮
     */
    private Button addBtn(String text,View.OnClickListener mybtnclick){

        // Each call appends one new Button to the codeBtnView row, so two calls add two buttons.
        // The returned button lets the caller change it afterwards.
        TableRow codeBtnView=findViewById(R.id.codeBtnView);
        Button mbtn=new Button(this);
        mbtn.setText(text);
        codeBtnView.addView(mbtn);
        mbtn.setOnClickListener(mybtnclick);
        return  mbtn;
    }

    /**
     * 申请权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result straight on without calling super, so the outcome of the request made
        // in the qxianbtn case with code 321 is handled by the SDK.
        GMSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    @Override
    public void onClick(View v) {

        // The share title and media paths are rebuilt on every click, even for cases that share
        // nothing. The files sit under a gamephoto folder in the public Pictures directory, and
        // nothing here checks that they exist.
        String mTitle = "分享内容"+" "+"https://play.google.com/store/apps/details?id=com.acngmhzc.gp";
        String mJpgPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+ File.separator+"gamephoto/1650169602083.jpg";
        String mGifPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "gamephoto/10.gif";
        String mMp4Path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "gamephoto/aa.mp4";

        switch (v.getId()) {
            // The video, GIF and image share groups each have four buttons, and within a group
            // only the first argument to the SDK differs: 2, 1, 3 and 4 for buttons 01 to 04.
            case R.id.sharetv01:
                GMSDK.doShareVideo(2,mMp4Path,"https://play.google.com/store/apps/details?id=com.acngmhzc.gp",mTitle,"标题");
                break;
            case R.id.sharetv02:
                GMSDK.doShareVideo(1, mMp4Path,"https://play.google.com/store/apps/details?id=com.acngmhzc.gp",mTitle,"标题");
                break;
            case R.id.sharetv03:
                GMSDK.doShareVideo(3, mMp4Path,"https://play.google.com/store/apps/details?id=com.acngmhzc.gp",mTitle,"标题");
                break;
            case R.id.sharetv04:
                GMSDK.doShareVideo(4,mMp4Path,"https://play.google.com/store/apps/details?id=com.acngmhzc.gp",mTitle,"标题");
                break;
            // GIF shares reuse doShareImage and pass the GIF path in place of the JPG.
            case R.id.sharegif01:
                GMSDK.doShareImage(2,mGifPath,"https://play.google.com/store/apps/details?id=com.acngmhzc.gp",mTitle,"标题");
                break;
            case R.id.sharegif02:
                GMSDK.doShareImage(1, mGifPath,"https://play.google.com/store/apps/details?id=com.acngmhzc.gp",mTitle,"标题");
                break;
            case R.id.sharegif03:
                GMSDK.doShareImage(3, mGifPath,"https://play.google.com/store/apps/details?id=com.acngmhzc.gp",mTitle,"标题");
                break;
            case R.id.sharegif04:
                GMSDK.doShareImage(4,mGifPath,"https://play.google.com/store/apps/details?id=com.acngmhzc.gp",mTitle,"标题");
                break;
            case R.id.sharebtn01:
		        GMSDK.doShareImage(2,mJpgPath,"https://play.google.com/store/apps/details?id=com.acngmhzc.gp",mTitle,"标题");
                break;
            case R.id.sharebtn02:
                GMSDK.doShareImage(1, mJpgPath,"https://play.google.com/store/apps/details?id=com.acngmhzc.gp",mTitle,"标题");
                break;
            case R.id.sharebtn03:
                GMSDK.doShareImage(3, mJpgPath,"https://play.google.com/store/apps/details?id=com.acngmhzc.gp",mTitle,"标题");
                break;
            case R.id.sharebtn04:
                GMSDK.doShareImage(4,mJpgPath,"https://play.google.com/store/apps/details?id=com.acngmhzc.gp",mTitle,"标题");
                break;
            // Account details arrive later through the callback, not as a return value.
            case R.id.detailbtn:
                GMSDK.getAccountDetails(new GlobalCallback() {
                    @Override
                    public void onSuccess(String result) {

                        // A null or empty result skips the parse and is only logged.
                        if (result != null && !result.equals("")) {
                            try {
                                Gson gson=new Gson();
                                // Gson reads the JSON into a generic Map, so a missing key yields
                                // null, which String.valueOf turns into the text "null". A
                                // malformed body throws, and the catch below logs it.
                                Map<String, Object> params = gson.fromJson(result, Map.class);
                                String nickname = String.valueOf(params.get("nickname"));
                                String face = String.valueOf(params.get("face"));
                                // The sex field goes through StringUtil.getValue with 0 passed as
                                // the fallback argument.
                                int sex = StringUtil.getValue(params.get("sex"), 0);


                                Map<String, Object> map = new HashMap<>();
                                map.put("nick", nickname);
                                map.put("figureurl",face);
                                map.put("gender",sex);
                            } catch (Exception e) {
                                Log.i("error:", e.toString());
                            }
                        }

                        Log.d("TestActivity", "onSuccess=====" + result);
                    }

                    @Override
                    public void onFailed(String msg) {
                        Log.d("TestActivity", "onFailed=====" + msg);
                    }
                });
                break;

            case R.id.logoutbtn:
                // A horizontal progress dialog is shown before logout is requested. Because
                // setCancelable(false) is set, the back key won't close it; only its positive
                // button does, by cancelling it.
                CommonProgressDialog  commonProgressDialog = new CommonProgressDialog(TestActivity.this);
                commonProgressDialog.setTitle(R.string.app_name);
                commonProgressDialog.setMessage("正在下载(100MB)");
                // 设置进度条风格，风格为长形
                commonProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // 设置进度条最大值
                commonProgressDialog.setMax(100);
                //进度是否是不确定的，这只和创建进度条时显示的样式有关
                commonProgressDialog.setIndeterminate(true);
                // 设置对话框是否可取消
                commonProgressDialog.setCancelable(false);
                // 设置取消按钮监听
                commonProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //关闭下载对话框
                        dialog.cancel();
                    }
                });
                commonProgressDialog.show();
                commonProgressDialog.setProgress(60);



                // Logout is requested right after the dialog is shown, without waiting on the
                // dialog.
                GMSDK.doLogout();
                break;

            case R.id.updatebtn:
                UrlUtils.launchAppDetail();
                break;
            case R.id.other:
                // setResult only reaches a caller that started this screen for a result, and only
                // once the screen finishes. show() uses plain startActivity, and this case does
                // not finish.
                Intent intent=new Intent();
                intent.putExtra("data_return","相信自己");
                setResult(RESULT_OK,intent);
                break;

            case R.id.qxianbtn:
                // One permission is requested. The platform reports the outcome to
                // onRequestPermissionsResult with request code 321.
                final String[] permissions = new String[1];
                permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;

                ActivityCompat.requestPermissions(TestActivity.this, permissions, 321);
                break;
            case R.id.text:

                // Worked example: if currentTimeMillis returns 1000, the log value is "1231000",
                // and the written JSON holds openid "123" and that log string.
                String log = "123";
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                map.put("openid", "123");

                map.put("log", log + System.currentTimeMillis());
                String jsonData = gson.toJson(map);
                // The text is written with true as the third argument, and then the screen closes.
                StringUtil.writeTxt(this, jsonData, true);

                finish();

                break;

            case R.id.loginbtn01:

                // The configuration is set before openAdInspector so that these test device ids
                // apply to the inspector. The close listener logs the error, or the text "null"
                // when there is none.
                List<String> testDeviceIds = Arrays.asList("YOUR_TEST_DEVICE_ID");
                RequestConfiguration configuration =
                        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
                MobileAds.openAdInspector(this, new OnAdInspectorClosedListener() {
                    @Override
                    public void onAdInspectorClosed(@Nullable AdInspectorError error) {
                        Log.d(TAG, String.valueOf(error));
                    }
                });

                break;
            case R.id.loginbtn02:
                /* Show AppLovin's mediation debugger. */
                AppLovinSdk.getInstance( this ).showMediationDebugger();

                break;

            case R.id.loginbtn04:
                // A login variant that passes 4 to doLogin; the game_login case below uses the
                // no-argument form.
                GMSDK.doLogin(4);
                break;

            case R.id.game_login:
                SDKLog.e(TAG, "点击登录");

                GMSDK.doLogin();

                break;
            case R.id.game_get_pay_list:
                // The purchase list arrives through the callback: success shows the list and logs
                // it, failure only logs it.
                GMSDK.getPurchaseList(new GlobalCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        ToastHelper.toast(TestActivity.this, msg);
                        SDKLog.d(TAG, "doPurchaseListDone=" + msg);
                    }

                    @Override
                    public void onFailed(String msg) {
                        SDKLog.d(TAG, "doPurchaseListDone=" + msg);
                    }
                });
                break;
            case R.id.game_share:
                // The share payload is a fixed JSON object of five string fields, passed to
                // doShare as text.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("shareID", "1");
                    jsonObject.put("shareName", "分享");
                    jsonObject.put("uName", "11");
                    jsonObject.put("server", "2");
                    jsonObject.put("code", "3");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GMSDK.doShare(jsonObject.toString());
                break;
            case R.id.game_pay:
                SDKLog.e(TAG, "点击支付");
                // The pay data is a raw Map, and each of the three fields takes the trimmed input
                // or a default. Example: a blank name, a price of " 1.99 " and a blank id give
                // productName "1001-60元寶", productPrice "1.99" and productId "1001".
                Map data = new HashMap<>();
                if (mEtOrderName.getText().toString().trim().isEmpty()) {
                    data.put("productName", "1001-60元寶");
                } else {
                    data.put("productName", mEtOrderName.getText().toString().trim());
                }
                if (mEtOrderPrice.getText().toString().trim().isEmpty()) {
                    data.put("productPrice", "0.99");
                } else {
                    data.put("productPrice", mEtOrderPrice.getText().toString().trim());
                }
                if (mEtProductId.getText().toString().trim().isEmpty()) {
                    data.put("productId", "1001");
                } else {
                    data.put("productId", mEtProductId.getText().toString().trim());
                }
                // Role and server are fixed demo values, and notifyUrl is empty.
                data.put("roleId", "1");
                data.put("roleName", "1");
                data.put("serverId", "1");
                data.put("serverName", "1");
                data.put("notifyUrl", "");
                // extra is the current time in whole seconds as text; for example, 1234567 ms
                // becomes "1234". Two orders placed within the same second therefore carry the
                // same extra.
                data.put("extra", System.currentTimeMillis() / 1000 + "");
                GMSDK.doPay(data);
                break;
            case R.id.game_send_affb:
                // Sends the text of the spinner's selected item as the event.
                GMSDK.doEventInfo(mEtEvent.getSelectedItem().toString());
                break;
            case R.id.game_switch_account:
                GMSDK.showLogin();
                break;
            case R.id.game_showbind:
                GMSDK.showBind();
                break;
            case R.id.game_playVideo_land:
                // Both video buttons send the trimmed URL field and an empty second argument. Only
                // the last argument differs: 0 here and 1 for the portrait button.
                GMSDK.playVideo(mEtVideoUrl.getText().toString().trim(), "", 0);
                break;
            case R.id.game_playVideo_portrait:
                GMSDK.playVideo(mEtVideoUrl.getText().toString().trim(), "", 1);
                break;
            case R.id.game_show_ad:
                // The ad flag is set and a loading dialog is shown, only if it isn't already
                // visible, before the ad request is sent with a fixed JSON payload.
                ADSDK.getInstance().setShow(true);

                // loadingDialog(this) is called again for the check, the isShowing test and show,
                // so show runs only when the first call returned non-null.
                if (DialogPresenter.loadingDialog(this) != null) {

                    if (!DialogPresenter.loadingDialog(this).isShowing()) {
                        DialogPresenter.loadingDialog(this).show();
                    }

                }
                ADSDK.getInstance().doShowAD("{\"adType\":\"13\",\"info\":\"asdfasdf\"}");
                break;
            // Translation sends the untrimmed field text with "111" as the first argument. Only a
            // truly empty field falls back to "hello"; a field of spaces is sent as spaces.
            case R.id.game_translation:
                //翻译
                GMSDK.translation2Text("111", mEtTranslation.getText().toString().isEmpty() ? "hello" : mEtTranslation.getText().toString());
                break;
            case R.id.game_getDeviceInfo:
                // Shows the device info string returned by GMSDK in a toast.
                ToastUtil.toast(TestActivity.this,GMSDK.getDeviceInfo());
                break;
            case R.id.game_create_deeplink:
                GMSDK.showServiceCenter();

                break;
            case R.id.game_orderRepair:
                GMSDK.showOrderRepair();
                break;
            case R.id.game_usercenter:
                GMSDK.showUserCenter();
                break;

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GMSDK.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key does not close the screen by itself;
        // what happens is left to GMSDK.
        GMSDK.onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // GMSDK gets this activity on resume, but only a bare call on pause.
        GMSDK.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        GMSDK.onPause();

    }

    @Override
    protected void onDestroy() {
        // After the SDK is told the screen is going, the receiver saved in init is restored, so
        // later SDK messages no longer reach this activity's toasts and finish calls.
        super.onDestroy();
        GMSDK.onDestroy();
        GMSDK.setCallBack(gameCallBack);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to GMSDK after the platform's own handling.
        GMSDK.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Starts an activity with launch options after writing a fixed debug line through Logger. A
     * null intent still gets the log line, but nothing is started.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent, Bundle options) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;Landroid/os/Bundle;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent, options);
    }
}
