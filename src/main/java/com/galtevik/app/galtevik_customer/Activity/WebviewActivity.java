/*
 * Shows a web page under a title, with both read from the Intent extras "title" and "url".
 * JavaScript is enabled, and a plain WebViewClient keeps link navigation inside the view. The back
 * row or button simply finishes the activity.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galtevik.android.chungjucall.R;
import com.galtevik.app.galtevik_customer.AnalyticsLogger;

public class WebviewActivity extends Activity {

    private TextView titleText;
    private WebView webView;

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.llWListback:
            case R.id.btnWListback:
            {
                finish();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // When CallStateManager has no context, the activity closes right away, before any view is
        // bound.
        if(null == com.galtevik.app.galtevik_customer.CallStateManager.getInstance().getContext())
        {
            finish();
            return;
        }

        titleText = (TextView)findViewById(R.id.tvWTitle);

        webView = (WebView) findViewById(R.id.wvW);

        Intent intent = getIntent();

        String title = intent.getExtras().getString("title");
        String url = intent.getExtras().getString("url");

        // Without its own WebViewClient, link clicks would be handed to an external browser
        // instead of loading here.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        AnalyticsLogger.logEvent("Webview title[" + title + "] url[" + url + "]");

        // A missing title leaves the layout's text as is, and a missing url leaves the WebView
        // empty.
        if(null != title)
        {
            titleText.setText(title);
        }

        if(null != url)
        {
            webView.loadUrl(url);
        }
    }
}
