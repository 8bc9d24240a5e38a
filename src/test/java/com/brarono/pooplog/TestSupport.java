package com.brarono.pooplog;

import android.provider.Settings;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import billing.BillingManager;
import data.db.AppDatabase;

/**
 * What a device gives each start of the app. Robolectric keeps static state between tests in one
 * sandbox and starts no content providers: FreshProcess clears the process-wide singletons before
 * each test's application is created, and startProcess starts the manifest's providers before the
 * first activity.
 */
public final class TestSupport {

    private TestSupport() {
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Registered in META-INF/services; Robolectric runs it before creating the application. */
    public static final class FreshProcess implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            try {
                set(AppDatabase.class, null, "instance", null);
                BillingManager.getInstance().setProductsForTest();
                BillingManager.getInstance().setPurchasesForTest();
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
                set(ProcessLifecycleOwner.class, owner, "mRegistry", new LifecycleRegistry(owner));
                set(ProcessLifecycleOwner.class, owner, "mStartedCounter", 0);
                set(ProcessLifecycleOwner.class, owner, "mResumedCounter", 0);
                set(ProcessLifecycleOwner.class, owner, "mPauseSent", true);
                set(ProcessLifecycleOwner.class, owner, "mStopSent", true);
                Field cache = FileProvider.class.getDeclaredField("sCache");
                cache.setAccessible(true);
                ((Map<?, ?>) cache.get(null)).clear();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The manifest's content providers, which a device starts before the first activity, and the
     * device's android id.
     */
    public static void startProcess() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Robolectric.setupContentProvider(FileProvider.class);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.brarono.pooplog.lifecycle-process");
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.brarono.pooplog.com.squareup.picasso");
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.brarono.pooplog.androidx-startup");
    }
}
