/*
 * Stand-in for the lib_zxing QR-scanner library's CaptureActivity (com.uuzuche.lib_zxing), which
 * no registry serves. Written from the callers (EquipmentInfoActivity): the camera is a device, so
 * in place of its view this reads a picture file — the one named by the system property
 * "zxing.image", else "qr.png" in the app's external cache dir — decodes it with ZXing core and
 * finishes with RESULT_OK and extras "result_type" (1 decoded, 2 no code found) and
 * "result_string" (the decoded text, "" when none).
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

public class CaptureActivity extends Activity {
    private static final String TAG = "CaptureActivity";
    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_STRING = "result_string";
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAILED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = decode(imageFile());
        Bundle bundle = new Bundle();
        bundle.putInt(RESULT_TYPE, text != null ? RESULT_SUCCESS : RESULT_FAILED);
        bundle.putString(RESULT_STRING, text != null ? text : "");
        Intent resultIntent = new Intent();
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private File imageFile() {
        String path = System.getProperty("zxing.image");
        if (path != null) {
            return new File(path);
        }
        return new File(getExternalCacheDir(), "qr.png");
    }

    /** The text of the code in the picture, or null when there is no picture or no code in it. */
    private static String decode(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            Log.w(TAG, "no picture in " + file);
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = new MultiFormatReader().decode(binaryBitmap);
            return result.getText();
        } catch (ReaderException e) {
            Log.w(TAG, "no code found in " + file);
            return null;
        }
    }
}
