/*
 * Plays guide videos. onCreate places a YouTubeFragment in the player container, reads the "url"
 * extra, and uses it together with Common.AppID to choose the starting video. For AppID "102" only
 * that video is set. For "110" the list below the player is also filled through a
 * YouTubeListAdapter whose first row uses the same id as the starting video. setVideo lets other
 * code switch the video on the same fragment once onCreate has run.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Adapter.YouTubeListAdapter;
import hk.com.quavonex.netzhome.Fragment.YouTubeFragment;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.YouTubeItem;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

public class YoutubeActivity extends LocalizationActivity {
    /**
     * Created in onCreate and kept in this field so setVideo can change the video later; it is
     * null until onCreate runs.
     */
    YouTubeFragment youTubeFragment;
    Context mContext;
    FragmentManager fragmentManager;
    ListView listView;
    YouTubeListAdapter youTubeListAdapter;

    /**
     * Built fresh by each "110" case and otherwise left null.
     */
    ArrayList<YouTubeItem> youTubeItems;

    ImageView back_btn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        mContext = this;
        fragmentManager = getSupportFragmentManager();
        youTubeFragment = YouTubeFragment.newInstance();
        // commit() only schedules the transaction, so the setVideoId calls further down reach the
        // fragment object before it is attached to the player view.
        getFragmentManager().beginTransaction().replace(R.id.youtube_player_view, youTubeFragment, null).commit();

        back_btn = (ImageView)findViewById(R.id.webview_back);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.youtube_listview);
        listView.setDividerHeight(1);
        listView.setDivider(getResources().getDrawable(R.drawable.divider));

        // The extra is matched against light, socket, sensor and camera. Any other value reaches
        // default, so no video id is set and no list is shown.
        String url = getIntent().getStringExtra("url");

        // Video selection depends on the app variant
        if(Common.AppID.equals("102")){
            // For "102" the fragment gets only a starting video; the list view never gets an
            // adapter, so it shows no rows.
            switch (url) {
                case "light":
                    youTubeFragment.setVideoId("z-ipuTTwoZI");
                    break;
                case "socket":
                    youTubeFragment.setVideoId("CdnzToVVkpU");
                    break;
                case "sensor":
                    youTubeFragment.setVideoId("4KZHwwfP17A");
                    break;
                case "camera":
                    youTubeFragment.setVideoId("Dy3gil1TUsk");
                    break;
                default:
                    break;
            }
        }

        // Checked independently of the "102" block. An AppID equal to neither value leaves the
        // player without a video id and the list empty.
        if(Common.AppID.equals("110")){

            // Every case here sets the starting video and then builds a list whose first row
            // repeats that id. For example, for socket the player opens on the id given to the
            // Pairing row.
            switch (url) {
                case "light":
                    youTubeFragment.setVideoId("dVmwv4FB384");
                    youTubeItems = new ArrayList<YouTubeItem>();
                    youTubeItems.add(new YouTubeItem("dVmwv4FB384", "Pairing", 1, true));
                    // The Local Alert row uses the same id in the light, socket and sensor lists.
                    youTubeItems.add(new YouTubeItem("eaBmxjH7NA4", "Local Alert", 1, true));
                    youTubeItems.add(new YouTubeItem("-lyd6iNR8lo", "How to use", 1, true));
                    // The adapter gets mContext, which is the activity itself, and the list just
                    // built; setting it replaces any earlier adapter on the list view.
                    youTubeListAdapter = new YouTubeListAdapter(mContext, youTubeItems);
                    listView.setAdapter(youTubeListAdapter);
                    break;
                case "socket":
                    youTubeFragment.setVideoId("Lm6EogkR00s");
                    youTubeItems = new ArrayList<YouTubeItem>();
                    youTubeItems.add(new YouTubeItem("Lm6EogkR00s", "Pairing", 1, true));
                    youTubeItems.add(new YouTubeItem("eaBmxjH7NA4", "Local Alert", 1, true));
                    youTubeItems.add(new YouTubeItem("sV5CfwSZ19M", "How to use", 1, true));
                    youTubeListAdapter = new YouTubeListAdapter(mContext, youTubeItems);
                    listView.setAdapter(youTubeListAdapter);
                    break;
                case "sensor":
                    youTubeFragment.setVideoId("iF91ZOMhp_M");
                    youTubeItems = new ArrayList<YouTubeItem>();
                    youTubeItems.add(new YouTubeItem("iF91ZOMhp_M", "Pairing", 1, true));
                    youTubeItems.add(new YouTubeItem("eaBmxjH7NA4", "Local Alert", 1, true));
                    // This row's arguments differ from the rest, with 2 and false, and the five
                    // rows after it pass 0 instead of 1.
                    youTubeItems.add(new YouTubeItem("", "How to use", 2, false));
                    youTubeItems.add(new YouTubeItem("UBrzfJ646sA", "Door Sensor", 0, true));
                    youTubeItems.add(new YouTubeItem("WQ2gf_1l0wM", "Motion Sensor", 0, true));
                    youTubeItems.add(new YouTubeItem("yH2xOz7XlYY", "Vibration Sensor", 0, true));
                    youTubeItems.add(new YouTubeItem("ZkIQXnYs1WI", "Leak Sensor", 0, true));
                    youTubeItems.add(new YouTubeItem("1AcAiAruvSg", "Temperature Sensor", 0, true));
                    youTubeListAdapter = new YouTubeListAdapter(mContext, youTubeItems);
                    listView.setAdapter(youTubeListAdapter);
                    break;
                case "camera":
                    youTubeFragment.setVideoId("_25BWJRJj0Q");
                    youTubeItems = new ArrayList<YouTubeItem>();
                    youTubeItems.add(new YouTubeItem("_25BWJRJj0Q", "Pairing", 1, true));
                    youTubeItems.add(new YouTubeItem("-ZDzpknSijw", "How to use", 1, true));
                    youTubeListAdapter = new YouTubeListAdapter(mContext, youTubeItems);
                    listView.setAdapter(youTubeListAdapter);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * onResume and onDestroy only call through to LocalizationActivity and add no behaviour of
     * their own.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Forwards the id to the fragment created in onCreate, so it is only usable after onCreate.
     * The new id replaces whichever video the switch chose at start.
     */
    public void setVideo(String videoId) {
        youTubeFragment.setVideoId(videoId);
    }
}
