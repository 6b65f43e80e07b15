/*
 * Draws one still frame for a unit at a given square size. The sprites are held in an array
 * indexed by sheet row, then tier, then frame. unitIndex maps the trimmed, lower-cased unit name
 * to a row. RegionPicker.levelTier chooses the tier from the tier count, and pickRegion takes
 * roughly the middle frame, shifting mimics two frames further. Any failed lookup draws nothing.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Monster sprite selection by unit id.
 */
public final class UnitSprites {
    private UnitSprites() {}

    /** Draw the correct unit texture for a given unit id. */
    public static void drawUnit(SpriteBatch batch, float x, float y, float size, String unit, TextureRegion[][][] units) {
        if (batch == null || unit == null || unit.trim().isEmpty()) {
            return;
        }
        TextureRegion frame = pickRegion(unit, units);
        if (frame == null) {
            return;
        }
        // Resets the batch tint so a colour left by earlier drawing does not tint the unit.
        batch.setColor(1f, 1f, 1f, 1f);
        batch.draw(frame, x, y, size, size);
    }

    /** Pick the appropriate unit frame by name and level tier. */
    private static TextureRegion pickRegion(String unit, TextureRegion[][][] units) {
        if (unit == null || units == null || units.length == 0) {
            return null;
        }
        int index = unitIndex(unit);
        if (index < 0 || index >= units.length) {
            return null;
        }
        TextureRegion[][] frames = units[index];
        if (frames == null || frames.length == 0) {
            return null;
        }
        // The tier index comes from RegionPicker.levelTier given only the number of tiers, not the
        // unit.
        int levelTier = RegionPicker.levelTier(frames.length);
        TextureRegion[] tier = frames[levelTier];
        if (tier == null || tier.length == 0) {
            return null;
        }
        // Picks the middle frame but never frame 0 unless only one exists: length 1 gives 0,
        // length 4 gives 2, length 6 gives 3. Mimics with length 6 or more move two frames on, to
        // 5 for length 6, capped at the last frame.
        int baseFrame = Math.max(1, tier.length / 2);
        int finalFrame = Math.min(tier.length - 1, baseFrame);
        if (isMimic(unit) && baseFrame >= 3) {
            finalFrame = Math.min(tier.length - 1, finalFrame + 2);
        }
        TextureRegion picked = tier[finalFrame];
        if (picked != null) {
            return picked;
        }
        // If the chosen slot is empty, the first non-null frame of the tier is used.
        for (int i = 0; i < tier.length; i++) {
            if (tier[i] != null) {
                return tier[i];
            }
        }
        return null;
    }

    /** Map unit name to its sprite sheet row index. */
    private static int unitIndex(String unit) {
        // Several names share a row, for example boss, grenadier and boss_grenadier use 10, and
        // trader, wanderer and raider use 0. Names not listed fall back on substrings, so
        // "rocket_turret" gives 13. Anything else gives -1, which pickRegion treats as nothing to
        // draw.
        String key = unit == null ? "" : unit.trim().toLowerCase(java.util.Locale.ROOT);
        switch (key) {
            case "worker": return 3;
            case "scout": return 1;
            case "brute": return 2;
            case "hermit": return 4;
            case "ninja": return 5;
            case "joker": return 7;
            case "spider": return 8;
            case "helicopter":
            case "boss_helicopter": return 9;
            case "boss": return 10;
            case "boss_grenadier":
            case "grenadier": return 10;
            case "rocket":
            case "boss_rocket": return 11;
            case "sniper": return 12;
            case "shield":
            case "turret": return 13;
            case "sapper":
            case "sapper_drone": return 24;
            case "incinerator": return 25;
            case "heavy_gunner": return 26;
            case "demolitionist": return 22;
            case "hazmat": return 23;
            case "trader":
            case "wanderer": return 0;
            case "raider": return 0;
            case "attack_drone":
            case "scout_drone":
            case "drone": return 6;
            case "mimic_crate":
            case "mimic": return 14;
            case "boss_squad": return 15;
            case "burrower": return 21;
            case "mercenary": return 27;
            default:
                if (key.contains("turret")) return 13;
                if (key.contains("wanderer") || key.contains("trader")) return 0;
                return -1;
        }
    }

    private static boolean isMimic(String unit) {
        // Uses the same trimming and lower-casing as unitIndex, so " Mimic " counts as a mimic.
        String key = unit == null ? "" : unit.trim().toLowerCase(java.util.Locale.ROOT);
        return "mimic".equals(key) || "mimic_crate".equals(key);
    }
}
