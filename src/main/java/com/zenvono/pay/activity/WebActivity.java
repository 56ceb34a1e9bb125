/*
 * Hosts a WebView for the page named by the "url" extra, with JavaScript and DOM storage enabled,
 * and exposes an SdkBridge to page script as "sdk". http and https links load inside the view, and
 * other schemes are handed to the system with ACTION_VIEW. initData reads the url and a
 * CallbackRegistry index from the intent. payResult looks the callback up by that index, removes
 * it and delivers the result on the UI thread. onDestroy releases any still-registered index and
 * destroys the WebView, and Back walks the page history before leaving.
 */
package com.zenvono.pay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenvono.pay.utils.CallbackRegistry;
import com.zenvono.pay.utils.LogUtil;

/**
 * 网页页面：显示 extra "url" 指向的页面（官网、客服、公告链接、支付页等）。
 * 支付页通过 JavaScript 接口 window.sdk.payResult(result, orderId) 报告结果，
 * 结果交给打开方用 CallbackRegistry 登记、以 extra "store_pay_result_obj" 传入编号的 WebPayResult。
 */
public class WebActivity extends BaseActivity {

    public static final String TAG = WebActivity.class.getSimpleName();

    /**
     * 网页支付结果回调
     */
    public interface WebPayResult {
        void onPayResult(boolean result, String url, String orderId);
    }

    static final String EXTRA_PAY_RESULT = "store_pay_result_obj";

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Read in initData; passed to the pay callback and compared against reported titles so that a
     * bare address is not shown as the title.
     */
    private String url;
    /**
     * 支付结果回调在 CallbackRegistry 中的编号，没有传入时为 -1
     */
    private volatile int payResultIndex = -1;

    @Override
    public String getAnfanTitle() {
        // A missing or empty "title" extra falls back to the zs_web_title string.
        String title = getIntent().getStringExtra("title");
        return TextUtils.isEmpty(title) ? getString("zs_web_title") : title;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_web");
        webView = (WebView) findViewByName(view, "wv_content");
        progressBar = (ProgressBar) findViewByName(view, "pb_loading");

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Returning false lets the WebView load null, http and https links itself. Every
                // other scheme is consumed by returning true, even when no app can open it and the
                // exception is only logged.
                if (link == null || link.startsWith("http:") || link.startsWith("https:")) {
                    return false;
                }
                // tel:、mailto:、应用跳转等交给系统处理
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e) {
                    LogUtil.e(TAG, "无法打开链接：" + link);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again whenever a later load reports progress
                // below 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 没有 <title> 的页面会把地址当标题报上来，这种情况保留原标题
                if (!TextUtils.isEmpty(title) && !title.startsWith("http") && !title.equals(url)) {
                    setTitleText(title);
                }
            }
        });
        // Page script reaches this object as window.sdk, and only its @JavascriptInterface methods
        // can be called from the page.
        webView.addJavascriptInterface(new SdkBridge(), "sdk");
        return view;
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // When the extra is absent the index is -1, and payResult then returns without doing
        // anything.
        payResultIndex = getIntent().getIntExtra(EXTRA_PAY_RESULT, -1);
        LogUtil.i(TAG, "url:" + url);
        // With no url nothing is loaded, so no progress callback will arrive to hide the bar; it
        // is hidden here directly.
        if (TextUtils.isEmpty(url)) {
            showShortToast(getString("zs_web_no_url"));
            progressBar.setVisibility(View.GONE);
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * 网页脚本可调用的对象，名为 "sdk"
     */
    public class SdkBridge {

        /**
         * 支付页报告结果（在 WebView 的后台线程调用）。回调只用一次：取出后即从登记表移除。
         * 成功时回调后关闭本页，失败时停留在支付页。
         */
        @JavascriptInterface
        public void payResult(final boolean result, final String orderId) {
            LogUtil.i(TAG, "payResult:" + result + " orderId:" + orderId);
            if (payResultIndex < 0) {
                return;
            }
            // If the registry holds nothing at this index, or an object of another type, the
            // report is dropped and the entry is left in place.
            Object callback = CallbackRegistry.get(payResultIndex);
            if (!(callback instanceof WebPayResult)) {
                return;
            }
            CallbackRegistry.remove(payResultIndex);
            final WebPayResult payResult = (WebPayResult) callback;
            // This method runs on the WebView's background thread, so the callback and finish()
            // are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payResult.onPayResult(result, url, orderId);
                    if (result) {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and closes the activity only from the first
        // page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // 页面关闭后回调不会再被调用，从登记表移除
        if (payResultIndex >= 0) {
            // Runs whether or not payResult already removed the entry, so a page closed without
            // reporting a result still releases its callback.
            CallbackRegistry.remove(payResultIndex);
        }
        if (webView != null) {
            // The WebView is detached from its parent before destroy(), and the field is cleared
            // so that onBackPressed's null check skips it afterwards.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
