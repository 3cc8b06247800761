// Stand-in for Google Play services Plus (not available here): the profile of the signed-in
// Google account.
package com.google.android.gms.plus.model.people;

public class Person {
    private final String mId;
    private final String mDisplayName;
    private final String mUrl;
    private final Image mImage;

    public Person(String id, String displayName, String url, String imageUrl) {
        mId = id;
        mDisplayName = displayName;
        mUrl = url;
        mImage = new Image(imageUrl);
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * The profile page address.
     */
    public String getUrl() {
        return mUrl;
    }

    public Image getImage() {
        return mImage;
    }

    public static class Image {
        private final String mUrl;

        public Image(String url) {
            mUrl = url;
        }

        /**
         * The profile picture address, or null when the account has no picture.
         */
        public String getUrl() {
            return mUrl;
        }
    }
}
