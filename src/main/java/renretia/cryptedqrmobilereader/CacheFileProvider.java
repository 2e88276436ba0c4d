/*
 * Serves files from the app's cache folder to other apps by content URI, read only: openFile maps
 * a URI onto the cache file named by its last path segment, and every other provider operation is
 * a no-op that returns null or 0.
 */
package renretia.cryptedqrmobilereader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets a viewer read a file that IntentManager wrote in the app's cache folder. The provider is
 * not exported, so a viewer reads only the URI that its intent grants.
 */
public class CacheFileProvider extends ContentProvider {

	/**
	 * URIs built for viewers must carry this authority to be routed to this provider.
	 */
	static final String AUTHORITY = "renretia.cryptedqrmobilereader.files";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only the last segment counts, so URIs ending in /a/report.pdf and /report.pdf open the
		// same cache file; the mode argument is ignored and the descriptor is always read-only.
		return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
