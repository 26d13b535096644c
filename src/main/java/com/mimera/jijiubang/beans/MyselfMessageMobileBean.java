package com.mimera.jijiubang.beans;

/**
 * A myself_message_mobile call alert, read by Gson: {"method":...,"data":{"msgTypeCode":"3"}}.
 */
public class MyselfMessageMobileBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String msgTypeCode;

        public String getMsgTypeCode() {
            return msgTypeCode;
        }
    }
}
