/*
 * Simulates a player body in a tile grid and manages its health, inventories and equipped items.
 * Each frame, updatePhysics first pushes the body out of loose powder, then samples any liquid it
 * overlaps and picks one of three motion modes: a hover mode set by the tuning's hovering flag,
 * swimming, or normal walking and jumping with a charge-driven lift from the back item. Motion is
 * then applied in small collision-checked substeps by stepHorizontally and sweepVertically.
 * maxFallSpeed and fallDistance build up over a fall and are cleared on landing or on entering
 * liquid. Equipped items scale damage and movement, and changing the backpack or leg pouch moves
 * stranded items out of slots that are no longer usable.
 */
package game.render;

public final class Player {
	/**
	 * Fixed size of the backpack inventory. Only the first getBackpackCapacity() slots are usable,
	 * and trimBackpack empties the slots above that count.
	 */
	private static final int BACKPACK_SLOTS = 24;
	/**
	 * Fixed size of the leg pouch inventory. Which of its slots are usable, and for what items,
	 * depends on the equipped pouch item.
	 */
	private static final int LEG_POUCH_SLOTS = 12;
	/**
	 * How close, in tiles, a body edge must be to the next tile column or row for that tile to
	 * count as touching. For example, x = 3.05 gives minX 3 and a left wall column of 2, and 3.05
	 * - 3 = 0.05 is within 0.08.
	 */
	private static final float EDGE_TOLERANCE = 0.08f;

	/**
	 * Set in the constructor from config.copy(), or from createDefault() when config is null.
	 * Almost every speed, limit and damage figure below is read from it.
	 */
	public final PlayerStats profile;

	/**
	 * x is the body's left edge and y is its feet, so the body spans x..x+width and y..y+height.
	 * Positive vy means moving up, because gravity is subtracted from it.
	 */
	public float x;
	public float y;
	public float vx;
	public float vy;
	public int health;
	public boolean onGround;
	/**
	 * Airborne time with jump held. chargeReady becomes true once it reaches profile.poisonRate,
	 * and while ready the back item's lift is applied.
	 */
	private float chargeTimer;
	public boolean chargeReady;
	/**
	 * Set when jump is let go in the air. A new press after such a release makes the charge ready
	 * at once.
	 */
	private boolean jumpReleased;
	/**
	 * Seconds left before crush damage can apply again. resolveOverlap sets it to
	 * profile.pickupRange, and updatePhysics counts it down by dt.
	 */
	private float crushCooldown;
	private DeathCause lastDamageType;
	public String damageSource;
	/**
	 * While true, applyDamage deals nothing.
	 */
	public boolean crazyScale;
	/**
	 * Running total of the damage dealt through applyDamage. It is never negative when read or set
	 * through the accessors.
	 */
	private int roofDamageTracker;
	/**
	 * Peak downward speed in the current fall. It is cleared by resetFallAccumulator and by any
	 * upward sweep.
	 */
	private float maxFallSpeed;
	/**
	 * Tiles descended in the current fall, added up step by step in sweepVertically.
	 */
	private float fallDistance;

	/**
	 * Grid sized by profile.inventoryRows by profile.inventoryColumns, and filled by the perk
	 * loadout during construction.
	 */
	public final Inventory2 hotbar;
	public final Inventory2 backpack;
	public final Inventory2 legPouch;
	/**
	 * One entry per EquipSlot, indexed by ordinal. Each entry is null or a stack of count 1.
	 */
	public final ItemStack[] equipment;

	/**
	 * Delegates with the SCAVENGER perk and default stats.
	 */
	private Player(float spawnX, float spawnY) {
		this(spawnX, spawnY, Perk.SCAVENGER, PlayerStats.createDefault());
	}

	private Player(float spawnX, float spawnY, Perk perk) {
		this(spawnX, spawnY, perk, PlayerStats.createDefault());
	}

	/**
	 * Centres the body on spawnX with its feet at spawnY, starting at full health. A null perk
	 * falls back to SCAVENGER.
	 */
	public Player(float spawnX, float spawnY, Perk perk, PlayerStats config) {
		this.profile = config == null ? PlayerStats.createDefault() : config.copy();
		this.x = spawnX - this.profile.width * 0.5f;
		this.y = spawnY;
		this.vx = 0f;
		this.vy = 0f;
		this.health = this.profile.maxHealth;
		this.onGround = false;
		this.chargeTimer = 0f;
		this.chargeReady = false;
		this.jumpReleased = false;
		this.crushCooldown = 0f;
		this.lastDamageType = DeathCause.UNKNOWN;
		this.damageSource = null;
		this.crazyScale = false;
		this.roofDamageTracker = 0;
		this.maxFallSpeed = 0f;
		this.fallDistance = 0f;
		// The inventories must exist before equipLoadout runs, because every loadout writes into
		// the hotbar.
		this.hotbar = new Inventory2(this.profile.inventoryRows, this.profile.inventoryColumns);
		this.backpack = new Inventory2(BACKPACK_SLOTS, 1);
		this.legPouch = new Inventory2(LEG_POUCH_SLOTS, 1);
		this.equipment = new ItemStack[EquipSlot.values().length];
		equipLoadout(perk == null ? Perk.SCAVENGER : perk);
	}

	/**
	 * Passes moveDirection as aimX as well, so diagonalFactor always gets matching signs and
	 * returns 1. aimY is 0, so there is no steering or swim rise.
	 */
	private void update(ChunkManager world, float dt, float moveDirection, boolean jump, boolean hold) {
		updatePhysics(world, dt, moveDirection, moveDirection, 0f, jump, hold, VehicleTuning.DEFAULT);
	}

	private void updateWithInput(ChunkManager world, float dt, float moveDirection,
			boolean jump, boolean hold, VehicleTuning tuning) {
		updatePhysics(world, dt, moveDirection, moveDirection, 0f, jump, hold, tuning);
	}

	private void updateWithAim(ChunkManager world, float dt, float moveDirection, float aimX,
			boolean jump, boolean hold, VehicleTuning tuning) {
		updatePhysics(world, dt, moveDirection, aimX, 0f, jump, hold, tuning);
	}

	/**
	 * Order matters each frame. First the crush cooldown counts down, then resolveOverlap clears
	 * powder overlap before the liquid sample is taken, then one motion mode sets vx and vy. The
	 * hover mode moves the body itself and returns early. The other two share the final horizontal
	 * step, vertical sweep and second overlap pass, and landing then clears the charge state. A
	 * null tuning falls back to VehicleTuning.DEFAULT.
	 */
	public void updatePhysics(ChunkManager world, float dt, float moveX, float aimX, float aimY,
			boolean jumpPressed, boolean jumpHeld, VehicleTuning tuning) {
		VehicleTuning mech = tuning == null ? VehicleTuning.DEFAULT : tuning;
		if (this.crushCooldown > 0f) {
			this.crushCooldown = Math.max(0f, this.crushCooldown - dt);
		}
		resolveOverlap(world);
		Sample sample = sampleEnvironment(world, this.x, this.y);
		// Liquid counts once more than 1% of the overlapped tiles are liquid, for example 1 of 6
		// tiles (0.167). Touching liquid clears the fall accumulators, so a fall that ends in
		// liquid does no damage.
		boolean inLiquid = sample.coverage > 0.01f;
		if (inLiquid) {
			resetFallAccumulator();
		}
		float steerInput = clamp(aimY, -1f, 1f);
		// This is 1 unless moveX and aimX have opposite signs. In that case it is
		// profile.walkSpeedBonus clamped to 0.2..1, and it scales both acceleration and the speed
		// cap.
		final float diag = diagonalFactor(moveX, aimX);
		if (mech.hovering) {
			// With slotCount > 0, snapToSurface probes for ground and vertical steering is
			// ignored. If no surface is found, a pull toward a fixed downward speed applies
			// instead.
			boolean airborneAssist = mech.slotCount > 0;
			float hoverBoost = (this.profile.jumpCooldown * mech.heightScale);
			float maxSpeed = (this.profile.stepHeight * mech.widthScale * mech.speedScale);
			float decelX = mech.lowerRange;
			float decelY = mech.upperRange;
			if (inLiquid) {
				float coverage = sample.coverage;
				// Example: primary 0.4, coverage 0.5 and secondary 0.2 give 0.68 + 0.5 + 0.475 +
				// 0.06 = 1.715. That is scaled by turnScale and clamped to 0.85..4, then divides
				// both the boost and the speed cap.
				float viscosity = 0.68f + sample.primary * 1.25f + coverage * 0.95f + sample.secondary * 0.30f;
				viscosity *= mech.turnScale;
				viscosity = clamp(viscosity, 0.85f, 4.0f);
				hoverBoost = hoverBoost * mech.jumpScale / viscosity;
				maxSpeed = maxSpeed * mech.jumpScale / viscosity;
				// Deceleration grows with coverage. Full-depth decay at coverage 0.5 and turnScale
				// 1 is ×2.2 horizontally and ×2.4 vertically.
				decelX *= 1f + coverage * 2.4f * mech.turnScale;
				decelY *= 1f + coverage * 2.8f * mech.turnScale;
			}
			// Horizontal input accelerates the body. Without input, vx decays toward 0 by decelX
			// per second.
			if (moveX != 0f) {
				maxSpeed *= diag;
				this.vx += moveX * hoverBoost * diag * dt;
			} else {
				this.vx = approach(this.vx, 0f, decelX * dt);
			}
			if (!airborneAssist && steerInput != 0f) {
				this.vy += steerInput * hoverBoost * dt;
			} else {
				this.vy = approach(this.vy, 0f, decelY * dt);
			}
			// With almost no steer input (|aimY| < 0.04), vy eases toward a slow sink. For
			// example, secondary 0.5, brakeScale 1, tiltLimit 0 and coverage 1 give (-0.85 + 0.31)
			// × 1 - 0 = -0.54.
			if (inLiquid) {
				float sink = -0.85f;
				float buoyancy = sample.secondary * 0.62f;
				float hoverTarget = (sink + buoyancy) * (0.55f + 0.45f * mech.brakeScale);
				hoverTarget -= mech.tiltLimit * (0.55f + sample.coverage * 0.45f);
				if (Math.abs(steerInput) < 0.04f) {
					this.vy = approach(this.vy, hoverTarget, this.profile.reachDistance * 1.35f * mech.brakeScale * dt);
				}
			}
			// When a surface is found, snapToSurface steers vy toward a set height above it.
			// Otherwise the pull targets -13.5, or -5 in liquid, at 34 per second.
			boolean anchored = snapToSurface(world, mech, dt, moveX, aimX, inLiquid);
			if (airborneAssist && !anchored) {
				float gravityScale = inLiquid ? -5.0f : -13.5f;
				this.vy = approach(this.vy, gravityScale, 34.0f * dt);
			}
			// Both axes share the same cap, which was already narrowed by diag when there was
			// horizontal input.
			this.vx = clamp(this.vx, -maxSpeed, maxSpeed);
			this.vy = clamp(this.vy, -maxSpeed, maxSpeed);
			// The hover mode never uses the jump charge. onGround is cleared here so that only the
			// sweeps below can set it.
			this.chargeTimer = 0f;
			this.chargeReady = false;
			this.jumpReleased = !jumpHeld;
			this.onGround = false;
			// Vertical, then horizontal, then 35% more vertical. If the first sweep hits
			// something, vy is already 0, so the last sweep only probes for ground. The return
			// skips the shared step at the end of the method.
			sweepVertically(world, this.vy * dt);
			stepHorizontally(world, this.vx * dt);
			sweepVertically(world, this.vy * dt * 0.35f);
			return;
		} else if (inLiquid) {
			float buoyancy = sample.primary;
			float depth = sample.secondary;
			float coverage = sample.coverage;
			// Only negative aimY counts. It pushes vy down by staminaMax and widens the
			// downward clamp, maxPull, by up to 75%.
			float rise = Math.max(0f, -steerInput);
			// Example: buoyancy 0.5 and coverage 1 give 0.35 + 0.4 + 0.4 = 1.15, clamped to
			// 0.35..2.35 after turnScale. Speed and boost are divided by drag, while the decay
			// (forceScale) is multiplied by it, so denser liquid slows the body sooner.
			float drag = 0.35f + buoyancy * 0.80f + coverage * 0.40f;
			drag *= mech.turnScale;
			drag = clamp(drag, 0.35f, 2.35f);
			float laneSpeed = this.profile.minHitDamage * mech.widthScale * mech.jumpScale / drag;
			float swimBoost = this.profile.maxHitDamage * mech.heightScale * mech.jumpScale / drag;
			float forceScale = this.profile.wallJumpSpeed * drag;
			if (moveX != 0f) {
				laneSpeed *= diag;
				this.vx += moveX * swimBoost * diag * dt;
			} else {
				this.vx = approach(this.vx, 0f, forceScale * dt);
			}
			this.vx = clamp(this.vx, -laneSpeed, laneSpeed);
			// A press sets vy to at least one push. Holding adds a push per second, capped at
			// staminaRegen × depthScale. The factor 0.85 + 0.15 × (1 - buoyancy) runs from 1.0 at
			// buoyancy 0 down to 0.85 at buoyancy 1.
			if (jumpPressed) {
				this.vy = Math.max(this.vy, this.profile.staminaMax * mech.depthScale * mech.jumpScale * (0.85f + 0.15f * (1f - buoyancy)));
				this.onGround = false;
			}
			if (jumpHeld) {
				float buoy = this.profile.staminaMax * mech.depthScale * mech.jumpScale * (0.85f + 0.15f * (1f - buoyancy));
				this.vy += buoy * dt;
				if (this.vy > this.profile.staminaRegen * mech.depthScale) {
					this.vy = this.profile.staminaRegen * mech.depthScale;
				}
			}
			if (rise > 0f) {
				float rising = this.profile.staminaMax * mech.jumpScale * (0.95f + 0.25f * (1f - buoyancy));
				this.vy -= rising * rise * dt;
			}
			// Sets the share of gravity that applies in liquid. For example, buoyancy 0.5 and
			// depth 0.5 give 0.42 + 0.15 - 0.11 = 0.46.
			float sink = clamp(0.42f + buoyancy * 0.30f - depth * 0.22f, 0.12f, 0.62f);
			this.vy -= this.profile.gravity * sink * dt;
			// vy eases toward a drift speed. Depth 0.5 and brakeScale 1 give -1.6, less tiltLimit,
			// reached at reachDistance × brakeScale per second.
			float sinkTarget = (-2.6f + depth * 2.0f) * mech.brakeScale;
			sinkTarget -= mech.tiltLimit;
			this.vy = approach(this.vy, sinkTarget, this.profile.reachDistance * mech.brakeScale * dt);
			float maxPull = this.profile.carryLimit * mech.depthScale * (1f + 0.75f * rise);
			this.vy = clamp(this.vy, -maxPull, this.profile.staminaRegen * mech.depthScale);
			// Swimming never builds a jump charge.
			this.chargeTimer = 0f;
			this.chargeReady = false;
			this.jumpReleased = !jumpHeld;
		} else {
			// On the ground the acceleration comes from jumpHeight, and in the air from
			// jumpCooldown. The value named maxSpeed is the acceleration per second, while
			// laneSpeed is the cap on |vx|.
			float jumpForce = this.onGround ? this.profile.jumpHeight : this.profile.jumpCooldown;
			float maxSpeed = jumpForce * mech.heightScale * getWalkMultiplier();
			float laneSpeed = this.profile.stepHeight * mech.widthScale * getFallSpeedMultiplier();
			if (moveX != 0f) {
				laneSpeed *= diag;
				this.vx += moveX * maxSpeed * diag * dt;
			} else if (this.onGround) {
				this.vx = approach(this.vx, 0f, this.profile.slideSpeed * dt);
			}
			this.vx = clamp(this.vx, -laneSpeed, laneSpeed);

			// A jump needs ground contact. It clears the charge state so that holding jump cannot
			// at once trigger the press-after-release path.
			if (jumpPressed && this.onGround) {
				this.vy = this.profile.climbSpeed * mech.depthScale * getJumpMultiplier();
				this.onGround = false;
				this.chargeTimer = 0f;
				this.chargeReady = false;
				this.jumpReleased = false;
			}

			if (!this.onGround && !jumpHeld) {
				this.jumpReleased = true;
			}

			// Holding jump in the air gives a charge at once when vy ≤ 0 (apex or falling) or on a
			// fresh press after a release. Otherwise it ticks up. For example, with poisonRate
			// 0.25 and dt 0.05 while rising, it is ready after about five frames.
			if (jumpHeld && !this.onGround) {
				boolean holding = this.vy <= 0f;
				if (holding) {
					this.chargeTimer = this.profile.poisonRate;
					this.chargeReady = true;
				} else if (jumpPressed && this.jumpReleased) {
					this.chargeTimer = this.profile.poisonRate;
					this.chargeReady = true;
				} else {
					this.chargeTimer += dt;
					if (this.chargeTimer >= this.profile.poisonRate) {
						this.chargeReady = true;
					}
				}
			} else {
				this.chargeTimer = 0f;
				this.chargeReady = false;
			}

			// Tuning that does not allow the jetpack cancels any charge built this frame.
			if (!mech.allowsJetpack) {
				this.chargeTimer = 0f;
				this.chargeReady = false;
			}

			// Lift adds visionRange × lift per second and is capped at noiseRadius × cap ×
			// depthScale. Both factors come from the item in the BACK slot.
			if (this.chargeReady) {
				Item backItem = getBackItem();
				float lift = ItemFactors.getJetpackLift(backItem);
				float cap = ItemFactors.getJetpackBoost(backItem);
				this.vy += this.profile.visionRange * lift * dt;
				if (this.vy > this.profile.noiseRadius * cap * mech.depthScale) {
					this.vy = this.profile.noiseRadius * cap * mech.depthScale;
				}
			}
			// Rising without holding jump takes 1.6× gravity in all, so a short tap gives a lower
			// jump.
			if (!jumpHeld && this.vy > 0f) {
				this.vy -= this.profile.gravity * 0.6f * dt;
			}
			this.vy -= this.profile.gravity * dt;
			// Limits downward speed to swimSpeed scaled by the back item's parachute factor.
			float fall = this.profile.swimSpeed * ItemFactors.getParachuteScale(getBackItem());
			if (this.vy < -fall) {
				this.vy = -fall;
			}
		}

		// Horizontal first, then vertical. The vertical sweep decides onGround, and a second
		// resolveOverlap handles powder entered during the move.
		stepHorizontally(world, this.vx * dt);
		sweepVertically(world, this.vy * dt);
		resolveOverlap(world);

		if (this.onGround) {
			this.chargeTimer = 0f;
			this.chargeReady = false;
			this.jumpReleased = false;
		}
	}

	public float getCenterX() {
		return this.x + this.profile.width * 0.5f;
	}

	public float getCenterY() {
		return this.y + this.profile.height * 0.5f;
	}

	public float getY() {
		return this.y;
	}

	public float getWidth() {
		return this.profile.width;
	}

	public float getHeight() {
		return this.profile.height;
	}

	public float getVelocityX() {
		return this.vx;
	}

	public float getVelocityY() {
		return this.vy;
	}

	/**
	 * Moves the body with no collision checks and no fall tracking.
	 */
	public void nudge(float dx, float dy) {
		this.x += dx;
		this.y += dy;
	}

	public void setVelocityX(float velocity) {
		this.vx = velocity;
	}

	public void setVelocityY(float velocity) {
		this.vy = velocity;
	}

	/**
	 * Only a non-positive restitution is used, and a positive one acts as 0. For example, -2 with
	 * vy -10 leaves vy at -2, and vy -1 stays at -1.
	 */
	public void land(float restitution) {
		this.onGround = true;
		float bounceVelocity = Math.min(0f, restitution);
		if (this.vy < bounceVelocity) {
			this.vy = bounceVelocity;
		}
		resetFallAccumulator();
	}

	/**
	 * vy is negative while falling, so drop = fallSpeed + |vy|. For example, fallSpeed 0, vy -20,
	 * sprintDuration 12 and minHitDamage 0.5 give round(8 * 0.5) = 4, and at least 1. The
	 * damage multiplier is applied afterwards.
	 */
	public int takeFallDamage(float fallSpeed) {
		// A body at rest or moving up takes nothing.
		if (this.vy >= 0f) {
			return 0;
		}
		float drop = fallSpeed - this.vy;
		if (drop <= this.profile.sprintDuration) {
			return 0;
		}
		int damage = Math.max(1, Math.round((drop - this.profile.sprintDuration) * this.profile.minHitDamage));
		return applyDamage(damage, DeathCause.FALL, null);
	}

	public boolean isOnGround() {
		return this.onGround;
	}

	public boolean isChargeReady() {
		return this.chargeReady;
	}

	public int getHealth() {
		return this.health;
	}

	public int getMaxHealth() {
		return this.profile.maxHealth;
	}

	public Inventory2 getHotbar() {
		return this.hotbar;
	}

	public Inventory2 getBackpack() {
		return this.backpack;
	}

	public Inventory2 getLegPouch() {
		return this.legPouch;
	}

	/**
	 * Returns 0 without a backpack. Otherwise the item's slot count is clamped to 0..24, so an
	 * item reporting 30 gives 24.
	 */
	public int getBackpackCapacity() {
		ItemStack stack = getEquipment(EquipSlot.BACKPACK);
		if (stack == null || stack.type == null) {
			return 0;
		}
		int max = this.backpack.slots.length;
		return Math.max(0, Math.min(max, stack.type.getBackpackSlots()));
	}

	public int getLegPouchCapacity() {
		ItemStack stack = getEquipment(EquipSlot.LEG_POUCH);
		if (stack == null || stack.type == null) {
			return 0;
		}
		int max = this.legPouch.slots.length;
		return Math.max(0, Math.min(max, stack.type.getPouchSlots()));
	}

	public Item getLegPouchItem() {
		ItemStack stack = getEquipment(EquipSlot.LEG_POUCH);
		return stack == null || stack.type == null ? null : stack.type;
	}

	/**
	 * True if any usable pouch slot would take the item.
	 */
	public boolean legPouchAccepts(Item item) {
		if (item == null) {
			return false;
		}
		int capacity = getLegPouchCapacity();
		for (int i = 0; i < capacity; i++) {
			if (legPouchSlotAccepts(i, item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Slot rules by pouch: an ammo pouch takes ammo in every usable slot and a bandage pouch takes
	 * healing items. A combined pouch takes ammo in slots 0–1 and healing items in slot 2. Any
	 * other pouch item takes nothing. The slot must also be below the capacity.
	 */
	public boolean legPouchSlotAccepts(int slot, Item item) {
		if (item == null) {
			return false;
		}
		Item pouch = getLegPouchItem();
		if (pouch == null) {
			return false;
		}
		int capacity = getLegPouchCapacity();
		if (slot < 0 || slot >= capacity) {
			return false;
		}
		switch (pouch) {
		case AMMO_POUCH:
			return item.isAmmo();
		case BANDAGE_POUCH:
			return item.isHealing();
		case COMBINED_POUCH:
			if (slot <= 1) {
				return item.isAmmo();
			}
			if (slot == 2) {
				return item.isHealing();
			}
			return false;
		default:
			return false;
		}
	}

	/**
	 * Moves stacks from slots at or above the capacity into the hotbar. The count that
	 * addStackedItems reports as left over stays in the hidden slot. Slots below the capacity are
	 * left alone.
	 */
	public void trimBackpack() {
		int capacity = getBackpackCapacity();
		for (int i = capacity; i < this.backpack.slots.length; i++) {
			ItemStack stack = this.backpack.getItem(i);
			if (stack == null || stack.isEmpty()) {
				continue;
			}
			int excess = stack.count;
			int leftover = this.hotbar.addStackedItems(stack.type, stack.count);
			excess -= leftover;
			if (excess > 0) {
				stack.removeCount(excess);
			}
			if (stack.isEmpty()) {
				this.backpack.setItem(i, null);
			} else {
				this.backpack.setItem(i, stack);
			}
		}
	}

	/**
	 * Each stack in a hidden slot, or in a slot that rejects it, is moved in order: first into
	 * other accepting pouch slots, then the hotbar, then the backpack. Whatever is still left over
	 * stays where it was.
	 */
	public void trimLegPouch() {
		int capacity = getLegPouchCapacity();
		for (int i = 0; i < this.legPouch.slots.length; i++) {
			ItemStack stack = this.legPouch.getItem(i);
			if (stack == null || stack.isEmpty()) {
				continue;
			}
			boolean hiddenSlot = i >= capacity;
			if (hiddenSlot || !legPouchSlotAccepts(i, stack.type)) {
				int excess = stack.count;
				// keep is the count that legPouchStackLimit could not place elsewhere in the
				// pouch, so count - keep has already moved.
				int keep = legPouchStackLimit(i, stack.type, stack.count, capacity);
				excess -= keep;
				if (excess > 0) {
					stack.removeCount(excess);
				}
				if (stack.isEmpty()) {
					this.legPouch.setItem(i, null);
					continue;
				}
				int leftover = this.hotbar.addStackedItems(stack.type, stack.count);
				if (leftover > 0) {
					leftover = this.backpack.addItems(stack.type, leftover);
				}
				excess = stack.count - leftover;
				if (excess > 0) {
					stack.removeCount(excess);
				}
				if (stack.isEmpty()) {
					this.legPouch.setItem(i, null);
				} else {
					this.legPouch.setItem(i, stack);
				}
			}
		}
	}

	/**
	 * Returns how many of count could not be placed. It first tops up non-full stacks of the same
	 * type in accepting slots other than slot, then fills empty accepting slots up to stackSize
	 * each. For example, with 30 items, stackSize 20 and one stack of 15, it adds 5, creates a
	 * stack of 20 and returns 5. It returns count unchanged for a null type or a non-positive
	 * count or capacity.
	 */
	private int legPouchStackLimit(int slot, Item type, int count, int capacity) {
		if (type == null || count <= 0 || capacity <= 0) {
			return count;
		}
		int available = count;
		for (int i = 0; i < capacity && available > 0; i++) {
			if (i == slot || !legPouchSlotAccepts(i, type)) {
				continue;
			}
			ItemStack stack = this.legPouch.getItem(i);
			if (stack == null || stack.type != type || stack.isFull()) {
				continue;
			}
			// The value returned by addCount is taken as the number absorbed.
			int space = stack.addCount(available);
			available -= space;
		}
		for (int i = 0; i < capacity && available > 0; i++) {
			if (i == slot || !legPouchSlotAccepts(i, type)) {
				continue;
			}
			if (this.legPouch.getItem(i) != null) {
				continue;
			}
			int space = Math.min(available, type.stackSize);
			ItemStack stack = new ItemStack(type, space);
			this.legPouch.setItem(i, stack);
			available -= space;
		}
		return available;
	}

	private int equipmentSlotCount() {
		return this.equipment.length;
	}

	/**
	 * Returns null for a null slot or an out-of-range ordinal.
	 */
	public ItemStack getEquipment(EquipSlot slot) {
		if (slot == null) {
			return null;
		}
		int index = slot.ordinal();
		if (index < 0 || index >= this.equipment.length) {
			return null;
		}
		return this.equipment[index];
	}

	private Item getBackItem() {
		ItemStack stack = getEquipment(EquipSlot.BACK);
		return stack == null ? null : stack.type;
	}

	/**
	 * Clears the slot and returns its stack without running trimBackpack or trimLegPouch.
	 */
	public ItemStack removeEquipment(EquipSlot slot) {
		if (slot == null) {
			return null;
		}
		int index = slot.ordinal();
		if (index < 0 || index >= this.equipment.length) {
			return null;
		}
		ItemStack current = this.equipment[index];
		this.equipment[index] = null;
		return current;
	}

	/**
	 * A null or empty stack clears the slot. An item that does not fit the slot is ignored and the
	 * old entry is kept. Otherwise a new stack of count 1 is stored, whatever the given count, and
	 * the caller's stack is not reduced. Both paths re-trim when the slot is the backpack or leg
	 * pouch, since capacity may have shrunk.
	 */
	public void setEquipment(EquipSlot slot, ItemStack stack) {
		if (slot == null) {
			return;
		}
		int index = slot.ordinal();
		if (index < 0 || index >= this.equipment.length) {
			return;
		}
		if (stack == null || stack.isEmpty()) {
			this.equipment[index] = null;
			if (slot == EquipSlot.BACKPACK) {
				trimBackpack();
			} else if (slot == EquipSlot.LEG_POUCH) {
				trimLegPouch();
			}
			return;
		}
		if (!stack.type.isInSlot(slot)) {
			return;
		}
		this.equipment[index] = new ItemStack(stack.type, 1);
		if (slot == EquipSlot.BACKPACK) {
			trimBackpack();
		} else if (slot == EquipSlot.LEG_POUCH) {
			trimLegPouch();
		}
	}

	/**
	 * Sums profile.getCapacity over the equipped items. getDamageMultiplier takes 6% off per
	 * point.
	 */
	public int getTotalWeight() {
		int total = 0;
		for (ItemStack stack : this.equipment) {
			if (stack == null) {
				continue;
			}
			total += this.profile.getCapacity(stack.type);
		}
		return total;
	}

	/**
	 * Product of the per-item factors, clamped to 0.12..1, so equipment can only lower fall
	 * damage.
	 */
	private float getFallResistance() {
		float total = 1f;
		for (ItemStack stack : this.equipment) {
			if (stack == null) {
				continue;
			}
			total *= this.profile.getWeightScale(stack.type);
		}
		return clamp(total, 0.12f, 1.0f);
	}

	/**
	 * Product of the per-item factors, clamped to 0.2..3. For example, 1.5 × 2.5 = 3.75 becomes
	 * 3.0. The other movement and stat multipliers below use the same pattern.
	 */
	public float getCarryMultiplier() {
		float multiplier = 1f;
		for (ItemStack stack : this.equipment) {
			if (stack == null) {
				continue;
			}
			multiplier *= this.profile.getBackpackScale(stack.type);
		}
		return clamp(multiplier, 0.2f, 3.0f);
	}

	private float getJumpMultiplier() {
		float multiplier = 1f;
		for (ItemStack stack : this.equipment) {
			if (stack == null) {
				continue;
			}
			multiplier *= this.profile.getExoScale(stack.type);
		}
		return clamp(multiplier, 0.2f, 3.0f);
	}

	private float getFallSpeedMultiplier() {
		float multiplier = 1f;
		for (ItemStack stack : this.equipment) {
			if (stack == null) {
				continue;
			}
			multiplier *= this.profile.getSprintScale(stack.type);
		}
		return clamp(multiplier, 0.2f, 3.0f);
	}

	private float getWalkMultiplier() {
		float multiplier = 1f;
		for (ItemStack stack : this.equipment) {
			if (stack == null) {
				continue;
			}
			multiplier *= this.profile.getSprintBoostScale(stack.type);
		}
		return clamp(multiplier, 0.2f, 3.0f);
	}

	public float getRegenMultiplier() {
		float multiplier = 1f;
		for (ItemStack stack : this.equipment) {
			if (stack == null) {
				continue;
			}
			multiplier *= this.profile.getGripScale(stack.type);
		}
		return clamp(multiplier, 0.2f, 3.0f);
	}

	public float getAttackMultiplier() {
		float multiplier = 1f;
		for (ItemStack stack : this.equipment) {
			if (stack == null) {
				continue;
			}
			multiplier *= this.profile.getHeadScale(stack.type);
		}
		return clamp(multiplier, 0.2f, 3.0f);
	}

	public float getVisionMultiplier() {
		float multiplier = 1f;
		for (ItemStack stack : this.equipment) {
			if (stack == null) {
				continue;
			}
			multiplier *= this.profile.getBodyScale(stack.type);
		}
		return clamp(multiplier, 0.2f, 3.0f);
	}

	/**
	 * Same product pattern but with a 0.12 floor, and used only for BURNED damage.
	 */
	private float getBurnResistance() {
		float multiplier = 1f;
		for (ItemStack stack : this.equipment) {
			if (stack == null) {
				continue;
			}
			multiplier *= this.profile.getSpreadScale(stack.type);
		}
		return clamp(multiplier, 0.12f, 3.0f);
	}

	/**
	 * Same pattern, used only for ACID damage.
	 */
	private float getAcidResistance() {
		float multiplier = 1f;
		for (ItemStack stack : this.equipment) {
			if (stack == null) {
				continue;
			}
			multiplier *= this.profile.getLegScale(stack.type);
		}
		return clamp(multiplier, 0.12f, 3.0f);
	}

	public float getColdResistance() {
		float multiplier = 1f;
		for (ItemStack stack : this.equipment) {
			if (stack == null) {
				continue;
			}
			multiplier *= this.profile.getStealthScale(stack.type);
		}
		return clamp(multiplier, 0.12f, 3.0f);
	}

	public boolean isDead() {
		return this.health <= 0;
	}

	public void restoreHealth() {
		this.health = this.profile.maxHealth;
	}

	/**
	 * Returns the health actually restored. For example, health 90, max 100 and amount 25 give 10.
	 */
	public int heal(int amount) {
		if (amount <= 0 || this.health >= this.profile.maxHealth) {
			return 0;
		}
		int before = this.health;
		this.health = Math.min(this.profile.maxHealth, this.health + amount);
		return this.health - before;
	}

	private int takeDamage(int amount) {
		return applyDamage(amount, DeathCause.UNKNOWN, null);
	}

	/**
	 * Deals nothing when amount ≤ 0, when already dead, or while crazyScale is set. Otherwise
	 * damage is scaled and kept at least 1. For example, 10 damage with total weight 5 gives ×0.7
	 * = 7, and adding a fall resistance of 0.5 gives round(3.5) = 4. The type and source are
	 * recorded only when health actually dropped.
	 */
	public int applyDamage(int amount, DeathCause type, String source) {
		if (amount <= 0 || this.health <= 0 || this.crazyScale) {
			return 0;
		}
		float multiplier = getDamageMultiplier(type);
		int scaled = Math.max(1, Math.round(amount * multiplier));
		int before = this.health;
		this.health = Math.max(0, this.health - scaled);
		int dealt = before - this.health;
		if (dealt > 0) {
			this.roofDamageTracker += dealt;
			this.lastDamageType = type == null ? DeathCause.UNKNOWN : type;
			this.damageSource = source;
		}
		return dealt;
	}

	public int getRoofDamageTracker() {
		return Math.max(0, this.roofDamageTracker);
	}

	public void setRoofDamageTracker(int value) {
		this.roofDamageTracker = Math.max(0, value);
	}

	public void setCrazyScale(boolean crazyScale) {
		this.crazyScale = crazyScale;
	}

	public DeathCause getLastDamageType() {
		// A null type is reported as UNKNOWN.
		return this.lastDamageType == null ? DeathCause.UNKNOWN : this.lastDamageType;
	}

	public String getDamageSource() {
		return this.damageSource;
	}

	/**
	 * Places the body without collision checks, clamps health to 0..max, and clears the charge,
	 * crush and damage-cause state. The fall accumulators are left as they are.
	 */
	public void restoreState(float centerX, float feetY, float velocityX, float velocityY, boolean ground, int health) {
		this.x = centerX - this.profile.width * 0.5f;
		this.y = feetY;
		this.vx = velocityX;
		this.vy = velocityY;
		this.onGround = ground;
		this.health = Math.max(0, Math.min(this.profile.maxHealth, health));
		this.chargeTimer = 0f;
		this.chargeReady = false;
		this.jumpReleased = false;
		this.crushCooldown = 0f;
		this.lastDamageType = DeathCause.UNKNOWN;
		this.damageSource = null;
	}

	/**
	 * Health is clamped and taken first. Beyond 4 tiles (distSq > 16) it tries the whole move, and
	 * only adopts the given velocity and ground flag if it arrives. Between 0.4 and 4 tiles it
	 * closes 22% of the gap, or 8% within 1.5 tiles, and keeps its own velocity. Within 0.4 tiles
	 * it does not move.
	 */
	public void moveTowards(ChunkManager world, float targetCenterX, float targetFeetY, float velocityX, float velocityY, boolean ground, int health) {
		float targetX = targetCenterX - this.profile.width * 0.5f;
		float dx = targetX - this.x;
		float dy = targetFeetY - this.y;
		float distSq = dx * dx + dy * dy;

		this.health = Math.max(0, Math.min(this.profile.maxHealth, health));

		if (distSq > 16.0f) {
			boolean movedTo = moveWithCollision(world, dx, dy, 1.0f);
			if (movedTo) {
				this.vx = velocityX;
				this.vy = velocityY;
				this.onGround = ground;
				if (ground) {
					resetFallAccumulator();
				}
			}
			return;
		}

		if (distSq > 0.16f) {
			float factor = distSq > 2.25f ? 0.22f : 0.08f;
			moveWithCollision(world, dx, dy, factor);
		}
	}

	/**
	 * With no world the move is applied unconditionally. Otherwise it moves vertically, then
	 * horizontally, each stopping at the first blocked substep, and reports whether both axes
	 * ended within 0.05 of the target. Velocity and onGround are not changed.
	 */
	public boolean moveWithCollision(ChunkManager world, float dx, float dy, float scale) {
		float moveX = dx * scale;
		float moveY = dy * scale;

		if (world == null) {
			this.x += moveX;
			this.y += moveY;
			return true;
		}

		float beforeX = this.x;
		float beforeY = this.y;
		moveVertically(world, moveY);
		moveHorizontally(world, moveX);

		return Math.abs(this.x - beforeX - moveX) < 0.05f &&
				Math.abs(this.y - beforeY - moveY) < 0.05f;
	}

	/**
	 * Substeps are at most crouchSpeed tiles long. For example, dx 2.5 with crouchSpeed 0.5 gives
	 * 5 steps. Movement stops just before the first substep that collides.
	 */
	private void moveHorizontally(ChunkManager world, float dx) {
		int steps = Math.max(1, (int) Math.ceil(Math.abs(dx) / this.profile.crouchSpeed));
		float step = dx / steps;
		for (int i = 0; i < steps; i++) {
			float nextX = this.x + step;
			if (collidesSolid(world, nextX, this.y, true)) {
				return;
			}
			this.x = nextX;
		}
	}

	private void moveVertically(ChunkManager world, float dy) {
		int steps = Math.max(1, (int) Math.ceil(Math.abs(dy) / this.profile.crouchSpeed));
		float step = dy / steps;
		for (int i = 0; i < steps; i++) {
			float nextY = this.y + step;
			if (collidesSolid(world, this.x, nextY, true)) {
				return;
			}
			this.y = nextY;
		}
	}

	/**
	 * Fills the hotbar with the chosen perk's starting items. A null perk, SCAVENGER and any perk
	 * without its own case get the default set.
	 */
	private void equipLoadout(Perk perk) {
		Perk chosen = perk == null ? Perk.SCAVENGER : perk;
		switch (chosen) {
		case DEBUG:
			equipDebugLoadout();
			break;
		case ENGINEER:
			equipEngineerLoadout();
			break;
		case DEMOLITION:
			equipDemolitionLoadout();
			break;
		case MEDIC:
			equipMedicLoadout();
			break;
		case MARKSMAN:
			equipMarksmanLoadout();
			break;
		case BREACHER:
			equipBreacherLoadout();
			break;
		case MINER:
			equipMinerLoadout();
			break;
		case STEALTH:
			equipStealthLoadout();
			break;
		case PYRO:
			equipPyroLoadout();
			break;
		case RICH_START:
			equipRichStartLoadout();
			break;
		case SCAVENGER:
		default:
			equipDefaultLoadout();
			break;
		}
	}

	private void equipDebugLoadout() {
		this.hotbar.addItems(Item.TITANIUM_PICKAXE, 1);
		this.hotbar.addItems(Item.RIFLE, 1);
		this.hotbar.addItems(Item.TITANIUM_SHOVEL, 1);
		this.hotbar.addItems(Item.TITANIUM_AXE, 1);
		this.hotbar.addItems(Item.TITANIUM_MACHETE, 1);
		this.hotbar.addStackedItems(Item.FURNACE_KIT, 2);
		this.hotbar.addStackedItems(Item.ANVIL_KIT, 2);
		this.hotbar.addStackedItems(Item.WORKBENCH_KIT, 2);
		this.hotbar.addStackedItems(Item.ADVANCED_WORKBENCH_KIT, 2);
		this.hotbar.addStackedItems(Item.AMMO_PRESS_KIT, 2);
		this.hotbar.addStackedItems(Item.AMMO_POUCH, 1);
		this.hotbar.addStackedItems(Item.BANDAGE_POUCH, 1);
		this.hotbar.addStackedItems(Item.COMBINED_POUCH, 1);
		this.hotbar.addStackedItems(Item.SMALL_BACKPACK, 1);
		this.hotbar.addStackedItems(Item.LARGE_BACKPACK, 1);
		this.hotbar.addStackedItems(Item.GAS_MASK, 1);
		this.hotbar.addStackedItems(Item.DIVING_MASK, 1);
		this.hotbar.addStackedItems(Item.SPECIAL_GOGGLES, 1);
		this.hotbar.addStackedItems(Item.XRAY_GOGGLES, 1);
		this.hotbar.addStackedItems(Item.EXO_LEGS, 1);
		this.hotbar.addStackedItems(Item.SPRINT_BRACES, 1);
		this.hotbar.addStackedItems(Item.SHOCK_DAMPERS, 1);
		this.hotbar.addStackedItems(Item.TOXIC_WADERS, 1);
		this.hotbar.addStackedItems(Item.RIFLE_AMMO, 360);
	}

	private void equipDefaultLoadout() {
		this.hotbar.addItems(Item.PICKAXE, 1);
		this.hotbar.addItems(Item.PISTOL, 1);
		this.hotbar.addItems(Item.AXE, 1);
		this.hotbar.addItems(Item.SHOVEL, 1);
		this.hotbar.addItems(Item.MACHETE, 1);
		this.hotbar.addStackedItems(Item.PISTOL_AMMO, 24);
		this.hotbar.addStackedItems(Item.BANDAGE, 2);
		this.hotbar.addStackedItems(Item.PAINKILLER, 2);
	}

	private void equipEngineerLoadout() {
		this.hotbar.addItems(Item.PICKAXE, 1);
		this.hotbar.addItems(Item.PISTOL, 1);
		this.hotbar.addItems(Item.SHOVEL, 1);
		this.hotbar.addStackedItems(Item.PISTOL_AMMO, 24);
		this.hotbar.addStackedItems(Item.WORKBENCH_KIT, 1);
		this.hotbar.addStackedItems(Item.FURNACE_KIT, 1);
		this.hotbar.addStackedItems(Item.ANVIL_KIT, 1);
		this.hotbar.addStackedItems(Item.IRON_INGOT, 24);
		this.hotbar.addStackedItems(Item.WOOD, 48);
	}

	private void equipDemolitionLoadout() {
		this.hotbar.addItems(Item.PISTOL, 1);
		this.hotbar.addItems(Item.DYNAMITE, 5);
		this.hotbar.addItems(Item.C4, 3);
		this.hotbar.addItems(Item.C4_REMOTE, 1);
		this.hotbar.addItems(Item.GRENADE, 6);
		this.hotbar.addStackedItems(Item.PISTOL_AMMO, 30);
		this.hotbar.addStackedItems(Item.BANDAGE, 2);
	}

	private void equipMedicLoadout() {
		this.hotbar.addItems(Item.PISTOL, 1);
		this.hotbar.addItems(Item.SHOVEL, 1);
		this.hotbar.addStackedItems(Item.PISTOL_AMMO, 24);
		this.hotbar.addStackedItems(Item.PAINKILLER, 8);
		this.hotbar.addStackedItems(Item.BANDAGE, 8);
		this.hotbar.addStackedItems(Item.SMALL_MEDKIT, 4);
		this.hotbar.addStackedItems(Item.LARGE_MEDKIT, 2);
		this.hotbar.addStackedItems(Item.BANDAGE_POUCH, 1);
	}

	private void equipMarksmanLoadout() {
		this.hotbar.addItems(Item.SNIPER_RIFLE, 1);
		this.hotbar.addItems(Item.PISTOL, 1);
		this.hotbar.addItems(Item.PICKAXE, 1);
		this.hotbar.addStackedItems(Item.SNIPER_AMMO, 20);
		this.hotbar.addStackedItems(Item.PISTOL_AMMO, 18);
		this.hotbar.addStackedItems(Item.SPECIAL_GOGGLES, 1);
		this.hotbar.addStackedItems(Item.BANDAGE, 2);
	}

	private void equipBreacherLoadout() {
		this.hotbar.addItems(Item.SHOTGUN, 1);
		this.hotbar.addItems(Item.PISTOL, 1);
		this.hotbar.addItems(Item.GRENADE, 4);
		this.hotbar.addItems(Item.C4, 2);
		this.hotbar.addItems(Item.C4_REMOTE, 1);
		this.hotbar.addStackedItems(Item.SHOTGUN_SHELLS, 28);
		this.hotbar.addStackedItems(Item.PISTOL_AMMO, 12);
		this.hotbar.addStackedItems(Item.BANDAGE, 2);
	}

	private void equipMinerLoadout() {
		this.hotbar.addItems(Item.TITANIUM_PICKAXE, 1);
		this.hotbar.addItems(Item.TITANIUM_SHOVEL, 1);
		this.hotbar.addItems(Item.DRILL, 1);
		this.hotbar.addItems(Item.PISTOL, 1);
		this.hotbar.addStackedItems(Item.DRILL_FUEL, 120);
		this.hotbar.addStackedItems(Item.PISTOL_AMMO, 18);
		this.hotbar.addStackedItems(Item.FURNACE_KIT, 1);
		this.hotbar.addStackedItems(Item.BANDAGE, 2);
	}

	private void equipStealthLoadout() {
		this.hotbar.addItems(Item.MP, 1);
		this.hotbar.addItems(Item.MACHETE, 1);
		this.hotbar.addItems(Item.THROWING_KNIFE, 10);
		this.hotbar.addItems(Item.THROWING_STAR, 10);
		this.hotbar.addStackedItems(Item.PISTOL_AMMO, 80);
		this.hotbar.addStackedItems(Item.DIVING_MASK, 1);
		this.hotbar.addStackedItems(Item.GAS_MASK, 1);
		this.hotbar.addStackedItems(Item.BANDAGE, 2);
	}

	private void equipPyroLoadout() {
		this.hotbar.addItems(Item.SHOVEL, 1);
		this.hotbar.addItems(Item.FLAMETHROWER, 1);
		this.hotbar.addItems(Item.FIRE_CHARGE, 1);
		this.hotbar.addItems(Item.THERMITE_GRENADE, 4);
		this.hotbar.addItems(Item.MOLOTOV, 4);
		this.hotbar.addStackedItems(Item.FLAME_FUEL, 160);
		this.hotbar.addStackedItems(Item.BANDAGE, 2);
		this.hotbar.addStackedItems(Item.PAINKILLER, 2);
	}

	private void equipRichStartLoadout() {
		this.hotbar.addItems(Item.PISTOL, 1);
		this.hotbar.addItems(Item.PICKAXE, 1);
		this.hotbar.addItems(Item.SHOVEL, 1);
		this.hotbar.addItems(Item.AXE, 1);
		this.hotbar.addItems(Item.MACHETE, 1);
		this.hotbar.addStackedItems(Item.PISTOL_AMMO, 60);
		this.hotbar.addStackedItems(Item.DIAMOND, 8);
		this.hotbar.addStackedItems(Item.CRYSTAL, 8);
		this.hotbar.addStackedItems(Item.SMALL_MEDKIT, 2);
	}

	/**
	 * Each substep is applied and then tested. On a hit the step is undone and a step-up is tried.
	 * If that fails, vx is zeroed and the rest of the motion is dropped.
	 */
	private void stepHorizontally(ChunkManager world, float dx) {
		if (dx == 0f) {
			return;
		}
		int steps = Math.max(1, (int) Math.ceil(Math.abs(dx) / this.profile.crouchSpeed));
		float step = dx / steps;
		for (int i = 0; i < steps; i++) {
			float beforeX = this.x;
			float nextX = this.x + step;
			this.x = nextX;
			if (collidesSolid(world, this.x, this.y, true)) {
				this.x = beforeX;
				if (trySlideAroundCorner(world, step)) {
					continue;
				}
				this.vx = 0f;
				return;
			}
		}
	}

	/**
	 * Used only for grounded horizontal hits. On success it moves to the target x at the first
	 * clear lift height and leaves vy alone. For example, with bleedRate 0.25 and walkSpeedBonus 1
	 * it tries lifts of 0.25, 0.5, 0.75 and 1.0.
	 */
	private boolean trySlideAroundCorner(ChunkManager world, float dx) {
		if (!this.onGround || dx == 0f) {
			return false;
		}
		float baseX = this.x;
		float baseY = this.y;
		float targetX = baseX + dx;
		// Only a grounded player steps up. Each lift height, in bleedRate increments up to
		// walkSpeedBonus, must be clear both at the current x and at the target x. The loop assumes
		// bleedRate > 0.
		for (float lift = this.profile.bleedRate; lift <= this.profile.walkSpeedBonus; lift += this.profile.bleedRate) {
			float liftedY = baseY + lift;
			if (collidesSolid(world, baseX, liftedY, true)) {
				continue;
			}
			if (collidesSolid(world, targetX, liftedY, true)) {
				continue;
			}
			this.x = targetX;
			this.y = liftedY;
			return true;
		}
		return false;
	}

	/**
	 * For example, moving left while aiming right with walkSpeedBonus 0.1 gives a factor of 0.2.
	 */
	private float diagonalFactor(float moveX, float aimX) {
		if (moveX == 0f || aimX == 0f) {
			return 1f;
		}
		float sx = Math.signum(moveX);
		float sy = Math.signum(aimX);
		if (sx == 0f || sy == 0f) {
			return 1f;
		}
		return sx == sy ? 1f : clamp(this.profile.walkSpeedBonus, 0.2f, 1f);
	}

	/**
	 * onGround is recomputed on every call. A zero dy only probes 0.03 below the feet. A hit while
	 * moving down lands the body and applies fall damage based on the peak of the current and
	 * tracked downward speed. A hit while moving up only zeroes vy.
	 */
	private void sweepVertically(ChunkManager world, float dy) {
		this.onGround = false;
		if (dy == 0f) {
			this.onGround = collidesSolid(world, this.x, this.y - 0.03f, true);
			if (this.onGround) {
				resetFallAccumulator();
			}
			return;
		}
		if (dy < 0f) {
			// Reads vy before stepping, so the speed at the start of the sweep is counted as part
			// of the fall.
			float downward = Math.max(0f, -this.vy);
			if (downward > this.maxFallSpeed) {
				this.maxFallSpeed = downward;
			}
		} else {
			// Moving up (jetpack, blast) ends the fall: its peak speed no longer counts.
			this.maxFallSpeed = 0f;
		}
		float previousY = this.y;
		int steps = Math.max(1, (int) Math.ceil(Math.abs(dy) / this.profile.crouchSpeed));
		float step = dy / steps;
		for (int i = 0; i < steps; i++) {
			this.y += step;
			// Reaching liquid during a descent clears the accumulators, so the fall ends without
			// stored distance.
			if (step < 0f && overlapsSolid(world, this.x, this.y)) {
				resetFallAccumulator();
			}
			if (collidesSolid(world, this.x, this.y, true)) {
				float impactSpeed = Math.max(-this.vy, this.maxFallSpeed);
				this.y -= step;
				if (step < 0f) {
					this.onGround = true;
					float drop = Math.max(0f, previousY - this.y);
					applyFallDamage(world, impactSpeed, Math.max(drop, this.fallDistance + drop));
					resetFallAccumulator();
				}
				this.vy = 0f;
				return;
			}
			// Only steps taken without a collision are added to the fall.
			if (step < 0f) {
				this.maxFallSpeed = Math.max(this.maxFallSpeed, -this.vy);
				this.fallDistance -= step;
			}
		}
	}

	/**
	 * Called on landing, in liquid, on ground contact and from land().
	 */
	public void resetFallAccumulator() {
		this.maxFallSpeed = 0f;
		this.fallDistance = 0f;
	}

	/**
	 * Returns true if any tile the body overlaps is liquid. A null world returns false. The 0.02
	 * inset keeps touching edges out: x 2.0 with width 1.0 covers only column 2.
	 */
	private boolean overlapsSolid(ChunkManager world, float x, float y) {
		if (world == null) {
			return false;
		}
		int minX = (int) Math.floor(x + 0.02f);
		int maxX = (int) Math.floor(x + this.profile.width - 0.02f);
		int minY = (int) Math.floor(y + 0.02f);
		int maxY = (int) Math.floor(y + this.profile.height - 0.02f);

		for (int ty = minY; ty <= maxY; ty++) {
			for (int tx = minX; tx <= maxX; tx++) {
				Material material = Material.fromId(world.getTile(tx, ty));
				if (material.isLiquid()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True if any overlapped tile is solid or powder.
	 */
	private boolean collidesSolid(ChunkManager world, float x, float y, boolean allowSand) {
		int minX = (int) Math.floor(x + 0.02f);
		int maxX = (int) Math.floor(x + this.profile.width - 0.02f);
		int minY = (int) Math.floor(y + 0.02f);
		int maxY = (int) Math.floor(y + this.profile.height - 0.02f);

		for (int ty = minY; ty <= maxY; ty++) {
			for (int tx = minX; tx <= maxX; tx++) {
				Material material = Material.fromId(world.getTile(tx, ty));
				if (isSolidTile(material, true)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isSolidTile(Material material, boolean allowSand) {
		if (material.isSolid() || (allowSand && material.isPowder())) {
			return true;
		}
		return false;
	}

	/**
	 * Runs only when loose powder touches the sides or head, or is inside the body. It makes up to
	 * two attempts: push toward the preferred side, then the other, and if both fail, lift upward.
	 * Crush damage is reached only if overlap remains afterwards, and then only when the cooldown
	 * is over and powder sits at or in the upper part of the body.
	 */
	private void resolveOverlap(ChunkManager world) {
		boolean ceilingContact = hasCeilingContact(world, this.x, this.y);
		boolean sandOverlap = overlapsClimbable(world, this.x, this.y);
		if (!ceilingContact && !sandOverlap) {
			return;
		}
		for (int attempt = 0; attempt < 2; attempt++) {
			int dir = pickPushDirection(world, this.x, this.y);
			if (tryPushX(world, dir) || tryPushX(world, -dir)) {
				ceilingContact = hasCeilingContact(world, this.x, this.y);
				sandOverlap = overlapsClimbable(world, this.x, this.y);
				if (!ceilingContact && !sandOverlap) {
					return;
				}
				continue;
			}
			if (tryLiftY(world)) {
				ceilingContact = hasCeilingContact(world, this.x, this.y);
				sandOverlap = overlapsClimbable(world, this.x, this.y);
				if (!ceilingContact && !sandOverlap) {
					return;
				}
			} else {
				break;
			}
		}
		if (this.crushCooldown <= 0f && hasBlockAboveHead(world, this.x, this.y)) {
			applyDamage(this.profile.hotbarSlots, DeathCause.CRUSHED_BY_MATERIAL, "falling material");
			this.crushCooldown = this.profile.pickupRange;
		}
	}

	/**
	 * Loose powder here means powder for which isSupportTile holds.
	 */
	private boolean overlapsClimbable(ChunkManager world, float x, float y) {
		int minX = (int) Math.floor(x + 0.02f);
		int maxX = (int) Math.floor(x + this.profile.width - 0.02f);
		int minY = (int) Math.floor(y + 0.02f);
		int maxY = (int) Math.floor(y + this.profile.height - 0.02f);
		for (int ty = minY; ty <= maxY; ty++) {
			for (int tx = minX; tx <= maxX; tx++) {
				Material material = Material.fromId(world.getTile(tx, ty));
				if (material.isPowder() && isSupportTile(world, tx, ty)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts loose powder in touching side columns and in each half of the body, and pushes away
	 * from the side with more: more on the left returns +1 (right). A tie follows the sign of vx,
	 * with 0 giving +1.
	 */
	private int pickPushDirection(ChunkManager world, float x, float y) {
		int minX = (int) Math.floor(x + 0.02f);
		int maxX = (int) Math.floor(x + this.profile.width - 0.02f);
		int minY = (int) Math.floor(y + 0.02f);
		int maxY = (int) Math.floor(y + this.profile.height - 0.02f);

		int leftOverlap = 0;
		int rightOverlap = 0;

		int leftWallX = minX - 1;
		int rightWallX = maxX + 1;
		boolean leftTouching = (x - (leftWallX + 1.0f)) <= EDGE_TOLERANCE;
		boolean rightTouching = (rightWallX - (x + this.profile.width)) <= EDGE_TOLERANCE;

		for (int ty = minY; ty <= maxY; ty++) {
			if (leftTouching && overlapsClimbableAt(world, leftWallX, ty)) {
				leftOverlap++;
			}
			if (rightTouching && overlapsClimbableAt(world, rightWallX, ty)) {
				rightOverlap++;
			}
		}

		float centerX = x + this.profile.width * 0.5f;
		for (int ty = minY; ty <= maxY; ty++) {
			for (int tx = minX; tx <= maxX; tx++) {
				Material material = Material.fromId(world.getTile(tx, ty));
				if (material.isPowder() && isSupportTile(world, tx, ty)) {
					if (tx + 0.5f < centerX) {
						leftOverlap++;
					} else {
						rightOverlap++;
					}
				}
			}
		}

		if (leftOverlap > rightOverlap) {
			return 1;
		}
		if (rightOverlap > leftOverlap) {
			return -1;
		}

		return this.vx >= 0f ? 1 : -1;
	}

	/**
	 * Tries offsets from bleedRate up to knockbackForce and takes the first clear spot. It then
	 * sets vx to dir × clamp(|vx|, aimSway, max(aimSway, reloadTime)). For example, aimSway 2 and
	 * reloadTime 5 give 2 for vx 0 and 5 for vx 8.
	 */
	private boolean tryPushX(ChunkManager world, int dir) {
		if (dir == 0) {
			return false;
		}
		float baseX = this.x;
		for (float offset = this.profile.bleedRate; offset <= this.profile.knockbackForce; offset += this.profile.bleedRate) {
			float nextX = baseX + dir * offset;
			if (!collidesWithSolid(world, nextX, this.y)) {
				this.x = nextX;
				this.vx = dir * Math.min(Math.max(Math.abs(this.vx), this.profile.aimSway), Math.max(this.profile.aimSway, this.profile.reloadTime));
				this.onGround = false;
				return true;
			}
		}
		return false;
	}

	/**
	 * Same search upward, up to maxHitDamage. vy is set to vy clamped between recoilKick and
	 * max(recoilKick, spreadAngle).
	 */
	private boolean tryLiftY(ChunkManager world) {
		float baseY = this.y;
		for (float offset = this.profile.bleedRate; offset <= this.profile.maxHitDamage; offset += this.profile.bleedRate) {
			float nextY = baseY + offset;
			if (!collidesWithSolid(world, this.x, nextY)) {
				this.y = nextY;
				this.vy = Math.min(Math.max(this.vy, this.profile.recoilKick), Math.max(this.profile.recoilKick, this.profile.spreadAngle));
				this.onGround = false;
				return true;
			}
		}
		return false;
	}

	/**
	 * True when loose powder lies in a side column the body touches, or in the row just above the
	 * head when the head is within EDGE_TOLERANCE of it.
	 */
	private boolean hasCeilingContact(ChunkManager world, float x, float y) {
		int minX = (int) Math.floor(x + 0.02f);
		int maxX = (int) Math.floor(x + this.profile.width - 0.02f);
		int minY = (int) Math.floor(y + 0.02f);
		int maxY = (int) Math.floor(y + this.profile.height - 0.02f);

		int leftWallX = minX - 1;
		int rightWallX = maxX + 1;
		boolean leftTouching = (x - (leftWallX + 1.0f)) <= EDGE_TOLERANCE;
		boolean rightTouching = (rightWallX - (x + this.profile.width)) <= EDGE_TOLERANCE;
		for (int ty = minY; ty <= maxY; ty++) {
			if ((leftTouching && overlapsClimbableAt(world, leftWallX, ty)) ||
					(rightTouching && overlapsClimbableAt(world, rightWallX, ty))) {
				return true;
			}
		}

		int headRow = maxY + 1;
		if ((headRow - (y + this.profile.height)) <= EDGE_TOLERANCE) {
			for (int tx = minX; tx <= maxX; tx++) {
				if (overlapsClimbableAt(world, tx, headRow)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks the head row, then the upper body rows starting at minY + max(1, floor(rows × 0.55)).
	 * Three rows from 5 to 7 give a start of 6. A one-row body gives a start above maxY, so only
	 * the head row counts.
	 */
	private boolean hasBlockAboveHead(ChunkManager world, float x, float y) {
		int minX = (int) Math.floor(x + 0.02f);
		int maxX = (int) Math.floor(x + this.profile.width - 0.02f);
		int minY = (int) Math.floor(y + 0.02f);
		int maxY = (int) Math.floor(y + this.profile.height - 0.02f);
		int headRow = maxY + 1;
		if ((headRow - (y + this.profile.height)) <= EDGE_TOLERANCE) {
			for (int tx = minX; tx <= maxX; tx++) {
				if (overlapsClimbableAt(world, tx, headRow)) {
					return true;
				}
			}
		}
		int startRow = minY + Math.max(1, (int) Math.floor((maxY - minY + 1) * 0.55f));
		for (int ty = startRow; ty <= maxY; ty++) {
			for (int tx = minX; tx <= maxX; tx++) {
				Material material = Material.fromId(world.getTile(tx, ty));
				if (material.isPowder() && isSupportTile(world, tx, ty)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when the tile straight below, or either diagonal below, is empty, liquid or gas.
	 */
	private static boolean isSupportTile(ChunkManager world, int tx, int ty) {
		Material below = Material.fromId(world.getTile(tx, ty - 1));
		if (isBlocking(below)) {
			return true;
		}
		Material belowLeft = Material.fromId(world.getTile(tx - 1, ty - 1));
		Material belowRight = Material.fromId(world.getTile(tx + 1, ty - 1));
		return isBlocking(belowLeft) || isBlocking(belowRight);
	}

	private boolean overlapsClimbableAt(ChunkManager world, int tx, int ty) {
		Material material = Material.fromId(world.getTile(tx, ty));
		return material.isPowder() && isSupportTile(world, tx, ty);
	}

	// True for tiles that give no support: empty, liquid or gas.
	private static boolean isBlocking(Material material) {
		return material == Material.EMPTY || material.isLiquid() || material.isGas();
	}

	/**
	 * Used for push and lift targets. Solid tiles block, and so does powder for which
	 * isSupportTile is false.
	 */
	private boolean collidesWithSolid(ChunkManager world, float x, float y) {
		int minX = (int) Math.floor(x + 0.02f);
		int maxX = (int) Math.floor(x + this.profile.width - 0.02f);
		int minY = (int) Math.floor(y + 0.02f);
		int maxY = (int) Math.floor(y + this.profile.height - 0.02f);
		for (int ty = minY; ty <= maxY; ty++) {
			for (int tx = minX; tx <= maxX; tx++) {
				Material material = Material.fromId(world.getTile(tx, ty));
				if (material.isSolid()) {
					return true;
				}
				if (material.isPowder() && !isSupportTile(world, tx, ty)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Probes 2 × slotCount + 1 columns spaced 0.95 apart, shifted 0.28 toward moveX, or toward
	 * aimX, or right when both are 0, and takes the highest surface. With slotCount 1 moving right
	 * the offsets are -0.684, 0.266 and 1.216. vy eases toward (surface + armorScale - y) ×
	 * bobHeight, clamped to -24..26 (-14..16 in liquid), at cooldownTime per second.
	 */
	private boolean snapToSurface(ChunkManager world, VehicleTuning tuning, float dt, float moveX, float aimX, boolean liquid) {
		if (world == null || tuning == null || tuning.slotCount <= 0 || dt <= 0f) {
			return false;
		}
		float centerX = this.x + this.profile.width * 0.5f;
		float lean = 0.28f;
		float dir = moveX != 0f ? Math.signum(moveX) : (aimX == 0f ? 1f : Math.signum(aimX));
		lean *= dir;
		float probeTop = this.y;
		// Downward probe reach is 4 tiles, or 12 in liquid. The highest probed row is the feet
		// row.
		float probeBottom = this.y - (liquid ? 12.0f : 4.0f);
		float best = Float.NEGATIVE_INFINITY;
		for (int i = -tuning.slotCount; i <= tuning.slotCount; i++) {
			float offset = (i + lean) * 0.95f;
			float sample = findSurfaceY(world, centerX + offset, probeTop, probeBottom);
			if (sample > best) {
				best = sample;
			}
		}
		// No surface in any probed column means the body is not anchored, so the caller applies
		// its pull.
		if (!Float.isFinite(best) || best <= -9999.0f) {
			return false;
		}
		float targetCenter = best + tuning.armorScale;
		float delta = targetCenter - this.y;
		if (Math.abs(delta) < 0.02f) {
			return true;
		}
		float maxLift = liquid ? 16f : 26f;
		float maxDrop = liquid ? 14f : 24f;
		float desired = delta * tuning.bobHeight;
		desired = clamp(desired, -maxDrop, maxLift);
		this.vy = approach(this.vy, desired, tuning.cooldownTime * dt);
		return true;
	}

	/**
	 * Scans from the startY row down to the endY row. The first solid, powder or liquid tile
	 * returns its top edge, so startY 10.3 with a tile in row 8 gives 9. With no such tile it
	 * returns negative infinity.
	 */
	private static float findSurfaceY(ChunkManager world, float sampleX, float startY, float endY) {
		if (world == null) {
			return Float.NEGATIVE_INFINITY;
		}
		int tx = (int) Math.floor(sampleX);
		int top = (int) Math.floor(startY);
		int bottom = (int) Math.floor(endY);
		int minY = Math.min(top, bottom);
		int maxY = Math.max(top, bottom);
		for (int ty = maxY; ty >= minY; ty--) {
			Material material = Material.fromId(world.getTile(tx, ty));
			if (material.isSolid() || material.isPowder() || material.isLiquid()) {
				return ty + 1f;
			}
		}
		return Float.NEGATIVE_INFINITY;
	}

	public static float clamp(float value, float min, float max) {
		if (value < min) {
			return min;
		}
		if (value > max) {
			return max;
		}
		return value;
	}

	/**
	 * Moves value toward target by at most step and never overshoots: approach(5, 0, 2) = 3 and
	 * approach(1, 0, 2) = 0. A negative step would move value away from the target.
	 */
	private static float approach(float value, float target, float step) {
		if (value < target) {
			return Math.min(target, value + step);
		}
		return Math.max(target, value - step);
	}

	/**
	 * Coverage is the share of overlapped tiles that are liquid. primary and secondary are
	 * averages of stiffness/100 and weight/100 over the liquid tiles only. For example, 3 water
	 * tiles with stiffness 40 and weight 20 out of 6 give 0.5, 0.4 and 0.2. With no liquid it
	 * returns EMPTY.
	 */
	private Sample sampleEnvironment(ChunkManager world, float x, float y) {
		int minX = (int) Math.floor(x + 0.02f);
		int maxX = (int) Math.floor(x + this.profile.width - 0.02f);
		int minY = (int) Math.floor(y + 0.02f);
		int maxY = (int) Math.floor(y + this.profile.height - 0.02f);
		int total = 0;
		int fluids = 0;
		float primary = 0f;
		float secondary = 0f;

		for (int ty = minY; ty <= maxY; ty++) {
			for (int tx = minX; tx <= maxX; tx++) {
				total++;
				Material material = Material.fromId(world.getTile(tx, ty));
				if (material.isLiquid()) {
					fluids++;
					primary += clamp(material.stiffness / 100f, 0f, 1f);
					secondary += clamp(material.weight / 100f, 0f, 1f);
				}
			}
		}

		if (fluids <= 0 || total <= 0) {
			return Sample.EMPTY;
		}

		float coverage = clamp(fluids / (float) total, 0f, 1f);
		primary = clamp(primary / fluids, 0f, 1f);
		secondary = clamp(secondary / fluids, 0f, 1f);
		return new Sample(coverage, primary, secondary);
	}

	/**
	 * Needs at least 0.35 tiles of fall and an impact above sprintDuration. For example, impact
	 * 20, sprintDuration 12 and minHitDamage 0.5 on moss give 8 × 0.5 × 0.35 = 1.4, which rounds
	 * to 1, before the FALL multipliers.
	 */
	private void applyFallDamage(ChunkManager world, float impactSpeed, float fallDistance) {
		if (fallDistance < 0.35f) {
			return;
		}
		if (impactSpeed <= this.profile.sprintDuration) {
			return;
		}
		float stickiness = getMossSlowdown(world);
		int damage = Math.max(1, Math.round((impactSpeed - this.profile.sprintDuration) * this.profile.minHitDamage * stickiness));
		applyDamage(damage, DeathCause.FALL, null);
	}

	/**
	 * Checks the row just under the feet. Any MOSS_MAT tile under the body cuts fall damage to
	 * 35%.
	 */
	private float getMossSlowdown(ChunkManager world) {
		if (world == null) {
			return 1f;
		}
		int minX = (int) Math.floor(x + 0.02f);
		int maxX = (int) Math.floor(x + this.profile.width - 0.02f);
		int sampleY = (int) Math.floor(this.y - 0.04f);
		for (int tx = minX; tx <= maxX; tx++) {
			Material material = Material.fromId(world.getTile(tx, sampleY));
			if (material == Material.MOSS_MAT) {
				return 0.35f;
			}
		}
		return 1f;
	}

	/**
	 * Weight takes off 6% per point, up to 72%, and then a type factor applies. The result is
	 * clamped to 0.12..1. For example, weight 12 gives 0.28, and a fall resistance of 0.3 would
	 * give 0.084, which is raised to 0.12.
	 */
	private float getDamageMultiplier(DeathCause type) {
		float mult = 1f;
		int armor = getTotalWeight();
		if (armor > 0) {
			float reduction = clamp(armor * 0.06f, 0f, 0.72f);
			mult *= (1f - reduction);
		}
		if (type == DeathCause.FALL) {
			mult *= getFallResistance();
		} else if (type == DeathCause.BURNED) {
			mult *= getBurnResistance();
		} else if (type == DeathCause.ACID) {
			mult *= getAcidResistance();
		}
		return clamp(mult, 0.12f, 1.0f);
	}

	/**
	 * Holds liquid coverage and averaged liquid properties for one position. EMPTY is shared for
	 * the no-liquid case.
	 */
	static final class Sample {
		static final Sample EMPTY = new Sample(0f, 0f, 0f);
		final float coverage;
		final float primary;
		final float secondary;

		Sample(float coverage, float primary, float secondary) {
			this.coverage = coverage;
			this.primary = primary;
			this.secondary = secondary;
		}
	}
}
