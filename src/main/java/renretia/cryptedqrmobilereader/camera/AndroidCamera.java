/*
 * Drives the legacy camera API behind ICamera. init opens the front camera (or camera 0), sets the
 * display orientation and preview size, and registers itself for frames; startPreview and
 * stopPreview toggle streaming, and release frees the camera. Every frame becomes a Photo for
 * Events.onPreview, and the frame after a capture request also goes to onCapture.
 */
package renretia.cryptedqrmobilereader.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;

/**
 * ICamera over android.hardware.Camera, using the front camera.
 */
public class AndroidCamera implements ICamera, Camera.PreviewCallback {

    private static final String TAG = AndroidCamera.class.getSimpleName();

    private final Events events;
    private Camera camera = null;
    private Dimension previewSize = null;
    private int rotation = 0;
    private boolean running = false;
    /**
     * Volatile, so a request made through capture on another thread is seen by the next frame
     * callback.
     */
    private volatile boolean captureNext = false;

    public AndroidCamera(Events events) {
        this.events = events;
    }

    @Override
    public void init(Dimension aspect, Dimension view, int displayRotation, SurfaceTexture texture) {
        // Stays 0 when no camera faces front, so the first camera is used.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        Camera.getCameraInfo(cameraId, info);
        camera = Camera.open(cameraId);

        // the front camera's frames are turned by its mounting plus the display's rotation
        rotation = (info.orientation + displayRotation * 90) % 360;
        // Example: a front camera mounted at 270 on a display turned 90 gives rotation (270 + 90)
        // % 360 = 0 and display orientation 0. The rotation value is also what each Photo carries
        // for turning frames upright.
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - rotation) % 360 : (info.orientation - displayRotation * 90 + 360) % 360);

        // preview size whose upright aspect is nearest the one asked for
        Camera.Parameters parameters = camera.getParameters();
        double wanted = (double) aspect.width / aspect.height;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Frames turned by 90 or 270 swap width and height once upright, so they are compared
            // as height over width. With a 3:4 request and rotation 270, a 640x480 size scores
            // |480/640 - 0.75| = 0.
            boolean turned = rotation == 90 || rotation == 270;
            double diff = Math.abs((turned ? (double) size.height / size.width : (double) size.width / size.height) - wanted);
            // Sizes within 1e-6 of the best difference count as a tie, and the wider size wins the
            // tie.
            if (best == null || diff < bestDiff - 1e-6 || (Math.abs(diff - bestDiff) <= 1e-6 && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
        // Read back from the camera, so previewSize is what the frames really have even when no
        // size was chosen.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewSize = new Dimension(size.width, size.height);

        try {
            camera.setPreviewTexture(texture);
        } catch (IOException e) {
            Log.e(TAG, "Preview texture not set", e);
        }
        camera.setPreviewCallback(this);
    }

    @Override
    public void startPreview() {
        if (camera != null && !running) {
            camera.startPreview();
            running = true;
        }
    }

    @Override
    public void stopPreview() {
        if (camera != null && running) {
            camera.stopPreview();
            running = false;
        }
    }

    @Override
    public void release() {
        if (camera != null) {
            // The callback is cleared before release so that no frame reaches events afterwards.
            // Setting camera to null makes isInited false and turns later start and stop calls
            // into no-ops.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            running = false;
        }
    }

    @Override
    public void capture() {
        captureNext = true;
    }

    @Override
    public boolean isInited() {
        return camera != null;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The same Photo, which holds the camera's frame buffer, goes to both callbacks. The flag
        // is cleared before onCapture, so a capture request made inside that callback applies to
        // the following frame.
        Photo photo = new Photo(data, previewSize, rotation);
        events.onPreview(photo);
        if (captureNext) {
            captureNext = false;
            events.onCapture(photo);
        }
    }
}
