/*
 * Runs the three decode managers under Robolectric, on frames from QrFrames and on a PNG served by
 * a content provider, and records whichever callback fires in an Outcome. The tests build code
 * messages with QrFrames.Message and check the parsed contents types, raw bytes, multi-item and
 * multilingual pages, volumes joined across frames, and the URL rules for QR text. run executes
 * each task as the app does, then drains the main looper so the result callback has arrived before
 * the assertions read the Outcome.
 */
package com.brivovik.common.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.brivovik.common.QrFrames;
import com.brivovik.common.QrFrames.Message;
import com.brivovik.common.code.DecodeResolver;
import com.brivovik.common.code.ResultFactory;
import com.brivovik.common.code.type.TypeFilePacking;
import com.brivovik.common.code.type.TypeMultiple;
import com.brivovik.common.code.type.TypeNameCard;
import com.brivovik.common.code.type.TypeText;
import com.brivovik.common.code.type.TypeUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The three decoders on camera frames and an image, through their callbacks as the app receives them. */
@RunWith(RobolectricTestRunner.class)
public class DecodeManagersTest {

    /** Records which callback ran and with what. */
    public static class Outcome implements IDecodeResultCallback, IDecodeResultByteCallback {
        /**
         * Name of the last callback that ran (succeed, failed or unknown), or null if none ran.
         */
        String call;
        /**
         * The object passed to that callback. One Outcome serves both the DecodeResult and
         * DecodeResultByte interfaces, so callers cast it.
         */
        Object result;

        private void set(String name, Object r) {
            call = name;
            result = r;
        }

        @Override public void onDecodeSucceed(DecodeResult r) { set("succeed", r); }
        @Override public void onDecodeFailed(DecodeResult r) { set("failed", r); }
        @Override public void onUnknownBarcode(DecodeResult r) { set("unknown", r); }
        @Override public void onDecodeSucceed(DecodeResultByte r) { set("succeed", r); }
        @Override public void onDecodeFailed(DecodeResultByte r) { set("failed", r); }
        @Override public void onUnknownBarcode(DecodeResultByte r) { set("unknown", r); }
    }

    /** Runs the task as the app does (execute) and delivers its result on the main looper. */
    static <T extends AsyncTask<PreviewFrame, Void, ?>> void run(T task, byte[] frame) throws Exception {
        // Frames must be QrFrames.WIDTH x QrFrames.HEIGHT, the size passed along with them.
        run(task, new PreviewFrame(frame, QrFrames.WIDTH, QrFrames.HEIGHT));
    }

    private static <T extends AsyncTask<PreviewFrame, Void, ?>> void run(T task, PreviewFrame frame) throws Exception {
        task.execute(frame);
        // get blocks until the background work is done, so the completion is already posted when
        // the looper is idled.
        task.get();
        // Delivers the completion callback on the main looper; without this the Outcome would
        // still be empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static DecodeResult qr(byte[] frame, Outcome outcome) throws Exception {
        QrCodeDecodeManager manager = new QrCodeDecodeManager();
        manager.setDecodeResultCallback(outcome);
        run(manager, frame);
        // For a blank frame the failed callback carries null, as a test below expects.
        return (DecodeResult) outcome.result;
    }

    static DecodeResult brivovik(byte[] frame, Outcome outcome) throws Exception {
        BrivovikDecodeManager manager = new BrivovikDecodeManager();
        manager.setDecodeResultCallback(outcome);
        run(manager, frame);
        return (DecodeResult) outcome.result;
    }

    @Test
    public void scanFrameHandsBackTheSymbolsExactBytes() throws Exception {
        byte[] data = new byte[256];
        // 255 - i covers every byte value once, high bytes first, so any byte that the text step
        // loses or alters shows up.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (255 - i);
        }
        Outcome outcome = new Outcome();
        BrivovikDecodeByteManager manager = new BrivovikDecodeByteManager();
        manager.setDecodeResultCallback(outcome);
        run(manager, QrFrames.frame(data));

        assertEquals("succeed", outcome.call);
        DecodeResultByte result = (DecodeResultByte) outcome.result;
        assertArrayEquals(data, result.getByteData());
        assertEquals(0xFF00, result.getErrorCode());
        // The 340 px symbol must be detected as more than 100 px wide.
        assertTrue(result.getDetectRect().width() > 100);
    }

    @Test
    public void framesWithoutACodeReportAFailedDecode() throws Exception {
        Outcome scan = new Outcome();
        BrivovikDecodeByteManager manager = new BrivovikDecodeByteManager();
        manager.setDecodeResultCallback(scan);
        run(manager, QrFrames.blank());
        assertEquals("failed", scan.call);
        // On a blank frame the byte decoder reports error type -1 and no bytes, the QR decoder a
        // null result, and the code decoder contents type -2.
        assertEquals(-1, ((DecodeResultByte) scan.result).getErrorType());
        assertNull(((DecodeResultByte) scan.result).getByteData());

        Outcome qr = new Outcome();
        assertNull(qr(QrFrames.blank(), qr));
        assertEquals("failed", qr.call);

        Outcome code = new Outcome();
        assertEquals(-2, brivovik(QrFrames.blank(), code).getContentsType());
        assertEquals("failed", code.call);
    }

    /** Serves one image, and like most providers has no "_data" column with a file path. */
    public static class ImageProvider extends ContentProvider {
        /**
         * Set before setupContentProvider registers the provider, and static because Robolectric
         * creates the instance itself.
         */
        static File image;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // With this single column, the decoder has to open the image as a stream through
            // openFile.
            MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
            cursor.addRow(new Object[] { image.getName() });
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void imageUriGivesTheContentsOfItsCode() throws Exception {
        byte[] message = new Message(2, 0).text(12, "Notice").text(201, "Doors open at 9").bytes();
        byte[] frame = QrFrames.frame(message);
        BufferedImage image = new BufferedImage(QrFrames.WIDTH, QrFrames.HEIGHT, BufferedImage.TYPE_BYTE_GRAY);
        // The frame's first WIDTH*HEIGHT bytes, its luma plane, fill the grey raster. The chroma
        // tail is not used, so the PNG holds just the symbol on grey.
        image.getRaster().setDataElements(0, 0, QrFrames.WIDTH, QrFrames.HEIGHT, frame);
        ImageProvider.image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        ImageIO.write(image, "png", ImageProvider.image);
        // Registers ImageProvider under the authority codes, which the URI below names.
        Robolectric.setupContentProvider(ImageProvider.class, "codes");
        PreviewFrame imageUri = new PreviewFrame(RuntimeEnvironment.getApplication(), Uri.parse("content://codes/code.png"));

        Outcome outcome = new Outcome();
        BrivovikDecodeManager manager = new BrivovikDecodeManager();
        manager.setDecodeResultCallback(outcome);
        // The parsing path must yield the TypeText of field 201, and the byte path below must
        // yield the exact message bytes.
        run(manager, imageUri);
        assertEquals("succeed", outcome.call);
        TypeText typeText = (TypeText) ((DecodeResult) outcome.result).getContensList().get(0);
        assertEquals("Doors open at 9", ReflectionHelpers.getField(typeText, "mText"));

        Outcome bytes = new Outcome();
        BrivovikDecodeByteManager byteManager = new BrivovikDecodeByteManager();
        byteManager.setDecodeResultCallback(bytes);
        run(byteManager, imageUri);
        assertEquals("succeed", bytes.call);
        assertArrayEquals(message, ((DecodeResultByte) bytes.result).getByteData());
    }

    @Test
    public void qrFrameOfPlainTextGivesTextTitledWithItsFirst20Characters() throws Exception {
        String text = "Meeting moved to room 4, Thursday 10:00";
        Outcome outcome = new Outcome();
        DecodeResult result = qr(QrFrames.frame(text), outcome);

        assertEquals("succeed", outcome.call);
        assertEquals(1, result.getContensList().size());
        TypeText typeText = (TypeText) result.getContensList().get(0);
        assertEquals(text, ReflectionHelpers.getField(typeText, "mText"));
        // The title is the text cut to its first 20 characters.
        assertEquals("Meeting moved to roo", ReflectionHelpers.getField(typeText, "mTitle"));
    }

    @Test
    public void codeFrameWithNameCardFilePackingAndTextGivesThoseTypes() throws Exception {
        byte[] file = "%PDF-1.4 tiny".getBytes(StandardCharsets.US_ASCII);
        // Field 11 carries the name, 16 the e-mail, and 15 phone numbers separated by ^, of which
        // the first is read back as the mobile number.
        byte[] card = new Message(1, 0).text(11, "Kim Minsu").text(15, "010-1234^010-9999")
                .text(16, "kim@example.org").text(22, "memo").bytes();
        // In this file-packing message, 13 is the file name, 14 the MIME type and 203 the file
        // bytes, as the getters below read back.
        byte[] packing = new Message(33, 0).num(11, 1).text(13, "plan").text(12, "pdf")
                .text(14, "application/pdf").field(203, 0, file).bytes();
        byte[] text = new Message(2, 0).text(12, "Notice").text(201, "Doors open at 9").bytes();
        byte[] multiple = new Message(18, 0).text(100, "(c) Issuer")
                .field(203, 0, card).field(203, 0, packing).field(203, 0, text).bytes();

        Outcome outcome = new Outcome();
        DecodeResult result = brivovik(QrFrames.frame(multiple), outcome);

        assertEquals("succeed", outcome.call);
        assertEquals(18, result.getContentsType());
        TypeMultiple all = (TypeMultiple) result.getContensList().get(0);
        assertEquals("(c) Issuer", all.getCopyRight());
        assertEquals(3, all.getFieldCount());
        TypeNameCard nameCard = (TypeNameCard) all.getFieldData(0);
        assertEquals("Kim Minsu", nameCard.getName());
        assertEquals("010-1234", nameCard.getMobilePhoneNumber());
        assertEquals("kim@example.org", nameCard.getEmail());
        TypeFilePacking filePacking = (TypeFilePacking) all.getFieldData(1);
        assertEquals("plan", filePacking.getFileName());
        assertEquals("application/pdf", filePacking.getMimeType());
        assertArrayEquals(file, filePacking.getFileData());
        TypeText typeText = (TypeText) all.getFieldData(2);
        assertEquals("Notice", ReflectionHelpers.getField(typeText, "mTitle"));
        assertEquals("Doors open at 9", ReflectionHelpers.getField(typeText, "mText"));

        // each item is encoded, and parcelled, as its own type
        assertEquals(3, all.getSubEncodingDataList().size());
        Parcel parcel = Parcel.obtain();
        all.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what writeToParcel wrote.
        parcel.setDataPosition(0);
        TypeMultiple copy = TypeMultiple.CREATOR.createFromParcel(parcel);
        assertEquals(3, copy.getFieldCount());
        assertEquals("plan", ((TypeFilePacking) copy.getFieldData(1)).getFileName());
        assertEquals("Doors open at 9", ReflectionHelpers.getField(copy.getFieldData(2), "mText"));
    }

    @Test
    public void volumesAreJoinedIntoTheContentsTheyCarry() throws Exception {
        byte[] whole = new Message(2, 0).text(12, "Long notice").text(201, "Part one, part two.").bytes();
        // The message bytes are split at the middle into two volumes of one page.
        int half = whole.length / 2;
        byte[][] parts = { Arrays.copyOfRange(whole, 0, half), Arrays.copyOfRange(whole, half, whole.length) };

        Outcome outcome = new Outcome();
        // Volume 2 arrives first. The result keeps type 28 of the volume message and reports 2
        // volumes, of which only number 2 has been read.
        DecodeResult first = brivovik(QrFrames.frame(volume(2, parts[1])), outcome);
        assertEquals(28, first.getContentsType());
        assertEquals(2, first.getContensList().get(0).getVolumeSize());
        assertArrayEquals(new int[] { 2 }, first.getContensList().get(0).getVolumeNumbersToIntArray());

        // A new manager decodes volume 1, so the volume read earlier must be kept outside the
        // first manager. With both volumes, the joined bytes parse as the text message.
        DecodeResult joined = brivovik(QrFrames.frame(volume(1, parts[0])), outcome);
        assertEquals(2, joined.getContentsType());
        TypeText typeText = (TypeText) joined.getContensList().get(0);
        assertEquals("Part one, part two.", ReflectionHelpers.getField(typeText, "mText"));
        assertEquals(2, typeText.getDecodedSize());
    }

    @Test
    public void qrTextOfAKnownSchemeOrAnAddressIsAUrlWithTheUrlPrefixStripped() {
        // A known scheme is kept, a URL: prefix is stripped, and a bare host is used as the URL
        // unchanged.
        assertEquals("tel:0101234", url("tel:0101234"));
        assertEquals("example.org/a b", url("URL:example.org/a b"));
        assertEquals("example.org", url("example.org"));
        ResultFactory.get().setResult("Tel:0101234");
        // Scheme matching is case-sensitive here: Tel: gives contents type 2, the type that text
        // messages get in this class, not a URL.
        assertEquals(2, DecodeResolver.get().getContentsInstance(1).get(0).getContentsType());
    }

    private static String url(String qrText) {
        // setResult must come before getContentsInstance, which classifies the text just set.
        ResultFactory.get().setResult(qrText);
        return ((TypeUrl) DecodeResolver.get().getContentsInstance(1).get(0)).getUrl();
    }

    private static byte[] volume(int number, byte[] part) {
        // Fields: 11 a shared id, 12 the volume number, 13 the count of 2, and 203 the part.
        return new Message(28, 0).text(11, "guid-7").num(12, number).num(13, 2).field(203, 0, part).bytes();
    }

    @Test
    public void multilingualTextPageGivesOneTextPerLanguageInItsCharacterSet() throws Exception {
        Charset korean = Charset.forName("EUC-KR");
        // Each field's language byte tells which character set decodes it, here 1 with EUC-KR
        // bytes and 0 with UTF-8. The page yields one text per language, in field order.
        byte[] page = new Message(23, 255).num(13, 1).num(14, 1)
                .field(201, 1, "안내".getBytes(korean)).field(203, 1, "입구는 왼쪽".getBytes(korean))
                .field(201, 0, "Guide".getBytes(StandardCharsets.UTF_8)).field(203, 0, "Entry on the left".getBytes(StandardCharsets.UTF_8))
                .bytes();

        DecodeResult result = brivovik(QrFrames.frame(page), new Outcome());

        assertEquals(2, result.getContensList().size());
        TypeText first = (TypeText) result.getContensList().get(0);
        assertEquals(1, first.getLanguage());
        assertEquals("안내", ReflectionHelpers.getField(first, "mTitle"));
        assertEquals("입구는 왼쪽", ReflectionHelpers.getField(first, "mText"));
        assertEquals("Entry on the left", ReflectionHelpers.getField(((TypeText) result.getContensList().get(1)), "mText"));
    }

    @Test
    public void codeOfUnknownTypeOrNoMessageIsAnUnknownBarcode() throws Exception {
        Outcome unknownType = new Outcome();
        // Type 99 is not parsed as any message type, so the unknown callback gets contents type
        // -1.
        brivovik(QrFrames.frame(new Message(99, 0).text(201, "?").bytes()), unknownType);
        assertEquals("unknown", unknownType.call);
        assertEquals(-1, ((DecodeResult) unknownType.result).getContentsType());

        Outcome notAMessage = new Outcome();
        // Text that does not parse as a message is reported as unknown too.
        brivovik(QrFrames.frame("plain words"), notAMessage);
        assertEquals("unknown", notAMessage.call);

        Outcome volumeOutOfItsCount = new Outcome();
        // Volume 3 of a count of 2 is rejected as unknown rather than collected.
        brivovik(QrFrames.frame(volume(3, new byte[] { 1, 2 })), volumeOutOfItsCount);
        assertEquals("unknown", volumeOutOfItsCount.call);
    }
}
