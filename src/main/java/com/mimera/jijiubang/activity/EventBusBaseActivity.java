package com.mimera.jijiubang.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.mimera.jijiubang.R;
import com.mimera.jijiubang.beans.MqttErrorBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the screens that listen on EventBus: sets the layout, registers, and tells of a lost
 * link to the message server.
 */
public abstract class EventBusBaseActivity extends AppCompatActivity {

    public abstract void initComponent();

    public abstract int getContentLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayout());
        EventBus.getDefault().register(this);
        initComponent();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // code 0: the connection failed or was lost; code 1: connected
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMqttError(MqttErrorBean bean) {
        if (bean.getCode() == 0) {
            Toast.makeText(this, R.string.mqtt_connection_lost, Toast.LENGTH_SHORT).show();
        }
    }
}
