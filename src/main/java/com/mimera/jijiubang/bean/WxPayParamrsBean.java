/*
 * Mutable holder for payment parameters, all kept as strings: seven wechat-prefixed fields, plus
 * business, a payment order id and an Alipay order string. Each field has a getter and a setter
 * that pass the value through unchanged, with no check or conversion.
 */
package com.mimera.jijiubang.bean;

public class WxPayParamrsBean {

    /**
     * Every field starts null and stays null until its setter runs, so a caller must handle null
     * from any getter.
     */
    private String wechatAppid;
    private String wechatPartnerid;
    private String wechatPackage;
    private String wechatPrepayid;
    private String wechatNoncestr;
    /**
     * Kept as text, not a number, so the exact string that was set comes back from the getter.
     */
    private String wechatTimestamp;
    private String wechatSign;
    private String business;

    /**
     * These two fields sit beside the wechat ones in the same object; nothing here requires any
     * field to be set.
     */
    private String paymentOrderId;
    private String alipayOrderString;

    public String getPaymentOrderId() {
        return paymentOrderId;
    }

    public void setPaymentOrderId(String paymentOrderId) {
        this.paymentOrderId = paymentOrderId;
    }

    public String getAlipayOrderString() {
        return alipayOrderString;
    }

    public void setAlipayOrderString(String alipayOrderString) {
        this.alipayOrderString = alipayOrderString;
    }

    public String getWechatAppid() {
        return wechatAppid;
    }

    public void setWechatAppid(String wechatAppid) {
        this.wechatAppid = wechatAppid;
    }

    public String getWechatPartnerid() {
        return wechatPartnerid;
    }

    public void setWechatPartnerid(String wechatPartnerid) {
        this.wechatPartnerid = wechatPartnerid;
    }

    public String getWechatPackage() {
        return wechatPackage;
    }

    public void setWechatPackage(String wechatPackage) {
        this.wechatPackage = wechatPackage;
    }

    public String getWechatPrepayid() {
        return wechatPrepayid;
    }

    public void setWechatPrepayid(String wechatPrepayid) {
        this.wechatPrepayid = wechatPrepayid;
    }

    public String getWechatNoncestr() {
        return wechatNoncestr;
    }

    public void setWechatNoncestr(String wechatNoncestr) {
        this.wechatNoncestr = wechatNoncestr;
    }

    public String getWechatTimestamp() {
        return wechatTimestamp;
    }

    public void setWechatTimestamp(String wechatTimestamp) {
        this.wechatTimestamp = wechatTimestamp;
    }

    public String getWechatSign() {
        return wechatSign;
    }

    public void setWechatSign(String wechatSign) {
        this.wechatSign = wechatSign;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }
}
