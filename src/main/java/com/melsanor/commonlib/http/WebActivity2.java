/*
 * Full-screen page that shows one URL in a WebView, with a progress bar and a back button.
 * onCreate inflates the layout, configures the WebView and attaches two clients. The WebViewClient
 * shows or hides the bar as pages start and finish, cancels loads on SSL errors and keeps link
 * navigation inside this WebView. The WebChromeClient feeds load progress into the bar. The url
 * field must be set before onCreate runs, since onCreate loads it as its last step, and onDestroy
 * detaches and destroys the WebView.
 */
package com.melsanor.commonlib.http;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melsanor.commonlib.R;
import com.melsanor.commonlib.base.BaseActivity;

import unnamed.ActivityStack;
import unnamed.StatusBarUtils;

@Route(path = "/web/web")
public class WebActivity2 extends BaseActivity {

    public String title;
    public String url;
    public int type;

    public FrameLayout rootLayout;
    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is added before the layout is inflated, so the page opens without
        // the system status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_web2);
        StatusBarUtils.setTransparent(this);

        rootLayout = findViewById(R.id.rootView);
        findViewById(R.id.head_return_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button closes the page through ActivityStack rather than by calling
                // finish() on this activity directly.
                ActivityStack.finishCurrent();
            }
        });
        progressBar = findViewById(R.id.web_loading_progress);
        // A maximum of 100 matches the 0 to 100 range that onProgressChanged reports, so
        // newProgress can be passed to setProgress unchanged.
        progressBar.setMax(100);
        webView = findViewById(R.id.web_view);
        // Remote debugging of the app's WebViews only in a debuggable build.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are turned on so that script-driven pages and localStorage
        // work.
        webSettings.setJavaScriptEnabled(true);
        // With a wide viewport and overview mode, pages without a viewport meta tag are laid out
        // wide and then zoomed out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE sends every load to the network instead of serving it from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // Pinch zoom is on, and the on-screen zoom buttons are shown as well.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // INVISIBLE rather than GONE, so the bar keeps its space and the layout does not
                // jump when it is shown again.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown again for every navigation, including links that
                // shouldOverrideUrlLoading loads into this view.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // No proceed path exists here, so a page whose certificate fails validation is never
            // shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时取消加载
                handler.cancel();
            }

            // Every link, whatever its scheme, is loaded into this same WebView, and returning
            // true tells the WebView the app has handled it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        };
        webView.setWebViewClient(client);
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // At 100 the bar is hidden here as well as in onPageFinished, whichever of the two
                // fires first.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        };
        webView.setWebChromeClient(chromeClient);

        // The load starts only after both clients are attached, so the first page start and its
        // progress updates reach the bar.
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both views are checked for null. The WebView is removed from its parent before
        // destroy(), so it is no longer in the view tree when it is torn down.
        if (rootLayout != null && webView != null) {
            rootLayout.removeView(webView);
            webView.destroy();
        }
    }
}
