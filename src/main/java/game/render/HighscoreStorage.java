/*
 * Saves a ChunkBundle of runs to a local file as JSON passed through SaveCrypto, and reads it
 * back. Saving pretty-prints the bundle, encrypts the text and overwrites the file. Loading
 * returns null for a blank path, a missing or blank file, or any decrypt or parse failure. Content
 * that SaveCrypto does not recognise as encrypted is parsed as plain JSON.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

public final class HighscoreStorage {

    private HighscoreStorage() {
    }

    public static void saveHighscores(String localPath, ChunkBundle data) {
        if (localPath.isEmpty() || data == null) return;
        Json json = new Json();
        // The whole pretty-printed JSON text is encrypted, so the file holds only SaveCrypto
        // output.
        String encrypted = SaveCrypto.encrypt(json.prettyPrint(data));
        FileHandle file = Gdx.files.local(localPath);
        FileHandle parent = file.parent();
        if (parent != null) parent.mkdirs();
        file.writeString(encrypted, false, "UTF-8");
    }

    public static ChunkBundle loadHighscores(String localPath) {
        if (localPath.isEmpty()) return null;
        FileHandle file = Gdx.files.local(localPath);
        if (!file.exists()) return null;
        String content = file.readString("UTF-8");
        if (content == null || content.trim().isEmpty()) return null;
        Json json = new Json();
        // Keys with no matching field are skipped, so files with extra fields still load.
        json.setIgnoreUnknownFields(true);
        if (SaveCrypto.isEncrypted(content)) {
            try {
                String plain = SaveCrypto.decrypt(content);
                return json.fromJson(ChunkBundle.class, plain);
            } catch (Exception ex) {
                Gdx.app.error("Highscore", "Encrypted highscore file could not be decrypted or parsed", ex);
                return null;
            }
        }
        // Content that is not flagged as encrypted is parsed directly as plain JSON.
        try {
            return json.fromJson(ChunkBundle.class, content);
        } catch (Exception ex) {
            Gdx.app.error("Highscore", "Legacy highscore file could not be parsed", ex);
            return null;
        }
    }
}
