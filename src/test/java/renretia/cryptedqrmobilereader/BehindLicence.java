package renretia.cryptedqrmobilereader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Permission;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.util.Arrays;

/**
 * Starts MainActivity the way Android does, with System.exit trapped: without a licence file its
 * onCreate shows the licence alert and exits. Tests then set what onCreate sets after the check
 * (the issuer's public key) and drive the job's own methods. Also builds codes as an issuer does.
 */
public final class BehindLicence {

    /**
     * The test issuer's RSA-1024 key pair, from a fixed seed: the codes, and the QR symbols drawn of
     * them, are the same on every run.
     */
    public static final KeyPair ISSUER = newIssuer();

    private BehindLicence() {
    }

    private static KeyPair newIssuer() {
        try {
            SecureRandom seed = SecureRandom.getInstance("SHA1PRNG");
            seed.setSeed(2026);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, seed);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs MainActivity's onCreate up to its licence exit, then sets the issuer's public key. */
    public static MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        if (createUntilExit(controller) < 0) {
            throw new AssertionError("MainActivity started without a licence");
        }
        MainActivity.publicKey = ISSUER.getPublic();
        return controller.get();
    }

    /** Runs the activity's onCreate with System.exit trapped; the status it asked to exit with, or -1. */
    public static int createUntilExit(ActivityController<?> controller) {
        final int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("System.exit(" + status + ")");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            controller.create();
        } catch (SecurityException e) {
            // the licence check asked to exit
        } finally {
            System.setSecurityManager(null);
        }
        return exit[0];
    }

    /** One tag of a code: the tag byte, a 3-byte length, the value. */
    public static byte[] tag(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        out.write(value.length >> 16);
        out.write(value.length >> 8);
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    /** Concatenates the parts of a code. */
    public static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * Encrypts a code as the issuer does: 128-byte blocks, each the raw RSA private operation on a
     * block whose first byte is 0; block 0 carries the remainder, left-padded with zeros.
     */
    public static byte[] encrypt(byte[] plain) {
        RSAPrivateKey key = (RSAPrivateKey) ISSUER.getPrivate();
        int first = plain.length % 127 == 0 ? 127 : plain.length % 127;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int start = 0, end = first; start < plain.length; start = end, end += 127) {
            byte[] block = new byte[128];
            byte[] chunk = Arrays.copyOfRange(plain, start, end);
            System.arraycopy(chunk, 0, block, 128 - chunk.length, chunk.length);
            byte[] c = new BigInteger(1, block).modPow(key.getPrivateExponent(), key.getModulus()).toByteArray();
            byte[] fixed = new byte[128];
            int n = Math.min(c.length, 128);
            System.arraycopy(c, c.length - n, fixed, 128 - n, n);
            out.write(fixed, 0, 128);
        }
        return out.toByteArray();
    }
}
