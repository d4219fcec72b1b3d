/*
 * Drives the QR scanner activity under Robolectric by feeding synthetic camera frames to its
 * preview callback. frame builds a white preview image with an optional code, preview fires the
 * surface callbacks so the scanner starts its camera preview, and scan chains the two; AddSyncTest
 * reuses scan. The test checks that a blank frame leaves the scanner running and that a coded
 * frame finishes it with RESULT_OK and the text.
 */
package com.google.zxingclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeTest {

    /** An NV21 frame of the camera's preview size, white, with the text's QR code when there is one. */
    static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane. A
        // 640x480 preview therefore needs 640*480*3/2 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, (byte) 0xff);
        if (text != null) {
            // The code is a square whose side is the preview height.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    // Only the luma plane is written, row by row with stride size.width: dark
                    // modules become 0 and light ones 0xff.
                    data[y * size.width + x] = code.get(x, y) ? 0 : (byte) 0xff;
                }
            }
        }
        return data;
    }

    /** Shows the preview surface of a running scanner and hands back its camera. */
    static ShadowCamera preview(ScanQRCodeActivity scanner) {
        SurfaceHolder holder = scanner.mHolder;
        // Robolectric's fake holder creates no surface by itself, so its callbacks are fired by
        // hand. The scanner starts its preview in response, as the test's isPreviewing check
        // confirms.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return shadowOf(scanner.mCamera);
    }

    /** Holds a QR code of the text before the running scanner's camera. */
    public static void scan(ScanQRCodeActivity scanner, String text) throws Exception {
        preview(scanner).invokePreviewCallback(frame(scanner.mCamera, text));
    }

    @Test
    public void aFrameWithACodeReturnsItsTextAndOneWithoutIsSkipped() throws Exception {
        ScanQRCodeActivity scanner = Robolectric.setupActivity(ScanQRCodeActivity.class);
        ShadowCamera camera = preview(scanner);
        assertTrue(camera.isPreviewing());

        // A frame with no code must not end the scan.
        camera.invokePreviewCallback(frame(scanner.mCamera, null));
        assertFalse(scanner.isFinishing());

        camera.invokePreviewCallback(frame(scanner.mCamera, "oblevan:sync:42"));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("oblevan:sync:42", shadowOf(scanner).getResultIntent().getStringExtra(ScanQRCodeActivity.RESULT_KEY_QRCODE));
    }
}
