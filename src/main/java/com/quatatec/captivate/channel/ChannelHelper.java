package com.quatatec.captivate.channel;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.quatatec.captivate.image.ImageLoader;

import cu.obtetia.qvacall.R;

/**
 * The app's side of the captive-portal notification: gives it the app's icon to show.
 */
public class ChannelHelper {

    private final Context context;

    public ChannelHelper(Context context) {
        this.context = context;
    }

    public void loadIcon(ImageLoader.Callback callback) {
        callback.onLoaded(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
    }
}
