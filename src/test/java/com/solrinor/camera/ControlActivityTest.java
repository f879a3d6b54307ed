/*
 * Robolectric tests that open the camera activities against a local CameraServer and check the
 * commands it receives, the audio played, the files saved and the screen text. open starts the
 * server, points camera.cloud.url at a loopback port with no listener, sets the UserInfoBean key
 * and builds the activity. It then hands the activity a ServerInfoBean, sends message 0 to its
 * handler and waits for isPlayStart. Each test drives views and polls with waitFor, and close
 * tears down the activity, server and property after every test.
 */
package com.solrinor.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solrinor.bean.CameraModelBean;
import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.mediaAudio.AudioPipeline;
import com.solrinor.util.UtilParam;

import org.jcodec.common.Codec;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import hk.com.quavonex.netzhome.R;
import stub.camera.CameraServer;

import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera screens, opened as ITHKVideoView opens them, against the camera stand-in on a free loopback port. The
 *  camera cloud (partnerCurrent.do) is not part of these tests: it is pointed at a closed port, and the screen is
 *  handed the server info its answer carries. */
@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {

    /**
     * Set by open and used by close and the helpers; each test opens exactly one screen.
     */
    private MediaActivity screen;

    private <T extends MediaActivity> T open(Class<T> type, String status, int dowhat, Intent extras) throws Exception {
        // Port 0 lets the server choose a free port, and the returned port is used for both
        // address pairs below; the same key string is passed to UserInfoBean.
        int port = CameraServer.start(0, "k3y0fTh1sSess10n");
        // The socket closes when the try block ends, so the URL names a port that was free a
        // moment ago and now has no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("camera.cloud.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfoBean.getInstance().setKey("k3y0fTh1sSess10n");
        UserInfoBean.getInstance().setNetCheckFinish(true);
        // Callers add their own extras first; this adds the target class plus the sid and status
        // extras.
        extras.setClass(RuntimeEnvironment.getApplication(), type).putExtra("sid", "CAM0001").putExtra("status", status);
        // setup runs the activity through create, start and resume before the test continues.
        T opened = Robolectric.buildActivity(type, extras).setup().get();
        screen = opened;
        ServerInfoBean server = new ServerInfoBean();
        server.setDowhat(dowhat);
        server.setDevInner("127.0.0.1");
        // The device address and the relay address both point at the same local port, so whichever
        // one the screen uses reaches CameraServer.
        server.setDevPortTcp(port);
        server.setTranIP("127.0.0.1");
        server.setTranPortTcp(port);
        screen.serverBean = server;
        screen.getHandler().sendEmptyMessage(0);
        waitFor(() -> screen.isPlayStart);
        return opened;
    }

    private ControlActivity liveVideo() throws Exception {
        // Live view uses status "0", dowhat 2 and an empty CameraModelBean.
        return open(ControlActivity.class, "0", 2, new Intent().putExtra("cameraModelBean", new CameraModelBean()));
    }

    @After
    public void close() {
        // A screen that is already finishing is left alone; otherwise the back press closes it
        // before the server stops and the property is cleared for the next test.
        if (!screen.isFinishing()) screen.onBackPressed();
        CameraServer.stop();
        System.clearProperty("camera.cloud.url");
    }

    @Test
    public void swipeTurnsTheCamera() throws Exception {
        View video = liveVideo().findViewById(R.id.my_omnidirectionalScrollView);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Four events 10ms apart at y 60: DOWN at x 150, MOVE at 110 and 70, UP at 30, which
            // makes a 120px leftward swipe.
            video.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 150 - 40 * i, 60, 0));
        }
        waitFor(() -> cameraGot("\"cmd\":\"turnLeft\""));
    }

    @Test
    public void hdReachesTheCameraAsABitRate() throws Exception {
        liveVideo().findViewById(R.id.bitRate_LL_V).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_gq).performClick();
        // The choice of the tv_gq item is checked both by the value 1200000 appearing in a
        // received command and by the label text.
        waitFor(() -> cameraGot("\"bitRate\":\"1200000\""));
        assertEquals(screen.getString(R.string.itk_media_live_bitrate_hd), ((TextView) screen.findViewById(R.id.bitRateTv_V)).getText());
    }

    @Test
    public void snapshotIsSaved() throws Exception {
        liveVideo().findViewById(R.id.screenshotImg_V).performClick();
        // Passes once any file ending in .jpeg appears in the per-user screenshot folder.
        waitFor(() -> saved(".jpeg") != null);
    }

    /** The camera's tone, past its first second (the codec adapting, the sound still off): its frequency and level. */
    @Test
    public void soundOnPlaysTheCamerasTone() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Every buffer written to an AudioTrack is appended here as raw bytes.
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.write(audio, 0, audio.length));
        liveVideo().findViewById(R.id.voiceSwitch_LL_V).performClick();
        // More than 32000 bytes means more than 16000 16-bit samples, enough for the window read
        // below.
        waitFor(() -> cameraGot("\"cmd\":\"running\"") && played.size() > 32000);
        ShortBuffer samples = ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int crossings = 0;
        double power = 0;
        // The assertion treats these 8000 samples as one second of sound, so the number of upward
        // zero crossings should equal the tone frequency in hertz.
        for (int i = 8000; i < 16000; i++) {
            if (samples.get(i - 1) < 0 && samples.get(i) >= 0) crossings++;
            power += samples.get(i) * samples.get(i);
        }
        // The tolerance is 5% of the frequency.
        assertEquals(CameraServer.TONE_HZ, crossings, CameraServer.TONE_HZ / 20);
        // The RMS of a sine with amplitude A is A/√2; for example, A 10000 gives about 7071, with
        // a tolerance of A/10.
        assertEquals(CameraServer.TONE_AMPLITUDE / Math.sqrt(2), Math.sqrt(power / 8000), CameraServer.TONE_AMPLITUDE / 10);
    }

    @Test
    public void pushToTalkSendsTheMicrophone() throws Exception {
        View talk = liveVideo().findViewById(R.id.pushTalkMicImg_V);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Waits until the server has received more than 400 bytes of talk audio while the press is
        // still held.
        waitFor(() -> CameraServer.talkBytes() > 400);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** A press the system cancels (the bar hidden, the window losing focus) ends talking as a release does. */
    @Test
    public void cancelledPushToTalkTurnsTheMicrophoneOff() throws Exception {
        View talk = liveVideo().findViewById(R.id.pushTalkMicImg_V);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waitFor(() -> CameraServer.talkBytes() > 400);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        // Checked straight after CANCEL, with no wait, so recording must already be off when the
        // touch handler returns.
        assertFalse(AudioPipeline.recordingEnabled);
        waitFor(() -> cameraGot("\"cmd\":\"running\""));
    }

    @Test
    public void recordingWritesAnMp4() throws Exception {
        View record = liveVideo().findViewById(R.id.recordView_rt_img_V);
        record.performClick();
        // Recording continues until recordTotalTime reaches 3.
        waitFor(() -> screen.recordTotalTime >= 3);
        record.performClick();
        waitFor(() -> saved(".mp4") != null);
        // The saved file is parsed with JCodec; it must hold an H.264 video track with more than
        // 25 frames, and its first frame must be a key frame.
        MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(saved(".mp4")));
        assertEquals(Codec.H264, mp4.getVideoTrack().getMeta().getCodec());
        assertTrue(mp4.getVideoTrack().getMeta().getTotalFrames() > 25);
        assertTrue(mp4.getVideoTrack().nextFrame().isKeyFrame());
    }

    /** SD-card playback through the relay, with one minute of viewing time. */
    @Test
    public void playbackCountsDownAndPauses() throws Exception {
        // A static field set before the screen opens; close does not reset it, so later tests in
        // the same process keep this value.
        MediaActivity.transitTime = 1;
        // Playback uses status "4", dowhat 5 and a date extra.
        open(PlayBackVideoActivity.class, "4", 5, new Intent().putExtra("date", "20131129-18"));
        // Checked without waiting, because open has already waited for playback to start.
        assertTrue(cameraGot("\"video-playback\":\"1\""));
        TextView countDown = screen.findViewById(R.id.txt_countDown);
        // The regex accepts any countdown text from 00:50 to 00:59.
        waitFor(() -> countDown.getText().toString().matches("00:5\\d"));
        screen.findViewById(R.id.playImg_V).performClick();
        waitFor(() -> cameraGot("\"cmd\":\"playback-pause\""));
    }

    private static boolean cameraGot(String part) {
        // Scans every command the server has received so far for the substring.
        return CameraServer.received().stream().anyMatch(command -> command.contains(part));
    }

    private static File saved(String type) {
        // Looks in ScreenShotPath followed by the user id; a null from listFiles, such as for a
        // missing folder, counts as nothing saved.
        File[] files = new File(UtilParam.ScreenShotPath + UserInfoBean.getInstance().getUid()).listFiles((dir, name) -> name.endsWith(type));
        return files == null || files.length == 0 ? null : files[0];
    }

    /** The picture the screen has drawn last. */
    public static Bitmap drawn(MediaActivity screen) {
        return screen.controlUDPSocket.videoRenderer.getBitmap();
    }

    /** Left edge of the stand-in's light bar in the drawn picture, checked against the stand-in's picture. */
    public static int barAt(Bitmap picture) {
        // The picture must be exactly the server's width, so pixel columns map one to one.
        assertEquals(CameraServer.WIDTH, picture.getWidth());
        int left = -1;
        for (int x = 0; x < picture.getWidth(); x++) {
            // The green channel of the middle row is read as luma; each pixel must be within 8 of
            // either the bar level or the background level, or the assertion fails with its
            // position.
            int luma = Color.green(picture.getPixel(x, CameraServer.HEIGHT / 2));
            boolean bar = Math.abs(luma - CameraServer.LUMA_BAR) < 8;
            assertTrue("luma " + luma + " at " + x, bar || Math.abs(luma - CameraServer.LUMA_BACKGROUND) < 8);
            // Only the first bar pixel is kept, giving the bar's left edge; left stays -1 when no
            // bar is found.
            if (bar && left < 0) left = x;
        }
        // The edge must fall on a multiple of CameraServer.BAR; when no bar is found, -1 % BAR is
        // -1 for any BAR above 1, so the assertion fails.
        assertEquals(0, left % CameraServer.BAR);
        return left;
    }
}
