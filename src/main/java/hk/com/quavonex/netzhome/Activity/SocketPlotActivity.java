/*
 * Shows a socket's power history as a line chart. callAPI fetches the readings for deviceID and
 * subID, and getData decodes each 12-character hex reading into a timestamp and a watt value kept
 * in a date-sorted TreeMap. plotData then loads a local HTML page into the WebView. That page
 * pulls the CSV data, the y-axis unit and the line colour back through the AndroidJS bridge, so
 * the map is filled before the page is loaded. If no reading is stored, the no-data text is shown.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketPlotActivity extends LocalizationActivity {
    String deviceID, subID;
    Context mContext;
    ImageView backBtn;
    RelativeLayout topBar;
    WebView graphWebview;
    /**
     * The TreeMap keeps rows ordered by time, and a repeated timestamp would overwrite its earlier
     * value.
     */
    Map<Date, String> map;
    TextView noDataText;
    JSONArray readings;
    ArrayList<String> dataValues = new ArrayList<String>();
    /**
     * Watts are computed as (reading / 10) × 110. For example, a value of 0x19 = 25 gives 2.5 ×
     * 110 = 275.00.
     */
    int voltage = 110; //multiplies the reading into watts
    int maxLength = 1439; //One day has 1440 data points(one minutes = one points

    @Override
    public void onResume(){
        super.onResume();
        // Sets the window background to white again each time the screen resumes.
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socket_plot);

        mContext = this;
        Intent intent = getIntent();
        deviceID = intent.getStringExtra("DEVICEID");
        subID = intent.getStringExtra("SubID");

        topBar = (RelativeLayout) findViewById(R.id.socket_plot_topView);
        graphWebview = (WebView) findViewById(R.id.socket_plot_webview);
        backBtn = (ImageView) findViewById(R.id.socket_plot_backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        noDataText = (TextView) findViewById(R.id.socket_plot_noData);
        map = new TreeMap<>();
        callAPI();
    }

    private void callAPI() {
        RetrofitAPI.getWPCurrentHistory(deviceID, subID, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.v("wpcurrent", result.toString());
                    JSONObject json = new JSONObject(result);
                    // resData must be a JSON array of reading strings; a non-success reply shows
                    // the server error toast and draws no chart.
                    if (API_Resources.checkSuccess(json)) {
                        readings = json.getJSONArray("resData");
                        getData();
                    } else {
                        Toast.makeText(mContext, R.string.login_fail_internal_server, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String code) {
                Toast.makeText(mContext, R.string.login_fail_internal_server, Toast.LENGTH_SHORT).show();
            }
        });

    }

    void reloadGraphTab() {
        // Calls the page's own clear() function, then reloads the page, which reads the data again
        // through AndroidJS.
        graphWebview.loadUrl("javascript:clear()");
        plotData();
    }

    private void plotData() {
        if (map.size() == 0) {
            noDataText.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.GONE);
        }
        graphWebview.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Scale 1 with the overview and wide-viewport settings makes the page fit the WebView's
        // width.
        graphWebview.setInitialScale(1);
        graphWebview.getSettings().setJavaScriptEnabled(true);
        graphWebview.getSettings().setLoadWithOverviewMode(true);
        graphWebview.getSettings().setUseWideViewPort(true);
        graphWebview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        graphWebview.setVerticalScrollBarEnabled(false);
        graphWebview.setHorizontalScrollBarEnabled(false);
        // Returning true consumes long presses, so no selection or context menu appears over the
        // chart.
        graphWebview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The bridge is added before loadUrl, so scripts in graph.htm can call AndroidJS while the
        // page loads.
        graphWebview.addJavascriptInterface(new AndroidJS(), "AndroidJS");
        graphWebview.loadUrl("file:///android_asset/graph.htm");
    }

    private String getDataString() {
        // Builds CSV text with a "Date" column and a localized label column; each row's date is
        // written with Date.toString().
        String dataString = "Date,"+ getResources().getString(R.string.power_consumption);
        for (Map.Entry<Date, String> entry : map.entrySet()) {
            // NumberFormat may emit a comma as the decimal mark. It becomes a dot so it does not
            // split the CSV columns; for example, "1234,50" becomes "1234.50".
            dataString = dataString + "\r\n" + entry.getKey() + "," + entry.getValue().replace(",", ".");
        }
        return dataString;
    }

    private void getData(){
        dataValues = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("M/d/yy HH:mm:ss", Locale.getDefault());
        try {
            Calendar timestampDate = Calendar.getInstance();
            long lastTimeStamp = -1;
            for (int i = 0; i < readings.length(); i++) {
                String reading = readings.getString(i);
                //"FF" + 8 hex digits timestamp + 2 hex digits value
                if(reading.length()==12 && reading.substring(0, 2).equalsIgnoreCase("FF")) {
                    // Eight hex digits above 7FFFFFFF overflow int and throw, which jumps to the
                    // catch and skips plotData for the whole batch.
                    int timestamp = Integer.parseInt(reading.substring(2, 10), 16);
                    // The first valid reading only sets lastTimeStamp, so it is not stored. Each
                    // later reading is stored only when its timestamp differs from the last one
                    // seen.
                    if(lastTimeStamp == -1)
                        lastTimeStamp = timestamp;
                    int readingValue = Integer.parseInt(reading.substring(10, 12), 16);
                    if (lastTimeStamp != timestamp) {
                        timestampDate.setTime(new Date((long)timestamp*1000));
                        // Two fixed decimals with no grouping, in the default locale; a comma
                        // decimal mark is turned into a dot in getDataString.
                        NumberFormat nf = NumberFormat.getNumberInstance();
                        nf.setMinimumFractionDigits(2);
                        nf.setMaximumFractionDigits(2);
                        nf.setGroupingUsed(false);
                        String output = nf.format((readingValue / 10f) * voltage);
                        map.put(new Date((long)timestamp*1000), output);
                        Log.i("timestamp",""+"time="+timestampDate.getTime());
                        lastTimeStamp = timestamp;
                    }
                }
            }
            // The chart loads once, after every reading has been decoded.
            plotData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These methods run when graph.htm calls them. They supply the CSV text, the "W" axis unit and
     * the line colour.
     */
    private class AndroidJS {
        @JavascriptInterface
        public String getData() {
            return getDataString();
        }

        @JavascriptInterface
        public String getYAxisSymbol() {
            return "W";
        }

        @JavascriptInterface
        public String getLineColor() {
            return "#EF4E50";
        }
    }

}
