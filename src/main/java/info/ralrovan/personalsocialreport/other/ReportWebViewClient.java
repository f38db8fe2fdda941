/*
 * Drives the report WebView: it keeps every followed link inside the same view, shows the
 * activity's loading view while a page loads, refuses pages with certificate errors, and shows an
 * error dialog when a load fails.
 */
package info.ralrovan.personalsocialreport.other;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import info.ralrovan.personalsocialreport.R;
import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.LOG;
import info.ralrovan.personalsocialreport.utils.ViewTools;

public final class ReportWebViewClient extends WebViewClient {
    private MainActivity activity;

    private ReportWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Package-visible constructor: the byte argument is ignored, and only the activity is kept.
     */
    ReportWebViewClient(MainActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning true after loading the URL here stops the system from handing the link to
        // another app.
        webView.loadUrl(url);
        return true;
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler,
                                         SslError error) {
        // reject pages whose certificate cannot be verified
        handler.cancel();
    }

    @Override
    public final void onReceivedError(WebView view, int code, String msg, String
            failUrl) {
        // Logs the failure description, then shows the kc_psr_check_code_error string in an info
        // dialog over the activity.
        LOG.e("onReceivedError", "description=" + msg);
        view.loadUrl("");
        ViewTools.showInfoDialog(activity, activity.getString(R.string.kc_psr_check_code_error));
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        MainActivity.getLoadingView(activity).setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        MainActivity.getLoadingView(activity).setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }
}
