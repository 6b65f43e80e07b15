/*
 * Converts in both directions between live game objects and their save snapshot types, with no
 * shared state between calls. The outbound methods copy fields one to one and flatten inventories
 * into Slot2 lists that keep each stack's slot index. The inbound methods validate, default and
 * clamp every value, and resolve saved item labels through a lookup the caller passes. A saved
 * stack whose label no longer resolves is dropped instead of failing the whole object. Player,
 * particle and object conversions are independent of each other, so callers may run them in any
 * order.
 */
package game.render;

/**
 * Stateless converters between save snapshots and live runtime objects
 * ({@link Player}, {@link Particle2}, {@link GameObject}).
 *
 * <p>Item labels are resolved through a lookup that the caller supplies.
 */
public final class SnapshotMapper {

    private SnapshotMapper() {}

    // --- runtime -> model snapshots --------------------------------------

    /**
     * Captures a live {@link Player} into a single {@link BodyState},
     * flattening its three inventories and its equipment into the
     * snapshot's slot lists.
     */
    public static BodyState toLevelData(Player player) {
        // A null player gives a null snapshot rather than an empty one.
        if (player == null) return null;
        BodyState d = new BodyState();
        d.posX = player.getCenterX();
        d.posY = player.getY();
        d.velocityX = player.getVelocityX();
        d.velocityY = player.getVelocityY();
        // The snapshot's airborne takes onGround, phase takes health and mode takes the selected
        // hotbar slot; toWorld reads these same fields back.
        d.airborne = player.onGround;
        d.phase = player.health;
        d.mode = player.hotbar.selectedSlot;

        // Hotbar -> solids
        for (int i = 0; i < player.hotbar.slots.length; i++) {
            ItemStack s = player.hotbar.getItem(i);
            // Empty, typeless or non-positive stacks are left out, so the list is sparse. The
            // stored index lets toWorld put each stack back in its original slot.
            if (s == null || s.type == null || s.count <= 0) continue;
            Slot2 sd = new Slot2();
            sd.index = i; sd.count = s.count; sd.value = s.extra; sd.label = s.type.name();
            d.solids.add(sd);
        }
        // Backpack -> sensors
        for (int i = 0; i < player.backpack.slots.length; i++) {
            ItemStack s = player.backpack.getItem(i);
            if (s == null || s.type == null || s.count <= 0) continue;
            Slot2 sd = new Slot2();
            sd.index = i; sd.count = s.count; sd.value = s.extra; sd.label = s.type.name();
            d.sensors.add(sd);
        }
        // Leg pouch -> hazards
        for (int i = 0; i < player.legPouch.slots.length; i++) {
            ItemStack s = player.legPouch.getItem(i);
            if (s == null || s.type == null || s.count <= 0) continue;
            Slot2 sd = new Slot2();
            sd.index = i; sd.count = s.count; sd.value = s.extra; sd.label = s.type.name();
            d.hazards.add(sd);
        }
        // Equipped gear -> hurtboxes
        for (EquipSlot es : EquipSlot.values()) {
            ItemStack s = player.getEquipment(es);
            if (s == null || s.type == null || s.count <= 0) continue;
            WeaponUse u = new WeaponUse();
            u.category = es.name(); u.weaponName = s.type.name(); u.count = s.count;
            d.hurtboxes.add(u);
        }
        return d;
    }

    /** Particle2 -> {@link Placement}. */
    public static Placement toUnitData(Particle2 particle) {
        if (particle == null || particle.material == null) return null;
        // Particles with age 0 or less are not saved, which matches toUnit rejecting non-positive
        // counts on load.
        if (particle.age <= 0) return null;
        Placement d = new Placement();
        // prevX and prevY hold the particle's velocity, and count holds its age.
        d.x = particle.x; d.y = particle.y; d.prevX = particle.velocityX;
        d.prevY = particle.velocityY; d.label = particle.material.name();
        d.count = particle.age; d.spanX = particle.heat; d.spanY = particle.pressure;
        return d;
    }

    /**
     * GameObject -> {@link Entity}. Cargo lifts yield null.
     */
    public static Entity toBuildingData(GameObject building) {
        // Cargo lifts are excluded here and in toBuilding, so they never pass through a save in
        // either direction.
        if (building == null || building.kind == null
            || building.kind == EntityType.CARGO_LIFT) return null;
        Entity d = new Entity();
        d.id = building.id;
        d.type = building.kind.name();
        d.x = building.x; d.y = building.y;
        d.prevX = building.velX; d.prevY = building.velY;
        d.hurtX = building.stepTimer; d.hurtY = building.cooldown;
        d.width = building.width; d.height = building.height;
        d.tier = building.depth;
        // A missing team is saved as NEUTRAL.
        d.label = (building.team == null ? Faction.NEUTRAL : building.team).name();
        d.kind = EnemyTiers.clampTier(building.hash);
        d.boundsLeft = building.smeltProgress; d.boundsBottom = building.fuelLeft;
        d.boundsRight = building.burnRate;     d.boundsTop = building.coolTimer;
        d.active = building.active; d.visible = building.onGround;
        d.cleared = building.opened; d.locked = building.locked;
        d.targetId = building.targetId;
        d.stateA = building.stackLimit; d.stateB = building.ticks;
        d.lifeTicks = building.health;
        d.lastSeen = building.lastTickId; d.ammo = building.lastTarget;
        d.dying = building.invulnerable; d.flipped = building.visible;
        d.velocityA = building.ammoTimer; d.velocityB = building.shieldTime;
        d.velocityC = building.poisonTime;
        d.grounded = building.stunned;
        d.lastHit = building.lastUpdateId;
        d.phaseA = building.kills; d.phaseB = building.deaths;
        d.tweenA = building.scoreTime;
        d.tweenB = building.rangeX; d.tweenC = building.rangeY;
        d.tweenD = building.homeX;  d.tweenE = building.centerY;
        d.tweenF = building.tremor; d.tweenG = building.tremorTime;
        d.tweenH = building.lungTime; d.tweenI = building.breath;
        // An object without a slot array produces a snapshot with no children.
        if (building.slots != null) {
            for (int i = 0; i < building.slots.length; i++) {
                ItemStack s = building.slots[i];
                if (s == null || s.type == null || s.count <= 0) continue;
                Slot2 sd = new Slot2();
                sd.index = i; sd.count = s.count; sd.value = s.extra; sd.label = s.type.name();
                d.children.add(sd);
            }
        }
        return d;
    }

    // --- model snapshots -> runtime objects ------------------------------

    /**
     * Builds a fresh {@link GameObject} from an {@link Entity}.
     * The caller passes:
     *   - {@code itemLookup} to resolve a {@link Slot2#label} back to
     *     a domain {@link Item}; slots with unknown labels are skipped.
     *   - {@code listCallback}: invoked once for the new object before
     *     its stored slots are restored, and only when the snapshot has slots.
     *
     * <p>Returns {@code null} for missing input, unknown types and
     * {@link EntityType#CARGO_LIFT}.
     */
    public static GameObject toBuilding(Entity data,
                                        java.util.function.Function<String, Item> itemLookup,
                                        java.util.function.Consumer<GameObject> listCallback) {
        // Both callbacks are required; a missing one returns null even when the snapshot itself is
        // valid.
        if (data == null || data.type == null) return null;
        if (itemLookup == null || listCallback == null) return null;
        EntityType type = EnumParser.parseKind(data.type);
        // parseKind gives null for a type string it cannot match, and such snapshots are dropped.
        if (type == null) return null;
        if (type == EntityType.CARGO_LIFT) return null;

        Faction team = EnumParser.parseAlignment(data.label);
        float width = EnumParser.finiteOr(data.width, 0.9f);
        float height = EnumParser.finiteOr(data.height, 0.9f);
        // The id is raised to at least 1, a non-finite width or height falls back to 0.9, and a
        // negative tier becomes 0.
        GameObject building = new GameObject(
            Math.max(1L, data.id),
            type,
            EnumParser.finiteOr(data.x, 0.0f),
            EnumParser.finiteOr(data.y, 0.0f),
            width, height,
            Math.max(0, data.tier),
            team);

        // A positive saved kind is reused after clamping; 0 or less means no stored tier, so one
        // is derived from the id and depth.
        building.hash = data.kind > 0
            ? EnemyTiers.clampTier(data.kind)
            : EnemyTiers.tierFor(building.id, building.depth);
        building.velX = EnumParser.finiteOr(data.prevX, 0.0f);
        building.velY = EnumParser.finiteOr(data.prevY, 0.0f);
        building.stepTimer = EnumParser.finiteOr(data.hurtX, 0.0f);
        building.cooldown = EnumParser.finiteOr(data.hurtY, 0.0f);
        // These four timers and amounts only take values of 0 or more; a negative saved value
        // becomes 0.
        building.smeltProgress = Math.max(0.0f, data.boundsLeft);
        building.fuelLeft = Math.max(0.0f, data.boundsBottom);
        building.burnRate = Math.max(0.0f, data.boundsRight);
        building.coolTimer = Math.max(0.0f, data.boundsTop);
        building.active = data.active;
        // The saved flag is only kept for friendly objects.
        building.onGround = data.visible && team == Faction.FRIEND;
        building.opened = data.cleared;
        building.locked = data.locked;
        building.targetId = data.targetId;
        // The saved value is not copied: any negative stateA becomes -1 and anything else becomes
        // 1, so 5 and 0 both give 1.
        building.stackLimit = data.stateA < 0 ? -1 : 1;
        int restoredMaxHealth = Math.max(0, data.stateB);
        building.ticks = restoredMaxHealth;
        // Health is kept between 0 and ticks, and when ticks is 0 there is no upper limit. For
        // example, stateB 100 with lifeTicks 150 gives 100, stateB 0 with lifeTicks 150 gives 150,
        // and lifeTicks -5 gives 0.
        building.health = Math.max(0, Math.min(building.ticks > 0 ? building.ticks : Integer.MAX_VALUE, data.lifeTicks));
        if (type == EntityType.LOOT_CHEST) {
            // initSlots receives the raw saved targetId, stateB and lifeTicks rather than the
            // clamped values. It runs before the saved child stacks are written further down.
            ChestState.initSlots(building, data.targetId, data.stateB, data.lifeTicks, 20);
        }
        building.lastTickId = data.lastSeen;
        building.lastTarget = data.ammo;
        building.invulnerable = data.dying;
        building.visible = data.flipped;
        // ammoTimer is limited to the range 0 to 1.
        building.ammoTimer = Math.max(0.0f, Math.min(1.0f, data.velocityA));
        building.shieldTime = Math.max(0.0f, data.velocityB);
        building.poisonTime = Math.max(0.0f, data.velocityC);
        building.stunned = data.grounded;
        building.lastUpdateId = data.lastHit;
        building.kills = Math.max(0, data.phaseA);
        building.deaths = Math.max(0, data.phaseB);
        building.scoreTime = Math.max(0.0f, data.tweenA);
        building.rangeX = Math.max(0.0f, data.tweenB);
        building.rangeY = Math.max(0.0f, data.tweenC);
        // Without finite saved values, homeX defaults to the object's x and centerY to its
        // vertical middle. For example, y 10 and the default height 0.9 give 10.45.
        building.homeX = EnumParser.finiteOr(data.tweenD, building.x);
        building.centerY = EnumParser.finiteOr(data.tweenE, building.y + building.height * 0.5f);
        building.tremor = Math.max(0.0f, EnumParser.finiteOr(data.tweenF, 0.0f));
        // The default tremorTime depends on the kind: 48 for PLAYER_DRONE, 38 for
        // PLAYER_ATTACK_DRONE and 0 for every other kind.
        building.tremorTime = Math.max(0.0f, EnumParser.finiteOr(data.tweenG,
            building.kind == EntityType.PLAYER_DRONE ? 48.0f
                : (building.kind == EntityType.PLAYER_ATTACK_DRONE ? 38.0f : 0.0f)));
        // A saved value of 0 or below survives the clamp as 0, so drones get their default again
        // here. A drone saved with -3 ends with 48.
        if ((building.kind == EntityType.PLAYER_DRONE
                || building.kind == EntityType.PLAYER_ATTACK_DRONE)
                && building.tremorTime <= 0.0f) {
            building.tremorTime = building.kind == EntityType.PLAYER_ATTACK_DRONE
                ? 38.0f : 48.0f;
        }
        building.lungTime = Math.max(0.0f, EnumParser.finiteOr(data.tweenH, 0.0f));
        building.breath = Math.max(0.0f, EnumParser.finiteOr(data.tweenI, 0.0f));

        // The callback runs once, before any stack is written, and only when there are saved
        // children.
        if (data.children != null && !data.children.isEmpty()) {
            listCallback.accept(building);
            for (Slot2 slot : data.children) {
                // building.slots is read without a null check, so the object must own a slot array
                // by now. Out-of-range indices and non-positive counts are skipped.
                if (slot == null || slot.index < 0 || slot.index >= building.slots.length
                    || slot.count <= 0) continue;
                Item item = itemLookup.apply(slot.label);
                if (item == null) continue;
                // The count is kept between 1 and the item's stack size; a saved 100 on an item
                // with stack size 64 becomes 64.
                building.slots[slot.index] = new ItemStack(item,
                    Math.max(1, Math.min(item.stackSize, slot.count)),
                    slot.value);
            }
        }
        return building;
    }

    /**
     * Builds a fresh free-roaming {@link Particle2} from a {@link Placement}.
     * Unknown labels, empty counts and spans at or above {@code worldHeight}
     * return null.
     */
    public static Particle2 toUnit(Placement data, float defaultX, float defaultY,
                                  float worldHeight,
                                  java.util.function.Function<String, Item> itemLookup) {
        // Checks run in this order: missing input, unresolved label, non-positive count, then
        // height span.
        if (data == null || itemLookup == null) return null;
        Item material = itemLookup.apply(data.label);
        if (material == null) return null;
        if (data.count <= 0) return null;
        float spanY = Math.max(0.0f, data.spanY);
        // spanY is clamped to 0 first and then compared with worldHeight, so with worldHeight 256
        // a span of 300 gives null and a span of -4 becomes 0.
        if (spanY >= worldHeight) return null;
        return new Particle2(
            EnumParser.finiteOr(data.x, defaultX),
            EnumParser.finiteOr(data.y, defaultY),
            EnumParser.finiteOr(data.prevX, 0.0f),
            EnumParser.finiteOr(data.prevY, 0.0f),
            material,
            Math.max(1, data.count),
            Math.max(0.0f, data.spanX), spanY);
    }

    /**
     * Rebuilds a live {@link Player} from a {@link BodyState}: position,
     * velocity, the three inventories and the equipment.
     *
     * <p>Without a stored height the player is placed just above the surface
     * layer under his x via {@link ChunkManager#getLayer(int)}. Returns
     * {@code null} when data, world or item lookup is missing.</p>
     */
    public static Player toWorld(BodyState data, ChunkManager world,
                                 PlayerStats playerStats,
                                 java.util.function.Function<String, Item> itemLookup) {
        // Checks only data, world and itemLookup; a missing playerStats is replaced below.
        if (data == null || world == null || itemLookup == null) return null;
        float px = EnumParser.finiteOr(data.posX, 0.5f);
        // Java evaluates the fallback eagerly, so getLayer runs even when a finite posY is saved.
        // Without one, px 0.5 reads column 0, and layer 40 places the player at 41.02.
        float py = EnumParser.finiteOr(data.posY,
            world.getLayer((int) Math.floor(px)) + 1.02f);
        PlayerStats stats = playerStats == null ? PlayerStats.createDefault() : playerStats;
        // The player is always built with the SCAVENGER perk; the saved position and motion are
        // then applied through restoreState.
        Player player = new Player(px, py, Perk.SCAVENGER, stats);
        player.restoreState(px, py,
            EnumParser.finiteOr(data.velocityX, 0.0f), EnumParser.finiteOr(data.velocityY, 0.0f), data.airborne, data.phase);
        // Empty the three inventories before the saved stacks are restored.
        for (int i = 0; i < player.hotbar.slots.length; i++) player.hotbar.setItem(i, null);
        for (int i = 0; i < player.backpack.slots.length; i++) player.backpack.setItem(i, null);
        for (int i = 0; i < player.legPouch.slots.length; i++) player.legPouch.setItem(i, null);

        if (data.solids != null) {
            for (Slot2 s : data.solids) {
                if (s == null || s.index < 0 || s.index >= player.hotbar.slots.length) continue;
                if (s.count <= 0) continue;
                Item item = itemLookup.apply(s.label);
                if (item == null) continue;
                player.hotbar.setItem(s.index, new ItemStack(item,
                    Math.max(1, Math.min(item.stackSize, s.count)), s.value));
            }
        }
        // The selection is applied only after the hotbar is refilled and is passed through
        // unchanged.
        player.hotbar.setSelectedSlot(data.mode);

        // All equipment is cleared first, so slots with no valid saved entry stay empty.
        for (EquipSlot es : EquipSlot.values()) player.setEquipment(es, null);
        if (data.hurtboxes != null) {
            for (WeaponUse w : data.hurtboxes) {
                if (w == null || w.category == null || w.weaponName == null) continue;
                if (w.count <= 0) continue;
                // An entry is skipped when either its slot name or its item name does not resolve.
                EquipSlot es = EnumParser.parseArmorSlot(w.category);
                Item item = itemLookup.apply(w.weaponName);
                if (es == null || item == null) continue;
                // The saved count only decides whether the entry is kept; the stack is always 1
                // item with extra value 0.
                player.setEquipment(es, new ItemStack(item, 1, 0));
            }
        }

        if (data.sensors != null) {
            for (Slot2 s : data.sensors) {
                if (s == null || s.index < 0 || s.index >= player.backpack.slots.length) continue;
                if (s.count <= 0) continue;
                Item item = itemLookup.apply(s.label);
                if (item == null) continue;
                player.backpack.setItem(s.index, new ItemStack(item,
                    Math.max(1, Math.min(item.stackSize, s.count)), s.value));
            }
        }

        if (data.hazards != null) {
            for (Slot2 s : data.hazards) {
                if (s == null || s.index < 0 || s.index >= player.legPouch.slots.length) continue;
                if (s.count <= 0) continue;
                Item item = itemLookup.apply(s.label);
                // The leg pouch also refuses items that legPouchAccepts rejects, even when the
                // label resolves.
                if (item == null || !player.legPouchAccepts(item)) continue;
                player.legPouch.setItem(s.index, new ItemStack(item,
                    Math.max(1, Math.min(item.stackSize, s.count)), s.value));
            }
        }
        // The trims run only after all three inventories and the equipment are restored.
        player.trimBackpack();
        player.trimLegPouch();
        return player;
    }
}
