/*
 * A RelativeLayout title bar whose child views are handed in by the caller. Each setter removes
 * the view held for its slot, stores the new one and adds it with layout params sized from
 * mBarHight. mBarHight is one twelfth of screen height, set by init from every constructor.
 * setTv_center reads mBtRight2 when it is called, so the second right button must be set first for
 * the centre text to clear it.
 */
package com.example.myclock.diyview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.myclock.utils.MApplicationUtil;

/**
 * 自定义titlebar的布局（包含左侧返回按钮，中间一个TextView，右侧一个按钮）
 */
public class CustomTitleBar extends RelativeLayout {

    private View mBtLeft;
    private TextView mTvCenter;
    private View mBtRight;
    private View mBtRight2;
    Context mcontext;
    private int mBarHight;

    @SuppressLint("NewApi")
    public CustomTitleBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    public CustomTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTitleBar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mBarHight = MApplicationUtil.getScreenHeight(context) / 12;
    }

    /**
     * 获取左侧按钮对象
     */
    public View getBt_left() {
        return mBtLeft;
    }

    /**
     * 使用自己的View作为左侧按钮
     */
    public void setBt_left(View bt_left) {
        if (mBtLeft != null) {
            this.removeView(mBtLeft);
        }
        // A null argument only removes the current view; the field keeps it, so the getter still
        // returns the removed view.
        if (bt_left != null) {
            mBtLeft = bt_left;
            // Square button two-thirds of the bar, with a left margin of a quarter bar. With a 160
            // px bar this gives 106 by 106 px, inset 40 px.
            LayoutParams params = new LayoutParams(mBarHight * 2 / 3, mBarHight * 2 / 3);
            params.addRule(CENTER_VERTICAL);
            params.addRule(ALIGN_PARENT_LEFT);
            params.setMargins(mBarHight / 4, 0, 0, 0);
            addView(bt_left, params);
        }
    }


    /**
     * 获取右侧按钮对象
     */
    public View getBt_right() {
        return mBtRight;
    }

    /**
     * 使用自己的View作为右侧按钮
     */
    public void setBt_right(View bt_right) {
        if (mBtRight != null) {
            this.removeView(mBtRight);
        }
        if (bt_right != null) {
            mBtRight = bt_right;
            // Full bar-height square pinned right. It has no vertical rule, so it sits at the top
            // of the bar.
            LayoutParams params = new LayoutParams(mBarHight, mBarHight);
            params.addRule(ALIGN_PARENT_RIGHT);
            addView(bt_right, params);
        }
    }

    /**
     * 使用自己的View作为第二右侧按钮（其位置在第一个右侧按钮的左边）
     */
    public void setBt_right2(View bt_right2) {
        if (mBtRight2 != null) {
            this.removeView(mBtRight2);
        }
        if (bt_right2 != null) {
            mBtRight2 = bt_right2;
            LayoutParams params = new LayoutParams(mBarHight, mBarHight);
            params.addRule(ALIGN_PARENT_RIGHT);
            // A right margin of one bar height plus 5 px puts it just left of the first right
            // button, for example 165 px for a 160 px bar.
            params.setMargins(0, 0, mBarHight + 5, 0);
            addView(bt_right2, params);
        }
    }

    /**
     * 获取中间按钮对象
     */
    public TextView getTv_center() {
        return mTvCenter;
    }

    /**
     * 使用自己的TextView作为中间按钮
     */
    public void setTv_center(TextView tv_center) {
        if (mTvCenter != null) {
            this.removeView(mTvCenter);
        }
        if (tv_center != null) {
            mTvCenter = tv_center;
            LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, mBarHight);
            // Equal margins on both sides keep the text centred: 160 px each, or 160 + 160 + 5 =
            // 325 px when a second right button exists.
            int margin = mBarHight;
            if (mBtRight2 != null) {
                margin = margin + mBarHight + 5;
            }
            params.setMargins(margin, 0, margin, 0);
            mTvCenter.setSingleLine(true);
            // One line, with the overflow cut from the middle so both ends of a long title stay
            // visible.
            mTvCenter.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            addView(tv_center, params);
        }
    }

    public View getBt_right2() {
        return mBtRight2;
    }

}
