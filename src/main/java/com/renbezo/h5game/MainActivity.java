/*
 * Shows a JavaScript-enabled WebView, then unpacks the game and starts the local server before
 * loading the index page, so the page can be served when the WebView requests it.
 */
package com.renbezo.h5game;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.renbezo.h5game.net.LocalHttpServer;
import com.renbezo.h5game.util.ZipUtil;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		ZipUtil.unzipFile(this);
		LocalHttpServer.getInstance(this).start();
		webView.loadUrl("http://localhost:2603/index.html");
	}
}
