// Stand-in for Google Play services Ads (not available here): an ad request that only carries the
// child-directed flag the app sets; no ad is ever fetched.
package com.google.android.gms.ads;

public final class AdRequest {
    private final boolean mChildDirected;

    private AdRequest(Builder builder) {
        mChildDirected = builder.mChildDirected;
    }

    @Override
    public String toString() {
        return "AdRequest{childDirected=" + mChildDirected + "}";
    }

    public static final class Builder {
        private boolean mChildDirected;

        public Builder() {
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            mChildDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
