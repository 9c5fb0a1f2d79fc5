/*
 * Application class that sets up libraries when the process starts, keeps the application context
 * and the most recently resumed activity in static fields, and reacts to the whole app moving
 * between foreground and background. As an observer of the process lifecycle, it schedules the
 * cart reminder on ON_STOP and cancels it on ON_START. On ON_STOP it may also finish the current
 * activity's task affinity when DataManagerHelper allows it. Other classes such as WishIntegration
 * read the context through getAppContext, so they work only after onCreate.
 */
package com.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.common.app.Integrations.CartReminderIntegration;
import com.common.app.Integrations.IntegrationUtil;
import com.common.app.block.utility.PicassoImageLoadingService;
import com.common.app.managers.DataManagerHelper;
import com.common.app.utils.ObjectUtil;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.intercom.android.sdk.Intercom;

import net.danlew.android.joda.JodaTimeAndroid;

import ss.com.bannerslider.Slider;

public class JCurveApp extends MultiDexApplication implements LifecycleObserver {

    /**
     * Null until onCreate assigns it.
     */
    static Context mAppContext;
    private static Activity mCurrentActivity = null;

    /**
     * Only onActivityResumed does anything; it keeps mCurrentActivity pointing at the last
     * activity that resumed.
     */
    Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Slider.init(new PicassoImageLoadingService(this));
        JodaTimeAndroid.init(this);
        // Set before the integration code below and before lifecycle callbacks can fire, because
        // those read it through getAppContext.
        JCurveApp.mAppContext = this;

        if (DataManagerHelper.getInstance().isSupportIntercom()) {
            Intercom.initialize(this, DataManagerHelper.getInstance().getIntercomAPIKey(), DataManagerHelper.getInstance().getIntercomClientId());
        }

        // The font setup runs only when this switch is true; IntegrationUtil returns false, so the
        // block is skipped.
        if (IntegrationUtil.getInstance(this).isSupportPortrait()) {
            ViewPump.init(ViewPump.builder()
                    .addInterceptor(new CalligraphyInterceptor(
                            new CalligraphyConfig.Builder()
                                    .setDefaultFontPath("fonts/avenir_normal.otf")
                                    .setFontAttrId(R.attr.fontPath)
                                    .build()))
                    .build());
        }

        //Lifecycle hooks
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Without this, mCurrentActivity would stay null and the background finish below would
        // never run.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    public static Context getAppContext() {
        return JCurveApp.mAppContext;
    }

    /**
     * The process lifecycle sends ON_STOP once, shortly after the last visible activity stops,
     * rather than once for each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        Log.d("MyApp", "App in background");
        CartReminderIntegration.getInstance(mAppContext).scheduleCartReminderIfNecessary();

        // finishAffinity closes the current activity and the activities below it in the same task
        // that share its affinity.
        if (ObjectUtil.isNotNull(mCurrentActivity) && DataManagerHelper.getInstance().isSupportAppKillInBackground()) {
            ActivityCompat.finishAffinity(mCurrentActivity);
        }
    }

    /**
     * Cancels the pending reminder when the app returns to the foreground, so it does not fire
     * while the app is in use.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        CartReminderIntegration.getInstance(mAppContext).clearCartReminderIfNecessary();
        Log.d("MyApp", "App in foreground");
    }

    /**
     * @param activity a reference to current activity which will be saved
     */
    public static void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    /**
     * @return current activity
     */
    public static Activity currentActivity() {
        // Null until the first activity resumes.
        return mCurrentActivity;
    }

}
