/*
 * Shows the signed-in user's profile screen: a display name, an avatar, the app version and menu
 * rows that open other screens, web pages or the logout flow. onCreate makes the ViewHolder,
 * onViewCreated fills it from the inflated layout and routes the rows' clicks to onClick, and
 * onResume refreshes the name and calls getUserThumbnail. The avatar is looked up in a file cache
 * on external storage, keyed by the server's relative image URL. On a miss it is downloaded on a
 * background task, written to that cache and shown on the UI thread. Logout clears account state
 * and restarts at a login screen chosen by Common.AppID.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.RoundedImageView;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.solrinor.camera.control.ITHKUserAccountManager;

import hk.com.quavonex.netzhome.Activity.LoginActivity;
import hk.com.quavonex.netzhome.Activity.LoginActivity2;
import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Activity.ModeSettingActivity;
import hk.com.quavonex.netzhome.Activity.ProfileDetailActivity;
import hk.com.quavonex.netzhome.Activity.SharedDeviceActivity;
import hk.com.quavonex.netzhome.Activity.UserGuideActivity;
import hk.com.quavonex.netzhome.Activity.UserInstructionActivity;
import hk.com.quavonex.netzhome.Activity.WebViewActivity;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.LogoutDialog;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class ProfileFragment extends Fragment implements View.OnClickListener{

    /**
     * Cache directory for avatar images, resolved once when the class loads; it ends in a slash so
     * a file name can be appended directly.
     */
    private final static String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.netzHome/pic/";

    /**
     * Attaches an empty argument Bundle, so getArguments() returns a Bundle rather than null; no
     * argument is put in it.
     */
    public static ProfileFragment newInstance() {

        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Taken from getActivity() in onCreate; logout uses it for one of its preference writes.
     */
    Context mContext;

    /**
     * Holds view references looked up once in onViewCreated, so onClick, onResume and
     * updateNickName need no further lookups; every field stays null until onViewCreated runs.
     */
    private class ViewHolder {
        TextView user_email, appVer_text;
        ImageView received_bubble, logout, profile_imageView;
        LinearLayout receivedDeivce, mode_setting, OTA, language, userGuide, terms, about, appVer;
        RelativeLayout bubble_receive;
        TextView logout_text, received_count, change_profile;
    }

    ViewHolder viewHolder;
    /**
     * Set only by the change-profile branch of onClick; the other branches use local intents.
     */
    Intent intent;
    /**
     * Assigned by createProgressDialog.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        // Created only when absent, so an existing holder and the views it already references are
        // kept.
        if (viewHolder == null)
            viewHolder = new ViewHolder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the name refresh when the views have not been bound yet.
        if (viewHolder != null && viewHolder.user_email != null){
            String nicknameString = SPUtils.getString(getActivity(), "NICKNAME");
            // An empty nickname or the literal text "null" counts as unset; for example NICKNAME
            // "null" makes the label show USERNAME instead.
            if (!nicknameString.isEmpty() && !nicknameString.equals("null")){
                viewHolder.user_email.setText(SPUtils.getString(getActivity(), "NICKNAME"));
            }else{
                viewHolder.user_email.setText(SPUtils.getString(getActivity(), "USERNAME"));
            }

        }

        // Runs on every resume, so user info is requested each time the screen comes back; a
        // cached image file avoids downloading the picture again.
        getUserThumbnail();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewHolder.receivedDeivce = (LinearLayout) view.findViewById(R.id.profile_received_device);
        viewHolder.mode_setting = (LinearLayout) view.findViewById(R.id.profile_mode_setting);
        viewHolder.OTA = (LinearLayout) view.findViewById(R.id.profile_OTA);
        viewHolder.language = (LinearLayout) view.findViewById(R.id.profile_language);
        viewHolder.userGuide = (LinearLayout) view.findViewById(R.id.profile_userGuide);
        viewHolder.terms = (LinearLayout) view.findViewById(R.id.profile_terms);
        viewHolder.about = (LinearLayout) view.findViewById(R.id.profile_about);
        viewHolder.appVer = (LinearLayout) view.findViewById(R.id.profile_app_ver);
        viewHolder.logout = (ImageView) view.findViewById(R.id.profile_logout);
        viewHolder.logout_text = (TextView) view.findViewById(R.id.profile_logout_text);
        viewHolder.profile_imageView = (ImageView) view.findViewById(R.id.profile_imageView);
        // Placeholder avatar, cropped to size 200, shown until getUserThumbnail replaces it.
        viewHolder.profile_imageView.setImageBitmap(RoundedImageView.getCroppedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic), 200));

        viewHolder.bubble_receive = (RelativeLayout) view.findViewById(R.id.profile_received_bubble);
        viewHolder.received_bubble = (ImageView) view.findViewById(R.id.received_devices_bubble);
        // SRC_ATOP draws the accent colour only where the bubble image has pixels, keeping its
        // shape.
        if (viewHolder.received_bubble != null)
            viewHolder.received_bubble.setColorFilter(getResources().getColor(R.color.accent), android.graphics.PorterDuff.Mode.SRC_ATOP);
        viewHolder.user_email = (TextView) view.findViewById(R.id.profile_email);
        viewHolder.change_profile = (TextView) view.findViewById(R.id.profile_changeProfile);
        viewHolder.appVer_text = (TextView) view.findViewById(R.id.profile_app_ver_text);
        viewHolder.received_count = (TextView) view.findViewById(R.id.profile_received_count);

        viewHolder.receivedDeivce.setOnClickListener(this);
        viewHolder.mode_setting.setOnClickListener(this);
        viewHolder.language.setOnClickListener(this);
        viewHolder.OTA.setOnClickListener(this);
        viewHolder.userGuide.setOnClickListener(this);
        viewHolder.terms.setOnClickListener(this);
        viewHolder.about.setOnClickListener(this);
        viewHolder.appVer.setOnClickListener(this);
        viewHolder.logout.setOnClickListener(this);
        // logout_text may be missing from the layout, so it is wired only when found; the other
        // views are wired without a check.
        if (viewHolder.logout_text != null)
            viewHolder.logout_text.setOnClickListener(this);
        viewHolder.user_email.setOnClickListener(this);
        viewHolder.change_profile.setOnClickListener(this);

        try {

            // The label is the localized prefix, a space and versionName; if the package lookup
            // throws, the catch leaves the text as laid out.
            String app_version = getString(R.string.profile_appVersion) + " " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            viewHolder.appVer_text.setText(app_version);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Only an empty nickname counts as unset here; the literal "null" is handled by onResume,
        // which runs after this.
        if (!SPUtils.getString(getActivity(), "NICKNAME").isEmpty())
            viewHolder.user_email.setText(SPUtils.getString(getActivity(), "NICKNAME"));
        else
            viewHolder.user_email.setText(SPUtils.getString(getActivity(), "USERNAME"));
    }

    /**
     * Asks RetrofitAPI for the user's information and acts only on resCode "200" with a
     * thumbnail_relative_url that is neither JSON null, empty nor the text "null". Other codes, a
     * missing field, a JSON error or an onFail call leave the current image unchanged.
     */
    void getUserThumbnail(){
        RetrofitAPI.getUserInformation(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);

                    String resCode = response.getString("resCode");

                    switch (resCode){
                        case "200":
                            // isNull is true both for a missing key and for a JSON null, so
                            // getString below is reached only when a value is present.
                            if (!response.getJSONObject("resData").isNull("thumbnail_relative_url")){
                                final String imagePath = response.getJSONObject("resData").getString("thumbnail_relative_url");
                                if (!imagePath.equals("null") && !imagePath.isEmpty()){

                                    // the cached file name is the relative URL with path and query characters flattened
                                    String savePath = CACHE_PATH + imagePath.replace("/", "_").replace("?", "_").replace("=", "_");
                                    // Example: a relative URL "img/u1?size=2" maps to the cache
                                    // file CACHE_PATH + "img_u1_size_2".
                                    final File imageFile = new File(savePath);
                                    if (imageFile.exists()){
                                        // A cache hit is decoded straight from the file and
                                        // cropped at 500, while the placeholder and freshly
                                        // downloaded images use 200.
                                        Bitmap bitmap = BitmapFactory.decodeFile(savePath);
                                        viewHolder.profile_imageView.setImageBitmap(RoundedImageView.getCroppedBitmap(bitmap, 500));
                                    }else {
                                        // Cache miss: the download and file write run in
                                        // doInBackground off the main thread; execute() passes no
                                        // parameters and the result is always null.
                                        new AsyncTask<String, String, String>() {
                                            @Override
                                            protected String doInBackground(String[] params) {
                                                InputStream input = null;
                                                try {
                                                    File dir = new File(CACHE_PATH);
                                                    if (!dir.exists()){
                                                        // The result of mkdirs is not checked; if the
                                                        // directory cannot be made, opening the output file
                                                        // below throws an IOException, which is caught and
                                                        // logged.
                                                        dir.mkdirs();
                                                        Log.v("make dir", "make dir");
                                                    }

                                                    // The base comes from the "cloud.url" system
                                                    // property, with a fixed fallback; the relative path
                                                    // is appended as is, so the base has to end with a
                                                    // slash.
                                                    URL url = new URL(System.getProperty("cloud.url", "https://app.vendor.example/") + imagePath);

                                                    input = url.openStream();
                                                    final Bitmap bitmap = BitmapFactory.decodeStream(input);
                                                    // decodeStream returns null for data it cannot
                                                    // decode; then nothing is cached or shown, and the
                                                    // next resume tries again.
                                                    if (bitmap == null) {
                                                        return null;
                                                    }

                                                    OutputStream output = new FileOutputStream(savePath);

                                                    try {
                                                        // PNG is lossless, so the quality argument is
                                                        // ignored; the saved file is what later cache hits
                                                        // decode.
                                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                                                        // The fragment may be detached by the time the
                                                        // download ends; the file is still saved, but the
                                                        // on-screen update is skipped.
                                                        if (getActivity() != null){
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    viewHolder.profile_imageView.setImageBitmap(RoundedImageView.getCroppedBitmap(bitmap, 200));
                                                                }
                                                            });
                                                        }

                                                    } finally {
                                                        // Closes the file even if compressing or posting to
                                                        // the UI thread throws.
                                                        output.close();
                                                    }

                                                } catch (MalformedURLException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    // input stays null when opening the URL failed, so
                                                    // there is nothing to close.
                                                    if (input != null) {
                                                        try {
                                                            input.close();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                                return null;
                                            }
                                        }.execute();
                                    }

                                }
                            }

                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {

            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Routes each click by view id; the user guide, terms and about rows then branch again on
     * Common.AppID.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.profile_received_device:
                Intent intent = new Intent(getActivity(), SharedDeviceActivity.class);
                startActivity(intent);
                break;
            case R.id.profile_mode_setting:
                intent = new Intent(getActivity(), ModeSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.profile_OTA:

                break;
            case R.id.profile_language:
                // The language picker replaces whatever is in android.R.id.content through the
                // activity's platform FragmentManager; adding it to the back stack lets Back
                // remove it.
                BubbleLanguageFragment bubbleLanguageFragment = new BubbleLanguageFragment();
                getActivity().getFragmentManager()
                        .beginTransaction()
                        .replace(android.R.id.content, bubbleLanguageFragment)
                        .addToBackStack(bubbleLanguageFragment.getClass().toString())
                        .commit();
                break;
            case R.id.profile_userGuide:
                // Example: AppID "110" opens UserGuideActivity, "112" loads USERINSTRUCTIONS_URL
                // unchanged, and an unlisted ID such as "120" appends the current language code,
                // e.g. "en", which needs the host activity to be a LocalizationActivity or the
                // cast throws.
                switch (Common.AppID) {
                    case "102":
                    case "110":
                        Intent tutorial = new Intent(getActivity(), UserGuideActivity.class);
                        startActivity(tutorial);
                        break;
                    case "112":

                        Intent intent112 = new Intent(getActivity(), WebViewActivity.class);
                        intent112.putExtra("url", Common.USERINSTRUCTIONS_URL);
                        startActivity(intent112);
                        break;

                    case "115":
                        Intent intentCOB = new Intent(getActivity(), UserInstructionActivity.class);
                        startActivity(intentCOB);
                        break;


                    default:
                        Intent webintent = new Intent(getActivity(), WebViewActivity.class);
                        webintent.putExtra("url", Common.USERINSTRUCTIONS_URL + ((LocalizationActivity)getActivity()).getCurrentLanguage().getLanguage());
                        startActivity(webintent);
                        break;
                }


                break;
            case R.id.profile_terms:

                // For "115" the terms URL goes to an external app through ACTION_VIEW; every other
                // AppID shows it in WebViewActivity.
                switch (Common.AppID){
                    case "115":
                        Intent termsintent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(Common.TERMSCONDITIONS_URL));
                        startActivity(termsintent);
                        break;
                    default:
                        Intent termsintent2 = new Intent(getActivity(), WebViewActivity.class);
                        termsintent2.putExtra("url", Common.TERMSCONDITIONS_URL);
                        startActivity(termsintent2);
                        break;
                }
                break;
            case R.id.profile_about:
                // Built before the AppID check but started only when AppID is not "115"; for "115"
                // the page goes to an external app instead.
                Intent intent_AboutUs = new Intent(getActivity(), WebViewActivity.class);
                intent_AboutUs.putExtra("url", Common.ABOUTUS_URL);
                if (Common.AppID.equals("115")){
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Common.ABOUTUS_URL));
                    startActivity(browserIntent);
                }else
                    startActivity(intent_AboutUs);

                break;
            // The icon and the text label both lead to the same logout confirmation.
            case R.id.profile_logout:
                logout();
                break;
            case R.id.profile_logout_text:
                logout();
                break;
            case R.id.profile_changeProfile:
                this.intent = new Intent(getActivity(), ProfileDetailActivity.class);
                startActivity(this.intent);
                break;
        }
    }

    /**
     * Shows LogoutDialog, and the cleanup runs only when its onLogout callback fires. The steps go
     * in order: account logout, device manager teardown, clearing stored account data and flags,
     * clearSDK, starting the login screen in a fresh task, then finishing MenuActivity.
     */
    private void logout() {

        LogoutDialog logoutDialog = new LogoutDialog(getActivity(), new LogoutDialog.DialogInterface() {
            @Override
            public void onLogout() {
                // runOnUiThread runs the block at once when already on the UI thread and otherwise
                // posts it there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ITHKUserAccountManager ithkUserAccountManager = new ITHKUserAccountManager(getActivity().getApplicationContext());
                        ithkUserAccountManager.userLogout();

                        DeviceManager.distorySharedManager();
                        SPUtils.clearAccount(getActivity());
                        SPUtils.putBoolean(getActivity(), "FIRSTOPEN", false);
                        SPUtils.putBoolean(mContext, "REMIND_LOCAL_ALERT", false);

                        MenuActivity.getInstance().clearSDK();
                        Intent intent;
                        // AppID "102" or "200" goes to LoginActivity2; every other ID goes to
                        // LoginActivity.
                        if (Common.AppID.equals("102") ||
                                Common.AppID.equals("200")) {
                            intent = new Intent(getActivity(), LoginActivity2.class);
                        } else {
                            intent = new Intent(getActivity(), LoginActivity.class);
                        }
                        // NEW_TASK together with CLEAR_TASK clears the activities already in the
                        // task, so Back cannot return to signed-in screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                        // The menu activity is finished explicitly after the login screen is
                        // started.
                        MenuActivity.getInstance().finish();
                    }
                });
            }
        });
        logoutDialog.show();
    }

    /**
     * Shows the count in the bubble when count is above zero, for example 3 shows "3", and hides
     * the bubble for zero or less. The fragment must be attached and its view created, since
     * getActivity() and the holder's views are used without checks.
     */
    public void setReceivedDeivceCount(final int count){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (count > 0) {
                    viewHolder.bubble_receive.setVisibility(View.VISIBLE);
                    viewHolder.received_count.setText(Integer.toString(count));
                }
                else
                    viewHolder.bubble_receive.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows a non-cancelable, indeterminate dialog with no title or message, then makes its window
     * background transparent and swaps its content for the progressdialog_trans layout once shown.
     */
    private void createProgressDialog(){
        progressDialog = ProgressDialog.show(getActivity(), null, null, true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(null);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progressdialog_trans);
    }

    /**
     * Applies the same nickname-or-username rule as onResume, for callers outside the fragment; it
     * does nothing while the views are unbound.
     */
    public void updateNickName() {
        if (viewHolder != null && viewHolder.user_email != null){
            String nicknameString = SPUtils.getString(getActivity(), "NICKNAME");
            if (!nicknameString.isEmpty() && !nicknameString.equals("null")){
                viewHolder.user_email.setText(SPUtils.getString(getActivity(), "NICKNAME"));
            }else{
                viewHolder.user_email.setText(SPUtils.getString(getActivity(), "USERNAME"));
            }

        }
    }
}
