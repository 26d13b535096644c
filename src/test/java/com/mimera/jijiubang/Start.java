package com.mimera.jijiubang;

import android.app.Activity;
import android.os.Looper;

import com.mimera.jijiubang.activity.web.WebMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric doing Android's part: opens the launcher activity and keeps
 * the main looper running for -Dstart.seconds (default 30), then closes it. Run by
 * mvn -q test -Dtest=Start; it asserts nothing and is no test of the suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        ActivityController<WebMainActivity> controller = Robolectric.buildActivity(WebMainActivity.class).setup();
        Activity activity = controller.get();
        System.out.println("Shown: " + activity.getClass().getSimpleName() + ", title: " + activity.getTitle());
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 30);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        controller.destroy();
    }
}
