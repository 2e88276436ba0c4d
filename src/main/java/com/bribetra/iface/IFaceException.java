package com.bribetra.iface;

import com.bribetra.iface.enums.IFaceExceptionCode;
import com.sun.jna.Native;

/**
 * 
 * Exception thrown when IFace API operation fails. 
 * 
 * The exception contains the error code and the error message obtained from the native library.
 *
 */
public class IFaceException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	private int errCode;

	/**
	 *  Creates the library exception with the specified native error code
	 * 
	 * @param errorCode native error code
	 */
	IFaceException(int errorCode) {
		// Building the exception calls the native library to fetch the message text.
		super(getErrorMessage(errorCode));
		this.errCode = errorCode;
	}
	
	/**
	 * Creates the library exception with the specified native error code
	 * 
	 * @param errorCode a native error code represented as enum value
	 */
	IFaceException(IFaceExceptionCode errorCode) {
		super(getErrorMessage(errorCode.getNativeValue()));
		this.errCode = errorCode.getNativeValue();
	}

	/**
	 * Returns the corresponding enum value for the exception
	 * @return enum exception code
	 */
	public IFaceExceptionCode getCode() {
		// A native code with no matching enum constant maps to UNKNOWN. The raw code is still kept
		// in errCode.
		return getByErrorCode(this.errCode);
	}

	/**
	 * Check the integer value of the return type of IFACE function
	 * If it does not correspond to the OK code, the exception is thrown with the appropriate error code
	 * 
	 * @param errCode native IFace error code
	 * @throws IFaceException
	 */
	static void check(int errCode) throws IFaceException {
		// An unrecognized code becomes UNKNOWN, which differs from OK, so it also throws.
		IFaceExceptionCode code = IFaceException.getByErrorCode(errCode);
		if (IFaceExceptionCode.OK != code) {
			throw new IFaceException(errCode);
		}
	}

	private static String getErrorMessage(int errorCode) {
		// The message is limited to 512 bytes. Native.toString stops at the first NUL byte.
		byte[] result = new byte[512];
		IFaceLibFactory.get().IFACE_GetErrorMessage(errorCode, result.length, result);
		return Native.toString(result);
	}

    private static IFaceExceptionCode getByErrorCode(int errorCode) {

		// This is a linear scan, and the first constant with a matching native value wins.
		for (IFaceExceptionCode exceptionCode : IFaceExceptionCode.values()) {
			if (exceptionCode.getNativeValue() == errorCode) {
				return exceptionCode;
			}
		}

		return IFaceExceptionCode.UNKNOWN;
    }

}
