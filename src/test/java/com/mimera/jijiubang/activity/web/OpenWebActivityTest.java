/*
 * Drives the in-app browser screen under Robolectric through the clients installed on its WebView,
 * and checks each way out of the page: which start urls load, which links go to other apps, the
 * store fallback, file chooser results and downloads. open builds the screen from an intent with
 * an optional url extra; webView returns the shadow of its WebView, so the last loaded url and the
 * installed clients can be read.
 */
package com.mimera.jijiubang.activity.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mimera.jijiubang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenWebActivityTest {

    private static OpenWebActivity open(String url) {
        Intent intent = new Intent();
        // A null url leaves the extra out entirely, so the screen gets no url at all rather than
        // an empty one.
        if (url != null) intent.putExtra("url", url);
        return Robolectric.buildActivity(OpenWebActivity.class, intent).setup().get();
    }

    private static ShadowWebView webView(Activity activity) {
        // The cast makes shadowOf pick its WebView overload.
        return shadowOf((WebView) activity.findViewById(R.id.open_webView));
    }

    @Test
    public void loadsOnlyWebUrlsAndCloses() {
        assertEquals("http://example.test/a", webView(open("http://example.test/a")).getLastLoadedUrl());
        assertEquals("https://example.test/b", webView(open("https://example.test/b")).getLastLoadedUrl());
        // A missing url, a javascript: url and a file: url must all be refused: nothing is loaded,
        // so the last loaded url stays null.
        assertNull(webView(open(null)).getLastLoadedUrl());
        assertNull(webView(open("javascript:alert(1)")).getLastLoadedUrl());
        assertNull(webView(open("file:///sdcard/a.html")).getLastLoadedUrl());

        OpenWebActivity activity = open("https://example.test/");
        WebView view = activity.findViewById(R.id.open_webView);
        // The page must also never load http content into an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        activity.findViewById(R.id.open_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsAppSchemesToOtherApps() {
        OpenWebActivity activity = open("https://example.test/");
        WebView view = activity.findViewById(R.id.open_webView);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Both the bare form and the form with slashes are covered for mailto and tel. Each url
        // must be consumed (true) and become an ACTION_VIEW intent carrying the same url.
        for (String url : Arrays.asList("weixin://pay", "alipays://pay", "mailto://a@example.test", "tel://120",
                "mailto:a@example.test", "tel:120")) {
            assertTrue(client.shouldOverrideUrlLoading(view, url));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        // An ordinary http link is left to the WebView: the client returns false and no activity
        // is started.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://example.test/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void opensTheMarketWhenNoAppHandlesTheScheme() {
        OpenWebActivity activity = open("https://example.test/");
        // Only the store intent is made resolvable, and checkActivities makes startActivity throw
        // for any intent that no activity answers. So the app scheme link fails, and the screen
        // has to fall back to the store.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.eg.android.AlipayGphone"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "market.test";
        info.activityInfo.name = "Market";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, info);
        shadowOf(activity.getApplication()).checkActivities(true);

        WebView view = activity.findViewById(R.id.open_webView);
        // After the fallback the client returns false, and the one intent started carries the
        // store uri.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "alipays://pay"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(market.getData(), started.getData());
    }

    @Test
    public void fileChooserResultReachesThePageCallback() {
        OpenWebActivity activity = open("https://example.test/");
        ShadowActivity shadow = shadowOf(activity);
        WebView view = activity.findViewById(R.id.open_webView);
        // Holds every value the page callback receives, in order, so each chooser round can be
        // checked by its index.
        final List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received.add(value);
            }
        };

        // onShowFileChooser must take the request (true) and start a chooser; answering it with a
        // single data uri gives a one-element array.
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null));
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://a")));
        assertArrayEquals(new Uri[]{Uri.parse("content://a")}, received.get(0));

        // Second round: a multi-select result comes as ClipData with no data uri, and its items
        // must come back in order, b then c.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
        Intent clips = new Intent();
        ClipData clipData = new ClipData(new ClipDescription("images", new String[]{"image/*"}), new ClipData.Item(Uri.parse("content://b")));
        clipData.addItem(new ClipData.Item(Uri.parse("content://c")));
        clips.setClipData(clipData);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, clips);
        assertArrayEquals(new Uri[]{Uri.parse("content://b"), Uri.parse("content://c")}, received.get(1));

        // A cancelled chooser, or one that returns no intent, answers the page with null.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("content://a")));
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, null);
        // Entries 2 onward are exactly the two later answers, so each round answered the page
        // once.
        assertEquals(Arrays.asList(null, null), received.subList(2, received.size()));
    }

    @Test
    public void downloadsAreHandedToView() {
        OpenWebActivity activity = open("https://example.test/");
        WebView view = activity.findViewById(R.id.open_webView);
        // Only the url is checked: it must come back as the data of an ACTION_VIEW intent.
        shadowOf(view).getDownloadListener().onDownloadStart("https://example.test/f.apk", "agent", "", "application/octet-stream", 10);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.test/f.apk", started.getDataString());
    }
}
