/*
 * Exposes two settings through getters only. With no setters, the fields keep their initial values
 * of true and 5 unless something fills them by other means.
 */
package com.garneria.lib.linkshare.invites;

/**
 * The invites settings stored under the database's config path; the field values are the
 * defaults used until one is received.
 */
public class FirebaseConfig {
    private boolean enableInvites = true;
    private int minCountForAdFree = 5;

    public boolean getEnableInvites() {
        return enableInvites;
    }

    public int getMinCountForAdFree() {
        return minCountForAdFree;
    }
}
