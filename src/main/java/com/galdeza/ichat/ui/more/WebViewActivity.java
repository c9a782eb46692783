/*
 * Opens the page named by the "url" intent extra in an embedded WebView and shows that page's
 * title in the screen's title bar. Links stay inside the view, and the hardware back key steps
 * through its history before leaving the screen.
 */
package com.galdeza.ichat.ui.more;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

public class WebViewActivity extends CommonBaseActivity implements View.OnClickListener{
	private Button btnBack;
	private WebView webView;
	public TextView tvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_i_am_boss);
		initViews();
	}
	private void initViews() {
		//返回
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button)findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		//标题
		tvTitle = (TextView)findViewById(R.id.TITLE_TEXT);
		
		//webView
		webView = (WebView)findViewById(R.id.webView1);
		WebSettings setting = webView.getSettings();
		setting.setUseWideViewPort(true);
		//允许网页使用javaScript  
		setting.setJavaScriptEnabled(true);
		setting.setPluginState(WebSettings.PluginState.ON);
		
		
		// Page titles reported by the WebView go to the title bar text through the String overload
		// of setTitle below.
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				//获取网页标题。
				setTitle(title);
			}
		});
		
		webView.setWebViewClient(new WebViewClient(){
			String pendingUrl;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//取得被点击的链接位置（没实现）
				view.getHitTestResult();
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing the URL elsewhere.
				view.loadUrl(url);
				
				return true;
			}
			
		});
		
		// Placeholder title until onReceivedTitle replaces it; tvTitle must already be looked up,
		// as it is above.
		setTitle("加载中");
		webView.loadUrl(getUrl());
	}
	
	/**
	 * Returns null when the starting intent carries no "url" extra.
	 */
	public String getUrl(){
		return getIntent().getStringExtra("url");
	}
	
	/**
	 * Being more specific than Activity.setTitle(CharSequence), this overload receives String
	 * titles and writes them to tvTitle instead of the window title.
	 */
	public void setTitle(String title){
		tvTitle.setText(title);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back first steps back through page history; only when there is none does the key fall
		// through to the activity's default handling.
		if (webView.canGoBack() == true && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			webView.goBack();//点击退回按钮的时候，WebView里面的内容倒退  
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.TOP_BACK_BUTTON:
				finish();
				break;
		}
	}
}
