/*
 * Holds one scene's ID, name, selection flag and icon number. It keeps the scene's actions both as
 * raw JSON and as a SceneAction list, and setting one does not update the other. The icon is
 * stored as a numeric string, and both getSceneIcon methods map numbers 0–7 to drawable resources,
 * with arrive_home as the fallback.
 */
package hk.com.quavonex.netzhome.Model;

import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class Scene {
    /**
     * The field is public as well as exposed through accessors, so either path can change it.
     */
    public boolean isSelected;
    public String Id;
    public String name;
    public String icon;
    /**
     * The raw JSON and sceneActions are set separately, and this class does not convert one into
     * the other.
     */
    public JSONArray actionsJson;

    public ArrayList<SceneAction> sceneActions;

    public Scene() {

    }

    public Scene(String _id, String _name, String _icon) {
        Id = _id;
        name = _name;
        icon = _icon;
    }

     public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

     public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public JSONArray getActionsJson() {
        return actionsJson;
    }

    public void setActionsJson(JSONArray _actionsJson) {
        actionsJson = _actionsJson;
    }

    public ArrayList<SceneAction> getSceneActions() {
        return sceneActions;
    }

    public void setSceneActions(ArrayList<SceneAction> sceneActions) {
        this.sceneActions = sceneActions;
    }

     /**
      * Any number outside 0–7, such as 9 or -1, gets arrive_home.
      */
     public static int getSceneIcon(int iconNum) {
        switch (iconNum) {
            case 0:
                return R.drawable.arrive_home;
            case 1:
                return R.drawable.leave_home;
            case 2:
                return R.drawable.morning;
            case 3:
                return R.drawable.night;
            case 4:
                return R.drawable.movie;
            case 5:
                return R.drawable.romantic;
            case 6:
                return R.drawable.blue;
            case 7:
                return R.drawable.custom;
        }
        return R.drawable.arrive_home;
    }

    public int getSceneIcon() {

        // A null or non-numeric icon string makes parseInt throw NumberFormatException, so set
        // icon before calling this.
        switch (Integer.parseInt(icon)) {
            case 0:
                return R.drawable.arrive_home;
            case 1:
                return R.drawable.leave_home;
            case 2:
                return R.drawable.morning;
            case 3:
                return R.drawable.night;
            case 4:
                return R.drawable.movie;
            case 5:
                return R.drawable.romantic;
            case 6:
                return R.drawable.blue;
            case 7:
                return R.drawable.custom;
        }

        return R.drawable.arrive_home;
    }


}
