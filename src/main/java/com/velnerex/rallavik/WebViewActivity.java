/*
 * Shows a single web page whose URL arrives as the "linkOffline" extra, which openLink fills from
 * a string resource for either the terms of use or the privacy policy. A spinner that cannot be
 * cancelled covers the screen until onPageFinished or an SSL error dismisses it. JavaScript is off
 * and in-page navigation is blocked. Slide animations run on start and when the activity finishes.
 */
package com.velnerex.rallavik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Created in onCreate before the load starts, so the client callbacks below can dismiss it.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        String linkOffline = getIntent().getStringExtra("linkOffline");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // With cancelling off, the back key cannot close the spinner; only the callbacks below
        // dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        WebView webview = findViewById(R.id.webView);


        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the requested URL itself, so
                // tapping a link inside the page does not navigate away from the page loaded in
                // onCreate.
                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Page finished loading, dismiss the progress dialog
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Handle SSL errors: the load is cancelled and the user told
                handler.cancel();
                // The spinner is dismissed here as well as in onPageFinished, because this path
                // cancels the load.
                progressDialog.dismiss();
                Toast.makeText(WebViewActivity.this, "The page cannot be loaded securely", Toast.LENGTH_LONG).show();

            }
        };
        WebView.setWebContentsDebuggingEnabled(false);

        webview.setWebViewClient(webViewClient);

        // Disable JavaScript execution
        webview.getSettings().setJavaScriptEnabled(false);

        // Load the link in the WebView
        webview.loadUrl(linkOffline);

    }
    /**
     * Picks the link by flag, e.g. true gives linkTermsOfUse and false gives linkPrivacyPolicy,
     * then starts this activity with it as the "linkOffline" extra.
     */
    public static void openLink(Context context, boolean isTermsOfUse) {
        String linkOffline;

        if (isTermsOfUse) {
            linkOffline = context.getString(R.string.linkTermsOfUse);
        } else {
            linkOffline = context.getString(R.string.linkPrivacyPolicy);
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("linkOffline", linkOffline);
        context.startActivity(intent);
    }
    @Override
    public void onPause() {
        super.onPause();
        // isFinishing is true only when the activity is closing, so the exit slide plays on close
        // and not when another screen merely covers it.
        if (isFinishing()) {
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, so the slide-in plays each
        // time.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
