package com.bribetra.iface;

import com.bribetra.commons.EnumUtils;
import com.bribetra.commons.geom.PointF;
import com.bribetra.commons.img.RawBGRAImage;
import com.bribetra.commons.img.RawBGRImage;
import com.bribetra.commons.img.RawGrayscaleImage;
import com.bribetra.commons.img.RawImage;
import com.bribetra.iface.enums.FaceCropMethod;
import com.bribetra.iface.enums.FaceFeatureId;
import com.bribetra.iface.enums.IcaoComplianceStatus;
import com.bribetra.iface.enums.IcaoDependenciesStatus;
import com.bribetra.iface.enums.IcaoFeatureId;
import com.bribetra.iface.enums.ImageSaveType;
import com.bribetra.iface.enums.SegmentationImageType;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;

/**
 * Represents a face context that can be used to obtain face data.
 * 
 * <p>
 * Values obtained from the native layer are cached on first access.
 * 
 */
public class FaceContext {

	/**
	 * Face and faces context memory reference within native layer
	 */
	private Pointer faceContextNative = Pointer.NULL;

	/**
	 * Face - this is determined only when needed, the information is cached
	 * here
	 */
	private Face faceField = null;

	/**
	 * Represents a roll angle computed from the eye positions
	 */
	private Float rollRawField;

	/**
	 * Represents an approximate roll angle of the face
	 */
	private Integer rollField = null;

	/**
	 * Represents an approximate yaw angle of the face
	 */
	private Integer yawField = null;

	/**
	 * Represents an approximate pitch angle of the face
	 */
	private Integer pitchField = null;

	/**
	 * Represents the sharpness of the face
	 */
	private Integer sharpnessField = null;

	/**
	 * Represents the raw brightness of the face
	 */
	private Integer brightnessRawField = null;

	/**
	 * Represents the brightness of the face
	 */
	private Integer brightnessField = null;

	/**
	 * Represents the contrast of the face
	 */
	private Integer contrastField = null;

	/**
	 * Represents the number of unique intensity levels (Raw value)
	 */
	private Integer uniqueIntensityLevelsRawField = null;

	/**
	 * Represents the number of unique intensity levels
	 */
	private Integer uniqueIntensityLevelsField = null;

	/**
	 * Represents the distance in pixels between left and right eye centers
	 */
	private Integer eyeDistanceField = null;

	/**
	 * Represents the shadow status of the face
	 */
	private Integer shadowField = null;

	/**
	 * Represents the nose shadow status of the face
	 * 
	 */
	private Integer noseShadowField = null;

	/**
	 * Represents the specularity status of the face
	 */
	private Integer specularityField = null;

	/**
	 * Represents the left eye open/closed status of the subject
	 */
	private Integer leftEyeStatusField = null;

	/**
	 * Represents the right eye open/closed status of the subject
	 */
	private Integer rightEyeStatusField = null;

	/**
	 * Represents the eye gaze status of the subject
	 */
	private Integer eyeGazeField = null;

	/**
	 * Represents the mouth open/closed status of the subject
	 */
	private Integer mouthStatusField = null;

	/**
	 * Represents the glasses status of the subject
	 */
	private Integer glassesField = null;
	
	/**
	 * Represents the presence of heavy frames on the subject
	 */
	private Integer heavyFrameField = null;

	/**
	 * Represents the uniformity of the background
	 */
	private Integer bgUniformityField = null;

	/**
	 * Represents the red eye status of the left eye
	 */
	private Integer leftRedEyeField = null;

	/**
	 * Represents the red eye status of the right eye
	 */
	private Integer rightRedEyeField = null;

	/**
	 * Represents the template of the face that can be used for matching
	 */
	private byte[] template = null;

	/**
	 * Represents the estimated gender of the face
	 */
	private Integer genderField = null;

	/**
	 * Represents the estimated age of the face
	 */
	private Integer ageField = null;

	/**
	 * Initializes FaceContext object.
	 * 
	 * @param faceContextNative
	 *            native FaceContext pointer
	 */
	FaceContext(Pointer faceContextNative) {
		// Every getter passes this pointer to the native layer. Cached fields are filled on first
		// successful access and never reset, so one context always reports the same values.
		this.faceContextNative = faceContextNative;
	}

	/*
	 * Face Features
	 * 
	 */

	/**
	 * Obtains the caller defined array of {@link FaceFeature}s for the detected
	 * face
	 * 
	 * @param requestedFeatures
	 *            array of face features that should be found
	 * @return array of face features
	 * @throws IFaceException
	 */
	public FaceFeature[] getFaceFeatures(FaceFeatureId... requestedFeatures)
			throws IFaceException {

		// The native call fills one slot per requested feature, so the output arrays must be
		// exactly as long as the request.
		float[] posX = new float[requestedFeatures.length];
		float[] posY = new float[requestedFeatures.length];
		int[] score = new int[requestedFeatures.length];

		int[] requestedFeaturesInt = new int[requestedFeatures.length];

		// Order is kept, so slot i of every output array belongs to requestedFeatures[i]. A
		// repeated id is simply queried twice.
		for (int i = 0; i < requestedFeatures.length; i++) {
			requestedFeaturesInt[i] = requestedFeatures[i].getNativeValue();
		}

		// Features are not cached; each call goes to the native layer. An empty request passes
		// zero-length arrays with count 0 and returns an empty array.
		check(getIFaceLib().IFACE_GetFaceFeaturesFloat(faceContextNative,
				requestedFeaturesInt, requestedFeatures.length, posX, posY,
				score));

		// The result always matches the request length, but entries may be null.
		FaceFeature[] result = new FaceFeature[requestedFeatures.length];

		for (int i = 0; i < requestedFeatures.length; i++) {
			// A score below -1 leaves the slot null (the feature is dropped). A score of -1 keeps
			// the position with a null score, and 0 or more keeps the score. Example: scores {7,
			// -1, -2} give a feature scored 7, a feature with no score, and null.
			if (score[i] >= -1) {
				Integer scoreNullable = null;
				if (score[i] >= 0) {
					scoreNullable = score[i];
				}
				result[i] = new FaceFeature(posX[i], posY[i], scoreNullable,
						requestedFeatures[i]);
			}
		}
		return result;
	}

	/**
	 * Obtains eye coordinates and position of the face in the image
	 * 
	 * @return face data with coordinates of left and right eye in image
	 * @throws IFaceException
	 */
	public Face getFace() throws IFaceException {
		// The field is set only after check passes. A failed call throws before assignment, so the
		// next call retries the native query.
		if (faceField == null) {
			FloatByReference rX = new FloatByReference();
			FloatByReference rY = new FloatByReference();
			FloatByReference lX = new FloatByReference();
			FloatByReference lY = new FloatByReference();
			IntByReference score = new IntByReference();
			IntByReference fuid = new IntByReference();

			// The native layer writes the right eye first, then the left eye, then score and fuid.
			// Face takes them in that same order.
			check(getIFaceLib().IFACE_GetFaceFloat(faceContextNative, rX, rY, lX, lY,
					score, fuid));

			faceField = new Face(rX.getValue(), rY.getValue(), lX.getValue(),
					lY.getValue(), score.getValue(), fuid.getValue());
		}
		return faceField;
	}

	
	/**
	 * Obtains a roll angle of the face computed from the eye positions
	 * 
	 * @return roll angle in degrees
	 * @throws IFaceException
	 */
    public float getRollRaw() throws IFaceException {
        // Roll is derived in Java from the cached eye positions, so it costs no native call once
        // getFace has run.
        if (rollRawField == null) {
            Face face = getFace();	
            // The vector runs from the right eye to the left eye. Swapping the operands keeps the
            // ratio and the angle, because atan ignores the quadrant.
            double diffX = face.getLeftEye().getX() - face.getRightEye().getX(); 
            double diffY = face.getLeftEye().getY() - face.getRightEye().getY();
            
            // Without this branch, equal x coordinates would give ±Infinity, or 0/0 = NaN when
            // both eyes coincide. Instead it yields -90 when diffY > 0 and 90 otherwise, including
            // diffY == 0.
            if (diffX == 0.0) {
            	if (diffY > 0) {
            		rollRawField = -90.0f;
            	} else {
            		rollRawField = 90.0f;
            	}
            } else {
            	// Math.atan returns radians strictly between -pi/2 and pi/2, so the result lies in
            	// (-90, 90) degrees. Example: left (60, 50), right (40, 40) gives atan(10 / 20) =
            	// 26.57 degrees.
            	rollRawField = (float)(Math.atan(diffY / diffX) * (180 / Math.PI));
            }
        }

        return rollRawField;
    }
	
	/**
	 * Obtains an approximate roll angle of the face
	 * 
	 * @return approximate roll angle in degrees
	 * @throws IFaceException
	 */
	public int getRoll() throws IFaceException {
		// The boxed Integer is null until the first successful native read. Every scalar getter
		// below follows this same lazy, retry-on-failure pattern.
		if (rollField == null) {
			// IntByReference starts at 0, and its value is read only after check has accepted the
			// return code.
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetRoll(faceContextNative, val));
			rollField = val.getValue();
		}

		return rollField;
	}
	
	/**
	 * Obtains an approximate yaw angle of the face
	 * 
	 * @return approximate yaw angle in degrees
	 * @throws IFaceException
	 */
	public int getYaw() throws IFaceException {
		if (yawField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetYaw(faceContextNative, val));
			yawField = val.getValue();
		}

		return yawField;
	}
	
	/**
	 * Obtains an approximate pitch angle of the face
	 * 
	 * @return approximate pitch angle in degrees
	 * @throws IFaceException
	 */
	public int getPitch() throws IFaceException {
		if (pitchField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetPitch(faceContextNative, val));
			pitchField = val.getValue();
		}

		return pitchField;
	}

	/**
	 * Obtains the sharpness of the face
	 * 
	 * @return integer number representing the sharpness of the face
	 * @throws IFaceException
	 */
	public int getSharpness() throws IFaceException {
		if (sharpnessField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetSharpness(faceContextNative, val));
			sharpnessField = val.getValue();
		}

		return sharpnessField;
	}
	
	/**
	 * Obtains the raw brightness of the face
	 * 
	 * @return integer number representing the raw brightness of the face
	 * @throws IFaceException
	 */
	public int getBrightnessRaw() throws IFaceException {
		if (brightnessRawField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetBrightnessRaw(faceContextNative, val));
			brightnessRawField = val.getValue();
		}

		return brightnessRawField;
	}

	/**
	 * Obtains the brightness of the face
	 * 
	 * @return integer number representing the brightness of the face
	 * @throws IFaceException
	 */
	public int getBrightness() throws IFaceException {
		if (brightnessField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetBrightness(faceContextNative, val));
			brightnessField = val.getValue();
		}

		return brightnessField;
	}
	
	/**
	 * Obtains the contrast of the face
	 * 
	 * @return integer number representing the contrast of the face
	 * @throws IFaceException
	 */
	public int getContrast() throws IFaceException {
		if (contrastField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetContrast(faceContextNative, val));
			contrastField = val.getValue();
		}

		return contrastField;
	}

	/**
	 * Obtains the number of unique intensity levels (Raw value)
	 * 
	 * @return integer number representing the number of unique intensity levels
	 * @throws IFaceException
	 */
	public int getUniqueIntensityLevelsRaw() throws IFaceException {
		if (uniqueIntensityLevelsRawField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetUniqueIntensityLevelsRaw(faceContextNative, val));
			uniqueIntensityLevelsRawField = val.getValue();
		}

		return uniqueIntensityLevelsRawField;
	}
	
	/**
	 * Obtains the number of unique intensity levels
	 * 
	 * @return integer number representing the number of unique intensity levels
	 * @throws IFaceException
	 */
	public int getUniqueIntensityLevels() throws IFaceException {
		if (uniqueIntensityLevelsField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetUniqueIntensityLevels(faceContextNative, val));
			uniqueIntensityLevelsField = val.getValue();
		}

		return uniqueIntensityLevelsField;
	}

	/**
	 * Obtains the distance in pixels between left and right eye centers
	 * 
	 * @return integer distance between eyes in pixels
	 * @throws IFaceException
	 */
	public int getEyeDistance() throws IFaceException {
		if (eyeDistanceField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetEyeDistance(faceContextNative, val));
			eyeDistanceField = val.getValue();
		}

		return eyeDistanceField;
	}
	
	/**
	 * Obtains the shadow status of the face
	 * 
	 * @return shadow status
	 * @throws IFaceException
	 */
	public int getShadow() throws IFaceException {
		if (shadowField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetShadow(faceContextNative, val));
			shadowField = val.getValue();
		}

		return shadowField;
	}	

	/**
	 * Obtains the nose shadow status of the face
	 * 
	 * @return nose shadow status
	 * @throws IFaceException
	 */
	public int getNoseShadow() throws IFaceException {
		if (noseShadowField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetNoseShadow(faceContextNative, val));
			noseShadowField = val.getValue();
		}

		return noseShadowField;
	}

	/**
	 * Obtains the specularity status of the face
	 * 
	 * @return specularity status
	 * @throws IFaceException
	 */
	public int getSpecularity() throws IFaceException {
		if (specularityField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetSpecularity(faceContextNative, val));
			specularityField = val.getValue();
		}

		return specularityField;
	}

	/**
	 * Obtains the status of the left eye
	 * 
	 * @return integer code defining if the left eye is open or closed
	 * @throws IFaceException
	 */ 
	public int getLeftEyeStatus() throws IFaceException {
		if (leftEyeStatusField == null) {
			IntByReference val = new IntByReference();
			
			// One native function serves both eyes, selected by the feature id. Left and right
			// results are cached in separate fields.
			check(getIFaceLib().IFACE_GetEyeStatus(faceContextNative,
					FaceFeatureId.LEFT_EYE_CENTRE.getNativeValue(), val));
			leftEyeStatusField = val.getValue();
		}

		return leftEyeStatusField;
	}

	/**
	 * Obtains the status of the right eye
	 * 
	 * @return integer code defining if the right eye is open or closed
	 * @throws IFaceException
	 */
	public int getRightEyeStatus() throws IFaceException {
		if (rightEyeStatusField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetEyeStatus(faceContextNative,
					FaceFeatureId.RIGHT_EYE_CENTRE.getNativeValue(), val));
			rightEyeStatusField = val.getValue();
		}

		return rightEyeStatusField;
	}
	
	/**
	 * Obtains the eye gaze direction of both eyes.
	 * 
	 * @return integer code defining if the eyes are looking in CAM direction or not
	 * @throws IFaceException
	 */
	public int getEyeGaze() throws IFaceException {
		if (eyeGazeField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetEyeGaze(faceContextNative, val));
			eyeGazeField = val.getValue();
		}

		return eyeGazeField;
	}	

	/**
	 * 
	 * Obtains the status of the mouth
	 * 
	 * @return integer code defining if the mouth is open or closed
	 * @throws IFaceException
	 */
	public int getMouthStatus() throws IFaceException {
		if (mouthStatusField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetMouthStatus(faceContextNative, val));
			mouthStatusField = val.getValue();
		}

		return mouthStatusField;
	}

	/**
	 * Obtains the status of the glasses
	 * 
	 * @return integer code defining if the subject wears glasses
	 * @throws IFaceException
	 */
	public int getGlasses() throws IFaceException {
		if (glassesField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetGlasses(faceContextNative, val));
			glassesField = val.getValue();
		}

		return glassesField;
	}
	
	/**
	 * 
	 * Obtains the possibility that a heavy frame is present
	 * 
	 * @return integer code defining if a heavy frame is present
	 * @throws IFaceException
	 */
	public int getHeavyFrame() throws IFaceException {
		if (heavyFrameField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetHeavyFrame(faceContextNative, val));
			heavyFrameField = val.getValue();
		}

		return heavyFrameField;
	}	

	/**
	 * 
	 * Obtains the uniformity of the background
	 * 
	 * @return integer code defining if the background is uniform
	 * @throws IFaceException
	 */
	public int getBgUniformity() throws IFaceException {
		if (bgUniformityField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetBgUniformity(faceContextNative, val));
			bgUniformityField = val.getValue();
		}

		return bgUniformityField;
	}

	/**
	 * Obtains red-eye evaluation for the left eye
	 * 
	 * @return integer code containing results for red-eye evaluation for the left eye
	 * @throws IFaceException
	 */
	public int getLeftRedEye() throws IFaceException {
		if (leftRedEyeField == null) {
			IntByReference val = new IntByReference();

			// Red-eye uses the same per-eye native function, keyed by the eye centre feature id.
			check(getIFaceLib().IFACE_GetRedEye(faceContextNative, FaceFeatureId.LEFT_EYE_CENTRE.getNativeValue(), val));
			leftRedEyeField = val.getValue();
		}

		return leftRedEyeField;
	}
	
	/**
	 * Obtains red-eye evaluation for the right eye
	 * 
	 * @return integer code containing results for red-eye evaluation for the right eye
	 * @throws IFaceException
	 */
	public int getRightRedEye() throws IFaceException {
		if (rightRedEyeField == null) {
			IntByReference val = new IntByReference();

			check(getIFaceLib().IFACE_GetRedEye(faceContextNative, FaceFeatureId.RIGHT_EYE_CENTRE.getNativeValue(), val));
			rightRedEyeField = val.getValue();
		}

		return rightRedEyeField;
	}
	
	/**
	 * Obtains the template of the selected face
	 * 
	 * @return bytes with template
	 * @throws IFaceException
	 */
	public byte[] getTemplate() throws IFaceException {
		// The template is cached as an array and returned directly. Changes a caller makes to it
		// are seen by every later call.
		if (this.template == null) {
			
			IntByReference templateSize = new IntByReference();
			
			// The first call passes a null buffer so that only the required size is written into
			// templateSize.
			check(getIFaceLib().IFACE_CreateTemplate(faceContextNative, 0, templateSize, null));
			
			byte[] val = new byte[templateSize.getValue()];
			// The buffer is sized from the first call and filled by this second call with the same
			// arguments.
			check(getIFaceLib().IFACE_CreateTemplate(faceContextNative, 0, templateSize, val));
			
			this.template = val;
		}

		return this.template;
	}
	
	/**
	 * Obtains the estimated gender of the face
	 * 
	 * @return integer value containing the estimated gender
	 * @throws IFaceException
	 */
	public int getGender() throws IFaceException {
		if (genderField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetGender(faceContextNative, val));
			genderField = val.getValue();
		}

		return genderField;
	}
	
	/**
	 * Obtains the estimated age of the face
	 * 
	 * @return integer value containing the estimated age of the face
	 * @throws IFaceException
	 */
	public int getAge() throws IFaceException {
		if (ageField == null) {
			IntByReference val = new IntByReference();
			
			check(getIFaceLib().IFACE_GetAge(faceContextNative, val));
			ageField = val.getValue();
		}

		return ageField;
	}

	/**
	 * Obtains the ICAO score of the provided feature id
	 * 
	 * @param ftId IcaoFeatureId enumeration constant
	 * @return ICAO score of the feature
	 * @throws IFaceException
	 */
	public int getIcaoScore(IcaoFeatureId ftId)
			throws IFaceException {
		
		// ICAO results are not cached. Each call queries the native layer again, even for the same
		// feature id.
		IntByReference score = new IntByReference();
		check(getIFaceLib().IFACE_GetIcaoScore(faceContextNative, ftId.getNativeValue(), score));
		return score.getValue();
	}

	/**
	 * Obtains the ICAO dependencies status of the provided feature id
	 * 
	 * @param ftId IcaoFeatureId enumeration constant
	 * @return ICAO dependencies status of the feature
	 * @throws IFaceException
	 */
	public IcaoDependenciesStatus getIcaoDependenciesStatus(final IcaoFeatureId ftId)
			throws IFaceException {

		IntByReference icaoDependenciesStatus = new IntByReference();
		check(getIFaceLib().IFACE_GetIcaoDependenciesStatus(faceContextNative, ftId.getNativeValue(),
				icaoDependenciesStatus));
		// The native integer is converted into the matching IcaoDependenciesStatus constant.
		return EnumUtils.get(IcaoDependenciesStatus.class, icaoDependenciesStatus.getValue());
	}

	/**
	 * Obtains the ICAO compliance status of the provided feature id
	 * 
	 * @param ftId IcaoFeatureId enumeration constant
	 * @return ICAO compliance status of the feature
	 * @throws IFaceException
	 */
	public IcaoComplianceStatus getIcaoComplianceStatus(IcaoFeatureId ftId)
			throws IFaceException {
		
		IntByReference icaoComplianceStatus = new IntByReference();
		check(getIFaceLib().IFACE_GetIcaoComplianceStatus(faceContextNative, ftId.getNativeValue(),
				icaoComplianceStatus));
		return EnumUtils.get(IcaoComplianceStatus.class, icaoComplianceStatus.getValue());
	}	
	
	
	/**
	 * Obtains the feature segmentation image representing the requested region corresponding 
	 * to the selected feature type (hair mask, skin mask, eyebrow mask etc.) in a single mask image.
	 * 
	 * @param cropMethod the crop method to apply
	 * @param segmentationImageType type of the mask to obtain
	 * @param imageSaveType the file format to save the image data
	 * @return data of mask image prepared for saving in the desired file format
	 * @throws IFaceException iFace API exception
	 */
	public byte[] getSegmentationImage(FaceCropMethod cropMethod, SegmentationImageType segmentationImageType, ImageSaveType imageSaveType) throws IFaceException {
		// The mask is fetched as a raw image first and then encoded, so this takes three native
		// round trips in total.
		return IFace.saveImageToMemory(getSegmentationImage(cropMethod, segmentationImageType), imageSaveType);
	}	
	
	/**
	 * Obtains the feature segmentation image representing the requested region 
	 * corresponding to the selected feature type (hair mask, skin mask, eyebrow mask etc.) 
	 * in a single mask image.
	 * 
	 * @param cropMethod the crop method to apply
	 * @param segmentationImageType type of the mask to obtain 
	 * @return segmentation image containing image data (grayscale, BGR or BGRA)
	 * @throws IFaceException iFace API exception
	 */
	public RawImage getSegmentationImage(FaceCropMethod cropMethod, SegmentationImageType segmentationImageType) throws IFaceException {
		//first obtain length and storage requirements for image
		IntByReference maskWidth      = new IntByReference();
		IntByReference maskHeight     = new IntByReference();
		IntByReference maskChannels   = new IntByReference();
		IntByReference maskLength     = new IntByReference();
		
		// This size query passes a null buffer. It fills width, height, channel count and byte
		// length, which the second call reuses.
		check(getIFaceLib().IFACE_GetSegmentationImage(faceContextNative, 
				cropMethod.getNativeValue(), 
				segmentationImageType.getNativeValue(), 
				maskWidth, maskHeight, maskChannels, maskLength, 
				null));
		
		//get image
		byte[] maskData = new byte[maskLength.getValue()];
		
		// The same crop method and mask type must be passed again, so that the data matches the
		// size just reported.
		check(getIFaceLib().IFACE_GetSegmentationImage(faceContextNative, 
				cropMethod.getNativeValue(), 
				segmentationImageType.getNativeValue(), 
				maskWidth, maskHeight, maskChannels, maskLength, 
				maskData));

		// The channel count picks the image class: 1 gives grayscale, 3 gives BGR, and any other
		// count gives BGRA.
		return maskChannels.getValue() == 1 ? 
				new RawGrayscaleImage(maskWidth.getValue(), maskHeight.getValue(), maskData) : 
				maskChannels.getValue() == 3 ? 
						new RawBGRImage(maskWidth.getValue(), maskHeight.getValue(), maskData) :
						new RawBGRAImage(maskWidth.getValue(), maskHeight.getValue(), maskData);	
	}
	
	
	/**
	 * Crops the face context image with the crop method set by the parameter
	 *
	 * 
	 * @param cropMethod crop method
	 * @return the cropped image
	 * @throws IFaceException
	 */
	public RawBGRImage cropImage(
			FaceCropMethod cropMethod)
			throws IFaceException {
		IntByReference cropWidth = new IntByReference();
		IntByReference cropHeight = new IntByReference();
		
		IntByReference cropLength = new IntByReference();
		
		// This is the same two-step pattern: a size query with a null buffer, then a fill into a
		// buffer of that length.
		check(getIFaceLib().IFACE_GetCropImage(faceContextNative, cropMethod.getNativeValue(),
				cropWidth, cropHeight, cropLength, null));
		
		byte[] cropData = new byte[cropLength.getValue()];

		check(getIFaceLib().IFACE_GetCropImage(faceContextNative, cropMethod.getNativeValue(),
				cropWidth, cropHeight, cropLength, cropData));
		
		// The crop is always wrapped as BGR, whatever the source image was.
		return new RawBGRImage(cropWidth.getValue(), cropHeight.getValue(), cropData);
	}	
	
	/**
	 * Returns the crop image in a selected format
	 * 
	 * 
	 * @param cropMethod crop method
	 * @param imageSaveType defines a save type
	 * @return image data in a specified format
	 * @throws IFaceException
	 */
	public byte[] cropImage(
			FaceCropMethod cropMethod, ImageSaveType imageSaveType)
			throws IFaceException {
		return IFace.saveImageToMemory(cropImage(cropMethod), imageSaveType);
	}	

	
	/**
	 * Gets the crop rectangle as 4 points
	 * 
	 * @param cropMethod crop method
	 * @return obtains the points of the rectangle where the crop was performed
	 * @throws IFaceException
	 */
	public PointF[] getCropRectangle(
			FaceCropMethod cropMethod)
			throws IFaceException {
		// The native layer writes eight floats, four corners as consecutive (x, y) pairs.
		float[] cropRect = new float[8];
		check(getIFaceLib().IFACE_GetCropRectangle(faceContextNative,
				cropMethod.getNativeValue(), cropRect));

		// The corners keep the order the native layer wrote them in: pairs (0,1), (2,3), (4,5),
		// (6,7).
		return new PointF[] { new PointF(cropRect[0], cropRect[1]),
				new PointF(cropRect[2], cropRect[3]), 
				new PointF(cropRect[4], cropRect[5]),
				new PointF(cropRect[6], cropRect[7]) };
	}

	/**
	 * Checks the native code of error
	 * 
	 * @param err
	 *            native error code
	 * @throws IFaceException
	 */
	private static void check(int err) throws IFaceException {
		// This throws unless the native code maps to IFaceExceptionCode.OK.
		IFaceException.check(err);
	}

	/**
	 * Get instance of the IFaceLib
	 * 
	 * @return the native library binding
	 */
	private static IFaceLib getIFaceLib() {
		// The binding is looked up on every call rather than stored in the context.
		return IFaceLibFactory.get();
	}
	
}
