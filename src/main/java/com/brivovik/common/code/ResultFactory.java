/*
 * Holds a single result string in one lazily created shared instance. get creates the instance
 * under a class lock, and release drops it so the next get starts with a null result.
 */
package com.brivovik.common.code;

public class ResultFactory {

	private static ResultFactory mInstance;
	private String mResultText = null;

	private ResultFactory() {}
	 
	public static ResultFactory get()
	{ 
		synchronized (ResultFactory.class) 
		{ 
			if(mInstance == null) { 
				mInstance = new ResultFactory(); 
			} 
			return mInstance; 
		} 
	}
	
	public void release() {
		synchronized (ResultFactory.class) {
			mInstance = null;
		}
	}

	public void setResult(String strResult) {
		mResultText = strResult;
	}
	
	public String getResult() {
		return mResultText;
	}	
}
