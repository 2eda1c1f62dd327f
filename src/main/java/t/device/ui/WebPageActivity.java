/*
 * Shows a web page in a WebView under a title bar. openWebPage starts the activity with the URL in
 * the "WebUrl" extra. onCreate loads that URL with a custom User-Agent header and shows a loading
 * title, then replaces it with the page title once loading finishes.
 */
package t.device.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import java.util.HashMap;
import java.util.Map;

import t.device.api.R;

public class WebPageActivity extends AppCompatActivity {


	public static void openWebPage(Context ctx, String url) {
		Intent intent = new Intent(ctx, WebPageActivity.class);
		intent.putExtra("WebUrl", url);
		ActivityUtils.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			// Keeps only FLAG_ACTIVITY_BROUGHT_TO_FRONT. A nonzero result means the launch brought
			// an existing task to the front, and this instance is then finished.
			int flags = getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
			LogUtils.d("onCreate: flags:" + flags);
			if (flags != 0) {
				finish();
			}
		}

		String weburl = getIntent().getStringExtra("WebUrl");

		setContentView(R.layout.activity_web);
		BarUtils.setNavBarLightMode(this, false);
		BarUtils.transparentStatusBar(this);

		TitleBar titleBar = findViewById(R.id.top_bar);
		// The status bar was made transparent just above, so this moves the title bar below it.
		BarUtils.addMarginTopEqualStatusBarHeight(titleBar);
		titleBar.setLeftColor(Color.WHITE);
		titleBar.setOnTitleBarListener(new OnTitleBarListener() {
			@Override
			public void onLeftClick(View v) {
				ActivityUtils.finishActivity(WebPageActivity.this);
			}

			@Override
			public void onTitleClick(View v) {

			}

			@Override
			public void onRightClick(View v) {

			}
		});

		WebView webView = findViewById(R.id.webView);
		Map<String, String> headerFields = new HashMap<>();
		// Headers passed to loadUrl apply to this initial request only; later navigations inside
		// the page don't carry them.
		headerFields.put("User-Agent", "Android Client");

		webView.loadUrl(weburl, headerFields);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A title starting with "http" is treated as a bare URL and replaced with the
				// fixed text "信息".
				titleBar.setTitle(webView.getTitle().startsWith("http") ? "信息" : webView.getTitle());
			}
		});
		titleBar.setTitle("加载中");
		// The root takes the title bar's background, so the area under the transparent status bar
		// matches the bar.
		findViewById(R.id.root).setBackground(titleBar.getBackground());
	}
}
