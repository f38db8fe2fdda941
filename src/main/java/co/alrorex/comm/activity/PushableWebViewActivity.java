/*
 * Shows a web page whose title and URL come from the starting Intent's WEBTITLE and WEBLINK
 * extras. A WebViewClient decides, for each navigation, whether the WebView loads it in place or
 * hands it off. Before any page has finished loading, and for the starting URL itself, loads
 * always stay in place. After that, tel links open the dialer, http(s) links open a new instance
 * of this activity, and mqq links go to any app that claims them. The header back button closes
 * the activity.
 */
package co.alrorex.comm.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alrorex.uledai.R;

/**
 * 公共webview
 * 根据传入的链接和标题显示网页
 * 点击页面中的拨打电话、新页面，自动打开默认应用和进入新的PushableWebViewActivity
 */
public class PushableWebViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys that callers must use; the http branch below only sets WEBLINK, so a
     * pushed page shows no title.
     */
    public static String WEBTITLE = "webTitle";// webtitle名称
    public static String WEBLINK = "webLink";// weblink链接
    private RelativeLayout btn_back;// 返回
    private WebView webView;// webview

    private TextView head_right_text;// 右边字体
    private TextView head_title;// 标题

    private String webLink = null;
    private String webTitle = null;
    /**
     * Set by any finished page and never reset, so once the first load completes, every later
     * navigation goes through the scheme checks below.
     */
    private boolean firstPageFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview);
        Intent intent = getIntent();
        btn_back = (RelativeLayout) findViewById(R.id.head_back);
        btn_back.setOnClickListener(this);
        head_right_text = (TextView) findViewById(R.id.head_right_text);

        // 隐藏导航右边连接性文字
        head_right_text.setOnClickListener(this);
        head_right_text.setVisibility(View.GONE);

        head_title = (TextView) findViewById(R.id.head_title);
        webTitle = intent.getStringExtra(WEBTITLE);

        head_title.setText(webTitle);
        webView = (WebView) findViewById(R.id.common_webview);
        webView.getSettings().setJavaScriptEnabled(true);

        webLink = intent.getStringExtra(WEBLINK);
        webView.loadUrl(webLink);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                firstPageFinished = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean flag = false;
                // Returning false lets the WebView load the URL itself, and returning true marks
                // it as handled here; the starting URL always loads in place.
                if (webLink != null && webLink.equals(url)) {
                    return false;
                }
                // Redirects before the first page has finished loading also load in place.
                if (!firstPageFinished) {
                    return false;
                }
                if (url.startsWith("tel")) {
                    // 唤起拨号界面
                    Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(it);
                    flag = true;
                } else if (url.startsWith("http")) {
                    // 打开新的页面
                    Intent intent = new Intent(PushableWebViewActivity.this, PushableWebViewActivity.class);
                    intent.putExtra(WEBLINK, url);
                    PushableWebViewActivity.this.startActivity(intent);
                    PushableWebViewActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    flag = true;
                } else if (url.startsWith("mqq")) {
                    // 调用qq客户端
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    // If no app handles the link, the exception is ignored, but flag is still
                    // true, so the WebView does not try to load the mqq URL itself.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 没有可处理该链接的应用
                    }
                    flag = true;
                }
                return flag;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
        }
    }
}
