// Stand-in for Firebase Dynamic Links: links are built and read on the device, there is no link server.
// A real link service keeps on its server which long link each short link it made stands for. Here
// that record is kept in memory for the life of the process: the calls get no Context to store it
// with, and under Robolectric, the app's host, the app's own data (its saved short link included)
// lives no longer than the process either.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDynamicLinks {
    /** Short link -> the long link it stands for, for each short link built here. */
    static final Map<Uri, Uri> LONG_LINKS = new ConcurrentHashMap<>();
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /**
     * The link that opened the app is the intent's data, read as the long link when it is a short
     * link made here; none gives a null result.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        // With no intent data this yields null, while Firebase Dynamic Links can still return a
        // link the user followed before installing the app.
        Uri data = intent.getData();
        Uri longLink = data == null ? null : LONG_LINKS.get(data);
        return Tasks.forResult(data == null ? null : new PendingDynamicLinkData(longLink != null ? longLink : data));
    }
}
