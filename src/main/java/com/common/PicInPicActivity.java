/*
 * Shows the view returned by ObjectUtil.nativeAndroid.getRootFrameLayout() in an activity of its
 * own and puts that activity into picture-in-picture mode; open() launches it. Each change of
 * picture-in-picture state goes out through callExternalInterface as "1" or "0".
 */
package com.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.util.ObjectUtil;

public class PicInPicActivity extends Activity {
    private WebView webView;
    private FrameLayout frameLayout;
    private Bundle bundle;
    public static void open(Activity activity, String URL) {

        // The same bundle is passed both as intent extras and as the startActivity options
        // argument; a failed launch is only logged.
        Bundle bundle = new Bundle();
        //存放基础数据
        bundle.putString("URL", URL);
        Intent intent = new Intent(activity, PicInPicActivity.class);
        intent.putExtras(bundle);
        try {
            activity.startActivity(intent, bundle);
        }catch (Exception ex)
        {
            Log.d("",ex.toString());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup rootview=ObjectUtil.mainActivity.findViewById(android.R.id.content);
        FrameLayout layout=ObjectUtil.nativeAndroid.getRootFrameLayout();
        // If the layout is the main activity's first content child, this detach lets
        // setContentView take it, because Android rejects a view that already has a parent.
        rootview.removeViewAt(0);
        setContentView(layout);
        //开启画中画模式
        enterPictureInPictureMode();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        Log.d("===",newConfig.orientation+"--"+newConfig.smallestScreenWidthDp+"--"+newConfig.screenWidthDp);
        ObjectUtil.nativeAndroid.callExternalInterface("onPInPChangedback",isInPictureInPictureMode?"1":"0");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
