/*
 * Builds Google Mobile Ads banners and interstitials, returning null for premium users unless the
 * app runs in debug, where different unit ids are used. Both banner builders hide the view, start
 * loading, insert it into a layout at the given index and reveal it only once an ad loads.
 * createFullScreenAds shows its interstitial as soon as it loads, records a preference value, and
 * schedules a job when the ad is closed. createFullScreenAdsForSearch only loads, leaving showing
 * to the caller.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.Manager;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.UI.AppController;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.JobScheduler;

public class AdsManager {

	public static AdView createBannerAds(Context ctx, LinearLayout linearLayout, int index, AdSize adSize){
		// Callers must handle null: premium users get no banner unless the debug check is true.
		if(LicenseManager2.isPremium(ctx) && !Utils.APPINDEBUG(ctx))
			return null;

		final AdView mAdView = new AdView(ctx);
        // Kept GONE until onAdLoaded, so a failed load leaves no empty slot in the layout.
        mAdView.setVisibility(View.GONE);
        mAdView.setAdSize(adSize);
        if(Utils.APPINDEBUG(ctx)){
        	mAdView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        } else {
        	mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        }
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AD", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.d("AD", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("AD", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d("AD", "onAdClosed");
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        // Added to the layout after the load starts but while still hidden, so a later successful
        // load simply makes it visible in place.
        linearLayout.addView(mAdView, index);
        return mAdView;
	}
	
	public static PublisherAdView createPublishedBannerAds(Context ctx, LinearLayout linearLayout, int index, AdSize adSize){
		// Unlike the other builders, this one also returns null whenever AppController.enabled is
		// false, whatever the premium state.
		if((LicenseManager2.isPremium(ctx) && !Utils.APPINDEBUG(ctx)) || !AppController.enabled)
			return null;

		final PublisherAdView mAdView = new PublisherAdView (ctx);
        mAdView.setVisibility(View.GONE);
        // A single size is passed to the varargs setter, so only that size is requested.
        mAdView.setAdSizes(adSize);
        if(Utils.APPINDEBUG(ctx)){
        	mAdView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        } else {
        	mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        }
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AD", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.d("AD", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("AD", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d("AD", "onAdClosed");
            }
        });

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        linearLayout.addView(mAdView, index);
        return mAdView;
	}
	
	public static PublisherInterstitialAd createFullScreenAds(final Context ctx){		
		if(LicenseManager2.isPremium(ctx) && !Utils.APPINDEBUG(ctx))
			return null;

		final PublisherInterstitialAd mAdView = new PublisherInterstitialAd(ctx);
		if(Utils.APPINDEBUG(ctx)){
			mAdView.setAdUnitId("/6499/example/interstitial");
        } else {
        	mAdView.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        }
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
				// Writes 1L to the preference before showing, so the value is recorded each time
				// an interstitial from this builder loads.
				Preferences.setlastespecialfunctiontime (1L);
				// Shown the moment loading finishes, so the ad appears whenever the network
				// responds, not at a point the caller chooses.
				mAdView.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AD", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.d("AD", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("AD", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d("AD", "onAdClosed");
                // Closing the ad schedules the "adst-job" through JobScheduler with false as its
                // flag.
                JobScheduler.scheduleAdsJob (ctx, "adst-job", Boolean.valueOf(false));
            }
        });

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        return mAdView;
   }	
	
	/**
	 * No listener is attached, so nothing shows this ad automatically; the caller holds the
	 * returned object and must show it once loaded.
	 */
	public static PublisherInterstitialAd createFullScreenAdsForSearch(final Context ctx){		
		if(LicenseManager2.isPremium(ctx) && !Utils.APPINDEBUG(ctx))
			return null;

		final PublisherInterstitialAd mAdView = new PublisherInterstitialAd(ctx);
		if(Utils.APPINDEBUG(ctx)){
			mAdView.setAdUnitId("/6499/example/interstitial");
        } else {
        	mAdView.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        }

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        return mAdView;
   }
}
