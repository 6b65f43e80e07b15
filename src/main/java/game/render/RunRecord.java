/*
 * Holds everything recorded for one run: score, playtime, seed, timestamp, text for difficulty,
 * start inventory and death, travel distance, kill counters per type, collateral and mount counts,
 * and weapon and note lists. The fields are public and are read directly by the sorting and
 * formatting code. That code clamps most negative counts to zero when it uses them, but shows
 * travelCells as is.
 */
package game.render;

import java.util.ArrayList;
import java.util.List;

public final class RunRecord {
    public int score;
    public int hpConsumed;
    public int tradedCredits;
    public float playtime;
    public long seed;
    /**
     * Epoch milliseconds; zero or below shows as no date, and among otherwise equal runs it sorts
     * after positive values.
     */
    public long timestamp;
    public String difficulty;
    public String startInventory;
    public String deathCause;
    public String deathSource;
    public int travelCells;

    public int killsOther;
    public int killsDrone;
    public int killsSpider;
    public int killsNinja;
    public int killsJoker;
    /**
     * Counted in kill totals, while the five boss-kind counters below appear only in the per-type
     * breakdown.
     */
    public int killsBosses;
    public int killsBossGrenadier;
    public int killsBossRocket;
    public int killsBossHelicopter;
    public int killsBossSquad;
    public int killsBossTurret;
    public int killsRaider;
    public int killsScout;
    public int killsBrute;
    public int killsMimic;
    public int killsBurrower;
    public int killsDemolitionist;
    public int killsHazmat;
    public int killsSapperDrone;
    public int killsIncinerator;
    public int killsHeavyGunner;
    public int killsMercenary;
    public int killsWorker;
    public int killsHermit;
    public int killsWanderer;
    public int killsTurret;

    public int collateralFriendly;
    public int collateralTraders;
    public int mountedMicro;
    public int mountedMech;

    /**
     * Both lists start empty, but readers of weapons still check for null.
     */
    public List<WeaponStat> weapons = new ArrayList<>();
    public List<String> notes = new ArrayList<>();
}
