/*
 * Shows a WebView and a close button over part of the screen, with the URL, position, size, button
 * image and sound file all read from the launching intent's extras. Layout and loading are put off
 * to the first window focus, when the root view has its measured size. Every navigation except
 * mailto: goes first to WebViewJniBridge; if the bridge claims it, the activity finishes and the
 * bridge is told through onWebViewClosed. closeActivity, the back key and a new intent with the
 * finish extra all close through stopWebView.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.privotec.mobile.acs.services.RepositoryService;
import com.privotec.mobile.acs.services.WebViewJniBridge;
import com.privotec.mobile.acs.services.di.DI;
import com.privotec.mpandroid.R;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class WebViewActivity extends Activity {
	
	/**
	 * Makes the setup in onWindowFocusChanged run only once, even though focus can return many
	 * times.
	 */
	private boolean mWasInitialized = false;
	
	/**
	 * Filled from the closeBtnSoundFile extra during the first focus setup and passed to the
	 * bridge on every close.
	 */
	String mSoundFile = "";
	
	/**
	 * Returns decoded names in first-seen order with duplicates dropped, so a=1&b&a=2 gives a, b.
	 * A name ends at '=', or at the next '&' when '=' is missing or lies beyond it.
	 */
	final Set<String> getQueryParameterNames(Uri uri) {

        if (uri.isOpaque())
        {
                return Collections.emptySet(); // an opaque URI (tel:, sms:) has no query
        }
    
        String query = uri.getEncodedQuery();
        if (query == null)
        {
                return Collections.emptySet();
        }
    
        Set<String> set = new LinkedHashSet<String>();
        int start = 0;
        do
        {
                int end = query.indexOf('&', start);
                if (end == -1)
                {
                        end = query.length();
                }
                int separator = query.indexOf('=', start);
                if (separator > end || separator == -1)
                {
                        separator = end;
                }
                set.add(Uri.decode(query.substring(start, separator)));
                start = end + 1;
        }
        while (start < query.length());
        
        return Collections.unmodifiableSet(set);
	}

	/**
	 * Finishes first, then reports the close with true as the second argument.
	 */
	private void stopWebView()
	{
		finish();
		
		new WebViewJniBridge().onWebViewClosed(mSoundFile, true);
	}
	
	public void closeActivity(View view)
	{
		stopWebView();
	}
	
	@Override
	public void onBackPressed() {
		stopWebView();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {

		// Only an intent with finish set to true closes the activity; any other new intent is
		// ignored.
		if(intent.getBooleanExtra("finish", false))
		{
			stopWebView();
		}
	}

	public void onWindowFocusChanged (boolean hasFocus)
	{
		if (hasFocus && !mWasInitialized)
		{
			WebView webView = this.findViewById(R.id.theWebView);
			
			webView.setWebViewClient(new WebViewClient(){

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// mailto: links are neither loaded nor passed to the bridge, and since true is
					// still returned, the tap does nothing.
					if(!url.startsWith("mailto:"))
					{
						Uri lUri = Uri.parse(url);
						String lScheme = lUri.getScheme();
						
						Set<String> lNamesSet = getQueryParameterNames(lUri);
						String[] params = new String[lNamesSet.size()];
						String[] paramNames = new String[lNamesSet.size()];
						
						int i = 0;
						for (String paramName : lNamesSet) {
							paramNames[i] = paramName;
							// getQueryParameter yields the first value for a name, so for a=1&a=2
							// the bridge receives a with 1.
							params[i] = lUri.getQueryParameter(paramNames[i]);
							i++;
						}
	
						WebViewJniBridge wb = new WebViewJniBridge();
						if(wb.shouldOverrideUrlLoading(
								lScheme,
								paramNames,
								params))
						{
							finish();
							// The second argument is false only for the moreapps scheme, compared
							// ignoring case.
							wb.onWebViewClosed(mSoundFile, lScheme.equalsIgnoreCase("moreapps") == false);
						}
						else
						{
							view.loadUrl(url);
						}
					}
					
					// Always true, so the WebView never navigates by itself; pages load only
					// through the loadUrl calls here.
					return true;
				}
			});
	
			float rootWidth = webView.getRootView().getWidth();
			float rootHeight = webView.getRootView().getHeight();
			WebViewJniBridge wb = new WebViewJniBridge();
			// Actual size over design size: a 1080-wide root with a design width of 540 gives 2,
			// which is used only to scale the close button.
			float xScale = rootWidth / wb.getDesignResolutionWidth();
			float yScale = rootHeight / wb.getDesignResolutionHeight();
			
			Bundle bundle = getIntent().getExtras();
			String lUrl = bundle.getString("url");
			
			float lX = bundle.getFloat("x");
			float lY = bundle.getFloat("y");
			
			float lWidth = bundle.getFloat("width");
			float lHeight = bundle.getFloat("height");
			
			float closeBtnX = bundle.getFloat("closeBtnX");
			float closeBtnY = bundle.getFloat("closeBtnY");
			
			String closeBtnFilename = bundle.getString("closeBtnFilename");
			
			mSoundFile = bundle.getString("closeBtnSoundFile");
			
			// WEBVIEW
			// positions and sizes are given in percent of the root view
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
            // Centers the view at lX, lY percent, with Y counted from the bottom: lX 50 and lWidth
            // 80 on a 1000 px root give left and right margins of 100.
            params.setMargins((int)((lX - lWidth / 2.0f) * rootWidth / 100.0), (int)((100.0f - lY - lHeight / 2.0f) * rootHeight / 100.0), (int)((100.0f - lX - lWidth / 2.0f) * rootWidth / 100.0), (int)((lY - lHeight / 2.0f) * rootHeight / 100.0));
            
            webView.setLayoutParams(params);
            
    		// CLOSE BUTTON
    		ImageButton closeButton = this.findViewById(R.id.closeButton);
			Bitmap resultBitmap = BitmapFactory.decodeFile(DI.getRootInjector().getInstance(RepositoryService.class).resolveFilename(closeBtnFilename));
    		closeButton.setImageBitmap(resultBitmap);
    		ViewGroup.MarginLayoutParams closeBtnParams = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
    		
			int w = (int)(resultBitmap.getWidth() * xScale);
			int h = (int)(resultBitmap.getHeight() * yScale);
			
            // Uses the same centering as the WebView, less half the scaled button size: closeBtnX
            // 90, root width 1000 and w 60 give left 870 and right 70.
            closeBtnParams.setMargins((int)(closeBtnX * rootWidth / 100.0 - w / 2), (int)((100.0f - closeBtnY) * rootHeight / 100.0 - h / 2), (int)(rootWidth * (100.0f - closeBtnX) / 100.0 - w / 2), (int)(rootHeight * closeBtnY / 100.0 - h / 2));
            
            closeButton.setLayoutParams(closeBtnParams);
            
			webView.getParent().requestLayout();
			
			webView.loadUrl(lUrl);

			mWasInitialized = true;
		}
	}
	
}
