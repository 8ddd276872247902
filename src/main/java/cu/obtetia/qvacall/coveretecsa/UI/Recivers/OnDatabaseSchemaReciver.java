/*
 * Stores a database schema string in Preferences when a broadcast carries a "Schema" extra, and
 * ignores broadcasts without it.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

public class OnDatabaseSchemaReciver extends BroadcastReceiver {

    public static String databaseSchemaAction = "cu.obtetia.qvacall.dbmanagerschema";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Preferences is initialised only when there is a value to store; an extra that is present
        // but holds null is still passed on as null.
        if (intent.hasExtra("Schema")) {
            Preferences.Init(context);
            Preferences.setDatabaseSchema(context, intent.getStringExtra("Schema"));
        }

    }

    public OnDatabaseSchemaReciver() {

        Log.i("OnDatabaseReciver", "received");
    }
}
