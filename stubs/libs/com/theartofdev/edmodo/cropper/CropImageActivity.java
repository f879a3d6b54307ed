/*
 * Replacement for the Android Image Cropper library's crop screen
 * (com.theartofdev.edmodo.cropper.CropImageActivity), written from the app's callers. It has no UI:
 * it decodes the source Uri (turned upright by its EXIF orientation), centre-crops it to the asked
 * aspect ratio, scales it down to fit inside the requested size, writes a JPEG into the cache dir
 * and finishes with RESULT_OK and that file's Uri, or RESULT_CANCELED when the image can't be read.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private static final String TAG = "CropImageActivity";
    /** Longest side decoded when no size is requested, to keep memory bounded. */
    private static final int MAX_DECODE_SIZE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(CropImage.EXTRA_SOURCE);
        try {
            File out = crop(source,
                    in.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0),
                    in.getIntExtra(CropImage.EXTRA_WIDTH, 0), in.getIntExtra(CropImage.EXTRA_HEIGHT, 0));
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(out)));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "crop failed: " + source, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private File crop(Uri source, int aspectX, int aspectY, int reqW, int reqH) throws IOException {
        if (source == null) throw new IOException("no source image");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(source, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("not an image: " + source);

        int limit = reqW > 0 && reqH > 0 ? 2 * Math.max(reqW, reqH) : MAX_DECODE_SIZE;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= limit)
            opts.inSampleSize *= 2;
        Bitmap bitmap = decode(source, opts);
        if (bitmap == null) throw new IOException("cannot decode " + source);

        Matrix matrix = new Matrix();
        int degrees = rotationOf(source);
        if (degrees != 0) matrix.postRotate(degrees);
        boolean turned = degrees == 90 || degrees == 270;
        int srcW = turned ? bitmap.getHeight() : bitmap.getWidth();
        int srcH = turned ? bitmap.getWidth() : bitmap.getHeight();

        // Centre crop to the aspect ratio, in upright coordinates.
        int cropW = srcW, cropH = srcH;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) srcW * aspectY > (long) srcH * aspectX) cropW = (int) ((long) srcH * aspectX / aspectY);
            else cropH = (int) ((long) srcW * aspectY / aspectX);
            cropW = Math.max(1, cropW);
            cropH = Math.max(1, cropH);
        }
        // Scale down to fit inside the requested size; never up.
        float scale = 1f;
        if (reqW > 0 && reqH > 0)
            scale = Math.min(1f, Math.min((float) reqW / cropW, (float) reqH / cropH));
        int outW = Math.max(1, Math.round(cropW * scale));
        int outH = Math.max(1, Math.round(cropH * scale));

        Bitmap upright = degrees != 0
                ? Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true)
                : bitmap;
        Bitmap cropped = Bitmap.createBitmap(upright, (srcW - cropW) / 2, (srcH - cropH) / 2, cropW, cropH);
        Bitmap result = outW != cropW || outH != cropH
                ? Bitmap.createScaledBitmap(cropped, outW, outH, true)
                : cropped;

        File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            if (!result.compress(Bitmap.CompressFormat.JPEG, 90, fos)) throw new IOException("cannot write " + out);
        } finally {
            fos.close();
        }
        return out;
    }

    private Bitmap decode(Uri source, BitmapFactory.Options opts) throws IOException {
        InputStream is = getContentResolver().openInputStream(source);
        if (is == null) throw new IOException("cannot open " + source);
        try {
            return BitmapFactory.decodeStream(is, null, opts);
        } finally {
            is.close();
        }
    }

    private int rotationOf(Uri source) {
        try {
            InputStream is = getContentResolver().openInputStream(source);
            if (is == null) return 0;
            try {
                switch (new ExifInterface(is).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } finally {
                is.close();
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
