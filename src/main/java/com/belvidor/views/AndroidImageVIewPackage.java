/*
 * Hands a React Native host one view manager, AndroidImageVIew, and no native modules.
 */
package com.belvidor.views;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * 注册 RCAndroidImageVIew: the app's React Native host is handed this package.
 */
public class AndroidImageVIewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A new manager is built on each call; ImageViewExample looks it up by the name
        // RCAndroidImageVIew.
        return Collections.singletonList(new AndroidImageVIew());
    }
}
