/*
 * Checks the result screens, which take their content from static fields on ParametersActivity
 * instead of from Intent extras. DisplayImgTxtActivity shows text and a picture, speaks the text
 * through TextToSpeech and opens ZoomImageActivity on a double tap. With no text and no image it
 * shows a face-match result instead. DisplayHtmlActivity loads the HTML into a WebView and returns
 * to MainActivity on back. Every test starts from cleared static state and fills in only what it
 * needs.
 */
package renretia.cryptedqrmobilereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;

/** The result screens: text and image with speech and zoom, the face result, HTML. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    /**
     * The result fields are statics that outlive each test, so they are cleared first to stop one
     * test's content from showing up on another test's screen.
     */
    @Before
    public void clearResult() {
        ParametersActivity.setText(null);
        ParametersActivity.setImage(null);
        ParametersActivity.setHtml(null);
        ParametersActivity.setHasText(false);
        ParametersActivity.setHasImage(false);
        ParametersActivity.setHasHtml(false);
    }

    /**
     * Fills a bitmap with one colour and encodes it as lossless PNG, so a decoded pixel equals the
     * colour given; other tests reuse this helper by package access.
     */
    static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void textAndImageShowSpeakAndZoom() {
        ParametersActivity.setText("first line\nsecond <line>");
        ParametersActivity.setHasText(true);
        ParametersActivity.setImage(png(30, 20, Color.BLUE));
        ParametersActivity.setHasImage(true);

        DisplayImgTxtActivity screen = Robolectric.setupActivity(DisplayImgTxtActivity.class);
        TextView text = screen.findViewById(R.id.txData);
        // The text comes back with its line break and angle brackets intact, so it is not parsed
        // as markup; only the non-breaking spaces the screen puts in for spaces are turned back.
        assertEquals("first line\nsecond <line>", text.getText().toString().replace('\u00a0', ' '));
        ImageView image = screen.findViewById(R.id.image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Speech works only once the engine reports a successful init, so the test fires onInit
        // itself before pressing the speak button.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        screen.findViewById(R.id.btnParla).performClick();
        // What is spoken is the text as shown, non-breaking spaces included.
        assertEquals(text.getText().toString(), shadowOf(tts).getLastSpokenText());

        // one tap does nothing; a second within 250 ms opens the zoom screen with the same picture
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        screen.zoomImage(image);
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.zoomImage(image);
        Intent zoom = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        ZoomImageActivity zoomed = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup().get();
        Bitmap big = ((BitmapDrawable) ((ImageView) zoomed.findViewById(R.id.image)).getDrawable()).getBitmap();
        // Width 30 and a blue pixel show the zoom screen decodes the same PNG, not a scaled or
        // blank copy.
        assertEquals(30, big.getWidth());
        assertEquals(Color.BLUE, big.getPixel(5, 5));
    }

    @Test
    public void faceResultShowsWhenThereIsNoContent() {
        // The match value is set while text and image are both cleared, so the screen falls back
        // to the face result: 55 gives the verified text with the ok drawable.
        ParametersActivity.setMatchFace(55);
        DisplayImgTxtActivity verified = Robolectric.setupActivity(DisplayImgTxtActivity.class);
        assertEquals("USER\u00a0VERIFIED", ((TextView) verified.findViewById(R.id.txData)).getText().toString());
        assertEquals(R.drawable.ok, shadowOf(((ImageView) verified.findViewById(R.id.image)).getDrawable())
                .getCreatedFromResId());

        // A value of 30 gives the denied text on a freshly created screen.
        ParametersActivity.setMatchFace(30);
        DisplayImgTxtActivity denied = Robolectric.setupActivity(DisplayImgTxtActivity.class);
        assertEquals("USER\u00a0DENIED", ((TextView) denied.findViewById(R.id.txData)).getText().toString());
    }

    @Test
    public void htmlScreenLoadsTheHtmlAndGoesBack() {
        String html = "<html><head><meta charset=\"UTF-8\"></head><body>Hello</body></html>";
        ParametersActivity.setHtml(html);
        ParametersActivity.setHasHtml(true);

        DisplayHtmlActivity screen = Robolectric.setupActivity(DisplayHtmlActivity.class);
        ShadowWebView web = shadowOf((android.webkit.WebView) screen.findViewById(R.id.localBrowser));
        assertEquals(html, web.getLastLoadData().data);
        // The WebView gets the HTML unchanged, and its MIME type names UTF-8.
        assertTrue(web.getLastLoadData().mimeType.contains("utf-8"));

        // Back does not just finish; it starts MainActivity explicitly.
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf((Activity) screen).getNextStartedActivity().getComponent().getClassName());
    }
}
