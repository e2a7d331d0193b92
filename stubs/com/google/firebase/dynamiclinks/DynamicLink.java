// Stand-in for Firebase Dynamic Links' DynamicLink and its builders (firebase-dynamic-links).
// buildShortDynamicLink makes https://<domain>/?link=<long link> without any server.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {
    private DynamicLink() {
    }

    public static final class Builder {
        private Uri link;
        private String domain;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        /**
         * The parameters are dropped in this stub, while Dynamic Links puts the Android package
         * settings into the link.
         */
        public Builder setAndroidParameters(AndroidParameters parameters) {
            return this;
        }

        /**
         * No server call: Firebase hands back a short server path instead.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri shortLink = new Uri.Builder().scheme("https").authority(domain).path("/")
                    .appendQueryParameter(FirebaseDynamicLinks.PARAMETER_LINK, String.valueOf(link))
                    .build();
            return Tasks.forResult(() -> shortLink);
        }
    }

    public static final class AndroidParameters {
        private AndroidParameters() {
        }

        public static final class Builder {
            public Builder() {
            }

            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }
}
