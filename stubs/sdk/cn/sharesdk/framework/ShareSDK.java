// Stand-in for the ShareSDK sharing service: its start-up call, which needs nothing here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
