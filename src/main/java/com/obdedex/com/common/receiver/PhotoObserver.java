/*
 * Watches the external and internal image tables of the media store and logs each change it is
 * notified of. register attaches one observer to both URIs and ignores repeated calls until
 * unregister detaches it and clears the stored resolver.
 */
package com.obdedex.com.common.receiver;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.obdedex.com.util.LogHelper;

public class PhotoObserver extends ContentObserver {
    private static final String TAG = "PhotoObserver";
    private Context context;
    private ContentResolver resolver;

    public PhotoObserver(Context context) {
        // The main-looper Handler makes onChange run on the main thread.
        super(new Handler(Looper.getMainLooper()));
        this.context = context;
    }



    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        LogHelper.Logger.debug(TAG , "onChange:uri=" + uri +", selfChange="+selfChange);
    }

    public void register(ContentResolver resolver) {
        if (this.resolver != null) {
            return;
        }
        this.resolver = resolver;
        // notifyForDescendants is true, so changes to individual image rows under each URI also
        // trigger onChange.
        this.resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
        this.resolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, this);

    }

    public void unregister() {
        if (resolver == null) {
            return;
        }
        // One unregister call removes this observer from both URIs, and clearing the resolver lets
        // register attach it again later.
        resolver.unregisterContentObserver(this);
        resolver = null;
    }
}
