/*
 * Seeds an entity's state from a world seed. tickEntity branches on the entity's kind and, for
 * most kinds, hashes the world seed XOR a per-kind constant with the entity's id and depth into a
 * per-entity seed. It then writes fields such as smeltProgress, stackLimit, ticks/health, active
 * and velocity. All random draws and tuning go through TickContext, so for a deterministic context
 * the same seed gives the same values. NPCs, mines and turrets use helpers, and kinds with no
 * branch are left untouched.
 */
package game.render;

public final class EntityTicker2 {
    private EntityTicker2() {
    }

    public interface TickContext {
        double random01(long seed);

        float randomFloatSeed(long seed);

        float speedFor(int typeId);

        float minSpeed();

        float maxSpeed();

        int levelFor(int typeId, Faction info);

        float rollFor(int typeId, long id);

        float rollForSeed(int typeId, long id, Faction info);

        boolean activate(GameObject entity);

        boolean activateTurret(GameObject entity);

        void deactivate(GameObject entity);

        float baseSpeed();

        float spread();

        float rollDelay(int typeId, long id);

        void attach(GameObject entity);
    }

    public static void tickEntity(GameObject entity, long seed, TickContext ctx) {
        // With no context nothing is written. entity itself must be non-null because its kind is
        // read next.
        if (ctx == null) {
            return;
        }
        EntityType type = entity.kind;
        int variantId = entity.depth;
        if (type == EntityType.SPAWNER) {
            entity.smeltProgress = ctx.randomFloatSeed(Hashing.hash(seed ^ 0x1F6BE2C7L, entity.id, variantId));
            return;
        }

        if (type == EntityType.LOOT_CHEST) {
            // Rounded x*31 goes into the upper 32 bits, with rounded y*17 and the variant XORed
            // in. This way chests at different positions get different seeds even when their ids
            // match.
            long localId = ((long) Math.round(entity.x * 31.0F) << 32) ^ Math.round(entity.y * 17.0F) ^ variantId;
            long chestSeed = Hashing.hash(seed ^ 0x5C21D7A9L, entity.id, localId);
            ChestState.initChest(entity, chestSeed, 20);
            return;
        }

        if (type == EntityType.NPC) {
            tickNpc(entity, seed, ctx);
            return;
        }

        if (type == EntityType.FURNACE) {
            // Furnaces are reset to an idle, empty state and handed to deactivate, whatever they
            // held before.
            entity.active = false;
            entity.smeltProgress = 0.0F;
            entity.fuelLeft = 0.0F;
            entity.burnRate = 0.0F;
            entity.velX = 0.0F;
            entity.velY = 0.0F;
            ctx.deactivate(entity);
            return;
        }

        if (type == EntityType.ANVIL
                || type == EntityType.WORKBENCH
                || type == EntityType.ADVANCED_WORKBENCH
                || type == EntityType.AMMO_PRESS) {
            entity.active = false;
            entity.velX = 0.0F;
            entity.velY = 0.0F;
            ctx.deactivate(entity);
            return;
        }

        if (type == EntityType.MINE) {
            tickMine(entity, seed, ctx);
            return;
        }

        if (type == EntityType.PRESSURE_PLATE) {
            long typeHash = Hashing.hash(seed ^ 0x6CB7F5A3L, entity.id, variantId);
            entity.active = false;
            entity.opened = false;
            entity.velX = 0.0F;
            entity.velY = 0.0F;
            // A draw r becomes 0.22 + 0.4r; for example r = 0.5 gives 0.42.
            entity.smeltProgress = 0.22F + (float) ctx.random01(typeHash ^ 0x24FD1E97L) * 0.4F;
            return;
        }

        if (type == EntityType.TURRET) {
            tickTurret(entity, seed, ctx);
            return;
        }

        if (type == EntityType.PUZZLE_DOOR) {
            entity.active = true;
            entity.velX = 0.0F;
            entity.velY = 0.0F;
            entity.coolTimer = 0.0F;
            return;
        }

        if (type == EntityType.VEHICLE) {
            long vehicleSeed = Hashing.hash(seed ^ 0x22AD67F5L, entity.id, variantId);
            // The parity of the hash chooses +1 or -1; floorMod keeps the remainder non-negative
            // even when the hash is negative.
            entity.stackLimit = Math.floorMod(vehicleSeed, 2) == 0 ? 1 : -1;
            entity.active = true;
            entity.velX = 0.0F;
            entity.velY = 0.0F;
            entity.smeltProgress = (float) ctx.random01(vehicleSeed ^ 0x3D7F19ABL) * 8.0F;
            entity.ticks = VehicleTypes.hullCapacity(variantId);
            entity.health = entity.ticks;
            // attach runs last, after ticks and health are filled in.
            ctx.attach(entity);
            return;
        }

        if (type == EntityType.CONTAINER) {
            long containerSeed = Hashing.hash(seed ^ 0x54F9C3B1L, entity.id, variantId);
            entity.stackLimit = Math.floorMod(containerSeed, 2) == 0 ? 1 : -1;
            entity.active = true;
            entity.velX = 0.0F;
            entity.velY = 0.0F;
            int maxLevel = 3;
            int maxState = 0;
            int packed = variantId;
            // The variant id is treated as a packed fluid state with maxState 0 and maxLevel 3.
            int level = FluidStateUtil.unpackLevel(packed, maxState, maxLevel);
            entity.ticks = FluidStateUtil.getCapacity(level, 0, 1, 3);
            entity.health = entity.ticks;
            return;
        }

        if (type == EntityType.BOULDER) {
            long boulderSeed = Hashing.hash(seed ^ 0x71B04DE9, entity.id, variantId);
            entity.stackLimit = Math.floorMod(boulderSeed, 2) == 0 ? 1 : -1;
            BoulderPhysics.spawn(entity, boulderSeed);
            return;
        }

        // Last branch: a data terminal is made active and closed, with zero velocity.
        if (type == EntityType.DATA_TERMINAL) {
            entity.active = true;
            entity.velX = 0.0F;
            entity.velY = 0.0F;
            entity.opened = false;
        }
    }

    private static void tickNpc(GameObject entity, long seed, TickContext ctx) {
        int typeId = entity.depth;
        // Each later draw XORs this seed with its own constant, so colour, tier, speed and other
        // rolls use separate streams.
        long entitySeed = Hashing.hash(seed ^ 0x3CC2AF91L, entity.id, typeId);
        if (EnemyType.fromTypeId(typeId) == EnemyType.MERCENARY) {
            EnemyBehavior.seedColor(entity, entitySeed ^ 0x6F14A9C3L);
        }
        int hash = EnemyTiers.hashTier(entitySeed ^ 0x5A17C9E3L);
        entity.hash = hash;
        entity.stackLimit = Math.floorMod(entitySeed, 2) == 0 ? 1 : -1;
        // Linear interpolation between minSpeed and maxSpeed, scaled by the type's speed. For
        // example, min 1, max 3 and a draw of 0.5 give 2 × speedFor(typeId).
        entity.fuelLeft = (ctx.minSpeed()
                + (float) ctx.random01(entitySeed ^ 0x39A1L)
                * (ctx.maxSpeed() - ctx.minSpeed()))
                * ctx.speedFor(typeId);
        int baseMax = ctx.levelFor(typeId, entity.team);
        // The team's base level is scaled by the hashed tier, and health starts full at that
        // value.
        int localHealth = EnemyTiers.scaleByTier(baseMax, entity.team, hash);
        entity.ticks = localHealth;
        entity.health = entity.ticks;
        // Spiders start at 0; ninjas, mimic crates and burrowers roll from id alone; all others
        // also feed their team into the roll.
        if (EnemyTypes.isSpider(typeId)) {
            entity.smeltProgress = 0.0F;
        } else if (EnemyTypes.isNinja(typeId)
                || EnemyTypes.isMimicCrate(typeId)
                || EnemyType.fromTypeId(typeId) == EnemyType.BURROWER) {
            entity.smeltProgress = ctx.rollFor(typeId, entity.id);
        } else {
            entity.smeltProgress = ctx.rollForSeed(typeId, entity.id, entity.team);
        }
        entity.active = ctx.activate(entity);
        // Only an NPC that stays inactive has its velocity zeroed; an active one keeps whatever
        // velocity it had.
        if (!entity.active) {
            entity.velX = 0.0F;
            entity.velY = 0.0F;
        }
    }

    private static void tickMine(GameObject entity, long seed, TickContext ctx) {
        long mineSeed = Hashing.hash(seed ^ 0x67D19AC3L, entity.id, entity.depth);
        entity.stackLimit = Math.floorMod(mineSeed, 2) == 0 ? 1 : -1;
        TrapKind variant = TrapRules.variantAt(entity.depth);
        // Dynamite starts active with 2.4, other trap kinds start inactive with 0.08, and
        // everything else gets 0.6 + 1.2r from its own seed.
        if (variant == TrapKind.DYNAMITE) {
            entity.active = true;
            entity.smeltProgress = 2.4F;
            return;
        }
        if (TrapRules.isTrapKind(variant)) {
            entity.active = false;
            entity.smeltProgress = 0.08F;
            return;
        }
        entity.active = false;
        entity.smeltProgress = 0.6F + (float) ctx.random01(mineSeed ^ 0x3491FD2BL) * 1.1999999F;
    }

    private static void tickTurret(GameObject entity, long seed, TickContext ctx) {
        long turretSeed = Hashing.hash(seed ^ 0x2A0F9C81L, entity.id, entity.depth);
        entity.stackLimit = Math.floorMod(turretSeed, 2) == 0 ? 1 : -1;
        // depth % 3 gives base ranges of 34, 38 or 42. A negative depth yields a negative
        // remainder, so depth -1 gives 30.
        float baseRange = 34.0F + (entity.depth % 3) * 4.0F;
        int range = TurretLogic.isBoss(entity)
                ? TurretLogic.getSpawnDistance(ctx.baseSpeed())
                : Math.max(18, Math.round(baseRange * ctx.baseSpeed()));
        entity.ticks = range;
        entity.health = entity.ticks;
        if (TurretLogic.isBoss(entity)) {
            float roll = (float) ctx.random01(turretSeed);
            entity.smeltProgress = TurretLogic.getWeaponSpread(WeaponType.SHOOT_RAILGUN, roll, ctx.spread());
        } else {
            entity.smeltProgress = ctx.rollDelay(entity.depth, entity.id);
        }
        // Unlike NPCs, turrets have their velocity zeroed whether or not they activate.
        entity.active = ctx.activateTurret(entity);
        entity.velX = 0.0F;
        entity.velY = 0.0F;
    }
}
