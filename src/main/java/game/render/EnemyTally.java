package game.render;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

/**
 * Accumulates enemy/NPC kill counts per kind during a run for the Stats tab.
 * Pure bookkeeping: the caller hands each killed entity here for tallying.
 *
 * <p>All counts are non-negative and {@link #reset() reset} to zero at run start.</p>
 */
public final class EnemyTally {
  /**
   * unclassified enemy kills
   */
  public int otherEnemies;
  public int drones;
  public int spiders;
  public int ninjas;
  public int jokers;
  /**
   * total boss kills
   */
  public int bosses;
  /**
   * Boss sub-kinds. Every increment of one of these five also increments bosses, so bosses equals
   * their sum unless importFrom loads values that disagree.
   */
  public int bossGrenadiers;
  public int bossRockets;
  public int bossHelis;
  /**
   * squad members killed while alone in their squad
   */
  public int bossSquads;
  public int bossTurrets;
  public int raiders;
  public int scouts;
  public int brutes;
  public int mimics;
  public int burrowers;
  public int demolitionists;
  public int hazmats;
  public int sapperDrones;
  public int incinerators;
  public int heavyGunners;
  public int mercenaries;
  public int workers;
  public int hermits;
  public int wanderers;
  /**
   * non-boss turret kills
   */
  public int turrets;
  /**
   * friendlies killed this run
   */
  public int friendly;
  /**
   * traders killed this run
   */
  public int traders;

  public EnemyTally() {
  }

  /**
   * Zeroes every counter (run start).
   */
  public void reset() {
    // Every field must be listed here; a counter left out carries over into the next run.
    otherEnemies = 0;
    drones = 0;
    spiders = 0;
    ninjas = 0;
    jokers = 0;
    bosses = 0;
    bossGrenadiers = 0;
    bossRockets = 0;
    bossHelis = 0;
    bossSquads = 0;
    bossTurrets = 0;
    raiders = 0;
    scouts = 0;
    brutes = 0;
    mimics = 0;
    burrowers = 0;
    demolitionists = 0;
    hazmats = 0;
    sapperDrones = 0;
    incinerators = 0;
    heavyGunners = 0;
    mercenaries = 0;
    workers = 0;
    hermits = 0;
    wanderers = 0;
    turrets = 0;
    friendly = 0;
    traders = 0;
  }

  /**
   * Classifies one killed entity and increments the matching counter:
   * <ul>
   * <li>{@code null} entity -> no-op.</li>
   * <li>A {@code null} faction is treated as NEUTRAL.</li>
   * <li>TURRET entity -> boss turret when a boss of faction ENEMY, else turret; a FRIEND
   * turret also bumps {@code friendly}.</li>
   * <li>NPC entity -> FRIEND bumps {@code friendly}, NEUTRAL bumps {@code traders}, ENEMY is
   * classified by kind.</li>
   * <li>Any other entity kind -> no tally.</li>
   * </ul>
   * {@code fallbackInt} maps an unrecognised NPC type id to a fallback kind index and may be
   * null. {@code entities} is the entity list used for squad membership.
   */
  public void tally(GameObject dead, Faction faction, java.util.List<GameObject> entities, java.util.function.IntUnaryOperator fallbackInt) {
    if (dead == null) return;
    // A null faction reads as NEUTRAL, so an NPC with a null faction is tallied as a trader.
    Faction fac = faction == null ? Faction.NEUTRAL : faction;
    // The entity kind is checked first; the faction only picks which counter within that kind.
    if (dead.kind == EntityType.TURRET) {
      tallyTurret(dead, fac);
    } else if (dead.kind == EntityType.NPC) {
      if (fac == Faction.FRIEND) friendly++;
      else if (fac == Faction.NEUTRAL) traders++;
      else if (fac == Faction.ENEMY) tallyNpc(dead, entities, fallbackInt);
      // Any other faction: no tally.
    }
    // Any other entity kind: no tally.
  }

  /**
   * A boss turret of FRIEND or NEUTRAL faction lands in turrets, not bossTurrets. A FRIEND turret
   * bumps both turrets and friendly, so it shows once in each breakdown.
   */
  private void tallyTurret(GameObject dead, Faction fac) {
    // An enemy turret that is a boss counts as bossTurret.
    if (TurretLogic.isBoss(dead) && fac == Faction.ENEMY) {
      bosses++;
      bossTurrets++;
    } else {
      turrets++;
    }
    if (fac == Faction.FRIEND) friendly++;
  }

  /**
   * Checks run in order and the first match wins, so reordering changes where a type id that
   * satisfies several predicates is counted. Squad membership is decided before any type id is
   * looked at.
   */
  private void tallyNpc(GameObject dead, java.util.List<GameObject> entities, java.util.function.IntUnaryOperator fallbackInt) {
    // Squad NPCs: the last one left in its squad counts as a squad boss.
    if (SquadLogic.isActiveNpc(dead)) {
      // Only the last member left in its squad counts as a boss; while others remain, the kill
      // lands in otherEnemies.
      if (SquadLogic.isAloneInSquad(entities, dead)) {
        bosses++;
        bossSquads++;
      } else {
        otherEnemies++;
      }
      return;
    }

    // Boss types go to tallyBoss, which splits them into heli, rocket and grenadier.
    if (EnemyTypes.isBossGrenadier(dead.depth)) {
      tallyBoss(dead.depth);
    } else if (EnemyTypes.isNinja(dead.depth)) ninjas++;
    else if (EnemyTypes.isJoker(dead.depth)) jokers++;
    else if (EnemyTypes.isDrone(dead.depth)) drones++;
    else if (EnemyTypes.isSpider(dead.depth)) spiders++;
    else if (EnemyTypes.isMimicCrate(dead.depth)) mimics++;
    else if (EnemyType.isValidTypeId(dead.depth)) {
      tallyEnemyKind(EnemyType.fromTypeId(dead.depth));
    } else {
      // Unrecognised type id: map it through the fallback operator when present.
      int fid = fallbackInt == null ? -1 : fallbackInt.applyAsInt(dead.depth);
      // Without an operator fid is -1, which tallyOther counts as otherEnemies.
      tallyOther(fid);
    }
  }

  /**
   * Helicopter is tested before rocket; any boss type matching neither falls to bossGrenadiers.
   */
  private void tallyBoss(int typeId) {
    bosses++;
    if (EnemyTypes.isBossHelicopter(typeId)) bossHelis++;
    else if (EnemyTypes.isBossRocket(typeId)) bossRockets++;
    else bossGrenadiers++;
  }

  private void tallyEnemyKind(EnemyType t) {
    // A null from fromTypeId counts as otherEnemies.
    if (t == null) {
      otherEnemies++;
      return;
    }
    switch (t) {
      case BURROWER:
        burrowers++;
        break;
      case DEMOLITIONIST:
        demolitionists++;
        break;
      case HAZMAT:
        hazmats++;
        break;
      case SAPPER_DRONE:
        sapperDrones++;
        break;
      case INCINERATOR:
        incinerators++;
        break;
      case HEAVY_GUNNER:
        heavyGunners++;
        break;
      case MERCENARY:
        mercenaries++;
        break;
      default:
        // Any other type counts as other.
        otherEnemies++;
        break;
    }
  }

  /**
   * Fixed fallback index mapping for 0 to 5; any other index, -1 included, counts as otherEnemies.
   */
  private void tallyOther(int fallbackId) {
    switch (fallbackId) {
      case 0:
        wanderers++;
        break;
      case 1:
        workers++;
        break;
      case 2:
        scouts++;
        break;
      case 3:
        raiders++;
        break;
      case 4:
        brutes++;
        break;
      case 5:
        hermits++;
        break;
      default:
        otherEnemies++;
        break;
    }
  }

  /**
   * Sorted enemy breakdown for the Stats tab. Zero rows are retained.
   */
  public List<StatEntry> enemyEntries() {
    // The bosses total has no row here, so boss kills are listed only once, through their
    // sub-kinds. Friendly and traders go to friendEntries instead.
    List<StatEntry> entries = new ArrayList<StatEntry>();
    entries.add(new StatEntry("Enemy (other)", otherEnemies));
    entries.add(new StatEntry("Drone", drones));
    entries.add(new StatEntry("Spider", spiders));
    entries.add(new StatEntry("Ninja", ninjas));
    entries.add(new StatEntry("Joker", jokers));
    entries.add(new StatEntry("Boss (grenadier)", bossGrenadiers));
    entries.add(new StatEntry("Boss (rocket)", bossRockets));
    entries.add(new StatEntry("Boss (heli)", bossHelis));
    entries.add(new StatEntry("Boss Squad", bossSquads));
    entries.add(new StatEntry("Boss Turret", bossTurrets));
    entries.add(new StatEntry("Raider", raiders));
    entries.add(new StatEntry("Scout", scouts));
    entries.add(new StatEntry("Brute", brutes));
    entries.add(new StatEntry("Mimic", mimics));
    entries.add(new StatEntry("Burrower", burrowers));
    entries.add(new StatEntry("Demolitionist", demolitionists));
    entries.add(new StatEntry("Hazmat", hazmats));
    entries.add(new StatEntry("Sapper Drone", sapperDrones));
    entries.add(new StatEntry("Incinerator", incinerators));
    entries.add(new StatEntry("Heavy Gunner", heavyGunners));
    entries.add(new StatEntry("Mercenary", mercenaries));
    entries.add(new StatEntry("Worker", workers));
    entries.add(new StatEntry("Hermit", hermits));
    entries.add(new StatEntry("Wanderer", wanderers));
    entries.add(new StatEntry("Turret", turrets));
    sortEntries(entries);
    return entries;
  }

  /**
   * Sorted non-enemy breakdown for the Stats tab. Zero rows are retained.
   */
  public List<StatEntry> friendEntries() {
    List<StatEntry> entries = new ArrayList<StatEntry>();
    entries.add(new StatEntry("Friendly", friendly));
    entries.add(new StatEntry("Trader", traders));
    sortEntries(entries);
    return entries;
  }

  private static void sortEntries(List<StatEntry> entries) {
    // Count descending, then label ignoring case: Drone 3, Spider 3, Ninja 5 lists Ninja, Drone,
    // Spider.
    entries.sort((a, b) -> {
      int byCount = Integer.compare(b.count, a.count);
      return byCount != 0 ? byCount : a.label.compareToIgnoreCase(b.label);
    });
  }

  /**
   * Populates a save input's enemy/kill counters (the
   * {@code counter01..counter28} block; counter29/30 belong to {@link WeaponStats},
   * counters 31/32 to {@link RunProgress}) from this tally.
   */
  public void exportTo(SaveBuilder.SaveInput save) {
    // Counter numbers fix the save layout. Counters 29 to 32 belong to WeaponStats and
    // RunProgress, so this block must stay within 01 to 28.
    save.counter01 = otherEnemies;
    save.counter02 = drones;
    save.counter03 = spiders;
    save.counter04 = ninjas;
    save.counter05 = jokers;
    save.counter06 = bosses;
    save.counter07 = bossGrenadiers;
    save.counter08 = bossRockets;
    save.counter09 = bossHelis;
    save.counter10 = bossSquads;
    save.counter11 = bossTurrets;
    save.counter12 = raiders;
    save.counter13 = scouts;
    save.counter14 = brutes;
    save.counter15 = mimics;
    save.counter16 = burrowers;
    save.counter17 = demolitionists;
    save.counter18 = hazmats;
    save.counter19 = sapperDrones;
    save.counter20 = incinerators;
    save.counter21 = heavyGunners;
    save.counter22 = mercenaries;
    save.counter23 = workers;
    save.counter24 = hermits;
    save.counter25 = wanderers;
    save.counter26 = turrets;
    save.counter27 = friendly;
    save.counter28 = traders;
  }

  /**
   * Restores the enemy/kill counters from saved stats, clamping each to at least
   * zero. A null {@code run} zeroes the block instead.
   */
  public void importFrom(StatsMapper.StatsData run) {
    if (run == null) {
      reset();
      return;
    }
    otherEnemies = Math.max(0, run.counter01);
    // Each saved value floors at zero, so a negative count restores as 0.
    drones = Math.max(0, run.counter02);
    spiders = Math.max(0, run.counter03);
    ninjas = Math.max(0, run.counter04);
    jokers = Math.max(0, run.counter05);
    bosses = Math.max(0, run.counter06);
    bossGrenadiers = Math.max(0, run.counter07);
    bossRockets = Math.max(0, run.counter08);
    bossHelis = Math.max(0, run.counter09);
    bossSquads = Math.max(0, run.counter10);
    bossTurrets = Math.max(0, run.counter11);
    raiders = Math.max(0, run.counter12);
    scouts = Math.max(0, run.counter13);
    brutes = Math.max(0, run.counter14);
    mimics = Math.max(0, run.counter15);
    burrowers = Math.max(0, run.counter16);
    demolitionists = Math.max(0, run.counter17);
    hazmats = Math.max(0, run.counter18);
    sapperDrones = Math.max(0, run.counter19);
    incinerators = Math.max(0, run.counter20);
    heavyGunners = Math.max(0, run.counter21);
    mercenaries = Math.max(0, run.counter22);
    workers = Math.max(0, run.counter23);
    hermits = Math.max(0, run.counter24);
    wanderers = Math.max(0, run.counter25);
    turrets = Math.max(0, run.counter26);
    friendly = Math.max(0, run.counter27);
    traders = Math.max(0, run.counter28);
  }

  /**
   * Writes this tally into a run-record snapshot's counter block.
   */
  public void copyTo(RunRecord snapshot) {
    // Field-for-field mirror of exportTo; a new counter needs adding in reset, exportTo,
    // importFrom and here.
    snapshot.killsOther = otherEnemies;
    snapshot.killsDrone = drones;
    snapshot.killsSpider = spiders;
    snapshot.killsNinja = ninjas;
    snapshot.killsJoker = jokers;
    snapshot.killsBosses = bosses;
    snapshot.killsBossGrenadier = bossGrenadiers;
    snapshot.killsBossRocket = bossRockets;
    snapshot.killsBossHelicopter = bossHelis;
    snapshot.killsBossSquad = bossSquads;
    snapshot.killsBossTurret = bossTurrets;
    snapshot.killsRaider = raiders;
    snapshot.killsScout = scouts;
    snapshot.killsBrute = brutes;
    snapshot.killsMimic = mimics;
    snapshot.killsBurrower = burrowers;
    snapshot.killsDemolitionist = demolitionists;
    snapshot.killsHazmat = hazmats;
    snapshot.killsSapperDrone = sapperDrones;
    snapshot.killsIncinerator = incinerators;
    snapshot.killsHeavyGunner = heavyGunners;
    snapshot.killsMercenary = mercenaries;
    snapshot.killsWorker = workers;
    snapshot.killsHermit = hermits;
    snapshot.killsWanderer = wanderers;
    snapshot.killsTurret = turrets;
    snapshot.collateralFriendly = friendly;
    snapshot.collateralTraders = traders;
  }

  /**
   * Raw enemy kill total of a snapshot, each term floored at zero. The boss
   * sub-kind counters (bosses are counted once via the total), friendly and
   * traders are not included. Zero for a null snapshot.
   */
  public static int sumCounts(RunRecord snapshot) {
    // Sub-kind boss counters are left out because killsBosses already includes them: two drones
    // and one boss heli give 2 + 1 = 3, not 4.
    if (snapshot == null) return 0;
    int total = 0;
    total += nonNegative(snapshot.killsOther);
    total += nonNegative(snapshot.killsDrone);
    total += nonNegative(snapshot.killsSpider);
    total += nonNegative(snapshot.killsNinja);
    total += nonNegative(snapshot.killsJoker);
    total += nonNegative(snapshot.killsBosses);
    total += nonNegative(snapshot.killsRaider);
    total += nonNegative(snapshot.killsScout);
    total += nonNegative(snapshot.killsBrute);
    total += nonNegative(snapshot.killsMimic);
    total += nonNegative(snapshot.killsBurrower);
    total += nonNegative(snapshot.killsDemolitionist);
    total += nonNegative(snapshot.killsHazmat);
    total += nonNegative(snapshot.killsSapperDrone);
    total += nonNegative(snapshot.killsIncinerator);
    total += nonNegative(snapshot.killsHeavyGunner);
    total += nonNegative(snapshot.killsMercenary);
    total += nonNegative(snapshot.killsWorker);
    total += nonNegative(snapshot.killsHermit);
    total += nonNegative(snapshot.killsWanderer);
    total += nonNegative(snapshot.killsTurret);
    return total;
  }

  private static int nonNegative(int value) {
    return Math.max(0, value);
  }
}
