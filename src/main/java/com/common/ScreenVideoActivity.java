/*
 * Plays the video named by the "videourl" intent extra in a VideoView and shows a progress bar
 * until the player is prepared, after which playback starts by itself. The back, bbs and close
 * buttons and any playback error all end the activity, while the hardware back key is consumed.
 * onPause records the playback position and stops the player, and onResume seeks to that position
 * once.
 */
package com.common;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.acngmhzc.gp.R;
import com.util.PackageUtil;

public class ScreenVideoActivity extends Activity {
    /**
     * Set by the completion listener and reset to false once a new URI is set.
     */
    private boolean playComple;//是否播放完成
    private String videourl;
    private String pic;
    private boolean loaded;
    /**
     * -1 means no position is saved. onResume seeks only for zero or more, then resets the field,
     * so a resume with no pause before it does not seek again.
     */
    private int intPositionWhenPause = -1;
    private VideoView videoView;
    private ImageView closeBtn;
    private MediaController mediaController;
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        this.videourl = getIntent().getStringExtra("videourl");
        this.pic = getIntent().getStringExtra("pic");
        initVideoView();
    }

    public void initVideoView() {
        this.progressBar = findViewById(R.id.progressBar);
        this.videoView = findViewById(R.id.videoView);
        this.closeBtn = findViewById(R.id.closebtn);
        this.closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!playComple) {
                }
                finish();
            }
        });
        // The close button starts hidden; the back button stays visible.
        this.closeBtn.setVisibility(View.GONE);
        findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView bbs = findViewById(R.id.bbsbtn);
        bbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 finish();
            }
        });

        ImageView douying = findViewById(R.id.douyinbtn);
        douying.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View view) {
                                 }
                             }
        );

        // Unless the channel check passes, the bbs and douying buttons are both hidden.
        if( !PackageUtil.isChannelTap())
        {
            bbs.setVisibility(View.GONE);
            douying.setVisibility(View.GONE);
        }
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playComple = true;
            }
        });
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning false reports the error as not handled by this listener, after
                // finish() has been requested.
                finish();
                return false;
            }
        });
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                videoView.start();
                loaded = true;
            }
        });
        // Returning false leaves touches unconsumed, so they still reach VideoView's own handling.
        this.videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        // The listeners are attached before the URI is set, so the callbacks from the preparation
        // that setting it starts are not missed.
        this.videoView.setVideoURI(Uri.parse(this.videourl));
        this.playComple = false;
        // Passing 2 takes the branch that sizes the view to the display's pixel dimensions.
        setVideoViewLayoutParams(2);
    }

    public void setVideoViewLayoutParams(int orientation) {
        RelativeLayout.LayoutParams layoutParams;
        // 1 stretches the view to fill its parent on all four edges. Any other value sets an
        // explicit size from the default display's metrics, for example 1080 by 2340 pixels on
        // such a screen.
        if (1 == orientation) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.videoView.setLayoutParams(layoutParams);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            layoutParams = new RelativeLayout.LayoutParams(dm.widthPixels, height);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT);
            this.videoView.setLayoutParams(layoutParams);
        }
    }

    protected void onPause() {
        super.onPause();
        // The position has to be read before stopPlayback, which ends the player session.
        this.intPositionWhenPause = this.videoView.getCurrentPosition();
        this.videoView.stopPlayback();
    }

    protected void onResume() {
        super.onResume();
        if (this.intPositionWhenPause >= 0) {
            this.videoView.seekTo(this.intPositionWhenPause);
            this.intPositionWhenPause = -1;
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming BACK means only the on-screen buttons leave this screen.
        return keyCode == KeyEvent.KEYCODE_BACK?true:super.onKeyDown(keyCode, event);
    }
}
