/*
 * Turns one frame of mouse input into weapon and tool actions through a WeaponActionHandler.
 * ammo.primary acts as the timer for mining-style tools and ammo.secondary for guns. Each frame
 * first refreshes aim. If a thrown item is charging, the frame only builds its charge and launches
 * it on release. Otherwise a click runs one action through applyAction, and a held button runs
 * repeated actions through applyContinuousAction. Non-blade throwables are not launched on click:
 * the click arms pendingChargeEffect, and a later release turns it into startAction with a
 * strength from 0 to 1.
 */
package game.render;

/**
 * Routes mouse input into weapon and tool actions.
 */
public final class WeaponActionDispatcher {
    private WeaponActionDispatcher() {
    }

    public interface WeaponActionHandler {
        void resetAim();
        void updateAim(float delta, WeaponType action, boolean allowAutoTurn);
        void startAction(WeaponType action, int targetX, int targetY, float releaseFraction);
        void setRecoil(float recoil);
        void setAimAt(int targetX, int targetY, boolean requireFacing);
        void performAction(WeaponType action, int targetX, int targetY);
        boolean isReady();
        boolean isBlocked(WeaponType action);
        boolean tryStartFire(WeaponType action, boolean isButton4Click);
        boolean isSpunUp();
        float getActionCooldown();
        float getFireCooldown();
    }

    public static void dispatchWeaponAction(float delta,
                                            int worldMouseX,
                                            int worldMouseY,
                                            boolean interfaceCaptured,
                                            boolean holdingButton4,
                                            boolean clickButton4,
                                            boolean buttonReleased,
                                            WeaponType rawAction,
                                            TimedEffect pendingChargeEffect,
                                            AmmoCounts ammo,
                                            ChargeTimer weaponChargeTimer,
                                            float chargeScale,
                                            WeaponActionHandler handler) {
        // A null action is treated as NONE. A null handler, ammo, charge effect or timer makes the
        // frame a no-op, with no aim update.
        WeaponType action = rawAction == null ? WeaponType.NONE : rawAction;
        if (handler == null) {
            return;
        }
        if (ammo == null || pendingChargeEffect == null || weaponChargeTimer == null) {
            return;
        }

        // Aim is reset every frame except while disassembling a station at the cursor. Auto-turn
        // is allowed only while button 4 is held and the interface is not captured.
        if (action != WeaponType.DISASSEMBLE_STATION_AT_CURSOR) {
            handler.resetAim();
        }
        handler.updateAim(delta, action, holdingButton4 && !interfaceCaptured);

        // A release counts only when the button is no longer held and the caller reports a release
        // this frame.
        boolean releasedButton4 = !holdingButton4 && buttonReleased;
        // While a throw is charging, every other action is skipped for the frame, even if the
        // selected action has changed.
        if (pendingChargeEffect.active) {
            if (holdingButton4) {
                // 1.85 is passed to accumulate and is also the divisor on release. An amount of
                // 0.925 launches at 0.5, and any amount at or above 1.85 launches at full
                // strength.
                pendingChargeEffect.accumulate(delta, 1.85f);
            }
            if (releasedButton4) {
                float releaseFraction = clamp01(pendingChargeEffect.amount / Math.max(0.0001f, 1.85f));
                // The launched kind is the one stored when the charge was armed, and the same
                // fraction sets the recoil.
                handler.startAction(pendingChargeEffect.kind, worldMouseX, worldMouseY, releaseFraction);
                handler.setRecoil(releaseFraction);
                pendingChargeEffect.deactivate();
            }
            return;
        }

        // Disassembly takes no click or hold action here. It only changes the aim reset above.
        if (action == WeaponType.DISASSEMBLE_STATION_AT_CURSOR) {
            return;
        }

        // A click takes precedence over a hold in the same frame, so the two paths never both run.
        if (clickButton4 && !interfaceCaptured) {
            applyAction(worldMouseX, worldMouseY, action, pendingChargeEffect, ammo, weaponChargeTimer, handler);
            return;
        }

        if (holdingButton4 && !interfaceCaptured) {
            applyContinuousAction(worldMouseX, worldMouseY, action, ammo, weaponChargeTimer, handler);
        }
    }

    public static boolean isMiningAction(WeaponType action) {
        return action == WeaponType.MINE_AT_CURSOR
                || action == WeaponType.DIG_SOFT_AT_CURSOR
                || action == WeaponType.CHOP_PLANTS_AT_CURSOR
                || action == WeaponType.IGNITE_AT_CURSOR;
    }

    public static boolean isShootingAction(WeaponType action) {
        return action == WeaponType.SHOOT_PISTOL
                || action == WeaponType.SHOOT_REVOLVER
                || action == WeaponType.SHOOT_MP
                || action == WeaponType.SHOOT_RIFLE
                || action == WeaponType.SHOOT_SNIPER
                || action == WeaponType.SHOOT_MACHINE_GUN
                || action == WeaponType.SHOOT_MINIGUN
                || action == WeaponType.SHOOT_SHOTGUN
                || action == WeaponType.SHOOT_AUTO_SHOTGUN
                || action == WeaponType.SHOOT_LASER
                || action == WeaponType.SHOOT_TASER
                || action == WeaponType.SHOOT_RAILGUN
                || action == WeaponType.SHOOT_EM_PENETRATOR
                || action == WeaponType.SHOOT_FLAMETHROWER
                || action == WeaponType.SHOOT_ACID_SPRAYER
                || action == WeaponType.SHOOT_GRENADE_LAUNCHER
                || action == WeaponType.SHOOT_AUTO_GRENADE_LAUNCHER
                || action == WeaponType.SHOOT_MORTAR
                || action == WeaponType.SHOOT_ROCKET_LAUNCHER
                || action == WeaponType.SHOOT_AUTO_ROCKET_LAUNCHER
                || action == WeaponType.SHOOT_HOMING_ROCKET_LAUNCHER;
    }

    public static boolean isThrowAction(WeaponType action) {
        return action == WeaponType.THROW_SHRAPNEL_GRENADE
                || action == WeaponType.THROW_CLUSTER_GRENADE
                || action == WeaponType.THROW_GRENADE
                || action == WeaponType.THROW_STUN_GRENADE
                || action == WeaponType.THROW_THERMITE_GRENADE
                || action == WeaponType.THROW_ELECTRIC_GRENADE
                || action == WeaponType.THROW_ACID_GRENADE
                || action == WeaponType.THROW_TEAR_GAS_GRENADE
                || action == WeaponType.THROW_MUSTARD_GAS_GRENADE
                || action == WeaponType.THROW_THROWING_STAR
                || action == WeaponType.THROW_THROWING_KNIFE
                || action == WeaponType.THROW_MOLOTOV
                || action == WeaponType.THROW_SMOKE_BOMB
                || action == WeaponType.THROW_GLOW_STICK
                || action == WeaponType.THROW_SCOUT_DRONE
                || action == WeaponType.THROW_ATTACK_DRONE;
    }

    public static boolean isBladeThrow(WeaponType action) {
        return action == WeaponType.THROW_THROWING_STAR || action == WeaponType.THROW_THROWING_KNIFE;
    }

    /**
     * Same set as isThrowAction without the two blade throws.
     */
    public static boolean isThrowableExceptBlades(WeaponType action) {
        return action == WeaponType.THROW_SHRAPNEL_GRENADE
                || action == WeaponType.THROW_CLUSTER_GRENADE
                || action == WeaponType.THROW_GRENADE
                || action == WeaponType.THROW_STUN_GRENADE
                || action == WeaponType.THROW_THERMITE_GRENADE
                || action == WeaponType.THROW_ELECTRIC_GRENADE
                || action == WeaponType.THROW_ACID_GRENADE
                || action == WeaponType.THROW_TEAR_GAS_GRENADE
                || action == WeaponType.THROW_MUSTARD_GAS_GRENADE
                || action == WeaponType.THROW_MOLOTOV
                || action == WeaponType.THROW_SMOKE_BOMB
                || action == WeaponType.THROW_GLOW_STICK
                || action == WeaponType.THROW_SCOUT_DRONE
                || action == WeaponType.THROW_ATTACK_DRONE;
    }

    /**
     * Handles one click. Blade throws only aim, with zero recoil. Other throwables arm the pending
     * charge. Mining fires once when its timer is spent. Shooting fires once when not blocked,
     * when spun up for the minigun, and when its timer is spent. Any other action only aims.
     */
    private static void applyAction(int worldMouseX,
                                    int worldMouseY,
                                    WeaponType action,
                                    TimedEffect pendingChargeEffect,
                                    AmmoCounts ammo,
                                    ChargeTimer weaponChargeTimer,
                                    WeaponActionHandler handler) {
        // Blade throws are checked before isThrowAction, which also contains them, so they never
        // arm a charge.
        if (isBladeThrow(action)) {
            handler.setAimAt(worldMouseX, worldMouseY, false);
            handler.setRecoil(0f);
            return;
        }
        if (isThrowAction(action)) {
            pendingChargeEffect.activate(action);
            return;
        }
        if (isMiningAction(action)) {
            // A click waits for the primary timer to reach zero, then passes the action cooldown
            // to setPrimary, where the held path uses addPrimary.
            if (ammo.primary > 0f) {
                return;
            }
            // Mining is held off while the handler is ready and a weapon charge is active.
            if (handler.isReady() && weaponChargeTimer.active) {
                return;
            }
            handler.performAction(action, worldMouseX, worldMouseY);
            if (!handler.isReady()) {
                handler.setAimAt(worldMouseX, worldMouseY, false);
            }
            ammo.setPrimary(handler.getActionCooldown());
            return;
        }
        if (isShootingAction(action)) {
            if (handler.isBlocked(action)) {
                return;
            }
            if (action == WeaponType.SHOOT_MINIGUN && !handler.isSpunUp()) {
                return;
            }
            if (ammo.secondary > 0f) {
                return;
            }
            // tryStartFire receives true for a click. A refused start leaves the secondary timer
            // unchanged, so the next frame can try again.
            if (!handler.tryStartFire(action, true)) {
                return;
            }
            handler.setAimAt(worldMouseX, worldMouseY, false);
            ammo.setSecondary(handler.getFireCooldown());
            return;
        }
        handler.setAimAt(worldMouseX, worldMouseY, false);
    }

    /**
     * Handles a held button by acting once per loop pass while its timer is spent. With secondary
     * at -0.25 and a cooldown of 0.1, three shots bring it to 0.05 in one frame. Mining stops
     * after a pass whenever the handler reports ready, and guns that are not auto-fire stop after
     * one shot.
     */
    private static void applyContinuousAction(int worldMouseX,
                                              int worldMouseY,
                                              WeaponType action,
                                              AmmoCounts ammo,
                                              ChargeTimer weaponChargeTimer,
                                              WeaponActionHandler handler) {
        if (isMiningAction(action)) {
            // The cooldown is read once before the loop, so every pass in this frame adds the same
            // amount.
            float cooldown = handler.getActionCooldown();
            while (ammo.primary <= 0f) {
                if (handler.isReady() && weaponChargeTimer.active) {
                    break;
                }
                handler.performAction(action, worldMouseX, worldMouseY);
                if (!handler.isReady()) {
                    handler.setAimAt(worldMouseX, worldMouseY, false);
                }
                ammo.addPrimary(cooldown);
                if (handler.isReady()) {
                    break;
                }
            }
            return;
        }
        // Throws and other non-shooting actions do nothing while the button is held.
        if (!isShootingAction(action)) {
            return;
        }
        if (handler.isBlocked(action)) {
            return;
        }
        if (action == WeaponType.SHOOT_MINIGUN && !handler.isSpunUp()) {
            return;
        }
        float cooldown = handler.getFireCooldown();
        while (ammo.secondary <= 0f) {
            // tryStartFire receives false on the held path. A refused start ends the loop with the
            // timer unchanged.
            if (!handler.tryStartFire(action, false)) {
                break;
            }
            handler.setAimAt(worldMouseX, worldMouseY, false);
            ammo.addSecondary(cooldown);
            if (!isAutoFireWeapon(action)) {
                break;
            }
        }
    }

    /**
     * Only these weapons keep firing within one call's loop. Every other shooting action fires at
     * most once per call.
     */
    private static boolean isAutoFireWeapon(WeaponType action) {
        return action == WeaponType.SHOOT_RIFLE
                || action == WeaponType.SHOOT_MP
                || action == WeaponType.SHOOT_MACHINE_GUN
                || action == WeaponType.SHOOT_MINIGUN
                || action == WeaponType.SHOOT_LASER
                || action == WeaponType.SHOOT_FLAMETHROWER;
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
