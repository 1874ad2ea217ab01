/*
 * Reports on standard output what the first screen shows: the title, the tabs with the selected
 * one marked, the text of any open notice dialog, the main content's text and the number of list
 * rows. It then renders the window into a bitmap and writes it as a PNG under target.
 */
package com.norratec.mobile.busanbus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.norratec.mobile.busanbus.utils.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (tools/start.sh): Robolectric, the app's host here, launches MainActivity against the
 * server that busanbus.host names, lets the first screen settle, prints it and saves a screenshot.
 * Not part of the test run: its name matches no test pattern.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        MainActivity activity = startApp();
        // It waits for the server info and then for the recent list's adapter, so the report
        // reflects the settled screen.
        waitFor("the server info", () -> !AppInfo.getInstance(activity).getPreferencesNewVersionName().isEmpty());
        ListView list = activity.findViewById(R.id.listview_search_result);
        waitFor("the recent list", () -> list.getAdapter() != null);

        ActionBar actionBar = activity.getSupportActionBar();
        System.out.println("== Title: " + activity.getTitle());
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            System.out.println("== Tab: " + actionBar.getTabAt(i).getText() + (actionBar.getTabAt(i) == actionBar.getSelectedTab() ? " (selected)" : ""));
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only dialog fragments that hold a live Dialog are printed.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                System.out.println("== Notice dialog:\n" + text(((DialogFragment) fragment).getDialog().getWindow().getDecorView()));
            }
        }
        System.out.println("== Screen:\n" + text(activity.findViewById(R.id.main_content)));
        System.out.println("== List rows: " + list.getAdapter().getCount());

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The class's NATIVE graphics mode makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png);
    }
}
