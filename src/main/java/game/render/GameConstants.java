/*
 * Gathers the game's tuning numbers, asset and config paths, cheat-console word lists, item,
 * material and projectile groupings, and ready-built settings objects for other systems into
 * static fields of one class. Each value is set by its initializer when the class is first
 * initialized, and the initializers run top to bottom. A field computed from another, such as the
 * worker counts, the item tiers and timers, or the spawn table, therefore reads whatever that
 * field already holds at that point. Public static final fields are the ones other classes can
 * read, and most numeric tuning values are private. The single method rebuilds the explosion
 * settings from literals, and the Item comparator sorts items by category, display name and
 * ordinal.
 */
package game.render;

import java.util.Comparator;

/**
 * Final, and its only constructor is private, so other classes can neither extend it nor create an
 * instance; everything is reached through static access such as GameConstants.cheatCommands.
 */
public final class GameConstants {
      /**
       * The body is empty; being private is enough to keep new GameConstants() out of other
       * classes.
       */
      private GameConstants() {
    }

    /**
     * Like most fields below, this is private, static and not final. Its initializer runs once
     * when the class initializes, and no other class can read or assign it. Because it is not
     * final, it is not a constant variable, so its value is read at run time rather than fixed
     * into code that uses it.
     */
    private static long seed = 1337L;
    private static int maxParticles = 8191;
    private static float lightRadius = 6.2f;
    private static float jumpHeight = 4.8f;
    private static float walkSpeed = 2.5f;
    private static float sprintSpeed = 12.0f;
    private static float friction = 0.35f;
    private static float gravity = 720.0f;
    private static float airControl = 34.0f;
    private static float dashDistance = 12.0f;
    private static float swimDrag = 0.15f;

    private static int maxHealth = 10;
    private static int maxStamina = 24;

    private static int inventorySlots = 40;
    private static int hotbarSize = 3;
    private static int chunkSize = 40;
    private static int tileSizeLarge = 6;
    private static int tileSizeSmall = 12;
    private static int spawnCount = 2;

    private static int rollCount = 2;
    private static int shotCount = 6;
    private static int burstLength = 10;
    private static int hudRowHeight = 22;
    private static int comboLength = 5;
    private static int iconSizeSmall = 12;
    private static int panelHeight = 380;

    /**
     * panelHeight above is the int 380 and panelMaxHeight below is the float 380.0f. In mixed
     * arithmetic the int is widened to float, so both give the same result, but only the float one
     * can hold a fractional height.
     */
    private static float panelWidth = 252.0f;

    private static float panelMaxHeight = 380.0f;
    private static float lineHeight = 18.0f;
    private static float padding = 10.0f;
    private static float spacing = 12.0f;
    private static int maxFlares = 10;

    private static float slotInset = 10.0f;
    private static float labelOffset = 18.0f;
    private static float markerSize = 8.0f;
    private static float markerGap = 12.0f;

    private static float scrollAreaWidth = 254.0f;
    private static float thumbHeight = 96.0f;
    private static float buttonHeight = 56.0f;
    private static float dialogWidth = 286.0f;
    private static float dialogHeight = 92.0f;
    private static float dialogPadding = 8.0f;
    private static float iconPadding = 8.0f;
    private static float iconSize = 40.0f;
    /**
     * Seven characters including the trailing space, so text concatenated straight after it starts
     * one blank away from the closing brackets.
     */
    private static String cheatPrefix = "[[HL]] ";
    private static float menuWidth = 244.0f;
    private static float menuButtonWidth = 114.0f;
    private static float menuButtonHeight = 78.0f;
    private static float menuSpacing = 24.0f;
    private static float menuInset = 8.0f;
    private static float menuRowGap = 6.0f;
    private static float titleOffset = 18.0f;
    private static float subtitleOffset = 12.0f;

    private static int previewSize = 96;

    private static int previewMargin = 42;

    private static float tooltipWidth = 360.0f;
    private static float tooltipMaxHeight = 170.0f;

    private static float fadeStep = 0.05f;
    private static int sentinelColor = -1546852609;
    /**
     * The three mode codes 0, 1 and 2 are bytes; comparing one with an int literal promotes it to
     * int, so modeToggle == 2 is true without a cast.
     */
    private static byte modeOff = 0;
    private static byte modeOn = 1;
    private static byte modeToggle = 2;

    private static float cursorSize = 26.0f;
    private static float cursorOffset = 14.0f;

    private static float viewportWidth = 640.0f;

    private static float viewportHeight = 384.0f;
    private static float cameraAngle = 180.0f;
    private static float cameraHeight = 38.0f;
    private static float cameraOffset = 14.0f;

    private static long startTicks = 1L;

    private static long maxTicks = 100L;
    private static boolean muteFlag = false;

    /**
     * Casting the double literal 0.82 to float rounds it to the nearest float, which is the same
     * value as writing 0.82f; every (float) cast of a double literal below works the same way.
     */
    private static float dampingLight = (float) 0.82;

    private static float dampingMedium = (float) 0.78;

    private static float dampingHeavy = (float) 0.90;

    private static float fogDensity = (float) 0.22;

    private static float fogAlpha = (float) 0.32;

    private static float fogFalloff = (float) 0.22;

    private static float tintStrength = (float) 0.28;

    private static float tintFade = (float) 0.30;

    private static float shadeLevel = (float) 0.36;

    private static float glowLevel = (float) 0.24;

    private static float glowDecay = (float) 0.62;
    private static int comboWindow = 3;

    private static float blinkRate = 8.0f;
    private static float blinkDuration = 1.0f;

    private static float recoilKick = (float) 0.30;

    private static float recoilRecovery = 2.0f;

    private static float recoilDamping = (float) 0.85;

    private static int burstCount = 5;

    private static float spreadAngle = (float) 1.35;
    private static int pelletSpread = 2;

    private static int hitRadius = 4;

    private static int projectileKind = 7;
    private static int cursorMode = 1;

    private static int maxLives = 4;

    private static int maxChargeLevel = 6;

    private static int chargeSteps = 5;

    private static float menuFadeIn = (float) 0.0;

    private static float menuFadeOut = (float) 0.50;

    private static float menuFadeSpeed = (float) 0.85;
    private static int menuColumns = 2;
    private static int menuRows = 1;

    private static float menuZoom = (float) 1.25;

    private static float menuDelay = (float) 300.0;
    /**
     * Built once during class initialization from eighteen literal arguments, passed in the order
     * the BreathSettings constructor defines. It reads none of the private fields above, so
     * editing those fields leaves this object as it is, and the same instance is handed to every
     * reader of the constant.
     */
    public static final BreathSimulator.BreathSettings defaultPlayerStats = new BreathSimulator.BreathSettings(8f, 2f, 1.25f, 1f, 0.85f, 5, 300f, (float) 1.35, 0f, 0.5f, 0.3f, 2, 4, 7, 1, 4, 6, 5);

    private static float aimSpeed = (float) 0.06;

    private static float aimDamping = (float) 0.72;

    private static float aimDeadzone = (float) 0.06;

    private static float aimBias = (float) -0.010;

    private static float aimOffset = (float) -0.014;

    private static float aimScale = (float) 0.78;

    private static float aimRange = (float) 2.10;

    private static float aimFalloff = (float) 0.30;

    private static float aimLimit = (float) 4.40;

    private static float zoomSpeed = (float) 0.78;

    private static float zoomMax = (float) 0.95;

    private static float hudWidth = 28.0f;

    private static float hudScale = (float) 2.0;

    private static float hudHeight = 26.0f;

    private static float hudInset = 22.0f;

    private static float hudGap = 11.0f;

    private static float hudBorder = 4.0f;
    private static int hudColumns = 7;

    private static float soundRange = 2.38f;
    private static float soundVolume = (float) 2.0;
    private static float soundPitch = (float) 0.82;
    private static float soundGain = 1.0f;

    private static float soundFade = (float) 0.54;
    private static String cheatMenuTitle = "Cheat Commands";
    private static int cheatMinArgs = 1;
    private static int cheatMaxArgs = 9;
    /**
     * Lists the 95 printable ASCII characters in code order, from the space (32) through the tilde
     * (126), so the character at index i has code 32 + i: index 0 is the space, index 33 is 'A'
     * and index 94 is '~'. The backslash and the double quote are escaped in the source but count
     * as one character each, and the four pieces are joined once at initialization.
     */
    private static String printableAscii = (" !\"#$%&'()*+,-./"
        + "0123456789:;<=>?@"
        + "ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`"
        + "abcdefghijklmnopqrstuvwxyz{|}~");
    private static float tipWidth = 220.0f;
    private static float tipHeight = 122.0f;
    private static float tipPadding = 12.0f;

    private static float listWidth = 520.0f;

    private static float listHeight = 204.0f;

    private static float listRowGap = 8.0f;

    private static float listRowHeight = 24.0f;

    private static float listAlpha = (float) 0.58;

    private static int listMaxRows = 120;

    private static int listScrollStep = 96;
    /**
     * Fourteen lower-case command words in a fixed order, with tpbiome and biometp as two separate
     * entries. final fixes only the array reference: its slots can still be assigned through any
     * reference, and such a write is seen by every reader, so code that needs a changed list
     * copies it first, for example with clone(); the same holds for every public array below.
     */
    public static final String[] cheatCommands = {
        "help",
        "clear",
        "heal",
        "kill",
        "save",
        "load",
        "fog",
        "freecam",
        "give",
        "tp",
        "tpbiome",
        "biometp",
        "runtime",
        "spawn"
    };
    /**
     * Word order here does not follow the mode bytes above: "on" is at index 0 while modeOn is 1,
     * and "off" is at index 1 while modeOff is 0. A word's array index therefore cannot be used as
     * its mode code; only "toggle" lines up, at index 2 with modeToggle.
     */
    public static final String[] cheatToggleArgs = {"on", "off", "toggle"};
    public static final String[] cheatInventoryArgs = {"inv", "hotbar"};
    /**
     * Four words with "all" first; like the other cheat word lists, entries are lower case, so an
     * exact String.equals match needs lower-case input.
     */
    public static final String[] cheatGiveArgs = {
        "all",
        "weapons",
        "tools",
        "grenades"
    };
    /**
     * Seven words with "npc" at index 0; workbench (index 4) and advworkbench (index 5) are
     * separate entries, so String.equals on "workbench" matches only index 4.
     */
    public static final String[] cheatSpawnArgs = {
        "npc",
        "furnace",
        "ammopress",
        "anvil",
        "workbench",
        "advworkbench",
        "container"
    };
    /**
     * Twenty-seven entries; multi-word names are joined with underscores (sapper_drone,
     * heavy_gunner), so only that exact spelling matches with String.equals. "random" is the last
     * entry, at index 26.
     */
    public static final String[] cheatNpcTypes = {
        "enemy",
        "friend",
        "neutral",
        "spider",
        "shield",
        "ninja",
        "joker",
        "mimic",
        "burrower",
        "demolitionist",
        "hazmat",
        "sapper_drone",
        "incinerator",
        "heavy_gunner",
        "mercenary",
        "boss",
        "squad",
        "heli",
        "drone",
        "trader",
        "worker",
        "scout",
        "raider",
        "brute",
        "hermit",
        "wanderer",
        "random"
    };
    private static int gridCols = 10;
    private static int gridCellSize = 48;
    private static int gridGap = 42;
    private static int gridRows = 5;
    private static int gridStep = 1;
    private static int gridLabelSize = 12;
    private static int gridOrigin = -319;
    private static int gridWidth = 160;
    private static int gridMargin = 10;
    /**
     * Math.round with a float argument returns an int, here 2, and Math.max keeps the result at
     * least 1, so baseWorkers is 2. Math.round(2.0) with a double would return a long, which would
     * not fit this int field without a cast.
     */
    private static int baseWorkers = Math.max(1, Math.round(2.0f));
    /**
     * reserveA, reserveB and reserveC, like reserveD below, have no initializer, so each holds the
     * int default 0.
     */
    private static int reserveA;
    private static int reserveB;
    private static int reserveC;
    /**
     * Evaluated after baseWorkers is set, giving 4 * 2 = 8. Java rejects a simple-name forward
     * reference inside a static initializer, so this line cannot move above baseWorkers; the same
     * holds for maxQueue further down.
     */
    private static int threadPoolSize = 4 * baseWorkers;
    private static int reserveD;
    private static int queueDepth = 6;

    private static float tickRate = (float) 0.55;

    /**
     * -(float) 26 converts the int 26 to 26.0f and then negates it, giving -26.0f.
     */
    private static float tickOffset = -(float) 26;

    private static int retryLimit = 6;

    private static int retryDelay = 2;

    private static float retryBackoff = (float) 0.20;
    /**
     * 7 * baseWorkers = 7 * 2 = 14. Although it is public static final, its initializer reads a
     * non-final field, so it is not a constant variable: other classes read it at run time and see
     * the value fixed when this class finished initializing.
     */
    public static final int maxQueue = 7 * baseWorkers;
    private static boolean debugFlag = true;
    private static int frameRateCap = 60;
    private static int frameBudgetMs = 28;
    private static int colorAlphaShift = 8;
    private static int colorBlueShift = 8;
    private static int colorMax = 255;
    private static int colorRed = 152;
    private static int colorGreen = 188;
    private static int colorBlue = 220;
    private static int colorHighlight = 240;
    private static int colorStep = 4;
    private static int noColorIndex = -1;
    private static int colorOpaque = 255;

    private static float wobbleAmount = (float) 0.03;

    private static float wobbleSpeed = (float) 0.12;

    private static float wobbleRadius = 8.5f;

    private static float fadeInTime = (float) 0.32;

    private static float fadeOutTime = (float) 0.015;

    private static float pulseRate = (float) 0.06;
    private static int pulseCount = 10;

    private static int pulseAlpha = 128;
    private static int pulseSteps = 10;

    private static float shakeAmount = (float) 0.45;

    private static float shakeDuration = 4.0f;

    private static float shakeDecay = (float) 0.45;

    private static int shakeFrames = 2;
    private static int shakeAxes = 2;
    private static int hitboxSize = 56;
    private static int hitboxInset = 18;
    private static int hitboxSteps = 6;

    private static float hitboxScale = (float) 0.7;
    private static int hitboxRows = 24;

    private static float impactScale = (float) 0.14;

    private static float impactTime = (float) 0.24;
    private static int impactCount = 3;
    private static int impactSides = 4;
    private static int impactLayers = 5;
    /**
     * A zero-length array has no slots, so nothing can be written into it, and one shared instance
     * can stand for every empty int result without copying.
     */
    public static final int[] emptyIntArray = new int[0];
    private static float dustSize = 8.0f;
    private static float dustSpeed = 2.0f;
    private static float dustCount = 3.0f;

    private static float dustSpread = (float) 2.0;
    private static int dustMax = 8;
    private static int smokeCount = 3;

    private static int smokeSize = 24;

    private static int smokeStep = 1;
    private static int smokeLayer = 1;
    private static int smokeLifetime = 9;
    private static int sparkCount = 22;
    /**
     * The literal 4.2f is already a float, so the (float) cast leaves it unchanged.
     */
    private static float sparkSpeed = (float) 4.2f;

    private static float sparkDrag = (float) 0.42;

    private static float sparkFade = (float) 0.78;

    private static float sparkLength = (float) 96.0;
    private static int sparkTicks = 420;
    private static float fireSpeed = (float) 4.4;

    private static float fireDrag = (float) 0.22;

    private static float fireFade = (float) 0.12;

    private static float fireLift = (float) 0.14;
    private static int fireTicks = 220;

    /**
     * A relative path with forward slashes and no leading slash; highscorePath below sits in the
     * same data folder.
     */
    public static final String savegamePath = "data/savegame.json";

    public static final String highscorePath = "data/highscores.json";
    private static int logCapacity = 100;

    private static float logFade = (float) 0.24;

    private static float logSpacing = (float) 0.40;

    private static float logSpeed = (float) 4.45;

    private static float logScale = (float) 4.85;

    private static float logWidth = (float) 1.5;

    private static float logHeight = (float) 35.0;

    private static float logInset = (float) 18.0;

    private static float logLineHeight = (float) 1.2;

    private static float logFontScale = (float) 1.45;
    /**
     * Four float literals in the order the ProbeSize constructor takes them. 1.2f and 1.45f also
     * appear in logLineHeight and logFontScale above, but those fields are not read here, so
     * editing them does not change this object.
     */
    public static final Collisions.ProbeSize defaultCameraStats = new Collisions.ProbeSize(0.24f, 0.4f, 1.2f, 1.45f);

    private static float lockWidth = 60.0f;
    private static float lockHeight = 50.0f;
    private static float lockInset = 6.0f;
    private static int lockSteps = 6;
    private static int lockRows = 5;

    private static float lockSpeed = (float) 5.2;

    private static float lockMinX = (float) 190.0;
    private static float lockMaxX = (float) 310.0;
    private static float lockMinY = (float) 20.0;
    private static float lockMaxY = (float) 8.0;

    private static float lockPadding = (float) 14.0;

    private static float lockSpacing = (float) 8.0;
    private static int lockCount = 6;
    private static int lockSides = 5;

    private static float lockDecay = 5.0f;

    private static float bannerWidth = (float) 170.0;
    private static float bannerHeight = (float) 280.0;
    private static float bannerInset = (float) 20.0;
    private static float bannerGap = (float) 8.0;
    private static float bannerMargin = (float) 8.0;
    private static int bannerRows = 4;

    /**
     * The cast binds to 4.0 alone, so this is float times float: 4.0f * 33.0f = 132.0f.
     * footerHeight below works the same way, 4.0f * 47.5f = 190.0f.
     */
    private static float footerWidth = (float) 4.0 * 33.0f;
    private static float footerHeight = (float) 4.0 * 47.5f;
    private static float footerInset = (float) 20.0;
    private static float footerGap = (float) 7.0;
    private static float footerMargin = (float) 7.0;

    private static float footerAlpha = (float) 0.11;

    private static float footerFade = (float) 0.16;
    /**
     * Ends with a slash, so a file name appended directly lands inside the folder, as in "sfx/" +
     * "x.wav" giving "sfx/x.wav".
     */
    private static String sfxFolder = "sfx/";

    private static float sfxVolume = (float) 0.85;
    /**
     * Casting a float to long drops any fraction toward zero: (long) 10f is 10, and (long) 10.9f
     * would also be 10. maxDelayTicks below becomes 14 the same way.
     */
    private static long minDelayTicks = (long) (10f);

    private static long maxDelayTicks = (long) (14f);

    private static float soundDecay = (float) 2.4;

    private static float soundLength = (float) 84.0;

    private static float soundPan = (float) 0.62;

    private static float soundGap = (float) 22.0;

    private static float soundJitter = (float) 0.03;

    private static float soundPitchRange = (float) 1.55;

    /**
     * Six keys in three pairs, one ending in _huh and one in _alert for each of the grenadier,
     * rocket and heli prefixes. All are lower case with underscores and carry no folder or
     * extension.
     */
    private static String bossGrenadierHuh = "boss_grenadier_huh";
    private static String bossGrenadierAlert = "boss_grenadier_alert";
    private static String bossRocketHuh = "boss_rocket_huh";
    private static String bossRocketAlert = "boss_rocket_alert";
    private static String bossHeliHuh = "boss_heli_huh";
    private static String bossHeliAlert = "boss_heli_alert";

    private static float bossAggro = 0.38f;
    private static float bossStrafe = 0.76f;
    private static float bossRetreat = 0.45f;
    private static float bossCharge = 0.90f;
    private static float bossHealth = 0.58f;
    private static float bossArmor = 0.48f;
    private static float bossSpeed = 0.44f;
    private static float bossJump = 0.52f;
    private static float bossTurn = 0.40f;
    private static float bossShield = 0.72f;
    private static float bossDamage = 0.35f;

    /**
     * (long) (110f) is 110, the same as the plain long literals used for the neighbouring fields.
     */
    private static long bossTicksA = (long) (110f);
    private static long bossTicksB = 95L;
    private static long bossTicksC = 160L;
    private static long bossTicksD = 96L;

    /**
     * The sum 8.0f + 2.2f is done in float arithmetic, so the result is the float nearest 10.2
     * rather than an exact decimal. bossRadius and bossLift below come out near 0.38 and 0.26 the
     * same way.
     */
    private static float bossRange = (float) (8.0f + 2.2f);
    private static float bossRadius = (float) (0.28f + 0.1f);
    private static float bossLift = (float) (0.20f + 0.06f);
    /**
     * Enum constants are single instances, so shootRifleDefault and shootRifleAlias below refer to
     * the same WeaponType.SHOOT_RIFLE object and == between them is true.
     */
    public static final WeaponType shootRifleDefault = WeaponType.SHOOT_RIFLE;

    private static float weaponSpread = 0.1F;
    private static float weaponSway = 0.65F;
    private static float weaponKick = 1.08F;
    private static float weaponRecoil = 1.1F;
    private static float weaponReload = 0.52F;
    private static float weaponMultiplier = 1.0F;
    private static float weaponDelay = 0.24F;
    private static float weaponRate = 0.7F;
    private static float weaponRange = 2.0F;
    private static float weaponAccuracy = 0.1F;
    private static float weaponSpreadStep = 0.075F;
    private static float weaponSpreadMax = 0.16F;
    private static float weaponVelocity = 2.7F;
    private static float weaponSpeedMax = 3.6F;
    public static final WeaponType shootRifleAlias = WeaponType.SHOOT_RIFLE;
    private static float throwArc = 0.12F;
    private static float throwSpeed = 0.58F;
    private static float throwRange = 1.12F;
    private static float throwPower = 1.28F;
    private static float throwDrag = 0.46F;
    private static float throwBounce = 0.74F;
    private static float throwSpin = 0.32F;
    private static float throwLift = 0.25F;
    private static float throwFall = 0.18F;
    private static int throwCount = 5;
    private static float throwFade = 0.62F;
    private static float throwTime = 0.4F;
    private static int throwBurst = 1;
    private static int throwLayers = 2;
    private static float blastRadius = 1.2F;
    private static float blastPower = 2.3F;
    private static float blastFalloff = 1.7F;
    private static float blastDamage = 1.5F;
    private static float blastShake = 0.85F;
    private static float blastFlash = 1.7F;
    private static float blastSmoke = 0.85F;
    private static float blastHeat = 0.65F;
    private static float blastSpread = 0.58F;
    private static float blastLight = 0.62F;
    private static float blastSpeed = 1.8F;
    private static float blastFade = 0.35F;
    private static float blastRing = 0.24F;
    private static float blastStun = 2.8F;
    private static float blastSlow = 0.75F;
    private static float blastCount = 38.0F;
    private static float blastWeight = 0.7F;
    private static int blastSides = 5;
    private static float blastDuration = 0.34F;
    private static float fuseTime = 4.2F;
    private static float fuseRate = 0.13F;
    private static float fuseLength = 24.0F;
    private static float fuseAlpha = 0.34F;
    private static float fuseWidth = 0.34F;
    private static float fuseGlow = 0.14F;
    private static float fuseSmoke = 0.14F;
    private static float fuseSpark = 7.0F;
    private static float sparkWidth = 5.5F;
    private static float sparkHeight = 2.6F;
    private static float sparkJitter = 3.8F;
    private static float sparkBurn = 0.32F;
    private static float sparkFizz = 0.14F;
    private static float sparkRise = 2.8F;
    private static long sparkTicksA = 140L;
    private static float emberRate = 2.85F;
    private static float emberDrag = 0.8F;
    private static float emberSpeed = 6.2F;
    private static long emberTicks = 260L;
    private static long emberTicksMax = 420L;
    private static long emberTicksMin = 300L;
    private static float emberScatter = 6.8F;
    private static int emberCount = 360;
    private static int smokeTicks = 320;
    private static int smokeWidth = 48;
    private static int smokeHeight = 36;
    private static int smokeTrail = 18;
    private static int smokeSides = 21;
    private static int smokeLayers = 5;
    private static int smokeSteps = 4;
    private static int smokeSpacing = 7;
    private static int smokeDecay = 6;
    private static int smokeRise = 8;
    private static int smokeSpread = 9;
    private static int smokeBands = 3;
    private static int smokeCells = 11;
    private static int smokeGrid = 10;
    private static int smokeRings = 12;
    private static int smokeRingSize = 13;
    private static float dustAlpha = 0.055F;
    private static float dustFade = 0.32F;
    private static float dustFall = 0.25F;
    private static float dustDrift = 0.11F;
    private static float dustRise = 0.08F;
    private static float dustSpin = 0.1F;
    private static float dustSwell = 0.07F;
    private static float dustHaze = 0.065F;
    private static float dustFloor = 0.05F;
    private static float dustPeak = 0.9F;
    /**
     * Eleven ProjectileType entries in a fixed order, from GRENADE at index 0 to SMOKE_BOMB at
     * index 10. MOLOTOV at index 9 and SMOKE_BOMB are listed with the grenade kinds, so a loop
     * over this array covers them too.
     */
    public static final ProjectileType[] grenadeTypes = {
        ProjectileType.GRENADE,
        ProjectileType.SHRAPNEL_GRENADE,
        ProjectileType.CLUSTER_GRENADE,
        ProjectileType.STUN_GRENADE,
        ProjectileType.THERMITE_GRENADE,
        ProjectileType.ELECTRIC_GRENADE,
        ProjectileType.ACID_GRENADE,
        ProjectileType.TEAR_GAS_GRENADE,
        ProjectileType.MUSTARD_GAS_GRENADE,
        ProjectileType.MOLOTOV,
        ProjectileType.SMOKE_BOMB
    };
    private static float gasSpread = 0.88F;
    private static float gasCloud = 0.95F;
    private static float gasRise = 4.4F;
    private static int gasTicks = 52;
    private static float gasRadius = 2.2F;
    private static float gasDensity = 8.0F;
    private static float gasMix = 1.35F;
    private static float gasLift = 5.6F;
    private static float gasSpan = 10.6F;
    private static float gasDrift = 1.8F;
    private static float gasLimit = 8.6F;
    private static int gasMaxCells = 48;
    private static int gasMaxTicks = 6000;
    private static float gasFloor = 0.18F;
    private static int gasCellSize = 32;
    private static int gasBudgetMs = 2200;
    private static float gasCeil = 0.16F;
    /**
     * Six literals in AvoidSettings order. The first three match gasCellSize, gasBudgetMs and
     * gasCeil just above (32, 2200, 0.16f), but they are typed out rather than read from those
     * fields, so changing one side does not change the other.
     */
    public static final AvoidanceSteer.AvoidSettings defaultAmmoStats = new AvoidanceSteer.AvoidSettings(32, 2200, 0.16f, 10, 0.35f, 0.35f);
    private static int ammoTicks = 220;
    private static int ammoCooldown = 140;
    private static float ammoRate = 0.2F;
    private static float ammoBurst = 6.0F;
    /**
     * Its four literals (220, 140, 0.2f, 6.0f) match ammoTicks, ammoCooldown, ammoRate and
     * ammoBurst on the lines right above, in the same order. They are written out separately, so
     * those fields can be edited without affecting this object.
     */
    public static final PathScheduler.SearchSettings defaultHealthStats = new PathScheduler.SearchSettings(220, 140, 0.2f, 6.0f);
    private static float healRate = 1.95F;
    private static float healPulse = 1.85F;
    private static int healSteps = 16;
    private static float healAlpha = 0.34F;
    private static float healGlow = 0.68F;
    private static float healRadius = 4.6F;
    private static float healSpeed = 1.75F;
    private static float healRange = 1.65F;
    private static int healTicks = 20;
    private static float healMix = 0.46F;
    private static float healDecay = 0.86F;
    private static int healCap = 100;
    private static int healMaxTicks = 1000;
    private static int healBands = 6;
    private static int healSides = 12;
    private static int healLayers = 16;
    private static int healLabelSize = 14;
    private static int healLabelOffset = 24;
    private static int healLabelFade = 20;
    private static float vehicleMass = 0.50F;
    private static float vehicleLength = 3.4F;
    private static float vehicleWidth = 26.0F;
    private static float vehicleGravity = 9.8F;
    private static float vehicleDrag = 0.14F;
    private static float vehicleGrip = 0.48F;
    private static float vehicleAccel = 4.2F;
    private static float vehicleTopSpeed = 18.5F;
    private static float vehicleBrake = 0.48F;
    private static float vehicleSteer = 1.55F;
    private static float vehicleLift = 0.3F;
    private static float vehicleTilt = 0.7F;
    private static float vehicleSpin = 1.05F;
    private static float vehicleBounce = 1.25F;
    private static float vehicleShock = 0.78F;
    private static float vehicleRoll = 0.3F;
    private static float vehiclePitch = 0.48F;
    private static float vehicleYaw = 0.15F;
    private static float vehicleWobble = 0.1F;
    private static float vehicleTurn = 4.8F;
    private static float vehicleSlide = 0.22F;
    private static float vehicleCharge = 1.6F;
    private static float vehicleHeat = 8.6F;
    private static float vehicleCool = 0.7F;
    private static float vehicleFuel = 0.55F;
    private static float vehicleAmmo = 5.2F;
    private static float vehicleHull = 9.8F;
    private static float vehicleSpan = 64.0F;
    private static float vehicleFog = 0.14F;
    private static float vehicleDust = 0.28F;
    private static float vehicleSmoke = 0.62F;
    private static float vehicleGlow = 0.96F;
    private static int vehicleSlots = 10;
    /**
     * Eight literal arguments. Several coincide with vehicle fields above: 0.62f with
     * vehicleSmoke, 0.96f with vehicleGlow, 5.2f with vehicleAmmo, 9.8f with vehicleHull and 10
     * with vehicleSlots. None of those fields is read here.
     */
    public static final FacingChooser.FacingConfig defaultVehicleStats = new FacingChooser.FacingConfig(0.62f, 0.96f, 0.35f, 0.45f, 0.55f, 5.2f, 9.8f, 10);
    /**
     * Four float literals; none of the nearby fields is read, so this object keeps these values
     * whatever those fields hold.
     */
    public static final JumpAssist.LedgeConfig defaultTurretStats = new JumpAssist.LedgeConfig(0.22f, 1.6f, 0.7f, 8.6f);
    /**
     * (float) 0.75 and (float) 0.55 round their double literals to the same floats as 0.75f and
     * 0.55f.
     */
    public static final UnitHealer.HealSettings defaultRecoilStats = new UnitHealer.HealSettings((float) 0.75, (float) 0.55);
    private static float turretRange = 64.0F;
    private static float turretSpan = 132.0F;
    private static float turretHeight = 178.0F;
    private static int turretTicks = 300;
    private static int turretCooldown = 280;
    private static int turretMaxTicks = 460;
    private static int turretSweep = 720;
    private static int turretMode = 1;
    private static int turretReload = 680;
    private static float turretDrag = 0.14F;
    private static float turretFade = 0.22F;
    private static float turretBase = 48.0F;
    private static float turretBarrel = 140.0F;
    private static float turretSpread = 188.0F;
    private static float turretSlack = 0.09F;
    private static float turretBlur = 0.12F;
    private static int turretBurst = 1;
    /**
     * turretDamage and turretHealth carry no access modifier. Unlike the private fields around
     * them, any class in the game.render package can read and assign them directly, and such an
     * assignment changes the value for every later reader.
     */
    static float turretDamage = 36.0F;
    static float turretHealth = 160.0F;
    private static float turretArmor = 0.30F;
    private static float turretAim = 0.48F;
    private static float turretLead = 0.36F;
    private static float turretJitter = 0.11F;
    private static float turretLag = 0.18F;
    private static float turretMinRange = 18.0F;
    private static float turretRotate = 0.42F;
    private static float turretGlow = 96.0F;
    private static float turretTip = 220.0F;
    private static long turretTicksX = 430L;
    private static long turretStep = 6L;
    private static int turretCount = 1;
    private static int turretLevel = 1;
    private static int turretSides = 7;
    private static float mineRate = 0.30F;
    private static float mineFade = 0.54F;
    private static float mineRadius = 17.5F;
    private static float mineDelay = 2.0F;
    private static float mineSize = 12.0F;
    private static float mineSpan = 7.5F;
    private static float mineHeight = 86.0F;
    private static float mineWidth = 210.0F;
    private static float mineInset = 11.0F;
    private static float mineGap = 4.0F;
    private static float mineFuse = 3.4F;
    private static float mineSpin = 3.2F;
    private static float mineBurst = 3.0F;
    private static float mineDrag = 0.42F;
    private static float mineGlow = 0.18F;
    private static float mineWeight = 1.0F;
    private static float mineLift = 6.2F;
    private static float mineTilt = 2.1F;
    private static float mineRise = 2.6F;
    private static float mineSmoke = 0.20F;
    private static float mineJitter = 0.04F;
    private static float mineBlast = 16.5F;
    private static float mineSplash = 11.0F;
    private static float mineSpark = 0.12F;
    private static float mineArc = 0.46F;
    private static float mineSwing = 0.62F;
    private static int mineSides = 10;
    private static float mineSpeed = 2.85F;
    private static float mineRange = 3.4F;
    private static float mineDust = 0.11F;
    private static float mineDelayS = 1.65F;
    private static float mineDistance = 60.0F;
    private static float mineArea = 3.2F;
    private static int mineCount = 26;
    private static int mineRings = 2;
    private static float hazardSpeed = 4.6F;
    private static float hazardRadius = 23.0F;
    private static float hazardFade = 0.34F;
    private static float hazardDrag = 0.86F;
    private static float hazardGlow = 0.96F;
    private static int hazardTicks = 38;
    private static float hazardLift = 0.95F;
    private static float hazardSpread = 6.4F;
    private static float hazardBurst = 2.6F;
    private static float hazardFall = 0.55F;
    private static float hazardJitter = 0.1F;
    private static float hazardSmoke = 0.24F;
    private static float hazardNone = -1.0F;
    private static float hazardWarn = 0.82F;
    private static float hazardAlarm = 0.62F;
    private static float hazardFlash = 0.56F;
    /**
     * Six solid Material entries in a fixed order: SAND, GRAVEL, CLAY, SNOW, COAL and SULFUR.
     */
    public static final Material[] sandLikeSolids = {
        Material.SAND,
        Material.GRAVEL,
        Material.CLAY,
        Material.SNOW,
        Material.COAL,
        Material.SULFUR
    };
    /**
     * Thirteen entries ending with BLOOD at index 11 and GASOLINE at index 12. fluidsWithLava
     * below also has thirteen entries but drops BLOOD, adds LAVA and moves GASOLINE to index 5.
     * The same index in the two arrays can therefore name different materials: index 5 is
     * WEAK_ACID here and GASOLINE there.
     */
    public static final Material[] liquidFluids = {
        Material.WATER,
        Material.OIL,
        Material.HEAVY_OIL,
        Material.NAPALM_GEL,
        Material.CRYO_FLUID,
        Material.WEAK_ACID,
        Material.ACID,
        Material.LYE,
        Material.RADIOACTIVE_SLUDGE,
        Material.NEUROTOXIN_FLUID,
        Material.ELECTROLYTE,
        Material.BLOOD,
        Material.GASOLINE
    };
    /**
     * Five gas Material entries; the last three, PROPANE, TEAR_GAS and MUSTARD_GAS, make up all of
     * poisonGases below, in the same order.
     */
    public static final Material[] gasFluids = {
        Material.SMOKE,
        Material.STEAM,
        Material.PROPANE,
        Material.TEAR_GAS,
        Material.MUSTARD_GAS
    };
    public static final Material[] fluidsWithLava = {
        Material.WATER,
        Material.OIL,
        Material.HEAVY_OIL,
        Material.NAPALM_GEL,
        Material.CRYO_FLUID,
        Material.GASOLINE,
        Material.WEAK_ACID,
        Material.ACID,
        Material.LYE,
        Material.RADIOACTIVE_SLUDGE,
        Material.NEUROTOXIN_FLUID,
        Material.ELECTROLYTE,
        Material.LAVA
    };
    /**
     * Every entry here also appears in gasFluids, at indexes 2 to 4 there and 0 to 2 here.
     */
    public static final Material[] poisonGases = {
        Material.PROPANE,
        Material.TEAR_GAS,
        Material.MUSTARD_GAS
    };
    /**
     * tileAir through tileSand are the ints 0 to 3 in that order. layerBack through layerTop below
     * use the same 0 to 3 values, so a bare number does not say which of the two sets it belongs
     * to.
     */
    private static int tileAir = 0;
    private static int tileStone = 1;
    private static int tileDirt = 2;
    private static int tileSand = 3;
    private static float tileShade = (float) 0.55;
    private static float tileTint = (float) 0.42;
    private static float tileGlow = (float) 0.24;
    private static float tileGrain = (float) 0.082;
    private static float tileNoise = (float) 0.128;
    private static float tileWear = (float) 0.44;
    private static float tileWet = (float) 0.88;
    private static float tileDry = (float) 0.74;
    private static float tileBright = (float) 0.80;
    private static float tileDark = (float) 0.84;
    private static float tileMid = (float) 0.58;
    private static float tileHigh = (float) 0.92;
    private static int tileVariants = 2;
    private static int tileFrames = 4;
    private static int tileSize = 14;
    private static float tileEdge = (float) 0.10;
    private static float tileSeam = (float) 0.20;
    private static float tileCrack = (float) 0.08;
    private static float tileChip = (float) 0.22;
    private static float tileRowH = 22.0F;
    private static float tileMaxH = 168.0F;
    private static float tileBorder = 0.22F;
    private static int layerBack = 0;
    private static int layerMid = 1;
    private static int layerFront = 2;
    private static int layerTop = 3;
    private static int layerCount = 8;
    private static int layerStep = 4;
    private static int layerSpan = 10;
    private static int layerRows = 3;
    private static float layerSpeed = 4.8F;
    private static int layerWidth = 56;
    private static int layerPadding = 2;
    private static int layerGap = 4;
    private static float layerDepth = 4.2F;
    private static float layerOffset = 11.5F;
    private static int layerSides = 7;
    private static int layerTicks = 24;
    private static float layerAlpha = 0.12F;
    private static float layerFade = 0.40F;
    private static float layerBlur = 11.5F;
    private static float layerGlow = 0.82F;
    private static float layerTint = 0.60F;
    private static float layerSway = 1.8F;
    private static float layerBob = 2.4F;
    private static float layerJitter = 0.08F;
    private static float layerDrift = 0.82F;
    private static float layerScroll = 6.2F;
    private static float layerRise = 2.3F;
    private static float layerFall = 4.8F;
    private static float layerMist = 0.58F;
    private static float layerHaze = 19.2F;



    /**
     * The six literals equal layerDrift, layerScroll, layerRise, layerFall, layerMist and
     * layerHaze above, in that order (0.82F, 6.2F, 2.3F, 4.8F, 0.58F, 19.2F). They are copied as
     * literals, so editing a layer field does not reach this object.
     */
    public static final TrapRules.TrapTuning defaultCombatStats = new TrapRules.TrapTuning(0.82F, 6.2F, 2.3F, 4.8F, 0.58F, 19.2F);
    private static float combatRange = (float) 5.8;

    private static float combatCrit = (float) 0.15;

    private static float combatKnock = (float) 1.05;

    private static float combatBlock = (float) 0.42;

    private static float combatStun = (float) 1.2;

    private static float combatParry = (float) 0.16;
    private static int combatHits = 8;
    private static int combatCombo = 6;
    private static int combatStep = 1;
    private static int combatCooldown = 18;
    private static int combatWindup = 34;
    private static int combatRecovery = 3;
    private static int combatShots = 6;

    private static float combatLunge = 0.35f;
    private static float combatReach = 2.1f;
    private static float combatFollow = 0.52f;
    private static float itemPanelWidth = 420.0F;
    private static float itemPanelHeight = 248.0F;
    private static float itemPanelInset = 28.0F;
    private static float itemPanelGap = 6.0F;
    private static float itemPanelPad = 16.0F;
    private static float itemPanelScale = 1.2F;
    private static int itemPanelCols = 5;
    private static int itemPanelRows = 13;
    /**
     * itemNone, like noColorIndex above, holds -1, which lies outside the 0-and-up range of any
     * Java array index.
     */
    private static int itemNone = -1;
    /**
     * Fourteen entries where itemIndexes[i] equals i - 1 for each i from 0 to 13: position 0 holds
     * -1, the same value as itemNone, and position 13 holds 12.
     */
    public static final int[] itemIndexes = {-1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    private static float itemLabelWidth = 320.0F;
    private static float itemLabelHeight = 28.0F;
    private static float itemLabelInset = 22.0F;
    private static float itemLabelGap = 4.0F;
    private static float itemLabelPad = 10.0F;
    private static float itemLabelScale = 10.0F;
    private static int itemMaxStack = 120;
    private static int itemMaxTicks = 420;
    private static int itemSlotCount = 4;
    private static int itemRowCount = 4;
    /**
     * 4 * itemSlotCount = 4 * 4 = 16, computed once. itemSlotCount has to stay declared above this
     * line and the other fields below that read it.
     */
    private static int itemBatch = 4 * itemSlotCount;
    /**
     * itemSlotCount - 1 = 3. itemTierMid and itemTierHigh below copy this 3, itemWeight copies
     * itemTierHigh and itemPenalty copies itemWeight, so all of them are 3; itemCost and itemBonus
     * copy itemTierStep, 2. Each copy is taken once at initialization, so a later assignment to
     * the source would not reach them.
     */
    private static int itemTierLow = itemSlotCount - 1;
    private static int itemTierMin = 1;
    private static int itemTierMid = itemTierLow;
    private static int itemTierSmall = 2;
    private static int itemTierHigh = itemTierLow;
    private static int itemTierStep = 2;
    private static int itemWeight = itemTierHigh;
    private static int itemCost = itemTierStep;
    private static int itemValue = 5;
    private static int itemBonus = itemTierStep;
    private static int itemPenalty = itemWeight;
    private static int itemOptA = 0;
    private static int itemOptB = 1;
    private static int itemOptC = 2;
    /**
     * itemOptD, itemOptE and itemOptF copy itemOptA, itemOptB and itemOptC, giving 0, 1 and 2. The
     * itemSide and itemKind fields below copy the same three values.
     */
    private static int itemOptD = itemOptA;
    private static int itemOptE = itemOptB;
    private static int itemOptF = itemOptC;
    private static int itemGroupA = 0;
    private static int itemGroupB = 1;
    private static int itemGroupC = 2;
    private static int itemGroupD = 3;
    private static int itemGroupE = 4;
    private static int itemSideA = itemOptA;
    private static int itemSideB = itemOptB;
    private static int itemSideC = itemOptC;
    private static int itemKindA = itemOptA;
    private static int itemKindB = itemOptB;
    private static int itemKindC = itemOptC;

    private static float itemBounce = 2.2F;

    private static float itemFriction = 0.18F;
    private static int itemStateA = 0;
    private static int itemStateB = 1;
    private static int itemStateC = 2;
    /**
     * (itemGroupE + 1) * itemSlotCount = (4 + 1) * 4 = 20.
     */
    private static int itemRefresh = (itemGroupE + 1) * itemSlotCount;
    /**
     * Integer division 20 / 2 gives 10. itemTimerB is 10 + 1 = 11 and itemTimerC is 10 + (1 +
     * itemGroupB) = 10 + 2 = 12, so the computed timers run 10, 11, 12 before the literals 13 to
     * 16.
     */
    private static int itemTimerA = itemRefresh / 2;
    private static int itemTimerB = itemRefresh / 2 + 1;
    private static int itemTimerC = itemRefresh / 2 + (1 + itemGroupB);
    private static int itemTimerD = 13;
    private static int itemTimerE = 14;
    private static int itemTimerF = 15;
    private static int itemTimerG = 16;
    /**
     * itemRefresh / 2 = 10 again; itemSlotsB below is (itemPenalty + 1) * itemSlotCount = (3 + 1)
     * * 4 = 16.
     */
    private static int itemSlotsA = itemRefresh / 2;
    private static int itemSlotsB = (itemPenalty + 1) * itemSlotCount;

    private static float itemSway = 0.46F;

    private static float itemSwayMax = 60.0F;

    private static float itemOffsetX = 5.0F;

    private static float itemOffsetY = 10.0F;

    private static float itemOffsetZ = 22.0F;

    private static float itemPivotX = 10.0F;

    private static float itemPivotY = 10.0F;

    private static float itemPivotZ = 22.0F;

    private static float itemTiltA = 5.0f;
    /**
     * itemTiltA * 2 = 5.0f * 2 = 10.0f. The value is read once, so it stays 10.0f even if
     * itemTiltA were later reassigned.
     */
    private static float itemTiltB = itemTiltA * 2;

    private static int itemTiltSteps = 4;

    private static float itemTravel = 40.0F;

    private static float itemDrop = 40.0F;

    private static float itemRise = 5.0F;

    private static float itemExtent = 55.0F;
    /**
     * Sorts by category ordinal first, then by display name ignoring case, then by enum ordinal.
     * The final ordinal step makes compare return 0 only for the very same constant, so two types
     * with equal names still get a fixed order. String.CASE_INSENSITIVE_ORDER throws on a null
     * key, so every Item here needs a non-null display name.
     */
    public static final Comparator<Item> itemOrder = Comparator
        .comparingInt((Item t) -> t.category.ordinal())
        .thenComparing(Item::getDisplayName, String.CASE_INSENSITIVE_ORDER)
        .thenComparingInt(Enum::ordinal);
    /**
     * Twelve Item entries in listing order, not in itemOrder order. Sorting them with itemOrder is
     * done on a copy, because Arrays.sort on this array itself would reorder it for every reader.
     */
    public static final Item[] ammoItems = {
        Item.LEATHER,
        Item.PISTOL_AMMO,
        Item.SNIPER_AMMO,
        Item.MINIGUN_BELT,
        Item.LASER_CELLS,
        Item.RAIL_SLUGS,
        Item.FLAME_FUEL,
        Item.DRILL_FUEL,
        Item.GRENADE_ROUNDS,
        Item.ROCKET_AMMO,
        Item.HOMING_ROCKET_AMMO,
        Item.GLOW_STICK
    };
    /**
     * Fifty-nine entries; LEATHER appears at index 0 and again at index 36, so a loop over the
     * array meets it twice and there are 58 distinct items. Code that needs each item once can
     * collect the entries into an EnumSet, which keeps one of each.
     */
    public static final Item[] craftableItems = {
        Item.LEATHER,
        Item.BANDAGE,
        Item.SMALL_MEDKIT,
        Item.PAINKILLER,
        Item.TOOLBOX,
        Item.GRENADE,
        Item.STUN_GRENADE,
        Item.CLUSTER_GRENADE,
        Item.THERMITE_GRENADE,
        Item.ELECTRIC_GRENADE,
        Item.ACID_GRENADE,
        Item.TEAR_GAS_GRENADE,
        Item.MUSTARD_GAS_GRENADE,
        Item.MOLOTOV,
        Item.THROWING_STAR,
        Item.THROWING_KNIFE,
        Item.DYNAMITE,
        Item.C4,
        Item.C4_REMOTE,
        Item.SMOKE_BOMB,
        Item.FIRE_CHARGE,
        Item.RIFLE_AMMO,
        Item.SNIPER_AMMO,
        Item.SHOTGUN_SHELLS,
        Item.FLAMETHROWER,
        Item.MACHINE_GUN,
        Item.LASER_GUN,
        Item.MINIGUN,
        Item.RAILGUN,
        Item.GRENADE_LAUNCHER,
        Item.ROCKET_LAUNCHER,
        Item.HOMING_ROCKET_LAUNCHER,
        Item.DRILL,
        Item.LEATHER_HELMET,
        Item.LEATHER_CHESTPLATE,
        Item.LEATHER_LEGGINGS,
        Item.LEATHER,
        Item.TACTICAL_BOOTS,
        Item.EXO_LEGS,
        Item.SPRINT_BRACES,
        Item.SHOCK_DAMPERS,
        Item.TOXIC_WADERS,
        Item.IRON_HELMET,
        Item.IRON_CHESTPLATE,
        Item.IRON_LEGGINGS,
        Item.IRON_BOOTS,
        Item.SMALL_BACKPACK,
        Item.LARGE_BACKPACK,
        Item.AMMO_POUCH,
        Item.BANDAGE_POUCH,
        Item.COMBINED_POUCH,
        Item.WORK_GLOVES,
        Item.SHOOTING_GLOVES,
        Item.THROW_GLOVES,
        Item.DIVING_MASK,
        Item.GAS_MASK,
        Item.SPECIAL_GOGGLES,
        Item.XRAY_GOGGLES,
        Item.PARACHUTE
    };
    /**
     * Twenty entries. Its four-piece cobalt, titan, platinum and stealth sets match cobaltArmor,
     * titanArmor, platinumArmor and stealthArmor below entry for entry, in the same helmet,
     * chestplate, leggings, boots order.
     */
    public static final Item[] endgameEquipment = {
        Item.HEAVY_DEMOLITION_CHARGE,
        Item.SCOUT_DRONE,
        Item.ATTACK_DRONE,
        Item.COBALT_HELMET,
        Item.COBALT_CHESTPLATE,
        Item.COBALT_LEGGINGS,
        Item.COBALT_BOOTS,
        Item.TITAN_HELMET,
        Item.TITAN_CHESTPLATE,
        Item.TITAN_LEGGINGS,
        Item.TITAN_BOOTS,
        Item.PLATINUM_HELMET,
        Item.PLATINUM_CHESTPLATE,
        Item.PLATINUM_LEGGINGS,
        Item.PLATINUM_BOOTS,
        Item.STEALTH_HELMET,
        Item.STEALTH_CHESTPLATE,
        Item.STEALTH_LEGGINGS,
        Item.STEALTH_BOOTS,
        Item.AUXILIARY_JETPACK
    };
    /**
     * Forty-six entries grouped in order: guns and launchers first (PISTOL through MORTAR), then
     * ammunition from MORTAR_SHELLS through HOMING_ROCKET_AMMO, then grenades, throwing weapons
     * and explosives, ending with HEAVY_DEMOLITION_CHARGE. Thirteen of its items also appear in
     * heavyWeapons.
     */
    public static final Item[] weaponItems = {
        Item.PISTOL,
        Item.REVOLVER,
        Item.RIFLE,
        Item.SNIPER_RIFLE,
        Item.MACHINE_GUN,
        Item.MINIGUN,
        Item.SHOTGUN,
        Item.AUTO_SHOTGUN,
        Item.LASER_GUN,
        Item.RAILGUN,
        Item.EM_PENETRATOR,
        Item.FLAMETHROWER,
        Item.GRENADE_LAUNCHER,
        Item.AUTO_GRENADE_LAUNCHER,
        Item.ROCKET_LAUNCHER,
        Item.AUTO_ROCKET_LAUNCHER,
        Item.HOMING_ROCKET_LAUNCHER,
        Item.MORTAR,
        Item.MORTAR_SHELLS,
        Item.PISTOL_AMMO,
        Item.RIFLE_AMMO,
        Item.SNIPER_AMMO,
        Item.MINIGUN_BELT,
        Item.SHOTGUN_SHELLS,
        Item.LASER_CELLS,
        Item.RAIL_SLUGS,
        Item.PENETRATOR_DARTS,
        Item.FLAME_FUEL,
        Item.GRENADE_ROUNDS,
        Item.ROCKET_AMMO,
        Item.HOMING_ROCKET_AMMO,
        Item.GRENADE,
        Item.SHRAPNEL_GRENADE,
        Item.CLUSTER_GRENADE,
        Item.STUN_GRENADE,
        Item.THERMITE_GRENADE,
        Item.ELECTRIC_GRENADE,
        Item.ACID_GRENADE,
        Item.TEAR_GAS_GRENADE,
        Item.MUSTARD_GAS_GRENADE,
        Item.THROWING_STAR,
        Item.THROWING_KNIFE,
        Item.DYNAMITE,
        Item.C4,
        Item.C4_REMOTE,
        Item.HEAVY_DEMOLITION_CHARGE
    };
    /**
     * Forty-five entries, starting with the armour pieces and followed by backpacks, pouches,
     * gloves, masks, goggles and further items. Several, such as SMALL_MEDKIT, are also in other
     * arrays here, so one item can belong to more than one group.
     */
    public static final Item[] wearableItems = {
        Item.LEATHER_HELMET,
        Item.LEATHER_CHESTPLATE,
        Item.LEATHER_LEGGINGS,
        Item.TACTICAL_BOOTS,
        Item.EXO_LEGS,
        Item.SPRINT_BRACES,
        Item.SHOCK_DAMPERS,
        Item.TOXIC_WADERS,
        Item.IRON_HELMET,
        Item.IRON_CHESTPLATE,
        Item.IRON_LEGGINGS,
        Item.IRON_BOOTS,
        Item.COBALT_HELMET,
        Item.COBALT_CHESTPLATE,
        Item.COBALT_LEGGINGS,
        Item.COBALT_BOOTS,
        Item.TITAN_HELMET,
        Item.TITAN_CHESTPLATE,
        Item.TITAN_LEGGINGS,
        Item.TITAN_BOOTS,
        Item.PLATINUM_HELMET,
        Item.PLATINUM_CHESTPLATE,
        Item.PLATINUM_LEGGINGS,
        Item.PLATINUM_BOOTS,
        Item.STEALTH_HELMET,
        Item.STEALTH_CHESTPLATE,
        Item.STEALTH_LEGGINGS,
        Item.STEALTH_BOOTS,
        Item.SMALL_BACKPACK,
        Item.LARGE_BACKPACK,
        Item.AMMO_POUCH,
        Item.BANDAGE_POUCH,
        Item.COMBINED_POUCH,
        Item.WORK_GLOVES,
        Item.SHOOTING_GLOVES,
        Item.THROW_GLOVES,
        Item.DIVING_MASK,
        Item.GAS_MASK,
        Item.SPECIAL_GOGGLES,
        Item.XRAY_GOGGLES,
        Item.PARACHUTE,
        Item.AUXILIARY_JETPACK,
        Item.SMALL_MEDKIT,
        Item.LARGE_MEDKIT,
        Item.PISTOL_AMMO
    };
    /**
     * Nine entries. TEAR_GAS_GRENADE, MUSTARD_GAS_GRENADE and SMOKE_BOMB also appear in
     * craftableItems, so the groups do not exclude one another.
     */
    public static final Item[] consumableItems = {
        Item.PAINKILLER,
        Item.BANDAGE,
        Item.SMALL_MEDKIT,
        Item.LARGE_MEDKIT,
        Item.WATER_BUCKET,
        Item.SMOKE_BOMB,
        Item.TEAR_GAS_GRENADE,
        Item.MUSTARD_GAS_GRENADE,
        Item.FIRE_CHARGE
    };
    /**
     * Six ores. TITANIUM_ORE and PLATINUM_ORE are in both this array and oreItemsHard, so an ore
     * found in one of the two can still be in the other.
     */
    public static final Item[] oreItemsSoft = {
        Item.GOLD_ORE,
        Item.SILVER_ORE,
        Item.BAUXIT,
        Item.PLATINUM_ORE,
        Item.COPPER_ORE,
        Item.TITANIUM_ORE
    };
    /**
     * Six entries. TITANIUM_ORE and PLATINUM_ORE sit at indexes 3 and 4 here but at indexes 5 and
     * 3 in oreItemsSoft.
     */
    public static final Item[] oreItemsHard = {
        Item.CRYSTAL,
        Item.DIAMOND,
        Item.URANIUM_ORE,
        Item.TITANIUM_ORE,
        Item.PLATINUM_ORE,
        Item.LASER_CELLS
    };
    /**
     * Thirteen entries. DRILL and TOOLBOX also appear in craftableItems, and BANDAGE and
     * SMALL_MEDKIT in consumableItems.
     */
    public static final Item[] toolItems = {
        Item.PICKAXE,
        Item.TITANIUM_PICKAXE,
        Item.DRILL,
        Item.DRILL_FUEL,
        Item.TOOLBOX,
        Item.SHOVEL,
        Item.TITANIUM_SHOVEL,
        Item.COBALT_SHOVEL,
        Item.PLATINUM_SHOVEL,
        Item.AXE,
        Item.TITANIUM_AXE,
        Item.BANDAGE,
        Item.SMALL_MEDKIT
    };
    /**
     * Nine ores led by IRON_ORE, which neither oreItemsSoft nor oreItemsHard contains. COPPER_ORE
     * from oreItemsSoft is not listed here.
     */
    public static final Item[] mineableOres = {
        Item.IRON_ORE,
        Item.BAUXIT,
        Item.GOLD_ORE,
        Item.SILVER_ORE,
        Item.URANIUM_ORE,
        Item.TITANIUM_ORE,
        Item.PLATINUM_ORE,
        Item.DIAMOND,
        Item.CRYSTAL
    };
    /**
     * Fourteen entries; all but the last, AIRSTRIKE_REMOTE, also appear in weaponItems.
     */
    public static final Item[] heavyWeapons = {
        Item.SNIPER_RIFLE,
        Item.MACHINE_GUN,
        Item.MINIGUN,
        Item.AUTO_SHOTGUN,
        Item.LASER_GUN,
        Item.RAILGUN,
        Item.EM_PENETRATOR,
        Item.GRENADE_LAUNCHER,
        Item.AUTO_GRENADE_LAUNCHER,
        Item.ROCKET_LAUNCHER,
        Item.AUTO_ROCKET_LAUNCHER,
        Item.HOMING_ROCKET_LAUNCHER,
        Item.MORTAR,
        Item.AIRSTRIKE_REMOTE
    };
    /**
     * Starts as null. Being private and non-final, it can be set only by code in this class.
     */
    private static Item[] itemCache = null;
    /**
     * Four entries in helmet, chestplate, leggings, boots order. cobaltArmor, platinumArmor and
     * stealthArmor below use the same slot order, so in each of them index 0 is a helmet and index
     * 3 is boots.
     */
    public static final Item[] titanArmor = {
        Item.TITAN_HELMET,
        Item.TITAN_CHESTPLATE,
        Item.TITAN_LEGGINGS,
        Item.TITAN_BOOTS
    };
    public static final Item[] cobaltArmor = {
        Item.COBALT_HELMET,
        Item.COBALT_CHESTPLATE,
        Item.COBALT_LEGGINGS,
        Item.COBALT_BOOTS
    };
    public static final Item[] platinumArmor = {
        Item.PLATINUM_HELMET,
        Item.PLATINUM_CHESTPLATE,
        Item.PLATINUM_LEGGINGS,
        Item.PLATINUM_BOOTS
    };
    public static final Item[] stealthArmor = {
        Item.STEALTH_HELMET,
        Item.STEALTH_CHESTPLATE,
        Item.STEALTH_LEGGINGS,
        Item.STEALTH_BOOTS
    };
    private static int spawnTicksA = 2400;
    private static int spawnTicksB = 3600;
    private static float spawnDistA = 22.0F;
    private static float spawnDecay = 0.982F;
    private static int spawnTicksC = 1600;
    private static float spawnDistB = 22.0F;
    private static float spawnDecayB = 0.976F;
    private static int spawnTicksD = 420;
    private static float spawnScale = 1.05F;
    private static float spawnJitter = 0.1F;
    private static int spawnSlots = 96;
    private static int spawnTicksE = 1400;
    private static float spawnWidth = 34.0F;
    private static float spawnHeight = 32.0F;
    private static float spawnFade = 0.2F;
    private static float spawnRadius = 45.0F;
    private static int spawnRings = 14;
    private static float spawnGlow = 0.18F;
    private static float spawnLift = 1.15F;
    private static float spawnDrag = 0.72F;
    private static float spawnSpeedA = 7.2F;
    private static float spawnSpeedB = 7.5F;
    private static float spawnTilt = 0.42F;
    private static int spawnCooldown = 12;
    private static float spawnPulse = 0.16F;
    private static int spawnAreaA = 40;
    private static float spawnAreaB = 48.0F;
    private static float spawnAreaC = 0.58F;
    private static float spawnAreaD = 1.15F;
    private static int spawnAreaE = 52;
    private static float spawnAreaF = 38.0F;
    private static float spawnAreaG = 18.0F;
    private static float spawnAreaH = 8.0F;
    private static float spawnAreaI = 4.5F;
    private static float spawnAreaJ = 0.42F;
    private static int spawnAreaK = 11;
    private static float spawnAreaL = 0.9F;
    private static float spawnAreaM = 16.0F;
    private static float spawnAreaN = 3.4F;
    private static float spawnAreaO = 0.5F;
    private static float spawnAreaP = 0.3F;
    private static float spawnAreaQ = 6.1F;
    private static float spawnAreaR = 0.9F;
    private static float spawnAreaS = 0.42F;
    private static float spawnAreaT = 0.22F;
    private static float spawnAreaU = 4.6F;
    private static int spawnAreaV = 42;
    private static float spawnAreaW = 4.8F;
    private static int spawnAreaX = 8;
    private static float spawnAreaY = 9.8F;
    private static float spawnAreaZ = 3.8F;
    private static float spawnAreaAA = 6.2F;
    private static int spawnAreaAB = 520;
    private static float spawnAreaAC = 0.34F;
    private static float spawnAreaAD = 0.72F;
    private static float spawnAreaAE = 22.0F;
    private static float spawnAreaAF = 4.2F;
    private static float spawnAreaAG = 0.18F;
    private static float spawnAreaAH = 0.34F;
    private static float spawnAreaAI = 2.8F;
    private static float spawnAreaAJ = 5.4F;
    private static float spawnAreaAK = 5.2F;
    private static int spawnAreaAL = 24;
    private static float spawnAreaAM = 5.4F;
    private static int spawnAreaAN = 38;
    private static int spawnAreaAO = 5;
    private static float spawnAreaAP = 3.8F;
    private static int spawnAreaAQ = 14;
    private static int spawnAreaAR = 3;
    private static float spawnAreaAS = 1.15F;
    private static float spawnAreaAT = 0.14F;
    private static int spawnAreaAU = 7;
    private static float spawnAreaAV = 1.55F;
    private static int spawnAreaAW = 20;
    private static float spawnAreaAX = 4.8F;
    private static int spawnAreaAY = 32;
    private static float spawnAreaAZ = 7.4F;
    private static int spawnAreaBA = 88;
    private static float spawnAreaBB = 21.2F;
    private static int spawnAreaBC = 126;
    private static float spawnAreaBD = 6.7F;
    private static float spawnAreaBE = 10.1F;
    private static int spawnAreaBF = 84;
    private static float spawnAreaBG = 36.5F;
    private static float spawnAreaBH = 0.72F;
    private static float spawnAreaBI = 0.34F;
    private static float spawnAreaBJ = 1.2F;
    private static float spawnAreaBK = 47.0F;
    private static float spawnAreaBL = 0.20F;
    private static float spawnAreaBM = 0.10F;
    private static float spawnAreaBN = 25.0F;
    private static float spawnAreaBO = 85.0F;
    private static float spawnAreaBP = 58.0F;
    private static float spawnAreaBQ = 62.0F;
    private static float spawnAreaBR = 31.5F;
    private static float spawnAreaBS = 0.45F;
    private static float spawnAreaBT = 0.20F;
    private static float spawnAreaBU = 0.0F;
    private static float spawnAreaBV = 3.0F;
    private static float spawnAreaBW = 24.0F;
    private static float spawnAreaBX = 96.0F;
    private static float spawnAreaBY = 0.055F;
    private static float spawnAreaBZ = 0.34F;
    private static float spawnAreaCA = 0.16F;
    private static float spawnAreaCB = 96.0F;
    private static float spawnAreaCC = 0.55F;
    private static float spawnAreaCD = 2.9F;
    private static float spawnAreaCE = 0.55F;
    /**
     * Reads six spawnArea fields at this point in initialization, so it receives 31.5F, 96.0F,
     * 2.9F, 0.55F, 0.34F and 0.055F, in that order. The fields are copied by value, so later
     * assignments to them do not change this object.
     */
    public static final RocketSteering.RocketStats defaultWaterStats = new RocketSteering.RocketStats(spawnAreaBR, spawnAreaBX, spawnAreaCD, spawnAreaCE, spawnAreaBZ, spawnAreaBY);
    /**
     * Twenty-five arguments. Six come from spawnArea fields declared above (spawnAreaX 8,
     * spawnAreaAL 24, spawnAreaAY 32, spawnAreaBA 88, spawnAreaBC 126, spawnAreaBF 84), and the
     * rest are literals. The resulting values match those createExplosionParams writes out at the
     * end of the class, but only this object follows edits to those six fields.
     */
    public static final WeaponEffects.ExplosionParams defaultSpawnTable = new WeaponEffects.ExplosionParams(
        4.2F,
        30,
        4.6F,
        42,
        5.4F,
        38,
        4.8F,
        spawnAreaX,
        5.2F,
        spawnAreaAL,
        4.8F,
        spawnAreaAY,
        7.4F,
        spawnAreaBA,
        21.2F,
        spawnAreaBC,
        6.7F,
        10.1F,
        spawnAreaBF,
        2.2F,
        12,
        5,
        9.8F,
        3.8F,
        6.2F
    );


    private static float tuneScaleA = 1.08f;
    private static int tuneCountA = 15;

    private static float tuneWidthA = 32.0f;
    private static float tuneWidthB = 300.0f;
    private static float tuneInsetA = 8.0f;
    private static float tuneWidthC = 308.0f;
    private static float tuneRateA = 0.40f;
    private static float tuneRateB = 0.80f;
    private static float tuneRateC = 0.08f;

    private static int tuneCountB = 8;



    private static float tuneRangeA = 2.15f;
    private static float tuneRangeB = 12.5f;
    private static int tuneTicksA = 185;
    private static float tuneRangeC = 2.2f;
    private static float tuneRangeD = 1.4f;
    private static float tuneRangeE = 2.2f;
    private static int tuneCountC = 18;
    private static float tuneSizeA = 22f;
    private static float tuneSizeB = 40f;
    private static float tuneRateD = 0.38f;
    private static float tuneRateE = 0.66f;

    private static int tuneCountD = 4;
    private static int tuneCountE = 8;
    private static float tuneSpeedA = 4.2f;
    private static int tuneCountF = 30;
    private static int tuneCountG = 5;
    private static int tuneCountH = 8;
    private static float tuneSpeedB = 8.5f;
    private static float tuneSpeedC = 16f;
    private static float tuneRateF = 0.45f;
    private static float tuneRateG = 0.55f;
    private static float tuneRangeF = 1.45f;
    private static float tuneRangeG = 2.2f;
    private static int tuneCountI = 12;


    private static float tuneRangeH = 1.8f;
    private static int tuneTicksB = 420;
    private static float tuneSizeC = 54f;
    private static float tuneRangeI = 1.35f;
    private static float tuneRateH = 0.2f;
    private static float tuneRateI = 0.65f;
    private static float tuneRateJ = 0.35f;
    private static float tuneRateK = 0.05f;
    private static float tuneRateL = 0.13f;
    private static float tuneRateM = 0.18f;
    private static float tuneRateN = 0.22f;
    private static float tuneRateO = 0.20f;
    private static int tuneCountJ = 2;
    private static float tuneRangeJ = 1.85f;
    private static float tuneRateP = 0.72f;
    private static float tuneSpeedD = 3.1f;
    private static float tuneRateQ = 0.58f;
    private static float tuneScaleB = 1.22f;
    private static float tuneScaleC = 1.26f;
    private static float tuneScaleD = 1.20f;
    private static float tuneRateR = 0.15f;
    private static float tuneSizeD = 66f;
    private static float tuneSizeE = 42f;
    private static float tuneRateS = 0.28f;
    private static float tuneRateT = 0.20f;
    private static float tuneSpeedE = 5.0f;
    private static float tuneRateU = 0.12f;
    private static float tuneRateV = 0.16f;
    private static float tuneRateW = 0.13f;
    private static float tuneRateX = 0.26f;
    private static float tuneRateY = 0.62f;
    private static float tuneSizeF = 58f;
    private static float tuneRateZ = 0.16f;
    private static float tuneScaleE = 1.55f;
    private static float tuneSpeedF = 3.9f;
    private static float tuneScaleF = 0.75f;
    private static float tuneScaleG = 0.55f;
    private static float tuneScaleH = 0.85f;
    private static float tuneScaleI = 1.0f;
    private static float tuneScaleJ = 1.15f;
    private static float tuneScaleK = 1.3f;
    private static float tuneScaleL = 0.95f;
    private static float tuneScaleM = 1.15f;
    private static float tuneScaleN = 1.28f;
    private static float tuneScaleO = 1.42f;
    private static float tuneScaleP = 0.45f;
    private static float tuneScaleQ = 0.92f;
    private static float tuneScaleR = 1.28f;
    private static float tuneScaleS = 1.66f;
    private static float tuneScaleT = 0.92f;
    private static float tuneScaleU = 1.06f;
    private static float tuneScaleV = 1.18f;
    private static float tuneScaleW = 1.34f;
    private static float tuneSpeedG = 4.7f;
    private static float tuneScaleX = 0.95f;
    private static int tuneCountK = 10;
    private static int tuneCountL = 14;
    private static int tuneCountM = 16;
    private static int tuneCountN = 18;
    private static int tuneCountO = 18;
    private static int tuneCountP = 13;
    private static int tuneCountQ = 16;
    private static int tuneCountR = 18;
    private static int tuneCountS = 20;
    private static int tuneCountT = 5;
    private static int tuneCountU = 9;
    private static int tuneCountV = 13;
    private static int tuneCountW = 18;
    private static int tuneCountX = 12;
    private static int tuneCountY = 15;
    private static int tuneCountZ = 17;
    private static int tuneCountAA = 19;
    private static int tuneCountAB = 11;
    private static float tuneScaleY = 1.15f;
    private static float tuneScaleZ = 1.45f;
    private static float tuneRateAA = 0.48f;
    private static int tuneCountAC = 16;
    private static int tuneCountAD = 28;
    private static int tuneCountAE = 32;
    private static int tuneCountAF = 2;
    private static float tuneScaleAA = 1.30f;
    private static float tuneScaleAB = 1.26f;

    /**
     * Ends with an underscore, and pngExtension below starts with a dot, so the parts join with
     * plain concatenation and no extra separator.
     */
    private static String npcStylePrefix = "icons/npc_style_";
    private static String pngExtension = ".png";
    private static int tuneCountAG = 14;
    private static String worldEntitiesAtlasPath = "icons/world_entities_atlas.png";
    private static int tuneCountAH = 32;
    private static int tuneCountAI = 5;
    private static String playerFacesPath = "icons/player_faces.png";
    private static int tuneCountAJ = 32;
    private static int tuneCountAK = 10;

    private static int tuneCountAL = 3;
    private static int tuneIndexA = 0;
    private static int tuneIndexB = 1;
    private static int tuneIndexC = 2;
    private static float tuneRateAB = 0.22f;
    private static float tuneRateAC = 0.16f;

    /**
     * Ten labels, from index 0 "DOMINANT" through index 9 "LAST BREATH"; "LOCKED IN" and "LAST
     * BREATH" contain a space. An index outside 0 to 9 throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] moodNames = {
        "DOMINANT", "PUMPED", "LOCKED IN", "FOCUSED", "STEADY",
        "ANNOYED", "HURT", "RAGING", "BROKEN", "LAST BREATH"
    };

    /**
     * Clamps one less than the processor count into 2 to 6. With 8 processors, 7 becomes 6; with 4
     * it is 3; with 1 or 2 the result is raised to 2. availableProcessors is read once during
     * class initialization, so a later change in processor count is not reflected.
     */
    public static final int maxWorkerThreads = Math.max(2, Math.min(6, Runtime.getRuntime().availableProcessors() - 1));
    /**
     * Clamps the same number into 1 to 3: 8 processors give 3, 3 give 2, and a single processor
     * gives 0, raised to 1. Both bounds, 1 and 3, are at or below maxWorkerThreads' bounds, 2 and
     * 6, so for any processor count this value never exceeds maxWorkerThreads.
     */
    public static final int minWorkerThreads = Math.max(1, Math.min(3, Runtime.getRuntime().availableProcessors() - 1));
    private static String projectilesConfigPath = "config/projectiles.json";
    private static String weaponsConfigPath = "config/weapons.json";
    public static final String cameraConfigPath = "config/camera.json";
    private static String menusConfigPath = "config/menus.json";
    private static String playerConfigPath = "config/player.json";
    private static String npcConfigPath = "config/npc.json";
    private static String audioConfigPath = "config/audio.json";
    private static String encyclopediaConfigPath = "config/encyclopedia.json";
    private static String recipesConfigPath = "config/recipes.json";
    /**
     * Holds the same text as recipesConfigPath; equal string literals are interned, so the two
     * fields refer to the same String object.
     */
    private static String recipesConfigPathAlt = "config/recipes.json";
    /**
     * Public, unlike most config paths here. All of them share the config/ folder and the .json
     * extension.
     */
    public static final String userRuntimeConfigPath = "config/user_runtime.json";
    /**
     * Dotted keys sharing one prefix with showLogoProperty and playerNameProperty below; the text
     * has to match exactly wherever the key is looked up.
     */
    private static String worldTestProperty = "randalo.world.test";
    private static String worldTypeProperty = "randalo.world.type";

    public static final String showLogoProperty = "randalo.startmenu.showStudioLogo";
    /** The name other players see (multiplayer); without it the account name. */
    public static final String playerNameProperty = "randalo.player.name";

    public static final String studioWebsiteUrl = "https://studio.example/randalo/";

    public static final String libgdxWebsiteUrl = "https://libgdx.com/";
    private static String introLogoPath = "artwork/logo_intro.png";
    private static float tuneRateAD = 0.18f;
    private static int tuneCountAM = 10;

    private static String equipmentGridIconPath = "icons/equipment_grid.png";
    /**
     * The death theme has a .wav and an .ogg path that differ only in extension.
     */
    public static final String deathThemeWavPath = "music/death_theme.wav";
    public static final String deathThemeOggPath = "music/death_theme.ogg";

    /**
     * String.format fills %s with one argument: String.format(themeWavPattern, "a") gives
     * "music/a/gameplay_theme.wav". If that argument is missing, String.format throws
     * MissingFormatArgumentException.
     */
    public static final String themeWavPattern = "music/%s/gameplay_theme.wav";

    public static final String themeOggPattern = "music/%s/gameplay_theme.ogg";

    private static String themeWav01Pattern = "music/%s/gameplay_theme_01.wav";

    private static String themeOgg01Pattern = "music/%s/gameplay_theme_01.ogg";

    /**
     * %02d pads a number to at least two digits with leading zeros.
     * String.format(themeWavNumberedPattern, "a", 7) gives "music/a/gameplay_theme_07.wav"; 12
     * gives "_12" and 123 gives "_123", since the width is a minimum. A non-integer second
     * argument throws IllegalFormatConversionException.
     */
    private static String themeWavNumberedPattern = "music/%s/gameplay_theme_%02d.wav";

    private static String themeOggNumberedPattern = "music/%s/gameplay_theme_%02d.ogg";

    /**
     * Same shape as the numbered pattern, with _alt1 before the number; the alt2 patterns below
     * use _alt2.
     */
    private static String altThemeWavPattern1 = "music/%s/gameplay_theme_alt1_%02d.wav";

    private static String altThemeOggPattern1 = "music/%s/gameplay_theme_alt1_%02d.ogg";

    private static String altThemeWavPattern2 = "music/%s/gameplay_theme_alt2_%02d.wav";

    private static String altThemeOggPattern2 = "music/%s/gameplay_theme_alt2_%02d.ogg";

    /**
     * The names from here on have no %s folder part, so they point straight under music/. The
     * numbered ones take only the %02d number, as in String.format(gameplayThemeWavNumbered, 3)
     * giving "music/gameplay_theme_03.wav".
     */
    private static String gameplayThemeWav = "music/gameplay_theme.wav";

    private static String gameplayThemeOgg = "music/gameplay_theme.ogg";

    private static String gameplayThemeWav01 = "music/gameplay_theme_01.wav";

    private static String gameplayThemeOgg01 = "music/gameplay_theme_01.ogg";

    private static String gameplayThemeWavNumbered = "music/gameplay_theme_%02d.wav";

    private static String gameplayThemeOggNumbered = "music/gameplay_theme_%02d.ogg";

    private static String altThemeWav1Numbered = "music/gameplay_theme_alt1_%02d.wav";

    private static String altThemeOgg1Numbered = "music/gameplay_theme_alt1_%02d.ogg";

    private static String altThemeWav2Numbered = "music/gameplay_theme_alt2_%02d.wav";

    private static String altThemeOgg2Numbered = "music/gameplay_theme_alt2_%02d.ogg";

    private static int tuneCountAN = 10;
    private static int tuneCountAO = 10;

    private static float tuneSizeG = 7.4f;

    private static float tuneScaleAC = 1.0f;

    private static float tuneSizeH = 2.25f;

    private static float tuneSizeI = 3.7f;

    private static float tuneSizeJ = 5.0f;
    private static float tuneRateAE = 0.56f;

    private static float tuneRateAF = 0.22f;

    private static float tuneScaleAD = 0.95f;

    private static float tuneScaleAE = 1.0f;

    private static float tuneRateAG = 0.55f;

    private static float tuneRateAH = 0.42f;

    private static float tuneScaleAF = 1.24f;

    private static float tuneRateAI = 0.78f;

    /**
     * Returns a new ExplosionParams on each call, built from literals equal to the values
     * defaultSpawnTable receives. That includes 8, 24, 32, 88, 126 and 84 in the places where
     * defaultSpawnTable reads spawnArea fields. Because these are literals, editing those fields
     * changes defaultSpawnTable but not what this method returns.
     */
    private static WeaponEffects.ExplosionParams createExplosionParams() {
        return new WeaponEffects.ExplosionParams(4.2F, 30, 4.6F, 42, 5.4F, 38, 4.8F, 8, 5.2F, 24, 4.8F, 32, 7.4F, 88, 21.2F, 126, 6.7F, 10.1F,
                84, 2.2F, 12, 5, 9.8F, 3.8F, 6.2F);
    }
}
