/*
 * Shows and edits the signed-in user's profile: email and nickname read from SPUtils, a round
 * profile picture, nickname editing, and a link to password reset. On create, a placeholder
 * picture is shown, then the server thumbnail replaces it, loaded from a local file cache or
 * downloaded and cached first. Tapping the picture opens an image chooser, then a square crop
 * (after a storage-permission request when needed), and the cropped file is uploaded. The picture
 * only changes once the server confirms the upload. Nickname edits go through a two-tap toggle:
 * the first tap enables the field, the second sends it to the server.
 */
package hk.com.quavonex.netzhome.Activity;

import UI.Layout_Tools.RoundedImageView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.theartofdev.edmodo.cropper.CropImage;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;
import hk.com.quavonex.netzhome.common.ImageUtils;
import hk.com.quavonex.netzhome.common.StringUtils;
import hk.com.quavonex.netzhome.utils.CustomCircleImageView;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class ProfileDetailActivity extends LocalizationActivity implements View.OnClickListener{

    CustomCircleImageView profilePic;
    /**
     * Built once when the class loads: a hidden ".netzHome/pic/" folder under external storage.
     * Every cached thumbnail is stored here under a name made from its relative URL.
     */
    private static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.netzHome/pic/";
    ImageView editUsername, back;
    LinearLayout resetPass;
    EditText username;
    TextView email;
    Context mContext;
    /**
     * Holds the picked image while the storage-permission request is pending, so
     * onRequestPermissionsResult can resume the crop with it.
     */
    Uri mCropImageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail);
        // Kept so the Retrofit callbacks and anonymous listeners below can reach this activity for
        // toasts and SPUtils.
        this.mContext = this;
        initView();
        // Must come after initView, because the callback writes into profilePic and would
        // otherwise find it null.
        getUserThumbnail();
    }

    private void initView()
    {
        profilePic = (CustomCircleImageView)findViewById(R.id.profile_detail_pic);
        editUsername = (ImageView) findViewById(R.id.profile_detail_editUsername);
        username = (EditText)findViewById(R.id.profile_detail_name);
        email = (TextView)findViewById(R.id.profile_detail_email);
        resetPass = (LinearLayout)findViewById(R.id.profile_detail_resetPass);
        back = (ImageView)findViewById(R.id.profile_detail_back);

        profilePic.setShowBubble(false);
        profilePic.setCornerImage(R.drawable.change_pic);
        profilePic.setOnClickListener(this);
        editUsername.setOnClickListener(this);
        back.setOnClickListener(this);
        username.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Refreshes the edit icon on every focus change, so it matches the field's enabled
                // state.
                setEditImage();
            }
        });
        username.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // The listener only removes itself after the first layout pass and does
                        // nothing else. removeGlobalOnLayoutListener is the older name used below
                        // Jelly Bean.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            username.getViewTreeObserver().removeOnGlobalLayoutListener(
                                    this);
                        else
                            username.getViewTreeObserver().removeGlobalOnLayoutListener(
                                    this);
                    }
                });
        resetPass.setOnClickListener(this);


        // The email view shows the value stored under "USERNAME", and the editable field shows the
        // one under "NICKNAME".
        email.setText(SPUtils.getString(mContext,"USERNAME"));
        username.setText(SPUtils.getString(mContext,"NICKNAME"));
        getWindow().getDecorView().clearFocus();
        // Placeholder picture, cropped round at size 200. getUserThumbnail may replace it later if
        // the server has a thumbnail.
        Bitmap bm = RoundedImageView.getCroppedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic), 200);
        profilePic.setImageBitmap(bm);
    }

    void setEditImage()
    {
        // A tick means the field is enabled and the next tap will save. A grey pencil means it is
        // locked and the next tap will unlock it.
        editUsername.setImageDrawable(getResources().
                getDrawable(username.isEnabled()?R.drawable.select_tick:R.drawable.edit_grey));
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.profile_detail_back:
            {
                onBackPressed();
            }
            break;
            case R.id.profile_detail_editUsername:
            {
                // Second tap, while editing, saves the nickname. The field stays enabled until the
                // server answers "200", so after a failure the user can retry without tapping
                // again.
                if(username.isEnabled())
                {
                    RetrofitAPI.setUserNickName(username.getText().toString(), new RetrofitAPI.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                Log.v("object",object.toString());
                                // Only resCode "200" counts as success. Any other code, or a parse
                                // error, shows the upload-failure toast and leaves the field
                                // editable.
                                switch (object.getString("resCode")) {
                                    case "200": {
                                        username.setEnabled(false);
                                        // Stores the nickname the server echoes back in resData,
                                        // not the typed text.
                                        SPUtils.putString(mContext,"NICKNAME",object.getJSONObject("resData").getString("nickname"));
                                        setEditImage();
                                    }
                                    break;
                                    default:
                                        Toast.makeText(mContext, R.string.uploadFail, Toast.LENGTH_LONG).show();
                                        break;
                                }
                            } catch (Exception e) {
                                Toast.makeText(mContext, R.string.uploadFail, Toast.LENGTH_LONG).show();
                                e.printStackTrace();

                            }
                        }

                        @Override
                        public void onFail(String code) {
                            Toast.makeText(mContext,R.string.uploadFail,Toast.LENGTH_LONG).show();
                        }
                    });
                    // Returns so the save branch does not fall through into the unlock steps
                    // below.
                    return;
                }
                // First tap, while locked: enable the field, focus it, put the cursor after the
                // last character, and switch the icon to the tick.
                username.setEnabled(true);
                username.requestFocus();
                username.setSelection(username.getText().length());
                setEditImage();
            }
            break;
            case R.id.profile_detail_name:
            {
                Log.v("username","onclick");
                username.requestFocus();
                setEditImage();
            }
            break;
            case R.id.profile_detail_pic:
                // The chooser result comes back in onActivityResult with request code
                // PICK_IMAGE_CHOOSER_REQUEST_CODE.
                CropImage.startPickImageActivity(this);
                break;
            case R.id.profile_detail_resetPass:

                // The reset screen depends on Common.AppID: "200" opens ResetPasswordActivity2,
                // and any other value opens ResetPasswordActivity.
                if(Common.AppID.equals("200"))
                {
                    Intent i = new Intent(mContext, ResetPasswordActivity2.class);
                    startActivity(i);
                }
                else
                {
                    Intent i = new Intent(mContext, ResetPasswordActivity.class);
                    startActivity(i);
                }
                break;
        }

    }

    void getUserThumbnail()
    {
        RetrofitAPI.getUserInformation(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try
                {
                    JSONObject object = new JSONObject(result);
                    Log.v("object",object.toString());
                    // Only resCode "200" is handled. Any other code leaves the placeholder picture
                    // in place.
                    switch (object.getString("resCode"))
                    {
                        case "200":
                        {
                            final String imagePath = object.getJSONObject("resData").getString("thumbnail_relative_url");
                            // A missing thumbnail comes back as an empty string or as the literal
                            // text "null", which org.json's getString gives for a JSON null.
                            // Either way the placeholder stays.
                            if(imagePath.equals("null") || imagePath.isEmpty())
                                return;
                            // The cache key flattens the relative URL. For example,
                            // "u/5/t.png?v=2" becomes CACHE_PATH + "u_5_t.png_v_2". A changed path
                            // gives a new file, but a path already on disk is never fetched again.
                            final String savePath =  CACHE_PATH + imagePath.replace("/","_").replace("?","_").replace("=","_");
                            File imageFile = new File(savePath);
                            // Cache hit: decode the stored file and return without any network
                            // call.
                            if(imageFile.exists())
                            {
                                Bitmap bitmap = BitmapFactory.decodeFile(savePath);
                                profilePic.setImageBitmap(RoundedImageView.getCroppedBitmap(bitmap, 200));
                                return;
                            }
                            final AsyncTask<String, String, String> downloadTask = new AsyncTask<String, String, String>()
                            {

                                @Override
                                protected String doInBackground(String[] params) {
                                    InputStream input = null;
                                    try {
                                        // Creates the cache folder on first use, so the
                                        // FileOutputStream below has a directory to write into.
                                        File file = new File(CACHE_PATH);
                                        if(!file.exists())
                                        {

                                            file.mkdirs();
                                            Log.v("make dir","make dir");
                                        }
                                        // The base address comes from the "cloud.url" system
                                        // property, or the default shown when it is not set. The
                                        // relative path is appended as is, with no separator
                                        // added.
                                        URL url = new URL(System.getProperty("cloud.url", "https://host.example/") + imagePath);
                                        input = url.openStream();
                                        final Bitmap bitmap = BitmapFactory.decodeStream(input);
                                        // If the stream does not decode to an image, nothing is
                                        // written, so a bad response never becomes a cached file
                                        // that would be reused on the next visit.
                                        if (bitmap == null)
                                            return null;

                                        OutputStream fOutputStream = new FileOutputStream(savePath);
                                        try {


                                                // Saved as PNG, which is lossless, so the quality
                                                // value 100 has no effect. The view is updated only
                                                // after the bitmap has been written to the cache.
                                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                                                // doInBackground runs off the main thread, so the
                                                // view update is posted back to the UI thread.
                                                runOnUiThread(new Runnable() {
                                                                  @Override
                                                                  public void run() {
                                                                      profilePic.setImageBitmap(RoundedImageView.getCroppedBitmap(bitmap, 200));
                                                                  }
                                                              }
                                                );
                                        }
                                        finally
                                        {
                                            // Closes the cache file even if compress throws.
                                            fOutputStream.close();
                                        }

                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    finally
                                    {
                                        // Closes the network stream on every path, including the
                                        // early return when decoding fails.
                                        try {
                                            if (input != null)
                                                input.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    return null;
                                }

                            };
                            downloadTask.execute();
                        }
                        break;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // A failed profile request is ignored, so the placeholder picture stays.
            @Override
            public void onFail(String code) {

            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled chooser or crop, is ignored.
        if(resultCode == RESULT_OK)
        {
            if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
                Uri imageUri = CropImage.getPickImageResultUri(this,data);
                // Some content URIs need read permission before they can be cropped. In that case
                // the URI is saved and the crop waits for the permission result.
                if(CropImage.isReadExternalStoragePermissionsRequired(this,imageUri))
                {
                    mCropImageUri = imageUri;
                    requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                    Log.v("crop","requestPer");
                }
                else
                {
                    startCropImageActivity(imageUri);
                    Log.v("crop","start");
                }
            }
            // The crop result arrives here after startCropImageActivity. The cropped image's file
            // path is passed on for upload.
            if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
            {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();

                File imageFile = new File(resultUri.getPath());
                uploadNewPhoto(resultUri.getPath(), imageFile);
                Log.v("crop","upload");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Resumes the crop only for the chooser's permission request code, with a saved URI and
        // the first permission granted. A denial drops the picked image silently.
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE && mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startCropImageActivity(mCropImageUri);
    }
    /**
     * Forces a square 1:1 crop at a requested 200x200 size. The result returns with request code
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri)
    {
        CropImage.activity(imageUri).setRequestedSize(200, 200).
                setAspectRatio(1,1).start(this);
    }
    /**
     * In the background, first decodes the file as a 200x200 thumbnail to confirm it is a readable
     * image. Only then does it send the file through RetrofitAPI.uploadProfilePic.
     */
    private void uploadNewPhoto(final String imagePath, final File imageFile) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String[] params) {
                Bitmap image = null;
                if(!StringUtils.isEmpty(imagePath) && imageFile.exists()) {
                    // The thumbnail decoded here is what gets shown after a successful upload, so
                    // the file is not read a second time.
                    image = ImageUtils.loadImgThumbnail(imagePath, 200, 200);
                }
                else {
                    Log.e("crop","Image File not exist!!!");
                }
                if(image != null) {
                    final Bitmap pickedImage = image;
                    try {
                        RetrofitAPI.uploadProfilePic(imageFile, new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    Log.v("uploadPhoto",jsonObject.toString());
                                    // A reply that parses but fails checkSuccess changes nothing
                                    // on screen. Only onFail shows the failure toast.
                                    if(API_Resources.checkSuccess(jsonObject)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                profilePic.setImageBitmap(RoundedImageView.getCroppedBitmap(pickedImage, 200));
                                            }
                                        });
                                        // Upload Success
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onFail(String data) {
                                // The toast is posted to the UI thread, because the callback's
                                // thread is not assumed here.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext,R.string.uploadFail, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Log.e("crop","load image error");
                }
                return null;
            }
        }.execute();
    }
}
