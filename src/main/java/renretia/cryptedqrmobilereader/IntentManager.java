/*
 * Routes decoded barcode contents to a screen. displayData picks a handler by barcode type and
 * content type code. Each handler either restarts MainActivity with the contents as an extra, or
 * sends an ACTION_VIEW intent to another app. Packed files bound for another app are first written
 * to the cache folder by writeByteArrayToFile and then exposed through a CacheFileProvider content
 * URI. The display methods return 1 on success and 0 or -1 on failure, and the class is used
 * through the lazily created instance from get.
 */
package renretia.cryptedqrmobilereader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.brivovik.common.DefineCode;
import com.brivovik.common.code.type.ContentsType;
import com.brivovik.common.code.type.TypeFilePacking;
import com.brivovik.common.code.type.TypeText;
import com.brivovik.common.code.type.TypeUrl;
import com.brivovik.common.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IntentManager {

	private final static String TAG = IntentManager.class.getName();
	private static IntentManager mInstance = null;

	private IntentManager() {
	}

	/**
	 * The null check and the creation both sit inside the class lock, so concurrent first calls
	 * still build a single instance.
	 */
	public static IntentManager get() {
		synchronized (IntentManager.class) {
			if (mInstance == null) {
				mInstance = new IntentManager();
			}
		}

		return mInstance;
	}

	/**
	 * Returns -1 for null contents or for any pair of barcode type and content code not listed
	 * below; for example, a QR barcode with code 33 falls through both switches and yields -1.
	 * Otherwise it returns the handler's 1 or 0, and each cast relies on the content code matching
	 * the object's class.
	 */
	public int displayData(Activity activity, int nBarcodeType, ContentsType contents) {
		if (contents == null) return -1;

		int nRtn = -1;

		if (nBarcodeType == DefineCode.BARCODETYPE_QR) {
			switch (contents.getContentsType()) {
				case 2:
					nRtn = displayText(activity, (TypeText) contents);
					break;

				case 22:
					nRtn = displayUrl(activity, (TypeUrl) contents);
					break;
			}
		}

		else if (nBarcodeType == DefineCode.BARCODETYPE_BRIVOVIK) {
			switch (contents.getContentsType()) {
				case 33:
					nRtn = displayFilePacking(activity, (TypeFilePacking) contents);
					break;
			}
		}

		return nRtn;
	}

	// 통용 데이터 보여주기
	public int displayByteData(Activity activity, byte[] byteArray) {
		if (byteArray == null) return -1;

		// REORDER_TO_FRONT brings an existing MainActivity in the task to the top instead of
		// stacking a new one; the method returns 1 as soon as the intent is sent.
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("BYTEDATA", byteArray);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);

		return 1;
	}

	// File Packing
	public int displayFilePacking(Activity activity, TypeFilePacking contents) {
		int					nRtn = 1;

		String	strMime = contents.getMimeType();
		String	strExt	= contents.getFileExt();

		if (strExt == null) strExt = "bin";			// 확장자가 없으면 바이너리

		// For example, ".PNG" becomes "png" and ".tar.gz" becomes "gz", while an extension without
		// a leading dot is kept as given and is not lowercased.
		if (strExt.startsWith(".")) {				// . 이 붙었는지 확인
			if (!strExt.endsWith(".")) {			// .으로 끝나지 않으면 .뒤를 추출, 끝나면 바이너리
				strExt = strExt.substring(strExt.lastIndexOf(".") + 1).toLowerCase();
			} else strExt = "bin";
		}

		// Keeps the later "tmp." file name a single name inside the cache folder.
		if (strExt.indexOf('/') >= 0 || strExt.indexOf('\\') >= 0 || strExt.indexOf('\0') >= 0) {
			strExt = "bin";							// 경로 구분자가 포함되면 바이너리
		}

		if (strMime == null || strMime.length() < 1) {					// MimeType 이 없으면 아래와 같이 처리
			// For example, "pdf" is looked up in Android's MimeTypeMap; an unknown extension gives
			// null, so the generic binary type is used.
			strMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(strExt);
			if (strMime == null) {
				strMime = "application/octet-stream";
			}
		}

		try {
			// Only this exact pair of extension and MIME type stays inside the app: the whole
			// contents object goes to MainActivity and nothing is written to disk.
			if (strExt.equals("adc") && strMime.equals("adcode/renretia-binary")) {
				Intent intent = new Intent(activity, MainActivity.class);
				intent.putExtra("CONTENTS", contents);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(intent);
			} else {
				// The file stays in the app's own cache folder; the viewer reads it through
				// CacheFileProvider with a read grant for this one URI.
				if (writeByteArrayToFile(contents.getFileData(), activity.getCacheDir().getAbsolutePath(),
						"tmp." + strExt, true) < 0) {
					// A negative write result, such as for empty file data, returns 0 without
					// starting a viewer.
					return 0;
				}

				// The name is URI-encoded so that the path segment names the file just written;
				// every display overwrites the same tmp.<ext> file.
				Uri uri = Uri.parse("content://" + CacheFileProvider.AUTHORITY + "/" + Uri.encode("tmp." + strExt));

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, strMime);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			// Any failure, including having no app that can handle the intent, is reported as 0.
			nRtn = 0;
			Log.e(TAG, "" + e.getMessage());
		}

		return nRtn;
	}

	// URL
	public int displayUrl(Activity activity, TypeUrl contents) {
		int nRtn = 1;

		try {
			// A null or empty result from StringUtil.URLPath_Encoding sends nothing, yet the
			// method still returns 1.
			String modify = StringUtil.URLPath_Encoding(contents.getUrl());
			if (modify != null && modify.length() > 0) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(modify));
				int pos = modify.lastIndexOf(".");
				String ext = modify.substring(pos + 1);

				if (ext.equals("mp3")) {
					intent.setDataAndType(Uri.parse(modify), "audio/*");
				} else if (ext.equals("mp4")) {
					intent.setDataAndType(Uri.parse(modify), "video/*");
				}
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			nRtn = 0;
			Log.e(TAG, "" + e.getMessage());
		}

		return nRtn;
	}

	// 글자 보여주기
	public int displayText(Activity activity, TypeText contents) {
		int nRtn = 1;

		try {
			// Unlike the other MainActivity launches in this class, this one sets no reorder flag.
			Intent intent = new Intent(activity, MainActivity.class);
			intent.putExtra("CONTENTS", contents);
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() + "");
			nRtn = 0;
		}

		return nRtn;
	}

	/**
	 * Returns -1 for null or empty data, for a security error while creating the folder, or for a
	 * write failure. Returns 0 when the file exists and bOverWrite is false, and 1 after the bytes
	 * are written.
	 */
	public static int writeByteArrayToFile(byte[] byteArray, String toPath, String toFile, boolean bOverWrite) {
		int nRtn = 1;

		String strOutFile = toPath + "/" + toFile;
		if (byteArray == null || byteArray.length < 1) return -1;

		if (!bOverWrite) {
			if (new File(strOutFile).exists()) return 0;
		}

		try {
			File fToPath = new File(toPath);
			fToPath.mkdirs();
		} catch (SecurityException e) {
			Log.e(TAG, "" + e.getMessage());
			return -1;
		}

		FileOutputStream fos = null;
		try {
			// Opening with append set to false truncates any earlier file of the same name.
			fos = new FileOutputStream(strOutFile, false);
			fos.write(byteArray);
			fos.flush();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "" + e.getMessage());
			nRtn = -1;
		} catch (IOException e) {
			Log.e(TAG, "" + e.getMessage());
			nRtn = -1;
		} finally {
			// Errors on close are ignored, so the result depends only on the write and the flush.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}

		return nRtn;
	}
}
