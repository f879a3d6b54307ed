/*
 * Hosts a WebView with JavaScript and DOM storage on, a progress bar and a title taken from the
 * page. In sign-up mode a Java object is exposed to the page, and each finished load of the
 * registration path injects a script that reports the form's user field on submit. The first
 * finished load of any other path after a submit returns that value to the caller. Non-web links
 * are handed to other apps, and back walks the page history first.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.R;

/**
 * Shows the page in the "url" extra. With "isSignUp" the page is the account registration form:
 * the user name typed into it is captured when the form is submitted, and once the browser has
 * moved on from the registration page the activity finishes with RESULT_OK and the name in
 * "USERNAME" (see LoginActivity.onActivityResult, REQUEST_CODE_REG).
 */
public class WebViewActivity extends LocalizationActivity {
    /**
     * The name the object is registered under in the page; the injected script calls it by this
     * same name.
     */
    private static final String JS_BRIDGE = "NetzHomeSignUp";

    /**
     * Hooks every form of the page so a submit reports the e-mail / user name field to the
     * bridge before the page is sent.
     */
    private static final String JS_HOOK_FORMS = "javascript:(function(){"
            + "var f=document.forms;"
            + "for(var i=0;i<f.length;i++){f[i].addEventListener('submit',function(){"
            + "var el=this.querySelector('input[type=email],input[name*=email],input[name*=Email],"
            + "input[name*=user],input[name*=User]');"
            + JS_BRIDGE + ".onSubmit(el?el.value:'');});}"
            + "})()";

    WebView webView;
    ProgressBar progressBar;
    TextView title;
    ImageView backBtn;

    boolean isSignUp;
    /**
     * Only the path is kept, so a reload of the form with another query string, such as after a
     * rejected submit, still counts as the registration page.
     */
    String signUpPath;
    /** Set by the page bridge when the registration form is submitted. */
    volatile String submittedUsername;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String url = getIntent().getStringExtra("url");
        isSignUp = getIntent().getBooleanExtra("isSignUp", false);
        // Checked before any view work, since a null url leaves nothing to load.
        if (url == null) {
            finish();
            return;
        }
        signUpPath = Uri.parse(url).getPath();

        backBtn = (ImageView) findViewById(R.id.webview_back);
        title = (TextView) findViewById(R.id.webview_title);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
        webView = (WebView) findViewById(R.id.webview_webView);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (isSignUp) {
            // Pages shown outside sign-up mode get no bridge object.
            webView.addJavascriptInterface(new SignUpBridge(), JS_BRIDGE);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and reappears when onPageStarted shows it for the next
                // load.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                title.setText(pageTitle);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                Uri uri = Uri.parse(link);
                // Web links stay in this view; mailto:, tel: and the like go to other apps.
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    return false;
                }
                // No app may handle the scheme; the exception is only logged and the link still
                // counts as handled, so the WebView does not try to load it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                super.onPageStarted(view, link, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                super.onPageFinished(view, link);
                if (!isSignUp) {
                    return;
                }
                // When the url gave no path, every page counts as the registration page, so the
                // result is never returned automatically.
                boolean onSignUpPage = signUpPath == null || signUpPath.equals(Uri.parse(link).getPath());
                if (onSignUpPage) {
                    // A rejected form comes back to the same page, so the hook is set again.
                    view.loadUrl(JS_HOOK_FORMS);
                } else if (submittedUsername != null) {
                    // The form was accepted and the site moved on: hand the name to the login screen.
                    Intent data = new Intent();
                    data.putExtra("USERNAME", submittedUsername);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the pages inside the view and only closes the screen when there
        // is no history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView's resources with the screen; webView is null when onCreate
            // returned early for a missing url.
            webView.destroy();
        }
        super.onDestroy();
    }

    private class SignUpBridge {
        @JavascriptInterface
        public void onSubmit(String username) {
            // Runs on a WebView thread rather than the main one, hence the volatile field. A
            // missing value is stored as empty text, so a submit is still recorded.
            submittedUsername = username == null ? "" : username.trim();
        }
    }
}
