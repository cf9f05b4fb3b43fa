package com.calbevel.benchtools;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: Robolectric hosts the app, which starts as Android starts it (its own
 * BenchToolsApplication, then the launcher MainActivity), against the stubs/ server that
 * StubServerListener started; the app's background work is waited for on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Hosted {
    protected ActivityController<MainActivity> controller;

    /** The launcher activity through its lifecycle up to resumed, its start-up work settled. */
    protected MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return controller.get();
    }

    /** The screen now shown in the activity's content frame. */
    protected static Fragment content(MainActivity activity) {
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (background tasks and server replies land there). */
    protected static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** No background task running or waiting; what the finished ones posted waits on the main looper. */
    protected static boolean backgroundDone() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
    }

    /**
     * Each test gets a fresh app: the background tasks of the last one are let finish, and its
     * database singleton is closed and dropped.
     */
    @After
    public void closeApp() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && !backgroundDone(); Thread.sleep(20)) {
            idle();
        }
        idle();
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DBHelper helper = (DBHelper) instance.get(null);
        if (helper != null) helper.close();
        instance.set(null, null);
    }
}
