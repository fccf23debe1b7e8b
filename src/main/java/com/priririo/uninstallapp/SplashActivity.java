/*
 * Shows the splash layout and, after a short delay, opens UninstallManager with any extras from
 * the launching intent copied across. The splash activity then finishes itself.
 */
package com.priririo.uninstallapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {


    /**
     * Delay in milliseconds passed to postDelayed.
     */
    public final int SPLASH_TIME_OUT = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        final Bundle extras = getIntent().getExtras();
        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer, then opening the main screen
             * with any extras passed along.
             */
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, UninstallManager.class);

                if (extras != null) {
                    intent.putExtras(extras);
                }

                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from the main screen
                // does not return here.
                finish();
            }
        }, SPLASH_TIME_OUT);
    }
}
