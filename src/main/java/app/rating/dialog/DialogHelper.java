/*
 * Builds a two-button rating dialog, themed or not, and shows it at once. Both public methods pass
 * a fresh builder to build, which only sets the text and buttons. The positive button starts
 * ACTION_VIEW on a market: URI made from the context's own package name. The negative button has
 * no listener, so it only dismisses.
 */
package app.rating.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialogs that ask the user to rate the app. The rate button opens the app's store page.
 */
public class DialogHelper {

	public static void showRatingDialog(Context context) {
		build(new AlertDialog.Builder(context), context).show();
	}

	public static void showStyledDialog(Context context, int style) {
		build(new AlertDialog.Builder(context, style), context).show();
	}

	/**
	 * Returns the builder unshown, so the caller chooses the constructor, with or without a theme,
	 * and calls show itself.
	 */
	private static AlertDialog.Builder build(AlertDialog.Builder builder, final Context context) {
		return builder.setTitle("Rate this app")
				.setMessage("Enjoying the translator? Please rate it in the store.")
				.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Runs on the context that built the dialog, so it must be able to start
						// activities; the package name comes from that same context.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNegativeButton("Later", null);
	}
}
