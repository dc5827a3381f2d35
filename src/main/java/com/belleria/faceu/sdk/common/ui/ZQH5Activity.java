/*
 * Shows a fixed web page inside a WebView with a loading bar, and records how long the screen
 * stayed open. onCreate binds the views, reads the order id from the launching intent, configures
 * the WebView and calls initData, then stamps the open time last. initData starts the load and
 * attaches the clients that keep link navigation inside this view and move the progress bar.
 * onDestroy writes the open and close times into the tracking bean that TrackEventList keeps for
 * that order id.
 */
package com.belleria.faceu.sdk.common.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;

public class ZQH5Activity extends Activity {

    TextView tvTitle;
    WebView  webView;
    ProgressBar pbLoading;

    /**
     * Read from the "zqOrderId" intent extra. It selects which TrackEventList entry onDestroy
     * writes to.
     */
    private String mZqOrderId;
    /**
     * Millisecond timestamp taken at the end of onCreate. onDestroy uses it as the event start
     * time.
     */
    private Long   mOpenTime;
    private int mCarNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        setContentView(R.layout.ac_zq_h5);

        tvTitle = findViewById(R.id.tv_title);
        pbLoading = findViewById(R.id.pb_loading);
        webView = findViewById(R.id.webView);

        mZqOrderId = getIntent().getStringExtra("zqOrderId");

        // The on-screen back control does the same as the system back key in onBackPressed: it
        // ends the activity and then destroys the WebView.
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                webView.destroy();
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);

        // LOAD_NO_CACHE makes every page load come from the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        //使用localStorage则必须打开
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true);                     //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true);               // 缩放至屏幕的大小
        initData();

        mOpenTime = System.currentTimeMillis();
    }

    protected void initData() {
        webView.loadUrl("https://license.example/license.html");
        // Both clients drive the same bar. This client shows it when a page starts and hides it
        // when the page finishes. The chrome client below also hides it at 100 percent, so either
        // path clears it.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView instead of handing it to another app.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbLoading.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The reported progress runs from 0 to 100. For example, 40 shows the bar filled
                // to 40, and 100 hides it.
                if (newProgress == 100) {
                    pbLoading.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    pbLoading.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    pbLoading.setProgress(newProgress);//设置进度值
                }
            }

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        webView.destroy();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        TrackEventBean trackEventBean = TrackEventList.getInstance(mZqOrderId).getTrackEventBean();
        trackEventBean.setEvent_name("license_click");
        // Appending an empty string turns each long into its decimal text, so a start of 1500 is
        // stored as "1500".
        trackEventBean.setEvent_start_time(mOpenTime+"");
        trackEventBean.setEvent_end_time(System.currentTimeMillis()+"");
    }
}
