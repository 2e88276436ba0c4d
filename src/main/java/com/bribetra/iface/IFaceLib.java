package com.bribetra.iface;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * JNA binds each method to the native export of the same name, so names, parameter order and types
 * must match the native signatures exactly, because JNA does not verify them. Every call returns
 * an int status code. Callers pass it to IFaceException.check. Primitive arrays are copied into
 * native memory for the call and copied back afterwards, so output arrays must be allocated large
 * enough before the call. ByReference parameters carry single output values.
 */
interface IFaceLib extends Library
{
    /** Inits IFace */
    int IFACE_Init();

    /** Inits IFace with licence */
    int IFACE_InitWithLicence(byte[] licence, int licenceSize);

    /** Terminates IFace */
    int IFACE_Terminate();

    /** Gets version info */
    int IFACE_GetVersionInfo
    (
        IntByReference major,
        IntByReference minor,
        IntByReference revision
    );

    /** Used to set logging parameters */
    int IFACE_SetLogger
    (
        int logLevel,
        String logFile
    );

    /** Loads image from file */
    int IFACE_LoadImage
    (
        String fileName,
        IntByReference width,
        IntByReference height,
        IntByReference channels,
        byte[] pixelData
    );

    /** Loads image from memory */
    int IFACE_LoadImageFromMemory
    (
        byte[] buf,
        int bufSize,
        IntByReference width,
        IntByReference height,
        IntByReference channels,
        byte[] pixelData
    );

    /** Saves image to file */
    int IFACE_SaveImage
    (
        String fileName,
        int width,
        int height,
        int channels,
        byte[] pixelData
    );

    /** Saves image to memory */
    int IFACE_SaveImageToMemory
    (
        byte[] pixelData,
        int width,
        int height,
        int channels,
        int format,
        IntByReference imageSize,
        byte[] image
    );

    /** Gets error message */
    int IFACE_GetErrorMessage
    (
        int errorCode,
        int messageSize,
        byte[] errorMessage
    );

    /** Creates InstaceContext, which holds all the detected data */
    int IFACE_CreateInstanceContext
    (
        int faceContextsCount,
        PointerByReference instanceContext
    );

    /** Releases InstanceContext */
    int IFACE_ReleaseInstanceContext
    (
        Pointer instanceContext
    );

    /** Detects all visible faces from image */
    int IFACE_DetectFaces
    (
        byte[] pixelData,
        int width,
        int height,
        int minEyeDistance,
        int maxEyeDistance,
        int flags,
        Pointer instanceContext,
        IntByReference faceCount
    );

    /** Gets facecontext from InstanceContext for specified face number */
    int IFACE_GetFaceContext
    (
        Pointer instanceContext,
        int iFace,
        PointerByReference faceContext
    );

    /** Gets position of detected face */
    int IFACE_GetFace
    (
        Pointer faceContext,
        IntByReference rightEyeX,
        IntByReference rightEyeY,
        IntByReference leftEyeX,
        IntByReference leftEyeY,
        IntByReference confidence,
        IntByReference faceFlags
    );

    /** Gets position of detected face */
    int IFACE_GetFaceFloat
    (
        Pointer faceContext,
        FloatByReference rightEyeX,
        FloatByReference rightEyeY,
        FloatByReference leftEyeX,
        FloatByReference leftEyeY,
        IntByReference confidence,
        IntByReference faceFlags
    );

    /** Gets exclamation flags related to specific eyes. */
    int IFACE_GetEyeStatus
    (
        Pointer faceContext,
        int eyeFeatureId,
        IntByReference eyeStatus
    );

    /** Gets mouth related exclamation flags */
    int IFACE_GetMouthStatus
    (
        Pointer faceContext,
        IntByReference mouthStatus
    );

    /** Gets eyes distance related exclamation flags */
    int IFACE_GetEyeDistance
    (
        Pointer faceContext,
        IntByReference eyeDistance
    );

    /** Gets eye gaze attribute */
    int IFACE_GetEyeGaze
    (
        Pointer faceContext,
        IntByReference eyeGaze
    );

    /** Gets pitch attribute */
    int IFACE_GetPitch
    (
        Pointer faceContext,
        IntByReference pitch
    );

    /** Gets red-eye flags, both eye flags are returned in one call, each red-eye flag takes 2 bits */
    int IFACE_GetRedEye
    (
        Pointer faceContext,
        int eye,
        IntByReference redeye
    );

    /** Gets shadow flags, both lips, nose and chin flags are retuned in one call, each shadow takes 2 bits */
    int IFACE_GetShadow
    (
        Pointer faceContext,
        IntByReference shadow
    );

    /** Gets specularity flags, both eye flags are returned in one call, each specularity flag takes 2 bits */
    int IFACE_GetSpecularity
    (
        Pointer faceContext,
        IntByReference specularity
    );

    /** Gets yaw attribute */
    int IFACE_GetYaw
    (
        Pointer faceContext,
        IntByReference yaw
    );

    /** Gets roll attribute compensated for hysteresis algorithm */
    int IFACE_GetRoll
    (
        Pointer faceContext,
        IntByReference roll
    );

    /** Gets non-corrected roll attribute, with no hysteresis algorithm attached */
    int IFACE_GetRollRaw
    (
        Pointer faceContext,
        IntByReference roll
    );

    /** Gets information about uniqueness of intensity levels for default feature attribute computation.
        This attribute has high values for typical face images and is useful for liveness detection tasks.
    */
    int IFACE_GetUniqueIntensityLevels
    (
        Pointer faceContext,
        IntByReference uniqueIntensityLevels
    );

    /** Gets non-corrected uniqueness of intensity levels */
    int IFACE_GetUniqueIntensityLevelsRaw
    (
        Pointer faceContext,
        IntByReference uniqueIntensityLevels
    );

    /** Gets image contrast */
    int IFACE_GetContrast
    (
        Pointer faceContext,
        IntByReference contrast
    );

    /** Gets image brightness */
    int IFACE_GetBrightness
    (
        Pointer faceContext,
        IntByReference brightness
    );

    /** Gets non-corrected image brightness */
    int IFACE_GetBrightnessRaw
    (
        Pointer faceContext,
        IntByReference brightness
    );


    /** Gets sharpness attribute. Specific frequency energy is the score for default frequency spectr bandwidth.
        It should be tuned for specific image resolution.*/
    int IFACE_GetSharpness
    (
        Pointer faceContext,
        IntByReference sharpness
    );

    /** Gets background uniformity */
    int IFACE_GetBgUniformity
    (
        Pointer faceContext,
        IntByReference bgUniformity
    );

    /** Gets presence and degree of nose shadow */
    int IFACE_GetNoseShadow
    (
        Pointer faceContext,
        IntByReference noseShadow
    );

    /** Gets glasses attribute */
    int IFACE_GetGlasses
    (
        Pointer faceContext,
        IntByReference score
    );

    /** Returns age attribute */
    int IFACE_GetAge
    (
        Pointer faceContext,
        IntByReference age
    );

    /** Returns gender attribute */
    int IFACE_GetGender
    (
        Pointer faceContext,
        IntByReference gender
    );


    /** Get rectangle roughly surrounding the face */
    int IFACE_GetCropRectangle
    (
        Pointer faceContext,
        int cropMethod,
        float[] cropRect
    );

    /** Gets singular image of various types
        NOTE: first call with image==NULL to get dimensions, so the buffer can be allocated
    */
    int IFACE_GetCropImage
    (
        Pointer faceContext,
        int cropType,
        IntByReference w,
        IntByReference h,
        IntByReference bufSize,
        byte[] img
    );

    /** Detects facial features as specified by a code */
    int IFACE_GetFaceFeatures
    (
        Pointer faceContext,
        int[] featureCodeList,
        int count,
        int[] x,
        int[] y,
        int[] featureDataList
    );

    /** Detects facial features as specified by a code, with subpixel resolution */
    int IFACE_GetFaceFeaturesFloat
    (
        Pointer faceContext,
        int[] featureCodeList,
        int count,
        float[] x,
        float[] y,
        int[] featureDataList
    );

    /** Initializes FaceContext -> will detect all relevant face features from image
        This involves computing secondary details returned in IFACE_GetFace and usually takes
        considerably more time than the detection stage.

        Accepts image, feature codes and their coordinates.
    */
    int IFACE_InitInstanceContext
    (
        Pointer instanceContext,
        byte[] pixelData,
        int width,
        int height,
        int[] featureCodeList,
        int count,
        int[] x,
        int[] y
    );

    /** Initializes FaceContext -> will detect all relevant face features from image
        This involves computing secondary details returned in IFACE_GetFace and usually takes
        considerably more time than the detection stage.
        Accepts image, feature codes and their coordinates with subpixel precison
    */
    int IFACE_InitInstanceContextFloat
    (
        Pointer instanceContext,
        byte[] pixelData,
        int width,
        int height,
        int[] featureCodeList,
        int count,
        float[] x,
        float[] y
    );

    /** Gets segmentation info for individual parts of face */
    int IFACE_GetSegmentationImage
    (
        Pointer faceContext,
        int cropMethod,
        int segmentationImageType,
        IntByReference w,
        IntByReference h,
        IntByReference channels,
        IntByReference bufSize,
        byte[] img
    );

    /** Set IFace parameter */
    int IFACE_SetParam
    (
        Pointer instanceContext,
        String paramName,
        String value
    );

    /** Gets IFace parameter */
    int IFACE_GetParam
    (
        Pointer instanceContext,
        String paramName,
        byte[] value,
        int szMax
    );

    /** Gets IFace parameter */
    int IFACE_GetParamSize
    (
        Pointer instanceContext,
        String paramName,
        IntByReference paramSize
    );

    /** Returns heavy frame attribute */
    int IFACE_GetHeavyFrame
    (
       Pointer faceContext,
       IntByReference heavyFrame
    );

    /** Gets hardware ID which is needed for licencing */
    int IFACE_GetHardwareId
    (
        byte[] hardwareId,
        IntByReference hardwareIdSize
    );

    /** Get ICAO scores */
    int IFACE_GetIcaoScore
    (
        Pointer faceContext,
        int icaoFeatureId,
        IntByReference score
    );

    /** Get ICAO compliance status */
    int IFACE_GetIcaoComplianceStatus
    (
        Pointer faceContext,
        int icaoFeatureId,
        IntByReference status
    );

    /** Get ICAO depedencies status */
    int IFACE_GetIcaoDependenciesStatus
    (
        Pointer faceContext,
        int icaoFeatureId,
        IntByReference status
    );

    /**
     * templSize and templ carry the template length and bytes. The templ array must be large
     * enough for what the native side writes, because JNA does not bound the write.
     */
    int IFACE_CreateTemplate
    (
        Pointer faceContext,
        int version,
        IntByReference templSize,
        byte[] templ
    );

    /**
     * Integer-score variant. InstanceContext.matchTemplate calls the float variant below instead.
     */
    int IFACE_MatchTemplate
    (
        Pointer instanceContext,
        byte[] templ1,
        byte[] templ2,
        IntByReference score
    );

    /**
     * Float-score variant used by InstanceContext.matchTemplate.
     */
    int IFACE_MatchTemplateFloat
    (
        Pointer instanceContext,
        byte[] templ1,
        byte[] templ2,
        FloatByReference score
    );

    /**
     * Each entry of candidateTemplList points to a template in native memory. resultIdxList and
     * resultScoreList need at least maxResultCount entries. InstanceContext.searchTemplate sizes
     * both to exactly that count.
     */
    int IFACE_SearchTemplate
    (
        Pointer instanceContext,
        byte[] probeTempl,
        Pointer[] candidateTemplList,
        int candidateCount,
        int maxResultCount,
        int[] resultIdxList,
        float[] resultScoreList
    );

    /**
     * All four coordinate arrays need at least numEstimates entries. The declared order is left
     * eye x, left eye y, right eye x, right eye y.
     */
    int IFACE_DetectFacesAtPositionsFloat
    (
        byte[] pixelData,
        int width,
        int height,
        int numEstimates,
        float[] leftEyeX,
        float[] leftEyeY,
        float[] rightEyeX,
        float[] rightEyeY,
        Pointer instanceContext
    );

    /**
     * Integer-coordinate counterpart of the float variant above, with the same array length and
     * order rules.
     */
    int IFACE_DetectFacesAtPositions
    (
        byte[] pixelData,
        int width,
        int height,
        int numEstimates,
        int[] leftEyeX,
        int[] leftEyeY,
        int[] rightEyeX,
        int[] rightEyeY,
        Pointer instanceContext
    );
}
