/*
 * Integer codes for barcode types; DecodeResolverByte compares only against BARCODETYPE_QR.
 */
package com.brivovik.common;

public final class DefineCode {
    public static final int BARCODETYPE_BRIVOVIK = 0;
    public static final int BARCODETYPE_QR = 1;
    public static final int BARCODETYPE_ONED = 2;
}
