// Stand-in for the iFlytek cloud speech SDK: the SDK's start-up call, which needs nothing here.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	public static void createUtility(Context context, String params) {
	}
}
