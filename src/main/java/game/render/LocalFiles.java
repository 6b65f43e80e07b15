/*
 * Checks for and deletes files in local storage through Gdx.files.local.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public final class LocalFiles {
	private LocalFiles() {
	}

	public static boolean exists2(String relativePath) {
		if (relativePath == null || relativePath.isEmpty()) {
			return false;
		}
		return Gdx.files.local(relativePath).exists();
	}

	/**
	 * Returns true once an existing target has been passed to delete; returns false for an empty
	 * path or a missing file.
	 */
	public static boolean deleteLocal(String relativePath) {
		if (relativePath.isEmpty()) {
			return false;
		}
		FileHandle target = Gdx.files.local(relativePath);
		if (!target.exists()) {
			return false;
		}
		target.delete();
		return true;
	}
}
