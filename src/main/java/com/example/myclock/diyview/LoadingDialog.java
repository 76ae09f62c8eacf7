/*
 * A translucent loading dialog showing an image and a message. onCreate, which Dialog runs on the
 * first show, inflates the layout, keeps the image background if it is a frame animation, and
 * loads a view animation. show then applies an optional icon and text and starts both animations
 * 50 ms later through a Handler; dismiss stops them. Text set with setDialogText only reaches the
 * screen on the next show.
 */
package com.example.myclock.diyview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myclock.R;

/**
 * 自定义进度条对话框
 */
public class LoadingDialog extends Dialog {

    private ImageView mImgV;
    private Context mContext;
    private AnimationDrawable mAnimationDrawable;
    private Animation mAnim;
    private TextView mTvMsg;
    private Handler mHandler = new Handler();
    /**
     * -1 means keep the background from the layout.
     */
    private int mIconRes = -1;//图标
    private String mMsg = null;

    public LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
    }

    public LoadingDialog(Context context, int iconRes, String msg) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mMsg = msg;
        mIconRes = iconRes;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.customprogressdialog);
        mImgV = (ImageView) this.findViewById(R.id.imgV_loading);
        mTvMsg = (TextView) this.findViewById(R.id.tv_loadingmsg);
        // Only a frame-animation background is kept; any other leaves mAnimationDrawable null, and
        // only the view animation runs.
        if (mImgV.getBackground() instanceof AnimationDrawable) {
            mAnimationDrawable = (AnimationDrawable) mImgV.getBackground();
        }
        mAnim = AnimationUtils.loadAnimation(mContext, R.anim.dialog_loading);
    }

    @Override
    public void show() {
        // Called first, so onCreate has already run and the views exist before they are touched.
        super.show();
        //先赋值修改图标
        if (mIconRes != -1) {
            mImgV.setBackgroundResource(mIconRes);
            // Checked again because the replacement icon may not be a frame animation.
            mAnimationDrawable = mImgV.getBackground() instanceof AnimationDrawable ? (AnimationDrawable) mImgV.getBackground() : null;
        }
        if (mMsg != null) {
            mTvMsg.setText(mMsg);
        }
        // 使用ImageView显示动画
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 50 ms after show, on the thread whose Looper the Handler was created with.
                if (mAnimationDrawable != null) {
                    mAnimationDrawable.start();
                }
                if (mAnim != null) {
                    mImgV.startAnimation(mAnim);
                }
            }
        }, 50);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        if (mAnim != null) {
            mImgV.clearAnimation();
        }
    }

    public void setDialogText(String msg) {
        mMsg = msg;
    }

}
