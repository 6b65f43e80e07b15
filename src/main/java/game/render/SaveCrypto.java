/*
 * Wraps save text in AES-GCM encryption, tagged with a version prefix, and unwraps it again.
 * encrypt always writes the V2 form: the UTF-8 text is gzip-compressed, encrypted under a fresh
 * random 12-byte IV, and written as prefix, Base64 IV, ':' and Base64 ciphertext.
 * openDecryptedStream accepts V1 (uncompressed) and V2 payloads. It checks their layout and IV
 * length, decrypts them, and for V2 returns a gunzipping stream; decrypt reads that stream fully
 * into a String. The key is rebuilt from the same fixed parts on every call, so no state is shared
 * between calls.
 */
package game.render;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public final class SaveCrypto {
    /**
     * V1 bodies decrypt to plain bytes and V2 bodies decrypt to gzip data; isEncrypted treats
     * either prefix as encrypted.
     */
    private static final String prefixV1 = "R5ENC1:";
    private static final String prefixV2 = "R5ENC2:";
    /**
     * The tag length and the IV length must match between encrypt and decrypt; decryption rejects
     * an IV of any other length.
     */
    private static final int gcmTagBits = 128;
    private static final int ivLength = 12;
    private static final String keyPartA = "<SAVE_KEY_PART_A>";
    private static final String keyPartB = "<SAVE_KEY_PART_B>";
    private static final String keyPartC = "<SAVE_KEY_PART_C>";
    private static final String keyPartD = "<SAVE_KEY_PART_D>";

    private SaveCrypto() {
    }

    public static boolean isEncrypted(String raw) {
        return raw != null && (raw.startsWith(prefixV1) || raw.startsWith(prefixV2));
    }

    /**
     * Returns null for null input. Any cipher or compression failure is rethrown as a
     * RuntimeException, which reaches callers such as SaveFile.writeSave.
     */
    public static String encrypt(String plainText) {
        if (plainText == null) return null;
        try {
            byte[] key = deriveKey();
            byte[] iv = new byte[ivLength];
            // GCM needs a distinct IV for each encryption under the same key, so a new IV is drawn
            // on every call and written into the output.
            new SecureRandom().nextBytes(iv);

            byte[] plain = gzip(plainText.getBytes(StandardCharsets.UTF_8));

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(gcmTagBits, iv));
            byte[] encrypted = cipher.doFinal(plain);

            return prefixV2 + Base64.getEncoder().encodeToString(iv) + ":" + Base64.getEncoder().encodeToString(encrypted);
        } catch (GeneralSecurityException | IOException ex) {
            throw new RuntimeException("Failed to encrypt save data", ex);
        }
    }

    public static String decrypt(String raw) {
        // try-with-resources closes the stream. Read errors become RuntimeException here, and
        // format or cipher errors already arrive as RuntimeException from openDecryptedStream.
        try (InputStream in = openDecryptedStream(raw)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new RuntimeException("Failed to read decrypted save data", ex);
        }
    }

    public static InputStream openDecryptedStream(String raw) {
        if (!isEncrypted(raw)) {
            throw new IllegalArgumentException("Encrypted save payload is missing or unsupported");
        }
        // A V2 prefix marks a compressed body; any other input that passed isEncrypted is V1.
        boolean compressed = raw.startsWith(prefixV2);
        String prefix = compressed ? prefixV2 : prefixV1;
        try {
            String body = raw.substring(prefix.length());
            int split = body.indexOf(':');
            // Requires a non-empty IV part before the first ':' and a non-empty ciphertext after
            // it, so a body of "abc:" or ":abc" fails here.
            if (split <= 0 || split >= body.length() - 1) {
                throw new GeneralSecurityException("Invalid encrypted save payload");
            }

            byte[] iv = fromBase64(body.substring(0, split));
            byte[] encrypted = fromBase64(body.substring(split + 1));
            if (iv.length != ivLength) throw new GeneralSecurityException("Invalid IV length");

            byte[] key = deriveKey();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(gcmTagBits, iv));
            // doFinal verifies the GCM tag, so a changed payload or a different key throws
            // AEADBadTagException, a GeneralSecurityException, which is rethrown as
            // RuntimeException.
            byte[] decrypted = cipher.doFinal(encrypted);
            if (compressed) {
                // Decompression happens as the caller reads, through a 64 KiB (1 << 16) buffer, so
                // corrupt gzip data can show up later as an IOException from those reads.
                return new GZIPInputStream(new ByteArrayInputStream(decrypted), 1 << 16);
            }
            return new ByteArrayInputStream(decrypted);
        } catch (GeneralSecurityException | IOException ex) {
            throw new RuntimeException("Failed to decrypt save data", ex);
        }
    }

    // AES-128 key: first 16 bytes of the SHA-256 digest of the seed string
    private static byte[] deriveKey() throws GeneralSecurityException {
        // Changing any key part or the "::" separator changes the key, and saves written under the
        // old key then fail the tag check on load.
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        String seed = keyPartA + "::" + keyPartB + "::" + keyPartC + "::" + keyPartD;
        byte[] digest = sha.digest(seed.getBytes(StandardCharsets.UTF_8));
        byte[] key128 = new byte[16];
        System.arraycopy(digest, 0, key128, 0, key128.length);
        return key128;
    }

    private static String toBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static byte[] fromBase64(String b64) {
        return Base64.getDecoder().decode(b64);
    }

    private static byte[] gzip(byte[] plain) throws IOException {
        // Null or empty input returns an empty array with no gzip header, not a compressed empty
        // stream.
        if (plain == null || plain.length == 0) return new byte[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream(plain.length);
        // Closing the GZIPOutputStream writes the gzip trailer, which is why the bytes are taken
        // from out only after the try block ends.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(plain);
        }
        return out.toByteArray();
    }
}
