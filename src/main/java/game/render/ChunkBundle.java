/*
 * Holds a public, mutable list of RunRecord entries, starting empty.
 */
package game.render;

import java.util.ArrayList;
import java.util.List;

public final class ChunkBundle {
   private int version = 1;
   private static int nextId = 1;
   public List<RunRecord> chunks = new ArrayList();
}
