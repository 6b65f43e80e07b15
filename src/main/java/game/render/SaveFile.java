/*
 * Moves SaveData to and from a local libGDX file. writeSave turns the save into JSON, encrypts it
 * with SaveCrypto, creates any parent directories and overwrites the file. readSave returns null
 * for a bad path, for a missing or blank file, and for any decrypt or parse error, which it logs.
 * Otherwise parseSave reads an encrypted payload or plain legacy JSON, lets SaveLoader pull out
 * chunk data, and binds the rest with unknown fields ignored.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads and writes save files.
 */
public final class SaveFile {
    private SaveFile() {
    }

    public static void writeSave(String savePath, SaveData save) {
        // A null or empty path, or a null save, makes this a silent no-op. Encryption failures are
        // not caught here and propagate as RuntimeException.
        if (savePath == null || savePath.isEmpty() || save == null) return;

        Json json = new Json();
        String encoded = SaveCrypto.encrypt(json.toJson(save));

        FileHandle fh = Gdx.files.local(savePath);
        FileHandle parent = fh.parent();
        if (parent != null) parent.mkdirs();
        // false means overwrite, so the earlier save is replaced, not appended to.
        fh.writeString(encoded, false, "UTF-8");
    }

    public static SaveData readSave(String savePath) {
        if (savePath == null || savePath.isEmpty()) return null;

        FileHandle fh = Gdx.files.local(savePath);
        if (!fh.exists()) return null;

        String raw = fh.readString("UTF-8");
        if (raw == null || raw.trim().isEmpty()) return null;

        // Both branches parse the same way; the split only chooses which log message names the
        // failure.
        if (SaveCrypto.isEncrypted(raw)) {
            try {
                return parseSave(raw);
            } catch (Exception e) {
                Gdx.app.error("SaveGame", "Encrypted save could not be decrypted or parsed", e);
                return null;
            }
        }

        try {
            return parseSave(raw);
        } catch (Exception e) {
            Gdx.app.error("SaveGame", "Legacy save could not be parsed", e);
            return null;
        }
    }

    private static SaveData parseSave(String raw) throws IOException {
        if (raw == null || raw.trim().isEmpty()) return null;
        // Legacy saves are plain JSON text, and wrapping them in a byte stream lets both formats
        // share one reader.
        InputStream in = SaveCrypto.isEncrypted(raw)
                ? SaveCrypto.openDecryptedStream(raw)
                : new ByteArrayInputStream(raw.getBytes(StandardCharsets.UTF_8));
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // SaveLoader returns the JSON text in parsed.json and a chunks list, which takes
            // priority below.
            SaveLoader.ParsedSave parsed = SaveLoader.scanSave(reader);
            Json json = new Json();
            json.setIgnoreUnknownFields(true);
            SaveData save = json.fromJson(SaveData.class, parsed.json);
            if (save == null) return null;
            // Chunks come first from the scan, then from decoding placementsCode. Failing both,
            // the list Json bound is kept, and a null one is replaced by an empty list.
            if (!parsed.chunks.isEmpty()) {
                save.chunks = parsed.chunks;
            } else if (save.placementsCode != null && !save.placementsCode.isBlank()) {
                save.chunks = ChunkSnapshotCodec.decode2(save.placementsCode);
            } else if (save.chunks == null) {
                save.chunks = new ArrayList<>();
            }
            return save;
        }
    }

    /**
     * Returns the path libGDX resolves for a local file, or "" for null or empty input; it does
     * not check that the file exists.
     */
    public static String resolvePath(String savePath) {
        if (savePath == null || savePath.isEmpty()) return "";
        return Gdx.files.local(savePath).path();
    }
}
