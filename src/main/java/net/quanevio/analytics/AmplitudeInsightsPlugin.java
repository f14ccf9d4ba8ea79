/*
 * Sends insight events and user properties to Amplitude through AmplitudeAnalytics. The
 * constructor builds the client and, only when it reports itself selected, registers a prefs
 * listener that syncs preferences tagged insightsSyncedProperty to the Amplitude instance; send
 * and setUserProperty then forward to that client.
 */
package net.quanevio.analytics;

import android.app.Application;
import android.util.Log;

import com.amplitude.api.Amplitude;
import com.allefen.amplitude.AmplitudeAnalytics;
import com.allefen.prefs.SharedPrefs;
import com.allefen.prefs.TypedKey;
import com.allefen.prefs.amplitude.PrefsAmplitudeSyncListener;
import com.allefen.sdk.events.InsightEvent;
import com.allefen.sdk.events.InsightsPlugin;

import java.util.Map;

import com.allefen.sdk.util.Json;

import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeInsightsPlugin extends InsightsPlugin {

    private static final String LOG_TAG = AmplitudeInsightsPlugin.class.getName();

    private final AmplitudeAnalytics instance;

    public AmplitudeInsightsPlugin(Application application) {
        this(application, "YOUR_AMPLITUDE_API_KEY", 100);
    }

    public AmplitudeInsightsPlugin(Application application, String apiKey, int uploadThreshold) {
        // The typed key amplitudeProject is handed to the client along with the API key and upload
        // threshold; the shorter constructor passes a threshold of 100.
        instance = new AmplitudeAnalytics(application, apiKey, uploadThreshold, new TypedKey<String>("amplitudeProject", String.class));
        if (instance.isSelected()) {
            SharedPrefs.addListener(new PrefsAmplitudeSyncListener(Amplitude.getInstance(), Json.gson(), "insightsSyncedProperty"));
        }
    }

    @Override
    public void send(InsightEvent event) {
        JSONObject payload = new JSONObject();
        for (Map.Entry<String, Object> entry : event.props()) {
            // A property whose put fails is logged and skipped, so the event is still logged with
            // the remaining properties.
            try {
                payload.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                Log.e(LOG_TAG, LOG_TAG, e);
            }
        }
        instance.logEvent(event.getName(), payload);
    }

    @Override
    public void setUserProperty(String name, String value) {
        instance.setUserProperty(name, value);
    }
}
