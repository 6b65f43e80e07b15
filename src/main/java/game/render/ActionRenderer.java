/*
 * Draws the item a character is using as flat ShapeRenderer shapes, placed at a screen anchor and
 * turned to face an aim vector. drawAction normalizes the aim, builds a perpendicular and a set of
 * shared sizes, and then draws one of several pictures. A whip gets an animated, segmented lash
 * that bends while charging. Guns get a shadowed body, ignite gets a stick with a glowing tip,
 * airstrike and detonate get a box with an antenna, and items outside the listed actions get a
 * colored tile square. clamp01 bounds the whip's charge progress, and setArgbColor unpacks tile
 * colors. This code never calls begin or end on the renderer; it only sets colors and adds shapes.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

public final class ActionRenderer {
	private ActionRenderer() {}

	/**
	 * (sx, sy) is the anchor and (fx, fy) is the aim, which need not be unit length. A null
	 * renderer or a null item draws nothing. The whip path returns early; every other item goes
	 * through the switch on its action.
	 */
	public static void drawAction(ShapeRenderer shapes, Item useItem, float sx, float sy, float fx, float fy, float size, boolean useHeld, float actionT, boolean chargingControlledAttack, float controlledAttackChargeTime, float damageAnimT) {
		if (shapes == null || useItem == null) {
			return;
		}
		float fallbackLen = (float)Math.sqrt(fx * fx + fy * fy);
		float dx;
		float dy;
		// An aim shorter than 0.001 falls back to +x so the division below cannot blow up. For
		// example, fx=3, fy=4 gives a length of 5, so dx=0.6 and dy=0.8.
		if (fallbackLen < 0.001f) {
			dx = 1.0f;
			dy = 0.0f;
		} else {
			dx = fx / fallbackLen;
			dy = fy / fallbackLen;
		}
		// The aim turned 90° counterclockwise, used for sideways offsets. For example, (0.6, 0.8)
		// becomes (-0.8, 0.6).
		float px = -dy;
		float py = dx;
		// Only the ignite stick reads reach, width, base and tip. At size 10 when held, reach is
		// 40×1.55=62, so the base sits 34.1 behind the anchor and the tip 27.9 ahead.
		float reach = size * (useHeld ? 4.0f : 2.9f);
		reach *= 1.55f;
		float width = Math.max(1.5f, size * 0.74f * 1.55f);
		float tipSize = Math.max(2.2f, size * 1.55f * 1.55f);
		float baseX = sx - dx * reach * 0.55f;
		float baseY = sy - dy * reach * 0.55f;
		float tipX = sx + dx * reach * 0.45f;
		float tipY = sy + dy * reach * 0.45f;
		// The shadow moves backward along the aim and a third of that distance sideways. At size
		// 10 the offset is max(0.8, 4.34)=4.34, so the shift is -d×4.34 + p×1.52.
		float shadowOffset = Math.max(0.8f, size * 0.28f * 1.55f);
		float shadowShiftX = -dx * shadowOffset + px * (shadowOffset * 0.35f);
		float shadowShiftY = -dy * shadowOffset + py * (shadowOffset * 0.35f);

		if (useItem == Item.WHIP) {
			float whipCharge01 = 0.0f;
			// Fraction of the lash length reached along the aim direction.
			float lashReach = 0.75f;
			if (chargingControlledAttack) {
				// remain runs from 1 at actionT=0 down to 0 once actionT reaches the charge time.
				// The max guards a zero charge time, and the clamp absorbs any overshoot.
				float remain = clamp01(1.0f - (actionT / Math.max(0.001f, controlledAttackChargeTime)));
				float nA = 0.36f;
				float nB = 0.62f;
				// Reading the phases as time passes, from remain=1 down to 0: first the charge
				// climbs from 0.48 to 1 while the reach grows from 0.74 to 1.26. Next the charge
				// falls to 0.24 and the reach swings back to -0.16. Last the charge runs from 0 to
				// 0.22 and the reach goes to -0.34. A negative reach puts the lash behind the
				// grip. Worked example with actionT=0.5 and a charge time of 1: remain=0.5 lands
				// in the middle phase, t=0.538, the charge is 0.649 and the reach is 0.604.
				if (remain <= nA) {
					float t = clamp01(remain / Math.max(0.001f, nA));
					whipCharge01 = 0.22f * (1.0f - t);
					lashReach = MathUtils.lerp(-0.34f, -0.16f, t);
				} else if (remain <= nB) {
					float t = clamp01((remain - nA) / Math.max(0.001f, (nB - nA)));
					whipCharge01 = 0.24f + 0.76f * t;
					lashReach = MathUtils.lerp(-0.16f, 1.26f, t);
				} else {
					float t = clamp01((remain - nB) / Math.max(0.001f, (1.0f - nB)));
					whipCharge01 = 1.0f - 0.52f * t;
					lashReach = MathUtils.lerp(1.26f, 0.74f, t);
				}
			}

			float gripX = sx + dx * size * 0.08f;
			float gripY = sy + dy * size * 0.08f;
			// The length grows with the charge. At size 10 it is 41.85 when idle and 164.3 at full
			// charge.
			float whipLen = size * (2.7f + whipCharge01 * 7.9f) * 1.55f;
			float lashEndX = gripX + dx * whipLen * lashReach;
			float lashEndY = gripY + dy * whipLen * lashReach;

			// idle01 shrinks both the wave and the droop, so a full charge draws a straight lash.
			// Adding sx to the phase keeps whips at different screen x values from flickering in
			// step. The abs(sin) term adds 0 to 0.16 to the 0.62 amplitude factor.
			float idle01 = 1.0f - whipCharge01;
			float lashPhase = damageAnimT * 12.0f + sx * 0.03f;
			float lashAmp = idle01 * size * (0.62f + Math.abs((float)Math.sin(lashPhase) * 0.16f));
			float lashDrop = idle01 * size * 1.18f;
			float layerShiftX = size * 0.11f;
			float layerShiftY = -size * 0.1f;

			{
				float px0 = gripX + layerShiftX;
				float py0 = gripY + layerShiftY;
				// This shadow pass uses the same curve formulas as the main pass below, shifted by
				// layerShift and drawn first so the main lash covers it. Any change to one loop's
				// curve has to be copied to the other.
				for (int si = 1; si <= 8; si++) {
					float t = si / 8.0f;
					// sin(tπ) is zero at both ends and peaks mid-lash. The sag grows with t² and
					// is taken from y alone, so the droop is always along -y whatever the aim. At
					// t=0.5 the arc equals lashAmp and the sag is a quarter of lashDrop.
					float arc = (float)Math.sin(t * Math.PI) * lashAmp;
					float sag = t * t * lashDrop;
					float bx = MathUtils.lerp(gripX, lashEndX, t) + px * arc;
					float by = MathUtils.lerp(gripY, lashEndY, t) + py * arc - sag;
					float sxPos = bx + layerShiftX;
					float syPos = by + layerShiftY;
					float segW = Math.max(1.7f, size * (0.70f - t * 0.24f));
					shapes.setColor(0.06f, 0.04f, 0.03f, 0.42f);
					shapes.rectLine(px0, py0, sxPos, syPos, segW);
					px0 = sxPos;
					py0 = syPos;
				}
			}
			// The main pass starts again at the grip. After the loop, px0 and py0 hold the lash
			// end point (t=1, arc≈0, full sag), which places the knot.
			float px0 = gripX;
			float py0 = gripY;
			for (int si = 1; si <= 8; si++) {
				float t = si / 8.0f;
				float arc = (float)Math.sin(t * Math.PI) * lashAmp;
				float sag = t * t * lashDrop;
				float bx = MathUtils.lerp(gripX, lashEndX, t) + px * arc;
				float by = MathUtils.lerp(gripY, lashEndY, t) + py * arc - sag;
				float segW = Math.max(2.0f, size * (0.82f - t * 0.28f));
				// Each segment darkens a little toward the tip, and segments thin from 0.82×size
				// down to 0.54×size.
				shapes.setColor(0.58f - t * 0.14f, 0.38f - t * 0.06f, 0.20f - t * 0.04f, 1.0f);
				shapes.rectLine(px0, py0, bx, by, segW);
				px0 = bx;
				py0 = by;
			}

			// The knot is a square centered on the lash end, with a smaller light square inset
			// near one corner. The knot grows with the charge.
			float tipW = Math.max(2.2f, size * (0.46f + whipCharge01 * 0.20f));
			float knotX = px0 - tipW * 0.5f;
			float knotY = py0 - tipW * 0.5f;
			shapes.setColor(0.26f, 0.12f, 0.08f, 1.0f);
			shapes.rect(knotX, knotY, tipW, tipW);
			shapes.setColor(0.72f, 0.46f, 0.27f, 0.95f);
			shapes.rect(knotX + tipW * 0.22f, knotY + tipW * 0.22f, tipW * 0.32f, tipW * 0.32f);
			return;
		}
		// Mining, digging and chopping fall through with nothing drawn.
		switch (useItem.action) {
			case MINE_AT_CURSOR:
			case DIG_SOFT_AT_CURSOR:
			case CHOP_PLANTS_AT_CURSOR:
				break;
			case SHOOT_PISTOL:
			case SHOOT_REVOLVER:
			case SHOOT_MP:
			case SHOOT_RIFLE:
			case SHOOT_SNIPER:
			case SHOOT_GRENADE_LAUNCHER:
			case SHOOT_AUTO_GRENADE_LAUNCHER:
			case SHOOT_MORTAR:
			case SHOOT_ROCKET_LAUNCHER:
			case SHOOT_AUTO_ROCKET_LAUNCHER:
			case SHOOT_HOMING_ROCKET_LAUNCHER:
			case SHOOT_RAILGUN:
			case SHOOT_EM_PENETRATOR:
			case SHOOT_MINIGUN:
			case SHOOT_MACHINE_GUN:
			case SHOOT_SHOTGUN:
			case SHOOT_AUTO_SHOTGUN:
			case SHOOT_LASER:
			case SHOOT_TASER:
			case SHOOT_FLAMETHROWER: {
				// There are three base lengths: 2.8 for pistol, revolver and MP, 4.5 for the heavy
				// group, and 4.1 for the rest. A size-10 pistol gets 28×1.55=43.4.
				float gunLen = size * ((useItem.action == WeaponType.SHOOT_PISTOL
					|| useItem.action == WeaponType.SHOOT_REVOLVER
					|| useItem.action == WeaponType.SHOOT_MP) ? 2.8f
					: ((useItem.action == WeaponType.SHOOT_GRENADE_LAUNCHER
						|| useItem.action == WeaponType.SHOOT_AUTO_GRENADE_LAUNCHER
						|| useItem.action == WeaponType.SHOOT_MORTAR
						|| useItem.action == WeaponType.SHOOT_ROCKET_LAUNCHER
						|| useItem.action == WeaponType.SHOOT_AUTO_ROCKET_LAUNCHER
						|| useItem.action == WeaponType.SHOOT_HOMING_ROCKET_LAUNCHER
						|| useItem.action == WeaponType.SHOOT_RAILGUN
						|| useItem.action == WeaponType.SHOOT_EM_PENETRATOR
						|| useItem.action == WeaponType.SHOOT_MINIGUN
						|| useItem.action == WeaponType.SHOOT_SNIPER) ? 4.5f : 4.1f));
				gunLen *= 1.55f;
				// The listed bulky weapons use a body width factor of 1.05, the rest use 0.86, and
				// the width never drops below 1.7.
				float bodyW = Math.max(1.7f, size * ((useItem.action == WeaponType.SHOOT_SHOTGUN
					|| useItem.action == WeaponType.SHOOT_AUTO_SHOTGUN
					|| useItem.action == WeaponType.SHOOT_GRENADE_LAUNCHER
					|| useItem.action == WeaponType.SHOOT_AUTO_GRENADE_LAUNCHER
					|| useItem.action == WeaponType.SHOOT_MORTAR
					|| useItem.action == WeaponType.SHOOT_ROCKET_LAUNCHER
					|| useItem.action == WeaponType.SHOOT_AUTO_ROCKET_LAUNCHER
					|| useItem.action == WeaponType.SHOOT_HOMING_ROCKET_LAUNCHER
					|| useItem.action == WeaponType.SHOOT_MINIGUN
					|| useItem.action == WeaponType.SHOOT_SNIPER) ? 1.05f : 0.86f) * 1.55f);
				// The body runs from 32% of gunLen behind the anchor to 68% ahead of it. (gx, gy)
				// is the muzzle end.
				float bx = sx - dx * gunLen * 0.32f;
				float by = sy - dy * gunLen * 0.32f;
				float gx = sx + dx * gunLen * 0.68f;
				float gy = sy + dy * gunLen * 0.68f;

				// The shadow is drawn once at full length, before any branch colors.
				shapes.setColor(0.12f, 0.12f, 0.12f, 0.58f);
				shapes.rectLine(bx + shadowShiftX, by + shadowShiftY, gx + shadowShiftX, gy + shadowShiftY, bodyW);

				// Each styled branch draws a rear section that ends near 0.1–0.18 of gunLen ahead
				// of the anchor. The front section starts at 0.02–0.04, so the two overlap with no
				// gap.
				if (useItem.action == WeaponType.SHOOT_SHOTGUN || useItem.action == WeaponType.SHOOT_AUTO_SHOTGUN) {
					shapes.setColor(0.55f, 0.35f, 0.17f, 1.0f);
					shapes.rectLine(bx, by, sx + dx * gunLen * 0.18f, sy + dy * gunLen * 0.18f, bodyW * 1.02f);
					shapes.setColor(0.42f, 0.44f, 0.48f, 1.0f);
					shapes.rectLine(sx + dx * gunLen * 0.02f, sy + dy * gunLen * 0.02f, gx, gy, bodyW * 0.96f);
				} else if (useItem.action == WeaponType.SHOOT_MINIGUN) {
					shapes.setColor(0.28f, 0.30f, 0.34f, 1.0f);
					shapes.rectLine(bx, by, sx + dx * gunLen * 0.14f, sy + dy * gunLen * 0.14f, bodyW * 1.08f);
					shapes.setColor(0.52f, 0.58f, 0.66f, 1.0f);
					shapes.rectLine(sx + dx * gunLen * 0.02f, sy + dy * gunLen * 0.02f, gx, gy, bodyW);
					shapes.setColor(0.22f, 0.24f, 0.28f, 1.0f);
					float finX = sx + dx * gunLen * 0.22f;
					float finY = sy + dy * gunLen * 0.22f;
					float barrelEndX = gx + dx * gunLen * 0.12f;
					float barrelEndY = gy + dy * gunLen * 0.12f;
					float finT = bodyW * 0.22f;
					// Three thin barrels sit at +1.4, +0.2 and -1.0 times finT along the
					// perpendicular, and they reach 12% of gunLen past the muzzle.
					shapes.rectLine(finX + px * finT * 1.4f, finY + py * finT * 1.4f, barrelEndX + px * finT * 1.4f, barrelEndY + py * finT * 1.4f, finT);
					shapes.rectLine(finX + px * finT * 0.2f, finY + py * finT * 0.2f, barrelEndX + px * finT * 0.2f, barrelEndY + py * finT * 0.2f, finT);
					shapes.rectLine(finX - px * finT, finY - py * finT, barrelEndX - px * finT, barrelEndY - py * finT, finT);
				} else if (useItem.action == WeaponType.SHOOT_LASER) {
					shapes.setColor(0.16f, 0.44f, 0.52f, 1.0f);
					shapes.rectLine(bx, by, sx + dx * gunLen * 0.14f, sy + dy * gunLen * 0.14f, bodyW * 1.02f);
					shapes.setColor(0.18f, 0.74f, 0.82f, 1.0f);
					shapes.rectLine(sx + dx * gunLen * 0.02f, sy + dy * gunLen * 0.02f, gx, gy, bodyW * 0.96f);
					shapes.setColor(0.78f, 0.97f, 1.0f, 0.95f);
					shapes.rect(gx - tipSize * 0.2f + px * tipSize * 0.1f, gy - tipSize * 0.2f + py * tipSize * 0.1f, tipSize * 0.22f, tipSize * 0.22f);
				} else if (useItem.action == WeaponType.SHOOT_TASER) {
					shapes.setColor(0.18f, 0.30f, 0.36f, 1.0f);
					shapes.rectLine(bx, by, sx + dx * gunLen * 0.14f, sy + dy * gunLen * 0.14f, bodyW * 0.98f);
					shapes.setColor(0.34f, 0.78f, 0.88f, 1.0f);
					shapes.rectLine(sx + dx * gunLen * 0.02f, sy + dy * gunLen * 0.02f, gx, gy, bodyW * 0.92f);
					shapes.setColor(0.85f, 0.98f, 1.0f, 0.95f);
					shapes.rect(gx - tipSize * 0.22f + px * tipSize * 0.1f, gy - tipSize * 0.22f + py * tipSize * 0.1f, tipSize * 0.24f, tipSize * 0.24f);
				} else if (useItem.action == WeaponType.SHOOT_FLAMETHROWER) {
					shapes.setColor(0.44f, 0.30f, 0.20f, 1.0f);
					shapes.rectLine(bx, by, sx + dx * gunLen * 0.16f, sy + dy * gunLen * 0.16f, bodyW * 1.04f);
					shapes.setColor(0.62f, 0.40f, 0.20f, 1.0f);
					shapes.rectLine(sx + dx * gunLen * 0.04f, sy + dy * gunLen * 0.04f, gx, gy, bodyW * 0.98f);
					shapes.setColor(0.99f, 0.66f, 0.24f, 0.95f);
					shapes.rect(gx - tipSize * 0.22f + px * tipSize * 0.08f, gy - tipSize * 0.22f + py * tipSize * 0.08f, tipSize * 0.24f, tipSize * 0.24f);
				} else if (useItem.action == WeaponType.SHOOT_GRENADE_LAUNCHER
					|| useItem.action == WeaponType.SHOOT_AUTO_GRENADE_LAUNCHER
					|| useItem.action == WeaponType.SHOOT_MORTAR
					|| useItem.action == WeaponType.SHOOT_ROCKET_LAUNCHER
					|| useItem.action == WeaponType.SHOOT_AUTO_ROCKET_LAUNCHER
					|| useItem.action == WeaponType.SHOOT_HOMING_ROCKET_LAUNCHER) {
					boolean rocket = useItem.action == WeaponType.SHOOT_ROCKET_LAUNCHER
						|| useItem.action == WeaponType.SHOOT_AUTO_ROCKET_LAUNCHER
						|| useItem.action == WeaponType.SHOOT_HOMING_ROCKET_LAUNCHER;
					if (rocket) {
						shapes.setColor(0.42f, 0.24f, 0.22f, 1.0f);
						shapes.rectLine(bx, by, sx + dx * gunLen * 0.10f, sy + dy * gunLen * 0.10f, bodyW * 1.10f);
						shapes.setColor(0.58f, 0.30f, 0.26f, 1.0f);
						shapes.rectLine(sx + dx * gunLen * 0.02f, sy + dy * gunLen * 0.02f, gx, gy, bodyW * 1.04f);
						shapes.setColor(0.76f, 0.78f, 0.82f, 1.0f);
						shapes.rect(gx - tipSize * 0.26f + px * tipSize * 0.10f, gy - tipSize * 0.26f + py * tipSize * 0.10f, tipSize * 0.34f, tipSize * 0.34f);
					} else {
						shapes.setColor(0.34f, 0.44f, 0.30f, 1.0f);
						shapes.rectLine(bx, by, sx + dx * gunLen * 0.12f, sy + dy * gunLen * 0.12f, bodyW * 1.06f);
						shapes.setColor(0.30f, 0.36f, 0.26f, 1.0f);
						shapes.rectLine(sx + dx * gunLen * 0.02f, sy + dy * gunLen * 0.02f, gx, gy, bodyW);
						shapes.setColor(0.58f, 0.62f, 0.66f, 1.0f);
						shapes.rect(gx - tipSize * 0.22f + px * tipSize * 0.08f, gy - tipSize * 0.22f + py * tipSize * 0.08f, tipSize * 0.3f, tipSize * 0.3f);
					}
				} else if (useItem.action == WeaponType.SHOOT_RAILGUN
					|| useItem.action == WeaponType.SHOOT_EM_PENETRATOR) {
					shapes.setColor(0.22f, 0.34f, 0.40f, 1.0f);
					shapes.rectLine(bx, by, sx + dx * gunLen * 0.14f, sy + dy * gunLen * 0.14f, bodyW * 1.04f);
					// Only the front section's color tells the EM penetrator apart from the
					// railgun.
					shapes.setColor(useItem.action == WeaponType.SHOOT_EM_PENETRATOR ? 0.56f : 0.62f,
						useItem.action == WeaponType.SHOOT_EM_PENETRATOR ? 0.88f : 0.84f,
						useItem.action == WeaponType.SHOOT_EM_PENETRATOR ? 0.38f : 0.90f,
						1.0f);
					shapes.rectLine(sx + dx * gunLen * 0.02f, sy + dy * gunLen * 0.02f, gx, gy, bodyW * 0.94f);
					shapes.setColor(0.90f, 0.98f, 1.0f, 0.96f);
					shapes.rect(gx - tipSize * 0.24f + px * tipSize * 0.10f, gy - tipSize * 0.24f + py * tipSize * 0.10f, tipSize * 0.26f, tipSize * 0.26f);
				} else {
					// Pistol, revolver, MP, rifle, sniper and machine gun reach this branch and
					// get one plain gray body.
					shapes.setColor(0.4f, 0.44f, 0.5f, 1.0f);
					shapes.rectLine(bx, by, gx, gy, bodyW);
				}
				// This muzzle cap is drawn after every gun branch, so it sits on top of any tip
				// square that branch drew.
				shapes.setColor(0.83f, 0.86f, 0.92f, 1.0f);
				shapes.rect(gx - tipSize * 0.24f + px * tipSize * 0.12f, gy - tipSize * 0.24f + py * tipSize * 0.12f, tipSize * 0.26f, tipSize * 0.26f);
				break;
			}
			// The stick uses the shared base, tip and width values. An orange square with a
			// smaller yellow core is centered on the tip.
			case IGNITE_AT_CURSOR: {
				shapes.setColor(0.12f, 0.12f, 0.12f, 0.55f);
				shapes.rectLine(baseX + shadowShiftX, baseY + shadowShiftY, tipX + shadowShiftX, tipY + shadowShiftY, width);
				shapes.setColor(0.58f, 0.36f, 0.15f, 1.0f);
				shapes.rectLine(baseX, baseY, tipX, tipY, width);
				shapes.setColor(1.0f, 0.55f, 0.18f, 1.0f);
				shapes.rect(tipX - tipSize * 0.45f, tipY - tipSize * 0.45f, tipSize * 0.90f, tipSize * 0.90f);
				shapes.setColor(1.0f, 0.82f, 0.32f, 1.0f);
				shapes.rect(tipX - tipSize * 0.18f, tipY - tipSize * 0.18f, tipSize * 0.36f, tipSize * 0.36f);
				break;
			}
			// The box is centered on the anchor and does not turn with the aim; only its shadow
			// shift depends on the aim. The antenna runs toward +x/+y and ends in a red dot.
			case CALL_AIRSTRIKE:
			case DETONATE_C4: {
				shapes.setColor(0.12f, 0.12f, 0.12f, 0.55f);
				shapes.rect(sx - tipSize * 0.6f + shadowShiftX, sy - tipSize * 0.44f + shadowShiftY, tipSize * 1.20f, tipSize * 0.88f);
				shapes.setColor(0.44f, 0.15f, 0.14f, 1.0f);
				shapes.rect(sx - tipSize * 0.56f, sy - tipSize * 0.4f, tipSize * 1.12f, tipSize * 0.8f);
				shapes.setColor(0.86f, 0.26f, 0.22f, 1.0f);
				shapes.rect(sx - tipSize * 0.12f, sy - tipSize * 0.12f, tipSize * 0.24f, tipSize * 0.24f);
				shapes.setColor(0.92f, 0.92f, 0.92f, 1.0f);
				shapes.rectLine(sx + tipSize * 0.38f, sy + tipSize * 0.34f, sx + tipSize * 0.74f, sy + tipSize * 0.9f, Math.max(1.1f, tipSize * 0.10f));
				shapes.setColor(0.98f, 0.32f, 0.28f, 1.0f);
				shapes.rect(sx + tipSize * 0.66f, sy + tipSize * 0.82f, tipSize * 0.16f, tipSize * 0.16f);
				break;
			}
			case THROW_GRENADE:
			case THROW_CLUSTER_GRENADE:
			case THROW_SHRAPNEL_GRENADE:
			case THROW_STUN_GRENADE:
			case THROW_THERMITE_GRENADE:
			case THROW_ELECTRIC_GRENADE:
			case THROW_ACID_GRENADE:
			case THROW_TEAR_GAS_GRENADE:
			case THROW_MUSTARD_GAS_GRENADE:
			case THROW_THROWING_STAR:
			case THROW_THROWING_KNIFE:
			case THROW_MOLOTOV:
			case THROW_SMOKE_BOMB:
			case THROW_GLOW_STICK:
			case THROW_SCOUT_DRONE:
			case THROW_ATTACK_DRONE:
				// Thrown items are not drawn here.
				break;
			// The tile sits 0.46×size ahead of the anchor and 0.18×size to the side. The shadow
			// uses the same width, so it is an exact shifted copy.
			default: {
				shapes.setColor(0.12f, 0.12f, 0.12f, 0.55f);
				float shadowW = Math.max(2.2f, size * 1.45f * 1.55f);
				shapes.rect(sx + dx * size * 0.46f + px * size * 0.18f + shadowShiftX - shadowW * 0.5f,
					sy + dy * size * 0.46f + py * size * 0.18f + shadowShiftY - shadowW * 0.5f,
					shadowW,
					shadowW);
				// The color is the tile's color when the item has a tile; otherwise
				// useItem.hitPoints is read as the packed color.
				setArgbColor(shapes, useItem.tile != null ? useItem.tile.color : useItem.hitPoints);
				float tileW = Math.max(2.2f, size * 1.45f * 1.55f);
				float tileX = sx + dx * size * 0.46f + px * size * 0.18f;
				float tileY = sy + dy * size * 0.46f + py * size * 0.18f;
				shapes.rect(tileX - tileW * 0.5f, tileY - tileW * 0.5f, tileW, tileW);
				shapes.setColor(1.0f, 1.0f, 1.0f, 0.5f);
				// A half-transparent white square sits left of the tile's center and toward +y.
				shapes.rect(tileX - tileW * 0.20f, tileY + tileW * 0.08f, tileW * 0.24f, tileW * 0.24f);
				break;
			}
		}
	}

	/**
	 * Returns v clamped to [0, 1]. NaN passes through unchanged because both comparisons are
	 * false.
	 */
	private static float clamp01(float v) {
		if (v <= 0.0f) return 0.0f;
		if (v >= 1.0f) return 1.0f;
		return v;
	}

	// Packed color with red in the top byte and alpha in the low byte; zero alpha is drawn opaque.
	private static void setArgbColor(ShapeRenderer shapes, int color) {
		// The unsigned shift keeps a high top byte from sign-extending. For example, 0xFF8000FF
		// gives r=1, g≈0.502, b=0 and a=1.
		float r = (color >>> 24) / 255.0f;
		float g = ((color >>> 16) & 0xFF) / 255.0f;
		float b = ((color >>> 8) & 0xFF) / 255.0f;
		float a = (color & 0xFF) / 255.0f;
		shapes.setColor(r, g, b, a <= 0.0f ? 1.0f : a);
	}
}
