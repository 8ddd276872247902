package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.content.Intent;
import android.os.Bundle;

import cu.obtetia.qvacall.coveretecsa.UI.Fragments.BirsdayModelFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver.BirtdayBroadcastReceiver;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.ContactLookup;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.Birthday;

import java.util.List;

/**
 * Birthdays screen of the quick dashboard. On opening, the birthdays that the guide gives for the
 * mobile contacts are added to the birthday table (rows already there keep their state, ignored
 * ones included), then BirsdayModelFragment lists the table, nearest first. Choosing a birthday
 * opens the same options as the birthday reminder: call, message, congratulate or ignore.
 */
public class CumplesActivity extends BaseActivity2 implements BirsdayModelFragment.BirthdayClickListener {

    private boolean destroyed;

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Preferences.Init(this);
        // The theme must be set before super.onCreate to take effect.
        setTheme(Preferences.getStyle());
        super.onCreate(savedInstanceState);
        setTitle("Cumpleaños");
        showBackButton(true);
        // A recreated activity gets its fragment back from the fragment manager.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            // Reading every contact and the guide is slow, so it runs off the UI thread and the
            // list is shown once the table is up to date.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Birthday> found = ContactLookup.getBirthdays(CumplesActivity.this);
                    if (found != null)
                        Birthday.sincro(CumplesActivity.this, found);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && !destroyed)
                                getSupportFragmentManager().beginTransaction()
                                        .replace(android.R.id.content, new BirsdayModelFragment())
                                        .commitAllowingStateLoss();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Opens the reminder's options for this birthday, with the extras the reminder sends.
     */
    @Override
    public void onBirthdaySelected(Birthday item) {
        Intent intent = new Intent(this, WidgetReciverEventActivity.class);
        intent.setAction(BirtdayBroadcastReceiver.BIRTDAY_ACTION);
        intent.putExtra("type", "cumple");
        intent.putExtra("contactName", item.getContactName());
        intent.putExtra("number", item.getNumber());
        startActivity(intent);
    }
}
