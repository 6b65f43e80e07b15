/*
 * Holds mutable NPC spawn chances, movement speeds and think/fire timing bounds, and
 * createDefaults supplies the stock values.
 */
package game.render;

public final class NpcConfig {
    public int maxNpcs;
    public float bossSpawnChance;
    public float bossSpawnChanceIfNone;
    public float droneSpawnChance;
    public float spiderSpawnChance;
    public float ninjaSpawnChance;
    public float jokerSpawnChance;
    public float walkSpeed;
    public float droneSpeedMultiplier;
    public float thinkMin;
    public float thinkMax;
    public float fireRangeMin;
    public float fireRangeMax;
    public float fireCooldownMin;
    public float fireCooldownMax;

    /**
     * Returns a new instance on each call, so a caller can change fields without touching other
     * configs. Each min/max pair is set with min below max: think 0.14–0.48, fire range 4.2–18.5,
     * cooldown 0.48–1.55.
     */
    public static NpcConfig createDefaults() {
        NpcConfig config = new NpcConfig();
        config.maxNpcs = 48;
        config.bossSpawnChance = 0.055f;
        config.bossSpawnChanceIfNone = 0.32f;
        config.droneSpawnChance = 0.25f;
        config.spiderSpawnChance = 0.11f;
        config.ninjaSpawnChance = 0.10f;
        config.jokerSpawnChance = 0.07f;
        config.walkSpeed = 9.8f;
        config.droneSpeedMultiplier = 0.95f;
        config.thinkMin = 0.14f;
        config.thinkMax = 0.48f;
        config.fireRangeMin = 4.2f;
        config.fireRangeMax = 18.5f;
        config.fireCooldownMin = 0.48f;
        config.fireCooldownMax = 1.55f;
        return config;
    }
}
