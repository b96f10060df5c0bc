// Stand-in for ShareSDK's one-key share panel: show() hands title, text and the image path to Android's own share chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String title;
	private String text;
	private String imagePath;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	/** A file:// image cannot be handed to other apps (FileUriExposedException), so its path goes as a plain extra. */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra("imagePath", imagePath);
		Intent chooser = Intent.createChooser(intent, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
