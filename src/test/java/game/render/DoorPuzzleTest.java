/*
 * Runs all 13 door puzzle kinds over 24 seeds through RoomController, clicking and dragging at
 * pixel positions computed from the ScreenLayout2 region the panel draws in. Each case builds a
 * door and opens its puzzle with interactDoor. solve() then reads the board from the HazardSlot's
 * count, tier and kinds. It either computes a full answer by search (toggle subsets, tumbler
 * presses, breadth-first sliding) or, for the timed kinds, waits frame by frame for the moment to
 * click. The door's opened flag, set by the callback given to RoomController, is the success
 * signal.
 */
package game.render;

import static org.junit.jupiter.api.Assertions.*;


import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The 13 security-door puzzles as RoomController runs them for Game: every generated board can be
 * solved by clicks on its drawn cells (a 1280 x 720 HUD), and the clear reaches onDoorSolved.
 */
class DoorPuzzleTest {
    private static final int W = 1280;
    private static final int H = 720;
    /**
     * Each seed s is passed as 12345 * (s + 1) to interactDoor, giving 24 different boards per
     * kind.
     */
    private static final int SEEDS = 24;
    private final Player player = new Player(10f, 10f, Perk.SCAVENGER, PlayerStats.createDefault());
    /**
     * Reassigned per case; the mouse and RoomController's suppliers read these fields, so they
     * always refer to the current board.
     */
    private GameObject door;
    private RoomController rooms;

    @BeforeAll
    static void startBackend() {
        TestArena.startBackend();
    }

    @Test
    void everyKindIsSolvedWithTheMouseAndOpensItsDoor() {
        for (int kind = 0; kind < 13; kind++) {
            for (int s = 0; s < SEEDS; s++) {
                door = new GameObject(1000 + s, EntityType.PUZZLE_DOOR, player.getCenterX() + 2f, player.y, 1f, 4f, kind,
                    Faction.NEUTRAL);
                // The door supplier returns this same door and the last callback sets its opened
                // flag, so solving the board is what flips door.opened.
                rooms = new RoomController(0, 0, 0, 0, 0, 0, 0, 0, 0, 0L, (t, w) -> t, t -> t.length() * 7f,
                    () -> door, () -> 99L, d -> d.opened = true);
                rooms.interactDoor(door, 12345L * (s + 1));
                // leftHand holds the opened puzzle, whose type equals the door's kind parameter.
                assertEquals(kind, rooms.leftHand.type);
                assertFalse(door.opened, "kind " + kind + " starts unsolved");
                // The region is computed for the same 1280 x 720 HUD size the mouse passes on
                // every call.
                solve(kind, rooms.leftHand, rooms.solver.regionFor(rooms.leftHand, W, H), mouse, () -> door.opened);
                assertTrue(door.opened, "kind " + kind + ", seed " + s);
            }
        }
    }

    /** The pointer in HUD units (y up): a click, a press dragged to a release, or a frame without input. */
    interface Mouse {
        void click(float x, float y);

        void drag(float fromX, float fromY, float toX, float toY);

        void frame();
    }

    /** The mouse as Game forwards it to RoomController within one frame. */
    private final Mouse mouse = new Mouse() {
        @Override
        public void click(float x, float y) {
            // A click is a zero-length drag, so every gesture goes through the same press path.
            drag(x, y, x, y);
        }

        @Override
        public void drag(float fromX, float fromY, float toX, float toY) {
            // The press is offered first, then onSolverInput sees it go down at the start, move to
            // the end and come up; coordinates are rounded to whole pixels.
            rooms.trySolverPress(Math.round(fromX), Math.round(fromY), false, W, H);
            rooms.onSolverInput(Math.round(fromX), Math.round(fromY), true, W, H);
            rooms.onSolverInput(Math.round(toX), Math.round(toY), true, W, H);
            rooms.onSolverInput(Math.round(toX), Math.round(toY), false, W, H);
            frame();
        }

        @Override
        public void frame() {
            // Each gesture ends with one 1/60 s hand frame, the frame in which Game updates the
            // hand.
            rooms.onHandInput(true, player, 1f / 60f, 2f);
        }
    };

    /** Reads the board as the panel shows it and clicks a solution until done. */
    static void solve(int kind, HazardSlot slot, ScreenLayout2.GameLayout l, Mouse mouse, BooleanSupplier done) {
        // st aliases slot.kinds; the timed kinds read it again each frame because the board
        // changes.
        int[] st = slot.kinds;
        switch (kind) {
            case 0 -> {
                // Lights out on 3 x 3: a cell toggles itself and its four neighbours.
                int m = toggleSet(9, slot.count, slot.tier, 0x1FF, (v, c) -> {
                    int r = c / 3, col = c % 3, o = v ^ 1 << c;
                    if (r > 0) o ^= 1 << c - 3;
                    if (r < 2) o ^= 1 << c + 3;
                    if (col > 0) o ^= 1 << c - 1;
                    if (col < 2) o ^= 1 << c + 1;
                    return o;
                });
                for (int c = 0; c < 9; c++) {
                    if ((m >> c & 1) != 0) {
                        // Rows are drawn bottom up on a 34 px pitch, so cell 0 is clicked at
                        // (boardX + 14, boardY + 82).
                        mouse.click(l.boardX + c % 3 * 34 + 14, l.boardY + (2 - c / 3) * 34 + 14);
                    }
                }
            }
            case 1 -> {
                // The byte must read the result: S/U picks the sign reading, then the bits flip.
                int result = st[3];
                // The reading is signed when the result is negative, or below 128 with st[4]
                // already set; only a mismatch with st[4] costs a click on the sign toggle.
                boolean signed = result < 0 || result < 128 && st[4] != 0;
                if ((st[4] != 0) != signed) {
                    ScreenLayout2.Bounds b = l.signToggle();
                    mouse.click(b.x + b.width / 2, b.y + b.height / 2);
                }
                for (int bit = 0; bit < 8; bit++) {
                    // Each bit where count and result differ is clicked, with byte bit 7 at screen
                    // bit 0: count 15 and result 12 differ in bits 0 and 1, clicked at screen bits
                    // 7 and 6.
                    if (((slot.count ^ result) >> 7 - bit & 1) != 0) {
                        clickBit(l, bit, mouse);
                    }
                }
            }
            case 2 -> {
                // A cell toggles its whole row and column.
                int m = toggleSet(16, slot.count, slot.tier, 0xFFFF, (v, c) -> {
                    int o = v;
                    for (int x = 0; x < 4; x++) o ^= 1 << (c / 4 * 4 + x);
                    for (int y = 0; y < 4; y++) if (y != c / 4) o ^= 1 << (y * 4 + c % 4);
                    return o;
                });
                for (int c = 0; c < 16; c++) {
                    if ((m >> c & 1) != 0) {
                        // 29 px pitch, with row 3 drawn lowest.
                        mouse.click(l.boardX + c % 4 * 29 + 12, l.boardY + (3 - c / 4) * 29 + 12);
                    }
                }
            }
            case 3 -> {
                // Each tile turns a quarter per click until it matches the route.
                float cs = ScreenLayout2.minCellSize(l.tileSize), g = ScreenLayout2.minGap(l.tileGap);
                for (int c = 0; c < 16 && !done.getAsBoolean(); c++) {
                    // Tile c's rotation is bits 2c and 2c + 1 of count, the target the same bits
                    // of st[18]; slot.count is re-read after each click, so at most four clicks
                    // stop as soon as they match.
                    for (int turns = 0; turns < 4 && (slot.count >>> c * 2 & 3) != (st[18] >>> c * 2 & 3); turns++) {
                        mouse.click(l.boardX + c % 4 * (cs + g) + cs / 2, l.boardY + (3 - c / 4) * (cs + g) + cs / 2);
                    }
                }
            }
            case 4 -> slide(slot, l, mouse);
            case 5 -> {
                // Drag each missing gate of the solution from the library onto its slot.
                float bs = l.buttonSize();
                for (int i = 0; i < 9 && !done.getAsBoolean(); i++) {
                    // A set bit i in st[28] means slot i already holds its gate; st[16 + i] is the
                    // 1-based library position of the gate that belongs there.
                    if ((st[28] >> i & 1) != 0) {
                        continue;
                    }
                    // The library is one button row 72 px above panelY, so the drag starts at the
                    // centre of button st[16 + i] - 1.
                    float px = l.rowX() + (st[16 + i] - 1) * (bs + l.tileMargin()) + bs / 2, py = l.panelY + 72 + bs / 2;
                    mouse.drag(px, py, l.slotX(i) + bs / 2, l.slotY(i) + bs / 2);
                }
            }
            case 6 -> {
                // A press turns wheel w and w + 1 on a ring of four: find the presses per wheel.
                int[] d = new int[4];
                // d[w] is the steps mod 8 from wheel w's current value, the 3 bits of count at 3w,
                // to st[w]: current 6 and target 1 give d = 3.
                for (int w = 0; w < 4; w++) d[w] = Math.floorMod(st[w] - (slot.count >> w * 3 & 7), 8);
                // All 8^4 press counts are tried; wheel w turns with its own presses and those of
                // wheel w - 1 around the ring, so p[w] + p[w - 1] must equal d[w] mod 8.
                for (int m = 0; m < 4096; m++) {
                    int[] p = {m & 7, m >> 3 & 7, m >> 6 & 7, m >> 9 & 7};
                    boolean fits = true;
                    for (int w = 0; w < 4; w++) fits &= (p[w] + p[(w + 3) % 4]) % 8 == d[w];
                    if (fits) {
                        for (int w = 0; w < 4; w++) {
                            for (int k = 0; k < p[w]; k++) {
                                mouse.click(l.tumblerX() + w * (l.cellWidth() + l.cellGapSize()) + l.cellWidth() / 2,
                                    l.tumblerY() + l.cellWidth() / 2);
                            }
                        }
                        return;
                    }
                }
                fail("tumblers without a solution");
            }
            case 7 -> {
                // A bit toggles itself and its two neighbours; bit 7 is drawn leftmost.
                int m = toggleSet(8, slot.count, slot.tier, 0xFF, (v, b) -> {
                    int o = v ^ 1 << b;
                    if (b > 0) o ^= 1 << b - 1;
                    if (b < 7) o ^= 1 << b + 1;
                    return o;
                });
                for (int b = 0; b < 8; b++) {
                    if ((m >> b & 1) != 0) {
                        // Bit 7 is drawn leftmost, so bit b sits at screen position 7 - b.
                        clickBit(l, 7 - b, mouse);
                    }
                }
            }
            case 8 -> {
                // Fuse pairs (cells 0, 2, 4) toggle two fuses each; the lit fuses must sum to the budget.
                for (int m = 1; m < 8 && !done.getAsBoolean(); m++) {
                    int v = slot.count, sum = 0;
                    for (int p = 0; p < 3; p++) if ((m >> p & 1) != 0) v ^= 3 << p * 2;
                    for (int i = 0; i < 6; i++) if ((v >> i & 1) != 0) sum += st[i];
                    if (sum == st[6]) {
                        // Pairs 0, 1 and 2 sit at row and column (0,0), (0,2) and (1,1) of a 28 px
                        // grid, row 0 at the top.
                        int[][] cells = {{0, 0}, {0, 2}, {1, 1}};
                        for (int p = 0; p < 3 && !done.getAsBoolean(); p++) {
                            if ((m >> p & 1) != 0) {
                                mouse.click(l.boardX + cells[p][1] * 28 + 11, l.boardY + (1 - cells[p][0]) * 28 + 11);
                            }
                        }
                    }
                }
            }
            default -> {
                // The timed kinds: click when the board is ready, else let a frame pass.
                for (int f = 0; f < 60 * 120 && !done.getAsBoolean(); f++) {
                    st = slot.kinds;
                    ScreenLayout2.Bounds b = kind == 9 ? l.crateArea() : l.controlArea();
                    float cx = b.x + b.width / 2, cy = b.y + b.height / 2;
                    // Kind 9 clicks when st[3] is 0 and st[0] is in zone 4; kind 10, while st[3] <
                    // 3, clicks when st[0] lies within st[st[3] + 9] / 2 - 300 of st[st[3] + 6].
                    if (kind == 9 && st[3] == 0 && HazardState.toZone(st[0]) == 4
                            || kind == 10 && st[3] < 3 && Math.abs(st[0] - st[st[3] + 6]) <= st[st[3] + 9] / 2 - 300) {
                        mouse.click(cx, cy);
                    } else if (kind == 11 && st[4] == -1) {
                        // Kind 11 waits for st[4] to be -1, then clicks the upper quarter for a
                        // current bit of 1, the lower quarter otherwise, since y grows upward.
                        mouse.click(cx, PuzzleState.currentBit(st) == 1 ? b.y + b.height * 0.75f : b.y + b.height * 0.25f);
                    } else if (kind == 12 && hotLane(st) >= 0) {
                        // Kind 12 clicks the centre of the chosen lane's third of the area.
                        mouse.click(b.x + b.width * (hotLane(st) + 0.5f) / 3f, cy);
                    } else {
                        mouse.frame();
                    }
                }
            }
        }
    }

    /** A vent lane to toggle: open past 62%, or closed below 51%. */
    private static int hotLane(int[] st) {
        for (int lane = 0; lane < 3; lane++) {
            // A lane whose st[6 + lane] is 0 is picked above 6200, one with it set below 5100; the
            // lowest such lane wins, -1 when none.
            if (st[6 + lane] == 0 ? st[lane] > 6200 : st[lane] < 5100) {
                return lane;
            }
        }
        return -1;
    }

    private static void clickBit(ScreenLayout2.GameLayout l, int screenBit, Mouse mouse) {
        // The bit row is 96 px above panelY.
        mouse.click(l.bitStartX() + screenBit * (l.fieldWidth() + l.bitGap()) + l.fieldWidth() / 2, l.panelY + 96 + l.fieldWidth() / 2);
    }

    /** The set of cells whose self-inverse toggles turn the current bits into the target. */
    private static int toggleSet(int cells, int current, int target, int mask, IntBinaryOperator toggle) {
        // Subsets are tried in increasing order, so the smallest mask that works is returned; only
        // bits inside mask must match the target.
        for (int m = 0; m < 1 << cells; m++) {
            int v = current;
            for (int c = 0; c < cells; c++) if ((m >> c & 1) != 0) v = toggle.applyAsInt(v, c);
            if ((v & mask) == (target & mask)) {
                return m;
            }
        }
        // fail throws, so the return is never reached.
        fail("no toggle set");
        return 0;
    }

    /** Sliding blocks: breadth-first over one-cell slides, then a click on the leading end of each block. */
    private static void slide(HazardSlot slot, ScreenLayout2.GameLayout l, Mouse mouse) {
        // from maps each visited board's string form to the {id, direction} move that reached it;
        // the start maps to null, which ends the walk back.
        Map<String, int[]> from = new HashMap<>();
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        // The first 36 entries of kinds are a row-major 6 x 6 grid, 0 empty and blocks 1 to 27.
        int[] first = Arrays.copyOf(slot.kinds, 36);
        from.put(Arrays.toString(first), null);
        queue.add(first);
        int[] goal = null;
        while (!queue.isEmpty() && goal == null) {
            int[] g = queue.poll();
            for (int id = 1; id <= 27 && goal == null; id++) {
                for (int d = -1; d <= 1 && goal == null; d += 2) {
                    int[] n = g.clone();
                    // Absent ids, blocked slides and boards already seen are skipped; n is a clone
                    // so g stays intact for the next move.
                    if (bounds(n, id) == null || !move(n, id, d) || from.containsKey(Arrays.toString(n))) {
                        continue;
                    }
                    from.put(Arrays.toString(n), new int[]{id, d});
                    queue.add(n);
                    int[] key = bounds(n, 1);
                    // Breadth-first, so the first board with block 1 on row 2 reaching column 5 is
                    // reached in the fewest slides.
                    if (key[1] == 2 && key[2] == 5) {
                        goal = n;
                    }
                }
            }
        }
        assertNotNull(goal, "a sliding board without a solution");
        List<int[]> moves = new ArrayList<>();
        // Walks back from the goal by undoing each move in the opposite direction, prepending so
        // moves come out in play order.
        for (int[] g = goal; from.get(Arrays.toString(g)) != null; ) {
            int[] m = from.get(Arrays.toString(g));
            moves.add(0, m);
            g = g.clone();
            move(g, m[0], -m[1]);
        }
        float cs = ScreenLayout2.GameLayout.innerSize(28f), gap = ScreenLayout2.GameLayout.innerGap(6f);
        for (int[] m : moves) {
            // Bounds come from the live slot.kinds, so each click targets the block where it now
            // is.
            int[] b = bounds(slot.kinds, m[0]);
            // A block is horizontal when its column span is at least its row span, so a single
            // cell counts as horizontal.
            boolean across = b[2] - b[0] >= b[3] - b[1];
            // The click lands on the block's end in the direction of travel: left or right end
            // across, top or bottom end down.
            int col = across ? (m[1] < 0 ? b[0] : b[2]) : b[0];
            int row = across ? b[1] : (m[1] < 0 ? b[1] : b[3]);
            mouse.click(l.gridX(28f, 6f) + col * (cs + gap) + cs / 2, l.gridY(28f, 6f) + (5 - row) * (cs + gap) + cs / 2);
        }
    }

    /** Column and row span {x0, y0, x1, y1} of a block (row 0 at the top), or null. */
    private static int[] bounds(int[] g, int id) {
        int x0 = 6, y0 = 6, x1 = -1, y1 = -1;
        for (int i = 0; i < 36; i++) {
            if (g[i] == id) {
                x0 = Math.min(x0, i % 6);
                y0 = Math.min(y0, i / 6);
                x1 = Math.max(x1, i % 6);
                y1 = Math.max(y1, i / 6);
            }
        }
        return x1 < 0 ? null : new int[]{x0, y0, x1, y1};
    }

    private static boolean move(int[] g, int id, int d) {
        int[] b = bounds(g, id);
        boolean across = b[2] - b[0] >= b[3] - b[1];
        int head = across ? (d < 0 ? b[0] - 1 : b[2] + 1) : (d < 0 ? b[1] - 1 : b[3] + 1);
        // A slide off the 6-wide grid is refused.
        if (head < 0 || head > 5) {
            return false;
        }
        int to = across ? b[1] * 6 + head : head * 6 + b[0];
        // The tail is freed at the other end: a block in row 3, columns 1 to 2, moving right fills
        // cell 21 and frees cell 19.
        int tail = d < 0 ? (across ? b[1] * 6 + b[2] : b[3] * 6 + b[0]) : b[1] * 6 + b[0];
        if (g[to] != 0) {
            return false;
        }
        g[to] = id;
        g[tail] = 0;
        return true;
    }
}
