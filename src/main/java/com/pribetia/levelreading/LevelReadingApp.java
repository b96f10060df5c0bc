/*
 * Initializes the speech library with an app id before the base setup runs, then registers
 * SysApplication to receive the lifecycle callbacks of every activity.
 */
package com.pribetia.levelreading;

import android.app.Application;

import com.iflytek.cloud.SpeechUtility;
import com.pribetia.levelreading.util.SysApplication;

public class LevelReadingApp extends Application {

    @Override
    public void onCreate() {
        SpeechUtility.createUtility(LevelReadingApp.this, "appid=" + "YOUR_IFLYTEK_APPID");
        super.onCreate();
        registerActivityLifecycleCallbacks(SysApplication.getInstance());
    }

}
