package com.brarono.pooplog;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import billing.BillingManager;
import data.db.AppDatabase;

/**
 * What a device gives each start of the app: Robolectric keeps static state between tests in one
 * sandbox and starts no content providers, so this clears the process-wide singletons and starts
 * the manifest's providers before the first activity.
 */
public final class TestSupport {

    private TestSupport() {
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * A fresh process: no open database, no purchases, a new process lifecycle that this test's
     * PoopLog observes; then the providers.
     */
    public static void startProcess() throws Exception {
        set(AppDatabase.class, null, "instance", null);
        BillingManager.getInstance().setProductsForTest();
        BillingManager.getInstance().setPurchasesForTest();
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, owner, "mRegistry", new LifecycleRegistry(owner));
        set(ProcessLifecycleOwner.class, owner, "mStartedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "mResumedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "mPauseSent", true);
        set(ProcessLifecycleOwner.class, owner, "mStopSent", true);
        // PoopLog.onCreate registered this test's application with the old registry.
        owner.getLifecycle().addObserver((PoopLog) RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.brarono.pooplog.lifecycle-process");
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.brarono.pooplog.com.squareup.picasso");
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.brarono.pooplog.androidx-startup");
    }
}
