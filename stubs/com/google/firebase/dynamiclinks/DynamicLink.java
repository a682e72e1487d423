// Stand-in for Firebase Dynamic Links' link builder: the short link is made locally from the long one
// and recorded, as the link service would, with the long link it stands for.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.zip.CRC32;

public class DynamicLink {

    public static class Builder {
        private Uri link;
        private String domain;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            // Dropped here, whereas Firebase Dynamic Links puts these parameters into the link to
            // steer where it opens on Android.
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            return this;
        }

        /** The short path is the CRC32 of the long link in base 36; the pair is recorded for getDynamicLink. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domain == null) {
                return Tasks.forException(new IllegalStateException("link and domain are required"));
            }
            CRC32 crc = new CRC32();
            crc.update(link.toString().getBytes());
            // The same long link always gives the same short path here, while Firebase Dynamic
            // Links' server picks the suffix itself.
            Uri shortLink = Uri.parse("https://" + domain + "/" + Long.toString(crc.getValue(), 36));
            FirebaseDynamicLinks.LONG_LINKS.put(shortLink, link);
            return Tasks.forResult(new ShortDynamicLink(shortLink));
        }
    }

    public static class AndroidParameters {
        public static class Builder {
            public Builder(String packageName) {
            }

            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static class IosParameters {
        public static class Builder {
            public Builder(String bundleId) {
            }

            public Builder setFallbackUrl(Uri url) {
                return this;
            }

            public IosParameters build() {
                return new IosParameters();
            }
        }
    }
}
