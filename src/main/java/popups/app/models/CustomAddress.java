/*
 * Holds one address with its coordinates and a distance, and passes it between components as a
 * Parcelable. The parcel constructor reads fields in exactly the order writeToParcel writes them.
 * toJSON produces the server form, replacing null strings with "" and leaving out distance.
 * getDisplayAddress and getDisplayDistance build the text shown to users.
 */
package popups.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class CustomAddress implements Parcelable {
    private String formattedAddress;
    private String city;
    private double latitude;
    private double longitude;
    private String zipCode;
    /**
     * Only shown through getDisplayDistance; it is never sent in toJSON.
     */
    private double distance;

    public CustomAddress() {
    }

    /**
     * Reads in the same order as writeToParcel; adding a field means changing both places
     * identically.
     */
    protected CustomAddress(Parcel in) {
        formattedAddress = in.readString();
        city = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        zipCode = in.readString();
        distance = in.readDouble();
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Request body form of the address, with the keys the server sends back in user details and
     * search results.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with null removes the key, so "" keeps every key present in the
            // request.
            json.put("formatted_address", formattedAddress == null ? "" : formattedAddress);
            json.put("city", city == null ? "" : city);
            json.put("lat", latitude);
            json.put("lng", longitude);
            json.put("zipcode", zipCode == null ? "" : zipCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The zip code is added only when the formatted text does not already contain it: formatted
     * "A" and zip "Z" give "A, Z", and if "A" already contains "Z" the result is "A". With both
     * missing the result is "".
     */
    public String getDisplayAddress() {
        StringBuilder display = new StringBuilder();
        if (hasText(formattedAddress)) {
            display.append(formattedAddress.trim());
        }
        if (hasText(zipCode) && display.indexOf(zipCode.trim()) < 0) {
            if (display.length() > 0) {
                display.append(", ");
            }
            display.append(zipCode.trim());
        }
        return display.toString();
    }

    public String getDisplayDistance() {
        // Locale.US keeps a dot as the decimal separator; 2.36 becomes "2.4 mi".
        return String.format(Locale.US, "%.1f mi", distance);
    }

    private static boolean hasText(String value) {
        // The literal text "null", in any case, counts as missing, so a null written out as text
        // never reaches the display.
        return value != null && value.trim().length() > 0 && !"null".equalsIgnoreCase(value.trim());
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(formattedAddress);
        dest.writeString(city);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(zipCode);
        dest.writeDouble(distance);
    }

    /**
     * Parcelable lookup needs this public static field named CREATOR.
     */
    public static final Creator<CustomAddress> CREATOR = new Creator<CustomAddress>() {
        @Override
        public CustomAddress createFromParcel(Parcel in) {
            return new CustomAddress(in);
        }

        @Override
        public CustomAddress[] newArray(int size) {
            return new CustomAddress[size];
        }
    };
}
