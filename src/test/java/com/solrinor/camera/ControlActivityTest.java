package com.solrinor.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.solrinor.bean.CameraModelBean;
import com.solrinor.bean.ImageBean;
import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.util.UtilParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

import hk.com.quavonex.netzhome.R;
import stub.camera.CameraServer;

import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live video screen, opened as ITHKVideoView.playRealTimeVideoOfDevice opens it, against the camera stand-in
 *  on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {

    private static final String SESSION_KEY = "k3y0fTh1sSess10n";
    private ControlActivity screen;

    @Before
    public void openLiveVideo() throws Exception {
        int port = CameraServer.start(0, SESSION_KEY);
        // the camera cloud (partnerCurrent.do) is not part of these tests: it is pointed at a closed loopback port,
        // and the screen is handed the server info such a reply carries
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("camera.cloud.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfoBean.getInstance().setKey(SESSION_KEY);
        UserInfoBean.getInstance().setNetCheckFinish(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlActivity.class)
                .putExtra("sid", "CAM0001").putExtra("title", "Door").putExtra("status", "0")
                .putExtra("cameraModelBean", new CameraModelBean());
        screen = Robolectric.buildActivity(ControlActivity.class, intent).setup().get();
        ServerInfoBean server = new ServerInfoBean();
        server.setDowhat(2);
        server.setDevInner("127.0.0.1");
        server.setDevPortTcp(port);
        screen.serverBean = server;
        screen.getHandler().sendEmptyMessage(0);
        waitFor(() -> screen.isPlayStart);
    }

    @After
    public void close() {
        if (!screen.isFinishing()) screen.onBackPressed();
        CameraServer.stop();
        System.clearProperty("camera.cloud.url");
    }

    @Test
    public void showsTheCamerasMovingPicture() throws Exception {
        int first = barAt(screen.controlUDPSocket.videoRenderer.getBitmap());
        waitFor(() -> barAt(screen.controlUDPSocket.videoRenderer.getBitmap()) != first);
        assertTrue(CameraServer.received().get(0).contains("\"type\":\"connect\""));
    }

    @Test
    public void swipeTurnsTheCamera() throws Exception {
        View video = screen.findViewById(R.id.my_omnidirectionalScrollView);
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 60, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 110, 60, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 70, 60, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 30, 60, 0));
        waitFor(() -> cameraGot("\"cmd\":\"turnLeft\""));
    }

    @Test
    public void hdReachesTheCameraAsABitRate() throws Exception {
        screen.findViewById(R.id.bitRate_LL_V).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.tv_gq).performClick();
        waitFor(() -> cameraGot("\"bitRate\":\"1200000\""));
        assertEquals(screen.getString(R.string.itk_media_live_bitrate_hd), screen.<android.widget.TextView>findViewById(R.id.bitRateTv_V).getText().toString());
    }

    @Test
    public void snapshotIsSaved() throws Exception {
        File folder = new File(UtilParam.ScreenShotPath + UserInfoBean.getInstance().getUid());
        screen.findViewById(R.id.screenshotImg_V).performClick();
        waitFor(() -> folder.listFiles((dir, name) -> name.endsWith(".jpeg")) != null
                && folder.listFiles((dir, name) -> name.endsWith(".jpeg")).length == 1);
    }

    @Test
    public void soundOnPlaysTheCamerasAudio() throws Exception {
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.addAndGet(audio.length));
        screen.findViewById(R.id.voiceSwitch_LL_V).performClick();
        waitFor(() -> cameraGot("\"cmd\":\"running\"") && played.get() > 8000);
    }

    @Test
    public void pushToTalkSendsTheMicrophone() throws Exception {
        View talk = screen.findViewById(R.id.pushTalkMicImg_V);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waitFor(() -> CameraServer.talkBytes() > 400);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void recordingWritesAnMp4() throws Exception {
        File folder = new File(UtilParam.ScreenShotPath + UserInfoBean.getInstance().getUid());
        View record = screen.findViewById(R.id.recordView_rt_img_V);
        record.performClick();
        waitFor(() -> screen.recordTotalTime >= 3);
        record.performClick();
        waitFor(() -> folder.listFiles((dir, name) -> name.endsWith(".mp4")).length == 1);
        MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(folder.listFiles((dir, name) -> name.endsWith(".mp4"))[0]));
        DemuxerTrackMeta video = mp4.getVideoTrack().getMeta();
        assertEquals(Codec.H264, video.getCodec());
        assertTrue(video.getTotalFrames() > 25);
        Packet frame = mp4.getVideoTrack().nextFrame();
        assertTrue(frame.isKeyFrame());
    }

    @Test
    public void closingHandsTheLastPictureBack() throws Exception {
        screen.findViewById(R.id.title_left_ll).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("CAM0001", ImageBean.getInstance().getSid());
        Bitmap thumbnail = ImageBean.getInstance().getBitmap();
        assertNotNull(thumbnail);
        barAt(thumbnail);
        waitFor(() -> cameraGot("\"cmd\":\"close\""));
    }

    @Test
    public void recordingTimeTurnsFullHoursAndMinutes() {
        assertEquals("01:00:00", screen.cal(3600));
        assertEquals("01:01:00", screen.cal(3660));
        assertEquals("00:59:59", screen.cal(3599));
    }

    private static boolean cameraGot(String part) {
        for (String command : CameraServer.received()) if (command.contains(part)) return true;
        return false;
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
