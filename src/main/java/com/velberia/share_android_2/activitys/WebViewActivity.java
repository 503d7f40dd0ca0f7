/*
 * Shows a web page whose address arrives in the "Url" intent extra. The WebView runs JavaScript
 * with high render priority and network images blocked, and it uses a WebViewActivityClient that
 * is given this activity. The back key steps through the page history first and leaves the screen
 * once there is none.
 */
package com.velberia.share_android_2.activitys;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;

public class WebViewActivity extends AbstractActivity {
	private WebView webView;
	/**
	 * 初始化WebView。
	 */
	public void initWebView(){
		this.webView=(WebView)this.findViewById(R.id.webview);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		this.webView.getSettings().setBlockNetworkImage(true);
		this.webView.setWebViewClient(new WebViewActivityClient(this));
		this.webView.loadUrl(this.getIntent().getStringExtra("Url"));
		
	}
	public void onClick(View view){
		if(view.getId()==R.id.bt_back){
			this.onBackPressed();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_webview);
		this.initWebView();
		this.progressDialog.show(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both branches test KEYCODE_BACK, so other keys are not acted on here, and false is
		// returned for every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack())) {
			webView.goBack();
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && (!webView.canGoBack())) {
			this.onBackPressed();
		}
		return false;
	}
}
