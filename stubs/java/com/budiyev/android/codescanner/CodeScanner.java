// Stand-in for the budiyev code-scanner library (not served here): runs the back camera through
// android.hardware.Camera, decodes each NV21 preview frame with zxing core and, on a hit, stops the
// preview and hands the Result to the DecodeCallback on a new background thread.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;

import androidx.annotation.NonNull;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class CodeScanner {

    private final CodeScannerView mScannerView;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private volatile DecodeCallback mDecodeCallback;
    private volatile boolean mPreviewActive;
    private Camera mCamera;

    public CodeScanner(@NonNull Context context, @NonNull CodeScannerView view) {
        mScannerView = view;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        mDecodeCallback = callback;
    }

    public boolean isPreviewActive() {
        return mPreviewActive;
    }

    /** Opens the back camera if needed and starts the preview; frames are decoded as they come. */
    public synchronized void startPreview() {
        if (mCamera == null) {
            mCamera = Camera.open();
            if (mCamera == null) {
                return;
            }
            try {
                mCamera.setPreviewDisplay(mScannerView.getPreviewHolder());
            } catch (IOException e) {
                // no display: frames still arrive through the callback
            }
        }
        mCamera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                onFrame(data, camera);
            }
        });
        mCamera.startPreview();
        mPreviewActive = true;
    }

    /** Stops the preview and releases the camera. */
    public synchronized void releaseResources() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mPreviewActive = false;
    }

    private synchronized void onFrame(byte[] data, Camera camera) {
        if (!mPreviewActive || camera != mCamera || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (data.length < size.width * size.height) {
            return;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                data, size.width, size.height, 0, 0, size.width, size.height, false);
        final Result result;
        try {
            result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return; // no code in this frame
        } finally {
            mReader.reset();
        }
        camera.stopPreview();
        mPreviewActive = false;
        final DecodeCallback callback = mDecodeCallback;
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onDecoded(result);
                }
            }, "CodeScanner-decode").start();
        }
    }
}
