/*
 * Runs face detection on camera preview frames on one background thread and reports the first
 * face's feature boxes to a listener. init runs library and detector setup on that thread and
 * blocks until it ends. detectFace then accepts one frame at a time, guarded by the running flag
 * that the worker clears when it finishes. Each frame is converted from NV21 to a rotated BGR
 * image and passed to the detector, using tracking flags chosen from the previous result.
 */
package renretia.cryptedqrmobilereader.face_detect;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import renretia.cryptedqrmobilereader.ParametersActivity;
import renretia.cryptedqrmobilereader.camera.ICamera;
import renretia.cryptedqrmobilereader.utils.BitmapUtils;
import renretia.cryptedqrmobilereader.utils.FPSCounter;

import com.bribetra.commons.android.RawImageUtils;
import com.bribetra.commons.geom.Point;
import com.bribetra.commons.img.RawBGRImage;
import com.bribetra.iface.FaceContext;
import com.bribetra.iface.IFace;
import com.bribetra.iface.InstanceContext;
import com.bribetra.iface.enums.DetectFacesFlag;
import com.bribetra.iface.enums.FaceFeatureId;
import com.bribetra.iface.enums.Parameter;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BribetraFaceDetector
{
    private static final String TAG = BribetraFaceDetector.class.getSimpleName();

    private static final int MAX_FACES = 1;

    /**
     * Static, so the library is initialised once per process even when several detectors exist.
     * Each instance still builds its own context.
     */
    private static boolean ifaceInited = false;

    private InstanceContext instanceContext = null;
    private IFace iface = IFace.getInstance();
    private boolean detectorInited = false;

    private Events listener = null;

    /**
     * These flags apply to the first frame only. detectFaces picks the flags for every later
     * frame.
     */
    private DetectFacesFlag[]  flags = new DetectFacesFlag[] { DetectFacesFlag.TRACK_FACES, DetectFacesFlag.TRACK_REFRESH };

    private boolean running = false;
    /**
     * A single thread, so init and all detections run in submission order and never overlap.
     * instanceContext and flags are only used on this thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * One Runnable is reused for every frame. setPhoto is only reached after running was false, so
     * the held photo is not replaced while a job is pending.
     */
    FaceDetectFunctor detectFunctor = new FaceDetectFunctor();
    class FaceDetectFunctor implements Runnable
    {
        private ICamera.Photo photo;

        public void setPhoto(ICamera.Photo p) { photo = p; }

        @Override
        public void run()
        {
            fps.tick();
            if(++fpsPrintoutCounter>=20)
            {
                fpsPrintoutCounter = 0;
                Log.i(TAG,"FPS : "+ fps.getFPS()+" fps");
            }

            // steps: 1. preprocess camera photo (YUV -> BGR888 and rotation)
            //        2. detect faces
            //        3a. if faces found, take 1st face and process its parameters (and release "running" lock)
            //        3b. no faces found, finish with "running" lock released
            int numberOfFaces = detectFaces( preprocessPhoto(photo) );
            // The listener call and template store also finish before running is cleared, so the
            // next frame is accepted only after they return.
            if(numberOfFaces!=0) processFace(instanceContext.getFaceContext(0), photo);
            synchronized(BribetraFaceDetector.this) { running = false; }
        }
    }

    public interface Events
    {
        public void onFaceDetected(Rect[] featureRects, final ICamera.Photo photo);
    }

    public void init(final byte[] license, final Events listener)
    {
        Future<?> task = executor.submit(new Runnable() {
            @Override
            public void run() {
                _init(license, listener);
            }
        });
        try {
            // Blocks the caller until setup has run. A failure there is rethrown as a
            // RuntimeException.
            task.get();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    public void detectFace(ICamera.Photo photo)
    {
        // returns immediatelly, but actual RUN task is just registered for later asynchronous run
        // we want to allow only single waiting job at a time, so before registering new one, we check and set "running" lock (as short synchronized block as possible)
        synchronized(this)
        {
            // A frame that arrives while another is pending is dropped, not queued.
            if(running) return;
            running = true;
        }
        detectFunctor.setPhoto(photo);
        executor.execute(detectFunctor);
    }

    /**
     * True when the next detectFace call will be accepted.
     */
    public synchronized boolean isReady() { return !running; }

    private void _init(final byte[] license, final Events listener)
    {
        this.listener = listener;

        // initialize IFace library..
        if(!ifaceInited)
        {
            Log.i(TAG, "Initializing IFace  ...");
            iface.initWithLicence(license);
            ifaceInited = true;
        }

        // create detector instance..
        if(!detectorInited)
        {
            Log.i(TAG, "Initializing instance context  ...");
            // Guarded, so a repeated init keeps the existing context, though the listener is still
            // replaced.
            instanceContext = iface.createInstanceContext(MAX_FACES);
            instanceContext.setParam(Parameter.FACEDET_SPEED_ACCURACY_MODE, "accurate");
            detectorInited = true;
        }
    }

    private RawBGRImage preprocessPhoto(final ICamera.Photo photo)
    {
        RawBGRImage rawImage;
        long time0 = System.nanoTime();

        // convert to rgb bitmap
        Bitmap bmpImage = BitmapUtils.getBGR(new YuvImage(photo.data, ImageFormat.NV21, photo.previewSize.width, photo.previewSize.height, null));

        // rotate it if needed
        rawImage = RawImageUtils.toRawBGRImage(BitmapUtils.rotate(bmpImage, photo.rotation));
        Log.i(TAG, "TIME 0 - preprocessing image: "+Long.toString((System.nanoTime()-time0)/1000000));
        return rawImage;
    }

    private int detectFaces(RawBGRImage rawImage)
    {
        long time0 = System.nanoTime();
        // The eye-distance range scales with the rotated image width: a width of 480 gives 96 to
        // 160 pixels.
        int min_eye_dist = rawImage.width/5;
        int max_eye_dist= rawImage.width/3;

        instanceContext.detectFaces(rawImage, min_eye_dist, max_eye_dist, flags);

        // If no face was found, TRACK_REFRESH is added for the next frame. Once a face is found,
        // only TRACK_FACES is kept.
        if(instanceContext.getFaceContexts().length==0)
            flags = new DetectFacesFlag[] { DetectFacesFlag.TRACK_FACES, DetectFacesFlag.TRACK_REFRESH };
        else
            flags = new DetectFacesFlag[] { DetectFacesFlag.TRACK_FACES };

        Log.i(TAG,"TIME 1 - detecing faces: "+Long.toString((System.nanoTime()-time0)/1000000));
        return instanceContext.getFaceContexts().length;
    }

    private void processFace(FaceContext face, final ICamera.Photo photo)
    {
        long time0 = System.nanoTime();

        // Only element 0 of the returned feature array is used.
        Point nose = face.getFaceFeatures(FaceFeatureId.NOSE_TIP, FaceFeatureId.LEFT_EYE_CENTRE)[0].getPos().toPoint();
        Point le = face.getFace().getLeftEye().toPoint();
        Point re = face.getFace().getRightEye().toPoint();
        Integer d = face.getEyeDistance();
        Log.i(TAG, "Found face (distance "+Integer.toString(d)+")");
        Log.i(TAG, "Nose tip: x="+ Integer.toString(nose.x) +" y="+Integer.toString(nose.y));

        // notify UI listener about results
        Rect noseFeature = new Rect(nose.x - 5, nose.y - 5, nose.x + 5, nose.y + 5);
        // Like the nose box, each eye box is 10 by 10 pixels, centred in the rotated image's
        // coordinates.
        Rect le_feature = new Rect(le.x - 5, le.y - 5, le.x + 5, le.y + 5);
        Rect re_feature = new Rect(re.x - 5, re.y - 5, re.x + 5, re.y + 5);
        // Example: with d = 60, right eye (200,150), left eye (260,150) and nose (230,190), the
        // box spans x 170 to 290 and y 90 to 250.
        Rect face_rect = new Rect(re.x - d / 2, re.y - d, le.x + d / 2, nose.y + d);
        if(listener != null)
        {
            listener.onFaceDetected(
                    new Rect[]{
                            noseFeature,
                            le_feature,
                            re_feature,
                            face_rect
                    },
                    photo);

            // The template is stored only when a listener is set.
            ParametersActivity.setUserTemplate(face.getTemplate());
        }

        Log.i(TAG,"TIME 2 - print face features: "+Long.toString((System.nanoTime()-time0)/1000000));
    }

    /**
     * Static, so the rate and the 20-frame log counter are shared by all instances.
     */
    static FPSCounter fps = new FPSCounter();
    static int fpsPrintoutCounter = 0;
}
