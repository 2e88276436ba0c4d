/*
 * Defines a camera abstraction. Callers init it with a wanted aspect and a texture, start and stop
 * the preview, request captures and release it. Frames come back through Events as Photo objects
 * that carry NV21 bytes, their size and the rotation needed to turn them upright.
 */
package renretia.cryptedqrmobilereader.camera;

import android.graphics.SurfaceTexture;

/**
 * A camera delivering preview frames and captures as NV21 photos.
 */
public interface ICamera {

    /**
     * Opens the camera, picks the preview size nearest the aspect and shows the preview on the texture.
     */
    void init(Dimension aspect, Dimension view, int displayRotation, SurfaceTexture texture);

    void startPreview();

    void stopPreview();

    void release();

    /**
     * The next preview frame goes to onCapture too.
     */
    void capture();

    boolean isInited();

    boolean isRunning();

    /**
     * Immutable width and height pair in pixels.
     */
    class Dimension {
        public final int width;
        public final int height;

        public Dimension(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    class Photo {
        /** NV21 frame */
        public final byte[] data;
        public final Dimension previewSize;
        /** Clockwise degrees that turn the frame upright */
        public final int rotation;

        public Photo(byte[] data, Dimension previewSize, int rotation) {
            this.data = data;
            this.previewSize = previewSize;
            this.rotation = rotation;
        }
    }

    /**
     * onPreview gets every frame. onCapture gets the frame after each capture call, as the same
     * Photo that onPreview also receives.
     */
    interface Events {
        void onPreview(Photo photo);

        void onCapture(Photo photo);
    }
}
