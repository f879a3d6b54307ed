/*
 * Plain holder for a room's name, id, position, picture URL and icon resource. The constructor
 * fills everything except picUrl, which starts null; position has a setter, and toString returns
 * the name.
 */
package hk.com.quavonex.netzhome.Model;

import java.util.ArrayList;

public class Room {
    public String name;
    public String id;
    public String picUrl;
    private long position;
    public int resId;
    ArrayList<NexusDevice> nexusDevices;

    public Room(String _room_name, String _id, long _position, int _resId) {
        this.name = _room_name;
        this.id = _id;
        this.position = _position;
        this.resId = _resId;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public long getPosition() {
        return this.position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return this.getName();
    }


}
