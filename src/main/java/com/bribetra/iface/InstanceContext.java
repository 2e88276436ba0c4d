package com.bribetra.iface;

import com.bribetra.commons.geom.PointF;
import com.bribetra.commons.img.RawBGRImage;
import com.bribetra.iface.enums.DetectFacesFlag;
import com.bribetra.iface.enums.FaceFeatureId;
import com.bribetra.iface.enums.IFaceExceptionCode;
import com.bribetra.iface.enums.Parameter;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.Closeable;

/**
 * Owns one native instance context handle, released by close. Every detect or set call replaces
 * the whole faceContexts array. FaceContext objects hold native pointers obtained through this
 * handle.
 */
public class InstanceContext implements Closeable {
    
    /**
     * Stays null until detectFaces, setFaceContext or detectFacesAtPositionsRaw succeeds. Until
     * then getFaceContexts returns null and getFaceContext throws NullPointerException.
     */
    private FaceContext[] faceContexts = null;
    
    /**
     * Becomes null after close. Checking for null prevents releasing the same handle twice.
     */
    private Pointer instanceContextNative;
    
    
    /**
     * The handle is read only after check succeeds. If creation fails the constructor throws, the
     * field stays null, and a later close or finalize does nothing.
     */
    InstanceContext(int faceContextsCount) throws IFaceException {
        
        PointerByReference instanceContextNativePointer = new PointerByReference();
        
        check(getIFaceLib().IFACE_CreateInstanceContext(faceContextsCount, instanceContextNativePointer));
        
        this.instanceContextNative = instanceContextNativePointer.getValue();
    }

    /**
     * Acts as a fallback release when close was never called. Because close is idempotent, running
     * this after an explicit close has no effect.
     */
    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
    
    @Override
    public void close() {
        // The release status code is ignored and the handle is cleared regardless, so close never
        // throws.
        if (instanceContextNative != null) {
            getIFaceLib().IFACE_ReleaseInstanceContext(instanceContextNative);
            instanceContextNative = null;
        }
    }
    
    
    /**
     * Detects all visible face(s) from a image.
     * Call {@link #getFaceContext} or {@link #getFaceContexts}
     *
     * @param image            Image data (JPG,PNG etc.)
     * @param minEyeDistance   Minimum distance between the eyes in pixels
     * @param maxEyeDistance   Maximum distance between the eyes in pixels
     * @param flags            {@link DetectFacesFlag}
     *
     * @throws com.bribetra.iface.IFaceException
     */
    public void detectFaces(byte[] image, int minEyeDistance, int maxEyeDistance, DetectFacesFlag[] flags)
            throws IFaceException {
        
        // The encoded bytes are decoded to a raw BGR bitmap, because the native detector takes
        // pixel data only.
        RawBGRImage rawImage = IFace.loadImageFromMemory(image);
        
        detectFaces(rawImage, minEyeDistance, maxEyeDistance, flags);
    }
    
    
    /**
     * Detects all visible face(s) from a image.
     * Call {@link #getFaceContext} or {@link #getFaceContexts}
     *
     * @param filePath         Path to image
     * @param minEyeDistance   Minimum distance between the eyes in pixels
     * @param maxEyeDistance   Maximum distance between the eyes in pixels
     * @param flags            {@link DetectFacesFlag}
     *
     * @throws com.bribetra.iface.IFaceException
     */
    public void detectFaces(String filePath, int minEyeDistance, int maxEyeDistance, DetectFacesFlag[] flags)
            throws IFaceException {
        
        RawBGRImage rawImage = IFace.loadImage(filePath);
        
        detectFaces(rawImage, minEyeDistance, maxEyeDistance, flags);
    }
    
    
    /**
     * Detects all visible face(s) from a image.
     * Call {@link #getFaceContext} or {@link #getFaceContexts}.
     *
     * @param rawImage         Raw image
     * @param minEyeDistance   Minimum distance between the eyes in pixels
     * @param maxEyeDistance   Maximum distance between the eyes in pixels
     * @param flags            {@link DetectFacesFlag}
     *
     * @throws com.bribetra.iface.IFaceException
     */
    public void detectFaces(RawBGRImage rawImage, int minEyeDistance, int maxEyeDistance, DetectFacesFlag[] flags)
            throws IFaceException {
        
        // Flags are OR-ed into one native bitmask. Duplicate flags change nothing, and an empty
        // array gives 0.
        int intFlag = 0;
        for (DetectFacesFlag f: flags) {
            intFlag |= f.getNativeValue();
        }
        
        IntByReference detectedFaces = new IntByReference();
        
        check(getIFaceLib().IFACE_DetectFaces(rawImage.pixelData, rawImage.width, rawImage.height, minEyeDistance,
                maxEyeDistance, intFlag, this.instanceContextNative, detectedFaces));
        
        
        // Sized by the native face count, so zero detected faces gives an empty array rather than
        // null.
        this.faceContexts = new FaceContext[detectedFaces.getValue()];
        for (int i = 0; i < this.faceContexts.length; i++) {
            PointerByReference faceContextNativePointer = new PointerByReference();
            
            // Native face contexts are indexed from 0 to the count minus 1 within this instance
            // context.
            check(getIFaceLib().IFACE_GetFaceContext(this.instanceContextNative, i, faceContextNativePointer));
            
            this.faceContexts[i] = new FaceContext(faceContextNativePointer.getValue());
        }
    }
    
    
    /**
     * Creates FaceContext from image and positions of the given face features.
     * Call {@link #getFaceContext} or {@link #getFaceContexts}.
     *
     * @param image       Image data (JPG,PNG etc.)
     * @param features    Face features
     * @param positions   Face feature position
     *
     * @throws com.bribetra.iface.IFaceException
     */
    public void setFaceContext(byte[] image, FaceFeatureId[] features, PointF[] positions) throws IFaceException {
        
        RawBGRImage rawImage = IFace.loadImageFromMemory(image);
        
        setFaceContext(rawImage, features, positions);
    }
    
    
    /**
     * Creates FaceContext from raw image bitmap and positions of the given face features.
     * Call {@link #getFaceContext} or {@link #getFaceContexts}.
     *
     * @param rawImage    Raw image
     * @param features    Face features
     * @param positions   Face feature position
     *
     * @throws com.bribetra.iface.IFaceException
     */
    public void setFaceContext(RawBGRImage rawImage, FaceFeatureId[] features, PointF[] positions)
            throws IFaceException {
        
        // features and positions are parallel arrays. A length mismatch is rejected before any
        // native call is made.
        if (features.length != positions.length) {
            throw new IFaceException(IFaceExceptionCode.PARAM_GENERIC);
        }
        
        float[] positionsX = new float[positions.length];
        float[] positionsY = new float[positions.length];
        int[] faceFeatureIds = new int[positions.length];
        
        for (int i = 0; i < positions.length; i++) {
            positionsX[i] = positions[i].getX();
            positionsY[i] = positions[i].getY();
            faceFeatureIds[i] = features[i].getNativeValue();
        }
        
        // The float variant keeps subpixel positions from PointF instead of rounding them to ints.
        check(getIFaceLib().IFACE_InitInstanceContextFloat(this.instanceContextNative, rawImage.pixelData,
                rawImage.width, rawImage.height, faceFeatureIds, faceFeatureIds.length, positionsX, positionsY));
        
        PointerByReference faceContextNativePointer = new PointerByReference();
        
        // Index 0 is always used: this path yields exactly one face context.
        check(getIFaceLib().IFACE_GetFaceContext(this.instanceContextNative, 0, faceContextNativePointer));
        
        this.faceContexts = new FaceContext[]{new FaceContext(faceContextNativePointer.getValue())};
    }
    
    
    /**
     * Numbered list of extracted faces. Could be used for processing each extracted face separately.
     *
     * @param faceContextIdx    Number of FaceContext (from 0 up to the number of detected faces - 1)
     * Be sure to call {@link #detectFaces} first or you will get an
     * exception.
     * @return FaceContext
     *
     * @throws com.bribetra.iface.IFaceException
     */
    public FaceContext getFaceContext(int faceContextIdx) throws IFaceException {
        
        // Only the upper bound is checked here. A negative index reaches the array access, which
        // throws ArrayIndexOutOfBoundsException.
        if (faceContextIdx >= this.faceContexts.length) {
            throw new IndexOutOfBoundsException("There are only " + this.faceContexts.length
                    + " detected faces, but face with index " + faceContextIdx + " requested");
        }
        
        return this.faceContexts[faceContextIdx];
    }
    
    
    /**
     * Returns all detected face contexts.
     *
     * @return FaceContext[]
     *
     * @throws com.bribetra.iface.IFaceException
     */
    public FaceContext[] getFaceContexts() throws IFaceException {
        
        // Returns the internal array itself, not a copy. Writing to it changes what getFaceContext
        // returns.
        return this.faceContexts;
    }
    
    
    /**
     * Detects faces at the given eye positions in the image.
     *
     * @param image     Image data (JPG,PNG etc.)
     * @param right     Right eye coordinates
     * @param left      Left eye coordinates
     *
     * @throws com.bribetra.iface.IFaceException
     */
    public void detectFacesAtPositions(byte[] image, PointF[] right, PointF[] left) throws IFaceException {
        
        RawBGRImage rawImage = IFace.loadImageFromMemory(image);
        
        detectFacesAtPositionsRaw(rawImage, right, left);
    }
    
    
    /**
     * Detects faces at the given eye positions in the image.
     *
     * @param filePath     Path to image
     * @param right        Right eye coordinates
     * @param left         Left eye coordinates
     *
     * @throws com.bribetra.iface.IFaceException
     */
    public void detectFacesAtPositions(String filePath, PointF[] right, PointF[] left) throws IFaceException {
        
        RawBGRImage rawImage = IFace.loadImage(filePath);
        
        detectFacesAtPositionsRaw(rawImage, right, left);
    }
    
    
    /**
     * Detects faces at the given eye positions in the image.
     *
     * @param rawImage     Raw image
     * @param right        Right eye coordinates
     * @param left         Left eye coordinates
     *
     * @throws com.bribetra.iface.IFaceException
     */
    public void detectFacesAtPositionsRaw(RawBGRImage rawImage, PointF[] right, PointF[] left)
            throws IFaceException {
        
        // right and left are paired by index, one eye pair per face. A length mismatch is rejected
        // before any native call is made.
        if (right.length != left.length) {
            throw new IFaceException(IFaceExceptionCode.PARAM_GENERIC);
        }
        
        int facesCount = right.length;
        
        float[] rightX = new float[facesCount];
        float[] rightY = new float[facesCount];
        float[] leftX = new float[facesCount];
        float[] leftY = new float[facesCount];
        
        for (int i = 0; i < facesCount; i++) {
            rightX[i] = right[i].getX();
            rightY[i] = right[i].getY();
            leftX[i] = left[i].getX();
            leftY[i] = left[i].getY();
        }
        
        check(getIFaceLib().IFACE_DetectFacesAtPositionsFloat(rawImage.pixelData, rawImage.width, rawImage.height,
                facesCount, rightX, rightY, leftX, leftY, this.instanceContextNative));
        
        // One face context is fetched per supplied eye pair. The count comes from the input
        // arrays, not from a native detection count. For example, 3 eye pairs give face contexts
        // 0, 1 and 2.
        this.faceContexts = new FaceContext[facesCount];
        for (int i = 0; i < this.faceContexts.length; i++) {
            PointerByReference faceContextNativePointer = new PointerByReference();
            
            check(getIFaceLib().IFACE_GetFaceContext(this.instanceContextNative, i, faceContextNativePointer));
            
            this.faceContexts[i] = new FaceContext(faceContextNativePointer.getValue());
        }
    }
    
    
    /**
     * Searches the given templates for the ones most similar to the probe template.
     *
     * @param probeTemplate         Probe template
     * @param searchTemplatesArray  Search templates (these templates will be searched for candidates similar to probe
     * template)
     * @param bestCandidatesCount   Number of best candidates (candidates with top k highest score against probe
     * template)
     *
     * @return SearchTemplateResult[] The indexes and scores of best matching candidates.
     *
     * @throws com.bribetra.iface.IFaceException
     */
    public SearchTemplateResult[] searchTemplate(byte[] probeTemplate, Pointer[] searchTemplatesArray,
            int bestCandidatesCount) throws IFaceException {
        
        // Both result arrays are sized by bestCandidatesCount, which is also passed as
        // maxResultCount. The native side therefore has room for every result it may write. Any
        // slot it leaves unwritten keeps index 0 and score 0.0.
        int[] resultIndexes = new int[bestCandidatesCount];
        float[] resultScores = new float[bestCandidatesCount];
        
        // The candidate count always equals the array length, so every supplied pointer is
        // searched.
        check(getIFaceLib().IFACE_SearchTemplate(this.instanceContextNative, probeTemplate, searchTemplatesArray,
                searchTemplatesArray.length, bestCandidatesCount, resultIndexes, resultScores));
        
        // The returned array always has exactly bestCandidatesCount entries, in the order the
        // native call filled them.
        SearchTemplateResult[] result = new SearchTemplateResult[bestCandidatesCount];
        
        for (int i = 0; i < bestCandidatesCount; i++) {
            result[i] = new SearchTemplateResult(resultIndexes[i], resultScores[i]);
        }
        
        return result;
    }
    
    
    /**
     * Calculates similarity score of face features binary representation.
     *
     * @param faceTemplate1    Face template
     * @param faceTemplate2    Face template
     *
     * @return float Similarity score of face features binary representation.
     *
     * @throws com.bribetra.iface.IFaceException
     */
    public float matchTemplate(byte[] faceTemplate1, byte[] faceTemplate2) throws IFaceException {
        
        FloatByReference score = new FloatByReference();
        
        check(getIFaceLib().IFACE_MatchTemplateFloat(this.instanceContextNative, faceTemplate1, faceTemplate2, score));
        
        return score.getValue();
    }
    
    
    /**
     * Gets parameter string
     *
     * @param key    Key
     * @return String
     *
     * @throws com.bribetra.iface.IFaceException
     */
    public String getParam(String key) throws IFaceException {
        return getParamInternal(this.instanceContextNative, key);
    }
    
    
    /**
     * Sets parameter string
     *
     * @param key      Key
     * @param value    Value
     *
     * @throws com.bribetra.iface.IFaceException
     */
    public void setParam(String key, String value) throws IFaceException {
        setParamInternal(this.instanceContextNative, key, value);
    }
    
    
    /**
     * Gets parameter
     *
     * @param key    Key
     * @return String
     *
     * @throws com.bribetra.iface.IFaceException
     */
    public String getParam(Parameter key) throws IFaceException {
        // The native parameter name is whatever the enum's toString returns.
        return getParam(key.toString());
    }
    
    
    /**
     * Sets parameter
     *
     * @param key      Key
     * @param value    Value
     *
     * @throws com.bribetra.iface.IFaceException
     */
    public void setParam(Parameter key, String value) throws IFaceException {
        setParam(key.toString(), value);
    }
    
    
    /**
     * Two-step read: query the size first, then fetch into a buffer of exactly that size. The
     * static form lets callers pass any native handle.
     */
    static String getParamInternal(Pointer instanceContextNative, String key) throws IFaceException {
        
        IntByReference size = new IntByReference(0);
        
        check(getIFaceLib().IFACE_GetParamSize(instanceContextNative, key.toString(), size));
        
        byte[] value = new byte[size.getValue()];
        
        check(getIFaceLib().IFACE_GetParam(instanceContextNative, key.toString(), value, value.length));
        
        // JNA's Native.toString decodes up to the first zero byte, or the whole array if there is
        // none. A reported size of 0 therefore gives an empty string.
        return Native.toString(value);
    }
    
    
    static void setParamInternal(Pointer instanceContextNative, String key, String value) throws IFaceException {
        
        check(getIFaceLib().IFACE_SetParam(instanceContextNative, key, value));
    }
    
    
    /**
     * Every native status code passes through here, so a failure surfaces as IFaceException before
     * any output is read.
     */
    private static void check(int err) throws IFaceException {
        IFaceException.check(err);
    }
    
    
    /**
     * Fetched from the factory on each call rather than cached in this class.
     */
    private static IFaceLib getIFaceLib() {
        return IFaceLibFactory.get();
    }
}
