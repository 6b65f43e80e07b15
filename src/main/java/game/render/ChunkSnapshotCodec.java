/*
 * Packs lists of chunk data into Base64 text and unpacks it again. encode keeps only chunks whose
 * blocks array holds exactly 1024 cells. It writes a magic int and the chunk count, then for each
 * chunk its coordinates and its cells as run-length pairs of block id and run length, all passed
 * through a Base64 encoder. decode2 reverses this and rejects any payload whose header, counts,
 * run lengths or total size do not match, wrapping each failure in IllegalStateException. Neither
 * method keeps state between calls.
 */
package game.render;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class ChunkSnapshotCodec {
   /**
    * First int of every payload; decode2 rejects a payload that does not start with this value.
    */
   private static final int MAGIC = 1379222321;
   /**
    * Cells per chunk: encode skips chunks of any other size, and decode2 requires the runs to sum
    * to exactly this.
    */
   private static final int CHUNK_CELLS = 1024;
   /**
    * Largest chunk count decode2 accepts in the header, checked before the list is allocated.
    */
   private static final int MAX_CHUNK_COUNT = 500000;

   private ChunkSnapshotCodec() {
   }

   public static String encode(List<ChunkManager.ChunkData> chunks) {
      // A null or empty list, or one with no full chunks, gives the empty string, which decode2
      // turns back into an empty list.
      if (chunks != null && !chunks.isEmpty()) {
         int full = 0;

         // Full chunks are counted first because the count is written ahead of the chunk records.
         for(ChunkManager.ChunkData chunk : chunks) {
            if (isFullChunk(chunk)) {
               ++full;
            }
         }

         if (full == 0) {
            return "";
         } else {
            try {
               // Each chunk record is 4+4+2 bytes plus 4 per run before Base64; the capacity is
               // only a starting size and the stream grows as needed.
               ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.max(256, full * 24));

               // The Base64 stream must be closed before the bytes are read, because closing
               // writes the last partial group and padding; that is why the return comes after
               // this block.
               try (
                  OutputStream encoded = Base64.getEncoder().wrap(bytes);
                  DataOutputStream out = new DataOutputStream(encoded);
               ) {
                  out.writeInt(1379222321);
                  out.writeInt(full);

                  for(ChunkManager.ChunkData chunk : chunks) {
                     if (isFullChunk(chunk)) {
                        out.writeInt(chunk.chunkX);
                        out.writeInt(chunk.chunkY);
                        short[] cells = chunk.blocks;
                        // Runs are counted in a separate pass because their count precedes them.
                        // Example: 1023 cells of id 0 followed by one cell of id 5 give 2 runs,
                        // written as (0,1023),(5,1).
                        int runs = countRuns(cells);
                        out.writeShort(runs);
                        writeRuns(out, cells);
                     }
                  }
               }

               // Base64 output is ASCII only, so ISO-8859-1 maps each byte to one character.
               return bytes.toString(StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
               throw new IllegalStateException("Failed to encode chunk snapshots", e);
            }
         }
      } else {
         return "";
      }
   }

   public static List<ChunkManager.ChunkData> decode2(String payload) {
      // Null, empty or whitespace-only payloads decode to a new empty list instead of failing.
      if (payload != null && !payload.isBlank()) {
         try {
            // Malformed Base64 throws IllegalArgumentException, which is caught below together
            // with IOException.
            byte[] packed = Base64.getDecoder().decode(payload);

            List<ChunkManager.ChunkData> decoded;
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(packed))) {
               if (in.readInt() != 1379222321) {
                  throw new IOException("Unsupported packed chunk format");
               }

               int count = in.readInt();
               if (count < 0 || count > 500000) {
                  throw new IOException("Invalid packed chunk count: " + count);
               }

               List<ChunkManager.ChunkData> chunks = new ArrayList(count);

               for(int i = 0; i < count; ++i) {
                  ChunkManager.ChunkData chunk = new ChunkManager.ChunkData();
                  chunk.chunkX = in.readInt();
                  chunk.chunkY = in.readInt();
                  // Read unsigned to match the short written by encode; a chunk must have 1 to
                  // 1024 runs.
                  int runs = in.readUnsignedShort();
                  if (runs <= 0 || runs > 1024) {
                     throw new IOException("Invalid run count: " + runs);
                  }

                  short[] cells = new short[1024];
                  int idx = 0;

                  for(int run = 0; run < runs; ++run) {
                     // Ids are read signed and cast back to short, so negative ids come back
                     // unchanged.
                     int id = in.readShort();
                     int length = in.readUnsignedShort();
                     // Zero-length runs and runs that would go past cell 1024 are rejected before
                     // any cell is written.
                     if (length <= 0 || idx + length > 1024) {
                        throw new IOException("Invalid chunk material run length: " + length);
                     }

                     for(int end = idx + length; idx < end; ++idx) {
                        cells[idx] = (short)id;
                     }
                  }

                  // The runs must fill the chunk exactly; a shortfall means the record is
                  // incomplete.
                  if (idx != 1024) {
                     throw new IOException("Packed chunk has incomplete material data");
                  }

                  chunk.blocks = cells;
                  chunks.add(chunk);
               }

               // Any byte after the last declared chunk rejects the whole payload. A truncated
               // payload fails earlier, with EOFException (an IOException) from the reads.
               if (in.read() != -1) {
                  throw new IOException("Packed chunk payload has trailing data");
               }

               decoded = chunks;
            }

            return decoded;
         } catch (IllegalArgumentException | IOException e) {
            throw new IllegalStateException("Failed to decode chunk snapshots", e);
         }
      } else {
         return new ArrayList();
      }
   }

   private static boolean isFullChunk(ChunkManager.ChunkData chunk) {
      return chunk != null && chunk.blocks != null && chunk.blocks.length == 1024;
   }

   private static int countRuns(short[] cells) {
      // Starts at 1 and adds one at each change of id; this assumes a non-empty array, which
      // isFullChunk ensures.
      int runs = 1;

      for(int i = 1; i < cells.length; ++i) {
         if (cells[i] != cells[i - 1]) {
            ++runs;
         }
      }

      return runs;
   }

   /**
    * Writes each run when the id changes, and writes the final run after the loop, which the loop
    * itself never emits.
    */
   private static void writeRuns(DataOutputStream out, short[] cells) throws IOException {
      short current = cells[0];
      int length = 1;

      for(int i = 1; i < cells.length; ++i) {
         short blockId = cells[i];
         if (blockId == current) {
            ++length;
         } else {
            out.writeShort(current);
            out.writeShort(length);
            current = blockId;
            length = 1;
         }
      }

      out.writeShort(current);
      out.writeShort(length);
   }
}
