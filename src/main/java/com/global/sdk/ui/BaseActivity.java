package com.global.sdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Host of the SDK's fragment screens: the content is one FrameLayout that holds the fragment.
 */
public class BaseActivity extends Activity {

    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
    }

    /** Shows the fragment as the screen's content. */
    public void initFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
    }

    public void dofinish() {
        finish();
    }
}
