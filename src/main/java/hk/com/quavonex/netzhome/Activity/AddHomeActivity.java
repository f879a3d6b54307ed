/*
 * Lets the user create a home, or edit or delete an existing one, with a name and an optional
 * cropped photo. onCreate reads the "isEdit" and "groupID" extras. When editing, it looks the
 * place up through QuavonexAPI so initView can prefill the name, image and title; when adding,
 * initView hides the delete button. The photo goes through the cropper in stages: the chooser
 * result, an optional storage permission request, a 9:16 crop, then importImage, which decodes the
 * file in the background and keeps it as a Base64 JPEG. The done button validates the name and
 * sends an add or an update. It then shows a blocking progress dialog, which the callback methods
 * dismiss.
 */
package hk.com.quavonex.netzhome.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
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
import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.ImageUtils;
import hk.com.quavonex.netzhome.common.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

public class AddHomeActivity extends LocalizationActivity implements QuavonexAPI.Callback {
    private ViewHolder holder;
    Context mContext;
    Uri mCropImageUri;
    /**
     * Base64 JPEG of the last cropped photo, written on the UI thread by importImage. It stays
     * null until a photo is cropped, and add or update then receive null.
     */
    String base64_homeImage;
    Intent intent;
    QuavonexAPI quavonexAPI;
    ProgressDialog progressDialog;
    String groupID;
    boolean isEdit;
    /**
     * Stays null unless isEdit is true and a groupID extra is present; initView prefills the form
     * only when this is non-null.
     */
    PlaceGroup place;
    Bundle bundle;
    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback successCode) {
        // Add, update and delete results all dismiss the dialog and close the screen. Any other
        // code only dismisses the dialog, so the form stays open. Delete never creates a dialog,
        // so every branch checks for null first.
        switch (successCode) {
            case onDeletePlace:
                if (progressDialog!=null) progressDialog.dismiss();
                finish();
                break;
            case onAddPlace:
                if (progressDialog!=null) progressDialog.dismiss();
                finish();
                break;
            case onUpdatePlace:
                if(progressDialog!=null) progressDialog.dismiss();
                finish();
                break;
            default:
                if (progressDialog!=null) progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback successCode, JSONObject json) {

    }
    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback failCode){
        // On failure only the dialog is closed, so the user keeps the entered name and photo and
        // can tap done again.
        if (progressDialog!=null) progressDialog.dismiss();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_home);
        mContext = this;
        quavonexAPI = new QuavonexAPI(this);
        intent = getIntent();
        if (intent!=null){
            bundle = intent.getExtras();
            if (bundle!=null){
                // Any exception from reading extras or from the place lookup is only logged.
                // isEdit, groupID and place keep whatever values were set before it, and the view
                // is still built.
                try {
                    isEdit = bundle.getBoolean("isEdit");
                    if (isEdit){
                        groupID=bundle.getString("groupID");
                        if (groupID!=null){
                            place = (quavonexAPI.getPlaceByID(groupID));
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        if ( holder == null ) {
            holder = new ViewHolder();
        }
        initView();
        initListeners();
    }

    private void initView(){
        holder.backBtn = findViewById(R.id.add_home_backBtn);
        holder.doneBtn = findViewById(R.id.add_home_doneBtn);
        holder.edit_name = findViewById(R.id.add_home_edit_name);
        holder.btnAddHomeImage = findViewById(R.id.btnAddHomeImage);
        holder.homeImage = findViewById(R.id.add_home_image);
        holder.deleteBtn = findViewById(R.id.add_home_deleteBtn);
        holder.title = findViewById(R.id.add_home_title);
        // When isEdit is true but the lookup gave no place, nothing is prefilled and the delete
        // button stays visible.
        if (isEdit){
            if (place!=null) {
                if (holder.edit_name!=null){
                    holder.edit_name.setText(place.getName());
                }
                if (holder.homeImage!=null && place.getImage() != null) {
                    File homeImageFile = new File(place.getImage());
                    // The saved image is loaded only when its file exists and is non-empty;
                    // otherwise the layout's default image stays. Glide decodes it as a Bitmap
                    // into a SimpleTarget, which sets it on homeImage directly.
                    if (homeImageFile.exists() && homeImageFile.length() != 0){
                        Glide.with(mContext).load(place.getImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                holder.homeImage.setImageBitmap(resource);
                            }
                        });
                    }
                }
                if (holder.title!=null) holder.title.setText(R.string.home_edit_title);
            }
        } else {
            if (holder.deleteBtn!=null) holder.deleteBtn.setVisibility(View.GONE);
            if (holder.title!=null) holder.title.setText(R.string.home_createHome);
            // New homes start with a default name, so the 1 to 20 character check passes unless
            // the user clears or lengthens it.
            holder.edit_name.setText(R.string.home_addHome_newHome);
        }
    }

    private class ViewHolder{
        ImageView backBtn, btnAddHomeImage;
        TextView doneBtn, title;
        EditText edit_name;
        Button deleteBtn;
        ImageView homeImage;
    }

    /**
     * Builds an indeterminate, non-cancelable dialog with a transparent window and a custom
     * layout, which blocks input until a callback dismisses it. Each call replaces the stored
     * reference.
     */
    private void createProgressDialog(){
        progressDialog = ProgressDialog.show(this, null, null, true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(null);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progressdialog_trans);}

    private void initListeners(){
        holder.backBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        holder.doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (base64_homeImage!=null) Log.v("base64",base64_homeImage);
                // An update needs both isEdit and a groupID. If isEdit is set without a groupID,
                // the else branch adds a new home instead.
                if ( isEdit && groupID!=null ){
                    if (validateHomeName()) {
                        quavonexAPI.updatePlaceGroup(groupID, holder.edit_name.getText().toString(), base64_homeImage);
                        createProgressDialog();
                    }
                } else {
                    if (validateHomeName()) {
                        quavonexAPI.addPlaceGroup(holder.edit_name.getText().toString(), base64_homeImage);
                        createProgressDialog();
                    }
                }
            }
        });

        holder.btnAddHomeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropImage.startPickImageActivity(AddHomeActivity.this);
            }
        });

        // groupID is null when adding, but in that mode initView hides this button.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quavonexAPI!=null){
                    quavonexAPI.deletePlaceGroup(groupID);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
                Uri imageUri = CropImage.getPickImageResultUri(this, intent);

                // reading the picked URI may need the storage permission first
                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                    // The URI is kept so that onRequestPermissionsResult can start the crop once
                    // the permission is granted.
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

    /**
     * A 9:16 ratio gives a portrait crop; for example, a crop 900 pixels wide is 1600 tall.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setAspectRatio(9, 16)
                .start(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // Only a grant in the first result resumes the crop. A denial or an empty result drops
            // the picked image without a message.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            }
        }
    }

    /**
     * Decodes the cropped file on an AsyncTask thread, using the screen size as the target. A
     * 1080x1920 display, for example, passes 1080 and 1920 to loadImgThumbnail. The bitmap is then
     * handed to the UI thread, which shows it and encodes it there. The task returns null, and
     * there is no onPostExecute.
     */
    private void importImage(final String imagePath, final File imageFile) {

        new AsyncTask<String, String, String>(){

            @Override
            protected String doInBackground(String... params) {
                Bitmap b = null;

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int targetImageViewWidth = size.x;
                int targetImageViewHeight = size.y;
                // A blank path or a missing file leaves b null, so the else branch below logs the
                // load error and nothing changes.
                if((!StringUtils.isEmpty(imagePath))&&(imageFile.exists())){
                    b = ImageUtils.loadImgThumbnail(imagePath, targetImageViewWidth, targetImageViewHeight);
                } else{
                    Log.e("crop", "Image File not exist!!!");
                }

                if(b!=null){

                    final Bitmap pickedImage = b;
                    try {
                        // Views may only be touched on the main thread, so the display and the
                        // Base64 encoding are posted there. The catch covers only the posting
                        // call; exceptions inside run happen later on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.homeImage.setImageBitmap(pickedImage);
                                base64_homeImage = getEncoded64ImageStringFromBitmap(pickedImage);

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
     * Compresses at JPEG quality 80. NO_WRAP keeps the result on a single line with no newlines.
     * Base64 produces 4 characters per 3 bytes, so a 30,000-byte JPEG becomes 40,000 characters.
     */
    public String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        byte[] byteFormat = stream.toByteArray();
        // get the base 64 string
        return Base64.encodeToString(byteFormat, Base64.NO_WRAP);
    }

    private boolean validateHomeName(){
        boolean valid = true;

        // Accepts 1 to 20 characters inclusive, counting spaces. An empty name or a 21-character
        // name is rejected with a long toast, while three spaces pass.
        if (holder.edit_name.getText().length() < 1 || holder.edit_name.getText().length() > 20)
        {
            Toast.makeText(getApplicationContext(),R.string.home_addHome_name_error_message, Toast.LENGTH_LONG).show();
            valid = false;
        }

        return valid;
    }

}
