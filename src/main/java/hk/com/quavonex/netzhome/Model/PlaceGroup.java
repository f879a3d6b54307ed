/*
 * Keeps one home's id, name and thumbnail modify time as given, and derives the cached thumbnail's
 * file path from the id and modify time. A new modify time therefore maps to a new file, and the
 * older cached picture is no longer referenced. getImage is the null-checked way to that path,
 * while getImagePath assumes a modify time is set.
 */
package hk.com.quavonex.netzhome.Model;

import android.os.Environment;

/**
 * A home (place group) from the cloud's place_group list: id, name and the modify time of its
 * thumbnail. The thumbnail itself is cached as a file under CACHE_PATH.
 */
public class PlaceGroup {
    /**
     * This path is computed once, when the class loads.
     */
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.netzhome/placegroup/thumbnail/";

    private String id;
    private String name;
    /**
     * Kept as text exactly as given; getImage treats the text "null" like a missing value.
     */
    private String thumbnail_modify_time;

    // Constructor
    public PlaceGroup(String id, String name, String thumbnail_modify_time) {
        // Stores the values unchanged; a null name is allowed because getName maps it to "".
        this.id = id;
        this.name = name;
        this.thumbnail_modify_time = thumbnail_modify_time;
    }

    // Getter & Setter
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Never null; a group without a name gives "".
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail_modify_time() {
        return thumbnail_modify_time;
    }

    public void setThumbnail_modify_time(String thumbnail_modify_time) {
        this.thumbnail_modify_time = thumbnail_modify_time;
    }

    /**
     * '/', '?' and '=' in the modify time become '_' so the result works as a file name. For
     * example, id "12" with time "a/b?c=d" gives CACHE_PATH + "12a_b_c_d.png". A null modify time
     * throws here.
     */
    public String getImagePath() {
        return CACHE_PATH + getId() + getThumbnail_modify_time().replace("/", "_").replace("?", "_").replace("=", "_") + ".png";
    }

    /**
     * Returns null when the modify time is null, empty or the literal text "null".
     */
    public String getImage() {
        return (getThumbnail_modify_time() != null && !getThumbnail_modify_time().equals("null") && !getThumbnail_modify_time().isEmpty()) ? getImagePath() : null;
    }
}
