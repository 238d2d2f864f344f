/*
 * Runs HttpClient.init, which the repositories need before any request.
 */
package unnamed;

import android.app.Application;

import com.melsanor.commonlib.R;

public class ServiceInitializer {
    /** Points the HTTP client at the server named by the api_base_url setting. */
    public static void init(Application application) {
        HttpClient.init(application.getString(R.string.api_base_url));
    }
}
