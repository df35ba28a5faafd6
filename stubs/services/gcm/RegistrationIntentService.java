// Stand-in for push registration (play-services-gcm is not served here and the push server can't
// be had): the service starts and registers nothing.
package services.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("RegistrationIntentService", "no push server here: nothing registered");
    }
}
