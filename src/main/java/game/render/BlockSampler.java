/*
 * Picks the material under a player's feet. sampleFootprint reads three cells one row beneath the
 * feet: the centre column and two columns inset 0.18 from the body's edges. readCell drops one row
 * further when a cell is empty. mergeTile keeps whichever material FootstepSounds.hardnessLevel
 * ranks harder. STONE is returned when the player or reader is null, or when every sample comes
 * back empty.
 */
package game.render;

public final class BlockSampler {
    private BlockSampler() {
    }
    @FunctionalInterface
    public interface TileReader {
        Material read(int wx, int wy);
    }

    public static Material sampleFootprint(Player player, TileReader reader) {
        if (player == null || reader == null) return Material.STONE;
        float cx = player.getCenterX();
        float halfW = player.profile.width * 0.5f;
        // Sampling 0.06 below y means a y lying exactly on a boundary, such as 5.0, reads row 4
        // rather than row 5.
        int foot = (int) Math.floor(player.y - 0.06f);
        int mid = (int) Math.floor(cx);
        // The 0.18 insets keep a narrow body in one column: cx = 10.5 and width 0.6 give halfW
        // 0.3, so l = floor(10.38) = 10 and r = floor(10.62) = 10. A wider body straddling a
        // boundary samples both neighbours.
        int l = (int) Math.floor(cx - halfW + 0.18f);
        int r = (int) Math.floor(cx + halfW - 0.18f);

        Material out = Material.EMPTY;
        out = mergeTile(out, readCell(reader, mid, foot));
        out = mergeTile(out, readCell(reader, l, foot));
        out = mergeTile(out, readCell(reader, r, foot));
        return out == Material.EMPTY ? Material.STONE : out;
    }

    public static Material readCell(TileReader reader, int wx, int wy) {
        Material m = reader.read(wx, wy);
        if (m != Material.EMPTY) return m;
        // The lower cell is returned as read, so two empty cells yield EMPTY.
        return reader.read(wx, wy - 1);
    }

    public static Material mergeTile(Material a, Material b) {
        if (b == null || b == Material.EMPTY) return a == null ? Material.EMPTY : a;
        if (a == null || a == Material.EMPTY) return b;
        // The comparison is strict, so on equal hardness the earlier argument stays and the centre
        // sample wins ties.
        return FootstepSounds.hardnessLevel(b) > FootstepSounds.hardnessLevel(a) ? b : a;
    }
}
