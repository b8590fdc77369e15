package com.garmeria.entekhab;

import com.garmeria.entekhab.API.ApiDefaults;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.activities.SplashActivity;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.CategoryModel;
import com.garmeria.entekhab.model.ServiceModel;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import portal.NewsPortal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the portal stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected static NewsPortal portal;

    @BeforeClass
    public static void startPortal() throws Exception {
        portal = NewsPortal.start(0);
        System.setProperty("portal.url", portal.baseUrl());
    }

    @AfterClass
    public static void stopPortal() {
        portal.stop();
    }

    @Before
    public void resetAppState() {
        Language.code = "fa";
        ApiDefaults.connectionState = 1;
        MainActivity.bundleCache.clear();
    }

    /** Lets portal calls still running and the lists' saves (a second after each load) end in this test. */
    @After
    public void finishBackgroundWork() throws Exception {
        waitUntil(() -> !portalCallRunning());
        MainActivity.scheduler.schedule(() -> 0, 1100, TimeUnit.MILLISECONDS).get();
        MainActivity.bundleCache.clear();
    }

    /** Runs the main looper, with time for background work, until the condition holds (at most 15 s). */
    protected static boolean waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return condition.call();
    }

    /** Starts the app as the launcher does: SplashActivity (with the given intent, or none), then the MainActivity it opens. */
    protected static MainActivity startApp(Intent launch) throws Exception {
        // Started intents are kept app-wide: one left by a running screen (such as the guide)
        // would be taken for the splash's before it has stored the portal's lists.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step with the app pointed at a portal that holds each request until release opens,
     * then answers it with HTTP 503.
     */
    protected static void withHeldPortal(CountDownLatch release, Step step) throws Exception {
        HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        held.createContext("/", ex -> {
            try {
                release.await();
                ex.sendResponseHeaders(503, -1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                ex.close();
            }
        });
        held.setExecutor(Executors.newCachedThreadPool());
        held.start();
        String url = System.getProperty("portal.url");
        System.setProperty("portal.url", "http://127.0.0.1:" + held.getAddress().getPort());
        try {
            step.run();
        } finally {
            System.setProperty("portal.url", url);
            release.countDown();
            held.stop(0);
        }
    }

    /** OkHttp names its thread after the call it runs. */
    protected static boolean portalCallRunning() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"));
    }

    /** Runs the main looper once no portal call is running, so their callbacks have run. */
    protected static void awaitPortalCalls() throws Exception {
        assertTrue(waitUntil(() -> !portalCallRunning()));
        shadowOf(getMainLooper()).idle();
    }

    /** The placeholder is shown with this message, and with this button text or (null) no button. */
    protected static void assertPlaceholder(View placeholder, String message, String button) {
        assertTrue(placeholder.isShown());
        assertEquals(message, ((TextView) ((ViewGroup) placeholder).getChildAt(0)).getText().toString());
        TextView retry = (TextView) ((ViewGroup) placeholder).getChildAt(1);
        assertEquals(button != null, retry.isShown());
        if (button != null) assertEquals(button, retry.getText().toString());
    }

    /** Stores the given JSON lists as SplashActivity stores the portal's answers. */
    protected static void storeServicesAndCategories(String servicesJson, String categoriesJson) {
        store(new Gson().fromJson(servicesJson, ServiceModel[].class));
        store(new Gson().fromJson(categoriesJson, CategoryModel[].class));
    }

    private static void store(BaseModel[] models) {
        int orderNo = 0;
        for (BaseModel model : models) {
            if (model instanceof ServiceModel) ((ServiceModel) model).setOrderNo(orderNo);
            if (model instanceof CategoryModel) ((CategoryModel) model).setOrderNo(orderNo);
            model.save();
            orderNo++;
        }
    }
}
