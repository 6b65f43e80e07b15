/*
 * Reads a save from a character stream into SaveData. scanSave streams the root JSON object into a
 * text copy, except that a top-level "chunks" array is written as "[]" and each of its objects is
 * parsed straight into ChunkData, so that array never reaches the JSON library. load then binds
 * the remaining text with libGDX Json and picks the chunk list. The scanning helpers share one
 * PushbackReader, and each leaves it just past what it consumed or with one terminator pushed
 * back.
 */
package game.render;

import com.badlogic.gdx.utils.Json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class SaveLoader {
	/**
	 * Pairs the root JSON text, with any legacy chunk array emptied, with the chunks parsed out of
	 * that array.
	 */
	static final class ParsedSave {
		final String json;
		final List<ChunkManager.ChunkData> chunks;
		ParsedSave(String json, List<ChunkManager.ChunkData> chunks) {
			this.json = json;
			this.chunks = chunks;
		}
	}

	/**
	 * Each legacy chunk must list exactly this many front cells, no more and no fewer.
	 */
	private static final int CELLS_PER_CHUNK = 1024;
	/**
	 * Checked before each legacy entry is read, so at most this many chunks are collected.
	 */
	private static final int MAX_CHUNKS = 500000;

	private SaveLoader() {}

	public static SaveData load(Reader reader) throws IOException {
		ParsedSave parsed = scanSave(reader);
		Json json = new Json();
		json.setIgnoreUnknownFields(true);
		SaveData data = json.fromJson(SaveData.class, parsed.json);
		if (data == null) return null;
		// Chunks come from the legacy array first, then from placementsCode, and otherwise an
		// empty list replaces a null one.
		if (!parsed.chunks.isEmpty()) {
			data.chunks = parsed.chunks;
		} else if (data.placementsCode != null && !data.placementsCode.isBlank()) {
			data.chunks = ChunkSnapshotCodec.decode2(data.placementsCode);
		} else if (data.chunks == null) {
			data.chunks = new ArrayList<ChunkManager.ChunkData>();
		}
		return data;
	}

	/**
	 * Copies the root object of the save, except that a legacy "chunks" array is
	 * parsed separately and replaced with an empty array in the copied JSON.
	 */
	static ParsedSave scanSave(Reader reader) throws IOException {
		PushbackReader in = new PushbackReader(new BufferedReader(reader, 65536), 2);
		StringBuilder root = new StringBuilder(131072);
		List<ChunkManager.ChunkData> chunks = new ArrayList<>();
		int c = skipBom(in);
		// Leading whitespace is copied so the root text keeps the input's layout.
		while (c >= 0 && Character.isWhitespace(c)) {
			root.append((char) c);
			c = in.read();
		}
		if (c != '{') throw new IOException("Save JSON root must be an object");
		root.append('{');
		// Each pass consumes one separator or one whole key-value pair; commas are copied
		// unchecked, leaving syntax checks to Json.
		while ((c = in.read()) >= 0) {
			if (Character.isWhitespace(c) || c == ',') {
				root.append((char) c);
				continue;
			}
			if (c == '}') {
				root.append('}');
				return new ParsedSave(root.toString(), chunks);
			}
			String key;
			if (c == '"') {
				StringBuilder keyText = new StringBuilder();
				keyText.append('"');
				key = readJsonKey(in, keyText);
				root.append(keyText);
			} else {
				// An unquoted key runs up to ':' or whitespace, and that terminator is pushed back
				// for skipWhitespace to see.
				StringBuilder raw = new StringBuilder();
				while (c >= 0 && c != ':' && !Character.isWhitespace(c)) {
					raw.append((char) c);
					c = in.read();
				}
				key = raw.toString();
				root.append(raw);
				if (c >= 0) in.unread(c);
			}
			c = skipWhitespace(in, root);
			if (c != ':') throw new IOException("Missing ':' after save field " + key);
			root.append(':');
			c = skipWhitespace(in, root);
			if (c < 0) throw new IOException("Missing value for save field " + key);
			// Only a key at the root's top level is matched here, so {"chunks":[{...}],"x":1}
			// becomes {"chunks":[],"x":1}, while a "chunks" nested in another value is copied
			// unchanged by copyValue.
			if ("chunks".equals(key) && c == '[') {
				root.append("[]");
				readLegacyChunks(in, chunks);
			} else {
				copyValue(in, root, c);
			}
		}
		throw new IOException("Unexpected end of save JSON");
	}

	private static void readLegacyChunks(PushbackReader in, List<ChunkManager.ChunkData> out) throws IOException {
		int c;
		while ((c = in.read()) >= 0) {
			if (Character.isWhitespace(c) || c == ',') continue;
			if (c == ']') return;
			if (c != '{') throw new IOException("Invalid legacy chunk entry");
			if (out.size() >= MAX_CHUNKS) throw new IOException("Legacy save exceeds chunk safety limit");
			StringBuilder entry = new StringBuilder(4096);
			entry.append('{');
			// With one open object counted, the copy stops at the matching closing brace, ignoring
			// braces inside strings.
			copyComposite(in, entry, 1, 0);
			String item = entry.toString();
			try {
				out.add(parseChunk(item));
			} catch (IOException e) {
				// The failed chunk was never added, so out.size() is its zero-based index.
				throw new IOException("Invalid legacy chunk #" + out.size()
						+ " (chars=" + item.length()
						+ ", hasChunkX=" + item.contains("chunkX")
						+ ", hasChunkY=" + item.contains("chunkY")
						+ ", hasFront=" + item.contains("front") + ")", e);
			}
		}
		throw new IOException("Unexpected end of legacy chunk array");
	}

	private static ChunkManager.ChunkData parseChunk(String entry) throws IOException {
		ChunkManager.ChunkData chunk = new ChunkManager.ChunkData();
		chunk.chunkX = readIntField(entry, "chunkX");
		chunk.chunkY = readIntField(entry, "chunkY");
		// locate the bracketed number list that follows the "front" key
		int frontKey = entry.indexOf("front");
		// The +5 steps past "front"; the cell list is taken as the text from the next '[' to the
		// first ']' after it.
		int start = frontKey < 0 ? -1 : entry.indexOf(':', frontKey + 5);
		start = start < 0 ? -1 : entry.indexOf('[', start + 1);
		int end = start < 0 ? -1 : entry.indexOf(']', start + 1);
		if (start < 0 || end < 0) throw new IOException("Legacy chunk is missing front-cell data");
		short[] cells = new short[CELLS_PER_CHUNK];
		int n = 0;
		// Numbers are split on commas and whitespace, so "[3, -2, ...]" fills cells 3 and -2 in
		// order.
		for (int i = start + 1; i < end;) {
			while (i < end) {
				char ch = entry.charAt(i);
				if (ch != ',' && !Character.isWhitespace(ch)) break;
				i++;
			}
			if (i >= end) break;
			int sign = 1;
			if (entry.charAt(i) == '-') {
				sign = -1;
				i++;
			}
			int value = 0;
			int digits = 0;
			while (i < end && Character.isDigit(entry.charAt(i))) {
				value = value * 10 + entry.charAt(i++) - '0';
				digits++;
			}
			value *= sign;
			// A 1025th number is rejected here, before it would overflow the array.
			if (digits == 0 || value < Short.MIN_VALUE || value > Short.MAX_VALUE || n >= cells.length)
				throw new IOException("Invalid legacy chunk cell data");
			cells[n++] = (short) value;
		}
		// Short lists are rejected too, so blocks always holds exactly CELLS_PER_CHUNK values.
		if (n != cells.length) throw new IOException("Legacy chunk has " + n + " cells instead of " + cells.length);
		chunk.blocks = cells;
		return chunk;
	}

	private static int readIntField(String entry, String key) throws IOException {
		int i = entry.indexOf(key);
		// A missing coordinate key yields 0 instead of an error.
		if (i < 0) return 0;
		i = entry.indexOf(':', i + key.length());
		if (i < 0) throw new IOException("Legacy chunk has no value for " + key);
		i++;
		while (i < entry.length() && Character.isWhitespace(entry.charAt(i))) i++;
		int sign = 1;
		if (i < entry.length() && entry.charAt(i) == '-') {
			sign = -1;
			i++;
		}
		int value = 0;
		int digits = 0;
		while (i < entry.length() && Character.isDigit(entry.charAt(i))) {
			value = value * 10 + entry.charAt(i++) - '0';
			digits++;
		}
		if (digits == 0) throw new IOException("Invalid legacy chunk coordinate " + key);
		return value * sign;
	}

	private static int skipBom(PushbackReader in) throws IOException {
		int c = in.read();
		// A single leading byte-order mark is dropped so it is not taken as the first character.
		return c == '\uFEFF' ? in.read() : c;
	}

	private static int skipWhitespace(PushbackReader in, StringBuilder out) throws IOException {
		int c;
		while ((c = in.read()) >= 0 && Character.isWhitespace(c)) out.append((char) c);
		return c;
	}

	/**
	 * Every character, including the closing quote, goes to raw; the returned key drops each
	 * escaping backslash and keeps the character after it.
	 */
	private static String readJsonKey(PushbackReader in, StringBuilder raw) throws IOException {
		StringBuilder key = new StringBuilder();
		boolean escaped = false;
		int c;
		while ((c = in.read()) >= 0) {
			raw.append((char) c);
			if (escaped) {
				key.append((char) c);
				escaped = false;
			} else if (c == '\\') {
				escaped = true;
			} else if (c == '"') {
				return key.toString();
			} else {
				key.append((char) c);
			}
		}
		throw new IOException("Unterminated JSON string");
	}

	/**
	 * A scalar is copied up to the next ',' or '}', which is pushed back so the caller's loop
	 * handles it.
	 */
	private static void copyValue(PushbackReader in, StringBuilder out, int first) throws IOException {
		out.append((char) first);
		if (first == '"') {
			copyString(in, out);
		} else if (first == '{') {
			// Object and array depths are counted together, and the copy ends when both reach
			// zero.
			copyComposite(in, out, 1, 0);
		} else if (first == '[') {
			copyComposite(in, out, 0, 1);
		} else {
			int c;
			while ((c = in.read()) >= 0) {
				if (c == ',' || c == '}') {
					in.unread(c);
					return;
				}
				out.append((char) c);
			}
		}
	}

	private static void copyComposite(PushbackReader in, StringBuilder out, int objects, int arrays) throws IOException {
		boolean inString = false;
		boolean escaped = false;
		while (objects > 0 || arrays > 0) {
			int c = in.read();
			if (c < 0) throw new IOException("Unterminated composite JSON value");
			out.append((char) c);
			// Inside a string, brackets do not change depth, and an escaped quote does not end the
			// string.
			if (inString) {
				if (escaped) {
					escaped = false;
				} else if (c == '\\') {
					escaped = true;
				} else if (c == '"') {
					inString = false;
				}
				continue;
			}
			if (c == '"') inString = true;
			else if (c == '{') objects++;
			else if (c == '}') objects--;
			else if (c == '[') arrays++;
			else if (c == ']') arrays--;
		}
	}

	/**
	 * The opening quote is already written by the caller; this copies through the first quote that
	 * is not escaped.
	 */
	private static void copyString(PushbackReader in, StringBuilder out) throws IOException {
		boolean escaped = false;
		int c;
		while ((c = in.read()) >= 0) {
			out.append((char) c);
			if (escaped) escaped = false;
			else if (c == '\\') escaped = true;
			else if (c == '"') return;
		}
		throw new IOException("Unterminated JSON string value");
	}
}
