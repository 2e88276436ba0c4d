/*
 * Drives MainActivity through an NFC read against the ContactlessCard shadow and checks both a
 * card that decodes and the alerts for failed reads. readCard loads the card with a 3-byte header
 * plus the code and the status the select answers with. It then delivers a tech-discovered Intent
 * and waits until either ParametersActivity holds the card data or an alert appears. After a good
 * read, decodeNfc must open DisplayImgTxtActivity showing the code's text. The static card data is
 * cleared before each read, so a leftover value cannot end the wait early.
 */
package renretia.cryptedqrmobilereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.widget.TextView;

import contactless.card.ContactlessCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Reads a code's data from an NFC card: select EF01, read its length, then its chunks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContactlessCard.class)
public class NfcCardTest {

    private static MainActivity readCard(byte tag, byte[] code, byte[] selectStatus) {
        // The length counts the 3 header bytes as well as the code: a 128-byte code gives 131,
        // written high byte first as 0x00, 0x83.
        int length = code == null ? 0 : 3 + code.length;
        ContactlessCard.insert(code == null ? null
                : BehindLicence.join(new byte[] {tag, (byte) (length >> 8), (byte) length}, code), selectStatus);
        MainActivity main = BehindLicence.startMain();
        ShadowAlertDialog.reset();
        // lifecycle is a static on MainActivity and is set to 1 before the NFC Intent arrives, so
        // no earlier test's value carries into this read.
        MainActivity.lifecycle = 1;
        // The mock tag offers only ISO_DEP, with one extras Bundle for that single technology, as
        // createMockTag needs one per technology.
        Tag card = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.ISO_DEP},
                new Bundle[] {new Bundle()}, 0L);
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card);
        ParametersActivity.setDatiNfc(null);
        try {
            main.resolveIntent(intent);
            // The read runs off the main thread, so the loop sleeps 10 ms and runs posted
            // main-looper work on each pass, giving up after 500 passes (about 5 seconds) if
            // neither data nor an alert shows up.
            for (int i = 0; i < 500 && ParametersActivity.getDatiNfc() == null
                    && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
        } catch (Exception e) {
            // Wrapping the checked exceptions lets readCard be called without a throws clause
            // while still failing the test.
            throw new AssertionError(e);
        }
        return main;
    }

    private static String alertMessage() {
        ShadowAlertDialog alert = Shadow.extract(ShadowAlertDialog.getLatestAlertDialog());
        return alert.getMessage().toString();
    }

    @Test
    public void cardWithEncryptedCodeShowsItsText() {
        String text = "A card holder's text, long enough that the card file takes more than one chunk of"
                + " one hundred and ninety-two bytes to read from the card. ".repeat(3);
        byte[] code = BehindLicence.encrypt(BehindLicence.join(BehindLicence.tag(0x62, new byte[0]),
                BehindLicence.tag(0x61, text.getBytes()), BehindLicence.tag(0x75, new byte[0]),
                BehindLicence.tag(0x60, new byte[0]), BehindLicence.tag(0x63, new byte[0])));

        // A select answered with 90 00 lets the read go on to the length and the chunks.
        MainActivity main = readCard((byte) 0x22, code, new byte[] {(byte) 0x90, 0x00});
        assertNotNull("the card was not read", ParametersActivity.getDatiNfc());
        main.decodeNfc();

        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(DisplayImgTxtActivity.class.getName(), shown.getComponent().getClassName());
        DisplayImgTxtActivity screen = Robolectric.buildActivity(DisplayImgTxtActivity.class, shown).setup().get();
        // The screen shows spaces as non-breaking spaces, so they are turned back before comparing
        // with the trimmed source text.
        assertEquals(text.trim(), ((TextView) screen.findViewById(R.id.txData)).getText().toString()
                .replace('\u00a0', ' ').trim());
    }

    @Test
    public void cardErrorsAreShown() {
        // Answering the select with 6A 82 stops the read with the selection alert, whatever the
        // file holds.
        readCard((byte) 0x22, new byte[128], new byte[] {0x6A, (byte) 0x82});
        assertEquals("Status Word Error - Digital Photo Selection", alertMessage());

        // The select succeeds, but a first header byte of 0x21 instead of 0x22 ends the read with
        // "Data Format Unknown".
        readCard((byte) 0x21, new byte[128], new byte[] {(byte) 0x90, 0x00});
        assertEquals("Data Format Unknown", alertMessage());

        // the card leaves the field: no data is kept
        readCard((byte) 0x22, null, new byte[] {(byte) 0x90, 0x00});
        assertEquals("Card Reading Error - Tag was lost.", alertMessage());
        assertNull(ParametersActivity.getDatiNfc());
    }
}
