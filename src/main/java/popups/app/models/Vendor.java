/*
 * Holds one vendor listing (id, product, category, pop-up time, an optional CustomAddress and a
 * photo string) and flattens it into an Android Parcel so it can travel in intents and bundles.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, because a
 * Parcel is read back purely by position.
 */
package popups.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Vendor implements Parcelable {
    private String vendorId;
    private String productName;
    private String category;
    private String poppedUpTime;
    private CustomAddress customAddress;
    // Empty means no photo; the map info window checks isEmpty()
    private String photo = "";

    public Vendor() {
    }

    protected Vendor(Parcel in) {
        vendorId = in.readString();
        productName = in.readString();
        category = in.readString();
        poppedUpTime = in.readString();
        // A leading 1 means an address follows and 0 means it was null with nothing written, so no
        // address is read in that case.
        if (in.readInt() == 1) {
            customAddress = CustomAddress.CREATOR.createFromParcel(in);
        }
        // Read after the optional address block, which matches where writeToParcel writes it.
        photo = in.readString();
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPoppedUpTime() {
        return poppedUpTime;
    }

    public void setPoppedUpTime(String poppedUpTime) {
        this.poppedUpTime = poppedUpTime;
    }

    public CustomAddress getCustomAddress() {
        return customAddress;
    }

    public void setCustomAddress(CustomAddress customAddress) {
        this.customAddress = customAddress;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vendorId);
        dest.writeString(productName);
        dest.writeString(category);
        dest.writeString(poppedUpTime);
        // The address is written inline, without a class name, so the reader must rebuild it
        // through CustomAddress.CREATOR directly.
        if (customAddress != null) {
            dest.writeInt(1);
            customAddress.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeString(photo);
    }

    /**
     * Android finds this field by its exact name CREATOR to rebuild Vendor objects and arrays from
     * a Parcel.
     */
    public static final Creator<Vendor> CREATOR = new Creator<Vendor>() {
        @Override
        public Vendor createFromParcel(Parcel in) {
            return new Vendor(in);
        }

        @Override
        public Vendor[] newArray(int size) {
            return new Vendor[size];
        }
    };
}
