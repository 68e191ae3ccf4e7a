/*
 * Drives the AdMob custom-event adaptors as mediation calls them and records every listener
 * callback, in order, in heard. Interstitial adaptors are requested, shown, and dismissed by
 * clicking the view they add to the content frame. The banner adaptor is requested, and its view
 * is measured and clicked. A second test gives each adaptor an empty server parameter and expects
 * one failure from each.
 */
package com.privotec.publishingsdk.admob;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.privotec.mobile.services.customadsadaptors.admob.InMobiInterstitialAdaptor;
import com.privotec.mobile.services.customadsadaptors.admob.MillenialInterstitialAdaptor;
import com.privotec.publishingsdk.core.PSDKTestSupport;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The AdMob custom-event adaptors, driven as AdMob's mediation drives them. */
public class AdMobAdaptorsTest extends PSDKTestSupport {
    /**
     * Each listener callback appends its name here in arrival order. The tests compare the whole
     * list, so extra or repeated callbacks fail them.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();
    /**
     * Keeps the banner view passed to onReceivedAd for the size and click checks.
     */
    private View mReceivedBanner;

    private final CustomEventInterstitialListener interstitialListener = new CustomEventInterstitialListener() {
        @Override public void onReceivedAd() { heard.add("received"); }
        @Override public void onFailedToReceiveAd() { heard.add("failed"); }
        @Override public void onPresentScreen() { heard.add("present"); }
        @Override public void onDismissScreen() { heard.add("dismiss"); }
        @Override public void onLeaveApplication() { heard.add("leave"); }
    };

    private final CustomEventBannerListener bannerListener = new CustomEventBannerListener() {
        @Override public void onReceivedAd(View view) { mReceivedBanner = view; heard.add("received"); }
        @Override public void onFailedToReceiveAd() { heard.add("failed"); }
        @Override public void onClick() { heard.add("click"); }
    };

    private void requestShowAndDismiss(CustomEventInterstitial adaptor, String serverParameter) throws Exception {
        // Cleared first, so each adaptor's check sees only its own callbacks.
        heard.clear();
        adaptor.requestInterstitialAd(interstitialListener, activity, "interstitial", serverParameter, new MediationAdRequest(), null);
        await(() -> heard.contains("received"));

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The child count before showing is the index of the view the interstitial adds. Clicking
        // that view must dismiss the ad and remove it, bringing the count back.
        int shownBefore = content.getChildCount();
        adaptor.showInterstitial();
        await(() -> heard.contains("present"));
        content.getChildAt(shownBefore).performClick();

        // Only received, present and dismiss may be heard, so a leave callback here would fail the
        // test.
        assertEquals(List.of("received", "present", "dismiss"), heard);
        assertEquals(shownBefore, content.getChildCount());
    }

    @Test
    public void adaptorsLoadTheirNetworksAdsAndShowAndDismissInterstitials() throws Exception {
        // Each adaptor gets a non-empty server parameter in the form it parses, unlike the empty
        // one in the failure test.
        requestShowAndDismiss(new StartAppInterstitialAdaptor(), "101234567;202345678");
        requestShowAndDismiss(new InMobiInterstitialAdaptor(), "4028cb8b2c3a0b45012c406824e800ba");
        requestShowAndDismiss(new MillenialInterstitialAdaptor(), "28911");

        heard.clear();
        new StartAppBannerAdaptor().requestBannerAd(bannerListener, activity, "banner", "101234567;202345678", AdSize.BANNER, new MediationAdRequest(), null);
        await(() -> heard.contains("received"));
        // The banner's width must equal AdMob's BANNER size in pixels for this activity.
        assertEquals(AdSize.BANNER.getWidthInPixels(activity), mReceivedBanner.getLayoutParams().width);
        ((ViewGroup) mReceivedBanner).getChildAt(0).performClick();
        // Clicking the banner's first child must report a click after received, and nothing else.
        assertEquals(List.of("received", "click"), heard);
    }

    @Test
    public void emptyServerParameterFailsEveryAdaptor() throws Exception {
        StartAppBannerAdaptor banner = new StartAppBannerAdaptor();
        banner.requestBannerAd(bannerListener, activity, "banner", "", AdSize.BANNER, new MediationAdRequest(), null);
        // The banner is destroyed straight after its request, yet its failure still counts among
        // the four.
        banner.destroy();
        for (CustomEventInterstitial adaptor : List.of(new StartAppInterstitialAdaptor(), new InMobiInterstitialAdaptor(), new MillenialInterstitialAdaptor())) {
            adaptor.requestInterstitialAd(interstitialListener, activity, "interstitial", "", new MediationAdRequest(), null);
        }

        // One banner and three interstitials give four failures, which may arrive after the
        // requests return, so await runs before the list is compared.
        await(() -> heard.size() == 4);
        assertEquals(List.of("failed", "failed", "failed", "failed"), heard);
    }
}
