/*
 * Pairs a camera by sound wave: the camera SDK plays the Wi-Fi name and password from the intent
 * as audio while the app polls for the bind result. The layout holds three pages (instructions,
 * sending and result), and moveToPage2 and moveToPage3 switch between them. If the shared
 * DeviceManager says the camera SDK is not initialised, onCreate logs in and shows a blocking
 * progress dialog until the login listener reports success, retrying every five seconds otherwise.
 * A send lasts ten seconds, after which finishRunnable stops the sound and shows page 3. A bind
 * result can instead close this screen together with BeforePairActivity.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.solrinor.camera.control.ITHKSWBindManager;
import com.solrinor.camera.control.ITHKStatusListener;
import com.solrinor.camera.control.ITHKUserAccountManager;
import com.solrinor.voice.AudioSender;

import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.AlertDialog;
import hk.com.quavonex.netzhome.utils.MyProgressDialog;
import hk.com.quavonex.netzhome.utils.SPUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CameraPairActivity extends LocalizationActivity implements View.OnClickListener {
    private String TAG = getClass().toString();
    TextView pairBtn;
    Context mContext;
    LinearLayout page1, page2, page3;
    String SSID, PW;
    TextView nextBtn;
    GifImageView gifImage;
    ImageView backBtn, nextBtnImage;
    Bundle bundle;
    GifImageView instruction;
    /**
     * True from the start of a send until finishRunnable runs, and pairBtnClicked ignores taps
     * while it is set.
     */
    boolean isSending;
    TextView page2_top_text, page2_bottom_text, page3_text;
    /**
     * Times the ten-second send window; onCreate creates it on the main thread.
     */
    Handler finishHandler;
    Button resend_btn;

    /**
     * Read from the "product_code" extra; "30", "31" and "32" select the instruction GIF and the
     * page 3 wording, and any other value falls back to the "30" choices.
     */
    String product_code;

    @Override
    public void onResume() {
        super.onResume();

    }

    ITHKUserAccountManager ithkUserAccountManager;
    MyProgressDialog progressDialog;
    /**
     * Set in onDestroy so that a login failure arriving late does not schedule another retry.
     */
    private boolean destroyed;

    private void initCamListener() {
        ithkUserAccountManager.setUserLoginUListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int ithkStatus) {
                Log.i("initsss", "初始化状态码: " + ithkStatus);
                // Statuses 0 and 9 both mark the SDK as initialised and close the progress dialog.
                if (ithkStatus == 0) {
                    Log.i("初始化SDK", "ithkStatus: 》》》初始化成功");
                    DeviceManager.getSharedManager().setIsInitCamera(true);
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } else if (ithkStatus == 9) {
                    DeviceManager.getSharedManager().setIsInitCamera(true);
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } else if (!destroyed) {
                    // retry the SDK login after a delay, on a new account manager with this listener
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initCamSDK();
                            initCamListener();
                        }
                    }, 5000);
                }
            }
        });
    }

    private void initCamSDK() {
        // Each retry replaces the manager with a new one, so initCamListener must run after this
        // to attach its listener to the current instance.
        ithkUserAccountManager = new ITHKUserAccountManager(this);
        String userName = SPUtils.getString(mContext, "USERNAME");
        ithkUserAccountManager.userLogin(userName, "", 0, Common.pCode);
    }

    private void showProgressDialog() {
        // One dialog is reused across retries, and it cannot be cancelled by the user, so it stays
        // up until a success status dismisses it.
        if (progressDialog == null)
            progressDialog = new MyProgressDialog(mContext);
        progressDialog.show();
        progressDialog.setProgressBarVisibility(View.VISIBLE);
        progressDialog.changeDialogTitle("");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_pair);
        // Keeps the screen on so the phone does not sleep while the sound plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;

        // The shared DeviceManager is created from the application when absent, because every call
        // that follows reads it.
        if (DeviceManager.getSharedManager() == null) {
            DeviceManager.getSharedManager(getApplication());
        }

        if (!DeviceManager.getSharedManager().isInitCamera()) {
            showProgressDialog();
            initCamSDK();
            initCamListener();
        }

        finishHandler = new Handler();
        // Any exception here is only printed, which leaves the activity open with whatever setup
        // finished before it.
        try {
            ithkSWBind = new ITHKSWBindManager(mContext);
            getData();
            initViews();
            initListener();
            loadPairGif();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Missing extras leave SSID, PW and product_code null.
     */
    private void getData() {
        if (getIntent() != null) {
            bundle = getIntent().getExtras();
            if (bundle != null) {
                SSID = bundle.getString("pairSSID");
                PW = bundle.getString("pairPW");
                product_code = bundle.getString("product_code");
            }
        }
    }

    /**
     * Resets page 2 to its idle prompt, which pairBtnClicked then replaces when a send starts.
     */
    private void moveToPage2() {
        if (page1 != null)
            page1.setVisibility(View.GONE);
        if (page2 != null)
            page2.setVisibility(View.VISIBLE);
        if (page3 != null)
            page3.setVisibility(View.GONE);
        page2_top_text.setVisibility(View.GONE);
        page2_bottom_text.setVisibility(View.VISIBLE);
        page2_bottom_text.setText(R.string.camera_pair_click);
    }

    private void moveToPage3() {
        if (page1 != null)
            page1.setVisibility(View.GONE);
        if (page2 != null)
            page2.setVisibility(View.GONE);
        if (page3 != null)
            page3.setVisibility(View.VISIBLE);
    }

    private void pairBtnClicked() {
        // A tap does nothing until the SDK is initialised, and also does nothing while a send is
        // already running.
        if (DeviceManager.getSharedManager().isInitCamera() && !isSending) {
            isSending = true;
            page2_top_text.setText(R.string.camera_pair_sound_wave_sending);
            page2_top_text.setGravity(Gravity.CENTER);
            page2_top_text.setVisibility(View.VISIBLE);
            page2_bottom_text.setText(null);
            page2_bottom_text.setVisibility(View.GONE);
            pairBtn.setText(R.string.camera_pair_sending);
            setWaveImage();
            // The handler is passed to the SDK. Its only handled message is AudioSender.MSG_PLAY_TIME.
            playSound(SSID, PW, handler);
            // check() starts polling and registers the bind listener, and the send window closes
            // 10,000 ms later through finishRunnable.
            check();
            finishHandler.postDelayed(finishRunnable, 1000 * 10);
        }
    }

    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // finishHandler was created on the main thread, so runOnUiThread runs this body directly.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the result page with its colour-specific hints and stops the sound;
                    // clearing isSending lets the next tap start a new send.
                    moveToPage3();
                    if (page3_text != null) {
                        page3_text.setVisibility(View.VISIBLE);
                        page3_text.setText(getPage3Text(product_code));
                    }
                    clearWaveImage();
                    isSending = false;
                    if (ithkSWBind != null)
                        ithkSWBind.stopSoundWaveWithSSID();
                }
            });
        }
    };

    /**
     * Builds the page 3 message from four strings: the success heading, a success hint, the
     * timeout heading and a timeout hint. Code "31" picks the blue hints, while "30", "32" and any
     * other code pick the green ones. For example, "32" sets index 2, which maps to
     * camera_pair_hear_success_green and camera_pair_hear_timeout_green.
     */
    private String getPage3Text(String product_code) {
        String text = "";
        text = text + getResources().getString(R.string.camera_pair_page_3_success);

        int index = -1;

        switch (product_code) {
            case "30":
                index = 0;
                break;

            case "31":
                index = 1;
                break;

            case "32":
                index = 2;
                break;
        }

        switch (index) {
            case 0:
                text = text + getResources().getString(R.string.camera_pair_hear_success_green);
                break;

            case 1:
                text = text + getResources().getString(R.string.camera_pair_hear_success_blue);
                break;

            case 2:
                text = text + getResources().getString(R.string.camera_pair_hear_success_green);
                break;

            default:
                text = text + getResources().getString(R.string.camera_pair_hear_success_green);
                break;
        }

        text = text + getResources().getString(R.string.camera_pair_page_3_timeout);

        // This second mapping produces the same index as the first, so both hints always use the
        // same colour.
        switch (product_code) {
            case "30":
                index = 0;
                break;

            case "31":
                index = 1;
                break;

            case "32":
                index = 2;
                break;
        }

        switch (index) {
            case 0:
                text = text + getResources().getString(R.string.camera_pair_hear_timeout_green);
                break;

            case 1:
                text = text + getResources().getString(R.string.camera_pair_hear_timeout_blue);
                break;

            case 2:
                text = text + getResources().getString(R.string.camera_pair_hear_timeout_green);
                break;

            default:
                text = text + getResources().getString(R.string.camera_pair_hear_timeout_green);
                break;
        }

        return text;
    }

    private void initListener() {
        pairBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        nextBtnImage.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        resend_btn.setOnClickListener(this);
    }

    /**
     * All views are looked up without null checks, and initListener and the page methods rely on
     * these ids existing in activity_camera_pair.
     */
    private void initViews() {
        pairBtn = (TextView) findViewById(R.id.camera_pair_button);
        gifImage = (GifImageView) findViewById(R.id.activity_camera_pair_gifImage);
        page1 = (LinearLayout) findViewById(R.id.camera_pair_page1);
        page2 = (LinearLayout) findViewById(R.id.camera_pair_page2);
        page3 = (LinearLayout) findViewById(R.id.camera_pair_page3);
        nextBtn = (TextView) findViewById(R.id.camera_pair_page1_nextBtn);
        backBtn = (ImageView) findViewById(R.id.activity_camera_pair_backBtn);
        nextBtnImage = (ImageView) findViewById(R.id.camera_pair_next_image);
        instruction = (GifImageView) findViewById(R.id.camera_pair_instruction_image);
        page2_top_text = (TextView) findViewById(R.id.camera_pair_page2_top_text);
        page2_bottom_text = (TextView) findViewById(R.id.camera_pair_page2_bottom_text);
        resend_btn = (Button) findViewById(R.id.camera_pair_resend_button);
        page3_text = (TextView) findViewById(R.id.camera_pair_page3_text);
    }

    /**
     * Maps product_code to the instruction GIF: "30" to pair_wv04, "31" to pair_wv02, "32" to
     * pair_wv05, and any other code to pair_wv04.
     */
    private void loadPairGif() {
        int index = -1;

        switch (product_code) {
            case "30":
                index = 0;
                break;

            case "31":
                index = 1;
                break;

            case "32":
                index = 2;
                break;
        }

        int gifResource = -1;

        switch (index) {
            case 0:
                gifResource = R.raw.pair_wv04;
                break;

            case 1:
                gifResource = R.raw.pair_wv02;
                break;

            case 2:
                gifResource = R.raw.pair_wv05;
                break;

            default:
                gifResource = R.raw.pair_wv04;
                break;
        }

        try {
            GifDrawable gifFromResource = new GifDrawable(getResources(), gifResource);
            // A loop count of 0 makes the GIF repeat without end.
            gifFromResource.setLoopCount(0);
            instruction.setImageDrawable(gifFromResource);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void clearWaveImage() {
        try {
            gifImage.clearAnimation();
            // The static circle image shows that no sound is being sent.
            gifImage.setImageResource(R.drawable.circle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setWaveImage() {
        try {
            // The loading_sound animation runs while the sound wave plays.
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.raw.loading_sound);
            gifFromResource.setLoopCount(0);
            gifImage.setImageDrawable(gifFromResource);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Resend goes back to page 2 first so its texts reset, then starts a send. While a send is
        // already running, only the page switch takes effect.
        switch (viewId) {
            case R.id.activity_camera_pair_backBtn:
                finish();
                break;

            case R.id.camera_pair_button:
                pairBtnClicked();
                break;

            case R.id.camera_pair_page1_nextBtn:
                moveToPage2();
                break;

            case R.id.camera_pair_next_image:
                moveToPage2();
                break;

            case R.id.camera_pair_resend_button:
                moveToPage2();
                pairBtnClicked();
                break;
        }
    }

    ITHKSWBindManager ithkSWBind;

    private void playSound(String wifiName, String wifiPass, Handler handler) {
        // openPass is 1 when the password is empty and 0 otherwise, and it is passed to the SDK
        // along with the SSID and password.
        int openPass = 0;
        if (PW.isEmpty()) {
            openPass = 1;
            PW = "";
        }

        ithkSWBind.playSoundWaveWithSSID(wifiName, wifiPass, openPass, handler);
        double time = handler.obtainMessage(AudioSender.MSG_PLAY_TIME).arg1;
        Log.v("msg", handler.obtainMessage(AudioSender.MSG_PLAY_TIME).getData() + "");
    }

    private void check() {
        ithkSWBind.startSWCheckBindStartStatus();
        // The listener is set after polling starts. Status 0 shows a success toast and closes this
        // screen and BeforePairActivity. Status 4 shows an alert that closes both when dismissed,
        // and any other status is ignored.
        ithkSWBind.setCheckVoiceBindStatusListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int i) {
                //  0 bind success
                //  4 camera already bound
                System.out.println("绑定状态->" + i);
                if (i == 0) {
                    Toast.makeText(mContext, R.string.smartPair_sccess, Toast.LENGTH_LONG).show();
                    try {
                        finish();
                        // getInstance never returns null, so this finishes the live
                        // BeforePairActivity when one exists.
                        BeforePairActivity.getInstance().finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (i == 4) {
                    AlertDialog alertDialog = new AlertDialog(mContext, R.string.camera_pair_binded);
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                            BeforePairActivity.getInstance().finish();
                        }
                    });
                    alertDialog.show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Removing all handler callbacks also cancels a pending login retry, and the destroyed
        // flag stops a later status from scheduling a new one.
        handler.removeCallbacksAndMessages(null);
        if (ithkSWBind != null) {
            ithkSWBind.stopSoundWaveWithSSID();
            ithkSWBind.stopSWCheckBindStartStatus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops both the sound and the bind polling; they start again only with
        // the next send.
        if (ithkSWBind != null) {
            ithkSWBind.stopSoundWaveWithSSID();
            ithkSWBind.stopSWCheckBindStartStatus();
        }
    }

    /**
     * Created on the main thread during construction, so SDK messages and the delayed login retry
     * run on the main looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // MSG_PLAY_TIME is the only message handled, and its arg1 duration is only logged.
                case AudioSender.MSG_PLAY_TIME:
                    int time_interval = msg.arg1;
                    Log.e(TAG, "播放声波所需要的事件的时间（毫秒）->" + time_interval);
                    break;
            }
        }
    };


}
