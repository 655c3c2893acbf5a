/*
 * Shows an online recharge page in a WebView, loading the URL passed in the launching intent's
 * "website" extra. onCreate clears form data and history first. It then enables JavaScript, turns
 * plugins and file access off and loads the page. Link navigation goes through the inner client,
 * which decides per URL whether the WebView may follow it.
 */
package org.zalvafen.yabba.Screens;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.zalvafen.yabba.R;

@SuppressLint("SetJavaScriptEnabled")
public class ScreenCreditcardRecharge extends BaseScreen {
	private static final String TAG = ScreenCreditcardRecharge.class.getCanonicalName();
	
	protected String web;
	 
	public ScreenCreditcardRecharge() {
		super(SCREEN_TYPE.CREDITCARD_RECHARGE_T, TAG);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.screen_creditcard_recharge);
		 
	    Bundle extras = getIntent().getExtras(); 
	    if(extras !=null){
	    	web = extras.getString("website");  
	    	Log.d(TAG, "website: " + web);
	    }
	    	    
	    WebView creditCardWebView = (WebView)this.findViewById(R.id.screen_creditcard_recharge_webview);
	    	        
        creditCardWebView.clearFormData();
        creditCardWebView.clearHistory();
        creditCardWebView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = creditCardWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setAllowFileAccess(false);
        creditCardWebView.loadUrl(web);

        // Passing true also removes cached files on disk, not only the in-memory cache.
        creditCardWebView.clearCache(true);	  
	}
	
	
	// Only lets the WebView navigate within the recharge host; any other host is blocked
	private class MyWebViewClient extends WebViewClient {
		
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	String host = Uri.parse(url).getHost();
        	// Returning false lets the WebView load the URL itself; returning true cancels the
        	// load.
        	boolean loadUrl = true;
            if (host != null && host.equals("www.payments.example")) {
            	loadUrl = false;
            } else {
                Log.d(TAG, "shouldOverrideUrlLoading trying to redirect to illegal host ");
            }
            return loadUrl;
        }
    }
}
