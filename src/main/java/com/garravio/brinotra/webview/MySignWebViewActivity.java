/*
 * Opens the check-in page in a WebView whose header is titled 签到. The incoming "url" extra is only
 * recorded in mUrlList; the page that actually loads is baseUrl with the mid, the user UID and the
 * checkMall result added as query parameters. After each page finishes, a JavaScript URL from
 * Common.getJSUrl is loaded into the same WebView, and its boolean is chosen from the name of the
 * previous activity.
 */
package com.garravio.brinotra.webview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivityForWebView;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.Header;

public class MySignWebViewActivity extends BaseActivityForWebView implements View.OnClickListener {

  public static final int MALL_EVENT = 700;

  private String url = "";
  /**
   * Constant.getApi selects the test host when it returns true.
   */
  private String baseUrl = Constant.getApi() ? "http://test.m.shop.example/Checkin/Index" : "http://m.shop.example/Checkin/Index";
  private LoadingDialog dialog;
  private WebView webview;
  private Header header;
  //  前一个页面
  private String preActivity = "";

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mall_event_webview);
    url = getIntent().getStringExtra("url");
    preActivity = getIntent().getStringExtra("preActivity");
    // Registers the extra's URL with the base class before url is overwritten below.
    mUrlList.add(url);
    preActivityName = preActivity;
    webview = (WebView) findViewById(R.id.webview);
    header = (Header) findViewById(R.id.header);
    header.setLeftClickListener(this);
    header.setHeaderText("签到");

    webview.getSettings().setJavaScriptEnabled(true);

    // Each %s takes one value in order; for example, mid 7, UID 42 and checkMall 15 give
    // baseUrl?mid=7&m=42&type=15.
    url = String.format(baseUrl + "?mid=%s&m=%s&type=%s",
      Common.getMid(this),
      UserData.getUserUID(this),
      Common.checkMall(this));

    System.out.println("url:" + url);
    dialog = new LoadingDialog();
    // Cancelling the dialog finishes the activity, so backing out during loading leaves the
    // screen.
    dialog.progressDialogShow(this, "加载中请耐心等待...",
      new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialogInterface) {
          MySignWebViewActivity.this.finish();
        }
      });

    webview.setOnLongClickListener(new View.OnLongClickListener() {

      @Override
      public boolean onLongClick(View v) {
        return true;
      }
    });

    webview.setWebViewClient(new WebViewClient() {
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        dialog.progressDialogClose();

        // getJSUrl receives false only when the previous activity name contains NewWebView or
        // OtherWebView; a null or empty name, or any other name, gets true.
        if (!TextUtils.isEmpty(preActivity)) {
          if (preActivity.contains("NewWebView") || preActivity.contains("OtherWebView")) {
            webview.loadUrl(Common.getJSUrl(MySignWebViewActivity.this, false, null));
          } else {
            webview.loadUrl(Common.getJSUrl(MySignWebViewActivity.this, true, null));
          }
        } else {
          webview.loadUrl(Common.getJSUrl(MySignWebViewActivity.this, true, null));
        }
        super.onPageFinished(view, url);
      }
    });
    webview.loadUrl(url);
  }

  @Override
  protected void onDestroy() {
    // The WebView is destroyed before the activity's own teardown.
    webview.destroy();
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    // Only the header's left button, registered via setLeftClickListener, is handled here.
    if (v.getId() == R.id.new_back) {
      finish();
    }
  }
}
