/*
 * Opens OverlayActivity at once when the keyguard is not locked. Otherwise it asks KeyguardManager
 * to dismiss the keyguard and opens the wall only on success.
 */
package com.allefen.sdk;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started when a card is tapped on the lock screen: asks the system to dismiss the keyguard, then
 * opens the wall again, where the tapped card opens in full.
 */
public class PinInvokeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyguardManager keyguard = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (keyguard == null || !keyguard.isKeyguardLocked()) {
            openWall();
            return;
        }
        // requestDismissKeyguard exists from API level 26; the callback comes later, so this
        // activity stays open until one of the three outcomes finishes it.
        keyguard.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
            @Override
            public void onDismissSucceeded() {
                openWall();
            }

            @Override
            public void onDismissCancelled() {
                finish();
            }

            @Override
            public void onDismissError() {
                finish();
            }
        });
    }

    private void openWall() {
        startActivity(new Intent(this, OverlayActivity.class));
        // Finishing after starting the wall keeps this activity out of the back stack.
        finish();
    }
}
