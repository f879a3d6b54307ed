/*
 * Lets the user create a room in a home, or edit or delete an existing room, with a name, an icon
 * number and an optional 4:3 photo. onCreate binds the views and listeners first, then reads the
 * "group_id", "room_id" and "isEdit" extras and looks the room up by id to prefill the icon, name
 * and image. Tapping the icon opens BubbleSelectIconFragment over the content. setIcon records
 * iconNum and shows the matching drawable. The photo follows the same pick, permission and crop
 * steps as the cropper flow, ending as a Base64 JPEG in base64_roomImage. Done validates the name
 * and sends an add or an update, and the add, update and delete success callbacks close the
 * screen.
 */
package hk.com.quavonex.netzhome.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.theartofdev.edmodo.cropper.CropImage;

import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Fragment.BubbleSelectIconFragment;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.ImageUtils;
import hk.com.quavonex.netzhome.common.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class AddRoomActivity extends LocalizationActivity implements QuavonexAPI.Callback {

    private ViewHolder viewHolder;
    QuavonexAPI quavonexAPI;
    Context mContext;
    /**
     * group_id is sent only when adding, and room_id is used only for the lookup. Update and
     * delete take both ids from currentRoom instead.
     */
    String group_id, room_id, base64_roomImage;
    /**
     * Starts at 0 until setIcon runs and is sent to the API as a decimal string; for example, 3
     * becomes "3".
     */
    int iconNum = 0;
    boolean isEdit;
    PlaceGroupRoom currentRoom;
    Uri mCropImageUri;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        quavonexAPI = new QuavonexAPI(this);

        setContentView(R.layout.activity_add_room);
        if ( viewHolder == null ) viewHolder = new ViewHolder();

        // The views are bound before the extras are read, because the prefill below writes to
        // them.
        initView();
        initListeners();
        Intent intent = this.getIntent();
        try{
            if (intent!=null){
                // getExtras() returns null when the intent has no extras, so these chained calls
                // throw a NullPointerException. The catch then leaves isEdit false, iconNum 0 and
                // the title and delete button as the layout defines them.
                group_id = this.getIntent().getExtras().getString("group_id");
                room_id = this.getIntent().getExtras().getString("room_id");
                isEdit = this.getIntent().getExtras().getBoolean("isEdit");

                Log.v("isEdit",""+isEdit);

                // The lookup runs in both modes. Whenever it returns a room, that room's type,
                // name and image prefill the form.
                currentRoom = QuavonexAPI.getRoomById(room_id);
                if (currentRoom!=null) {
                    // The room type must hold a decimal integer, for example "3" for icon 3. Only
                    // NullPointerException is caught around this block.
                    this.setIcon(Integer.parseInt(currentRoom.getType()));
                    if (viewHolder.edit_name != null) viewHolder.edit_name.setText(currentRoom.getName());
                } else {
                        viewHolder.edit_name.setText(R.string.home_addRoom_newRoom);
                    }
                // The title and the delete button's visibility depend only on isEdit, not on
                // whether the lookup found a room.
                if (viewHolder.title!=null) viewHolder.title.setText( isEdit? R.string.room_edit_title : R.string.room_createRoom);
                if (viewHolder.deleteButton!=null) viewHolder.deleteButton.setVisibility(isEdit? View.VISIBLE : View.GONE);
                if (viewHolder.photo_imageView!=null&&currentRoom != null && currentRoom.getImage() != null) {
                    File homeImageFile = new File(currentRoom.getImage());
                    if (homeImageFile.exists() && homeImageFile.length() != 0){
                        Glide.with(mContext).load(currentRoom.getImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                viewHolder.photo_imageView.setImageBitmap(resource);
                            }
                        });
                    }
                }
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    private void initView(){
        viewHolder.title = findViewById(R.id.add_room_title);
        viewHolder.backBtn = findViewById(R.id.add_room_backBtn);
        viewHolder.doneBtn = findViewById(R.id.add_room_doneBtn);
        viewHolder.edit_name = findViewById(R.id.add_room_edit_name);
        viewHolder.editPhoto = findViewById(R.id.add_room_edit_photo);
        viewHolder.photo_imageView = findViewById(R.id.add_room_photo_imageView);
        viewHolder.icon_imageView = findViewById(R.id.add_room_icon_imageView);
        viewHolder.deleteButton = findViewById(R.id.add_room_deleteBtn);

    }

    private class ViewHolder{
        ImageView backBtn, icon_imageView, editPhoto, photo_imageView;
        EditText edit_name;
        TextView doneBtn, title;
        Button deleteButton;
    }
    private void initListeners(){
        // Each view is null-checked, so a layout without one of these ids still opens; that
        // control simply does nothing.
        if (viewHolder!=null) {
            if (viewHolder.backBtn!=null) {
                viewHolder.backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }

            if (viewHolder.doneBtn!=null) {
                viewHolder.doneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An edit needs currentRoom, because its group and room ids are sent. An
                        // add needs group_id. Without them, a tap that passes validation sends
                        // nothing.
                        if ( isEdit ) {
                            if (validateRoomName()){
                                if (currentRoom!=null){
                                    // base64_roomImage is null unless a photo was cropped in this
                                    // session.
                                    quavonexAPI.updatePlaceGroupRoom(currentRoom.getGroupId(), currentRoom.getId(), viewHolder.edit_name.getText().toString(), Integer.toString(iconNum), base64_roomImage, "0");
                                }
                            }
                        } else {
                                if (validateRoomName()){
                                    if (group_id!=null) {
                                        quavonexAPI.addPlaceGroupRoom(group_id,viewHolder.edit_name.getText().toString(),Integer.toString(iconNum),base64_roomImage,"0");
                                    }
                                }
                        }
                    }
                });
            }

            // The edit-photo icon and the photo itself both open the same image chooser.
            if (viewHolder.editPhoto!=null) {
                viewHolder.editPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CropImage.startPickImageActivity(AddRoomActivity.this);

                    }
                });
            }

            if (viewHolder.photo_imageView!=null) {
                viewHolder.photo_imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CropImage.startPickImageActivity(AddRoomActivity.this);
                    }
                });
            }

            if (viewHolder.icon_imageView!=null) {
                viewHolder.icon_imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fragment is placed over android.R.id.content and added to the back
                        // stack, so Back removes it before leaving the screen. The tag is the
                        // Class object's toString(), i.e. the word "class" plus the fully
                        // qualified name.
                        BubbleSelectIconFragment frag = new BubbleSelectIconFragment();
                        AddRoomActivity.this.getFragmentManager()
                                .beginTransaction()
                                .add(android.R.id.content, frag, BubbleSelectIconFragment.class.toString())
                                .addToBackStack(BubbleSelectIconFragment.class.toString())
                                .commit();
                        Log.v("onclick","icon");
                    }
                });
            }

            if (viewHolder.deleteButton!=null) {
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentRoom!=null) {
                            ArrayList<String> rooms= new ArrayList<>();
                            // The API takes a list of room ids; deleting this room sends a
                            // one-element list.
                            rooms.add(currentRoom.getId());
                            quavonexAPI.deletePlaceGroupRoom(currentRoom.getGroupId(),rooms);
                        }
                    }
                });
            }
        }
    }

    private boolean validateRoomName(){
        boolean valid = true;

        // Accepts 1 to 20 characters inclusive. Unlike the toast used for homes, the error is
        // attached to the field itself with setError.
        if (viewHolder.edit_name.getText().length() < 1 || viewHolder.edit_name.getText().length() > 20)
        {
            viewHolder.edit_name.setError(this.getResources().getString(R.string.room_addRoom_name_error_message)
            );

            valid = false;
        }

        return valid;
    }

    /**
     * iconNum is stored first, so the next done tap sends the new number. The displayed image is
     * the placeholder drawable from PlaceGroupRoom.getRoomIcon(icon), fitted to 80 by 80.
     */
    public void setIcon(int icon) {
        iconNum = icon;
        Glide.with(this).load("")
                .override(80,80)
                .fitCenter()
                .placeholder(PlaceGroupRoom.getRoomIcon(icon))
                .into(viewHolder.icon_imageView);
    }

    public void setName(String name) {

    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both cropper stages return here. A cancelled chooser or crop gives a result other than
        // RESULT_OK, so the current photo and base64_roomImage are kept.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
                Uri imageUri = CropImage.getPickImageResultUri(this, intent);

                // reading the picked URI may need the storage permission first
                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                    // The URI is kept so that onRequestPermissionsResult can resume the crop after
                    // the user grants the permission.
                    mCropImageUri = imageUri;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                    Log.v("crop","requestPer");
                } else {
                    startCropImageActivity(imageUri);
                    Log.v("crop","start");
                }
            }

            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

                // load the cropped image

                CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                Uri resultUri = result.getUri();
                File imageFile = new File(resultUri.getPath());
                importImage(resultUri.getPath(), imageFile);
                Log.v("crop","import");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // Only a grant in the first result resumes the crop. A denial or an empty result drops
            // the pick without a message.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            }
        }
    }

    /**
     * A 4:3 ratio gives a landscape crop, which matches the height computed in importImage.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setAspectRatio(4, 3)
                .start(this);
    }

    /**
     * Runs the decode on an AsyncTask thread, then posts the bitmap to the UI thread for display
     * and Base64 encoding. The task result is always null and is not used.
     */
    private void importImage(final String imagePath, final File imageFile) {

        new AsyncTask<String, String, String>(){

            @Override
            protected String doInBackground(String... params) {
                Bitmap b = null;

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int video_width = size.x;

                if((!StringUtils.isEmpty(imagePath))&&(imageFile.exists())){
                    // The target height keeps the 4:3 crop ratio, and integer division truncates
                    // it. A width of 1080 gives 810; 1081 gives 3243/4 = 810 as well.
                    b = ImageUtils.loadImgThumbnail(imagePath, video_width, video_width*3/4);
                } else{
                    Log.e("crop", "Image File not exist!!!");
                }

                if(b!=null){

                    final Bitmap pickedImage = b;
                    try {
                        // Views must be touched on the main thread. The catch only covers posting
                        // the Runnable, not exceptions thrown later inside run.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder.photo_imageView.setImageBitmap(pickedImage);
                                base64_roomImage = getEncoded64ImageStringFromBitmap(pickedImage);

                            }
                        });

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), R.string.uploadFail, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else{
                    Log.e("crop", "load image error");
                }

                return null;
            }

        }.execute();
    }

    /**
     * Compresses at JPEG quality 80 and encodes with NO_WRAP, so the string has no line breaks.
     * Every 3 bytes become 4 characters.
     */
    public String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        byte[] byteFormat = stream.toByteArray();
        // get the base 64 string
        return Base64.encodeToString(byteFormat, Base64.NO_WRAP);
    }

    /**
     * Passes only when a photo has been cropped, since base64_roomImage stays null until
     * importImage sets it. Otherwise it shows a long toast with fixed English text.
     */
    private boolean validateRoomImage(){
        boolean valid = true;

        if (base64_roomImage == null)
        {
            Toast.makeText(getApplicationContext(),"The office thumbnail is empty.", Toast.LENGTH_LONG).show();
            valid = false;
        }

        return valid;
    }

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback successCode) {
        // Add, update and delete results close the screen, and other codes are ignored. No
        // progress dialog is shown in this activity, so there is none to dismiss.
        switch (successCode) {
            case onAddRoom:
                AddRoomActivity.this.finish();
                break;
            case onUpdateRoom:
                AddRoomActivity.this.finish();
                break;
            case onDeleteRoom:
                AddRoomActivity.this.finish();
                break;
        }
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback successCode, JSONObject json) {

    }

    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback failCode) {

    }
}
