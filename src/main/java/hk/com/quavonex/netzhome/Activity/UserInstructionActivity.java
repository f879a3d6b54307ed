/*
 * Shows a screen of guide images, where tapping one opens a fixed web address in another app and
 * the back image closes the screen. onCreate looks up each image from activity_user_instruction
 * and registers the activity itself as the one click listener for all of them. onClick then routes
 * on the tapped view's id, either to finish() or to goWebView with the address for that image.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.R;

public class UserInstructionActivity extends LocalizationActivity implements View.OnClickListener{

    /**
     * Each field holds one image from the layout. They are assigned only in onCreate, and any id
     * the layout lacks leaves its field null.
     */
    ImageView motion, door, socket, group, backBtn, scene, wifi_eye_rotative, wifi_eye_outdoor, regle, google_home_alex;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_instruction);

        motion = (ImageView) findViewById(R.id.userGuide_motion);
        door = (ImageView) findViewById(R.id.userGuide_door);
        socket = (ImageView) findViewById(R.id.userGuide_socket);
        group = (ImageView) findViewById(R.id.userGuide_group);
        backBtn = (ImageView) findViewById(R.id.userGuide_back);
        scene = (ImageView) findViewById(R.id.userGuide_scene);
        wifi_eye_rotative = (ImageView) findViewById(R.id.userGuide_wifi_eye_rotative);
        wifi_eye_outdoor = (ImageView) findViewById(R.id.userGuide_wifi_eye_outdoor);
        regle = (ImageView) findViewById(R.id.userGuide_rule);
        google_home_alex = (ImageView) findViewById(R.id.userGuide_assistance);

        // The null checks let the same code run with a layout that omits some images: a missing
        // image simply gets no listener instead of causing a NullPointerException at
        // setOnClickListener.
        if(motion != null)
            motion.setOnClickListener(this);
        if(door != null)
            door.setOnClickListener(this);
        if(socket != null)
            socket.setOnClickListener(this);
        if(group != null)
            group.setOnClickListener(this);
        if(backBtn != null)
            backBtn.setOnClickListener(this);
        if(scene != null)
            scene.setOnClickListener(this);
        if(wifi_eye_rotative != null)
            wifi_eye_rotative.setOnClickListener(this);
        if(wifi_eye_outdoor != null)
            wifi_eye_outdoor.setOnClickListener(this);
        if(regle != null)
            regle.setOnClickListener(this);
        if(google_home_alex != null)
            google_home_alex.setOnClickListener(this);
    }

    // Opens the given page in an external browser
    private void goWebView(String url){

        // ACTION_VIEW with an http Uri lets Android choose an installed app that handles web
        // addresses to show the page, so the page opens outside this activity, which stays on the
        // back stack underneath.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        startActivity(browserIntent);
    }

    @Override
    public void onClick(View v) {
        // Because one listener serves every image, the view id alone decides the action. For
        // example, tapping userGuide_socket matches the third case and opens its video page, while
        // an id with no case falls to default and nothing happens.
        switch (v.getId()){
            case R.id.userGuide_motion:
                goWebView("http://www.videoshop.example/page+gamme+connectee/video+wifisensor+motion");
                break;
            case R.id.userGuide_door:
                goWebView("http://www.videoshop.example/page+gamme+connectee/video+wifisensor+door+window");
                break;
            case R.id.userGuide_socket:
                goWebView("http://www.videoshop.example/page+gamme+connectee/video+wifiPlug");
                break;
            case R.id.userGuide_group:
                goWebView("http://www.videoshop.example/page+gamme+connectee/video+fonction+groupe");
                break;
            // Back is the only case that ends this activity instead of opening a page, returning
            // the user to the screen that started it.
            case R.id.userGuide_back:
                finish();
                break;
            case R.id.userGuide_scene:
                goWebView("http://www.videoshop.example/page+gamme+connectee/video+fonction+scene");
                break;
            case R.id.userGuide_wifi_eye_rotative:
                goWebView("http://www.videoshop.example/page+gamme+connectee/video+wifieye+rotative");
                break;
            case R.id.userGuide_wifi_eye_outdoor:
                goWebView("http://www.videoshop.example/page+gamme+connectee/video+wifieye+outdoor");
                break;
            case R.id.userGuide_rule:
                goWebView("http://www.videoshop.example/page+gamme+connectee/video+fonction+regle");
                break;
            case R.id.userGuide_assistance:
                goWebView("http://www.videoshop.example/page+gamme+connectee/google+home+alexa");
                break;
            default:
                break;
        }
    }
}
