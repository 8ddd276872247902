/*
 * Watches the system clipboard while this service is alive and, when the copied text normalizes to
 * a mobile number, shows an AdvanceDialog of actions for that number: search, summary, call, SMS,
 * transfer and add contact. onCreate registers the clipboard listener and onDestroy removes it, so
 * the watch lasts exactly as long as the service instance. Intents sent to onStartCommand carry
 * one of three action strings. These promote the service to the foreground with a notification,
 * swap that notification, or stop the service. Each dialog action captures the number so that its
 * click handler can start an activity later, after the check has returned.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Services;

import android.app.Notification;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.view.View;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.CallLogPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.DBManagerActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.ResumeActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.AdvanceDialog;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

public class CBWatcherService extends Service {

    private Handler handler;
    private final String tag = "[[ClipboardWatcherService]] ";
    /**
     * The three actions onStartCommand accepts; an intent with any other action string is ignored
     * but still keeps the service sticky.
     */
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
    public static final String ACTION_CHANGE_FOREGROUND_SERVICE = "ACTION_CHANGE_FOREGROUND_SERVICE";

    /**
     * Kept in a field so that onDestroy can pass the very same listener instance to
     * removePrimaryClipChangedListener; a fresh instance there would leave this one registered.
     */
    private ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            performClipboardCheck();
        }
    };

    /**
     * Registration happens once per service instance, so repeated start intents do not add
     * duplicate listeners.
     */
    @Override
    public void onCreate() {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).addPrimaryClipChangedListener(listener);
    }

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }



    /**
     * On API 26 and above, uses the permanent notification when the preference enables it and
     * NotificationHelper actually returns one, under permanentNotificationId. In every other case
     * it falls back to the generic foreground notification under wifiOffNotificationId. Below API
     * 26 nothing happens and the service stays in the background.
     */
    private void moveToForeground()
    {
        if (Build.VERSION.SDK_INT >= 26) {
            Notification note;
            if(Preferences.shownotificationPerma(this))
            {
                note = NotificationHelper.showPermanentNotification(this, true, false);

                // showPermanentNotification can yield null, and startForeground needs a real
                // notification, hence the fallback.
                if(note != null)
                {
                    super.startForeground(NotificationHelper.permanentNotificationId, note);
                }
                else
                {
                    note = NotificationHelper.getForegroundNotification(this);
                    super.startForeground(NotificationHelper.wifiOffNotificationId, note);
                }
            }
            else
            {
                note = NotificationHelper.getForegroundNotification(this);
                super.startForeground(NotificationHelper.wifiOffNotificationId, note);
            }
        }
    }

    @Override
    public void onDestroy() {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(listener);
        // The listener is removed before super.onDestroy so that no clipboard callback reaches a
        // service that is shutting down.
        super.onDestroy();

    }



    /**
     * Every path returns START_STICKY, so the system may recreate the service after killing it and
     * then deliver a null intent, which the check below tolerates.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // A switch on a null String throws NullPointerException, so intents without an action
            // return early.
            if(action == null) return START_STICKY;
            switch (action) {
                case ACTION_START_FOREGROUND_SERVICE:
                    moveToForeground();
                    break;
                case ACTION_STOP_FOREGROUND_SERVICE:
                    stopForegroundService();
                    break;
                case ACTION_CHANGE_FOREGROUND_SERVICE:
                    changeNotification();
                    break;
            }
        }
        return START_STICKY;
    }

    /**
     * Replaces whatever foreground notification is showing with the generic one under
     * wifiOffNotificationId; on API levels below 26 it does nothing.
     */
    private void changeNotification()
    {
        if (Build.VERSION.SDK_INT >= 26) {

            Notification note = NotificationHelper.getForegroundNotification(this);
            super.startForeground(NotificationHelper.wifiOffNotificationId, note);

        };
    }

    /**
     * stopForeground(true) removes the notification first; stopSelf then ends the service, which
     * triggers onDestroy and unregisters the clipboard listener.
     */
    private void stopForegroundService() {

        stopForeground(true);
        stopSelf();
    }

    /**
     * The outer catch absorbs any failure, for example a null item text or label on a
     * contact-phone clip, and only prints it, so a malformed clip never crashes the service.
     */
    private void performClipboardCheck() {
        String number = "";
        try {
            ClipboardManager cmgr = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmgr.hasPrimaryClip()) {
                ClipData clip = cmgr.getPrimaryClip();
                // Only plain-text clips or contact phone-item clips go further; anything else,
                // such as a URI-only clip, is ignored.
                if (clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                        || clip.getDescription().hasMimeType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    String name = "";
                    // For a contact phone item, the number text comes from the first item; when
                    // that is empty, the clip label is used instead.
                    if (clip.getDescription().hasMimeType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                        name = clip.getItemAt(0).getText().toString();
                        if (name.isEmpty()) {
                            name = clip.getDescription().getLabel().toString();
                        }
                    }
                    // A plain-text clip whose first item has no text (it holds a URI or an intent
                    // instead) ends the check here.
                    if (clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                            && clip.getItemAt(0).getText() == null) return;

                    // When a clip advertises both MIME types, the plain text of the first item
                    // wins over the contact-derived name.
                    String text = clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) ?
                            clip.getItemAt(0).getText().toString() :
                            name;
                    number = PhoneNumbers.normalizeNumber(text);

                    // Integer.parseInt also rejects digit strings above 2147483647. For example
                    // "53512345" passes, but a 10-digit "5353512345" throws NumberFormatException,
                    // lands in the inner catch, and no dialog appears.
                    try {
                        // Throws if the copied text is not a plain number
                        Integer.parseInt(number);
                        if (PhoneNumbers.isNumeric(number)) {
                            if (PhoneNumbers.isMobile(number)) {
                                // A final copy of the number, because the anonymous click
                                // listeners below can only capture effectively final locals.
                                final String tempNumber = number;
                                List<AdvanceDialog.ActionItem> actionItemList = new ArrayList<>();
                                // The search action is offered only when Utils.isAppAvailable
                                // reports that the given package is installed; otherwise the
                                // dialog starts with the summary action.
                                if (Utils.isAppAvailable(getApplicationContext(),"cu.obtetia.dbmanager")) {
                                    AdvanceDialog.ActionItem actionItem1 = AdvanceDialog.ActionItem.createSearch();
                                    actionItem1.setListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent2 = new Intent(getApplicationContext(), DBManagerActivity.class);
                                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            // The number travels to DBManagerActivity as the
                                            // intent's data Uri.
                                            intent2.setData(Uri.parse(tempNumber));
                                            startActivity(intent2);
                                        }
                                    });
                                    actionItemList.add(actionItem1);
                                }

                                AdvanceDialog.ActionItem actionItem2 = AdvanceDialog.ActionItem.createSummary();
                                actionItem2.setListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent2 = new Intent(getApplicationContext(), ResumeActivity.class);
                                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                                        // ResumeActivity receives its record through static fields
                                        // rather than intent extras, so both fields must be set
                                        // before startActivity is called.
                                        CallLogPhoneRegistry data = new CallLogPhoneRegistry();
                                        data.setNumber(tempNumber);
                                        ResumeActivity.currentCallLog = data;
                                        ResumeActivity.hideSms = false;
                                        startActivity(intent2);
                                    }
                                });
                                actionItemList.add(actionItem2);

                                AdvanceDialog.ActionItem actionItem3 = AdvanceDialog.ActionItem.createCall();
                                actionItem3.setListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Call and transfer both go through
                                        // WidgetReciverEventActivity with the number as data Uri;
                                        // only the intent action tells them apart.
                                        Intent i = new Intent(getApplicationContext(), WidgetReciverEventActivity.class);
                                        i.setAction(NotificationHelper.callActionName);
                                        i.setData(Uri.parse(tempNumber));
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                    }
                                });
                                actionItemList.add(actionItem3);

                                AdvanceDialog.ActionItem actionItem4 = AdvanceDialog.ActionItem.createSms();
                                actionItem4.setListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                });
                                actionItemList.add(actionItem4);

                                AdvanceDialog.ActionItem actionItem5 = AdvanceDialog.ActionItem.createTransfer();
                                actionItem5.setListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent i = new Intent(getApplicationContext(), WidgetReciverEventActivity.class);
                                        i.setAction(NotificationHelper.transferActionName);
                                        i.setData(Uri.parse(tempNumber));
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        startActivity(i);
                                    }
                                });
                                actionItemList.add(actionItem5);

                                AdvanceDialog.ActionItem actionItem6 = AdvanceDialog.ActionItem.createAddContact();
                                actionItem6.setListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // ACTION_INSERT with the contacts content type and the
                                        // PHONE extra opens the contacts editor with the number
                                        // prefilled.
                                        Intent intent = new Intent(Intent.ACTION_INSERT);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, tempNumber);
                                        startActivity(intent);
                                    }
                                });
                                actionItemList.add(actionItem6);

                                // Items appear in the order they were added. The dialog is built
                                // from the application context because a service has no activity
                                // window.
                                AdvanceDialog.create(getApplicationContext())
                                        .setTitle("Copió un número, ¿que desea hacer?")
                                        .setPreferenceKey("clipboardServiceDetector")
                                        .setItems(actionItemList)
                                        .show();
                                com.quatatec.captivate.d.CaptiveLog.d("CWATCHER", number);

                            } else if (Utils.APPINDEBUG(getApplicationContext())) {
                                Utils.shownToast(getApplicationContext(), "Se ha copiado el número fijo " + number);
                                AdvanceDialog.create(getApplicationContext())
                                        .setTitle("Copió un número, ¿que desea hacer?")
                                        .setItems(AdvanceDialog.ActionItem.defaultItems())
                                        .setPreferenceKey("clipboardServiceDetector")
                                        .show();
                            }

                        }
                    } catch (Exception e) {
                        // Parse failures and any error while building or showing the dialog end
                        // here, with only a stack trace printed.
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
