/*
 * Wraps the input for one decode: either raw camera bytes with their width and height, or a
 * Context and an image URI. isUri tells the managers which branch to take.
 */
package com.brivovik.common.scan;

import android.content.Context;
import android.net.Uri;

public class PreviewFrame {
    private byte[] mData = null;
    private Uri mImgUri;
    private int mWidth = 0;
    private int mHeight = 0;
    private boolean mIsUri = false;
    private Context mContext = null;

    public PreviewFrame(byte[] data, int width, int height) {
        this.mData = data;
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * Data stays null and the size stays 0 here; the managers never use either on this path.
     */
    public PreviewFrame(Context context, Uri uri) {
        this.mImgUri = uri;
        this.mWidth = 0;
        this.mHeight = 0;
        this.mIsUri = true;
        this.mContext = context;
    }

    public byte[] getData() {
        return mData;
    }

    public Uri getUri() {
        return mImgUri;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isUri() {
        return mIsUri;
    }

    public Context getContext() {
        return mContext;
    }
}
