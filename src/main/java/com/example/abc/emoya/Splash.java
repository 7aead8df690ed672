/*
 * Shows a splash screen, asks for the SEND_SMS and READ_PHONE_STATE permissions that sending and
 * reading SIM state need, and then moves on after a delay. One TimerTask decides the next step
 * from the "Language" entry in the "MyPrefs" file: with no language stored it reveals the en and
 * ar buttons, otherwise it opens Add_location. Each language button stores its choice and opens
 * Add_location at once. The timer is scheduled from onCreate when both permissions are already
 * granted, or from the permission result otherwise, and onDestroy cancels it.
 */
package com.example.abc.emoya;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends AppCompatActivity {

    private String[] mPermission = new String[]{
            Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE};
    private static final int REQUEST_CODE_PERMISSION = 2;
    private Timer timer;
    /**
     * A TimerTask can be scheduled only once, so only one of the schedule calls may run for it.
     */
    private TimerTask tt;
    Button bEn, bAr;
    private SharedPreferences sharedPref;
    String language;
    LinearLayout lang_buttons;
    DotProgressBar dotProgressBar;
    final Context context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        bEn = findViewById(R.id.en);
        bAr = findViewById(R.id.ar);
        lang_buttons = findViewById(R.id.lang_buttons);
        dotProgressBar = findViewById(R.id.dot_progress_bar);

        sharedPref = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // A null value means no language has ever been chosen, which is how a first run is told
        // apart.
        language = sharedPref.getString("Language", null);

        tt = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread, so start() moves to the UI thread
                // before touching views.
                if (language == null) {
                    start();
                } else {
                    startMain();
                }
            }
        };

        try {
            if (ActivityCompat.checkSelfPermission(this, mPermission[0]) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, mPermission[1]) == PackageManager.PERMISSION_GRANTED) {
                timer = new Timer();
                // Waits four seconds when both permissions were already granted.
                timer.schedule(tt, 4000);
            } else {
                ActivityCompat.requestPermissions(this, mPermission, REQUEST_CODE_PERMISSION);
                // The language buttons are shown at once while the permission request is open; the
                // timer starts from the result instead.
                lang_buttons.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        bEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("Language", "en");
                // commit writes synchronously, so the choice is stored before startMain finishes
                // this activity.
                editor.commit();
                startMain();
            }
        });

        bAr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("Language", "ar");
                editor.commit();
                startMain();
            }
        });
    }

    void startMain() {
        Intent i = new Intent(this, Add_location.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // Finishing the splash keeps Back from returning to it.
        finish();
    }

    void start() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lang_buttons.setVisibility(View.VISIBLE);
                dotProgressBar.setVisibility(View.INVISIBLE);

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // Both branches schedule the same three-second task, so the splash moves on whether or
            // not permission was granted.
            if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                timer = new Timer();
                timer.schedule(tt, 3000);
            } else {
                timer = new Timer();
                timer.schedule(tt, 3000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back or a rotation during the delay must not open the next screen later.
        if (timer != null) {
            timer.cancel();
        }
    }
}
