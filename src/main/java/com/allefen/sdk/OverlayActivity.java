/*
 * Hosts a PowerWall as its whole content, forwards back presses to it, registers itself as the
 * current activity while resumed, and cleans the wall up on destroy.
 */
package com.allefen.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.allefen.sdk.powerwall.PowerWall;

/**
 * Shows the PowerWall.
 */
public class OverlayActivity extends Activity {

    /**
     * Told when the wall has been dismissed.
     */
    public interface OverlayListener {
        void onDismissed();
    }

    private PowerWall powerWall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing this activity is the wall's dismiss callback.
        powerWall = new PowerWall(this, this::finish);
        setContentView(powerWall);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statics.setCurrentActivity(this);
    }

    @Override
    public void onBackPressed() {
        powerWall.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        powerWall.cleanUp();
        // Clears the current activity only if it is still this one, so a newer activity that
        // resumed meanwhile stays registered.
        if (Statics.getCurrentActivity() == this) {
            Statics.setCurrentActivity(null);
        }
        super.onDestroy();
    }
}
