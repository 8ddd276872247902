package com.obtetia.qvacall.qvacall_core.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Places a call or a USSD code straight away (ACTION_CALL, so the CALL_PHONE permission is needed).
 */
public class DialHelper {

    /**
     * Extra names that the dialers of different makers read to choose the SIM slot of a call. The
     * balance widgets set each of them on their call intent, next to the phone account handle.
     */
    public static final String[] simSlotName = {
            "extra_asus_dial_use_dualsim",
            "com.android.phone.extra.slot",
            "slot",
            "simslot",
            "sim_slot",
            "subscription",
            "Subscription",
            "phone",
            "com.android.phone.DialingMode",
            "simSlot",
            "slot_id",
            "simId",
            "simnum",
            "phone_type",
            "slotId",
            "slotIdx"
    };

    /**
     * The code is encoded so that "#" is dialed rather than read as the start of a URI fragment.
     * From a context that is not an activity (a widget, a service) the call starts a new task.
     */
    public static void dial(Context context, String code) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + Uri.encode(code)));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
