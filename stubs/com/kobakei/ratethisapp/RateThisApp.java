// Stand-in for com.kobakei.ratethisapp.RateThisApp, which no registry here serves: counts launches
// and days since the first one, and asks once either reaches its Config value.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {
	private static final String PREFS = "RateThisApp";
	private static Config config = new Config(7, 10);

	public static class Config {
		final int installDays;
		final int launchTimes;
		String url;

		public Config(int installDays, int launchTimes) {
			this.installDays = installDays;
			this.launchTimes = launchTimes;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	public static void init(Config config) {
		RateThisApp.config = config;
	}

	public static void onStart(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (!prefs.contains("install_date")) {
			editor.putLong("install_date", System.currentTimeMillis());
		}
		editor.putInt("launch_times", prefs.getInt("launch_times", 0) + 1).apply();
	}

	public static void showRateDialogIfNeeded(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		long days = (System.currentTimeMillis() - prefs.getLong("install_date", System.currentTimeMillis())) / 86400000L;
		if (prefs.getBoolean("opt_out", false)
				|| (prefs.getInt("launch_times", 0) < config.launchTimes && days < config.installDays)) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("Rate this app")
				.setMessage("If you enjoy this app, would you take a moment to rate it?")
				.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("opt_out", true).apply();
						if (config.url != null) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.url)));
						}
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putLong("install_date", System.currentTimeMillis()).putInt("launch_times", 0).apply();
					}
				})
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("opt_out", true).apply();
					}
				})
				.show();
	}
}
