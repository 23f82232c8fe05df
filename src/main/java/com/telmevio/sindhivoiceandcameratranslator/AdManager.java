/*
 * Loads Facebook Audience Network ads into one activity: a 50dp banner added to the layout's
 * banner_container, and an interstitial that shows itself as soon as it finishes loading. The
 * interstitial must be created (loadAds does this first) before reloadInterstitialAd does
 * anything, because that method returns early while the field is null. Interstitial errors appear
 * as a long toast.
 */
package com.telmevio.sindhivoiceandcameratranslator;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class AdManager {

	private final Activity activity;
	private InterstitialAd interstitialAd;

	public AdManager(Activity _activity){
		activity = _activity;
	}

	/**
	 * Searches the activity's content view for banner_container; on a layout without one this
	 * returns null and showBannerAd creates no ad.
	 */
	private LinearLayout findBannerContainer(Activity act){
		return act.getWindow().getDecorView().findViewById(android.R.id.content).findViewById(R.id.banner_container);
	}

	public void showBannerAd(){

		LinearLayout bannerContainer = findBannerContainer(activity);
		if (bannerContainer == null){
			return;
		}
		AdView bannerAd = new AdView(activity, activity.getString(R.string.fb_banner_ids), AdSize.BANNER_HEIGHT_50);

		bannerContainer.addView(bannerAd);
		bannerAd.loadAd();


	}

	public void loadAds(){
		createInterstitialAd();
		reloadInterstitialAd();
	}

	public void createInterstitialAd(){
		interstitialAd = new InterstitialAd(activity, activity.getString(R.string.fb_interstitial_ids));

		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {

			}

			@Override
			public void onError(Ad ad, AdError adError) {
				Toast.makeText(activity, "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Show the ad when it's done loading.
				if (interstitialAd != null && interstitialAd.isAdLoaded()) {
					interstitialAd.show();
				}
			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Ad impression is logged.
			}
		});
	}

	/**
	 * Does nothing before createInterstitialAd has run, and skips the request while an ad is
	 * already loaded.
	 */
	void reloadInterstitialAd(){
		if(interstitialAd == null)
			return;

		if (!interstitialAd.isAdLoaded()) {
			interstitialAd.loadAd();
		}
	}

}
