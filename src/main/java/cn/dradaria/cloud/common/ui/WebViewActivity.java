/*
 * Activity that shows one web page in a WebView. It rebuilds the page address from the intent's
 * data URI, keeping scheme, host, port and path. onCreate must run setContentView, then initViews,
 * then setupWebView, because the later steps use the views found earlier. A loading view is shown
 * until the page finishes. An error view is shown only when the main frame failed.
 */
package cn.dradaria.cloud.common.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.dradaria.cloud.common.R;

public class WebViewActivity extends NBBaseActivity {

    private View loadingView;

    private View errorView;

    private WebView webView;

    /**
     * Requires the activity_webview layout to be inflated first; the loading view must contain a
     * child with the id android.R.id.message.
     */
    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        TextView loadingMsg = loadingView.findViewById(android.R.id.message);
        loadingMsg.setText(R.string.loading);


        webView = findViewById(R.id.web_view);
        errorView = findViewById(R.id.err_content);

        configureToolbar(R.string.app_name);
        setSystemBarColor(getColor(R.color.activity_white_bg));
        setWideMode(true);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void setupWebView(String sUrl) {
        // The loading view appears before loading starts and stays until onPageFinished.
        updateLoadingState(true, false);
        // Removes these named JavaScript interfaces from the WebView before any page loads.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        // Both calls turn off file access, so the page cannot read local files.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // Pins text at 100% so the system font-size setting does not rescale the page.
        webSettings.setTextZoom(100);
        // A transparent WebView lets the activity background show through while the page loads.
        webView.setBackgroundColor(0);
        webView.loadUrl(sUrl);

        webView.setWebViewClient(new WebViewClient() {
            // Per-page flag: cleared at each page start and read when that page finishes.
            private boolean hasError = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateLoadingState(false, hasError);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                hasError = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // OR-ing means only main-frame failures set the flag, and a later subresource
                // error cannot clear it.
                hasError |= request.isForMainFrame();
            }
        });
    }

    private void updateLoadingState(boolean isLoading, boolean hasError) {
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            // When loading ends, the error view is shown only if the page reported a main-frame
            // error.
            errorView.setVisibility(hasError ? View.VISIBLE : View.GONE);
        }
    }

    private String buildBaseUrl(Uri data) {
        StringBuffer sbBuilder = new StringBuffer();
        if (data != null) {
            sbBuilder.append(data.getScheme() + "://");
            sbBuilder.append(data.getHost());
            if (data.getPort() > 0) {
                sbBuilder.append(":" + data.getPort());
            }
            sbBuilder.append(data.getPath());
        }
        return sbBuilder.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        initViews();

        Uri data = getIntent().getData();
        String sUrl = buildBaseUrl(data);
        setupWebView(sUrl);

    }
}
