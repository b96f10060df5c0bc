// Stand-in for the iFlytek cloud speech SDK: "speaks" a text by reporting begin, then completion after 50 ms a character.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (listener != null) {
			listener.onInit(0);
		}
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startSpeaking(String text, final SynthesizerListener listener) {
		stopSpeaking();
		handler.post(new Runnable() {
			public void run() {
				listener.onSpeakBegin();
			}
		});
		handler.postDelayed(new Runnable() {
			public void run() {
				listener.onCompleted(null);
			}
		}, text.length() * 50L);
		return 0;
	}

	public void stopSpeaking() {
		handler.removeCallbacksAndMessages(null);
	}
}
