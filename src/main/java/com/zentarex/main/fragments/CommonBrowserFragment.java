/*
 * Shows a web page inside the app below a title bar, taking its address, title and a
 * back-navigation flag from the fragment arguments read in onCreate. onCreateView builds the title
 * bar, configures the WebView through initWebView and then loads the address. Link clicks are
 * first offered to PTSSchemeParser; web links stay in the WebView and other schemes are handed to
 * other apps. The title bar's left action and handleOnBackPressed follow the same rule: when back
 * navigation is allowed the WebView history is walked first, otherwise the host's back handling
 * runs.
 */
package com.zentarex.main.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zentarex.main.BaseFragment;
import com.zentarex.main.R;
import com.zentarex.main.TitleBar;
import com.zentarex.util.ChromeClient;
import com.zentarex.util.PTSSchemeParser;

/**
 * 앱내부 브라우저 프래그먼트
 */
public class CommonBrowserFragment extends BaseFragment {
	private final int resource = R.layout.common_view_broswer;
	private View view; 
	private TitleBar mTitleBar;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private String url, title;
	private boolean mPossibleBack;
	private Bundle mBundle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBundle = getArguments();
		if(mBundle != null ) {
			// The upper-case "URL" key wins; the lower-case key is only a fallback when it is
			// absent.
			url = mBundle.getString("URL");
			if( url == null) {
				url = mBundle.getString("url");
			}
			title = mBundle.getString("TITLE");
			// getBoolean yields false when the key is missing, so by default back leaves the page
			// instead of walking history.
			mPossibleBack = mBundle.getBoolean("POSSIBLE_BACK");
			Log.d("tag", "possible back "+mPossibleBack);
		} 
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(resource, container, false);
		mTitleBar = new TitleBar(getActivity());
		mTitleBar.showLine();
		mTitleBar.setTitleBarListener(new TitleBar.ITitleBarListener() {
			@Override
			public void onLeftAction() {
				// With history walking enabled, the back arrow pops one WebView page and only
				// leaves the screen once the history is exhausted.
				if( mPossibleBack ) {
					if( mWebView.canGoBack() ) {
						mWebView.goBack();
					} else {
						getActivity().onBackPressed();
					}
				} else {
					getActivity().onBackPressed();
				}
			}

			@Override
			public void onRightAction() {
				
			}
			
		});
		
		FrameLayout titleLayout = (FrameLayout) view.findViewById(R.id.title_layout);
		titleLayout.addView(mTitleBar);
		mTitleBar.setTitleName(title);
		mWebView = (WebView) view.findViewById(R.id.webView);
		initWebView(mWebView);
		// Loading starts after initWebView so both clients are installed before the first page
		// arrives.
		mWebView.loadUrl(url);
		mWebView.requestFocus();
		mProgressBar = (ProgressBar) view.findViewById(R.id.prog_bar);
		return view;
	}
	
	private void initWebView(WebView webView) {
		// Passing true also drops disk-cached files, so each opening fetches the page again.
		webView.clearCache(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true); 
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setAllowFileAccess(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the URL itself, so a link the
				// scheme parser consumed never loads.
				boolean handled = true;
				if (!PTSSchemeParser.parseAndRun(CommonBrowserFragment.this, Uri.parse(url)))
				{
					// http and https yield false and load in place; any other scheme, for example
					// "tel:", yields true and is sent out as a VIEW intent.
					handled = !(Uri.parse(url).getScheme().equals("http")
							|| Uri.parse(url).getScheme().equals("https"));
					if (handled) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setData(Uri.parse(url));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return handled;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		ChromeClient cl = new ChromeClient(getActivity()) {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar is shown only on an exact 0 report; values 1 to 99 leave its visibility
				// alone, and 100 hides it and brings the WebView forward with focus.
				if (newProgress < 100) {
					if(newProgress == 0)
						mProgressBar.setVisibility(View.VISIBLE);
				} else {
					mProgressBar.setVisibility(View.GONE);
					view.bringToFront();
					view.requestFocus();
				}
			}
		};
		webView.setWebChromeClient(cl);
	}
	
	@Override
	public boolean handleOnBackPressed() {
		boolean handled = true;
		if( mPossibleBack ) {
			if( mWebView.canGoBack() ) {
				mWebView.goBack();
			} else {
				// The page is blanked before the host's back handling runs, when leaving the
				// screen.
				mWebView.loadUrl("about:blank");
				handled = super.handleOnBackPressed();
			}
		} else {
			mWebView.loadUrl("about:blank");
			handled = super.handleOnBackPressed();
		}
		return handled;
	}
}
