package com.solrinor.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;

import stub.camera.CameraServer;

import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The live video screen against the camera stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {

    private static final String SESSION_KEY = "k3y0fTh1sSess10n";
    private ActivityController<ControlActivity> controller;
    private ControlActivity screen;

    @Before
    public void openLiveVideo() throws Exception {
        int port = CameraServer.start(0, SESSION_KEY);
        // the camera cloud (partnerCurrent.do) is not part of these tests: it is pointed at a closed loopback port,
        // and the screen is handed the server info such a reply carries
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("camera.cloud.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        UserInfoBean.getInstance().setKey(SESSION_KEY);
        UserInfoBean.getInstance().setNetCheckFinish(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlActivity.class)
                .putExtra("sid", "CAM0001").putExtra("title", "Door").putExtra("status", "0");
        controller = Robolectric.buildActivity(ControlActivity.class, intent).setup();
        screen = controller.get();
        ServerInfoBean server = new ServerInfoBean();
        server.setDowhat(2);
        server.setDevInner("127.0.0.1");
        server.setDevPortTcp(port);
        screen.serverBean = server;
        screen.getHandler().sendEmptyMessage(0);
    }

    @After
    public void close() {
        if (!screen.isFinishing()) screen.onBackPressed();
        CameraServer.stop();
        System.clearProperty("camera.cloud.url");
    }

    @Test
    public void showsTheCamerasMovingPicture() throws Exception {
        waitFor(() -> MediaActivity.isPlay && screen.controlUDPSocket.videoRenderer.renderedFrames > 2);
        int first = barAt(screen.controlUDPSocket.videoRenderer.getBitmap());
        waitFor(() -> barAt(screen.controlUDPSocket.videoRenderer.getBitmap()) != first);
        assertTrue(CameraServer.received().get(0).contains("\"type\":\"connect\""));
    }

    /** Left edge of the stand-in's light bar in the drawn picture, checked against the stand-in's picture. */
    private static int barAt(Bitmap picture) {
        assertEquals(CameraServer.WIDTH, picture.getWidth());
        int left = -1;
        for (int x = 0; x < picture.getWidth(); x++) {
            int luma = Color.green(picture.getPixel(x, CameraServer.HEIGHT / 2));
            boolean bar = Math.abs(luma - CameraServer.LUMA_BAR) < 8;
            assertTrue("luma " + luma + " at " + x, bar || Math.abs(luma - CameraServer.LUMA_BACKGROUND) < 8);
            if (bar && left < 0) left = x;
        }
        assertEquals(0, left % CameraServer.BAR);
        return left;
    }
}
