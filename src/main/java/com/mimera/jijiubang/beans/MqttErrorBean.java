package com.mimera.jijiubang.beans;

/**
 * The state of the link to the message server: code 1 connected, 0 failed or lost.
 */
public class MqttErrorBean {
    private final String msg;
    private final int code;

    public static MqttErrorBean getInstance(String msg, int code) {
        return new MqttErrorBean(msg, code);
    }

    private MqttErrorBean(String msg, int code) {
        this.msg = msg;
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }
}
