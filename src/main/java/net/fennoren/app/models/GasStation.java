/*
 * The Parcel constructor and writeToParcel must stay mirror images: same fields, same order, same
 * presence flags. Adding a field means changing both. CREATOR is what Android calls to rebuild an
 * instance, or an empty array of them, from a Parcel.
 */
package net.fennoren.app.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gas station as the back office lists it (read with Gson). It travels between screens as the
 * "gasstation" extra. fuel_types is a comma-separated list.
 */
public class GasStation implements Parcelable {

    public String nid;
    public String title;
    public String image;
    public String fuel_types;
    public Address address;
    public Coordinates coordinates;

    public static class Address {
        public String safe_value;
    }

    public static class Coordinates {
        public double lat;
        public double lon;
    }

    public GasStation() {
    }

    /**
     * Reads four strings, then a flag with the address, then a flag with two doubles, exactly as
     * writeToParcel writes them.
     */
    protected GasStation(Parcel in) {
        nid = in.readString();
        title = in.readString();
        image = in.readString();
        fuel_types = in.readString();
        // A leading flag tells whether the nested object was present.
        if (in.readByte() != 0) {
            address = new Address();
            address.safe_value = in.readString();
        }
        // A 0 flag leaves coordinates null and consumes no doubles, keeping later reads aligned.
        if (in.readByte() != 0) {
            coordinates = new Coordinates();
            coordinates.lat = in.readDouble();
            coordinates.lon = in.readDouble();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nid);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(fuel_types);
        // A null address writes only the 0 flag, so the reader skips safe_value.
        if (address != null) {
            dest.writeByte((byte) 1);
            dest.writeString(address.safe_value);
        } else {
            dest.writeByte((byte) 0);
        }
        if (coordinates != null) {
            dest.writeByte((byte) 1);
            dest.writeDouble(coordinates.lat);
            dest.writeDouble(coordinates.lon);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Parcelable.Creator<GasStation> CREATOR = new Parcelable.Creator<GasStation>() {
        @Override
        public GasStation createFromParcel(Parcel in) {
            return new GasStation(in);
        }

        @Override
        public GasStation[] newArray(int size) {
            // Returns an array of nulls for Android to fill when unparcelling arrays.
            return new GasStation[size];
        }
    };
}
