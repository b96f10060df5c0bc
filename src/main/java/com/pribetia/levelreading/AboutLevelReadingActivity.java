/*
 * Shows a fixed about screen: a custom title bar with the page name, the right title button
 * hidden, a back area that closes the screen, and the app version from Utils.getVersion after the
 * word for version.
 */
package com.pribetia.levelreading;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pribetia.levelreading.util.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于来读书：应用名、版本号和图标
 */
public class AboutLevelReadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.about_levelreading);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_base);
		((TextView)findViewById(R.id.title_base)).setText("关于来读书");
		findViewById(R.id.title_right_button).setVisibility(View.GONE);
		findViewById(R.id.left_return_back_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.textView1)).setText("版本 " + Utils.getVersion(this));
	}

	protected void onResume() {
		super.onResume();
		// onResume and onPause use the same page name, so Umeng analytics can pair the start and
		// end of this page and time the visit.
		MobclickAgent.onPageStart("关于来读书");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于来读书");
		MobclickAgent.onPause(this);
	}
}
