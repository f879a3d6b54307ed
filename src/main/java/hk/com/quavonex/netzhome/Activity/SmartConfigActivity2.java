/*
 * Sends Wi-Fi credentials to a device over ESPTouch, driven by a once-per-second tick on the
 * Handler. Each tick advances the progress bar and flips a card animation. It starts a credential
 * broadcast on even ticks and asks the server to confirm pairing every fifth tick or after a
 * broadcast completes. Once pairing is confirmed, it sends the phone's UTC offset. Boolean fields
 * shared by the tick, the AsyncTask and the network callbacks keep each kind of request to one at
 * a time. When isPairing is cleared, by a button, onPause, onStop or a successful timezone reply,
 * the next tick opens MenuActivity and stops; from tick 120 on, a failed confirmation opens
 * PairFailActivity instead.
 */
package hk.com.quavonex.netzhome.Activity;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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

public class SmartConfigActivity2 extends LocalizationActivity {


    /**
     * Also the progress bar's maximum; since a tick runs every 1000 ms, pairingStep reaches it
     * after about 120 ticks, and from then on a failed confirmation ends pairing.
     */
    private static final int PAIR_TIMEOUT_TIME_SECOND = 120; // Maximum pairing time in seconds
    private Context mContext;
    TextView pairing_text;
    ImageView backBtn;
    ProgressBar mProgressBar;
    LinearLayout linearLayout;

    // Flip Animation object
    private AnimatorSet mSetRightOut;
    private AnimatorSet mSetLeftIn;
    // Layout Card
    private View mCardFrontLayout;
    private View mCardBackLayout;


    /**
     * Read from the launching intent's extras and sent with both the confirmation request and the
     * timezone request.
     */
    String deviceID;
    /**
     * The running broadcast task, or null when none exists; startSmartConfig launches a new one
     * only while this is null.
     */
    AsyncTask asyncTask;
    Bundle bundle;
    boolean factoryReset;
    /**
     * Set once the server confirms pairing and not cleared afterwards, so every tick with no
     * timezone request in flight sends one.
     */
    boolean setTimeZone = false;
    /**
     * True while a timezone request is in flight; both callbacks clear it, so a failed or rejected
     * request is retried on the next tick.
     */
    boolean settingTimezone = false;
    /**
     * Created along with the activity on the main thread, so pairingRunnable and every UI call it
     * makes run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Count of ticks so far; the tick increments it before anything else, so the first run sees 1.
     */
    int pairingStep = 0;
    /**
     * Set by StartPairing and cleared by stopPairing or a successful timezone reply; the tick
     * reads it to decide whether to leave the screen.
     */
    boolean isPairing = false;

    String PW;
    String SSID;

    /**
     * Which card face is showing; flipCard reads it to pick the animation targets and then toggles
     * it.
     */
    private boolean mIsBackVisible = false;


    private IEsptouchTask mEsptouchTask;
    /**
     * Per-device results are ignored here; only the task's completion, seen in onPostExecute,
     * affects pairing.
     */
    private IEsptouchListener myListener = new IEsptouchListener() {
        @Override
        public void onEsptouchResultAdded(IEsptouchResult iEsptouchResult) {

        }
    };
    /**
     * Set when a broadcast task completes without being cancelled. If it completes between ticks 6
     * and 7, tick 7 runs a confirmation check because of it. If it completes between ticks 7 and
     * 8, tick 8 runs startSmartConfig first, which clears the flag and drops the task, so no extra
     * check runs; tick 10 then starts a new broadcast.
     */
    private boolean isSmartConfigFinish = false;
    /**
     * Limits confirmation requests to one at a time; each callback clears it before handling the
     * reply.
     */
    private boolean checkingPairSuccess = false;

    /**
     * The back button may be absent from the layout, but the cancel button and progress bar are
     * used without checks. Both buttons only clear pairing state; the next tick does the
     * navigation.
     */
    void initViews() {
        linearLayout = findViewById(R.id.pair_Layout);
        pairing_text = findViewById(R.id.pairing_text);

        backBtn = findViewById(R.id.pair_page4_backBtn);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopPairing();
                }
            });
        }
        mProgressBar =  (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setMax(PAIR_TIMEOUT_TIME_SECOND);

        findViewById(R.id.pair_btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopPairing();
            }
        });

        // Set up Flip Layout
        mCardBackLayout = findViewById(R.id.card_back);
        mCardFrontLayout = findViewById(R.id.card_front);


    }


    /**
     * Extras must be read before StartPairing, since ticks use SSID, PW and deviceID, and
     * initAnimation needs the views that initViews finds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pair_page4);
        // Keeps the display on for the whole pairing run, up to the timeout.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;

        if (handler == null)
            handler = new Handler( Looper.getMainLooper());

        if(getIntent() != null){
            bundle = getIntent().getExtras();
            deviceID = bundle.getString("deviceID");
            SSID = bundle.getString("pairSSID");
            PW = bundle.getString("pairPW");
            factoryReset = bundle.getBoolean("factoryReset");
        }
        initViews();
        initAnimation();
        StartPairing();

    }

    /**
     * Pulses the status text between 40% and 80% opacity, 200 ms each way, reversing without end.
     */
    void initAnimation(){
        Animation mAlphaAnimation;
        mAlphaAnimation=new AlphaAnimation(0.4f,0.8f);
        mAlphaAnimation.setDuration(200);
        mAlphaAnimation.setStartOffset(20);
        mAlphaAnimation.setRepeatMode(Animation.REVERSE);
        mAlphaAnimation.setRepeatCount(Animation.INFINITE);

        mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
        mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);
        // Change the camera distance
        float scale = getResources().getDisplayMetrics().density * 8000;
        mCardFrontLayout.setCameraDistance(scale);
        mCardBackLayout.setCameraDistance(scale);


        pairing_text.startAnimation(mAlphaAnimation);
    }


    /**
     * Called once per tick, so the card turns over every second; the same two animator sets are
     * retargeted each time.
     */
    public void flipCard()
    {
        if (!mIsBackVisible) {
            mSetRightOut.setTarget(mCardFrontLayout);
            mSetLeftIn.setTarget(mCardBackLayout);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = true;
        }
        else
        {
            mSetRightOut.setTarget(mCardBackLayout);
            mSetLeftIn.setTarget(mCardFrontLayout);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = false;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick ends the loop; otherwise the runnable would keep posting
        // itself after the activity is gone.
        if(handler != null)
            handler.removeCallbacks(pairingRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only clears flags and stops the broadcast; the tick still pending then opens
        // MenuActivity.
        stopPairing();
    }

    @Override
    protected void onStop() {
        // A repeat after onPause only interrupts the last ESPTouch task again, because asyncTask
        // is already null.
        stopPairing();
        super.onStop();
    }

    /**
     * Interrupts the ESPTouch broadcast and cancels its task. The tick runnable is not removed
     * here, so the next tick still runs and handles the stop.
     */
    private void stopPairing(){
        isPairing = false;

        if(mEsptouchTask != null)
            mEsptouchTask.interrupt();

        if(asyncTask != null){
            asyncTask.cancel(true);
            asyncTask = null;
        }

    }


    /**
     * Does nothing before the timeout or once pairing has stopped, so earlier failed checks just
     * let polling go on. Otherwise it removes the tick so the MenuActivity branch never runs, then
     * closes this screen and opens PairFailActivity.
     */
    void failPair(){
        if(!isPairing)
            return;

        if(pairingStep < PAIR_TIMEOUT_TIME_SECOND)
            return;

        stopPairing();
        handler.removeCallbacks(pairingRunnable);
        finish();
        Toast.makeText(mContext, R.string.timeout, Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(mContext, PairFailActivity.class);
        startActivity(intent);
    }

    /**
     * A reply whose JSON passes checkSuccess marks the device confirmed and lets the next tick
     * send the timezone. A rejected or failed reply goes to failPair, which acts only after the
     * timeout. A reply that is not valid JSON changes nothing but the in-flight flag.
     */
    private void checkPairSuccess(){
        if(checkingPairSuccess)return;
        checkingPairSuccess = true;
        Log.v("Pair deviceID",deviceID);
        RetrofitAPI.confirmPairing(deviceID,factoryReset, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String responseBody) {
                checkingPairSuccess = false;
                try {
                    Log.v("Pairing", responseBody);
                    boolean isSuccess = API_Resources.checkSuccess(new JSONObject(responseBody));
                    if(isSuccess)
                        setTimeZone = true;
                    else
                        failPair();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String responseBody) {
                checkingPairSuccess = false;
                Log.v("Pairing", responseBody);
                failPair();
            }
        });

    }

    private void setDeviceTimeZone(){

        // Returns before marking a request in flight, so with no deviceID every tick comes back
        // here.
        if(deviceID == null)return;

        settingTimezone = true;
        TimeZone tz = TimeZone.getDefault();
        // Turns the raw offset, which leaves out daylight saving, from milliseconds into hours:
        // 28800000 gives 8.0, 19800000 gives 5.5 and -18000000 gives -5.0.
        float timeZoneOffset = (tz.getRawOffset() / 1000.0f) / 3600.0f;
        // The "%f" format gives six decimals, such as "8.000000", with a dot as the decimal
        // separator.
        String timeZone = String.format(Locale.US, "%f", timeZoneOffset);

        Log.d("Pairing", "Setting timezone : "+deviceID + "  "+timeZone);
        RetrofitAPI.setDeviceTimeZone(deviceID,timeZone, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String responseBody) {
                settingTimezone = false;
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    if(API_Resources.checkSuccess(jsonObject)){
                        isPairing = false;
                        // Fills the bar; isPairing is now false, so the next tick opens
                        // MenuActivity.
                        mProgressBar.setProgress(PAIR_TIMEOUT_TIME_SECOND);
                        Toast.makeText(mContext, getString(R.string.smartPair_sccess), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String responseBody) {
                settingTimezone = false;
            }
        });
    }

    /**
     * Runs the first tick at once; each tick then posts the next one 1000 ms later.
     */
    private void StartPairing(){
        isPairing = true;
        handler.post(pairingRunnable);
    }

    /**
     * Each tick runs in this order: advance the progress, flip the card, maybe broadcast, maybe
     * check, maybe send the timezone, then leave if pairing has stopped. At step 120 the
     * every-fifth-tick check and the timeout check both call checkPairSuccess; the second returns
     * at once on the in-flight guard.
     */
    Runnable pairingRunnable = new Runnable() {

        @Override
        public void run() {
            pairingStep++;
            Log.i("Pairing", "Pairing count = "+pairingStep);
            mProgressBar.setProgress(pairingStep);
            flipCard();
            if(pairingStep % 2 == 0)//Start SmartConfig every 2 seconds
                startSmartConfig();
            if(pairingStep % 5 == 0 || isSmartConfigFinish)//Check pair success every 5 seconds
                checkPairSuccess();
            if(setTimeZone
                    && !settingTimezone)//Set Timezone after PairSuccess
                setDeviceTimeZone();

            // Runs on the first tick after pairing has stopped, including after a user cancel or
            // onPause, and ends the ticking.
            if(!isPairing) {
                stopPairing();
                Intent intent = new Intent(mContext, MenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
                return;
            }
            if(pairingStep >= PAIR_TIMEOUT_TIME_SECOND ){ // Timeout; final pairing check
                checkPairSuccess();
            }
            // Reschedules while pairing runs, including after the timeout; onDestroy also removes it.
            handler.postDelayed(this, 1000);

        }
    };

    /**
     * Gives up only when SSID and BSSID are both null; either one alone is passed on. The last
     * argument, "1", is the number of device results the task waits for.
     */
    private void startSmartConfig() {
        if(!isPairing)return;

        if(SSID == null && getBSSID() == null) {
            return;
        }

        if (asyncTask == null) {
            asyncTask = new EsptouchAsyncTask3().execute(SSID, getBSSID(), PW,"1");
        }
        // Drops a finished task so that the next even tick starts a fresh broadcast.
        if(isSmartConfigFinish) {
            isSmartConfigFinish = false;
            asyncTask.cancel(true);
            asyncTask = null;
        }
    }

    /**
     * Reads the connected access point through the application context and returns null when
     * WifiInfo reports none; quote characters are stripped from the value.
     */
    public String getBSSID() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String bssid = wifiManager.getConnectionInfo().getBSSID();
        if (bssid != null) {
            bssid = bssid.replace("\"", "");
            return bssid;
        } else {
            return null;
        }
    }

    /**
     * Runs one ESPTouch broadcast off the main thread and signals its completion through
     * isSmartConfigFinish.
     */
    public class EsptouchAsyncTask3 extends AsyncTask<String, Void, List<IEsptouchResult>> {

        private final Object mLock = new Object();

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            int taskResultCount;
            // The lock belongs to this task, so it only orders these assignments within one task;
            // the new task is stored on the activity so stopPairing can interrupt it.
            synchronized (mLock) {
                String apSsid = params[0];
                String apBssid = params[1];
                String apPassword = params[2];
                taskResultCount = Integer.parseInt(params[3]);
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, SmartConfigActivity2.this);

                mEsptouchTask.setEsptouchListener(myListener);

            }
            // Blocks this background thread until the requested number of results arrives or the
            // library ends the broadcast.
            List<IEsptouchResult> resultList = mEsptouchTask.executeForResults(taskResultCount);
            return resultList;
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            Log.v("onPostExecute", "onPostExecute");

            isSmartConfigFinish = true;
        }
    }


}
