/*
 * Maps settings to dotted key strings, which toString returns and equalsStr matches ignoring case.
 * Keys start with a prefix shared by related constants, such as fd.tracking. for the three
 * tracking settings and icao.condition. for the check conditions.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumUtils;

public enum Parameter implements EnumUtils.StringComparable {
    FACEDET_SPEED_ACCURACY_MODE("fd.speed_accuracy_mode"),
    BACKGROUND_COLOR("img.background_color"),
    /**
     * Same key string as GlobalParameter.GET_LIST_OF_ALL_PARAMS, so either constant's toString
     * gives the same key.
     */
    GET_LIST_OF_ALL_PARAMS("pa.get_list_of_all_params"),
    FACE_CROP_FULLFRONTAL_EXTENDED_SCALE("img.face_crop_full_frontal_extended_scale"),
    SEGMENTATION_MATTING_TYPE("hss.matting_type"),
    /**
     * The keys do not repeat the constant names: this one has key fd.tracking.shift_increment, so
     * lookups must compare by key.
     */
    TRACKING_AREA_SIZE_ENLARGEMENT("fd.tracking.shift_increment"),
    TRACKING_FACE_SIZE_ENLARGEMENT("fd.tracking.scale_increment"),
    TRACKING_EXPIRATION_COUNT("fd.tracking.expiration_count"),
    /**
     * One condition key per IcaoFeatureId constant, in the same order from SHARPNESS to TEMPLATE.
     */
    ICAO_COND_SHARPNESS("icao.condition.sharpness"),
    ICAO_COND_BRIGHTNESS("icao.condition.brightness"),
    ICAO_COND_CONTRAST("icao.condition.contrast"),
    ICAO_COND_UNIQUE_INTENSITY_LEVELS("icao.condition.unique_intensity_level"),
    ICAO_COND_SHADOW("icao.condition.shadow"),
    ICAO_COND_NOSE_SHADOW("icao.condition.nose_shadow"),
    ICAO_COND_SPECULARITY("icao.condition.specularity"),
    ICAO_COND_EYE_GAZE("icao.condition.eye_gaze"),
    ICAO_COND_EYE_STATUS_R("icao.condition.eye_status_r"),
    ICAO_COND_EYE_STATUS_L("icao.condition.eye_status_l"),
    ICAO_COND_GLASS_STATUS("icao.condition.glass_status"),
    ICAO_COND_HEAVY_FRAME("icao.condition.heavy_frame"),
    ICAO_COND_MOUTH_STATUS("icao.condition.mouth_status"),
    ICAO_COND_BACKGROUND_UNIFORMITY("icao.condition.background_uniformity"),
    ICAO_COND_AGE("icao.condition.age"),
    ICAO_COND_RED_EYE_R("icao.condition.red_eye_r"),
    ICAO_COND_RED_EYE_L("icao.condition.red_eye_l"),
    ICAO_COND_ROLL("icao.condition.roll"),
    ICAO_COND_YAW("icao.condition.yaw"),
    ICAO_COND_PITCH("icao.condition.pitch"),
    ICAO_COND_GENDER("icao.condition.gender"),
    ICAO_COND_SEGMENTATION_MASK("icao.condition.segmenation_mask"),
    ICAO_COND_CROP("icao.condition.crop"),
    ICAO_COND_TEMPLATE("icao.condition.template");

    private final String str;

    private Parameter(String str) {
        this.str = str;
    }

    public String toString() {
        return this.str;
    }

    /**
     * Compares with the key, not the constant name: "ICAO.CONDITION.AGE" matches ICAO_COND_AGE,
     * "ICAO_COND_AGE" does not.
     */
    public boolean equalsStr(String id) {
        return id.equalsIgnoreCase(this.str);
    }
}
