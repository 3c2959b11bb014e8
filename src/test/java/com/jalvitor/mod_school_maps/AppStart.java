/*
 * Starts the notice server on the port of the app's notice URL, serving replies from
 * stubs/replies, launches MainActivity as the launcher would, and runs the main looper for one
 * simulated second so the reply takes effect. It then stops the server, draws the window's decor
 * view into a bitmap saved as target/start-screen.png, and prints the text of every shown TextView
 * in the view tree.
 */
package com.jalvitor.mod_school_maps;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import noticeserver.NoticeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

/** The host's part: starts the app as the launcher would, with the notice server replacement. Not a test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String notices = RuntimeEnvironment.getApplication().getString(R.string.Yzkatuch0lybyx);
        // Only the port is taken from the URL; the server itself always binds to localhost.
        HttpServer server = NoticeServer.start(Uri.parse(notices).getPort(), Paths.get("stubs/replies"));
        MainActivity activity = MainActivityTest.launch();
        // Runs main-thread tasks posted up to one second ahead, so delayed work started by the
        // reply happens before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        server.stop(0);

        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // A TextView that is not shown prints nothing and, being no ViewGroup, is not searched
        // further; Buttons are TextViews, so their labels print too.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
