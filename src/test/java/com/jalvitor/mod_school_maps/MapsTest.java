/*
 * Robolectric tests, in native graphics mode so bitmaps hold real pixels, for the map screens.
 * Each of the twelve main-screen buttons opens MapViewerActivity with its row number, and the
 * viewer shows the matching asset image. MapLoadingActivity shows its map, runs a progress
 * sequence that finishes off the main thread, then lets its detail button open the viewer and
 * reset the screen.
 */
package com.jalvitor.mod_school_maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest {

    /**
     * Compares the pixels of the image view's drawable with the asset decoded anew; without native
     * graphics these bitmaps would hold no real pixels to compare.
     */
    private static void assertShowsAsset(android.app.Activity activity, String asset) throws Exception {
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.cyzutzici6sx)).getDrawable()).getBitmap();
        assertTrue(asset, shown.sameAs(BitmapFactory.decodeStream(activity.getAssets().open(asset))));
    }

    @Test
    public void mapButtonsOpenViewerShowingTheirMap() throws Exception {
        MainActivity main = MainActivityTest.launch();
        int[] buttons = {R.id.cimhfffid3jcm, R.id.g9wq65qiotcpi8, R.id.flqelrn0wa, R.id.Skyguxt3,
                R.id.boch7mv5b8x91, R.id.E8cxxdagawpwtnuzj, R.id.Zo2tkamscqn9, R.id.ik771vdonpjg,
                R.id.Xjiax4wmny, R.id.Dsugcwy, R.id.uqdanz9dsyuu7nehp, R.id.gqh5dpoo3jorpgle};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(MapViewerActivity.class.getName(), intent.getComponent().getClassName());
            // Both buttons of a row send the same number, i / 2 + 1, so indexes 4 and 5 both send
            // "3".
            assertEquals(String.valueOf(i / 2 + 1), intent.getStringExtra("py5py0hdu6v3kuvw"));
        }
        // The first button of row 3; its viewer must show that row's asset image.
        main.findViewById(R.id.boch7mv5b8x91).performClick();
        MapViewerActivity viewer = Robolectric.buildActivity(MapViewerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertShowsAsset(viewer, "main/vmveeuf43.jpg");
    }

    @Test
    public void downloadRunsTwoPassesThenDetailOpensTheMap() throws Exception {
        MapLoadingActivity loading = Robolectric.buildActivity(MapLoadingActivity.class,
                new Intent().putExtra("py5py0hdu6v3kuvw", "2")).setup().get();
        // The loading screen for map 2 shows that map's image before any download starts.
        assertShowsAsset(loading, "main/vmveeuf22.jpg");
        View start = loading.findViewById(R.id.N2nj77gswykkxce);
        View detail = loading.findViewById(R.id.loia1nzwg5t2c0);
        ProgressBar progressBar = (ProgressBar) loading.findViewById(R.id.c3otdqlf0);
        TextView progressText = (TextView) loading.findViewById(R.id.xilepdmpl);
        assertEquals(View.INVISIBLE, detail.getVisibility());

        start.performClick();
        // Start disables itself so a second click cannot begin another run.
        assertFalse(start.isEnabled());
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        long deadline = System.currentTimeMillis() + 10000;
        // Progress runs in real time off the main thread, so the test waits up to 10 seconds,
        // draining the looper, until detail becomes visible.
        while (detail.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, detail.getVisibility());
        // When the run ends, the progress text holds the finished string.
        assertEquals(loading.getString(R.string.p4cfxob), progressText.getText().toString());

        detail.performClick();
        Intent intent = shadowOf(loading).getNextStartedActivity();
        assertEquals(MapViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("py5py0hdu6v3kuvw"));
        // Opening the map also resets the screen: bar and detail hidden, text empty and start
        // enabled, ready for another run.
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
        assertEquals(View.INVISIBLE, detail.getVisibility());
        assertEquals("", progressText.getText().toString());
        assertTrue(start.isEnabled());
    }
}
