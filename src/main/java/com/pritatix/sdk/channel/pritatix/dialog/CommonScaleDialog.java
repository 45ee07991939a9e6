/*
 * Builds a configurable pop-up dialog on top of CustomScaleDialog. Callers first store a title,
 * buttons, icons, visibilities, listeners and optional layout names through the setters, then call
 * setSubContentView, which creates the dialog with the shared lt_common_scale_dialog layout and
 * registers a view-creation callback. When that callback runs, initCommonView applies the stored
 * settings to the shared views, and initSubView inflates the caller's content layout into the
 * content container; listeners may then adjust the inflated bottom and sub views. setLayoutRatio
 * must come before setSubContentView to take effect, and show, hide, display and dismiss post
 * their work to the activity's UI thread.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

/**
 * @describe 通用弹窗提示
 */
public class CommonScaleDialog implements IDialog
{
    /**
     * Defaults to the simple class name until setIDialogName replaces it.
     */
    private String mIDialogName = CommonScaleDialog.class.getSimpleName();
    /**
     * Stays null until setSubContentView runs, so show, hide and display do nothing before that
     * call.
     */
    private CustomScaleDialog mDialog;
    private Activity mActivity;

    private ImageView iv_back;
    private ImageView iv_close;
    private ImageView iv_help;
    private TextView tv_bind_account;
    private Button mBtnCancel;
    private Button mBtnSubmit;
    private LinearLayout contentViewGroup;
    private LinearLayout ly_bottom_view;
    private LinearLayout ltBottomBtnLy;

    private String mSubContentView;
    private String mBottomView;
    /**
     * Ratios are stored here but reach the dialog only when isCustomize is true at the moment
     * setSubContentView builds it.
     */
    private float mPortraitWidthRatio;
    private float mPortraitHeightRatio;
    private float mLandscapeWidthRatio;
    private float mLandscapeHeightRatio;
    private boolean mSubContentAuto;
    private boolean isCustomize;

    /**
     * Every optional element starts hidden except the bottom button row, which starts visible.
     */
    private int closeVisible = View.GONE;
    private int backVisible = View.GONE;
    private int helpVisible = View.GONE;
    private int versionVisible = View.GONE;
    private int bottomBtnVisible = View.VISIBLE;
    private int topTipVisible = View.GONE;
    private int bindAccountVisible = View.GONE;
    /**
     * An empty cancel text keeps the cancel button from being made visible in initCommonView.
     */
    private String mCancelText = "";
    private String mSubmitText = "确认";
    private String mTitle;
    private String mVersion;
    private String mTopTipText;

    private View.OnClickListener mBackListener;
    private View.OnClickListener mCloseListener;
    private View.OnClickListener mHelpListener;
    private View.OnClickListener mBindAccountListener;
    private View.OnClickListener mCancelListener;
    private View.OnClickListener mSubmitListener;
    private View.OnClickListener mTopTipListener;

    /**
     * Width ratios default to 0.85 in portrait and 0.5 in landscape, with heights at -1. Because
     * isCustomize starts false, none of these defaults is passed to the dialog unless
     * setLayoutRatio is called.
     */
    public CommonScaleDialog(Activity activity)
    {
        this.mSubContentAuto = true;
        this.mPortraitWidthRatio = 0.85f;
        this.mPortraitHeightRatio = -1f;
        this.mLandscapeWidthRatio = 0.5f;
        this.mLandscapeHeightRatio = -1f;
        this.mActivity = activity;
        this.isCustomize = false;
    }

    public void setBottomBtnVisible(int visible)
    {
        this.bottomBtnVisible = visible;
    }

    public void setBackVisible(int visible, View.OnClickListener listener)
    {
        this.backVisible = visible;
        this.mBackListener = listener;
    }

    public void setCloseVisible(int visible, View.OnClickListener listener)
    {
        this.closeVisible = visible;
        this.mCloseListener = listener;
    }

    public void setHelpVisible(int visible, View.OnClickListener listener)
    {
        this.helpVisible = visible;
        this.mHelpListener = listener;
    }

    public void setVersionVisible(int visible, String text)
    {
        this.versionVisible = visible;
        this.mVersion = text;
    }

    /**
     * Always sets the tip to visible; the tip text is then underlined and wired to the listener
     * during initCommonView.
     */
    public void setTopTipVisible(String text, View.OnClickListener listener)
    {
        topTipVisible = View.VISIBLE;
        this.mTopTipText = text;
        this.mTopTipListener = listener;
    }

    public void setBindAccountVisible(int visible, View.OnClickListener listener)
    {
        this.bindAccountVisible = visible;
        this.mBindAccountListener = listener;
    }

    public void setBottomView(String layout)
    {
        this.mBottomView = layout;
    }

    public void setLtTitle(String title)
    {
        this.mTitle = title;
    }

    public void setCancelText(String cancel, View.OnClickListener cancelListener)
    {
        this.mCancelText = cancel;
        this.mCancelListener = cancelListener;
    }

    public void setSubmitText(String submit, View.OnClickListener submitListener)
    {
        this.mSubmitText = submit;
        this.mSubmitListener = submitListener;
    }

    /**
     * Must be called after every other setter that affects layout ratios, because it creates a new
     * dialog instance and only reads isCustomize at this point. Calling it again replaces the
     * previous dialog object.
     */
    public void setSubContentView(String layout, boolean auto)
    {
        this.mSubContentView = layout;
        this.mSubContentAuto = auto;

        mDialog = CustomScaleDialog.newInstance(mActivity, 1);
        if (isCustomize)
        {
            mDialog.setLayoutRatio(mPortraitWidthRatio, mPortraitHeightRatio, mLandscapeWidthRatio, mLandscapeHeightRatio);
        }
        mDialog.setContentView("lt_common_scale_dialog", true);
        mDialog.setCancelable(false);
        // The callback reads the fields as they are when it fires. Setters called after
        // setSubContentView but before the views are created still take effect.
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener()
        {
            @Override
            public void setViewAction(View view, int displayStyle)
            {
                initCommonView(view, mActivity);
                initSubView(view, displayStyle);
            }
        });
    }

    /**
     * Only records the values and sets the flag. An already built dialog is unaffected until
     * setSubContentView is called again.
     */
    public void setLayoutRatio(float portraitWidthRatio, float portraitHeightRatio, float landscapeWidthRatio, float landscapeHeightRatio)
    {
        this.mPortraitWidthRatio = portraitWidthRatio;
        this.mPortraitHeightRatio = portraitHeightRatio;
        this.mLandscapeWidthRatio = landscapeWidthRatio;
        this.mLandscapeHeightRatio = landscapeHeightRatio;
        this.isCustomize = true;
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener listener)
    {
        this.mOnCreateSubViewListener = listener;
    }

    /**
     * Looks up each shared view by resource name and copies the stored visibility, text and
     * listener onto it. This runs once per view creation, before initSubView.
     */
    public void initCommonView(View view, Activity activity)
    {
        iv_back = view.findViewById(ResUtil.getResId(activity, "id", "lt_iv_dialog_back"));
        iv_close = view.findViewById(ResUtil.getResId(activity, "id", "lt_iv_dialog_close"));
        iv_help = view.findViewById(ResUtil.getResId(activity, "id", "lt_iv_dialog_help"));
        ltBottomBtnLy = view.findViewById(ResUtil.getResId(activity, "id", "lt_common_scale_btn_ly"));
        TextView tvTopTip = view.findViewById(ResUtil.getResId(activity, "id", "lt_tv_top_tip"));
        tvTopTip.setVisibility(topTipVisible);
        tvTopTip.setText(mTopTipText);
        // Paint.setFlags replaces all existing flags with the underline flag, so anti-aliasing has
        // to be switched back on in the next line.
        tvTopTip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvTopTip.getPaint().setAntiAlias(true);//抗锯齿

        iv_back.setVisibility(backVisible);
        iv_close.setVisibility(closeVisible);
        iv_help.setVisibility(helpVisible);
        ltBottomBtnLy.setVisibility(bottomBtnVisible);
        TextView title = view.findViewById(ResUtil.getResId(activity, "id", "lt_common_title"));
        // With no title, the whole title container is hidden rather than showing an empty text
        // view.
        if (TextUtils.isEmpty(mTitle))
        {
            CommonViewUtil.setViewVisibility(activity,view,"lt_common_title_ly", View.GONE);
        }
        else
        {
            title.setText(mTitle);
        }
        TextView version = view.findViewById(ResUtil.getResId(activity, "id", "lt_tv_dialog_version"));
        version.setVisibility(versionVisible);
        version.setText(mVersion);
        mBtnCancel = view.findViewById(ResUtil.getResId(activity, "id", "lt_common_cancel"));
        if (mBtnCancel != null)
        {
            // The button is made visible only for non-blank text. Otherwise its visibility is left
            // as the layout declares it.
            if (!PreCheck.isAnyBlank(mCancelText))
            {
                mBtnCancel.setText(mCancelText);
                mBtnCancel.setVisibility(View.VISIBLE);
            }
        }
        mBtnSubmit = view.findViewById(ResUtil.getResId(activity, "id", "lt_common_submit"));
        mBtnSubmit.setText(mSubmitText);
        tv_bind_account = view.findViewById(ResUtil.getResId(activity,"id","tv_bind_account"));
        tv_bind_account.setVisibility(bindAccountVisible);
        tv_bind_account.setOnClickListener(mBindAccountListener);
        ly_bottom_view = view.findViewById(ResUtil.getResId(activity, "id", "lt_common_bottom_view"));
        // The bottom area is shown and filled only when a bottom layout name was set. The listener
        // is still called even if inflation returned null, so it may receive null.
        if (!TextUtils.isEmpty(mBottomView))
        {
            ly_bottom_view.setVisibility(View.VISIBLE);
            View bottomView = View.inflate(activity, ResUtil.getResId(activity, "layout", mBottomView), null);
            if (bottomView != null)
            {
                ly_bottom_view.addView(bottomView);
            }
            if (mBottomViewListener != null)
            {
                mBottomViewListener.setBottomView(bottomView);
            }
        }
        iv_back.setOnClickListener(mBackListener);
        iv_close.setOnClickListener(mCloseListener);
        iv_help.setOnClickListener(mHelpListener);
        mBtnCancel.setOnClickListener(mCancelListener);
        mBtnSubmit.setOnClickListener(mSubmitListener);
        tvTopTip.setOnClickListener(mTopTipListener);
    }

    /**
     * Chooses the content layout name from mSubContentAuto and the display style, inflates it, and
     * appends it to the content container. The sub-view listener then gets the inflated view.
     */
    private void initSubView(View view, int displayStyle)
    {
        int layoutResId;
        // With auto on, the name is used as given. With auto off, "login" becomes "login_portrait"
        // when displayStyle is 1 and "login_landscape" for any other value, so both variants must
        // exist.
        if (mSubContentAuto)
        {
            layoutResId = ResUtil.getResId(mActivity, "layout", mSubContentView);
        }
        else
        {
            // 1 = portrait
            if (displayStyle == 1)
            {
                layoutResId = ResUtil.getResId(mActivity, "layout", mSubContentView + "_portrait");
            }
            else
            {
                layoutResId = ResUtil.getResId(mActivity, "layout", mSubContentView + "_landscape");
            }
        }
        View subView = View.inflate(mActivity, layoutResId, null);
        contentViewGroup = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_view_dialog_content"));
        if (subView != null)
        {
            contentViewGroup.addView(subView);
        }

        // Called even when inflation returned null, so the listener may receive a null view.
        if (mOnCreateSubViewListener != null)
        {
            mOnCreateSubViewListener.setSubViewAction(subView, displayStyle);
        }
    }

    public interface IOnCreateSubViewListener
    {
        void setSubViewAction(View view, int displayStyle);
    }

    private IOnCreateSubViewListener mOnCreateSubViewListener;

    public interface IBottomViewListener
    {
        void setBottomView(View bottomView);
    }

    private IBottomViewListener mBottomViewListener;

    public void setBottomViewListener(IBottomViewListener listener)
    {
        this.mBottomViewListener = listener;
    }

    /**
     * Posts the show to the UI thread. If posting throws, the exception is printed and the dialog
     * is shown directly on the calling thread.
     */
    @Override
    public void show()
    {
        if (mDialog == null)
        {
            return;
        }
        try
        {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDialog.show(mActivity);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mDialog.show(mActivity);
        }
    }

    /**
     * Unlike show, this runs even when mDialog is null. Clearing both containers removes the
     * inflated content and bottom views, so a later view creation does not stack them on top of
     * the old ones.
     */
    @Override
    public void dismiss()
    {
        try
        {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mDialog!=null)
                    {
                        mDialog.dismiss();
                    }
                    if(contentViewGroup!=null)
                    {
                        contentViewGroup.removeAllViews();
                    }
                    if(ly_bottom_view!=null)
                    {
                        ly_bottom_view.removeAllViews();
                    }
                }
            });
        }
        catch (Exception e)
        {
            // The fallback repeats the same three steps on the calling thread when posting to the
            // UI thread fails.
            e.printStackTrace();
            if(mDialog!=null)
            {
                mDialog.dismiss();
            }
            if(contentViewGroup!=null)
            {
                contentViewGroup.removeAllViews();
            }
            if(ly_bottom_view!=null)
            {
                ly_bottom_view.removeAllViews();
            }
        }
    }

    @Override
    public void hide()
    {
        // The isHidden check happens on the calling thread before posting, so an already hidden
        // dialog is not asked to hide again.
        if(mDialog!=null && !mDialog.isHidden())
        {
            try
            {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.hide();
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
                mDialog.hide();
            }
        }
    }

    /**
     * Re-shows a dialog hidden by hide. It posts to the UI thread in the same way, with the same
     * direct-call fallback.
     */
    @Override
    public void display()
    {
        if(mDialog!=null)
        {
            try
            {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.display();
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
                mDialog.display();
            }
        }
    }

    /**
     * Overrides the default class-name identifier reported by getIDialogName.
     */
    @Override
    public void setIDialogName(String dialogName)
    {
        this.mIDialogName = dialogName;
    }

    @Override
    public String getIDialogName()
    {
        return mIDialogName;
    }
}
