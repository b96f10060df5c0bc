// Stand-in for the iFlytek cloud speech SDK: a synthesis error.
package com.iflytek.cloud;

public class SpeechError extends Exception {

	public String getPlainDescription(boolean withCode) {
		return getMessage();
	}
}
