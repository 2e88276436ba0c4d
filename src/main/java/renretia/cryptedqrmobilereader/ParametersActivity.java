/*
 * A static, process-wide store through which screens and worker code share a result. It holds
 * templates, an image, text, HTML, a face match score, flags for which parts are present, and the
 * NFC data string that the nfc reader sets on the UI thread. Nothing is synchronized, and each
 * value stays until it is overwritten or the process ends.
 */
package renretia.cryptedqrmobilereader;

public class ParametersActivity {

	public static byte[] template;
	public static byte[] userTemplate;
	public static byte[] image;
	public static float  matchFace;

	public static boolean faceOK;
	public static boolean hasImage;
	public static boolean hasText;
	public static boolean hasHtml;

	public static String  datiNfc;



	public static String text;
	public static String html;
	public static String licFace;

	public static byte[] getTemplate()
	{
		return template;
	}
	public static void setTemplate(byte[] val)
	{
		template=val;
	}

	public static byte[] getUserTemplate()
	{
		return userTemplate;
	}
	public static void setUserTemplate(byte[] val)
	{
		userTemplate=val;
	}

	public static byte[] getImage()
	{
		return image;
	}
	public static void setImage(byte[] val)
	{
		image=val;
	}

	public static String getText()
	{
		return text;
	}
	public static void setText(String val)
	{
		text=val;
	}

	public static String getHtml()
	{
		return html;
	}
	public static void setHtml(String val)
	{
		html=val;
	}
	public static boolean getHasImage()
	{
		return hasImage;
	}
	/**
	 * The boolean setters take a boxed Boolean, so passing null throws a NullPointerException when
	 * the value is unboxed.
	 */
	public static void setHasImage(Boolean val)
	{
		hasImage=val;
	}

	public static boolean getHasText()
	{
		return hasText;
	}
	public static void setHasText(Boolean val)
	{
		hasText=val;
	}

	public static boolean getHasHtml()
	{
		return hasHtml;
	}
	public static void setHasHtml(Boolean val)
	{
		hasHtml=val;
	}
	public static String getDatiNfc() {return datiNfc;}
	public static void setDatiNfc(String val)
	{datiNfc=val;}
	public static float getMatchFace() {return matchFace;}
	public static void setMatchFace(float val)
	{matchFace=val;}


}
