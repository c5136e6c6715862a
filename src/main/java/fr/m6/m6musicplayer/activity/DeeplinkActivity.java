/*
 * Trampoline activity for deep links: it forwards the incoming Intent's data Uri to the right
 * screen and closes itself.
 */
package fr.m6.m6musicplayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry for m6mp:// links: hands the link on as EXTRA_DEEPLINK_URI to the main screen when it is
 * running, else to the splash, which passes it on after the launch.
 */
public class DeeplinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, MainActivity.isRunning() ? MainActivity.class : SplashActivity.class);
        // getData() may be null, in which case the extra is null.
        intent.putExtra(SplashActivity.EXTRA_DEEPLINK_URI, getIntent().getData());
        startActivity(intent);
        // finish() keeps this empty activity off the back stack.
        finish();
    }
}
