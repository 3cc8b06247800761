/*
 * Holds the data for one vendor entry: title, icon, address, popped-up time, photo, coordinates
 * and distance. Every value is set through the single constructor and can be replaced by its
 * setter; nothing is checked or derived.
 */
package popups.app.models;

public class CustomMarker {
    private String mTitle;
    private String mIcon;
    /**
     * Coordinates and distance are boxed Doubles, so they may be null; unboxing a null getter
     * result into a double throws NullPointerException.
     */
    private Double mLatitude;
    private Double mLongitude;
    private Double mDistance;
    /**
     * The time is kept as text, not as a date type.
     */
    private String mPoppedUpTime;
    private String mAddress;
    private String mVendorId;
    private String mPhoto;

    /**
     * Argument order differs from field order, and adjacent Strings or adjacent Doubles can be
     * swapped without a compile error, for example passing longitude before latitude, so callers
     * must follow this signature exactly.
     */
    public CustomMarker(String vendorId, String title, String address, String poppedUpTime, String icon, Double latitude, Double longitude, Double distance, String photo) {
        mVendorId = vendorId;
        mTitle = title;
        mAddress = address;
        mPoppedUpTime = poppedUpTime;
        mLatitude = latitude;
        mLongitude = longitude;
        mIcon = icon;
        mDistance = distance;
        mPhoto = photo;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double longitude) {
        mLongitude = longitude;
    }

    public Double getDistance() {
        return mDistance;
    }

    public void setDistance(Double distance) {
        mDistance = distance;
    }

    public String getPoppedUpTime() {
        return mPoppedUpTime;
    }

    public void setPoppedUpTime(String poppedUpTime) {
        mPoppedUpTime = poppedUpTime;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getVendorId() {
        return mVendorId;
    }

    public void setVendorId(String vendorId) {
        mVendorId = vendorId;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
    }
}
