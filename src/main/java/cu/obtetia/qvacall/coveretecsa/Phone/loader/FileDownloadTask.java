/*
 * Downloads a URL to a path under the external storage root on a background thread and hands the
 * saved absolute path to a StringLoadListener. download reads the data in 1024-byte chunks. When
 * showProgress is set, it publishes a percent-and-length pair each time the percent text changes,
 * and handleProgress turns each pair into an update of one ongoing notification. Any exception
 * makes download return null, and then the listener is not called. The notification manager and
 * builder are created on the first update and reused after that.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.loader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.StringLoadListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadTask extends AsyncTask {

    String url = "";
    String fileName = "file";
    StringLoadListener listener;
    /**
     * Every instance posts under this one id, so two downloads running at once share a single
     * notification.
     */
    public static int NOTIFICATION_ID = 12400;
    Context context;
    boolean showProgress;
    /**
     * This replaces the -1 the connection reports when the server gives no length, so the percent
     * division never divides by zero. The figure then grows with the raw byte count: 2048 bytes
     * read gives 2048*101/1 = 206848.
     */
    public static int DEFAULT_CONTENT_LENGTH = 1;
    /**
     * When set before the first progress update, this is shown as the large notification icon.
     */
    public Bitmap largeIcon;

    private NotificationCompat.Builder notificationBuilder;

    private NotificationManager notificationManager;

    public FileDownloadTask(Context _context, String address, String toPath, StringLoadListener _listener, boolean _showProgress) {
        this.listener = _listener;
        this.url = address;
        this.fileName = toPath;
        this.context = _context;
        this.showProgress = _showProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("Starting download", "Starting download");
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return download();
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyFinished((String)o);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        handleProgress((String[]) values);
    }

    protected String download(Void... arg0) {
        int lenghtOfFile;
        InputStream input;
        OutputStream output;
        try {
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            URL this_url = new URL(url);
            // The content length comes from this connection, while the data is read through the
            // separate stream that openStream opens.
            URLConnection conection = this_url.openConnection();
            conection.connect();
            lenghtOfFile = conection.getContentLength();
            if(lenghtOfFile == -1)
                lenghtOfFile = DEFAULT_CONTENT_LENGTH;
            // download the file
            input = new BufferedInputStream(this_url.openStream(), 8192);
            // Output stream
            output = new FileOutputStream(extStorageDirectory + "/" + this.fileName);
        } catch (Exception e) {
            return null;
        }
        try {
            long total = 0;
            byte data[] = new byte[1024];
            String [] datax = new String[2];
            while (true) {
                int count = input.read(data, 0, 1024);
                total += count;
                if (count == -1) {
                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    input.close();
                    return Environment.getExternalStorageDirectory().toString() + "/" + this.fileName;
                }
                // publishing the progress....
                String temper = "" + ((total * 101) / lenghtOfFile);
                // Publishing only when the percent text changes cuts notification updates to about
                // one per step, instead of one per 1 KB chunk.
                if(datax[0] == null || !datax[0].equals(temper)) {
                    datax[0] = temper;
                    datax[1] = "" + lenghtOfFile;
                    if(showProgress) {
                        this.publishProgress(datax);
                    }
                }
                // the end of the stream returns above, so count is never negative here
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // A failure partway through the download ends here and returns null, so the listener
            // is not called.
            return null;
        }
    }

    /**
     * This runs on the UI thread. A null result marks a failed download and is not passed on.
     */
    protected void notifyFinished(String result) {
        Log.d("downloaded", "finish");
        if (listener != null && result != null) {
            listener.loaded((String) result);
        }
    }

    protected void handleProgress(String... values) {
        super.onProgressUpdate(values);
        // Without a known length, values[0] can exceed the int range, so it is capped at
        // Integer.MAX_VALUE before the conversion.
        int _progress = (int) Math.min(Long.parseLong(values[0]), Integer.MAX_VALUE);
        int _length = Integer.parseInt(values[1]);

        showNotification(this.context, _length, _progress);
    }

    /**
     * The third argument carries the percent figure from handleProgress. Because it goes through a
     * double, it is shown as text such as "50.0%".
     */
    private void showNotification(final Context mContext, int totalBytes, int downloadedBytes) {
        double progress =  downloadedBytes;
        try {
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
            String notificationText = progress + "%";
            int icon = mContext.getApplicationInfo().icon;
            if (notificationManager == null) {
                notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (notificationBuilder == null) {
                // The channel and builder are set up once, on the first update. Later calls change
                // only the text and the progress bar.
                NotificationHelper.createSilenceChannel(mContext);
                notificationBuilder = NotificationHelper.createChannelBuilder(mContext, NotificationHelper.silenceChannelId);
                notificationBuilder.setSmallIcon(R.drawable.ic_act)
                        .setContentTitle("Actualizaci\u00f3n qvacall")
                        .setContentText(notificationText)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);
                if(largeIcon!=null)
                    notificationBuilder.setLargeIcon(largeIcon);
            }
            notificationBuilder.setContentText(notificationText);
            notificationBuilder.setProgress(100, (int)progress, false);
            Notification notification = notificationBuilder.build();
            // At exactly 100 the old notification is cancelled, and notify below posts a fresh one
            // without FLAG_NO_CLEAR, so the user can swipe it away. Every other value is posted as
            // non-clearable.
            if (progress == 100D && !(progress < 0)) {
                if (progress >= 100D) {
                    notificationManager.cancel(NOTIFICATION_ID);
                }
            } else {
                notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
            }
            notificationManager.notify(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            // Notification errors are printed and swallowed here, so a failed update does not end
            // the task.
            e.printStackTrace();
        }
    }

}
