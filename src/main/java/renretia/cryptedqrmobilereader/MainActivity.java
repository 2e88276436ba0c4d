/*
 * Verifies a device license at startup, loads an RSA public key, and then reads coded payloads
 * from a scanner activity or from NFC. Those payloads are decrypted where needed and split into
 * tagged, length-prefixed blocks: text, image, HTML, fingerprint template, face template and extra
 * images. The results go to ParametersActivity's static setters and to the display and face
 * activities. The static lifecycle value decides where each incoming intent is sent: 0 idle, 1
 * waiting for NFC, 3 waiting for the first code, 4 waiting for the second code, 2 decode finished.
 * A fingerprint image fetched by loader and a template read from a code can arrive in either
 * order; fpvalid and qrvalid record which came first, so the later arrival runs
 * controlloFingerprint.
 */
package renretia.cryptedqrmobilereader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bribetra.iengine.ansiiso.AnsiIso;
import com.bribetra.iengine.ansiiso.AnsiIsoException;
import com.bribetra.iengine.ansiiso.RawImage;
import com.bribetra.iengine.ansiiso.TemplateParameter;
import com.bribetra.iface.IFace;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MainActivity extends Activity {

	/**
	 * Application object that supplies both mCom and mBFService; initializeSessionWithKey fetches
	 * all three again before every reader session.
	 */
	private ComApp mComApp = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Filled by initializeSessionWithKey when the session key is set, then passed to every BF_
	 * call on mCom.
	 */
	public BFDeviceData deviceData = null;
	private BlueFinComService mBFService = null;
	/**
	 * Set only after Bluetooth is enabled, either immediately or through REQUEST_ENABLE_BT; the
	 * fingerprint button checks it before it touches mBFService.
	 */
	boolean bluetoothActived = false;
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	public static final int MESSAGE_STATE_CHANGE = 11;
	public static final int MESSAGE_DEVICE_NAME = 14;
	public static final int MESSAGE_TOAST = 15;
	public static final int MAX_FILE_SIZE = 10485760;
	/**
	 * Classpath resource path, read through readFileResource by controlloFingerprint before every
	 * match.
	 */
	private static final String LICENSE_FILE = "res/raw/ienginefp.lic";
	private ImageView imgView;
	/**
	 * Image bytes last returned by the reader in loader; controlloFingerprint converts them into a
	 * sample template.
	 */
	byte[] fprint = null;
	Bitmap bitmap = null;
	/**
	 * Lengths of the text and image blocks from the last decode; decodeOldQr keeps them across the
	 * two scans of a double code.
	 */
	int len = 0;
	int len1 = 0;
	/**
	 * First and second scanned parts of a double new-format code, joined into cryptedData once the
	 * second part arrives.
	 */
	byte[] cryptedData1 = null;
	byte[] cryptedData2 = null;
	int lenCrypt1 = 0;
	int lenCrypt2 = 0;
	/**
	 * NFC foreground-dispatch settings, built in onCreate only when the device reports NFC, and
	 * used in onResume and onPause.
	 */
	private static NfcAdapter mAdapter;
	private static PendingIntent mPendingIntent;
	private static IntentFilter[] mFilters;
	private static String[][] mTechLists;	
	private boolean hasNFC;
	/**
	 * Routing state read by resolveIntent, onResume, onPause and the NFC text watcher: 1 NFC read
	 * pending, 3 first code expected, 4 second code expected, 2 decode done, 0 idle.
	 */
	static int lifecycle;
	byte[] cryptedData = null;
	/**
	 * Assigned by the IMEI branch of the license check; the Bluetooth branch uses a local variable
	 * of the same name instead.
	 */
	private static String deviceID;
	/**
	 * Compared with the application id decrypted from the license file; any mismatch ends the
	 * process.
	 */
	private static String appid = "1";
	static String dg1 = "";
	private Button btconnectfpr, btreadqr, btreadoldqr, btfprint, btreadnfc;
	private static final int REQUEST_ENABLE_BT = 2;
	private AlertDialog alert;
	/**
	 * Becomes true once every expected part of a new-format code is in cryptedData, which allows
	 * RSA decoding to start.
	 */
	boolean fineScansione = false;
	/**
	 * Copied from the checkbox at the start of each decode, so the checkbox chooses single-code or
	 * two-code reading.
	 */
	static boolean DoubleQR = false;
	/**
	 * Makes resolveIntent use decodeOldQr instead of decodeNewQr; Reset clears it, so the old-code
	 * button sets it again after calling Reset.
	 */
	static boolean oldQR = false;
	/**
	 * Hidden channel for NFC results: setTagId writes here, and the watcher added in onCreate then
	 * runs decodeNfc.
	 */
	static EditText nfcdata;
	/**
	 * Text block of the last decode; during a double old-format code it holds the first code's
	 * text or image bytes until the second code is appended.
	 */
	static byte[] text;
	static CheckBox box;
	static ProgressBar progressbar;
	/**
	 * Plain record bytes being parsed, either RSA-decoded by decodeNewQr or the raw scanner bytes
	 * for old-format codes.
	 */
	byte[] command;
	int len2 = 0;
	/**
	 * Raw HTML block of the last decode; DisplayResult writes exactly these bytes to code.html.
	 */
	byte[] htmlByte = null;
	int len5 = 0;
	int len6 = 0;
	/**
	 * Templates taken from the code; templateFP stays set after a scan so that a later loader call
	 * can match against it.
	 */
	byte[] templateFP = null;
	byte[] templateFR = null;
	byte[] multipleImg = null;
	// CONSTANT for the PATH
	private static String filepath = Environment.getExternalStorageDirectory().getPath();

	/**
	 * Directory holding the license files, the public key and hwid.txt; onCreate creates it before
	 * anything is written.
	 */
	private static File mdir = new File(filepath + "/Renretia/License");
	private static final String pathPublicKey=filepath + "/Renretia/License/public_key.key";
	public static final String LICENSE_FACE = filepath + "/Renretia/License/iengine.lic";
	public static final String LICENSE_FACE2 = filepath + "/Renretia/License/2DMobileReaderFace.lic";
	private static final String LICENSE_ECODE = filepath + "/Renretia/License/ecode.lic";
	private static final String LICENSE_INIT=filepath + "/Renretia/License/2DMobileReader.lic";
	private static File mdirHtml = new File(filepath + "/Renretia/Html");

	// CONSTANT for the Crypted Ecode (placeholder: the 24-byte TDES license key goes here)
	public static final byte[] keyValue = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00 };

	private static final int REQUEST_CONNECT_DEVICE = 1;
	private BF_ComUtil mCom;
	/**
	 * fpvalid means a reader image is waiting for a code; qrvalid means a code template is waiting
	 * for a reader image. controlloFingerprint clears both, so each pair is matched once.
	 */
	boolean fpvalid = false;
	boolean qrvalid = false;	

	protected static final int STATIC_INTEGER_VALUE = 1;

	/**
	 * RSA key used by decodeNewQr for every 128-byte block; it stays null if key loading fails,
	 * and decoding then ends with error 1004.
	 */
	public static PublicKey publicKey;

	/**
	 * Sets up the screen and writes hwid.txt once. It then checks the license file against this
	 * device and loads the public key, wires the buttons and the NFC watcher, and prepares
	 * Bluetooth and NFC dispatch. Without a Bluetooth adapter the activity finishes before NFC is
	 * set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The directory must exist before hwid.txt is written below, otherwise FileOutputStream
		// fails and only a stack trace is printed.
		if (!mdir.exists()) {
			mdir.mkdirs();
		}
		mdir.setReadable(true);
		mdir.setWritable(true);

		setContentView(R.layout.activity_main);
		mComApp = (ComApp) getApplication();
		mCom = mComApp.getComUtil();
		MainActivity.box = ((CheckBox) findViewById(R.id.checkBox1));
		btreadqr = (Button) findViewById(R.id.btreadqr);
		btreadoldqr = (Button) findViewById(R.id.btreadoldqr);
		btfprint = (Button) findViewById(R.id.btreadfpr);
		btconnectfpr = (Button) findViewById(R.id.btconnectfpr);
		imgView = (ImageView) findViewById(R.id.image);
		btreadnfc = (Button) findViewById(R.id.btreadnfc);
		nfcdata = (EditText) findViewById(R.id.nfcdata);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		// Starts idle, so the resolveIntent call at the end of onCreate routes nothing until a
		// button sets a mode.
		lifecycle = 0;
		MainActivity.text = new byte[1];
		MainActivity.text[0] = 0;

		// create hardware ID txt
		try {
			// Written only when missing; the hwid menu item overwrites it at any time.
			File filehwid = new File(filepath + "/Renretia/License/hwid.txt");
			if (!filehwid.exists()) {
				String hwid = IFace.getInstance().getHardwareId();
				FileOutputStream stream = new FileOutputStream(filehwid);
				stream.write(hwid.getBytes());
				stream.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Clears results that ParametersActivity statics may hold from an earlier run in the same
		// process.
		resetParam();
		/* check license */
		try {
			// LICENSE_INIT, bound to the Bluetooth address, takes priority; LICENSE_ECODE, bound
			// to the IMEI, is the fallback; with neither present the app stops.
			File filelic=new File(LICENSE_INIT);
			if(filelic.exists()){
				byte[] ecodelic = new byte[(int) filelic.length()];
				BufferedInputStream buf = null;
				buf = new BufferedInputStream(new FileInputStream(filelic));
				buf.read(ecodelic, 0, ecodelic.length);
				buf.close();
				
				// The license must be at least 32 bytes long: bytes 8 to 23 hold the encrypted
				// device block and bytes 24 to 31 the encrypted application id, while bytes 0 to 7
				// are not read.
				byte[] blecriptato = new byte[16];
				System.arraycopy(ecodelic, 8, blecriptato, 0, 16);
				byte[] appidcriptato = new byte[8];
				System.arraycopy(ecodelic, 24, appidcriptato, 0, 8);
				
				// read ecode to determinate license			
				String deviceID = Settings.Secure.getString(getContentResolver(), "bluetooth_address");
				// The address is compared without colons, so its 17-character form becomes 12 hex
				// digits.
				deviceID=deviceID.replace(":", "");
				// Eight bytes are decrypted and unpadded, then byteArrayToDecString keeps one
				// digit per byte, so the id must be stored one digit per byte.
				byte[] appidarray = DecryptionUsingTDES(MainActivity.keyValue, appidcriptato);
				byte[] appidarr = RemovePaddingTDES(appidarray);
				String appidlic = byteArrayToDecString(appidarr);
				
				// Both 8-byte halves are decrypted together, and every byte is then inverted with
				// XOR 0xFF before the padding is stripped.
				byte[] blearray = DecryptionUsingTDES(MainActivity.keyValue, blecriptato);
				for (int i = 0; i < 16; i++) {
					blearray[i]=(byte)( blearray[i]^(byte)0xFF);
				}
				byte[] blearr = RemovePaddingTDES(blearray);
				// The hex form has two characters per byte, so substring(16) drops the first 8
				// unpadded bytes. For example, 14 unpadded bytes give 28 characters, and 12 are
				// left to compare with the 12-digit address.
				String blelic = byteArrayToHexString(blearr);
				blelic=blelic.substring(16);
				
				// The comparison ignores case by upper-casing both sides; ErrorVerif kills the
				// process, so on a mismatch the app id check never runs.
				if(!deviceID.toUpperCase().equals(blelic.toUpperCase()))
					ErrorVerif();
				if(!appid.equals(appidlic))
					ErrorVerif();
			}else{
				File filelic1=new File(LICENSE_ECODE);
				if (filelic1.exists()) {
					byte[] ecodelic = new byte[(int) filelic1.length()];
					BufferedInputStream buf = null;
					buf = new BufferedInputStream(new FileInputStream(filelic1));
					buf.read(ecodelic, 0, ecodelic.length);
					buf.close();

					// Same offsets as the Bluetooth license, but the 16-byte block holds the IMEI,
					// decrypted without the XOR step.
					byte[] imeicriptato = new byte[16];
					System.arraycopy(ecodelic, 8, imeicriptato, 0, 16);
					byte[] appidcriptato = new byte[8];
					System.arraycopy(ecodelic, 24, appidcriptato, 0, 8);
					// The IMEI is compared digit by digit with the decrypted block, which
					// byteArrayToDecString renders one digit per byte.
					TelephonyManager telephonyManager = ((TelephonyManager) getSystemService("phone"));
					deviceID = telephonyManager.getDeviceId();
					byte[] imeiarray = DecryptionUsingTDES(MainActivity.keyValue, imeicriptato);
					byte[] appidarray = DecryptionUsingTDES(MainActivity.keyValue, appidcriptato);
					byte[] appidarr = RemovePaddingTDES(appidarray);
					String appidlic = byteArrayToDecString(appidarr);
					byte[] imeiarr = RemovePaddingTDES(imeiarray);
					String imeilic = byteArrayToDecString(imeiarr);

					if (!deviceID.equals(imeilic))
						ErrorVerif();
					if (!appid.equals(appidlic))
						ErrorVerif();
				} else {
					ErrorVerif();
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		/* read public key */
		try {
			// A key file in the license directory overrides the one packaged as a classpath
			// resource. Either one must be an X.509 SubjectPublicKeyInfo encoding, as
			// X509EncodedKeySpec requires.
			byte[] cert = null;
			File file = new File(pathPublicKey);
			if (file.exists()) {
				cert = new byte[(int) file.length()];
				BufferedInputStream buf = null;
				buf = new BufferedInputStream(new FileInputStream(file));
				buf.read(cert, 0, cert.length);
				buf.close();
			} else {
				String pathPublicKeyDefault = "res/raw/public_key.key";
				cert = readFileResource(pathPublicKeyDefault);
			}

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(cert);
			MainActivity.publicKey = keyFactory.generatePublic(publicKeySpec);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (InvalidKeySpecException e1) {
			e1.printStackTrace();
		}

		// Every scan button calls Reset and resetParam before setting lifecycle, so results from
		// an earlier scan cannot mix with the new one.
		View.OnClickListener btManager = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btreadqr:
					Reset();
					resetParam();
					// The scanner returns through onNewIntent, and lifecycle 3 makes resolveIntent
					// treat the result as the first or only code.
					lifecycle = 3;
					AvviaScansione();

					break;
				case R.id.btreadnfc:
					if (hasNFC) {
						Reset();
						resetParam();
						// With lifecycle 1 the next tag intent goes to the nfc class; the progress
						// bar stays visible until decodeNfc hides it.
						lifecycle = 1;
						progressbar.setVisibility(ProgressBar.VISIBLE);
						if (!mAdapter.isEnabled())
							showAlert("", "NFC spento, si prega di accenderlo");
					}
					else
						showAlert("", "NFC non supportato");

					break;	
				case R.id.btreadoldqr:
					Reset();
					resetParam();
					oldQR = true;
					lifecycle = 3;
					AvviaScansione();
					break;
				case R.id.btreadfpr:
					// The check on bluetoothActived comes first, so mBFService, which openBtUtil
					// assigns, is not read while Bluetooth was never enabled.
					if (bluetoothActived == false || mBFService.getState() != BlueFinComService.STATE_CONNECTED) {
						showAlert("WARNING", "Please Connect Fingerprint first");
						return;
					} else {
						loader();
						break;
					}
				case R.id.btconnectfpr:
					Reset();
					// When Bluetooth is off, the enable request is answered in onActivityResult
					// under REQUEST_ENABLE_BT, which then calls openBtUtil.
					if (!mBluetoothAdapter.isEnabled()) {
						Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
					} else {
						bluetoothActived = true;
						openBtUtil();

					}
					break;

				default:
					break;
				}

			}

		};

		btreadqr.setOnClickListener(btManager);
		btreadoldqr.setOnClickListener(btManager);
		btfprint.setOnClickListener(btManager);
		btconnectfpr.setOnClickListener(btManager);
		btreadnfc.setOnClickListener(btManager);
		
		// Writing to nfcdata triggers decoding only while lifecycle is 1; Reset sets lifecycle to
		// 0 before it clears the field, so clearing never starts a decode.
		nfcdata.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (lifecycle == 1) {
					decodeNfc();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		// Shared dialog that initializeSessionWithKey shows when the reader utility is not
		// initialized or not connected.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.no_con);
		builder.setCancelable(false);
		builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		this.alert = builder.create();

		// Without a Bluetooth adapter the activity finishes here, so hasNFC keeps its default of
		// false and no NFC dispatch is configured.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			finish();
			return;
		}		
		PackageManager pm = getApplicationContext().getPackageManager();
		if (!pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
			hasNFC = false;
		} else {
			hasNFC = true;
			mAdapter = NfcAdapter.getDefaultAdapter(this);
			// FLAG_ACTIVITY_SINGLE_TOP delivers tag intents to this instance through onNewIntent
			// instead of starting a new activity.
			mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			// Matches TECH_DISCOVERED intents of any MIME type, and the tech lists accept tags
			// that expose either NfcB or NfcA.
			IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
			try {
				ndef.addDataType("*/*");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				throw new RuntimeException("fail", e);
			}
			mFilters = new IntentFilter[] { ndef, };
			mTechLists = new String[][] { new String[] { NfcB.class.getName() },
					new String[] { NfcA.class.getName() } };
			Intent intent = getIntent();
			try {
				resolveIntent(intent);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes the image bytes into a bitmap, turns it 180 degrees and shows it in the given view.
	 * Null, empty or undecodable input leaves the view unchanged, and any exception is shown as a
	 * short toast.
	 */
	public void setImage(byte[] temp_img, ImageView imgView) {
		if ((temp_img != null) && (temp_img.length > 0)) {

			try {
				Bitmap temp = BitmapFactory.decodeByteArray(temp_img, 0, temp_img.length);
				if (temp != null) {
					Matrix mat = new Matrix();
					// The matrix rotation is applied by createBitmap with filtering turned on, and
					// the result keeps the source width and height.
					mat.postRotate(180);
					Bitmap rotatedBMP = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), mat, true);

					System.gc();
					Drawable image = imgView.getDrawable();
					imgView.invalidateDrawable(image);
					image = new BitmapDrawable(rotatedBMP);
					imgView.setImageDrawable(image);
				}

			} catch (Exception ies) {

				Toast.makeText(this, ies.getMessage(), Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The settings item rebuilds the reader session and then powers off the reader. The hwid item
	 * writes the hardware id to hwid.txt and shows it both as returned and in upper case.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.action_settings:

			try {
				initializeSessionWithKey();
				if (mCom.BF_PowerOff(deviceData)) {
					result = true;
					showAlert(" ", "Fingerprint Device Disconnected");
					break;
				} else {
					showAlert(" ", "No device Connected");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.hwid:
			String hwid=IFace.getInstance().getHardwareId();
			
			
			File file=new File(filepath + "/Renretia/License/hwid.txt");
			FileOutputStream stream=null;
			try {
				stream = new FileOutputStream(file);
				stream.write(hwid.getBytes());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally {  
				try {
					if (stream != null)
						stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String txt = hwid + "\n\r"+" UPPER CASE : "+hwid.toUpperCase();
			showAlert("Hardware ID : ", txt);

		default:
			result = super.onMenuItemSelected(featureId, item);
		
		}
		return result;
	}

	/**
	 * Completes the two Bluetooth steps. A device chosen in DeviceListActivity is connected
	 * through mBFService, and a successful enable request continues to the device list through
	 * openBtUtil.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case REQUEST_CONNECT_DEVICE:
			if (resultCode == Activity.RESULT_OK) {
				BluetoothDevice device = null;
				String device_mac = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// getRemoteDevice throws IllegalArgumentException for a malformed address, so the
				// address is validated first and a bad one is ignored.
				if (BluetoothAdapter.checkBluetoothAddress(device_mac)) {
					device = mBluetoothAdapter.getRemoteDevice(device_mac);
				}
				if (device != null) {
					mBFService.connect(device);
					Log.d("MainAct", device_mac);
				}

			}

			break;
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				bluetoothActived = true;
				openBtUtil();
			} else {
				Toast.makeText(this, "Bluetooth cannot be enabled", Toast.LENGTH_LONG).show();
				bluetoothActived = false;
			}

		}
	}

	/**
	 * Does nothing but show a message when the service is already connected. Otherwise it takes
	 * the service from ComApp and opens the device list, whose choice arrives under
	 * REQUEST_CONNECT_DEVICE.
	 */
	public void openBtUtil() {
		if (mBFService != null && mBFService.getState() == BlueFinComService.STATE_CONNECTED) {
			if (mBFService.getState() == BlueFinComService.STATE_CONNECTED) {
				showAlert("", "Already Connected");
			}
		} else {
			mBFService = mComApp.getBFService();
			Intent intent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
		}
	}

	/**
	 * Sends an incoming intent by lifecycle: 1 goes to the nfc class, and 3 or 4 reads the scanner
	 * bytes from the BYTEDATA extra. Other states ignore the intent.
	 */
	void resolveIntent(Intent intent) throws UnsupportedEncodingException {
		if (lifecycle == 1) {
			new nfc(intent, this, this, progressbar);
		}else if(lifecycle == 3 || lifecycle == 4 ) {
			byte[] contents= intent.getByteArrayExtra("BYTEDATA");
			if(!oldQR){			
				decodeNewQr(contents);
			}else{
				// The hex round trip yields a fresh copy of the scanner bytes with identical
				// content, for example 61 00 giving "6100" and then 61 00 again.
				String strData = byteArrayToHexString(contents);
				command = new byte[strData.length() / 2];
				hexStrTOarray(strData, command);
				decodeOldQr(command);	
			}
		}
	}

	
	/**
	 * Lifecycle 2 means a decode has just finished, so the two-code checkbox is cleared for the
	 * next scan.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (lifecycle == 2)
			box.setChecked(false);
		// Skipped while lifecycle is 3 or 4, when a scan is in progress and the code result, not a
		// tag, is expected. onPause uses the same condition so that enable and disable stay
		// paired.
		if (lifecycle != 3 && lifecycle != 4)
			if (hasNFC) {
				mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
				try {
					resolveIntent(getIntent());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
	}

	/**
	 * Tag and scanner results arrive here. setIntent is not called, so getIntent in onResume still
	 * returns the launching intent.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		try {
			resolveIntent(intent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Foreground dispatch has to be disabled before the activity pauses, and this mirrors the
		// condition under which onResume enabled it.
		if (lifecycle != 3 && lifecycle != 4)
			if (hasNFC)
				mAdapter.disableForegroundDispatch(this);
	}

	/**
	 * Parses unencrypted codes made of records: one tag byte, a 3-byte big-endian length, then the
	 * data. A single code holds a 0x61 text record followed by a 0x75 image record. A double code
	 * is read in two calls, lifecycle 3 and then lifecycle 4, and the second code adds to the
	 * first.
	 */
	public void decodeOldQr(byte[] command) {
		//From Old Scan Button
		DoubleQR = box.isChecked();

		if (!DoubleQR) {
			// Text code
			if (command[0] == 0x61) {
				// The bytes are signed, so each shifted value is masked to remove sign extension.
				// For example, command[2] = 0x90 gives -112 << 8 = 0xFFFF9000, and the mask leaves
				// 0x9000.
				len = ((command[1] << 16) & 0x00FF0000) | ((command[2] << 8) & 0x0000FF00)
						| ((command[3] << 0) & 0x000000FF);
				text = new byte[len];
				for (int i = 0; i < len; i++) {
					text[i] = command[i + 4];
				}
				// Image code
				if (command[len + 4] != 0x75) {
					showAlert("Error Code 1075", "Code Format Error!");
					return;
				} else {
					// With len 5, text fills indexes 4 to 8, the image tag is at 9, its length is
					// at 10 to 12 and the image bytes start at 13, which is len + 8.
					len1 = ((command[len + 5] << 16) & 0x00FF0000) | ((command[len + 6] << 8) & 0x0000FF00)
							| ((command[len + 7] << 0) & 0x000000FF);

					ParametersActivity.setText(MainActivity.getAsciiString(text));
					ParametersActivity.setHasText(true);
					if (len1 > 0) {
						// The decoded bitmap is compressed again by setParamImage; a null bitmap
						// only sets hasImage to false.
						bitmap = BitmapFactory.decodeByteArray(command, len + 8, len1);
						setParamImage(bitmap);

					}

					DisplayResult();
					lifecycle = 2;
					return;

				}
			} else {
				showAlert("Error Code 1061", "Code Format Error!");
				return;
			}
		} else {
			if (lifecycle == 3) {
				if (command[0] != 0x61) {
					showAlert("Error Code 1061", "Code Format Error!");
				} else {
					len = ((command[1] << 16) & 0x00FF0000) | ((command[2] << 8) & 0x0000FF00)
							| ((command[3] << 0) & 0x000000FF);
					// A first code made only of the text record waits for the second code. If
					// neither this case nor the image-header case below applies, nothing happens
					// and lifecycle stays 3.
					if (len + 4 == command.length) {
						text = new byte[len];
						for (int i = 0; i < len; i++) {
							text[i] = command[i + 4];
						}
						lifecycle = 4;
						Toast.makeText(this, "PLEASE SCAN 2nd CODE", Toast.LENGTH_LONG).show();
						Intent intent1 = new Intent(this, RenretiaScanActivity.class);
						startActivity(intent1);
					} else if (len + 8 <= command.length) {
						text = new byte[len];
						for (int i = 0; i < len; i++) {
							text[i] = command[i + 4];
						}
						// Image
						if (command[len + 4] != 0x75) {
							showAlert("Error Code 1075", "Code Format Error!");
							return;
						} else {
							ParametersActivity.setText(MainActivity.getAsciiString(text));
							ParametersActivity.setHasText(true);
							len1 = ((command[len + 5] << 16) & 0x00FF0000) | ((command[len + 6] << 8) & 0x0000FF00)
									| ((command[len + 7] << 0) & 0x000000FF);

							// text is overwritten with the first part of the image, so that a 0x76
							// second code can be appended to these bytes and decoded as one image.
							if (len1 > 0) {
								text = new byte[len1];
								for (int i = 0; i < len1; i++) {
									text[i] = command[len + 8 + i];
								}
							}
							lifecycle = 4;
							Toast.makeText(this, "PLEASE SCAN 2nd CODE", Toast.LENGTH_LONG).show();
							Intent intent1 = new Intent(this, RenretiaScanActivity.class);
							startActivity(intent1);
						}
					}

				}
			} else if (lifecycle == 4) {
				// Second code: 0x6B continues the text and may carry an image, 0x76 continues the
				// image begun in the first code, and 0x75 is a complete image by itself.
				if (command[0] == 0x6B || command[0] == 0x75 || command[0] == 0x76) {

					if (command[0] == 0x6B) {
						len = ((command[1] << 16) & 0x00FF0000) | ((command[2] << 8) & 0x0000FF00)
								| ((command[3] << 0) & 0x000000FF);
						byte[] text1 = new byte[len + text.length];
						for (int i = 0; i < text.length; i++) {
							text1[i] = text[i];
						}
						for (int i = 0; i < len; i++) {
							text1[text.length + i] = command[i + 4];
						}
						ParametersActivity.setText(getAsciiString(text1));
						ParametersActivity.setHasText(true);
						// The image length is read at len + 5 to len + 7 of the second code, and
						// the image bytes start at len + 8, the same layout as the first record.
						len1 = ((command[len + 5] << 16) & 0x00FF0000) | ((command[len + 6] << 8) & 0x0000FF00)
								| ((command[len + 7] << 0) & 0x000000FF);
						if (len1 > 0) {
							bitmap = BitmapFactory.decodeByteArray(command, len + 8, len1);
							setParamImage(bitmap);

						}
						DisplayResult();
						lifecycle = 2;

					} else {
						len = ((command[1] << 16) & 0x00FF0000) | ((command[2] << 8) & 0x0000FF00)
								| ((command[3] << 0) & 0x000000FF);
						// The whole image is the first code's image bytes, now held in text,
						// followed by this code's data, and is decoded in one call.
						if (command[0] == 0x76) {
							byte[] text1 = new byte[len + text.length];
							for (int i = 0; i < text.length; i++) {
								text1[i] = text[i];
							}
							for (int i = 0; i < len; i++) {
								text1[text.length + i] = command[i + 4];
							}
							if (text1.length > 0) {
								bitmap = BitmapFactory.decodeByteArray(text1, 0, text1.length);
								setParamImage(bitmap);

							}

						} else {

							len1 = ((command[1] << 16) & 0x00FF0000) | ((command[2] << 8) & 0x0000FF00)
									| ((command[3] << 0) & 0x000000FF);
							if (len1 > 0) {
								bitmap = BitmapFactory.decodeByteArray(command, 4, len1);
								setParamImage(bitmap);
								
							}
						}
						// show to user if there is some text or image
						DisplayResult();
						lifecycle = 2;

					}

				} else {
					showAlert("Error Code 7576", "Code Format Error!");
					return;
				}
			}

		}
	}

	/**
	 * Collects one or two scanned parts into cryptedData, RSA-decodes them into command and walks
	 * the record chain. The chain is a 0x62 header, 0x61 text, 0x75 image, 0x60 HTML, 0x63
	 * fingerprint template, then an optional 0x77 face template and an optional 0x78 block of
	 * extra images. Depending on which templates are present, it then shows the results, asks for
	 * a fingerprint, matches one, or starts face recognition.
	 */
	public void decodeNewQr(byte[] contents) {
		DoubleQR = box.isChecked();

		if (!DoubleQR) {
			cryptedData = new byte[contents.length];
			System.arraycopy(contents, 0, cryptedData, 0, contents.length);
			fineScansione=true;

		} else {
			// In double mode the first part is kept and the scanner is opened again; the second
			// call, with lifecycle 4, joins both parts in scan order.
			if (lifecycle == 3) {
				cryptedData1 = new byte[contents.length];
				System.arraycopy(contents, 0, cryptedData1, 0, contents.length);
				lenCrypt1 = cryptedData1.length;
				fineScansione = false;
				lifecycle = 4;
				Toast.makeText(this, "PLEASE SCAN 2nd CODE", Toast.LENGTH_LONG).show();
				AvviaScansione();
			} else if (lifecycle == 4) {
				cryptedData2 = new byte[contents.length];
				System.arraycopy(contents, 0, cryptedData2, 0, contents.length);
				lenCrypt2 = cryptedData2.length;
				lifecycle = 2;

				cryptedData = new byte[lenCrypt1 + lenCrypt2];
				System.arraycopy(cryptedData1, 0, cryptedData, 0, lenCrypt1);
				System.arraycopy(cryptedData2, 0, cryptedData, lenCrypt1, lenCrypt2);
				fineScansione = true;
			}
		}
		
		if(fineScansione) {
			try {				
				
				lifecycle = 2;
				dg1 = "";
				bitmap = null;
				
				byte[] input = new byte[cryptedData.length];
				int sizeCommand = 0;

				// Integer division: only whole 128-byte blocks are decoded, so 300 input bytes
				// give 2 blocks and the last 44 bytes are ignored.
				for (int i = 0; i < cryptedData.length / 128; i++) {
					byte[] temp = new byte[128];
					System.arraycopy(cryptedData, i * 128, temp, 0, 128);
					byte[] buffer = DecryptionUsingRSA(MainActivity.publicKey, temp);
					// From the first block all leading zero bytes are stripped, which is possible
					// because a valid record begins with the non-zero 0x62. Each later block drops
					// its first byte and keeps 127.
					if (i == 0) {
						byte[] buffer2 = RemovePaddingRSA(buffer);
						System.arraycopy(buffer2, 0, input, sizeCommand, buffer2.length);
						sizeCommand = sizeCommand + buffer2.length;
					} else {
						System.arraycopy(buffer, 1, input, sizeCommand, 127);
						sizeCommand = sizeCommand + 127;
					}
				}
				// The example continues: if the first block decodes to 3 zero bytes and 125 data
				// bytes, two blocks give 125 + 127 = 252 bytes of command.
				command = new byte[sizeCommand];
				System.arraycopy(input, 0, command, 0, sizeCommand);

				// Start of command MODE CHECK
				if (command == null) {
					showAlert("Error Code 1001", "Code Format Error!");
					return ;
				}else if (command[0] != 0x62) {
					showAlert("Error Code 1062", "Code Format Error!");
					return ;
				}
				// tab mode
				int offset=0;
				// The 0x62 header chooses the text mode: length 0 puts the text record at offset
				// 4, and length 1 with value 1 puts it at offset 5 and reads the text as UTF-16BE.
				int len4 = ((command[1] << 16) & 0x00FF0000) | ((command[2] << 8) & 0x0000FF00)
						| ((command[3] << 0) & 0x000000FF);
				// Headers that pass this check but match neither case below leave offset at 0, for
				// example length 1 with value 2. The 0x61 check then sees the 0x62 byte at index 0
				// and reports error 1061.
				if (len4 != 1 && command[4] != 1 && len4 != 0) {
					showAlert("Error Code 6262", "Code Format Error!");
					return ;
				}
				if (len4 == 0) {
					offset=4;
				} 
				if (len4 == 1 && command[4] == 1)
					offset = 5;
				
				//populate the command of the offset
				if (command[offset + 0] != 0x61) {
					showAlert("Error Code 1061", "Code Format Error!");
					return;
				} else
					len = ((command[offset + 1] << 16) & 0x00FF0000) | ((command[offset + 2] << 8) & 0x0000FF00)
							| ((command[offset + 3] << 0) & 0x000000FF);
				// Image code
				if (command[offset + 4 + len] != 0x75) {
					showAlert("Error Code 1075", "Code Format Error!");
					return;
				} else
					len1 = ((command[offset + 5 + len] << 16) & 0x00FF0000) | ((command[offset + 6 + len] << 8) & 0x0000FF00)
							| ((command[offset + 7 + len] << 0) & 0x000000FF);
				// Each record header takes 4 bytes, so tags lie at offset, offset+4+len,
				// offset+8+len+len1, offset+12+len+len1+len2 and so on. The HTML tag follows the
				// image data.
				if (command[offset + 8 + len + len1] != 0x60) {
					resetParam();
					showAlert("Error Code 1060", "Code Format Error!");
					return;
				} else
					len2 = ((command[offset + 9 + len + len1] << 16) & 0x00FF0000)
							| ((command[offset + 10 + len + len1] << 8) & 0x0000FF00)
							| ((command[offset + 11 + len + len1] << 0) & 0x000000FF);

				// Template Fingerprint
				int len3;
				// Example: with offset 4, len 5 and all other blocks empty, the tags are at 4, 13,
				// 17 and 21, and a code of exactly 25 bytes ends after the fingerprint header.
				if (command[offset + 12 + len + len1 + len2] != 0x63) {
					resetParam();
					showAlert("Error Code 1063", "Code Format Error!");
					return;
				} else
					len3 = ((command[offset + 13 + len + len1 + len2] << 16) & 0x00FF0000)
							| ((command[offset + 14 + len + len1 + len2] << 8) & 0x0000FF00)
							| ((command[offset + 15 + len + len1 + len2] << 0) & 0x000000FF);

				text = new byte[len];
				for (int i = 0; i < len; i++) {
					text[i] = command[offset + 4 + i];
				}
				// FOR TAB MODE
				if (len > 0) {
					ParametersActivity.setHasText(true);
				}
				// Offset 4 means one byte per character through getAsciiString, while offset 5
				// means two bytes per character in UTF-16BE.
				if (offset == 0 || offset == 4) {
					ParametersActivity.setText(getAsciiString(text));
				}
				if (offset == 5) {
					ParametersActivity.setText(new String(text, "UTF-16BE"));
					System.out.println(new String(text, "UTF-16BE"));
				}

				if (len1 > 0) {

					// The image data starts right after the image header, at offset + 8 + len.
					bitmap = BitmapFactory.decodeByteArray(command, offset + 8 + len, len1);
					setParamImage(bitmap);

				}

				if (len2 > 0) {

					// Only the decoded string goes to ParametersActivity; DisplayResult writes the
					// raw htmlByte bytes to disk.
					htmlByte = new byte[len2];
					for (int i = 0; i < len2; i++) {
						htmlByte[i] = command[offset + 12 + len + len1 + i];
					}
					ParametersActivity.setHasHtml(true);
					byteArrayToHexString(htmlByte);
					ParametersActivity.setHtml(new String(htmlByte, "UTF-8"));
				}
				// check if there is fingerprint
				if (command.length == offset + 16 + len + len1 + len2 + len3) {

					// When the code ends exactly after the fingerprint template, there is no face
					// template: an empty template shows the results directly, and a non-empty one
					// is matched.
					if (len3 == 0) {
						DisplayResult();

					}
					if (len3 > 0) {
						templateFP = new byte[len3];
						for (int i = 0; i < len3; i++) {
							templateFP[i] = command[offset + 16 + len + len1 + len2 + i];
						}
						
						// Matching happens now if a reader image was captured first. Otherwise
						// qrvalid is set, and loader runs the match when the image arrives.
						if (!(fprint == null) && fpvalid == true) {
							int score = controlloFingerprint(fprint, templateFP);
							// A score above 1 counts as a match. The percentage is score / 100 in
							// integer division, so a score of 4521 is shown as 45%.
							if (score > 1) {
								showAlert("Match Ok", "User Verified with percentage: " + score / 100 + "%");
								DisplayResult();

							} else {
								showAlert("Match Failed", "User Not Verified with percentage: " + score / 100 + "%");
							}

						} else {
							qrvalid = true;
							showAlert(" ", "Please use fingerprint scanner for match ");
						}

					}
					return;
				}

				// locate the license for iFace

				File file2 = new File(LICENSE_FACE2);
				// The LICENSE_FACE2 file is preferred; LICENSE_FACE is used only when it is
				// missing. Both are checked for existence only later, when a face template has to
				// be used.
				if (!file2.exists())
					file2 = new File(LICENSE_FACE);

				// Template Face
				if (command[offset + 16 + len + len1 + len2 + len3] != 0x77) {
					// Past the fingerprint template the next byte must be the 0x77 face tag;
					// reaching this point means the code is longer than the template chain.
					resetParam();
					showAlert("Error Code 1077", "Code Format Error!");
					return;
				} else
					len5 = ((command[offset + 17 + len + len1 + len2 + len3] << 16) & 0x00FF0000)
							| ((command[offset + 18 + len + len1 + len2 + len3] << 8) & 0x0000FF00)
							| ((command[offset + 19 + len + len1 + len2 + len3] << 0) & 0x000000FF);

				// Any bytes after the face template must form one 0x78 block that ends exactly at
				// the end of the code. Extra bytes give error 1002, and missing bytes cause an
				// index exception that ends in error 1004.
				if (command.length > offset + 20 + len + len1 + len2 + len3 + len5) {
					// check if there's multiple image and copy it into htmlfolder
					if (command[offset + 20 + len + len1 + len2 + len3 + len5] != 0x78) {
						resetParam();
						showAlert("Error Code 1078", "Code Format Error!");
						return;
					} else
						len6 = ((command[offset + 21 + len + len1 + len2 + len3 + len5] << 16) & 0x00FF0000)
								| ((command[offset + 22 + len + len1 + len2 + len3 + len5] << 8) & 0x0000FF00)
								| ((command[offset + 23 + len + len1 + len2 + len3 + len5] << 0) & 0x000000FF);

					if (command.length > offset + 24 + len + len1 + len2 + len3 + len5 + len6) {
						resetParam();
						showAlert("Error Code 1002", " Consistency Error");
						return;
					}
					if (len6 > 0) {

						// copy image from multiple Arrays

						if (!mdirHtml.exists()) {
							mdirHtml.mkdirs();

						}
						mdirHtml.setReadable(true);
						mdirHtml.setWritable(true);
						int lenParz = 0;
						int numImg = 1;
						String nImg;
						int ii = 0;
						int lenImg = 0;
						// lenTag points at the last byte of the 0x78 header. Each image inside it
						// is a 3-byte length at ii+1 to ii+3 followed by the data at ii+4, with no
						// tag byte.
						int lenTag = offset + 23 + len + len1 + len2 + len3 + len5;

						// Example: len6 = 3+100+3+50 = 156 yields 1.jpg with 100 bytes and 2.jpg
						// with 50 bytes; ii and lenParz both advance by 3 plus the image length.
						while (lenParz < len6) {

							lenImg = 0;
							nImg = Integer.toString(numImg);
							lenImg = ((command[ii + (1) + lenTag] << 16) & 0x00FF0000)
									| ((command[ii + (2) + lenTag] << 8) & 0x0000FF00)
									| ((command[ii + (3) + lenTag] << 0) & 0x000000FF);
							multipleImg = new byte[lenImg];
							for (int i = 0; i < lenImg; i++) {
								multipleImg[i] = command[ii + (4) + lenTag + i];
							}

							// Images are numbered from 1 for each code and replace files of the
							// same name; higher-numbered files from an earlier, larger code are
							// left in place.
							File file_img = new File(mdirHtml + "/" + nImg + ".jpg");
							FileOutputStream stream = null;
							try {
								if (file_img.exists()) {
									file_img.delete();
								}
								stream = new FileOutputStream(file_img);
								stream.write(multipleImg);
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
								resetParam();
								showAlert("Error ", " Copy Image file error");
								return;
							} catch (IOException e) {
								e.printStackTrace();
								resetParam();
								showAlert("Error ", " Copy Image file error");
								return;
							} finally {
								try {
									if (stream != null)
										stream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							numImg++;
							lenParz = lenParz + 3 + lenImg;
							ii = ii + 3 + lenImg;
						}
					}
				}

				// Four outcomes: no templates shows the results, face only starts IFaceActivity,
				// fingerprint only runs or defers the match, and both match the fingerprint before
				// the face step.
				if ((len3 == 0)) {
					if (len5 == 0)
						DisplayResult();
					else {
						// Face recognition needs one of the two license files; without them the
						// hardware id is shown so that a license can be requested.
						if (!file2.exists()) {
							String hwid = IFace.getInstance().getHardwareId();
							showAlert("Error Code 7701", "License Not Found! \nPlease copy iengine.lic in: Internal Storage/Renretia/License" +
									"" + " \nYour HWID is: " + hwid );
							return;
						}
						templateFR = new byte[len5];
						for (int i = 0; i < len5; i++) {
							templateFR[i] = command[offset + 20 + len + len1 + len2 + len3 + i];
						}
						// IFaceActivity reads the template from ParametersActivity, so it must be
						// stored before the activity starts.
						ParametersActivity.setTemplate(templateFR);

						// Face Recognition
						Intent intentFR = new Intent(this, IFaceActivity.class);
						startActivity(intentFR);
					}

				} else {
					templateFP = new byte[len3];
					for (int i = 0; i < len3; i++) {
						templateFP[i] = command[offset + 16 + len + len1 + len2 + i];
					}
					if (len5 == 0) {

						if (!(fprint == null) && fpvalid == true) {
							int score = controlloFingerprint(fprint, templateFP);
							if (score > 1) {
								showAlert("Match Ok", "User Verified with percentage: " + score / 100 + "%");
								DisplayResult();

							} else {
								showAlert("Match Failed", "User Not Verified with percentage: " + score / 100 + "%");
							}
						} else {
							if (!(fprint == null) && fpvalid == true) {
								return;
							} else {
								qrvalid = true;
								showAlert(" ", "Please use fingerprint scanner for match ");
							}
						}
					} else {

						if (!file2.exists()) {
							String hwid = IFace.getInstance().getHardwareId();
							showAlert("Error Code 7701", "License Not Found! \nPlease copy iengine.lic in: Internal Storage/Renretia/License" +
									"" + " \nYour HWID is: " + hwid );
							return;
						}
						// Face Recognition
						if (!(fprint == null) && fpvalid == true) {
							// The face step starts only after a successful fingerprint match. When
							// the fingerprint is deferred, the face template is stored now, and
							// loader starts IFaceActivity after its own match.
							int score = controlloFingerprint(fprint, templateFP);
							if (score > 1) {
								showAlert("Fingerprint Match Ok",
										"User Verified with percentage: " + score / 100 + "%");
								templateFR = new byte[len5];
								for (int i = 0; i < len5; i++) {
									templateFR[i] = command[offset + 20 + len + len1 + len2 + len3 + i];
								}
								ParametersActivity.setTemplate(templateFR);
								Intent intentFR = new Intent(this, IFaceActivity.class);
								startActivity(intentFR);

							} else {
								showAlert("Fingerprint Match Failed",
										"User Not Verified with percentage: " + score / 100 + "%");
							}
						} else {
							qrvalid = true;
							templateFR = new byte[len5];
							for (int i = 0; i < len5; i++) {
								templateFR[i] = command[offset + 20 + len + len1 + len2 + len3 + i];
							}
							ParametersActivity.setTemplate(templateFR);
							showAlert(" ", "Please use fingerprint scanner for match ");
						}
					}
				}

			} catch (Exception e) {
				// Any exception in parsing, such as a truncated code indexing past the end or a
				// null key, clears the results and reports error 1004.
				e.printStackTrace();
				resetParam();
				showAlert("Error Code 1004", "Wrong Code!");
				return;
			}
		}

		return ;

	}

	/**
	 * Casts each signed byte to a char, so bytes 0x00 to 0x7F map to themselves. Sign extension
	 * turns 0x80 to 0xFF into U+FF80 to U+FFFF; for example 0xFF becomes U+FFFF.
	 */
	static String getAsciiString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();

		char b;
		try {
			for (int i = 0; i < bytes.length; i++) {
				b = (char) bytes[i];
				sb.append(b);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Parses two hex digits at a time into bytes and returns how many were written. bytes needs at
	 * least hex.length()/2 entries, and an odd-length string makes the last substring call throw.
	 */
	static int hexStrTOarray(String hex, byte[] bytes) {
		int j = 0;
		for (int i = 0; i < hex.length();) {
			bytes[j++] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
			i += 2;
		}
		return j;
	}

	/**
	 * Produces lowercase two-digit hex separated by spaces, for example 0x0A, 0xFF giving "0a ff".
	 */
	static String getHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if (b < 0x10)
				sb.append('0');
			sb.append(Integer.toHexString(b));
			if (i != bytes.length - 1) {
				sb.append(" ");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Adds a leading zero and keeps the last two characters, so 0x0A gives "00a" and then "0a",
	 * and 0xFF gives "0ff" and then "ff". Null or empty input gives an empty string.
	 */
	public String byteArrayToHexString(byte [] byteArray)
	 {
	   if (  byteArray == null || byteArray.length==0) return "";
	   StringBuffer sb = new StringBuffer(byteArray.length * 2);
	   for (int i = 0; i < byteArray.length; i++)
	   {
	     String hexString = "0" + Integer.toHexString(0xFF & byteArray[i]);
	     sb.append(hexString.substring(hexString.length() - 2));
	   }
	   return sb.toString();
	 }

	/**
	 * A title of exactly one space means no title is set. Any other value, including an empty
	 * string, is used as the title.
	 */
	public void showAlert(String title, String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
		if (!title.equals(" ")) {
			alertDialog.setTitle(title);
		}
		alertDialog.setMessage(msg);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertDialog.show();
	}

	/**
	 * Asks before fetching a fingerprint. START opens a new reader session and shows the captured
	 * image. It then either matches against a template already read from a code (qrvalid), or sets
	 * fpvalid and asks for the code. After a successful match it starts face recognition if a face
	 * template is stored.
	 */
	public void loader() {
		ProgressDialog loader = new ProgressDialog(this);
		loader.setTitle("Please Wait...");
		loader.setMessage("Download Fingerprint?");
		loader.setCancelable(false);
		loader.setButton(DialogInterface.BUTTON_POSITIVE, "START", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				try {					
					Reset();
					initializeSessionWithKey();
					fprint = mCom.BF_GetFPImg(deviceData);

					if (!(fprint == null) && fprint.length > 0) {
						setImage(fprint, imgView);
						if (!(templateFP == null) && qrvalid == true) {
							int score = controlloFingerprint(fprint, templateFP);
							if (score > 1) {
								showAlert("Match Ok", "User Verified with percentage: " + score / 100 + "%");
								if (ParametersActivity.getTemplate() == null)
									DisplayResult();
								else {
									// Face Recognition
									Intent intentFR = new Intent(MainActivity.this, IFaceActivity.class);
									startActivity(intentFR);
								}

							} else {
								showAlert("Match Failed", "User Not Verified with percentage: " + score / 100 + "%");
							}

						} else {
							fpvalid = true;
							showAlert(" ", "Please scan the fingerprint's 2-D code ");
							Reset();
						}

						dialog.dismiss();
					} else {
						showAlert("Error Code 6305", "Error while retrieving fingerprint! ");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showAlert("Error Code 6302", "Fingerprint Not Connected! ");
				}

			}
		});

		loader.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		loader.show();
	}

	/**
	 * Starts a fresh instance and then kills the process, so all static state, including lifecycle
	 * and publicKey, is rebuilt by onCreate.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		this.startActivity(intent);

		this.moveTaskToBack(true);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	/**
	 * Returns the match score between the image captured by the reader and the template from the
	 * code, or 0 when any step throws. The AnsiIso engine is licensed and initialized for each
	 * call and always terminated in finally.
	 */
	public int controlloFingerprint(byte[] fprint, byte[] templateFP) {
		qrvalid = false;
		fpvalid = false;
		imgView.setImageResource(R.drawable.ic_launcher);
		int score = 0;
		AnsiIso ansiiso = new AnsiIso();
		try {
			byte[] license = readFileResource(MainActivity.LICENSE_FILE);
			ansiiso.setLicenseContent(license, license.length);
			ansiiso.init();

			// template enroll
			byte[] isoTemplate = templateFP;

			// template sample
			RawImage img2 = ansiiso.convertBMP(fprint);
			// The captured image becomes a sample template, and the template from the code is
			// marked as left thumb before both are compared.
			byte[] isoTemplate2 = ansiiso.isoCreateTemplate(img2);

			ansiiso.isoSetTemplateParameter(isoTemplate, TemplateParameter.PARAM_FINGER_POSITION,
					AnsiIso.FingerPosition.LEFT_THUMB.ordinal());
			score = ansiiso.isoVerifyMatch(isoTemplate, isoTemplate2, 180);

		} catch (AnsiIsoException e) {

			e.printStackTrace();
		} catch (FileNotFoundException e) {
			showAlert("Error Code 6301", "License Not Found ");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ansiiso.terminate();
		}
		return score;
	}

	/**
	 * Reads the stream to its end in 64 KB chunks and returns every byte read.
	 */
	public static byte[] getBytesFromInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[0xFFFF];

		for (int len; (len = is.read(buffer)) != -1;)
			os.write(buffer, 0, len);

		os.flush();

		return os.toByteArray();
	}

	/**
	 * Looks up the path on the class loader, for example res/raw/public_key.key inside the
	 * package; a missing resource raises IOException instead of returning null.
	 */
	public byte[] readFileResource(String resourcePath) throws IOException {
		final InputStream is = getClass().getClassLoader().getResourceAsStream(resourcePath);

		if (is == null) {
			throw new IOException("cannot find resource: " + resourcePath);
		}

		return getBytesFromInputStream(is);
	}

	/**
	 * Gets mCom and mBFService from ComApp again, then sets the session key into a new deviceData.
	 * It requires an initialized utility and a connected service, and shows the shared alert if
	 * either is missing. The BF_ calls that follow use the deviceData created here.
	 */
	public void initializeSessionWithKey() {
		mComApp = (ComApp) getApplication();
		mCom = mComApp.getComUtil();
		mBFService = mComApp.getBFService();

		byte mKey[] = null;
		boolean res;

		if ((mCom == null) || !mCom.isIsInit()) {
			alert.show();
		} else if (mBFService.getState() != BlueFinComService.STATE_CONNECTED) {
			alert.show();
		} else {
			// placeholder: the 32-byte reader session key goes here
			mKey = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
					0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
					0x00, 0x00 };
			deviceData = new BFDeviceData();
			res = mCom.BF_SetSessionKey(mKey, deviceData);

			if (!res) {
				showAlert("Error Code 6304", "No response from reader while generating session key");
			} else if (!mCom.isSecure()) {
				showAlert("Error Code 6303", "Secure session not available");
			}

		}
	
	}

	/**
	 * lifecycle is cleared before nfcdata is emptied, because clearing the text fires the NFC
	 * watcher, which decodes only while lifecycle is 1.
	 */
	public void Reset() {
		lifecycle = 0;
		oldQR = false;
		fineScansione = false;
		progressbar.setVisibility(ProgressBar.INVISIBLE);
		progressbar.setProgress(0);
		nfcdata.setText("");
	}

	/**
	 * The scanner activity returns its result through onNewIntent, and lifecycle must be set
	 * beforehand so that resolveIntent routes the result.
	 */
	public void AvviaScansione() {

		Intent intent = new Intent(this, RenretiaScanActivity.class);
		startActivity(intent);
	}

	/**
	 * Decryption using RSA
	 */
	public byte[] DecryptionUsingRSA(PublicKey publicKey, byte[] input) {
		// With NoPadding, a public key in ENCRYPT_MODE performs the raw RSA public operation,
		// which recovers blocks produced with the matching private key. Each output is the full
		// modulus length, which is 128 bytes for the blocks used here, and any failure returns
		// null.
		String algorithm = "RSA/ECB/NoPadding";
		byte[] Dencrypted = null;
		try {

			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			Dencrypted = cipher.doFinal(input);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Dencrypted;
	}

	/**
	 * Skips every leading zero byte and returns the rest; a buffer made only of zeros makes the
	 * loop index past the end and throw.
	 */
	public byte[] RemovePaddingRSA(byte[] buffer) {
		int j = 0;
		while (buffer[j] == 0)
			j++;
		byte[] input = new byte[buffer.length - j];
		System.arraycopy(buffer, j, input, 0, buffer.length - j);

		return input;
	}

	/**
	 * Passes the template as an intent extra, whereas decodeNewQr and loader store it through
	 * ParametersActivity.setTemplate.
	 */
	public void matchFace(byte[] templateFR) {
		Intent intentFR = new Intent(this, IFaceActivity.class);
		intentFR.putExtra("template", templateFR);
		startActivity(intentFR);
	}

	/**
	 * Recompresses the bitmap as PNG, where the quality value has no effect because PNG is
	 * lossless, and stores the bytes. A null bitmap only clears hasImage.
	 */
	public void setParamImage(Bitmap bitmap) {
		if (bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			ParametersActivity.setHasImage(true);
			ParametersActivity.setImage(stream.toByteArray());
		} else {
			ParametersActivity.setHasImage(false);
		}
	}

	/**
	 * Clears every result field in ParametersActivity, including the NFC hex data, so that the
	 * next display shows only new data.
	 */
	public void resetParam() {
		ParametersActivity.setText(null);
		ParametersActivity.setImage(null);
		ParametersActivity.setHtml(null);
		ParametersActivity.setTemplate(null);
		ParametersActivity.setHasText(false);
		ParametersActivity.setHasImage(false);
		ParametersActivity.setHasHtml(false);
		ParametersActivity.setDatiNfc(null);
	}

	/**
	 * Text and image results open DisplayImgTxtActivity. HTML is written from htmlByte to
	 * code.html and opened with ACTION_VIEW, so both activities can start from one call.
	 */
	public void DisplayResult() {// show the code and the image just scanned or read
		if (ParametersActivity.getHasText() || ParametersActivity.getHasImage()) {
			Intent intentImgTxt = new Intent(this, DisplayImgTxtActivity.class);
			startActivity(intentImgTxt);
		}
		if (ParametersActivity.getHasHtml()) {
			// show the html in html file
			ParametersActivity.getHtml();
			if (!mdirHtml.exists()) {
				mdirHtml.mkdirs();
			}
			mdirHtml.setReadable(true);
			mdirHtml.setWritable(true);
			File file_html = new File(mdirHtml + "/code.html");
			FileOutputStream stream = null;
			try {
				if (file_html.exists()) {
					file_html.delete();
				}
				stream = new FileOutputStream(file_html);
				stream.write(htmlByte);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (stream != null)
						stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			Intent i = new Intent();
			i.setAction(android.content.Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(file_html), "text/html");
			startActivity(i);
		}
	}

	/**
	 * Takes the hex string that the nfc class left in ParametersActivity and turns it back into
	 * bytes. It unchecks the double-code box so the data decodes as a single code, and clears
	 * lifecycle and the NFC data before decoding.
	 */
	public void decodeNfc() {
		progressbar.setVisibility(ProgressBar.INVISIBLE);
		progressbar.setProgress(0);
		String n2 = ParametersActivity.getDatiNfc();
		byte[] dati = new byte[n2.length() / 2];
		hexStrTOarray(n2, dati);
		MainActivity.box.setChecked(false);
		lifecycle = 0;
		ParametersActivity.setDatiNfc(null);
		decodeNewQr(dati);

	}

	/**
	 * Entry point used from outside the activity; the text change fires the watcher that runs
	 * decodeNfc.
	 */
	public static void setTagId(String string) {

		nfcdata.setText(string);

	}
	/**
	 * Decrypts the input with TDES (ECB, no padding) using the given key.
	 * Returns null if decryption fails.
	 */
	public byte[] DecryptionUsingTDES(byte[] keyValue, byte[] input) {
		
		String algorithm = "DESede";
		String transformation = "DESede/ECB/NoPadding";
		byte[] Dencrypted = null;
		try {
			// DESedeKeySpec needs at least 24 key bytes, and ECB without padding needs input in
			// 8-byte multiples, which matches the 16-byte and 8-byte blocks in onCreate.
			DESedeKeySpec keySpec = new DESedeKeySpec(keyValue);
			new IvParameterSpec(new byte[8]);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
			SecretKey key = keyFactory.generateSecret(keySpec);
			Cipher decrypter = Cipher.getInstance(transformation);
			decrypter.init(Cipher.DECRYPT_MODE, key);
			Dencrypted = decrypter.doFinal(input);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return Dencrypted;
	}
	/**
	 * Strips the trailing 0x80 0x00... padding; returns null if the padding is invalid.
	 */
	public byte[] RemovePaddingTDES(byte[] data) {

		// Walks back from the end over zero bytes to the 0x80 marker (-128 as a signed byte) and
		// returns the bytes before it. For 31 32 33 80 00 00 00 00, j stops at 3 and three bytes
		// are returned. Any other non-zero byte first shows an alert and returns null.
		int j = data.length - 1;
		byte[] bs = null;
		while (data[j] != -128) {
			if (data[j] != 0) {
				showAlert("Error...", "Wrong Ecode License");
				return bs;
			}else{
				j--;
			}
		}
		bs = new byte[j];
		System.arraycopy(data, 0, bs, 0, j);

		return bs;
	}
	/**
	 * Does not return to its caller: after queuing the alert it moves the task back and kills the
	 * process.
	 */
	public void ErrorVerif(){
		showAlert("Error ", "License Ecode Not Found! Please use our License Manager app to obtain your license! ");
		moveTaskToBack(true);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}
	
	/**
	 * Keeps only the last hex digit of each byte, so 0x35 gives "5" and 0x07 gives "7". This gives
	 * one digit per byte whether the digit is stored as a character or as its numeric value.
	 */
	public String byteArrayToDecString(byte [] byteArray)
	 {
	   if (  byteArray == null || byteArray.length==0) 
		   return "";
	   StringBuffer sb = new StringBuffer(byteArray.length);
	   for (int i = 0; i < byteArray.length; i++)
	   {
	     String hexString = Integer.toHexString(0xFF & byteArray[i]);
	     sb.append(hexString.substring(hexString.length() - 1));
	   }
	   return sb.toString();
	 }
	

}
