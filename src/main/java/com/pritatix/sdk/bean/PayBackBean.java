/*
 * Setter-only holder of a payment result whose fields leave it only through serialization such as
 * objToStr; pritatixNo, money, currency and resultMsg match the keys PritatixSdkUser puts into its
 * pay messages.
 */
package com.pritatix.sdk.bean;

/**
 * 支付结果，回调给游戏
 */
public class PayBackBean extends BaseBean {
    private String pritatixNo;
    private String money;
    private String currency;
    private String resultMsg;
    private String resultCode;

    public void setPritatixNo(String pritatixNo) {
        this.pritatixNo = pritatixNo;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
}
