/*
 * Dialog sized as a fraction of the screen, with separate ratios for portrait and landscape. The
 * layout is given by name and inflated on the first show(Activity); at that point the create-view
 * listener receives the view and an orientation code, and later shows reuse that view. hide and
 * display conceal and restore the dialog and track this in mHidden, while dismiss closes it.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pritatix.sdk.util.ResUtil;

/**
 * 按屏幕比例设置宽高的弹窗，视图在第一次show时创建
 */
public class CustomScaleDialog extends Dialog {
    /* 弹窗位置：1居中，其余靠底部 */
    private final int mPosition;
    /**
     * Default ratios: 85% width in portrait and 50% in landscape; the heights of -1 mean wrap
     * content.
     */
    private float mPortraitWidthRatio = 0.85f;
    private float mPortraitHeightRatio = -1f;
    private float mLandscapeWidthRatio = 0.5f;
    private float mLandscapeHeightRatio = -1f;
    private String mLayoutName;
    /**
     * When false, both dimensions wrap content, whatever the ratios are.
     */
    private boolean mScale;
    private boolean mHidden;
    private View mContentView;
    private IOnCreateViewListener mOnCreateViewListener;

    /**
     * Private constructor, so instances come from newInstance. The "CustomDialog" style is looked
     * up by name.
     */
    private CustomScaleDialog(Activity activity, int position) {
        super(activity, ResUtil.getResId(activity, "style", "CustomDialog"));
        this.mPosition = position;
    }

    public static CustomScaleDialog newInstance(Activity activity, int position) {
        return new CustomScaleDialog(activity, position);
    }

    /**
     * 宽高占屏幕的比例，-1为自适应内容
     */
    public void setLayoutRatio(float portraitWidthRatio, float portraitHeightRatio, float landscapeWidthRatio, float landscapeHeightRatio) {
        this.mPortraitWidthRatio = portraitWidthRatio;
        this.mPortraitHeightRatio = portraitHeightRatio;
        this.mLandscapeWidthRatio = landscapeWidthRatio;
        this.mLandscapeHeightRatio = landscapeHeightRatio;
    }

    /**
     * @param scale true按比例设置弹窗大小，false自适应内容
     */
    public void setContentView(String layoutName, boolean scale) {
        this.mLayoutName = layoutName;
        this.mScale = scale;
    }

    public void setOnCreateViewListener(IOnCreateViewListener listener) {
        this.mOnCreateViewListener = listener;
    }

    public void show(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        // Any orientation other than landscape, including undefined, is treated as portrait.
        boolean portrait = activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        // Inflation happens only once, so changing the layout name after the first show has no
        // effect. The scale flag and the ratios still apply on every show.
        if (mContentView == null) {
            mContentView = View.inflate(activity, ResUtil.getResId(activity, "layout", mLayoutName), null);
            if (mOnCreateViewListener != null) {
                // The listener gets displayStyle 1 for portrait and 2 for landscape.
                mOnCreateViewListener.setViewAction(mContentView, portrait ? 1 : 2);
            }
            setContentView(mContentView);
        }
        mHidden = false;
        show();
        // Sizing is applied again on every show(Activity), so ratio or orientation changes between
        // shows take effect, although the view itself is not rebuilt.
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            WindowManager.LayoutParams params = window.getAttributes();
            // Example: a portrait screen 1080 px wide with ratio 0.85 gives a width of 918 px.
            params.width = size(metrics.widthPixels, portrait ? mPortraitWidthRatio : mLandscapeWidthRatio);
            params.height = size(metrics.heightPixels, portrait ? mPortraitHeightRatio : mLandscapeHeightRatio);
            params.gravity = mPosition == 1 ? Gravity.CENTER : Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    private int size(int screen, float ratio) {
        // Scale off or a negative ratio gives WRAP_CONTENT. A ratio of 0 gives 0 px.
        return !mScale || ratio < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (screen * ratio);
    }

    @Override
    public void hide() {
        mHidden = true;
        super.hide();
    }

    public void display() {
        mHidden = false;
        // Calls Dialog.show directly, skipping inflation and resizing, so it only restores a
        // dialog that has already been shown.
        super.show();
    }

    public boolean isHidden() {
        return mHidden;
    }

    public interface IOnCreateViewListener {
        void setViewAction(View view, int displayStyle);
    }
}
