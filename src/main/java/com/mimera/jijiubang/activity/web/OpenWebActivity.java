/*
 * Hosts a full-screen WebView that opens the http or https URL passed in the "url" extra, with
 * JavaScript and DOM storage on. Links with the weixin, alipays, mailto and tel schemes, and
 * downloads, are handed to other apps through ACTION_VIEW. When a page asks for a file, the
 * chooser callback is stored in one of two fields and an image picker is started for a result.
 * onActivityResult then answers and clears whichever field matches the SDK level.
 */
package com.mimera.jijiubang.activity.web;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mimera.jijiubang.R;

public class OpenWebActivity extends AppCompatActivity {
    private WebView mWebView;
    /**
     * Request code that ties the picker result in onActivityResult back to the stored upload
     * callback.
     */
    private final static int RESULT_CODE_FILE_CHOOSER = 10000;
    /**
     * Set by both openFileChooser overloads and answered with a single Uri in
     * onActivityResultBelowL.
     */
    private ValueCallback uploadMessage;
    /**
     * Set by onShowFileChooser and answered with a Uri array in onActivityResultAboveL.
     */
    private ValueCallback uploadMessageAboveL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_web);

        // initView must run first, because initSetting reads mWebView, which initView assigns.
        initView();
        initSetting();

        String url = getIntent().getStringExtra("url");
        // A missing extra, or one with any other scheme, leaves the WebView unloaded.
        if (isWebUrl(url)) {
            mWebView.loadUrl(url);
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) return false;
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void initView() {
        // The close control simply finishes the activity.
        findViewById(R.id.open_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //内容延伸到状态栏下方
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        mWebView = findViewById(R.id.open_webView);
    }

    // WebView 加载设置
    private void initSetting() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);

        mWebView.setDownloadListener(new MyWebViewDownLoadListener());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);//https 页面不加载 http 内容
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            // Both overloads ignore acceptType and capture; the picker they open always asks for
            // images.
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = valueCallback;
                openImageChooserActivity();
                // Returning true means the callback will be answered later, from onActivityResult.
                return true;
            }
        });

        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself.
                if(url==null) return false;
                try {
                    if(url.startsWith("weixin://") //微信
                            || url.startsWith("alipays://") //支付宝
                            || url.startsWith("mailto:") //邮件
                            || url.startsWith("tel:")//电话
                            ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    // Whatever the failing scheme was, this opens the market details page for the
                    // same hard-coded package, with no market package set.
                    launchAppDetail("com.eg.android.AlipayGphone","");
                    return false;
                }

                //其他url交给WebView自己加载
                return false;
            }
        };
        mWebView.setWebViewClient(webViewClient);
    }

    //跳应用市场的详情页
    public void launchAppDetail(String pkgName, String marketPkg) {
        try {
            // An empty package name returns without launching anything.
            if (TextUtils.isEmpty(pkgName)) return;

            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // An empty marketPkg leaves the intent open to any app that handles market URIs.
            if (!TextUtils.isEmpty(marketPkg)) intent.setPackage(marketPkg);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // Launch failures, such as no app handling the URI, are only printed.
            e.printStackTrace();
        }
    }

    // 打开文件浏览器
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), RESULT_CODE_FILE_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled result, or one without an intent, answers the callback with null.
        if (requestCode == RESULT_CODE_FILE_CHOOSER) {
            // The empty Intent lets both branches read it without a null check, since its data,
            // data string and clip data are all null.
            if (resultCode != RESULT_OK || intent == null)
                intent = new Intent();

            // Lollipop and later answer uploadMessageAboveL; older releases answer uploadMessage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else {
                onActivityResultBelowL(requestCode, resultCode, intent);
            }
        }
    }

    private void onActivityResultBelowL(int requestCode, int resultCode, Intent data) {
        // Returns early when no callback is pending, for example on a second result for the same
        // request.
        if (uploadMessage == null) {
            return;
        }

        Uri result = data.getData();
        uploadMessage.onReceiveValue(result);
        // Clearing the field stops a later result from answering a callback that was already
        // answered.
        uploadMessage = null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (uploadMessageAboveL == null) {
            return;
        }
        // Stays null when neither clip data nor a data string is present, so the page receives
        // null.
        Uri[] results = null;
        String dataString = intent.getDataString();
        ClipData clipData = intent.getClipData();
        // Clip data carries a multiple pick: three items give a three-element array.
        if (clipData != null) {
            results = new Uri[clipData.getItemCount()];
            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                results[i] = item.getUri();
            }
        }

        // A data string replaces the clip-data array with a single-element array, so when both are
        // set only the data Uri reaches the page.
        if (dataString != null)
            results = new Uri[]{Uri.parse(dataString)};
        uploadMessageAboveL.onReceiveValue(results);
        // Cleared after answering so that the next chooser request starts fresh.
        uploadMessageAboveL = null;
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Only the url is passed on, to whatever app handles ACTION_VIEW for it; if no app
            // does, the exception is printed and nothing opens.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

}
