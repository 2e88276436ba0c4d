/*
 * Maps error conditions to int codes, from OK as 0 and UNKNOWN as -1 to grouped category codes,
 * looked up by code or by case-insensitive constant name.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumUtils;

public enum IFaceExceptionCode implements EnumUtils.IHasNativeValue, EnumUtils.IntComparable, EnumUtils.StringComparable {
    UNKNOWN(-1),
    OK(0),
    /**
     * The last digit of each generic code 102 to 109 is the leading digit of its specific group,
     * and OTHER_GENERIC 199 heads the 99xx group; for example INIT_GENERIC is 103 and INIT_SOLVER
     * is 302.
     */
    GENERIC(101),
    MEMORY_GENERIC(102),
    INIT_GENERIC(103),
    PARAM_GENERIC(104),
    IO_GENERIC(105),
    LICENSE_INTEGRATION_GENERIC(106),
    LIBIMGTRANS_GENERIC(107),
    ALGORITHM_GENERIC(108),
    VERIFICATION_GENERIC(109),
    OTHER_GENERIC(199),
    MEMORY_READ_FROM_NULL(201),
    INIT_INSTANCE_CONTEXT(301),
    INIT_SOLVER(302),
    INIT_CASCADE(303),
    INIT_NUM_FACE_CONTEXTS(304),
    PARAM_INSTANCE_CONTEXT(401),
    PARAM_FACE_CONTEXT(402),
    PARAM_FEATURE(403),
    PARAM_IMAGE_FORMAT(404),
    PARAM_FACE_INDEX(405),
    PARAM_FACE(406),
    PARAM_USER(407),
    PARAM_NORM(408),
    PARAM_OUT_OF_IMAGE(409),
    PARAM_INDEX_OUT(410),
    PARAM_BUFFER_SIZE(411),
    PARAM_READ_ONLY(412),
    PARAM_NO_SCORE(413),
    PARAM_CONDITION_SYNTAX(414),
    IO_LOAD_FILE(501),
    IO_SAVE_EXISTS(502),
    IO_SAVE_EMPTY(503),
    IO_RENAME(504),
    IO_SAVE_FAILS(505),
    LICENSE_ALREADY_INITIALIZED(601),
    LICENSE_ALREADY_UNINITIALIZED(602),
    LIBIMGTRANS_OPERATION(701),
    LIBIMGTRANS_VERSION(702),
    LIBIMGTRANS_INCOMPATIBLE(703),
    ALGORITHM_UNINITIALIZED(801),
    ALGORITHM_WRONG_PARAM(802),
    ALGORITHM_NOT_AVAILABLE(803),
    VERIFICATION_VERSION(901),
    VERIFICATION_INCOMPATIBLE(902),
    VERIFICATION_CORRUPTED(903),
    OTHER_IMGPROC(9901),
    OTHER_DATPROC(9902);

    private final int cval;

    private IFaceExceptionCode(int cval) {
        this.cval = cval;
    }

    public int getNativeValue() {
        return this.cval;
    }

    /**
     * A code with no constant, such as 110, gives false for every constant, including UNKNOWN,
     * which matches only -1.
     */
    public boolean equalsInt(int id) {
        return id == this.cval;
    }

    /**
     * Matches the constant name, so "io_load_file" matches IO_LOAD_FILE; a null id throws
     * NullPointerException.
     */
    public boolean equalsStr(String id) {
        return id.equalsIgnoreCase(this.name());
    }
}
