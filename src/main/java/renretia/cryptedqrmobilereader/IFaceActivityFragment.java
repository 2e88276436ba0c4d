/*
 * Compares two face templates held in ParametersActivity while showing a live camera preview with
 * detected faces outlined. onCreate reads a license file and initialises a BribetraFaceDetector
 * and an IFace instance context. The TextureView's surface callbacks start and release the camera,
 * which sends each preview frame to the detector, and the detector's listener scales the found
 * rectangles onto the overlay. Five seconds after the view is created, salva runs and polls every
 * five seconds until a user template exists; it then captures, waits 1.5 seconds, matches, stores
 * the score and opens the display screens. Errors end in alerts whose OK button returns to
 * MainActivity.
 */
package renretia.cryptedqrmobilereader;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import renretia.cryptedqrmobilereader.camera.AndroidCamera;
import renretia.cryptedqrmobilereader.camera.ICamera;
import renretia.cryptedqrmobilereader.face_detect.BribetraFaceDetector;

import com.bribetra.iface.IFace;
import com.bribetra.iface.IFaceException;
import com.bribetra.iface.InstanceContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Fragment class for face shape detection.
 */
public class IFaceActivityFragment extends Fragment implements TextureView.SurfaceTextureListener, ICamera.Events {

    /**
     * Together with ASPECT_HEIGHT, this forms the 3:4 ratio handed to camera.init alongside the
     * preview size.
     */
    private static final int ASPECT_WIDTH = 3;
    private static final int ASPECT_HEIGHT = 4;
    private static String filepath = Environment.getExternalStorageDirectory().getPath();

    private TextureView preview = null;
    private OverlayView previewOverlay = null;

    /**
     * The camera is built with this fragment as its event target, so onPreview and onCapture
     * receive its frames.
     */
    private final ICamera camera = new AndroidCamera(this);
    private BribetraFaceDetector faceDetector = null;

    private static final IFace iface = IFace.getInstance();
    InstanceContext instanceContext;
    private Handler mHandler = new Handler();
    /**
     * Delay in milliseconds before each salva attempt, and between polls while no user template
     * exists.
     */
    private int timeAutoscatto = 5000;

    /**
     * Maps detector rectangles from preview-frame coordinates to overlay pixels. Example: with a
     * 1080x1440 overlay, a 640x480 preview and display orientation 90, width and height swap roles
     * and both scales are 1080/480 = 1440/640 = 2.25, so a left edge of 100 becomes 225. Null
     * entries are left as they are.
     */
    private BribetraFaceDetector.Events ifaceListener = new BribetraFaceDetector.Events() {

        @Override
        public void onFaceDetected(Rect[] featuresRect, ICamera.Photo photo) {

            for (int i = 0; i < featuresRect.length; i++) {

                Rect featureRect = featuresRect[i];

                if (featureRect != null) {
                    double wScale;
                    double hScale;
                    double origW = previewOverlay.getWidth();
                    double origH = previewOverlay.getHeight();

                    wScale = (origW / photo.previewSize.width);
                    hScale = (origH / photo.previewSize.height);

                    int displayOrientation = Utils.inverse(photo.rotation);

                    if (displayOrientation == 90 || displayOrientation == 270) {
                        wScale = (origW / photo.previewSize.height);
                        hScale = (origH / photo.previewSize.width);
                    }

                    featuresRect[i] = new Rect((int) (featureRect.left * wScale), (int) (featureRect.top * hScale),
                            (int) (featureRect.right * wScale), (int) (featureRect.bottom * hScale));
                }

                // Called once per element, after that element's conversion, so only the last call
                // carries every converted rectangle.
                previewOverlay.drawRectangles(featuresRect);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared so that salva waits for a user template stored after this screen opens.
        ParametersActivity.setUserTemplate(null);

        byte[] licenseData;

        try {

            // LICENSE_FACE2 is preferred, and LICENSE_FACE is the fallback.
            File file = new File(MainActivity.LICENSE_FACE2);

            if (!file.exists()) {
                file = new File(MainActivity.LICENSE_FACE);
            }

            // For a missing file length() is 0, so an empty array is passed on, and the detector's
            // init decides what happens with it.
            licenseData = new byte[(int) file.length()];

            if (file.exists()) {

                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));

                buf.read(licenseData, 0, licenseData.length);
                buf.close();
            } else {
                showAlert("Error...", "License Not Found! Please copy public_key.key in: Internal Storage/Renretia/License ");
            }

            // Runs whether or not the license was read. An exception here or in
            // createInstanceContext leaves the later fields null and lands in one of the catches
            // below.
            faceDetector = new BribetraFaceDetector();
            faceDetector.init(licenseData, ifaceListener);

            instanceContext = iface.createInstanceContext(10);

        } catch (IFaceException e) {
            showAlert("ERROR...", "License for face recognition not found : \n\t " + e.getMessage());
        } catch (IOException e) {
            // The hardware id is shown so that a license matching this device can be generated.
            String hwid = IFace.getInstance().getHardwareId();
            Utils.allertMessage(getActivity(), "Exception occured while initializing iface instance : " + e.getMessage() + " \n Please generate the license with hardware id : " + hwid);
            showAlert("ERROR...", "License for face recognition not found : \n\t " + e.getMessage());

        } catch (Exception e) {

            // Any other failure goes straight back to MainActivity with a short Toast.
            Toast.makeText(getActivity(), "License for face recognition not found or incorrect ", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iface, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        preview = (TextureView) view.findViewById(R.id.preview);
        previewOverlay = (OverlayView) view.findViewById(R.id.preview_overlay);

        // Registers for surface callbacks; a surface that is already available is handled in
        // onResume.
        preview.setSurfaceTextureListener(this);

        super.onViewCreated(view, savedInstanceState);
        // Starts the auto-capture timer once for each created view.
        avviaAutoscatto();

    }

    //textureview callbacks:
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Guards against a second init when onResume calls this method with a surface that is
        // still live.
        if (!camera.isInited()) {
            camera.init(
                    new ICamera.Dimension(ASPECT_WIDTH, ASPECT_HEIGHT),
                    new ICamera.Dimension(preview.getWidth(), preview.getHeight()),
                    getActivity().getWindowManager().getDefaultDisplay().getRotation(),
                    preview.getSurfaceTexture()
            );
            camera.startPreview();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The camera is stopped and released whenever the surface goes away, matching onPause.
        camera.stopPreview();
        camera.release();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    //camera callbacks:
    @Override
    public void onPreview(ICamera.Photo photo) {
        // faceDetector is null when initialisation failed, and preview frames are then dropped.
        if (faceDetector != null) {
            faceDetector.detectFace(photo);
        }
    }

    @Override
    public void onCapture(ICamera.Photo photo) {
    }

    public void capture() {
    }

    void matchTemplate(InstanceContext instanceContext, byte[] template, byte[] userTemplate) {

        float matchingConfidence = instanceContext.matchTemplate(template, userTemplate);
        showAlert("Face Recognition", "Matching confidence: " + matchingConfidence);

    }


    /**
     * A title of a single space leaves the dialog untitled. Whatever the message, OK returns to
     * MainActivity.
     */
    public void showAlert(String title, String msg) {
        AlertDialog alertDialog;

        alertDialog = new AlertDialog.Builder(getActivity()).create();

        if (!title.equals(" ")) {
            alertDialog.setTitle(title);
        }

        alertDialog.setMessage(msg);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });
        alertDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The camera released in onPause comes back when the preview's surface outlived the pause.
        if (preview.isAvailable()) {
            onSurfaceTextureAvailable(preview.getSurfaceTexture(), preview.getWidth(), preview.getHeight());
        }
    }

    @Override
    public void onPause() {
        // The camera is released here; onResume calls onSurfaceTextureAvailable again, and its
        // isInited check decides whether the camera is set up anew.
        camera.stopPreview();
        camera.release();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops the pending auto-capture and match, which would otherwise run without an activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void onClose() {
        // Closes the instance context before terminating the shared IFace instance.
        instanceContext.close();
        iface.terminate();
    }

    public void onBackPressed() {
        // Cleanup failures are only printed, and the finally block still navigates to
        // MainActivity.
        try {
            if (camera != null && (camera.isInited() || camera.isRunning())) {
                camera.stopPreview();
                camera.release();
            }

            if (instanceContext != null) {
                onClose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }
    }

    public void avviaAutoscatto() {

        // Posted through mHandler, which is on the main looper, so salva and its Toasts and dialogs
        // run on the UI thread, and onDestroy can remove it.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                salva();
            }
        }, timeAutoscatto);

    }

    public void salva() {

        try {

            // With no user template yet, avviaAutoscatto schedules another attempt after
            // timeAutoscatto, so this polls every five seconds.
            if(ParametersActivity.getUserTemplate() != null) {
                camera.capture();

                // The match runs 1500 ms after the capture and reads whatever template
                // ParametersActivity holds at that moment.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            byte[] template = ParametersActivity.getTemplate();

                            // A failed match, or no instanceContext after a failed init, ends in the alert below.
                            float ris = instanceContext.matchTemplate(template, ParametersActivity.getUserTemplate());

                            // Stored for DisplayImgTxtActivity, which shows the verification
                            // result from this score when there is no text or image.
                            ParametersActivity.setMatchFace(ris);

                            if (ris > 40) {

                                Toast.makeText(getActivity(), "ALLOWED - Similarity " + ris, Toast.LENGTH_SHORT).show();

                                // With both text and HTML present, two activities are started, the
                                // HTML one last.
                                if(ParametersActivity.getHasText() || ParametersActivity.getHasImage()) {

                                    Intent intentImgTxt = new Intent(getActivity(), DisplayImgTxtActivity.class);
                                    startActivity(intentImgTxt);
                                }
                                if (ParametersActivity.getHasHtml()) {
                                    Intent intentHtml = new Intent(getActivity(), DisplayHtmlActivity.class);
                                    startActivity(intentHtml);
                                }

                                if (!ParametersActivity.getHasText() && !ParametersActivity.getHasImage() && !ParametersActivity.getHasHtml()){
                                    Intent intentImgTxt = new Intent(getActivity(), DisplayImgTxtActivity.class);
                                    startActivity(intentImgTxt);
                                }
                            } else {
                                // Clearing both flags makes DisplayImgTxtActivity show the result;
                                // a score of 35 gives the no image and USER DENIED.
                                ParametersActivity.setHasText(false);
                                ParametersActivity.setHasImage(false);

                                Intent intentImgTxt = new Intent(getActivity(), DisplayImgTxtActivity.class);
                                startActivity(intentImgTxt);
                            }
                        } catch (RuntimeException e) {
                            showAlert("ERROR...", "IFace init failed with exception : \n " + e.getMessage());
                        }

                    }
                }, 1500); //1500 MILLISEC

            } else {
                avviaAutoscatto(); //if there is not enabled matching task just wait...
            }
        } catch (IFaceException e) {
            showAlert("ERROR...", "IFace init failed with exception : \n " + e.getMessage());
        }

    }

    /**
     * Each byte is masked to 0–255, prefixed with "0" and cut to its last two hex digits for
     * padding: 0x0A gives "0a", and -1 gives "0ff" and so "ff". Null or empty input gives "".
     */
    public String byteArrayToHexString(byte[] b) {
        if (b == null || b.length == 0)
            return "";
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            String hex = "0".concat(Integer.toHexString(b[i] & 0xFF));
            sb.append(hex.substring(hex.length() - 2));
        }
        return sb.toString();
    }
}
