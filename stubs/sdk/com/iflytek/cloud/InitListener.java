// Stand-in for the iFlytek cloud speech SDK: told when the synthesizer is ready (code 0).
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);
}
