/*
 * Main screen: shows the configured web page with JavaScript enabled, and starts the shared MQTT
 * manager with the configured user name and password. The base onCreate sets the layout before it
 * calls initComponent, so the WebView lookup finds its view. onDestroy frees the sound pool and
 * disconnects before the base class unregisters from EventBus.
 */
package com.mimera.jijiubang.activity.web;

import android.webkit.WebView;

import com.mimera.jijiubang.R;
import com.mimera.jijiubang.activity.EventBusBaseActivity;
import com.mimera.jijiubang.mqtt.MqttManager;

/**
 * The launcher and main screen: shows the web front end and starts the MQTT link.
 */
public class WebMainActivity extends EventBusBaseActivity {
    private MqttManager mqttManager;

    @Override
    public void initComponent() {
        WebView webView = findViewById(R.id.web_main_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.web_main_url));

        mqttManager = MqttManager.getInstance(this, getString(R.string.mqtt_user_name),
                getString(R.string.mqtt_pass_word));
        final String topic = getString(R.string.mqtt_topic);
        // Connect, then subscribe at QoS 1, in that order and off the main thread, since both
        // calls talk to the broker.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mqttManager.connect();
                mqttManager.subscribe(topic, 1);
            }
        }).start();
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_web_main;
    }

    @Override
    protected void onDestroy() {
        mqttManager.releaseSoundPool();
        mqttManager.disconnect();
        super.onDestroy();
    }
}
