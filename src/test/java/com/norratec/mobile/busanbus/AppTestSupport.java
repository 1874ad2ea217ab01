package com.norratec.mobile.busanbus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norratec.mobile.busanbus.database.DBManager;
import com.norratec.mobile.busanbus.utils.AppInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import busstub.BusStubServer;

/**
 * Runs the app as it is joined: the local replacement server from stubs/ on a copy of its shipped
 * data file, pointed at through the busanbus.host setting, and fresh app singletons per test.
 */
public abstract class AppTestSupport {

    /** The data file that the test server reads on every request; tests may rewrite it. */
    static final Path DATA;

    static {
        try {
            DATA = Files.createTempFile("busan-data", ".txt");
            restoreData();
            if (System.getProperty("busanbus.host") == null) {
                HttpServer server = BusStubServer.start(0, DATA);
                System.setProperty("busanbus.host", "127.0.0.1:" + server.getAddress().getPort());
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static void restoreData() throws Exception {
        Files.copy(Paths.get("stubs/server/busan-data.txt"), DATA, StandardCopyOption.REPLACE_EXISTING);
    }

    @Before
    public void resetSingletons() throws Exception {
        // Both keep the first context they were given, which is the previous test's application.
        for (Class<?> c : new Class<?>[]{DBManager.class, AppInfo.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        restoreData();
    }

    static ActivityController<MainActivity> controller;

    static MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds, while the app's tasks work on their threads. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while of real time, so that the tasks under way can end. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("the tasks under way", () -> System.currentTimeMillis() > end);
    }

    /** Searches the station tab for a name that the server's data holds once; returns the result list. */
    static ListView searchOneStation(MainActivity activity, String name) {
        EditText search = activity.findViewById(R.id.edittext_search);
        ListView results = activity.findViewById(R.id.listview_search_result);
        search.setText(name);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the station", () -> results.getAdapter().getCount() == 2);
        return results;
    }

    /** All text shown below a view, one line per TextView. */
    static String text(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
