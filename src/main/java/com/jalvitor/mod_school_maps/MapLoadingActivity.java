/*
 * Shows a preview image for the map named in the intent extra. When the start button is pressed,
 * it runs a two-phase simulated progress count on a background thread, then reveals a button that
 * opens MapViewerActivity for the same map. The worker thread sleeps between steps and posts each
 * step to a Handler made on the main thread, so all view changes run on the UI thread. The options
 * menu opens two web pages from string resources and can reopen an ad consent dialog, whose choice
 * goes to StartAppSDK and to shared preferences.
 */
package com.jalvitor.mod_school_maps;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class MapLoadingActivity extends AppCompatActivity {

    /**
     * Preference key that saveConsent always sets to true, whether the user accepted or declined,
     * so it records only that a choice was made.
     */
    private static final String CONSENT_SHOWN_KEY = "prgd_delegshown";
    public static final String PREFS_NAME = "prgd_myprefs";
    private ProgressBar progressBar;
    private Button startButton;
    private Button detailButton;
    private TextView progressText;
    String mapName;

    /**
     * Inserted between the asset prefix and the map name, so it selects which set of preview
     * images is loaded.
     */
    String mapSet = "2";

    /**
     * Made while the activity is constructed on the main thread, so its posts run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Step counter from 0 to 100 in each phase, written by the worker thread and by the detail
     * button's click handler.
     */
    private int progress = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.xidb34oje29, menu);
        return true;
    }

    /**
     * Passes the choice and the current time to the ad SDK. commit() writes the shown flag
     * synchronously before returning.
     */
    private void saveConsent(boolean accepted) {
        StartAppSDK.setUserConsent(this,
                "pas",
                System.currentTimeMillis(),
                accepted);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(CONSENT_SHOWN_KEY, true).commit();
    }

    /**
     * Returns null if the asset can't be opened, since the IOException is only printed, or if
     * BitmapFactory can't decode the stream; setImageBitmap then shows no image.
     */
    public static Bitmap loadBitmapFromAssets(Context context, String path) {
        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream;
        Bitmap bitmap = null;
        try {
            inputStream = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The dialog uses a light full-screen theme with no title. Both buttons run the callback
     * first, then save the choice, then dismiss. Cancelling with back saves a decline only when a
     * callback was given.
     */
    private void showConsentDialog(final Runnable runOnClose) {
        View dialogView = getLayoutInflater().inflate(R.layout.ijleq4djdwzgjl, null);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);

        dialog.setContentView(dialogView);
        Button accept = (Button) dialogView.findViewById(R.id.ktyjzgckzpca);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (runOnClose != null) {
                    runOnClose.run();
                }
                saveConsent(true);
                dialog.dismiss();
            }
        });
        Button decline = (Button) dialogView.findViewById(R.id.Exeakxyh0d7);
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (runOnClose != null) {
                    runOnClose.run();
                }
                saveConsent(false);
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (runOnClose != null) {
                    runOnClose.run();
                    saveConsent(false);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Hands the back press to the ad SDK before the default handling finishes the activity.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dda7ugkbvl9);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // May be null if the launching intent did not set this extra.
        mapName = getIntent().getStringExtra("py5py0hdu6v3kuvw");

        progressText = (TextView) findViewById(R.id.xilepdmpl);

        progressBar = (ProgressBar) findViewById(R.id.c3otdqlf0);

        ImageView imageView = (ImageView) findViewById(R.id.cyzutzici6sx);
        detailButton = (Button) findViewById(R.id.loia1nzwg5t2c0);

        // With mapSet "2" and mapName "a", this opens "main/vmveeuf2a.jpg". If the extra is
        // absent, Java string concatenation inserts "null" into the path.
        Bitmap bitmap = loadBitmapFromAssets(this, "main/vmveeuf" + mapSet + mapName + ".jpg");
        imageView.setImageBitmap(bitmap);

        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Stays hidden until the second progress phase finishes.
        detailButton.setVisibility(View.INVISIBLE);

        startButton = (Button) findViewById(R.id.N2nj77gswykkxce);

        // Runs off the UI thread, so its sleeps don't freeze the screen. Phase one takes 100 steps
        // after a 631 ms pause, about 0.8 to 33.1 s in total. Phase two follows a 714 ms pause and
        // takes about 0.5 to 15.4 s.
        final Runnable progressTask = new Runnable() {
            @Override
            public void run() {
                // Initial delay before the simulated progress starts
                SystemClock.sleep(631);

                while (progress < 100) {
                    progress++;
                    // Copies the step into a final local, so each posted update shows its own
                    // value even though the counter keeps rising.
                    final int step = progress;
                    // Sleep for 0.008 to 0.331 seconds to simulate loading
                    SystemClock.sleep(new Random().nextInt(324) + 8);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressText.setText(String.valueOf(step) + getString(R.string.koxqhamerx9pb));
                            progressBar.setProgress(step);
                        }
                    });
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressText.setText(getString(R.string.Lzo5hberd93bktuj9));
                    }
                });
                // Reset here so the second loop counts from 1 to 100 again.
                progress = 0;

                SystemClock.sleep(714);

                while (progress < 100) {
                    progress++;
                    final int step = progress;
                    // Sleep for 0.005 to 0.154 seconds to simulate loading
                    SystemClock.sleep(new Random().nextInt(150) + 5);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressText.setText(String.valueOf(step) + getString(R.string.y0sa0h43ghie4wl9j));
                            progressBar.setProgress(step);
                        }
                    });
                }

                // The start button is left disabled here; only the detail button's click handler
                // enables it again.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        detailButton.setVisibility(View.VISIBLE);
                        progress = 0;
                        progressText.setText(getString(R.string.p4cfxob));
                    }
                });
            }
        };

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Keeps a second worker thread from starting while one is running and sharing the
                // progress counter.
                startButton.setEnabled(false);

                // Start lengthy operation in a background thread
                new Thread(progressTask).start();
            }
        });

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts the screen back in its idle state before leaving, so coming back shows a
                // fresh start button.
                progressBar.setVisibility(View.INVISIBLE);
                progressText.setText("");
                progress = 0;
                startButton.setEnabled(true);
                detailButton.setVisibility(View.INVISIBLE);

                Intent intent = new Intent(MapLoadingActivity.this, MapViewerActivity.class);
                // Passes the same extra key and value on, so the viewer gets the same map name,
                // null included.
                intent.putExtra("py5py0hdu6v3kuvw", mapName);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the URL held in a string resource. Any failure to start the view intent, such
            // as no app to handle it, is ignored, and the item is still reported as handled.
            case R.id.tdthtffeamf: {
                Uri webpage = Uri.parse(getString(R.string.Pwrnupv));
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
            // Same as the case above, with a different URL resource.
            case R.id.sukv3fj3bdba5jve: {
                Uri webpage = Uri.parse(getString(R.string.Fiipgsug6foykl1));
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
            case R.id.S3c0v9otzhypnk:
                try {
                    // With a null callback, accepting or declining still saves the choice, but
                    // cancelling with back saves nothing.
                    showConsentDialog(null);
                } catch (Exception e) {
                }
                return true;
            // Reports every other item as handled too, so none of them reach the superclass's
            // default handling.
            default:
                return true;
        }
    }
}
