/*
 * Each test starts a local NoticeServer with a chosen reply, launches MainActivity and checks what
 * the app did through its views, its regionInfo field, the saved prgd_delegshown preference and
 * the static fields of StartAppSDK and StartAppAd, which record consent, the splash and the
 * interstitial settings. Because those statics outlive an activity and a test, resetAdSdk clears
 * them before each test, and stopServer frees the port after it.
 */
package com.jalvitor.mod_school_maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import noticeserver.NoticeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Gives every serve call a fresh reply folder, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by serve; tests that serve twice stop it first, since a second server on the same port
     * would fail to bind.
     */
    private HttpServer server;

    @Before
    public void resetAdSdk() {
        // Without this reset a splash or consent left by an earlier test would satisfy a later
        // test's assertions.
        StartAppSDK.consent = null;
        StartAppAd.splash = null;
        StartAppAd.autoInterstitial = null;
        StartAppAd.backPresses = 0;
    }

    @After
    public void stopServer() {
        // Tests that never call serve leave it null.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Runs the notice server with this reply kept for the app's key; null keeps none, so it answers 404. */
    private void serve(String reply) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Path replies = folder.newFolder().toPath();
        if (reply != null) {
            // The file is named after the app's key string, so a request whose i parameter equals
            // that key gets this reply.
            Files.write(replies.resolve(context.getString(R.string.Wpbvp6vbuemdaq)), reply.getBytes("UTF-8"));
        }
        server = NoticeServer.start(Uri.parse(context.getString(R.string.Yzkatuch0lybyx)).getPort(), replies);
    }

    /** Launches the start screen as the launcher does and lets its worker thread's message reach the main thread. */
    static MainActivity launch() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // setup runs create, start, resume and visible, so the activity's worker starts its
        // request here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        long deadline = System.currentTimeMillis() + 10000;
        // The worker runs on a real thread, so the loop sleeps and drains the paused main looper
        // until regionInfo is set or 10 seconds pass; the activity is returned either way, so a
        // missing value fails an assertion instead of hanging.
        while (activity.regionInfo == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * False when the preference was never written, that is, when the consent question was never
     * answered.
     */
    private static boolean consentSaved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prgd_myprefs", Context.MODE_PRIVATE)
                .getBoolean("prgd_delegshown", false);
    }

    /**
     * Clearing both the preference and the static makes the next launch ask again, as on a first
     * run.
     */
    private static void forgetConsent() {
        RuntimeEnvironment.getApplication().getSharedPreferences("prgd_myprefs", Context.MODE_PRIVATE)
                .edit().clear().commit();
        StartAppSDK.consent = null;
    }

    /**
     * Only a showing dialog that holds the consent accept button counts, so notice or offline
     * alerts yield null.
     */
    private static Dialog consentDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.ktyjzgckzpca) != null ? dialog : null;
    }

    @Test
    public void startScreenShowsSixNumberedMapRows() throws Exception {
        MainActivity activity = launch();
        // Each pair is one row: a labelled map button, then an Open button; row index 2, for
        // example, must read the label string followed by " 3".
        int[][] rows = {{R.id.cimhfffid3jcm, R.id.g9wq65qiotcpi8}, {R.id.flqelrn0wa, R.id.Skyguxt3},
                {R.id.boch7mv5b8x91, R.id.E8cxxdagawpwtnuzj}, {R.id.Zo2tkamscqn9, R.id.ik771vdonpjg},
                {R.id.Xjiax4wmny, R.id.Dsugcwy}, {R.id.uqdanz9dsyuu7nehp, R.id.gqh5dpoo3jorpgle}};
        for (int i = 0; i < rows.length; i++) {
            Button first = (Button) activity.findViewById(rows[i][0]);
            Button second = (Button) activity.findViewById(rows[i][1]);
            assertEquals(activity.getString(R.string.Vrmgbct) + " " + (i + 1), first.getText().toString());
            assertEquals("Open", second.getText().toString());
        }
    }

    @Test
    public void euRegionAsksConsentOnceThenStartsAds() throws Exception {
        // The reply is a status line, then a region line; with 1:FR the consent question must
        // appear.
        serve("0\n1:FR\n");
        launch();
        // Ads wait for the answer: no splash is requested while the dialog is open.
        assertNull(StartAppAd.splash);
        consentDialog().findViewById(R.id.ktyjzgckzpca).performClick();
        assertEquals(true, StartAppSDK.consent);
        assertTrue(consentSaved());
        assertNotNull(StartAppAd.splash);
        // Accepting also sets the interstitial interval, checked here as 64 seconds.
        assertEquals(64, StartAppAd.autoInterstitial.secondsBetweenAds);

        StartAppAd.splash = null;
        // With the answer saved, the next launch shows no dialog and requests the splash straight
        // away.
        launch();
        assertNull(consentDialog());
        assertNotNull(StartAppAd.splash);

        forgetConsent();
        launch();
        // Declining is stored too: the flag is saved, with consent false.
        consentDialog().findViewById(R.id.Exeakxyh0d7).performClick();
        assertEquals(false, StartAppSDK.consent);
        assertTrue(consentSaved());

        forgetConsent();
        launch();
        // Dismissing with back counts as declining; the idle lets the dismissal reach the app
        // before the checks.
        consentDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, StartAppSDK.consent);
        assertTrue(consentSaved());
    }

    @Test
    public void serverRegionOutsideEuOverridesLocaleAndSkipsConsent() throws Exception {
        // The locale alone would give 1:DE, as failedRequestKeepsLocalRegion shows; the server's
        // 0:DE must win.
        RuntimeEnvironment.setQualifiers("de-rDE");
        serve("0\n0:DE\n");
        assertEquals("0:DE", launch().regionInfo);
        assertNull(consentDialog());
        // Without the question nothing is saved and no consent is handed over, yet ads start.
        assertFalse(consentSaved());
        assertNull(StartAppSDK.consent);
        assertNotNull(StartAppAd.splash);

        server.stop(0);
        StartAppAd.splash = null;
        // Status 1 with no region line leaves regionInfo empty, not null, and ads still start
        // without asking.
        serve("1\n");
        assertEquals("", launch().regionInfo);
        assertNull(consentDialog());
        assertNotNull(StartAppAd.splash);
    }

    @Test
    public void failedRequestKeepsLocalRegion() throws Exception {
        // No server is running: the request fails and the default test locale gives 0:US with no
        // consent question.
        assertEquals("0:US", launch().regionInfo);
        assertNull(consentDialog());

        RuntimeEnvironment.setQualifiers("de-rDE");
        // A 404 counts as a failed request, so the locale value 1:DE is kept and consent is asked.
        serve(null);
        assertEquals("1:DE", launch().regionInfo);
        assertNotNull(consentDialog());
        server.stop(0);

        // A first line that is no status is also treated as a failure, so the reply's 0:US is
        // ignored.
        serve("not a status\n0:US\n");
        assertEquals("1:DE", launch().regionInfo);
    }

    @Test
    public void status3WithMarketLinkOpensLinkDialog() throws Exception {
        // Status 3 followed by notice lines: a marker, title, message and a market link.
        serve("3\n0:US\nnotice\nNew maps\nGet them now\nmarket://details?id=maps\n");
        MainActivity activity = launch();
        assertNotNull(StartAppAd.splash);
        // The notice is delayed: nothing shows until the clock advances 264 ms.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(264));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New maps", ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Get them now", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the link with ACTION_VIEW.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=maps"), view.getData());

        server.stop(0);
        // The same notice under status 1 opens no new dialog, so the latest dialog is still the
        // one from the first launch.
        serve("1\n0:US\nnotice\nNew maps\nGet them now\nmarket://details?id=maps\n");
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(alert, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noNetworkShowsOfflineDialogWithoutRequest() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app makes no request; the server runs only to show that no
        // reply arrives, so regionInfo stays null.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        serve("0\n0:US\n");
        // Built directly rather than through launch, whose loop would wait 10 seconds for a
        // regionInfo that never comes.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Half a second gives any worker time to post before the looper is drained.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.regionInfo);
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.Zj1m1zt0njp4gap),
                ((TextView) offline.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.Vorasvbvsd),
                ((TextView) offline.findViewById(android.R.id.message)).getText().toString());
        // Confirming the offline dialog finishes the activity.
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuAndBackOnEveryScreen() throws Exception {
        // All three screens take the map number extra; menu and back handling are checked the same
        // way on each.
        Intent map = new Intent().putExtra("py5py0hdu6v3kuvw", "1");
        Activity[] screens = {launch(),
                Robolectric.buildActivity(MapViewerActivity.class, map).setup().get(),
                Robolectric.buildActivity(MapLoadingActivity.class, map).setup().get()};
        for (Activity activity : screens) {
            ShadowActivity screen = shadowOf(activity);
            // Drops any activity started during setup so the next read is the menu's link.
            screen.getNextStartedActivity();
            assertTrue(screen.clickMenuItem(R.id.tdthtffeamf));
            Intent link = screen.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(Uri.parse(activity.getString(R.string.Pwrnupv)), link.getData());
            assertTrue(screen.clickMenuItem(R.id.sukv3fj3bdba5jve));
            link = screen.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(Uri.parse(activity.getString(R.string.Fiipgsug6foykl1)), link.getData());

            // With the saved answer cleared, this menu item shows the consent dialog; accepting
            // closes it and stores true.
            forgetConsent();
            assertTrue(screen.clickMenuItem(R.id.S3c0v9otzhypnk));
            consentDialog().findViewById(R.id.ktyjzgckzpca).performClick();
            assertEquals(true, StartAppSDK.consent);
            assertTrue(consentSaved());
            assertNull(consentDialog());

            // Back goes through StartAppAd.onBackPressed, which counts the call and returns false,
            // so the activity finishes.
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
        // One back press per screen, three screens.
        assertEquals(3, StartAppAd.backPresses);
    }
}
