/*
 * Shows a survey page in a WebView and reports whether it was submitted to the SurveyManager
 * singleton. onCreate reads the "url" extra and loads it only if it is http or https; otherwise it
 * shows a toast and finishes. After every page load, injected JavaScript checks the page's
 * completion text and calls JsBridge.showDescription, which stores the result in isSubmitted and
 * reports it. onPause reports a false result as long as isSubmitted is still false.
 */
package com.brilavan.game;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brilavan.core.common.utils.Logger;
import com.brilavan.integrate.game.manager.R;

public class SurveyActivity extends AppCompatActivity {
    /**
     * 标记
     */
    private String logTag = "SurveyActivity";

    /**
     * 问卷网页
     */
    private WebView webView;


    /**
     * 传递问卷的链接
     */
    private String url;

    /**
     * 完成状态：true：完成，false：未完成。
     */
    private volatile boolean isSubmitted = false;
    /**
     * Reports an unfinished survey on every pause until the page has confirmed submission; after
     * JsBridge sets isSubmitted to true, pausing reports nothing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isSubmitted) {
            SurveyManager.getInstance().setSurveyResult(isSubmitted);
        }
    }

    private void initViews() {
        webView = findViewById(R.id.game_webview_survey);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDisplayZoomControls(false);
        // JavaScript must be enabled for the script injected in onPageFinished to run and reach
        // the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        // The name "java_obj" must match window.java_obj in the onPageFinished script, or the
        // bridge call fails in the page.
        webView.addJavascriptInterface(new JsBridge(), "java_obj");
        webView.getSettings().setDomStorageEnabled(true);// 开启 本地存储
        webView.requestFocus();
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if(Build.VERSION.SDK_INT >= 26){
            settings.setSafeBrowsingEnabled(true);
        }

        // isWebUrl rejects any scheme other than http and https. A null or rejected url ends the
        // activity with a localized toast.
        if (url != null && isWebUrl(url)) {
            webView.loadUrl(url);
        } else {
            // The toast text is Chinese when the locale language is "zh" in any case, and English
            // otherwise.
            boolean isChinese = getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh");
            Toast.makeText(this,isChinese ? "地址不存在" : "the URL doesn't exist ", Toast.LENGTH_SHORT).show();
            finish();
        }
        webView.setWebViewClient(new WebViewClient() {

            // The script compares the first element with classes 'description check__point-state'
            // against the submitted message. If the page has no such element, the script throws
            // before calling the bridge, so isSubmitted keeps its value.
            @Override
            public void onPageFinished(final WebView view, String url) {
                //js调用java 的 JsBridge showDescription 方法获取isFinish参数。
                view.loadUrl("javascript:window.java_obj.showDescription(document.getElementsByClassName('description check__point-state')[0].innerText==='您的答卷已经提交，感谢您的参与！');");
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            // Returning true stops the WebView from handling navigation itself. http and https
            // links are reloaded into this same view, and every other scheme is dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && isWebUrl(url)) {
                    view.loadUrl(url);
                }
                return true;
            }
        });

    }

    private static boolean isWebUrl(String value) {
        String scheme = Uri.parse(value).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }


    /**
     * initViews must run before configureWebView, which dereferences webView. The url extra must
     * also be read first, because configureWebView loads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        initViews();
        url = getIntent().getStringExtra("url");
        configureWebView();
        isSubmitted = false;
    }

    public final class JsBridge {
        @JavascriptInterface
        public void showDescription(String isFinish) {
            Logger.debug(logTag, " 已经完成问卷调查链接： " + url + "   返回值： " + isFinish);
            // Only the exact string "true" counts as submitted. Any other value, including
            // "false", reports an unfinished survey.
            isSubmitted = isFinish.equals("true");
            SurveyManager.getInstance().setSurveyResult(isSubmitted);
        }
    }

}
