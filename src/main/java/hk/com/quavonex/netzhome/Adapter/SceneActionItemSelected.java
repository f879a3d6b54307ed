/*
 * A single callback with no arguments: implementers learn only that a selection happened, not
 * which item.
 */
package hk.com.quavonex.netzhome.Adapter;

public interface SceneActionItemSelected {
    void onSelected();
}
