/*
 * Builds the home screen: twelve buttons in six pairs, each pair opening the map viewer with a map
 * number from 1 to 6, plus a menu that reopens the consent dialog or opens one of two links. On
 * creation it initializes the ad SDK. If a network is active, a worker thread builds a region
 * string from the device locale, asks a server for status lines, and posts the results to a
 * main-thread handler through a Bundle. Without a network it shows a dialog that finishes the
 * activity. The handler stores the results in fields and shows the consent dialog the first time
 * for an EU region. It then starts the splash ad and may schedule a link dialog.
 */
package com.jalvitor.mod_school_maps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class MainActivity
    extends AppCompatActivity {

    /**
     * Preference key that records that the consent dialog has been answered. MapViewerActivity
     * uses the same file name and key, so an answer given in either activity stops the automatic
     * prompt here.
     */
    private static final String CONSENT_SHOWN_KEY = "prgd_delegshown";
    /**
     * Filled by the handler from the worker's Bundle; openUrlDialog reads title, message and url,
     * so it must run only after the handler has set them.
     */
    String url, title, message, noticeText, regionInfo;

    /**
     * Shows a non-cancelable info dialog with the server-supplied title and message. Pressing OK
     * opens url with ACTION_VIEW, and any exception, such as no app being able to handle the link,
     * is swallowed.
     */
    final Runnable openUrlDialog = new Runnable() {
        @Override
        public void run() {
            try {
                AlertDialog.Builder alertDialog;
                // The Material alert theme exists only from API 21; older devices get the
                // builder's default theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    alertDialog = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                }
                else
                {
                    alertDialog = new AlertDialog.Builder(MainActivity.this);
                }
                alertDialog.setTitle(title)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uritxt = Uri.parse(url);
                                Intent it  = new Intent(Intent.ACTION_VIEW, uritxt);
                                try {
                                    startActivity(it);
                                }
                                catch (Exception e) {
                                }
                            }
                        })
                        .setMessage(message).show();
            } catch (Exception e) {
            }
        }
    };
    /**
     * Used instead of starting the worker when there is no active network. Its only button
     * finishes the activity, and setCancelable(false) keeps back from dismissing it. On this path
     * the handler never receives a message, so neither the consent dialog nor the splash appears.
     */
    final Runnable noNetworkDialog = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                AlertDialog.Builder alertDialog;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    alertDialog = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                }
                else
                {
                    alertDialog = new AlertDialog.Builder(MainActivity.this);
                }
                alertDialog.setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(getString(R.string.Vorasvbvsd))
                        .setCancelable(false)
                        .setTitle(getString(R.string.Zj1m1zt0njp4gap))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finish();
                            }
                        })
                        .show();
            }
            catch (Exception e) {
            }
        }
    };

    /**
     * Country codes that set the flag to "1" in the locally built region string. Matching is exact
     * and case-sensitive against Locale.getCountry(), so an empty country never matches.
     */
    String[] euCountryCodes = new String[]{
            "NO", "DK", "EE", "IT", "LV", "LT", "MC", "AT", "ME", "YT", "RE", "MF", "BG", "FI", "HR", "CY", "IE", "CZ", "BE", "FR", "DE", "GR", "BM", "AX", "PL",
            "NC", "TF", "AI", "SE", "GB", "GI", "HU", "PN", "SX", "AW", "CW", "SM", "VA", "JE", "GG", "PM", "GL", "BL", "SI", "ES", "AD", "MQ", "WF", "PF",
            "IO", "VG", "KY", "FK", "MS", "GF", "GP", "TC", "IS", "LI", "EU", "SK", "SH", "LU", "MT", "GS", "NL", "PT", "RO"};
    /**
     * Same preferences file name as in MapViewerActivity, so both activities share the consent
     * flag.
     */
    public static final String  PREFS_NAME = "prgd_myprefs";

    /**
     * Passes the answer and the current time to the ad SDK, then marks the dialog as shown whether
     * or not consent was given, so showConsentIfNeeded will not prompt again. commit() writes
     * synchronously on the calling thread.
     */
    private void saveConsent(boolean accepted)
    {
        StartAppSDK.setUserConsent(this, "pas", System.currentTimeMillis(), accepted);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        prefs.edit().putBoolean(CONSENT_SHOWN_KEY, true).commit();
    }
    /**
     * Shows a full-screen consent dialog. Every path runs runOnClose before storing the answer:
     * Exit stores false and Consent stores true. Cancelling stores false only when runOnClose is
     * non-null, so a cancel after the menu entry, which passes null, records nothing.
     */
    private void showConsentDialog(final Runnable runOnClose)
    {
        View consentview = getLayoutInflater().inflate(R.layout.ijleq4djdwzgjl, null);
        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Light_NoTitleBar);
        dialog.setContentView(consentview);
        Button btnExit = (Button) consentview.findViewById(R.id.Exeakxyh0d7);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (runOnClose != null)
                {
                    runOnClose.run();
                }
                saveConsent(false);
                dialog.dismiss();
            }
        });
        Button btnConsent = (Button) consentview.findViewById(R.id.ktyjzgckzpca);
        btnConsent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (runOnClose != null)
                {
                    runOnClose.run();
                }
                saveConsent(true);
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialogInterface)
            {
                if (runOnClose != null)
                {
                    runOnClose.run();
                    saveConsent(false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Runs runOnClose at once when the dialog was answered before or the region is not EU.
     * Otherwise it runs it when the dialog closes. runOnClose must be non-null here, because the
     * early paths call it directly.
     */
    private void showConsentIfNeeded(final boolean gdpr, final Runnable runOnClose) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean shown = prefs.getBoolean(CONSENT_SHOWN_KEY, false);
        if (shown) {
            runOnClose.run();
            return;
        }
        if (gdpr) {
            showConsentDialog(new Runnable() {
                @Override
                public void run() {
                    runOnClose.run();
                }
            });
        } else {
            runOnClose.run();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the ad SDK first. The automatic splash is turned off so that the splash is
        // shown only from the handler, after consent is settled.
        StartAppSDK.init(this, getString(R.string.Czdzi6v), true);
        StartAppAd.disableSplash();
        // Runs on a worker thread because it does network I/O. Its locals start empty and
        // serverStatus starts at 0, so any failure still sends a message with those defaults and
        // the locally built region string.
        final Runnable countryCheck = new Runnable() {
            @Override
            public void run() {
                String url = "";
                String ttl = "";
                String msg = "";
                String queryId = getString(R.string.Wpbvp6vbuemdaq);
                String notice = "";
                int serverStatus = 0;

                /*
            Server response lines:
                [0] status (integer)
                [1] region info, replaces the local one
                [2] notice text - not used
                [3] dialog title
                [4] dialog message
                [5] link URL
                 */

                String region;

                // From API 24 the configuration holds a locale list, whose first entry is the
                // primary locale.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    region = getResources().getConfiguration().getLocales().get(0).getCountry();
                } else {
                    region = getResources().getConfiguration().locale.getCountry();
                }

                String euFlag = "0";

                if (Arrays.asList(euCountryCodes).contains(region)) {
                    euFlag = "1";
                }

                // Example: a locale with country FR gives "1:FR", country US gives "0:US", and an
                // empty country gives "0:".
                region = euFlag + ":" + region;

                try {
                    // The query id from resources is sent as parameter i.
                    URL website = new URL(getString(R.string.Yzkatuch0lybyx) + "?i=" + queryId);
                    HttpURLConnection conn = (HttpURLConnection) website.openConnection();
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    // Only HTTP 200 reads the body; any other code keeps the defaults and just
                    // disconnects.
                    if (responseCode == 200) {
                        BufferedReader in;
                        try {
                            // Thirteen empty slots, of which at most the first ten are filled, so
                            // lines the server leaves out read as empty strings rather than null.
                            String[] lines = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
                            int i = 0;
                            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String line;
                            // Stops after ten stored lines or at end of stream. With the
                            // non-short-circuit &, readLine is called before the count is checked,
                            // so an eleventh line may be read and dropped.
                            while (((line = in.readLine()) != null) & (i < 10))
                                lines[i++] = line;
                            // If the first line is missing or is not an integer, parseInt throws.
                            // The outer catch absorbs it, so serverStatus stays 0 and the locally built
                            // region string is kept.
                            serverStatus = Integer.parseInt(lines[0]); // server status code
                            if (serverStatus != 0) {
                                region = lines[1];
                                ttl = lines[3];
                                url = lines[5];
                                notice = lines[2];
                                msg = lines[4];
                            } else {
                                region = lines[1];
                            }
                        } finally {
                            // Disconnects even when reading or parsing throws.
                            conn.disconnect();
                        }
                    } else {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                }
                // Spins until onCreate assigns handler, which happens after this thread starts;
                // the volatile field makes that write visible here.
                Message msgobj;
                // Wait until the handler has been created on the main thread
                while (handler ==null)
                {

                }
                // Results travel in a Bundle and the UI thread reads them in handleMessage, so
                // each key here must match the one read there.
                msgobj = handler.obtainMessage();
                    Bundle b = new Bundle();
                b.putString("Paztithgxweygtq", notice);
                b.putInt("Vpdvz6p", serverStatus);
                b.putString("kilwqlqif", region);
                b.putString("bs8ojh0tplnlbz", msg);
                b.putString("eo3ktebhq", ttl);
                b.putString("Hzwktnftykf", url);
                msgobj.setData(b);
                handler.sendMessage(msgobj);
            }
        };
    // Any non-null active network counts as connected.
    ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    boolean isConnected = activeNetwork != null;
    if (isConnected)
    {
        new Thread(countryCheck).start();
    }
    else
    {
        noNetworkDialog.run();
    }
        // Assigned after the worker starts; the worker waits for it. A Handler built with no
        // arguments binds to the looper of the current thread, which is the main thread inside
        // onCreate, so handleMessage runs on the UI thread.
        handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            url = b.getString("Hzwktnftykf");
            title = b.getString("eo3ktebhq");
            final int serverStatus = b.getInt("Vpdvz6p");
            noticeText = b.getString("Paztithgxweygtq");
            regionInfo = b.getString("kilwqlqif");
            message = b.getString("bs8ojh0tplnlbz");

            // Only a leading '1' counts as an EU region. A server-supplied region line such as
            // "1:FR" overrides the local check. An empty region string counts as outside the EU.
            final boolean isEUregion = regionInfo.startsWith("1");

            // Splash and ad settings run only once consent is settled, either at once or when the
            // dialog closes.
            showConsentIfNeeded(isEUregion, new Runnable() {
                @Override
                public void run() {
                    StartAppAd.showSplash(MainActivity.this, savedInstanceState, new SplashConfig().setTheme(SplashConfig.Theme.SKY));
                    StartAppAd.disableAutoInterstitial();
                    StartAppAd.setAutoInterstitialPreferences(new AutoInterstitialPreferences().setSecondsBetweenAds(64));
                    // Schedules the link dialog 264 ms later, only for status 3 with a url
                    // starting with "mark". url is never null, because the worker defaults it to
                    // an empty string and unread lines are empty.
                    if ((serverStatus == 3) & url.startsWith("mark")) {
                        new Handler().postDelayed(openUrlDialog, 264);
                    }
                }
            });
        }
    };

        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Each map number has two buttons that both open the viewer with the same number; only the
        // first button of each pair gets a label, which is the resource text plus the number.
        Button b1 = (Button) findViewById(R.id.cimhfffid3jcm);
        b1.setText(getString(R.string.Vrmgbct) + " 1");
        Button b2 = (Button) findViewById(R.id.g9wq65qiotcpi8);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MapViewerActivity.class);
                // MapViewerActivity appends this extra to the asset file name, so it must be the
                // map digit as a string.
                intent.putExtra("py5py0hdu6v3kuvw", "1");
                MainActivity.this.startActivity(intent);
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MapViewerActivity.class);
                intent.putExtra("py5py0hdu6v3kuvw", "1");
                MainActivity.this.startActivity(intent);

            }
        });

        Button b3 = (Button) findViewById(R.id.flqelrn0wa);
        b3.setText(getString(R.string.Vrmgbct) + " 2");
        Button b4 = (Button) findViewById(R.id.Skyguxt3);
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MapViewerActivity.class);
                intent.putExtra("py5py0hdu6v3kuvw", "2");
                MainActivity.this.startActivity(intent);
            }
        });
        b4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MapViewerActivity.class);
                intent.putExtra("py5py0hdu6v3kuvw", "2");
                MainActivity.this.startActivity(intent);
            }
        });

        Button b5 = (Button) findViewById(R.id.boch7mv5b8x91);
        b5.setText(getString(R.string.Vrmgbct) + " 3");
        Button b6 = (Button) findViewById(R.id.E8cxxdagawpwtnuzj);
        b5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MapViewerActivity.class);
                intent.putExtra("py5py0hdu6v3kuvw", "3");
                MainActivity.this.startActivity(intent);
            }
        });
        b6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MapViewerActivity.class);
                intent.putExtra("py5py0hdu6v3kuvw", "3");
                MainActivity.this.startActivity(intent);

            }
        });

        Button b7 = (Button) findViewById(R.id.Zo2tkamscqn9);
        b7.setText(getString(R.string.Vrmgbct) + " 4");
        Button b8 = (Button) findViewById(R.id.ik771vdonpjg);
        b7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MapViewerActivity.class);
                intent.putExtra("py5py0hdu6v3kuvw", "4");
                MainActivity.this.startActivity(intent);
            }
        });
        b8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MapViewerActivity.class);
                intent.putExtra("py5py0hdu6v3kuvw", "4");
                MainActivity.this.startActivity(intent);
            }
        });

        Button b9 = (Button) findViewById(R.id.Xjiax4wmny);
        b9.setText(getString(R.string.Vrmgbct) + " 5");
        Button b10 = (Button) findViewById(R.id.Dsugcwy);
        b9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MapViewerActivity.class);
                intent.putExtra("py5py0hdu6v3kuvw", "5");
                MainActivity.this.startActivity(intent);
            }
        });
        b10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MapViewerActivity.class);
                intent.putExtra("py5py0hdu6v3kuvw", "5");
                MainActivity.this.startActivity(intent);
            }
        });

        Button b11 = (Button) findViewById(R.id.uqdanz9dsyuu7nehp);
        b11.setText(getString(R.string.Vrmgbct) + " 6");
        Button b12 = (Button) findViewById(R.id.gqh5dpoo3jorpgle);
        b11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MapViewerActivity.class);
                intent.putExtra("py5py0hdu6v3kuvw", "6");
                MainActivity.this.startActivity(intent);
            }
        });
        b12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MapViewerActivity.class);
                intent.putExtra("py5py0hdu6v3kuvw", "6");
                MainActivity.this.startActivity(intent);

            }
        });
    }

    /**
     * Written on the main thread in onCreate and polled by the worker thread; volatile makes the
     * write visible across the two threads.
     */
    volatile Handler handler;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.xidb34oje29, menu);
        return (true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu consent entry passes null. Exit or Consent then only records the answer, and
        // nothing else runs.
        if (id == R.id.S3c0v9otzhypnk)
        {
            try
            {
                showConsentDialog(null);
            }
            catch (Exception e)
            {
            }

        }
        else if (id == R.id.sukv3fj3bdba5jve)
        {
            Uri uri;
            uri = Uri.parse(getString(R.string.Fiipgsug6foykl1));
            {
                try
                {
                    // Exceptions, such as an ActivityNotFoundException when no app can open the
                    // link, are ignored.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                catch (Exception e)
                {
                }

            }
        }
        else if (id == R.id.tdthtffeamf)
        {
            Uri uri = Uri.parse(getString(R.string.Pwrnupv));
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                catch (Exception e)
                {
                }

            }
        }
        return (true);
    }
    @Override
    public void onBackPressed() {
        // Passes the back press to the ad SDK before the default handling finishes the activity.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }
}
