/*
 * Traces a fired shot through a tile grid and applies its side effects. traceLine samples the path
 * and hands each sample to an entity callback. It hands each newly entered non-empty, non-gas tile
 * to a tile callback, and spends the shooter's ammo as a budget of tiles the shot may pass, so it
 * mutates the Shooter. canPassTile and penetratesTile hold per-weapon pass chances.
 * applyShotEffects turns a hit tile into destruction, smoke, fire, acid or electricity through the
 * callbacks. Randomness comes only from RandomSource rolls compared against fixed probabilities.
 */
package game.render;

public final class ShotTracer {
  private ShotTracer() {
  }

  /**
   * Returns true when the shot stops on an entity or a tile, and false when it reaches the end.
   * Spacing is floored at 0.05, so a zero sampleStep cannot blow up the step count. A straight
   * path of length 2 with step 0.5 gives samples at 0.5, 1.0, 1.5 and 2.0; the start is not
   * sampled.
   */
  public static boolean traceLine(Shooter shooter, float startX, float startY, float endX, float endY, float sampleStep, EntityVisitor entityVisitor, TileLookup tileLookup, TileVisitor tileVisitor, RandomSource random) {
    float dx = endX - startX;
    float dy = endY - startY;
    int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / Math.max(0.05F, sampleStep)));

    float stepX = dx / (float) steps;
    float stepY = dy / (float) steps;
    float currentX = startX;
    float currentY = startY;

    // The sentinel makes the first tile count as newly entered. Only the previous tile is
    // remembered, so leaving a tile and entering it again later counts it again.
    int lastTileX = Integer.MIN_VALUE;
    int lastTileY = Integer.MIN_VALUE;

    for (int step = 0; step < steps; step++) {
      currentX += stepX;
      currentY += stepY;

      // Entities are checked before the tile at the same sample, so a target standing inside a
      // wall is hit first.
      if (entityVisitor.handle(shooter, currentX, currentY)) {
        return true;
      }

      int tileX = (int) Math.floor(currentX);
      int tileY = (int) Math.floor(currentY);
      Material tile = tileLookup.resolve(tileX, tileY);

      if (tile != Material.EMPTY && !tile.isGas() && (tileX != lastTileX || tileY != lastTileY)) {
        lastTileX = tileX;
        lastTileY = tileY;
        tileVisitor.handle(shooter, tileX, tileY, tile);

        if (!canPassTile(shooter, tile, random)) {
          return true;
        }

        // Each passed tile costs one ammo, never below zero. A penetrator stops as soon as it
        // spends its last unit. Other weapons stop at the next tile, because canPassTile refuses
        // when ammo is zero.
        shooter.ammo = Math.max(0, shooter.ammo - 1);
        if (ShotRules.isPenetrator(shooter.weapon) && shooter.ammo == 0) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Only penetrators and the sniper pass tiles. Penetrators pass exactly the diggable ones. The
   * sniper passes anything but bedrock, with a chance that falls as weight rises. At weight 100
   * the chance is 0.35, so a roll of 0.3 passes and 0.4 stops. Without a RandomSource the roll is
   * 0, which passes every tile the sniper may try.
   */
  private static boolean canPassTile(Shooter shooter, Material tile, RandomSource random) {
    if (shooter == null || tile == null) {
      return false;
    }

    if (shooter.ammo <= 0) {
      return false;
    }

    if (ShotRules.isPenetrator(shooter.weapon)) {
      return ShotRules.isDiggable(tile);
    }

    if (shooter.weapon != WeaponType.SHOOT_SNIPER) {
      return false;
    }

    if (tile == Material.BEDROCK) {
      return false;
    }

    float probability;
    if (tile == Material.OBSIDIAN) {
      probability = 0.12F;
    } else if (tile.weight >= 115) {
      probability = 0.18F;
    } else if (tile.weight >= 100) {
      probability = 0.35F;
    } else if (tile.weight >= 85) {
      probability = 0.55F;
    } else {
      probability = 0.78F;
    }

    float roll = random == null ? 0.0F : random.next();
    return roll < probability;
  }

  /**
   * Chooses the visitor pair by owner and tries the secondary visitor only when the primary
   * reports no hit. Owners other than NPC and PLAYER never hit.
   */
  public static boolean checkEntityTargets(Shooter shooter, float x, float y, EntityVisitor npcVisitor, EntityVisitor secondaryNpcVisitor, EntityVisitor playerVisitor, EntityVisitor secondaryPlayerVisitor) {
    if (shooter == null) {
      return false;
    }

    if (shooter.owner == ProjectileOwner.NPC) {
      if (npcVisitor.handle(shooter, x, y)) {
        return true;
      }
      return secondaryNpcVisitor.handle(shooter, x, y);
    }

    if (shooter.owner == ProjectileOwner.PLAYER) {
      if (playerVisitor.handle(shooter, x, y)) {
        return true;
      }
      return secondaryPlayerVisitor.handle(shooter, x, y);
    }

    return false;
  }

  /**
   * The order decides the outcome. Empty tiles do nothing and the acid sprayer only leaves acid.
   * Bedrock is never destroyed but can still spark. Destructible tiles break, and only tiles that
   * stay intact can ignite.
   */
  public static void applyShotEffects(
    Shooter shooter,
    int tileX,
    int tileY,
    Material tile,
    DestructionRule destructionRule,
    TileDestroyer tileDestroyer,
    Painter painter,
    RandomSource random
  ) {
    if (tile == Material.EMPTY) {
      return;
    }

    if (shooter.weapon == WeaponType.SHOOT_ACID_SPRAYER) {
      // The acid lands shifted against the sign of the rounded shooter width and height. A width
      // of 0.7 rounds to 1 and moves x by -1, while 0.4 rounds to 0 and leaves x unchanged.
      painter.paint(tileX - Integer.signum(Math.round(shooter.width)), tileY - Integer.signum(Math.round(shooter.height)), Material.ACID, 0);
      return;
    }

    if (tile == Material.BEDROCK) {
      if (shooter.weapon == WeaponType.SHOOT_RAILGUN) {
        paintElectricArc(tileX, tileY, painter);
      }
      if (ShotRules.isPenetrator(shooter.weapon)) {
        paintElectricSmoke(tileX, tileY, painter);
      }
      return;
    }

    if (destructionRule.shouldDestroy(shooter.weapon, tile)) {
      tileDestroyer.destroy(tileX, tileY, tile, 0.75F);
      // Each extra effect after breaking is an independent check. Because of the &&, a roll is
      // drawn only for the matching weapon.
      if ((shooter.weapon == WeaponType.SHOOT_SHOTGUN || shooter.weapon == WeaponType.SHOOT_AUTO_SHOTGUN) && random.next() < 0.2F) {
        painter.paint(tileX, tileY + 1, Material.SMOKE, 1);
      }
      if (shooter.weapon == WeaponType.SHOOT_MACHINE_GUN && random.next() < 0.1F) {
        painter.paint(tileX, tileY + 1, Material.SMOKE, 1);
      }
      if (shooter.weapon == WeaponType.SHOOT_MINIGUN && random.next() < 0.08F) {
        painter.paint(tileX, tileY + 1, Material.SMOKE, 1);
      }
      if (shooter.weapon == WeaponType.SHOOT_LASER && random.next() < 0.32F) {
        painter.paint(tileX, tileY, Material.FIRE, 1);
      }
      if (shooter.weapon == WeaponType.SHOOT_RAILGUN) {
        paintElectricArc(tileX, tileY, painter);
      }
      if (ShotRules.isPenetrator(shooter.weapon)) {
        paintElectricSmoke(tileX, tileY, painter);
      }
      if (shooter.weapon == WeaponType.SHOOT_FLAMETHROWER && random.next() < 0.68F) {
        painter.paint(tileX, tileY, Material.FIRE, 1);
      }
      return;
    }

    // An intact flammable tile may ignite with a weapon-specific chance, and each branch returns
    // once it paints.
    if ((shooter.weapon == WeaponType.SHOOT_PISTOL || shooter.weapon == WeaponType.SHOOT_REVOLVER || shooter.weapon == WeaponType.SHOOT_MP)
      && tile.flammability > 0.0F && random.next() < 0.12F) {
      painter.paint(tileX, tileY, Material.FIRE, 1);
      return;
    }

    if (shooter.weapon == WeaponType.SHOOT_FLAMETHROWER && tile.flammability > 0.0F && random.next() < 0.82F) {
      painter.paint(tileX, tileY, Material.FIRE, 1);
      return;
    }

    if (shooter.weapon == WeaponType.SHOOT_LASER && tile.flammability > 0.0F && random.next() < 0.44F) {
      painter.paint(tileX, tileY, Material.FIRE, 1);
      return;
    }

    if (shooter.weapon == WeaponType.SHOOT_RAILGUN) {
      paintElectricArc(tileX, tileY, painter);
    }
  }

  public static void paintElectricArc(int x, int y, Painter painter) {
    painter.paint(x, y, Material.ELECTRICITY, 1);
    painter.paint(x, y, Material.ELECTRICITY, 2);
  }

  /**
   * Paints electricity on layer 1 of the tile and smoke on layer 0 of the tile at y + 1.
   */
  public static void paintElectricSmoke(int x, int y, Painter painter) {
    painter.paint(x, y, Material.ELECTRICITY, 1);
    painter.paint(x, y + 1, Material.SMOKE, 0);
  }

  /**
   * Does not look at ammo, unlike canPassTile. Empty tiles, bedrock and any taser shot never pass.
   * Liquid, gas and powder tiles pass for every other weapon, the acid sprayer included, because
   * that test runs before the switch. Inside the switch the first matching rule returns, so
   * obsidian is judged before weight. For example, a rifle passes a weight-90 tile on a roll below
   * 0.56.
   */
  public static boolean penetratesTile(WeaponType weaponType, Material tile, RandomSource random) {
    if (tile == Material.EMPTY || tile == Material.BEDROCK) {
      return false;
    }

    if (weaponType == WeaponType.SHOOT_TASER) {
      return false;
    }

    if (tile.isLiquid() || tile.isGas() || tile.isPowder()) {
      return true;
    }

    switch (weaponType) {
      case SHOOT_PISTOL:
      case SHOOT_REVOLVER:
      case SHOOT_MP:
        if (tile == Material.LEAF || tile == Material.FLOWER) return true;
        if (tile == Material.DIRT || tile == Material.GRASS) return true;
        if (tile.isWood()) return true;
        if (tile == Material.ICE || tile == Material.PACK_ICE) return true;
        return random.next() < 0.04F;
      case SHOOT_RIFLE:
        if (tile == Material.OBSIDIAN) return random.next() < 0.08F;
        if (tile.weight >= 100) return random.next() < 0.32F;
        if (tile.weight >= 85) return random.next() < 0.56F;
        return true;
      case SHOOT_MACHINE_GUN:
        if (tile == Material.OBSIDIAN) return random.next() < 0.1F;
        if (tile.weight >= 100) return random.next() < 0.36F;
        if (tile.weight >= 85) return random.next() < 0.6F;
        return true;
      case SHOOT_MINIGUN:
        if (tile == Material.OBSIDIAN) return random.next() < 0.12F;
        if (tile.weight >= 100) return random.next() < 0.42F;
        if (tile.weight >= 85) return random.next() < 0.66F;
        return true;
      case SHOOT_SNIPER:
        if (tile == Material.OBSIDIAN) return random.next() < 0.28F;
        if (tile.weight >= 115) return random.next() < 0.45F;
        if (tile.weight >= 100) return random.next() < 0.75F;
        if (tile.weight >= 85) return random.next() < 0.92F;
        return true;
      case SHOOT_EM_PENETRATOR:
        return ShotRules.isDiggable(tile);
      case SHOOT_SHOTGUN:
      case SHOOT_AUTO_SHOTGUN:
        if (tile == Material.LEAF || tile == Material.FLOWER) return true;
        if (tile == Material.DIRT || tile == Material.GRASS) return true;
        if (tile.isWood()) return true;
        if (tile == Material.ICE || tile == Material.PACK_ICE) return true;
        return random.next() < 0.10F;
      case SHOOT_FLAMETHROWER:
        if (tile == Material.OBSIDIAN || tile == Material.BEDROCK) return false;
        if (tile.isWood() || tile == Material.LEAF || tile == Material.FLOWER) return true;
        if (tile == Material.DIRT || tile == Material.GRASS || tile == Material.SNOW || tile == Material.ICE || tile == Material.PACK_ICE)
          return random.next() < 0.42F;
        if (tile.weight >= 85) return random.next() < 0.08F;
        return random.next() < 0.28F;
      case SHOOT_LASER:
        if (tile == Material.OBSIDIAN || tile == Material.BEDROCK) return false;
        if (tile == Material.STONE || tile == Material.ROCK || tile == Material.NATURAL_STONE)
          return random.next() < 0.46F;
        if (tile.weight >= 100) return random.next() < 0.22F;
        if (tile.weight >= 85) return random.next() < 0.52F;
        return true;
      case SHOOT_RAILGUN:
        if (tile == Material.BEDROCK) return false;
        if (tile == Material.OBSIDIAN) return random.next() < 0.55F;
        if (tile.weight >= 115) return random.next() < 0.62F;
        if (tile.weight >= 95) return random.next() < 0.84F;
        return true;
      case SHOOT_ACID_SPRAYER:
      default:
        return false;
    }
  }

  /**
   * Returning true ends the trace as a hit.
   */
  @FunctionalInterface
  public interface EntityVisitor {
    boolean handle(Shooter shooter, float x, float y);
  }

  @FunctionalInterface
  public interface TileVisitor {
    void handle(Shooter shooter, int tileX, int tileY, Material tile);
  }

  @FunctionalInterface
  public interface TileLookup {
    Material resolve(int tileX, int tileY);
  }

  @FunctionalInterface
  public interface DestructionRule {
    boolean shouldDestroy(WeaponType weaponType, Material tile);
  }

  @FunctionalInterface
  public interface TileDestroyer {
    void destroy(int tileX, int tileY, Material tile, float particleChance);
  }

  @FunctionalInterface
  public interface Painter {
    void paint(int tileX, int tileY, Material material, int layer);
  }

  /**
   * Each roll is compared as roll < probability, so the event happens when the roll falls below
   * the given chance.
   */
  @FunctionalInterface
  public interface RandomSource {
    float next();
  }
}
