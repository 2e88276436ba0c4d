package com.bribetra.iface;

import com.bribetra.commons.geom.PointF;
import com.bribetra.iface.enums.FaceFeatureId;

/**
 * Object representing a face feature.
 * 
 * 
 */
public class FaceFeature {

	/**
	 * Feature ID this representing feature position.
	 */
	private final FaceFeatureId featureID;

	/**
	 * Position of the face feature.
	 */
	private final PointF pos;

	/**
	 * Represents a score for the found face feature position
	 * 
	 * The score is higher if the found face feature is more reliable.
	 */
	private final Integer score;
	
	/**
	 * FaceContext passes a null score when the native layer reports -1 for this feature. A feature
	 * whose score is below -1 is never built there.
	 */
	FaceFeature(float x, float y, Integer score, FaceFeatureId fid) {
		this.pos = new PointF(x, y);
		this.score = score;
		this.featureID = fid;
	}
	
	/**
	 * Gets the feature ID.
	 * 
	 * @return the feature ID
	 */
	public FaceFeatureId getFeatureID() {
		return featureID;
	}

	/**
	 * Gets the position of the feature.
	 * 
	 * @return the position of the feature
	 */
	public PointF getPos() {
		return pos;
	}

	/**
	 * Gets the score of the face feature detection.
	 *
	 * The score is higher if the found face feature is more reliable. 
	 * The score can be null when no score is available for the position.
	 * 
	 * @return the score
	 */	
	public Integer getScore() {
		// This may be null. Unboxing it into an int without a null check throws
		// NullPointerException.
		return score;
	}
	
	@Override
	public String toString() {
		// A missing score prints as "null" through string concatenation.
		return "[FeatureID = " + this.featureID.toString() + "; Pos = "
				+ this.pos.toString() + "; Score = " + this.score + "]";
	}	
	
}
