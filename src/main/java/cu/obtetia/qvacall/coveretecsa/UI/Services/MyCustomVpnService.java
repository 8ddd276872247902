/*
 * Runs a local VPN that routes the device's IPv4 traffic into a tun interface and logs the bytes
 * it reads from it. Each start command interrupts the previous worker thread, closes its interface
 * and handles an optional foreground-notification action. Unless told to stop, it then starts a
 * new thread whose synchronized run builds the interface in configure and reads from it in
 * runVpnConnection. When the loop ends, run closes and clears the interface and sends a message
 * that handleMessage shows as a toast.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Services;

import android.app.Notification;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Enumeration;

public class MyCustomVpnService extends VpnService implements Handler.Callback, Runnable {
    private static final String TAG = "MyCustomVpnService";

    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_CHANGE_FOREGROUND_SERVICE = "ACTION_CHANGE_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";

    /**
     * Created lazily on the first start command, on the thread that delivers it; worker threads
     * send it string resource ids to show.
     */
    private Handler mHandler;

    private Thread mThread;

    /**
     * Shared between start commands and worker threads: configure sets it, closeInterface closes
     * it without clearing it, and only run's finally block sets it back to null.
     */
    private ParcelFileDescriptor mInterface;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The handler is only used to show messages.
        if (mHandler == null) {
            mHandler = new Handler(this);
        }

        // Stop the previous session by interrupting the thread and closing its interface.
        if (mThread != null) {
            // The interrupt ends the worker's sleep with InterruptedException. Because run is
            // synchronized, the thread started below waits until the old run has closed and
            // cleared mInterface, so configure then builds a fresh interface.
            mThread.interrupt();
            closeInterface();
        }

        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_START_FOREGROUND_SERVICE:
                        moveToForeground();
                        break;
                    case ACTION_CHANGE_FOREGROUND_SERVICE:
                        changeNotification();
                        break;
                    case ACTION_STOP_FOREGROUND_SERVICE:
                        stopForegroundService();
                        // Stopping returns early, so no new worker thread is started.
                        return START_NOT_STICKY;
                }
            }
        }


        // Start a new session by creating a new thread.
        mThread = new Thread(this, "ToyVpnThread");
        // A worker thread is started for every start command except stop, including the foreground
        // and notification-change actions.
        mThread.start();

        return START_STICKY;
    }

    private void moveToForeground() {
        // Uses the same notification choice as the overlay services: the permanent notification if
        // enabled and available, otherwise the generic one; nothing happens below API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Preferences.shownotificationPerma(this)) {
                Notification notification = NotificationHelper.showPermanentNotification(this, true, false);
                if (notification != null)
                    super.startForeground(NotificationHelper.permanentNotificationId, notification);
                else {
                    notification = NotificationHelper.getForegroundNotification(this);
                    super.startForeground(NotificationHelper.wifiOffNotificationId, notification);
                }
            } else {
                Notification notification = NotificationHelper.getForegroundNotification(this);
                super.startForeground(NotificationHelper.wifiOffNotificationId, notification);
            }
        }
    }

    private void changeNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = NotificationHelper.getForegroundNotification(this);
            super.startForeground(NotificationHelper.wifiOffNotificationId, notification);
        }
    }

    private void stopForegroundService() {
        super.stopForeground(true);
        super.stopSelf();
    }

    @Override
    public void onDestroy() {
        if (mThread != null) {
            mThread.interrupt();
        }
        // Closing the descriptor lets the worker loop end, and run's finally block then clears the
        // field.
        closeInterface();
    }

    private void closeInterface() {
        ParcelFileDescriptor pfd = mInterface;
        try {
            if (pfd != null) {
                pfd.close();
            }
        } catch (IOException e) {
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message != null) {
            // message.what is passed as a string resource id, so only resource ids may be sent to
            // this handler.
            Toast.makeText(this, message.what, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public synchronized void run() {
        Log.i(TAG, "running vpnService");
        try {
            // Establish the VPN connection.  This will call Builder.establish()
            runVpnConnection();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs whether the loop ended by interrupt, by an I/O error or because the
                // interface was null. A failing close is ignored and the field is cleared, so the
                // next configure builds a new interface.
                mInterface.close();
            } catch (Exception e) {
            }
            mInterface = null;
            mHandler.sendEmptyMessage(R.string.action_diconnected);
            Log.i(TAG, "Exiting");
        }
    }

    private boolean runVpnConnection() throws IOException, InterruptedException {
        configure();
        // Packets to be sent are queued in this input stream.
        FileInputStream in = new FileInputStream(mInterface.getFileDescriptor());

        // Short.MAX_VALUE, 32767 bytes, exceeds the configured MTU of 1500, so one read fits any
        // packet from the interface.
        ByteBuffer buff = ByteBuffer.allocate(Short.MAX_VALUE);
        while (true) {
            // The loop has no exit condition; it ends only through an exception, such as
            // InterruptedException from the sleep or an IOException from the read, which run
            // handles.
            int length = in.read(buff.array());

            if (length > 0) {
                Log.i(TAG, "************new packet");
                while (buff.hasRemaining()) {
                    Log.i(TAG, buff.get() + "");
                }
                buff.limit(length);
                buff.clear();
            }
            // The 50 ms pause between reads is also where an interrupt from onStartCommand or
            // onDestroy is noticed.
            Thread.sleep(50);
        }
    }

    /**
     * Returns the host address of the first non-loopback address found across all network
     * interfaces, logging each candidate; it returns null when there is none or when enumeration
     * fails.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    Log.i(TAG, "****** INET ADDRESS ******");
                    Log.i(TAG, "address: " + inetAddress.getHostAddress());
                    Log.i(TAG, "hostname: " + inetAddress.getHostName());
                    Log.i(TAG, "address.toString(): " + inetAddress.getHostAddress().toString());
                    if (!inetAddress.isLoopbackAddress()) {
                        Log.i(TAG, "IS NOT LOOPBACK ADDRESS: " + inetAddress.getHostAddress().toString());
                        return inetAddress.getHostAddress().toString();
                    } else {
                        Log.i(TAG, "It is a loopback address");
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(null, ex.toString());
        }
        return null;
    }

    private void configure() {
        // Reuse the previous interface if there is one
        if (mInterface != null) {
            Log.i(TAG, "Using the previous interface");
            return;
        }

        // Configure a builder.
        Builder builder = new Builder();
        //Add our required routes.
        builder.setMtu(1500);
        builder.addAddress(System.getProperty("qvacall.vpn.address", "10.0.2.0"), 24);
        // Intercept all traffic
        builder.addRoute("0.0.0.0", 0);

        // Create a new interface using the builder.
        try {
            mInterface.close();
        } catch (Exception e) {
        }

        // establish returns null when the app has not been granted VPN permission through
        // VpnService.prepare; runVpnConnection then fails on getFileDescriptor, and run's finally
        // block reports the disconnect.
        mInterface = builder.establish();

    }
}
