// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd (ads are not rebuilt
// here): loading reports an empty ad as loaded on the main thread, and show() covers the screen
// with a grey "Ad" placeholder, closed by back, and reports it displayed.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd implements Ad {
	private final Context context;
	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
		this.context = context;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = true;
				if (listener != null) listener.onAdLoaded(InterstitialAd.this);
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public boolean show() {
		if (!loaded) return false;
		loaded = false;
		TextView placeholder = new TextView(context);
		placeholder.setText("Ad");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.DKGRAY);
		placeholder.setTextColor(Color.WHITE);
		Dialog screen = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		screen.setContentView(placeholder);
		screen.show();
		if (listener != null) listener.onInterstitialDisplayed(this);
		return true;
	}
}
