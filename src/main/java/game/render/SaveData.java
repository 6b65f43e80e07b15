/*
 * Plain field container that SaveBuilder fills and that libGDX Json writes and reads by reflection
 * over its public fields. Defaults matter on load: a field missing from the JSON keeps its
 * initializer. So version stays 1, most flags are true, and every list is an empty ArrayList.
 */
package game.render;

import java.util.ArrayList;
import java.util.List;

/**
 * Persisted save data for Game.
 */
public final class SaveData {
    private static int formatVersion = 4;

    /**
     * Stays 1 for JSON that lacks the field; buildSaveData always writes 4.
     */
    public int version = 1;
    public long savedAtMillis;
    public long worldSeed;
    public long gameTime;

    public int gridSize;
    public int counter01, counter02, counter03, counter04, counter05, counter06, counter07, counter08;
    public int counter09, counter10, counter11, counter12, counter13, counter14, counter15, counter16;
    public int counter17, counter18, counter19, counter20, counter21, counter22, counter23, counter24;
    public int counter25, counter26, counter27, counter28, counter29, counter30, counter31, counter32;

    public float zoomLevel;
    public boolean flagEb;
    /**
     * Of these eight flags only flagT has an explicit false default, and flagEb takes Java's false
     * default.
     */
    public boolean flagI = true;
    public boolean flagJ = true;
    public boolean flagK = true;
    public boolean flagL = true;
    public boolean flagM = true;
    public boolean flagT = false;
    public boolean flagU = true;

    public float cameraX, cameraY, cameraScale, viewWidth, viewHeight, viewScale;
    public long randomSeed;
    public String scavengerModeName;
    public String difficultyName;
    public long elapsedTicks;
    public long lastTickTime;
    public boolean autoSaved;

    public BodyState scenario;
    /**
     * Encoded chunk data from SaveBuilder. On load, SaveFile decodes it into chunks when the
     * scanned file yields no chunk list.
     */
    public String placementsCode;

    /**
     * Left empty by SaveBuilder and filled on load, either from the scanned file or from
     * placementsCode.
     */
    public List<ChunkManager.ChunkData> chunks = new ArrayList<>();
    public List<ChunkManager.CountEntry> connections = new ArrayList<>();
    public List<Placement> buildings = new ArrayList<>();
    public List<Entity> routes = new ArrayList<>();
    public List<Long> removedIds = new ArrayList<>();
    /** The chunks the world vehicles have rolled in (Game's vehicle ledger). */
    public List<Long> vehicleChunks = new ArrayList<>();
    public List<RecordStamp> tiles = new ArrayList<>();
    public List<ItemData> resourceStocks = new ArrayList<>();
    public List<NameTotal> deliveries = new ArrayList<>();
    public List<Region> markers = new ArrayList<>();
}
