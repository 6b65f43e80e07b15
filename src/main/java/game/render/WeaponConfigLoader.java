package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Map;
import java.util.function.Predicate;

public final class WeaponConfigLoader {
    private WeaponConfigLoader() {}

    /**
     * Starts from built-in values plus copies of defaults, then overlays the file. A missing file
     * returns that starting state. An exception is logged, and whatever was applied before it,
     * globals included, is kept.
     */
    public static Loadout loadWeapons(String path,
                                      float defaultBulletHp,
                                      float defaultBulletMaxLifetime,
                                      float defaultBulletStepSize,
                                      float defaultBulletInheritX,
                                      float defaultBulletInheritY,
                                      int defaultMaxBullets,
                                      Map<UseAction, WeaponSpec> defaults,
                                      Predicate<UseAction> weaponFilter,
                                      String logTag) {
        Loadout out = new Loadout();
        // Built-in defaults; the default* arguments are not applied.
        out.health = 54.0f;
        out.armor = 1.35f;
        out.speed = 0.2f;
        out.jumpHeight = 0.65f;
        out.weight = 0.35f;
        out.slots = 420;

        // Null keys or values in defaults are skipped, and each kept entry is stored as its
        // copy().
        if (defaults != null) {
            for (Map.Entry<UseAction, WeaponSpec> entry : defaults.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                out.weapons.put(entry.getKey(), entry.getValue().copy());
            }
        }

        try {
            FileHandle handle = Gdx.files.internal(path);
            if (!handle.exists()) {
                return out;
            }

            JsonReader reader = new JsonReader();
            JsonValue root = reader.parse(handle);

            JsonValue globalNode;
            JsonValue globalNode2;
            globalNode2 = root.get("global");
            // Without a "global" object, the global keys are read from the root.
            globalNode = globalNode2 != null ? globalNode2 : root;
            // Each field keeps its current value when its key is missing. The JSON key names
            // differ from the field names, and the pairing on each line is the one in effect.
            out.health = ParseUtils.positiveOr(globalNode.getFloat("bulletSpeed", out.health), out.health);
            out.armor = ParseUtils.positiveOr(globalNode.getFloat("bulletMaxLifetime", out.armor), out.armor);
            out.speed = ParseUtils.positiveOr(globalNode.getFloat("bulletStepSize", out.speed), out.speed);
            out.jumpHeight = ParseUtils.nonNegativeOr(globalNode.getFloat("bulletPlayerMomentumX", out.jumpHeight), out.jumpHeight);
            out.weight = ParseUtils.nonNegativeOr(globalNode.getFloat("bulletPlayerMomentumY", out.weight), out.weight);
            // A value below 16 is raised to 16, so 8 becomes 16.
            out.slots = Math.max(16, globalNode.getInt("maxBulletProjectiles", out.slots));

            JsonValue weaponsNode;
            if ((weaponsNode = root.get("weapons")) != null && weaponsNode.isArray()) {
                for (JsonValue node = weaponsNode.child; node != null; node = node.next) {
                    String actionKey;
                    UseAction action;
                    // An entry with a missing action, or one the filter rejects, is skipped.
                    if ((action = ParseUtils.parseFilteredBlockKind(actionKey = node.getString("action", null), weaponFilter)) == null) {
                        continue;
                    }
                    WeaponSpec spec;
                    // An action without a default starts from a new WeaponSpec. A repeated action
                    // builds on the previous entry's result.
                    if ((spec = out.weapons.get(action)) == null) {
                        spec = new WeaponSpec();
                    }
                    // Changes go to a copy, which replaces the map entry only after every key has
                    // been read.
                    WeaponSpec parsed;
                    (parsed = spec.copy()).recoil = ParseUtils.positiveOr(node.getFloat("cooldownSeconds", parsed.recoil), parsed.recoil);
                    parsed.clipSize = Math.max(1, node.getInt("magazineSize", parsed.clipSize));
                    parsed.reserveAmmo = Math.max(0, node.getInt("startReserveAmmo", parsed.reserveAmmo));
                    parsed.reloadTime = ParseUtils.positiveOr(node.getFloat("reloadSeconds", parsed.reloadTime), parsed.reloadTime);
                    parsed.pelletCount = Math.max(1, node.getInt("pellets", parsed.pelletCount));
                    parsed.range = ParseUtils.nonNegativeOr(node.getFloat("spreadDeg", parsed.range), parsed.range);
                    parsed.spreadAngle = ParseUtils.positiveOr(node.getFloat("speedMinMul", parsed.spreadAngle), parsed.spreadAngle);
                    parsed.accuracy = ParseUtils.positiveOr(node.getFloat("speedMaxMul", parsed.accuracy), parsed.accuracy);
                    parsed.fireDelay = ParseUtils.positiveOr(node.getFloat("lifeMul", parsed.fireDelay), parsed.fireDelay);
                    parsed.damageMin = ParseUtils.nonNegativeOr(node.getFloat("recoilKickX", parsed.damageMin), parsed.damageMin);
                    parsed.damageMax = ParseUtils.nonNegativeOr(node.getFloat("recoilKickY", parsed.damageMax), parsed.damageMax);
                    parsed.knockback = ParseUtils.positiveOr(node.getFloat("muzzleFlashSize", parsed.knockback), parsed.knockback);
                    parsed.critChance = ParseUtils.positiveOr(node.getFloat("muzzleFlashDuration", parsed.critChance), parsed.critChance);
                    parsed.ammoCost = ParseUtils.parseArgbColor(node.getString("muzzleFlashRgba", null), parsed.ammoCost);
                    parsed.soundKey = node.getString("shotSound", parsed.soundKey);
                    parsed.spriteKey = node.getString("reloadSound", parsed.spriteKey);
                    parsed.iconKey = node.getString("drySound", parsed.iconKey);

                    // For example, speedMinMul 1.4 with speedMaxMul 0.8 ends as spreadAngle 0.8
                    // and accuracy 1.4.
                    if (parsed.accuracy < parsed.spreadAngle) {
                        // Ensure Min <= Max.
                        float t = parsed.spreadAngle;
                        parsed.spreadAngle = parsed.accuracy;
                        parsed.accuracy = t;
                    }
                    out.weapons.put(action, parsed);
                }
            }
        } catch (Exception e) {
            Gdx.app.error(logTag, "Could not load weapons config from " + path, e);
        }

        return out;
    }

    /**
     * Does nothing when either argument is null. Adds or overwrites copies in storage and leaves
     * keys that are not in the loadout in place.
     */
    public static void copyWeaponsInto(Loadout loadout, Map<UseAction, WeaponSpec> storage) {
        if (loadout == null || storage == null) {
            return;
        }
        for (Map.Entry<UseAction, WeaponSpec> entry : loadout.weapons.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            storage.put(entry.getKey(), entry.getValue().copy());
        }
    }
}
