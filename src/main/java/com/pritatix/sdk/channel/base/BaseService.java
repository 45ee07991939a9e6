/*
 * Abstract base for channel services: initSDK stores the activity, the game's callback and the
 * init callback, reads game and channel from properties, sets up toasts and starts the config
 * fetch on SdkConfigManager, whose reply arrives later. Subclasses implement the account, payment
 * and reporting operations and may override the empty lifecycle hooks. openSDKActivity launches
 * SdkWebActivity from the stored activity, so it needs initSDK to have run first.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkWebActivity;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.PropertiesUtil;

/**
 * 渠道服务的公共接口，游戏通过它调用SDK
 */
public abstract class BaseService {
    protected Activity mActivity;
    protected String mGame;
    protected String mChannelNo;
    protected IPritaTixCallback mIPritaTixCallback;
    /**
     * Stored for subclasses to answer once config is ready; initSDK itself never calls it.
     */
    protected Callable<Boolean> mCallback;
    /**
     * Starts false and no method of this class sets it, so subclasses own it.
     */
    protected boolean isServiceInit = false;

    /**
     * 保存游戏参数并开始拉取SDK配置，配置返回后由观察者完成初始化并回调callback
     */
    public void initSDK(Activity activity, IPritaTixCallback listener, Callable<Boolean> callback) {
        this.mActivity = activity;
        this.mIPritaTixCallback = listener;
        this.mCallback = callback;
        this.mGame = PropertiesUtil.getPropertiesValue("game");
        this.mChannelNo = PropertiesUtil.getPropertiesValue("channelNo");
        // ToastUtils must be set up before the config fetch, because a failed init reply shows a
        // toast.
        ToastUtils.init(activity.getApplication());
        SdkConfigManager.getInstanse().init(activity);
    }

    public abstract void login(IPritaTixCallback listener);

    public abstract boolean logout(IPritaTixCallback listener);

    public abstract void switchAccount(IPritaTixCallback listener);

    public abstract void pay(String realGameGoodsInfo, IPritaTixCallback listener);

    public abstract boolean quit(IPritaTixCallback listener);

    public abstract void fastRegister(IPritaTixCallback listener);

    public abstract void accountCenter(IPritaTixCallback listener);

    public abstract void protocol(IPritaTixCallback listener);

    public abstract void helper(String key, String gameName, String fid, IPritaTixCallback callback);

    public abstract void activate(IPritaTixCallback listener);

    public abstract void createRoleReport(String roleInfo, IPritaTixCallback listener);

    public abstract void levelUpReport(String levelInfo, IPritaTixCallback listener);

    public abstract void loginNotify(String userInfo);

    public abstract void showHelpPage();

    public abstract void getChannelExtInfo(String sid, String key, Callable<String> callback);

    /**
     * 打开SDK网页
     *
     * @param className JavaScript桥的类名（BaseObject或其子类）
     */
    protected void openSDKActivity(String className, String url, String json, String title) {
        Intent intent = new Intent(mActivity, SdkWebActivity.class);
        // className travels as a string and is instantiated by SdkWebActivity, so the class needs
        // a public constructor taking an Activity and a String.
        intent.putExtra(SdkWebActivity.EXTRA_BRIDGE, className);
        intent.putExtra(SdkWebActivity.EXTRA_URL, url);
        intent.putExtra(SdkWebActivity.EXTRA_JSON, json);
        intent.putExtra(SdkWebActivity.EXTRA_TITLE, title);
        mActivity.startActivity(intent);
    }

    /**
     * Lifecycle hooks do nothing by default.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }
}
