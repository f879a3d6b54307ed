/*
 * Abstract serializable base class that also holds a root node name and the UTF-8 charset name.
 */
package hk.com.quavonex.netzhome.bean;

import java.io.Serializable;

public abstract class Base implements Serializable {

    public static final String NODE_ROOT = "SmartHome";
    public static final String UTF8 = "UTF-8";

    protected Base() {
    }
}
