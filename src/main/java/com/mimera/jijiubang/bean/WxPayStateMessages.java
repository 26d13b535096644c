/*
 * Immutable wrapper for one int code; getInstance builds a new object on each call.
 */
package com.mimera.jijiubang.bean;

public class WxPayStateMessages {
    public int getCode() {
        return code;
    }

    public final int code;

    public static WxPayStateMessages getInstance(int code) {
        return new WxPayStateMessages(code);
    }

    private WxPayStateMessages(int status){
        code = status;
    }
}
