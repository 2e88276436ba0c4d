// Stand-in for a contactless (ISO-DEP) card that holds a code's data in its file EF01: a Robolectric
// shadow of IsoDep, so that IsoDep.get(tag) hands back this card for any tag. It answers SELECT with
// the status word it is given, and READ BINARY (offset in P1/P2, length in Le) with that much of the
// file, then 90 00. A run registers it with @Config(shadows = ContactlessCard.class) and gives it
// its file with insert; with no file the card is out of the field, and a command loses the tag.
package contactless.card;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;
import java.util.Arrays;

@Implements(IsoDep.class)
public class ContactlessCard extends ShadowIsoDep {
    private static byte[] ef01;
    private static byte[] selectStatus;

    /** Gives the card its file EF01 (null: no card) and the status word it answers SELECT with (90 00: found). */
    public static void insert(byte[] file, byte[] selectStatusWord) {
        ef01 = file;
        selectStatus = selectStatusWord;
    }

    @Implementation
    protected static IsoDep get(Tag tag) {
        // Returns a card for any tag, whereas Android's IsoDep.get returns null for a tag that
        // lacks IsoDep.
        return Shadow.newInstanceOf(IsoDep.class);
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] apdu) throws IOException {
        // Skips Android's check that connect() was called first.
        if (ef01 == null) {
            throw new TagLostException("Tag was lost.");
        }
        if (apdu[1] == (byte) 0xA4) {
            return selectStatus;
        }
        int offset = ((apdu[2] & 0xFF) << 8) | (apdu[3] & 0xFF);
        byte[] data = Arrays.copyOfRange(ef01, offset, offset + (apdu[4] & 0xFF));
        byte[] answer = Arrays.copyOf(data, data.length + 2);
        answer[data.length] = (byte) 0x90;
        return answer;
    }
}
