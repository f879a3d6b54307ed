package stub.host;

import com.solrinor.mediaVideo.VideoLib;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Replaces the native library "vedio" of the camera SDK's VideoLib (its H.264 decoder, whose .so is not
 * available here) on the Robolectric host device. The library is not loaded; the native calls decode with
 * JCodec's pure-Java H.264 decoder instead. A decoder per key (VideoLib's random instance key), like the
 * native library's per-key state. Input is Annex-B data: SPS and PPS alone (kept, nothing returned), or an
 * access unit. DecoderNal writes the picture as RGB565 (little-endian, as Bitmap.copyPixelsFromBuffer
 * reads it), DecoderNalYUV as I420 planes, DisplayYUV turns I420 planes into RGB565; each returns the
 * bytes written, 0 when no picture came out. Registered in src/test/resources/robolectric.properties.
 */
@Implements(VideoLib.class)
public class ShadowVideoLib {

    private static final Map<Integer, Decoder> DECODERS = new HashMap<>();

    private static class Decoder {
        final H264Decoder h264 = new H264Decoder();
        final int width;
        final int height;

        Decoder(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("vedio") is left out: the calls below stand in for the library.
    }

    @Implementation
    protected int InitDecoder(int iw, int ih, int key) {
        synchronized (DECODERS) {
            DECODERS.put(key, new Decoder(iw, ih));
        }
        return 1;
    }

    @Implementation
    protected int UninitDecoder(int key) {
        synchronized (DECODERS) {
            DECODERS.remove(key);
        }
        return 1;
    }

    @Implementation
    protected int DecoderNal(byte[] in, int insize, byte[] out, int key) {
        Picture picture = decode(key, in, insize);
        if (picture == null) {
            return 0;
        }
        return toRgb565(picture.getPlaneData(0), picture.getPlaneData(1), picture.getPlaneData(2), picture.getWidth(),
                picture.getCroppedWidth(), picture.getCroppedHeight(), out, 128);
    }

    @Implementation
    protected int DecoderNalYUV(byte[] in, int insize, byte[] y, byte[] u, byte[] v, int key) {
        Picture picture = decode(key, in, insize);
        if (picture == null) {
            return 0;
        }
        int w = picture.getCroppedWidth();
        int h = picture.getCroppedHeight();
        int stride = picture.getWidth();
        copyPlane(picture.getPlaneData(0), stride, y, w, h);
        copyPlane(picture.getPlaneData(1), stride / 2, u, w / 2, h / 2);
        copyPlane(picture.getPlaneData(2), stride / 2, v, w / 2, h / 2);
        return w * h * 3 / 2;
    }

    @Implementation
    protected int DisplayYUV(byte[] data, byte[] y, byte[] u, byte[] v, int key) {
        Decoder decoder;
        synchronized (DECODERS) {
            decoder = DECODERS.get(key);
        }
        if (decoder == null) {
            return 0;
        }
        return toRgb565(y, u, v, decoder.width, decoder.width, decoder.height, data, 0);
    }

    private static Picture decode(int key, byte[] in, int insize) {
        Decoder decoder;
        synchronized (DECODERS) {
            decoder = DECODERS.get(key);
        }
        if (decoder == null) {
            return null;
        }
        int w = (decoder.width + 15) & ~15;
        int h = (decoder.height + 15) & ~15;
        Picture buffer = Picture.create(w, h, ColorSpace.YUV420J);
        try {
            return decoder.h264.decodeFrame(ByteBuffer.wrap(in, 0, insize), buffer.getData());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copyPlane(byte[] src, int srcStride, byte[] dst, int w, int h) {
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w && j * w + i < dst.length; i++) {
                dst[j * w + i] = (byte) (src[j * srcStride + i] + 128);
            }
        }
    }

    /** BT.601 full range; bias is what is added to the plane bytes (JCodec keeps them 128 low). */
    private static int toRgb565(byte[] yp, byte[] up, byte[] vp, int stride, int w, int h, byte[] out, int bias) {
        if (out.length < w * h * 2) {
            return 0;
        }
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int y = ((yp[j * stride + i] + bias) & 0xff);
                int c = (j / 2) * (stride / 2) + i / 2;
                int u = ((up[c] + bias) & 0xff) - 128;
                int v = ((vp[c] + bias) & 0xff) - 128;
                int r = clamp(y + (1402 * v) / 1000);
                int g = clamp(y - (344 * u + 714 * v) / 1000);
                int b = clamp(y + (1772 * u) / 1000);
                int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                int o = (j * w + i) * 2;
                out[o] = (byte) pixel;
                out[o + 1] = (byte) (pixel >> 8);
            }
        }
        return w * h * 2;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
