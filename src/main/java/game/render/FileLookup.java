/*
 * Resolves internal asset paths by preferring the first one that exists. resolveFirstExisting
 * returns the primary handle if it exists, else the secondary if that exists, else whichever
 * handle is non-null even though it is missing. addFirstExisting adds a handle only when it
 * exists.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.util.List;

public final class FileLookup {
	private FileLookup() {
	}

	public static FileHandle resolveFirstExisting(String primaryPath, String secondaryPath) {
		FileHandle primary = internal(primaryPath);
		if (primary != null && primary.exists()) {
			return primary;
		}
		FileHandle secondary = internal(secondaryPath);
		if (secondary != null && secondary.exists()) {
			return secondary;
		}
		// When neither file exists, a missing handle is still returned, primary first; the result
		// is null only when both paths are null or blank.
		return primary != null ? primary : secondary;
	}

	public static boolean addFirstExisting(List<FileHandle> out, String primaryPath, String secondaryPath) {
		if (out == null) {
			return false;
		}
		FileHandle handle = resolveFirstExisting(primaryPath, secondaryPath);
		if (handle != null && handle.exists()) {
			out.add(handle);
			return true;
		}
		return false;
	}

	private static FileHandle internal(String path) {
		// A null or blank path gives null instead of a handle.
		return path == null || path.isBlank() ? null : Gdx.files.internal(path);
	}
}
