package com.solrinor.camera;

import android.content.Intent;
import android.widget.TextView;

import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfoBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import hk.com.quavonex.netzhome.R;
import stub.camera.CameraServer;

import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertTrue;

/** SD-card playback, opened as ITHKVideoView.playPlaybackVideoForDevice opens it, through the relay (the camera
 *  stand-in on a free loopback port) with a one-minute viewing time. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackVideoActivityTest {

    private PlayBackVideoActivity screen;

    @After
    public void close() {
        if (!screen.isFinishing()) screen.onBackPressed();
        CameraServer.stop();
        System.clearProperty("camera.cloud.url");
    }

    @Test
    public void playsTheRecordingCountsDownAndPauses() throws Exception {
        int port = CameraServer.start(0, "pl4ybackK3y");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("camera.cloud.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        UserInfoBean.getInstance().setKey("pl4ybackK3y");
        UserInfoBean.getInstance().setNetCheckFinish(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayBackVideoActivity.class)
                .putExtra("sid", "CAM0001").putExtra("title", "Door").putExtra("status", "4").putExtra("date", "20131129-18");
        screen = Robolectric.buildActivity(PlayBackVideoActivity.class, intent).setup().get();
        ServerInfoBean server = new ServerInfoBean();
        server.setDowhat(5);
        server.setTranIP("127.0.0.1");
        server.setTranPortTcp(port);
        server.setTransVideoLong(1);
        ((MediaActivity) screen).serverBean = server; // the field the request's answer fills (the screen's own is unused)
        MediaActivity.transitTime = 1;
        screen.getHandler().sendEmptyMessage(0);
        waitFor(() -> screen.isPlayStart);
        assertTrue(CameraServer.received().get(0).contains("\"video-playback\":\"1\""));
        TextView countDown = screen.findViewById(R.id.txt_countDown);
        waitFor(() -> countDown.getText().toString().matches("00:5\\d"));
        screen.findViewById(R.id.playImg_V).performClick();
        waitFor(() -> CameraServer.received().stream().anyMatch(c -> c.contains("\"cmd\":\"playback-pause\"")));
    }
}
