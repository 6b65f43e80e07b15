/*
 * Encrypts stack trace text into "prefix + Base64 IV + ':' + Base64 ciphertext": the UTF-8 bytes
 * are gzipped, then sealed with AES-GCM under a 16-byte key taken from a SHA-256 of the joined
 * seed strings. decrypt reverses those steps in the opposite order. sha256Hex gives the lowercase
 * hex digest used alongside the encrypted trace.
 */
package game.render;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts crash stacktraces with AES-GCM under a key derived from a fixed embedded seed.
 * The key is embedded, so this only makes stacktraces non-human-readable; it is not secure against reverse engineering.
 */
final class StacktraceCipher {

    /**
     * decrypt returns null for any text that does not start with this prefix.
     */
    private static final String PAYLOAD_PREFIX = "R5CR1:";

    /**
     * GCM appends a 128-bit tag to the ciphertext, and decryption throws if the IV, data or key do
     * not match it.
     */
    private static final int GCM_TAG_BITS = 128;
    /**
     * A fresh random 12-byte IV is drawn on each call, so encrypting the same trace twice gives
     * different output.
     */
    private static final int IV_LENGTH = 12;

    private static final String KEY_SEED_ONE = "RandaloCrash::";
    private static final String KEY_SEED_TWO = "PixelChaos::";
    private static final String KEY_SEED_THREE = "Stacktrace::";
    private static final String KEY_SEED_FOUR = "crash-host.example::2026";

    private StacktraceCipher() {}

    /**
     * Null gives null; crypto and IO errors are rethrown as RuntimeException, which
     * writeCrashReport catches.
     */
    static String encrypt(String plain) {
        if (plain == null) return null;
        try {
            byte[] key = deriveKey();
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);

            // Compression has to come before encryption, because the ciphertext would not
            // compress.
            byte[] plainBytes = gzip(plain.getBytes(StandardCharsets.UTF_8));

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(GCM_TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(plainBytes);

            // The standard Base64 alphabet has no ':', so the single colon separates the two parts
            // without ambiguity.
            return PAYLOAD_PREFIX + base64Encode(iv) + ":" + base64Encode(encrypted);
        } catch (GeneralSecurityException | IOException e) {
            throw new RuntimeException("Failed to encrypt crash stacktrace", e);
        }
    }

    private static String decrypt(String text) {
        if (text == null || !text.startsWith(PAYLOAD_PREFIX)) return null;
        try {
            String payload = text.substring(PAYLOAD_PREFIX.length());
            int sep = payload.indexOf(':');
            // The separator must have at least one character on each side; for example ":abc" and
            // "abc:" are both rejected.
            if (sep <= 0 || sep >= payload.length() - 1) throw new GeneralSecurityException("Invalid encrypted crash payload");

            byte[] iv = base64Decode(payload.substring(0, sep));
            byte[] encrypted = base64Decode(payload.substring(sep + 1));
            if (iv.length != IV_LENGTH) throw new GeneralSecurityException("Invalid IV length");

            byte[] key = deriveKey();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(GCM_TAG_BITS, iv));
            byte[] gz = cipher.doFinal(encrypted);
            byte[] plainBytes = gunzip(gz);

            return new String(plainBytes, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException e) {
            throw new RuntimeException("Failed to decrypt crash stacktrace", e);
        }
    }

    static String sha256Hex(String text) {
        // Null gives an empty string instead of a hash.
        if (text == null) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length << 1);
            for (byte b : bytes) {
                int v = b & 0xFF;
                // Pads single-digit bytes, so 0x0A becomes "0a", which keeps the output at exactly
                // 64 characters.
                if (v < 16) sb.append('0');
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Failed to hash crash stacktrace", e);
        }
    }

    /**
     * Recomputed on each call with the same result; the first 16 of the 32 digest bytes form an
     * AES-128 key.
     */
    private static byte[] deriveKey() throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest((KEY_SEED_ONE + KEY_SEED_TWO + KEY_SEED_THREE + KEY_SEED_FOUR).getBytes(StandardCharsets.UTF_8));
        byte[] key = new byte[16];
        System.arraycopy(hash, 0, key, 0, key.length);
        return key;
    }

    private static String base64Encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] base64Decode(String text) {
        return Base64.getDecoder().decode(text);
    }

    private static byte[] gzip(byte[] data) throws IOException {
        // Empty input gives an empty array, not a gzip stream; gunzip mirrors this, so an empty
        // trace round-trips to "".
        if (data == null || data.length == 0) return new byte[0];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        try (GZIPOutputStream gos = new GZIPOutputStream(bos)) {
            gos.write(data);
        }
        return bos.toByteArray();
    }

    private static byte[] gunzip(byte[] gzipped) throws IOException {
        if (gzipped == null || gzipped.length == 0) return new byte[0];
        // Only a starting capacity, at least 128 bytes and otherwise twice the compressed size;
        // the stream grows as needed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(128, gzipped.length << 1));
        try (GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(gzipped))) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = gis.read(buf)) >= 0) {
                // Zero-length reads are skipped, and the loop ends only when read returns -1 at
                // end of stream.
                if (n == 0) continue;
                bos.write(buf, 0, n);
            }
        }
        return bos.toByteArray();
    }
}
