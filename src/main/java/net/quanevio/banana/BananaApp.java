/*
 * Sets up the application at process start: it registers itself with the SDK statics as app,
 * context and server environment, then adds two insight plugins. The environment getters read the
 * cloud URL, the API key and the secret from string resources.
 */
package net.quanevio.banana;

import android.app.Application;

import com.allefen.sdk.R;
import com.allefen.sdk.Statics;
import com.allefen.sdk.cloud.ServerEnvApp;
import com.allefen.sdk.events.Insights;

import net.quanevio.analytics.AmplitudeInsightsPlugin;
import net.quanevio.analytics.FirebaseInsightsPlugin;

/**
 * The app: fills the SDK's statics, points it at the cloud named in the resources and registers
 * the insight plugins.
 */
public class BananaApp extends Application implements ServerEnvApp {

    @Override
    public void onCreate() {
        super.onCreate();
        // The statics are set before the plugins are built, so anything created afterwards can
        // read them.
        Statics.setApp(this);
        Statics.setAppContext(this);
        Statics.setServerEnv(this);
        // Each onCreate appends to the process-wide plugin list, and every sent insight reaches
        // the two plugins in this order.
        Insights.addPlugin(new FirebaseInsightsPlugin(this));
        Insights.addPlugin(new AmplitudeInsightsPlugin(this));
    }

    @Override
    public String getEnv() {
        return getString(R.string.cloud_base_url);
    }

    @Override
    public String getAuthApiKey() {
        return getString(R.string.cloud_api_key);
    }

    @Override
    public String getAuthApiSecret() {
        return getString(R.string.cloud_api_secret);
    }
}
