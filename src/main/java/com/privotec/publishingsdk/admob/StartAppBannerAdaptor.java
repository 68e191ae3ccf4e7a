/*
 * Adapts StartApp banner ads into AdMob mediation as a custom event banner. requestBannerAd reads
 * the server parameter and initializes the StartApp SDK when both ids are present. It then wraps a
 * new Banner in a RelativeLayout sized from the requested AdSize and relays the banner's receive,
 * fail and click callbacks to the mediation listener. On success the listener gets the wrapping
 * layout rather than the banner itself, and destroy acts on the Banner stored by the latest
 * request.
 */
package com.privotec.publishingsdk.admob;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

public class StartAppBannerAdaptor implements CustomEventBanner{

	/**
	 * Banner built by the most recent requestBannerAd call; stays null until a request with a
	 * non-empty server parameter runs.
	 */
	private Banner mBanner;
	
	@Override
	public void destroy() {
		if (mBanner != null) {
			mBanner.destroyDrawingCache();
		}
	}

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener,
								final Activity activity,
								String label, 
								String serverParameter,
								AdSize adSize, 
								MediationAdRequest request, 
								Object customEventExtras) {
		// serverParameter is "<developer id>;<app id>"
		if(null!=serverParameter && !serverParameter.isEmpty())
		{
			// For example "dev123;app456" splits into two parts, and StartAppSDK.init is then
			// passed "app456" before "dev123".
			String[] idArray = serverParameter.split(";");
			// A parameter without exactly two non-empty parts skips initialization, but the layout
			// and banner are still built below.
			if (2 == idArray.length && idArray[0].length() > 0 && idArray[1].length() > 0)
			{
				StartAppSDK.init(activity, idArray[1], idArray[0], false);
			}
			
			// Width and height come from the mediation AdSize in pixels, with the height one pixel
			// larger than requested; the same params object is reused for the banner.
			RelativeLayout.LayoutParams full = new RelativeLayout.LayoutParams(adSize.getWidthInPixels(activity),(adSize.getHeightInPixels(activity)+1));
			final RelativeLayout layout = new RelativeLayout(activity);
			
			layout.setLayoutParams(full);
			
			mBanner = new Banner(activity, new BannerListener() {
				@Override
				public void onFailedToReceiveAd(View view) {
					System.out.println("Dana ----->>>>> On Failed to Recieve");
					listener.onFailedToReceiveAd();
				}
				
				@Override
				public void onReceiveAd(View view) {
					System.out.println("Dana ----->>>>> On Recieved");
					// The wrapper layout is handed over, so the mediation listener receives the
					// view that contains the banner.
					listener.onReceivedAd(layout);
				}
				
				@Override
				public void onClick(View view) {
					System.out.println("Dana ----->>>>> On Click");
					listener.onClick();
				}
			});
			
			mBanner.setLayoutParams(full);
			layout.addView(mBanner);
			
		}
		else
		{		
			// A null or empty parameter reports failure at once and no banner is created.
			listener.onFailedToReceiveAd();			
		}

	}

}
