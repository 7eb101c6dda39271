/*
 * Full-screen browser for a fixed site. onCreate sets up a WebView with JavaScript and zoom
 * enabled and loads the base URL. MyClient records the URL of any load error, and the nested
 * WebChromeClient drives two progress bars. The back key steps through page history until it
 * reaches an index page, an empty history or a recorded failure on the base URL, then closes the
 * screen.
 */
package health.linktop.wtb.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import health.linktop.wtb.R;

@SuppressLint("NewApi")
public class Website extends Activity{
	private ProgressBar progressBar;
	private Handler mHandler;
	private ProgressBar mBar;
	private WebView webview;
	/**
	 * Base address; the back-key checks append index paths to it.
	 */
	private String url = "http://www.vendor.example/";
	/**
	 * Set by MyClient.onReceivedError and compared with url when back is pressed.
	 */
	public String failingUrl;
		
	@SuppressLint("SetJavaScriptEnabled")
	@Override
  public void onCreate(Bundle savedInstanceState) {
  	super.onCreate(savedInstanceState);
      setContentView(R.layout.layout_website);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mBar = (ProgressBar) findViewById(R.id.progressBar2);
      mHandler = new Handler();
      
      webview = (WebView) Website.this.findViewById(R.id.webview);
      WebSettings webSettings = webview.getSettings();
      webSettings.setJavaScriptEnabled(true);//支持JavaScript
      webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。大视图模式
      webSettings.setLoadWithOverviewMode(true);//和setUseWideViewPort(true)一起解决网页自适应问题
      webSettings.setSupportZoom(true);//是否支持缩放
	  webSettings.setBuiltInZoomControls(true);//是否设置缩放控件
	  try {
		  webSettings.setDisplayZoomControls(false);//是否显示缩放控件
	} catch (Exception e) {
		// ignored: not available on every platform version
	}
	  webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);//取消滚动条白边效果
      webview.setVerticalScrollBarEnabled(false);//取消纵向滚动条
      webview.setHorizontalScrollBarEnabled(false);//取消横向滚动条
      webview.requestFocus();
      webview.loadUrl(url);
	  webview.setWebViewClient(new MyClient());
      // Resolves to the nested WebChromeClient class below, not the platform class, because the
      // inner name shadows it.
      webview.setWebChromeClient(new WebChromeClient());
  }
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.wtf("getWebUrl", webview.getUrl());
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Closes when there is no current page, when the base URL failed, or on either index
			// page such as url + "index.asp"; otherwise it steps back one page.
			if(webview.getUrl()==null||url.equals(failingUrl)||(url+"index.asp").equals(webview.getUrl())
					||(url+"chinese/index.asp").equals(webview.getUrl())){
				finish();
			}else{
				webview.goBack();
			}
		}
  	// Back is always consumed here; other keys fall through to default handling.
  	return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
}
  @Override
	protected void onDestroy() {
  	// Passing true also removes the WebView's disk cache files on exit.
  	webview.clearCache(true);
  	super.onDestroy();
  }
	class MyClient extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.wtf("errorCode=>"+errorCode, "description=>"+description+"   failingUrl=>"+failingUrl);
				Website.this.failingUrl = failingUrl;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
	}
	public class WebChromeClient extends android.webkit.WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 both bars hide. A lower value from a later load shows them again, keyed off
			// progressBar's visibility, and only progressBar receives the number.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
				mBar.setVisibility(View.GONE);
			} else {
				if(progressBar.getVisibility() == View.GONE){
					mBar.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
