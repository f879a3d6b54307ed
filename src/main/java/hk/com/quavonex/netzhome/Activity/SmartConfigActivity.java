/*
 * Runs the device pairing screen. The EspTouch library broadcasts the Wi-Fi credentials on a
 * background task while a main-thread handler asks the server, through RetrofitAPI.confirmPairing,
 * whether the device has joined. A two-minute countdown fills the progress bar, and a card flip
 * animation repeats every second. Once the server confirms, its resData value goes to
 * setDeviceTimeZone, which sends the phone's UTC offset and then closes this screen and
 * BeforePairActivity. The fields pairingChance, setTimeZone and timeZoneAlreadySet are shared by
 * the polling, listener and callback code and decide what each server check does next. Pausing,
 * stopping or cancelling the screen calls stopPairing, which halts the polling, the EspTouch task
 * and the animation.
 */
package hk.com.quavonex.netzhome.Activity;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartConfigActivity extends LocalizationActivity {
    LinearLayout linearLayout;
    AsyncTask asyncTask;
    private Context mContext;
    Handler handler;
    TextView pairing_text;
    Bundle bundle;
    String deviceID, SSID, PW;
    CountDownTimer mCountDownTimer;
    ProgressBar mProgressBar;
    /**
     * pairingRunnable checks the server while pairingChance is above 1 and lowers it by one each
     * time. Starting at 4 with a 30 s delay, checks run at 30, 60 and 90 s, and the run at 120 s
     * calls stopPairing(true) for the final timeout check, which lines up with the 120 s
     * countdown.
     */
    int pairingChance = 4;
    int pairingDelay = 30000; //delay between server pairing checks
    /**
     * setTimeZone turns true once the server confirms pairing, after which checkPairSuccess no
     * longer asks the server and only retries the time zone call. timeZoneAlreadySet turns true
     * when that call succeeds and stops further retries.
     */
    boolean factoryReset, setTimeZone = false, timeZoneAlreadySet=false;
    String timezone;
    ImageView backBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pair_page4);
        /* Keep Screen on */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        // The handler is bound to the main looper, so pairingRunnable and the reposted animation
        // run on the UI thread and may touch views.
        if(handler== null){
            handler = new Handler(Looper.getMainLooper());
        }

        // The launching intent must carry an extras bundle with deviceID, pairSSID, pairPW and
        // factoryReset; the reads below assume it is present.
        if (this.getIntent() != null) {
            bundle = this.getIntent().getExtras();
            deviceID = bundle.getString("deviceID");
            SSID = bundle.getString("pairSSID");
            PW = bundle.getString("pairPW");
            factoryReset = bundle.getBoolean("factoryReset");

        }

        linearLayout = (LinearLayout) this.findViewById(R.id.pair_Layout);
        backBtn = (ImageView) findViewById(R.id.pair_page4_backBtn);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The timer runs 120000 ms and ticks every 1000 ms; onFinish does nothing, so reaching the
        // end does not itself end pairing.
        mCountDownTimer = new CountDownTimer(120000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed whole seconds plus one become the progress. For example, 95000 ms left
                // gives i = 25 and progress 26, so the bar reaches 120 on the last tick.
                int i = (int) ((120000 - millisUntilFinished) / 1000);
                if (i < 120) {//Just to increase the last i
                    mProgressBar.setProgress((int) (i + 1));
                } else {
                    mProgressBar.setProgress(120);
                }
            }

            @Override
            public void onFinish() {
            }
        };
        mCountDownTimer.start();

        Button cancel_btn = (Button) findViewById(R.id.pair_btnCancel);
        pairing_text = (TextView) findViewById(R.id.pairing_text);
        // The pairing text blinks between 40% and 80% opacity in 200 ms steps, reversing forever
        // until stopPairing clears it.
        Animation anim = new AlphaAnimation(0.4f, 0.8f);
        anim.setDuration(200); //You can manage the time of the blink with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        // findViews must run before changeCameraDistance, which uses both card views.
        // loadAnimations must run before animationThread starts, because flipCard uses the loaded
        // AnimatorSets.
        findViews();
        loadAnimations();
        changeCameraDistance();
        animationThread.start();

        pairing_text.startAnimation(anim);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPairing(false);
                finish();
            }
        });

        // Starts the server polling schedule and the EspTouch broadcast.
        StartPairing();

    }


    private View mCardBackLayout;
    private View mCardFrontLayout;
    private boolean mIsBackVisible = false;
    private AnimatorSet mSetRightOut;
    private AnimatorSet mSetLeftIn;



    private void changeCameraDistance() {
        int distance = 8000;
        // The camera distance is the screen density times 8000. At density 2.0 it is 16000, and a
        // larger distance keeps the rotating cards from looking stretched during the flip.
        float scale = this.getResources().getDisplayMetrics().density * distance;
        mCardFrontLayout.setCameraDistance(scale);
        mCardBackLayout.setCameraDistance(scale);
    }

    private void loadAnimations() {
        mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
        mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);
    }

    private void findViews() {
        mCardBackLayout = findViewById(R.id.card_back);
        mCardFrontLayout = findViewById(R.id.card_front);
    }

    /**
     * start() runs this once on a new thread; from then on run() reposts itself to the main-thread
     * handler every 1000 ms. Removing before posting keeps at most one pending copy queued.
     */
    Thread animationThread = new Thread(new Runnable() {
        public void run() {
            if (handler != null) {
                //repost itself every second; the flip itself runs on the UI thread
                handler.removeCallbacks(animationThread);
                handler.postDelayed(animationThread, 1000);
            }
                // The first run happens on the background thread started in onCreate, so the flip
                // is always handed to the UI thread.
                SmartConfigActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            flipCard(linearLayout);
                        } catch (Exception E) {
                            E.printStackTrace();
                        }

                    }
                });
            }
    });

    public void flipCard(View view) {
        // mIsBackVisible picks which card animates out and which animates in, then flips, so
        // successive calls alternate front and back.
        if (!mIsBackVisible) {
            mSetRightOut.setTarget(mCardFrontLayout);
            mSetLeftIn.setTarget(mCardBackLayout);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = true;
        } else {
            mSetRightOut.setTarget(mCardBackLayout);
            mSetLeftIn.setTarget(mCardFrontLayout);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = false;
        }
    }

    private void onEsptoucResultAddedPerform(final
                                             IEsptouchResult result) {
        // When EspTouch reports a device, a server check runs 7 s later on the main thread.
        // Because timeout is false, a negative reply leaves polling running.
        Handler handler1 = new Handler(Looper.getMainLooper());
        handler1.postDelayed(new java.lang.Runnable() {
            @Override
            public void run() {
                //check with the server 7s after the device reported back
                checkPairSuccess(false);
            }
        }, 7000);
    }

    /**
     * This listener is attached to the EsptouchTask in doInBackground, so it is called for each
     * device result the task reports.
     */
    private IEsptouchListener myListener = new IEsptouchListener() {
        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            onEsptoucResultAddedPerform(result);
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued poll so no server check runs for a destroyed screen.
        if (handler != null) {
            handler.removeCallbacks(pairingRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the pairing attempt and closes it, so polling and broadcasting
        // do not continue while the screen is not shown.
        try {
            stopPairing(false);
            finish();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            stopPairing(false);
            if (handler != null) {
                handler.removeCallbacks(pairingRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * 停止配对,清除定时器
     */
    private void stopPairing(boolean needCheckPairOnServer) {
        // pairingChance drops to 0 so a poll that still runs goes straight to its final branch. An
        // exception in any step skips the steps after it, but the server check below still runs
        // when requested.
        try {
            //都停了，需要以server返回为准
            pairingChance = 0;
            //1. 文字闪动
            pairing_text.clearAnimation();
            //2. Handler
            if (handler != null) {
                handler.removeCallbacks(pairingRunnable);
            }
            //3. Esp智能配置
            if (asyncTask != null) {
                // cancel(true) interrupts the background thread that runs the EspTouch broadcast.
                asyncTask.cancel(true);
            }
            //4. 页面闪动
            if (animationThread != null) {
                // Nulling the field makes later stopPairing calls skip this step.
                animationThread.interrupt();
                animationThread = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        //make sure whether the device is set to server
        if (needCheckPairOnServer) {
            Log.v("stopPairing", "need check pair on server");
            // The final check runs with timeout true, so a negative or failed reply opens
            // PairFailActivity.
            checkPairSuccess(true);
        }
    }

    /**
     *  Asks the server whether the device is paired.
     *  If timeout is set and pairing did not succeed, the fail page is opened.
     */
    private void checkPairSuccess(final boolean timeout) {
        Log.v("Pair deviceID",deviceID);
        // After the server has confirmed pairing, only the time zone call is retried with the
        // stored value, and once it has succeeded further calls do nothing.
        if (setTimeZone) { //已经获取？
            //没有就网络返回的时间，设置到设备上，成功将：配对成功提示
            if (timeZoneAlreadySet==false) {
                setDeviceTimeZone(timezone);
            }
        } else {
            // factoryReset from the launching intent is forwarded with the device ID.
            RetrofitAPI.confirmPairing(deviceID, factoryReset, new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Log.v("Pairing", result);
                        JSONObject json = new JSONObject(result);
                        if (API_Resources.checkSuccess(json)) {
                            // This is set before anything else, so checks already scheduled take
                            // the time zone branch instead of asking the server again.
                            setTimeZone = true;
                            try {
                                // The broadcast is no longer needed once the server has the
                                // device; the catch covers a null or failing task.
                                asyncTask.cancel(true);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            timezone = json.getString("resData");
                            setDeviceTimeZone(timezone);
                        } else {
                            // Only the final timeout check gives up. It closes this screen, opens
                            // PairFailActivity, stops pairing and shows a toast, while earlier
                            // negative replies just wait for the next poll.
                            if (timeout){
                                Log.v("Pairing","flag=true");
                                finish();
                                Intent intent = new Intent(SmartConfigActivity.this, PairFailActivity.class);
                                startActivity(intent);
                                stopPairing(false);
                                Toast.makeText(mContext, R.string.timeout, Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed is handled like a negative reply: ignored
                        // before the timeout, and a failure page at the timeout.
                        e.printStackTrace();
                        if (timeout){
                            stopPairing(false);
                            finish();
                            Intent intent = new Intent(SmartConfigActivity.this, PairFailActivity.class);
                            startActivity(intent);
                            Toast.makeText(mContext, R.string.timeout, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFail(String code) {
                    Log.v("Pairing", code);
                    // A network failure on the final check opens the failure page, but without the
                    // timeout toast.
                    if (timeout){
                        finish();
                        Intent intent = new Intent(SmartConfigActivity.this, PairFailActivity.class);
                        startActivity(intent);
                        stopPairing(false);
                    }

                }
            });
        }
    }

    /**
     * Sends the phone's time zone; on success shows a toast and closes the pairing pages
     * @param deviceID
     */
    private void setDeviceTimeZone(String deviceID){
        if (deviceID!=null){
            // The raw offset is converted from milliseconds to hours as a float and formatted with
            // a dot decimal. For example, UTC+8 gives 28800000 → 8.0 → "8.000000", and UTC+5:30
            // gives "5.500000". The raw offset leaves out daylight saving.
            String deviceTimeZone = String.format(Locale.US, "%f", ((float)TimeZone.getDefault().getRawOffset() / 1000) / 3600);
            Log.d("Pairing",deviceID+"  "+deviceTimeZone);

            RetrofitAPI.setDeviceTimeZone(deviceID, deviceTimeZone, new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try{
                        JSONObject json = new JSONObject(result);
                        if (API_Resources.checkSuccess(json)) {
                            timeZoneAlreadySet = true;
                            // Fills the bar and stops the countdown before the success toast and
                            // closing both pairing screens.
                            mProgressBar.setProgress(120);
                            mCountDownTimer.cancel();
                            Toast.makeText(mContext, getString(R.string.smartPair_sccess), Toast.LENGTH_LONG).show();
                            finish();
                            BeforePairActivity.getInstance().finish();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String code) {
                    // If the time zone call fails, both pairing screens close without a toast.
                    mCountDownTimer.cancel();
                    finish();
                    BeforePairActivity.getInstance().finish();
                }
            });
        }
    }


    /**
     * Each run either checks the server and reschedules itself pairingDelay later, or, once
     * pairingChance is 1 or below, makes the final timeout check through stopPairing(true).
     */
    Runnable pairingRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (pairingChance > 1) {
                    checkPairSuccess(false);
                    pairingChance = pairingChance - 1; //pair次数
                    if (handler != null) {
                        //解决handler不能重复延时的问题
                        handler.removeCallbacks(pairingRunnable);
                        handler.postDelayed(pairingRunnable, pairingDelay);
                    }

                } else {
                    stopPairing(true);
                    if (handler != null) {
                        handler.removeCallbacks(pairingRunnable);
                    }
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    };

    private void StartPairing() {
        if (handler != null) {
            //first server check after pairingDelay
            handler.postDelayed(pairingRunnable, pairingDelay);
        }
        startSmartConfig();

    }

    //----------------------------------------------------------------------------

    private void startSmartConfig() {
        // The SSID passed in takes priority, then the phone's current Wi-Fi SSID; with neither,
        // the screen closes. The BSSID always comes from the current connection, and "1" asks
        // EspTouch for one device result.
        if (SSID != null) {
            asyncTask = new EsptouchAsyncTask3().execute(SSID, this.getBSSID(), PW, "NO", "1");
        } else if (this.getSSID() != null) {
            asyncTask = new EsptouchAsyncTask3().execute(this.getSSID(), this.getBSSID(), PW, "NO", "1");
        } else {
            finish();
        }
    }

    public class EsptouchAsyncTask3 extends AsyncTask<String, Void, List<IEsptouchResult>> {
        private IEsptouchTask mEsptouchTask;
        private final Object mLock = new Object();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            int taskResultCount = -1;
            // Building the task under mLock keeps the setup of mEsptouchTask in one block.
            synchronized (mLock) {
                String apSsid = params[0];
                String apBssid = params[1];
                String apPassword = params[2];
                String isSsidHiddenStr = params[3];
                String taskResultCountStr = params[4];
                boolean isSsidHidden = true;
                // "1" parses to 1, so executeForResults waits for a single configured device.
                taskResultCount = Integer.parseInt(taskResultCountStr);

                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden, SmartConfigActivity.this);
                mEsptouchTask.setEsptouchListener(myListener);
            }
            // This call blocks the background thread until the result count is reached or the task
            // ends; each device found is also passed to myListener as it arrives.
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            Log.v("onPostExecute", "onPostExecute");
        }
    }


    public String getSSID() {
        WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wm.getConnectionInfo().getSSID();
        // WifiManager returns a UTF-8 SSID in double quotes, so "\"HomeNet\"" becomes "HomeNet".
        ssid = ssid.replace("\"", "");
        return ssid;
    }

    public String getBSSID() {
        WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String bssid = wm.getConnectionInfo().getBSSID();
        // getBSSID returns null when there is no Wi-Fi connection, so it is stripped of quotes
        // only when present.
        if (bssid != null) {
            bssid = bssid.replace("\"", "");
        }
        return bssid;
    }
}
