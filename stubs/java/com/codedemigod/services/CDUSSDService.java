// Stands in for com.codedemigod.services.CDUSSDService, a USSD-reply catcher for Android below 4.2 that no registry here serves.
package com.codedemigod.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

/**
 * Before API 17 the phone app binds a service with the action
 * com.android.ussd.IExtendedNetworkService and hands it every USSD reply through getUserMessage.
 * This service answers that binder protocol and passes each reply on to the app as the
 * "cu.obtetia.qvacall.ontext.accessdetected" broadcast, with the reply in the "text" extra.
 */
public class CDUSSDService extends Service {

    private static final String DESCRIPTOR = "com.android.internal.telephony.IExtendedNetworkService";
    private static final String USSD_TEXT_ACTION = "cu.obtetia.qvacall.ontext.accessdetected";

    // Transaction codes follow the order of the interface's methods.
    private static final int TRANSACTION_setMmiString = IBinder.FIRST_CALL_TRANSACTION;
    private static final int TRANSACTION_getMmiRunningText = IBinder.FIRST_CALL_TRANSACTION + 1;
    private static final int TRANSACTION_getUserMessage = IBinder.FIRST_CALL_TRANSACTION + 2;
    private static final int TRANSACTION_clearMmiString = IBinder.FIRST_CALL_TRANSACTION + 3;

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setMmiString:
                case TRANSACTION_clearMmiString:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getMmiRunningText:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    writeCharSequence(reply, "USSD...");
                    return true;
                case TRANSACTION_getUserMessage:
                    data.enforceInterface(DESCRIPTOR);
                    CharSequence text = data.readInt() != 0 ? TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(data) : null;
                    if (text != null) {
                        sendBroadcast(new Intent(USSD_TEXT_ACTION).putExtra("cual", "ussd").putExtra("text", text.toString()));
                    }
                    reply.writeNoException();
                    writeCharSequence(reply, text);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    };

    private static void writeCharSequence(Parcel reply, CharSequence value) {
        if (value == null) {
            reply.writeInt(0);
        } else {
            reply.writeInt(1);
            TextUtils.writeToParcel(value, reply, 0);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
