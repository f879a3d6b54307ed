/*
 * Base fragment that unpacks the session values from its argument bundle, keeps a set of mutually
 * exclusive mode flags, and offers empty hooks and a zero icon for subclasses to override.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

public class Tag_fragment_base extends Fragment {
    protected Arguments arguments;
    protected boolean isFirstLoadData = true;

    RecyclerView.RecycledViewPool mPool;

    /**
     * The mode methods leave at most one of these flags true, and normalMode clears all three.
     */
    boolean editMode,shareMode,deleteMode;
    /**
     * updateBtn replaces this array with the caller's array itself, so later changes by the caller
     * show through.
     */
    boolean[] btnArray = new boolean[5];

    public void isActive(boolean flag){

    }
    /**
     * Needs a non-null argument bundle. AppInterval falls back to "6000" when it is absent, and
     * the other fields are null when their keys are absent.
     */
    protected void initArguments() {
        this.arguments = new Arguments();
        this.arguments.UserId = getArguments().getString("USERID");
        this.arguments.Token = getArguments().getString("TOKEN");
        this.arguments.Username = getArguments().getString("USERNAME");
        this.arguments.Password = getArguments().getString("PASSWORD");
        this.arguments.AppInterval = getArguments().getString("APPINTERVAL", "6000");
        this.arguments.AppVersionCode = getArguments().getString("APPVERSION");
        this.arguments.SavedDeviceList = getArguments().getString("SAVED_DEVICE_LIST");
        this.arguments.deviceType = getArguments().getString("deviceType");
    }

    public void editMode(){
        editMode = true;
        shareMode = false;
        deleteMode = false;
    }
    public void shareMode(){
        editMode = false;
        shareMode = true;
        deleteMode = false;
    }
    public void deleteMode(){
        editMode = false;
        shareMode = false;
        deleteMode = true;
    }
    public void normalMode(){
        editMode = false;
        shareMode = false;
        deleteMode = false;
    }

    public void onBackPress(){
    }
    public void doneBtnClicked(){

    }

    public void updateBtn(boolean[] btnArray){
        this.btnArray = btnArray;
    }
    protected class Arguments {
        String UserId;
        String Token;
        String Username;
        String Password;
        String AppInterval;
        String AppVersionCode;
        String SavedDeviceList;
        String deviceType;
    }

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public int getIcon(boolean isEditActive) {
        return 0;
    }
}
