package com.mimera.jijiubang.beans;

/**
 * A command from the message server: its method and what came with it.
 */
public class MqttInfoBean {
    private final String method;
    private final String data;
    private final String id;

    public static MqttInfoBean getInstance(String method, String data, String id) {
        return new MqttInfoBean(method, data, id);
    }

    private MqttInfoBean(String method, String data, String id) {
        this.method = method;
        this.data = data;
        this.id = id;
    }

    public String getMethod() {
        return method;
    }

    public String getData() {
        return data;
    }

    public String getId() {
        return id;
    }
}
