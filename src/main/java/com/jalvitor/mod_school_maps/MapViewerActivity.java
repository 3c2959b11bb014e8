/*
 * Displays one map image from the app assets, chosen by the map number in the launching intent,
 * with the same options menu as the home screen: reopen the consent dialog or open one of two
 * links. The consent dialog and its saved flag use the same preferences file and key as
 * MainActivity, so answers given here also stop the home screen's automatic prompt.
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
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;
import java.io.InputStream;

public class MapViewerActivity extends AppCompatActivity {

    public static final String PREFS_NAME = "prgd_myprefs";
    private static final String CONSENT_SHOWN_KEY = "prgd_delegshown";

    String mapNumber;
    /**
     * Fixed digit placed before mapNumber in the asset file name.
     */
    String mapSet = "4";

    /**
     * Passes the answer to the ad SDK with the current time and marks the dialog as shown, whether
     * or not consent was given.
     */
    private void saveConsent(boolean accepted)
    {
        StartAppSDK.setUserConsent(this, "pas", System.currentTimeMillis(), accepted);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        prefs.edit().putBoolean(CONSENT_SHOWN_KEY, true).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.xidb34oje29, menu);
        return (true);
    }

    /**
     * Returns null when the asset cannot be opened, because the IOException is only logged.
     * BitmapFactory also returns null for data it cannot decode.
     */
    public static Bitmap loadBitmapFromAssets(Context context, String path) {
        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream;
        Bitmap bitmap = null;
        try
        {
            inputStream = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcrjydsi5ab3xgi);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ImageView imageframe = (ImageView) findViewById(R.id.cyzutzici6sx);
        mapNumber = getIntent().getStringExtra("py5py0hdu6v3kuvw");
        // Example: extra "3" gives main/vmveeuf43.jpg. A missing extra puts "null" into the name,
        // so the load fails and the view gets a null bitmap and shows nothing.
        Bitmap bitmap = loadBitmapFromAssets(MapViewerActivity.this, "main/vmveeuf" + mapSet + mapNumber + ".jpg");
        imageframe.setImageBitmap(bitmap);
        // Keeps the image's aspect ratio and scales it to fit wholly inside the view.
        imageframe.setAdjustViewBounds(true);
        imageframe.setScaleType(ImageView.ScaleType.FIT_CENTER);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.S3c0v9otzhypnk)
        {
            try
            {
                // Called with null, so Exit or Consent only records the answer, and cancelling
                // with back records nothing.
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
                    // Exceptions, such as when no app can open the link, are ignored.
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

    /**
     * Works like the dialog in MainActivity, except that the Consent listener is attached before
     * the Exit listener. Each button runs runOnClose when it is given, then stores its answer and
     * dismisses.
     */
    private void showConsentDialog(final Runnable runOnClose)
    {
        View consentview = getLayoutInflater().inflate(R.layout.ijleq4djdwzgjl, null);
        final Dialog dialog = new Dialog(MapViewerActivity.this, android.R.style.Theme_Light_NoTitleBar);
        dialog.setContentView(consentview);
        Button btnConsent = (Button) consentview.findViewById(R.id.ktyjzgckzpca);
        btnConsent.setOnClickListener(new View.OnClickListener() {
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
        Button btnExit = (Button) consentview.findViewById(R.id.Exeakxyh0d7);
        btnExit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (runOnClose != null)
                {
                    runOnClose.run();
                }
                saveConsent(false);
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

    @Override
    public void onBackPressed() {
        // Passes the back press to the ad SDK before returning to the previous screen.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

}
