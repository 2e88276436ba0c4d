package renretia.cryptedqrmobilereader;

/**
 * Session data of the fingerprint reader: BF_ComUtil.BF_SetSessionKey fills it, the later commands send it.
 */
public class BFDeviceData {

    /** Session id the reader gave for the session key; empty until a session is set. */
    public byte[] sessionId = new byte[0];
}
