package com.common.app;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.lifecycle.ProcessLifecycleOwner;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * The application Robolectric runs in tests (it takes Test + the manifest's application name):
 * like Android, it creates the manifest's content providers (Firebase's and Facebook's init
 * providers) before the application's own onCreate. Android starts each launch in a new process, while
 * tests share one, so the process lifecycle's activity counts start over as in a new process.
 */
public class TestJCurveApp extends JCurveApp {
    @Override
    public void onCreate() {
        try {
            Object process = ProcessLifecycleOwner.get();
            for (String count : new String[] {"mStartedCounter", "mResumedCounter"}) field(count).setInt(process, 0);
            for (String sent : new String[] {"mPauseSent", "mStopSent"}) field(sent).setBoolean(process, true);
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers)
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
