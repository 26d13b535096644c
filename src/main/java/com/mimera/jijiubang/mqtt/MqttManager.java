/*
 * Wraps a blocking Paho MQTT client that connects with a user name and password, subscribes and
 * publishes, and turns incoming JSON commands into EventBus posts or alarm sounds. Callers get the
 * shared instance through getInstance and call connect, then subscribe or publish. Both of those
 * do nothing until connect has created the client, and again after disconnect clears it.
 * Connection state goes out as MqttErrorBean events with status 0 for a failed or lost connection
 * and 1 for a completed one, while recognised command messages become MqttInfoBean events. Sounds
 * play on the activity's UI thread through a single-stream SoundPool that is rebuilt for each
 * sound and freed by releaseSoundPool.
 */
package com.mimera.jijiubang.mqtt;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mimera.jijiubang.R;
import com.mimera.jijiubang.beans.MqttErrorBean;
import com.mimera.jijiubang.beans.MqttInfoBean;
import com.mimera.jijiubang.beans.MyselfMessageMobileBean;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttManager {
    public static final String TAG = "MqttManager";
    /**
     * The broker URI comes from the mqtt.host system property when it is set, otherwise from a
     * built-in tcp URI on the standard unencrypted MQTT port.
     */
    private String host = System.getProperty("mqtt.host", "tcp://203.0.113.10:1883");
    private String userName = "";
    private String passWord = "";
    private String clientId = "";
    /**
     * Lazily created shared instance handed out by getInstance.
     */
    private static MqttManager mqttManager;
    private MqttClient client;
    private MqttConnectOptions connectOptions;
    /**
     * Serves as the Context for loading raw sound resources and as the target of runOnUiThread in
     * playSound.
     */
    private Activity mContext;

    public MqttManager(Activity mContext, String userName, String passWord) {
        this.mContext = mContext;
        // The id is generated once per manager, so every connect from this instance reuses it.
        // Together with the non-clean session, this lets the broker resume the same session.
        this.clientId = MqttClient.generateClientId();
        this.userName = userName;
        this.passWord = passWord;
    }

    /**
     * mqtt单例模式
     */
    public static MqttManager getInstance(Activity activity, String userName, String passWord) {
        // Double-checked creation means only the first call builds the manager. Later calls return
        // that instance and ignore their activity, user name and password.
        if (mqttManager == null) {
            synchronized (MqttManager.class) {
                if (mqttManager == null) {
                    mqttManager = new MqttManager(activity, userName, passWord);
                }
            }
        }
        return mqttManager;
    }

    /**
     * 连接服务器 建立连接
     */
    public void connect() {
        try {
            // Each call builds a fresh client with in-memory persistence, so in-flight QoS 1 and 2
            // state does not survive the process.
            client = new MqttClient(host, clientId, new MemoryPersistence());
            // MQTT连接选项
            connectOptions = new MqttConnectOptions();
            // 是否清空session,设置为false表示服务器会保留客户端的连接记录，设置为true表示每次连接到服务器都以新的身份
            connectOptions.setCleanSession(false);
            connectOptions.setUserName(userName);
            // passWord must be non-null, because toCharArray on null throws a NullPointerException
            // that the MqttException catch does not cover.
            connectOptions.setPassword(passWord.toCharArray());
            // 回调
            client.setCallback(mqttCallbackExtended);
            // The callback is registered before this blocking connect, so connectComplete and any
            // messages the broker redelivers for the kept session are not missed. The call returns
            // only after the broker accepts or refuses the connection.
            client.connect(connectOptions);
        } catch (MqttException e) {
            // On failure, listeners get status 0 with an empty message. The client field still
            // holds the unconnected client, so later subscribe or publish calls reach it and
            // merely log or print their MqttExceptions.
            EventBus.getDefault().post(MqttErrorBean.getInstance("", 0));
            Log.d(TAG, e.toString());
            e.printStackTrace();
        }
    }

    //回调1
    private MqttCallbackExtended mqttCallbackExtended = new MqttCallbackExtended() {

        // Paho calls this when an established connection drops, and listeners get the cause's
        // message with status 0.
        @Override
        public void connectionLost(Throwable throwable) {
            //连接丢失
            EventBus.getDefault().post(MqttErrorBean.getInstance(throwable.getMessage(), 0));
            Log.d(TAG, "connection lost: " + throwable.getMessage());
        }

        // Runs on Paho's callback thread. The payload is decoded with the platform charset and
        // must be a JSON object with a string method field; malformed JSON or a missing field
        // throws, is caught below, and the message is only logged.
        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
            // pub的消息接收--------
            // 这里的msg是bytes[]的形式  需要转
            Log.d(TAG, "received topic : " + topic);
            String msg = new String(mqttMessage.getPayload());
            try {
                Log.d(TAG, "33112 " + msg);
                JSONObject jsonObject = new JSONObject(msg);
                String method = jsonObject.getString("method");
                Log.d(TAG, "331126 " + method);
                // Dispatch on method: open_gps_command_upm posts MqttInfoBean(method, esim, id),
                // the two bracelet commands post the bare method, wearer_body_info_down is
                // accepted and ignored, and unknown methods fall through with no event.
                if (!TextUtils.isEmpty(method)) {
                    //打开gps
                    if (method.equals("open_gps_command_upm")) {
                        // Both esim and id are required for this command. If either is absent,
                        // getString throws and no event is posted.
                        String esim = jsonObject.getString("esim");
                        String id = jsonObject.getString("id");
                        Log.d(TAG, "3311277 ");
                        EventBus.getDefault().post(MqttInfoBean.getInstance(method, esim, id));
                    } else if (method.equals("bracelet_lock_command")) { //锁住手环
                        EventBus.getDefault().post(MqttInfoBean.getInstance(method, "", ""));
                    } else if (method.equals("bracelet_normal_command")) { //解锁手环
                        EventBus.getDefault().post(MqttInfoBean.getInstance(method, "", ""));
                    } else if (method.equals("wearer_body_info_down")) { //手环数据上传
                    } else if (method.equals("myself_message_mobile")) { //呼叫
                        // 1   任务分配调取APP提醒通知xxxx    2 签字流程APP提醒通知xxxx    3 吉吉车呼叫APP提醒通知xxxx   4 低电量通知APP提醒通知xxxx  5 情况上报APP提醒通知xxxx

                        MyselfMessageMobileBean myselfMessageMobileBean = new Gson().fromJson(msg, MyselfMessageMobileBean.class);
                        // The payload must contain a data object; without one this line throws,
                        // and the catch-all below absorbs it.
                        String msgTypeCode = myselfMessageMobileBean.getData().getMsgTypeCode();
                        Log.d(TAG, " msgTypeCode: " + msgTypeCode);
                        // Code 3 plays the jijiuche sound with loop 10, which is eleven plays in
                        // total. Codes 4 and 5 play lowpower once with loop 0, and codes 1, 2 or
                        // any other value make no sound.
                        if (!TextUtils.isEmpty(msgTypeCode) && msgTypeCode.equals("3")) {

                            // SoundPool.Builder, which playSound uses, exists only from API 21, so
                            // older devices skip the sound.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                playSound(R.raw.jijiuche, 10);
                            }
                        } else if ((!TextUtils.isEmpty(msgTypeCode) && msgTypeCode.equals("4")) || (!TextUtils.isEmpty(msgTypeCode) && msgTypeCode.equals("5"))) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                playSound(R.raw.lowpower, 0);
                            }
                        }
                    } else if (method.equals("app_to_vue_message_mobile")) { //呼叫
                        // The whole raw JSON text is forwarded as the second field for the
                        // subscriber to parse.
                        EventBus.getDefault().post(MqttInfoBean.getInstance(method, msg, ""));
                    }
                }

            } catch (Exception e) {
                // Catching Exception rather than only JSONException keeps Gson or missing-data
                // failures from leaving messageArrived. Paho treats an exception thrown from that
                // callback as fatal to the connection.
                Log.d(TAG, "eee: " + e.toString());
                e.printStackTrace();
            }
            Log.d(TAG, "received msg : " + msg);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            //消息到达
            Log.d(TAG, "deliveryComplete");
        }

        // Fires after each successful connect, including reconnects, and tells listeners the link
        // is up with status 1.
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            EventBus.getDefault().post(MqttErrorBean.getInstance("", 1));
            Log.d(TAG, "connection: " + reconnect);
        }
    };

    /**
     * 订阅topic
     *
     * @param topic 主题
     * @param qos   0,1,2
     */
    public void subscribe(String topic, int qos) {
        // Without a prior connect there is no client, and the call silently does nothing.
        if (client != null) {
            // Paho's array form is used with a single topic and its QoS at the matching index.
            int[] qoss = {qos};
            String[] topics = {topic};
            try {
                client.subscribe(topics, qoss);
                Log.d(TAG, "订阅topic : " + topic);
            } catch (MqttException e) {
                // A subscription failure is only logged, and the caller gets no signal.
                Log.d(TAG, "MqttManager " + e.toString());
                e.printStackTrace();
            }

        }
    }

    /**
     * 发布消息
     *
     * @param topic    指定的主题
     * @param msg      消息主体
     * @param retained 是否保留消息
     * @param qos      0,1,2
     */
    public void publish(String topic, String msg, boolean retained, int qos) {

        try {
            // Skipped silently when there is no client.
            if (client != null) {
                MqttMessage message = new MqttMessage();
                message.setQos(qos);
                // When retained is true, the broker keeps this as the topic's last message and
                // hands it to future subscribers.
                message.setRetained(retained);
                // Encoded with the platform default charset, matching the decoding in
                // messageArrived.
                message.setPayload(msg.getBytes());
                // MqttClient.publish blocks until the publish completes for the chosen QoS.
                // Failures are printed and swallowed.
                client.publish(topic, message);
            }
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }

    // 回调2
    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable throwable) {//连接丢失
            EventBus.getDefault().post(MqttErrorBean.getInstance(throwable.getMessage(), 0));
            Log.d(TAG, "connection lost: " + throwable.getMessage().toString());
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) {
            // pub的消息接收--------
            // 这里的msg是bytes[]的形式  需要转
            Log.d(TAG, "received topic : " + topic);
            String msg = new String(mqttMessage.getPayload());
            try {
                Log.d(TAG, "33112 ");
                JSONObject jsonObject = new JSONObject(msg);
                String method = jsonObject.getString("method");

                Log.d(TAG, "33115 " + method);
                if (!TextUtils.isEmpty(method)) {
                    //打开gps
                    if (method.equals("open_gps_command_upm")) {
                        String esim = jsonObject.getString("esim");
                        EventBus.getDefault().post(MqttInfoBean.getInstance(method, esim, ""));
                    } else if (method.equals("bracelet_lock_command")) { //锁住手环
                        EventBus.getDefault().post(MqttInfoBean.getInstance(method, "", ""));
                    } else if (method.equals("bracelet_normal_command")) { //解锁手环
                        EventBus.getDefault().post(MqttInfoBean.getInstance(method, "", ""));
                    } else if (method.equals("wearer_body_info_down")) { //手环数据上传
                    } else if (method.equals("myself_message_mobile")) { //呼叫
                        // 1   任务分配调取APP提醒通知xxxx    2 签字流程APP提醒通知xxxx    3 吉吉车呼叫APP提醒通知xxxx   4 低电量通知APP提醒通知xxxx  5 情况上报APP提醒通知xxxx

                        MyselfMessageMobileBean myselfMessageMobileBean = new Gson().fromJson(msg, MyselfMessageMobileBean.class);
                        String msgTypeCode = myselfMessageMobileBean.getData().getMsgTypeCode();
                        if (!TextUtils.isEmpty(msgTypeCode) && msgTypeCode.equals("3")) {
                            EventBus.getDefault().post(MqttInfoBean.getInstance(method, "3", ""));
                        } else if ((!TextUtils.isEmpty(msgTypeCode) && msgTypeCode.equals("4")) || (!TextUtils.isEmpty(msgTypeCode) && msgTypeCode.equals("5"))) {
                            EventBus.getDefault().post(MqttInfoBean.getInstance(method, "4", ""));
                        }
                    }
                }

            } catch (JSONException e) {
                Log.d(TAG, "3311 " + e.toString());
                e.printStackTrace();
            }
            Log.d(TAG, "received msg : " + msg);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            //消息到达
            Log.d(TAG, "deliveryComplete");
        }
    };

    /**
     * Current pool, replaced on each playSound call and cleared by releaseSoundPool.
     */
    public SoundPool soundPool;

    /**
     * Sample id of the most recent load, used to start playback and by releaseSoundPool to stop
     * it.
     */
    private int soundId;

    /**
     * SoundPool.Builder needs API 21, so callers check the SDK level before calling.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void playSound(final int resId, final int loop) {
        // Work is posted to the activity's UI thread, so calls arriving from Paho's thread are
        // serialised with each other and with UI work.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Releasing the previous pool first stops any sound still playing, so a new alarm
                // replaces the old one instead of overlapping it.
                if (soundPool != null) {
                    soundPool.release();
                    soundPool = null;
                }
                if (soundPool == null) {
                    // One stream is enough because each pool only ever holds the single sample
                    // loaded next.
                    soundPool = new SoundPool.Builder().setMaxStreams(1).build();
                }
                // load is asynchronous and returns the sample id at once, so playback has to wait
                // for the load-complete callback.
                soundId = soundPool.load(mContext, resId, 1);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Plays at full volume on both channels with priority 0 and normal rate.
                        // loop counts repeats after the first play, so 0 plays once and 10 plays
                        // eleven times.
                        soundPool.play(soundId, 1, 1, 0, loop, 1);
                    }
                });
            }
        });
    }

    /**
     * Unlike playSound, this runs on the caller's thread. Stopping before release ends a looping
     * alarm immediately.
     */
    public void releaseSoundPool() {

        if (soundPool != null) {
            Log.d("ccc192", "s2  ");
            soundPool.stop(soundId);
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * 取消连接
     */
    public void disconnect() {
        // Every error, including one from close, is logged and swallowed, so disconnect never
        // throws.
        try {
            Log.d("ccc193", "s2  ");
            if (client!=null) {
                // Disconnect is attempted only on a connected client, because Paho rejects
                // disconnecting one that is not connected.
                if (client.isConnected())
                    client.disconnect();
                Log.d("ccc193", "s2  "+client.isConnected());
                if (client.isConnected()) {
                    client.unsubscribe(clientId);
                }
                //释放client
                client.close();
                // Clearing the field turns subscribe and publish into no-ops until connect creates
                // a new client.
                client = null;
            }
        } catch (Exception e) {
            Log.d("ccc193", "s3  "+e.toString());
            e.printStackTrace();
        }

    }

}
