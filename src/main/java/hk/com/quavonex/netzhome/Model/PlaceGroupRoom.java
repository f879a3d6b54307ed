/*
 * Holds one place, group or room record with a name, type, thumbnail timestamp, notification mode
 * and group id, and passes it between Android components as a Parcelable. The thumbnail's cache
 * file path is built from the id and modification time under a fixed folder on external storage.
 * getRoomIcon maps an index from 0 to 15 to a room drawable.
 */
package hk.com.quavonex.netzhome.Model;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import hk.com.quavonex.netzhome.R;

public class PlaceGroupRoom implements Parcelable {
    /**
     * Evaluated once when the class loads, from the external storage root.
     */
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.netzhome/placegrouproom/thumbnail/";

    private String id;
    private String name;
    private String type;
    private String thumbnail;
    private String thumbnail_modify_time;
    private String notification_mode;
    private String groupId;

    /**
     * Selection flag for UI state. It is not written to the Parcel, so a copy restored from a
     * Parcel starts unselected.
     */
    public boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    // Getter & Setter
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        // A null name reads as an empty string, so callers can use the result without a null
        // check.
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnail_modify_time() {
        return thumbnail_modify_time;
    }

    public void setThumbnail_modify_time(String thumbnail_modify_time) {
        this.thumbnail_modify_time = thumbnail_modify_time;
    }

    public String getNotification_mode() {
        return notification_mode;
    }

    public void setNotification_mode(String notification_mode) {
        this.notification_mode = notification_mode;
    }

    // Constructor
    public PlaceGroupRoom(String id, String name, String type, String thumbnail, String thumbnail_modify_time, String notification_mode, String groupId) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.thumbnail = thumbnail;
        this.thumbnail_modify_time = thumbnail_modify_time;
        this.notification_mode = notification_mode;
        this.groupId = groupId;
    }


    //========================================================
    //      Parcelable
    //========================================================
    protected PlaceGroupRoom(Parcel in) {
        // Reads the seven strings in exactly the order writeToParcel writes them. Changing one
        // order without the other shifts every field.
        id = in.readString();
        name = in.readString();
        type = in.readString();
        thumbnail = in.readString();
        thumbnail_modify_time = in.readString();
        notification_mode = in.readString();
        groupId = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PlaceGroupRoom> CREATOR = new Creator<PlaceGroupRoom>() {
        @Override
        public PlaceGroupRoom createFromParcel(Parcel in) {
            return new PlaceGroupRoom(in);
        }

        @Override
        public PlaceGroupRoom[] newArray(int size) {
            return new PlaceGroupRoom[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor above. isSelected is deliberately not
        // included.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(thumbnail);
        dest.writeString(thumbnail_modify_time);
        dest.writeString(notification_mode);
        dest.writeString(groupId);
    }


    /**
     * Requires a non-null thumbnail_modify_time. Slash, question mark and equals become
     * underscores. Example: id "5" and time "a/b?c=d" give CACHE_PATH + "5a_b_c_d.png".
     */
    public String getImagePath() {
        return CACHE_PATH + getId() + getThumbnail_modify_time().replace("/", "_").replace("?", "_").replace("=", "_") + ".png";
    }

    public String getImage() {
        // Returns the cache path only when the modification time is present, is not the literal
        // text "null" and is not empty; otherwise it returns null.
        return (getThumbnail_modify_time() != null && !getThumbnail_modify_time().equals("null") && !getThumbnail_modify_time().isEmpty() && getImagePath() != null) ? getImagePath() : null;
    }

    public static int getRoomIcon(int i) {
        // Any value outside 1 to 15, including negatives, gets the same icon as 0.
        switch (i) {
            case 0:
            default:
                return R.drawable.room_babyroom;

            case 1:
                return R.drawable.room_basement;

            case 2:
                return R.drawable.room_bathroom;

            case 3:
                return R.drawable.room_bedroom;

            case 4:
                return R.drawable.room_bedroom2;

            case 5:
                return R.drawable.room_entrance;

            case 6:
                return R.drawable.room_garage;

            case 7:
                return R.drawable.room_garden;

            case 8:
                return R.drawable.room_gate;

            case 9:
                return R.drawable.room_kitchen;

            case 10:
                return R.drawable.room_laundry;

            case 11:
                return R.drawable.room_livingroom;

            case 12:
                return R.drawable.room_office;

            case 13:
                return R.drawable.room_toilet;

            case 14:
                return R.drawable.room_toilet_tab;

            case 15:
                return R.drawable.room_tv_corner;

        }

    }

}
