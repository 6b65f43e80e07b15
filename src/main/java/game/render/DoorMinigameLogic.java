/*
 * Holds the rules for thirteen door-terminal puzzle kinds as static methods over packed ints and
 * small int arrays, with no drawing. generate reduces any kind number into range and derives a
 * puzzle from a 64-bit seed. It returns a PuzzleState whose value is the scrambled starting board
 * and whose state array carries per-kind configuration; that array is the caller's own when it is
 * long enough. resolveWithHitbox turns a press into a move: it hit-tests the ScreenLayout2
 * geometry, then either computes the next packed value or edits the state array in place, and
 * reports through ActionResult. resolve completes the two-step gate drag that resolveWithHitbox
 * starts for the panel kind. Slide-block templates are read once from a JSON asset into static
 * fields that every later generate call shares.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;

/**
 * Pure-Java gameplay rules, state transitions, and hit testing for the door terminal.
 */
public final class DoorMinigameLogic {
    /**
     * Puzzle kind ids. generate reduces its argument with floorMod 13 first, so every int lands on
     * one of these. resolveWithHitbox matches them without reducing, so an id outside 0..12 there
     * only gets an unchanged result.
     */
    private static final int KIND_DIGITS = 0;
    private static final int KIND_DIFFERENCE = 1;
    private static final int KIND_BITMASK = 2;
    private static final int KIND_POWER_ROUTE = 3;
    private static final int KIND_DIAL_TEMPLATE = 4;
    private static final int KIND_PANEL = 5;
    private static final int KIND_WHEEL = 6;
    private static final int KIND_SEAL = 7;
    private static final int KIND_BUDGET = 8;
    private static final int KIND_CRATE = 9;
    private static final int KIND_LOCK = 10;
    private static final int KIND_PRESSURE = 11;
    private static final int KIND_VENT = 12;

    /**
     * The power puzzle is a 4 by 4 grid. Each cell's rotation takes 2 bits, so the 16 rotations
     * fill all 32 bits of one int, with cell 15 using the sign bit.
     */
    private static final int POWER_SIDE = 4;
    private static final int POWER_CELLS = POWER_SIDE * POWER_SIDE;
    /**
     * The row-and-column toggle puzzle also has 16 cells, one bit each in the low 16 bits of its
     * value.
     */
    private static final int BIT_CELLS = 16;
    // Power-routing state: 16 pipe kinds, then source cell, goal cell and solved rotations.
    private static final int POWER_SOURCE_SLOT = POWER_CELLS;
    private static final int POWER_GOAL_SLOT = POWER_CELLS + 1;
    private static final int POWER_RESULT_SLOT = POWER_CELLS + 2;
    /**
     * Length the power config must reach before any accessor reads it: 19 slots, with pipe kinds
     * at 0..15, the source at 16, the goal at 17 and the solved rotations at 18.
     */
    private static final int POWER_STATE_LENGTH = POWER_CELLS + 3;
    /**
     * Four wheels of eight digits each. A combination packs 3 bits per wheel, wheel w in bits
     * 3w..3w+2, for 12 bits in all.
     */
    private static final int WHEEL_COUNT = 4;
    private static final int WHEEL_VALUES = 8;
    /**
     * The budget config has six weights in slots 0..5 and the target total in slot 6, hence seven
     * slots.
     */
    private static final int BUDGET_SLOTS = 7;
    private static final int DIAL_SLOTS = 6;
    /**
     * Opening bits for the sides of a pipe. RIGHT|LEFT is 10 and UP|DOWN is 5, the two values
     * generatePowerRouting treats as straight runs.
     */
    private static final int CONN_UP = 1;
    private static final int CONN_RIGHT = 2;
    private static final int CONN_DOWN = 4;
    private static final int CONN_LEFT = 8;
    /**
     * Pipe kinds stored per cell in the power config; routeConnection treats any other number like
     * a tee.
     */
    private static final int PIPE_STRAIGHT = 0;
    private static final int PIPE_CORNER = 1;
    private static final int PIPE_TEE = 2;
    private static final int PIPE_KINDS = 3;

    /**
     * The slide-block grid is 6 by 6, stored row-major as y * 6 + x. Cell value 0 is empty and
     * each nonzero value names one block.
     */
    private static final int GRID_SIDE = 6;
    private static final int TEMPLATE_CELLS = 36;
    /**
     * Block id written for the character '1'. It must be horizontal, and isCorrectCode looks only
     * at this block.
     */
    private static final int KEY_BLOCK = 1;
    private static final int GRID_CELLS = 36;
    private static final int ORIENT_HORIZONTAL = 0;
    private static final int ORIENT_VERTICAL = 1;
    /**
     * Internal asset that loadTemplates reads through Gdx.files.
     */
    private static final String TEMPLATES_PATH = "config/door_dials_templates.json";
    /**
     * Door circuit sizes: five input switches, nine gate slots arranged in layers of four, three
     * and two, and two output bits taken from the last layer.
     */
    private static final int DOOR_BITS = 5;
    private static final int DOOR_DIALS = 9;
    private static final int CODE_BITS = 2;
    /**
     * Gate types a player can place, matching the cases of gateOutput and gateSymbol; 0 means an
     * empty slot.
     */
    private static final int[] FACES = {1, 2, 3, 4, 5, 6};

    // Door circuit state: input bits, target code bits, placed gates, solution gates, held gate, fixed mask.
    private static final int S_SWITCHES = 0;
    private static final int S_CODE = 5;
    private static final int S_GATES = 7;
    private static final int S_SOLUTION = 16;
    private static final int S_PENDING = 25;
    private static final int S_PENDING_AMOUNT = 26;
    private static final int S_PENDING_TARGET = 27;
    private static final int S_MASK = 28;
    /**
     * Indices: switches 0..4, code 5..6, placed gates 7..15, solution gates 16..24, pending flag
     * 25, held gate 26, source slot 27 (-1 for the palette), fixed mask 28. Every accessor checks
     * the length against this value, 29, before reading.
     */
    private static final int S_STATE_LENGTH = S_MASK + 1;

    /**
     * Parsed templates, filled at most once by loadTemplates. The flag is set before parsing, so a
     * failed load is not retried and templateCount stays 0.
     */
    private static int[][] templates = new int[0][];
    private static int templateCount = 0;
    private static boolean templatesLoaded = false;

    private DoorMinigameLogic() {
    }

    /**
     * Maps the kind, after reducing it modulo 13, to its generator. floorMod keeps negative ids in
     * range, so -1 becomes 12 and selects KIND_VENT.
     */
    public static PuzzleState generate(int kind, long seed, int[] state) {
        kind = Math.floorMod(kind, 13);
        switch (kind) {
            case KIND_DIFFERENCE:
                return generateArithmetic(seed, KIND_DIFFERENCE, state);
            case KIND_BITMASK:
                return buildGrid(seed, KIND_BITMASK);
            case KIND_POWER_ROUTE:
                return generatePowerRouting(seed, KIND_POWER_ROUTE, state);
            case KIND_DIAL_TEMPLATE:
                return generateDialTemplate(seed, KIND_DIAL_TEMPLATE, state);
            case KIND_PANEL:
                return generateDoorDials(seed, KIND_PANEL, state);
            case KIND_WHEEL:
                return generateWheels(seed, KIND_WHEEL, state);
            case KIND_SEAL:
                return generateByteCode(seed, KIND_SEAL);
            case KIND_BUDGET:
                return generateBudgetDials(seed, KIND_BUDGET, state);
            case KIND_CRATE:
                return crateState(seed, KIND_CRATE, state);
            case KIND_LOCK:
                return lockState(seed, KIND_LOCK, state);
            case KIND_PRESSURE:
                return pressureState(seed, KIND_PRESSURE, state);
            case KIND_VENT:
                return channelState(seed, KIND_VENT, state);
            case KIND_DIGITS:
            default:
                return generateDigitGrid(seed, KIND_DIGITS);
        }
    }

    /**
     * Builds a 3 by 3 lights puzzle in which slot holds the goal pattern and value the scrambled
     * board. The goal takes seed bits 1, 4, 7 ... 25 as cells 0..8.
     */
    private static PuzzleState generateDigitGrid(long seed, int kind) {
        int mask = 0;
        for (int cell = 0; cell < 9; cell++) {
            if (((seed >>> (cell * 3 + 1)) & 1L) != 0L) {
                mask |= 1 << cell;
            }
        }
        // A goal with fewer than three lit cells gets up to three more from other seed bits. These
        // picks can repeat or land on lit cells, so the count may still stay below three.
        int ones = Integer.bitCount(mask);
        if (ones < 3) {
            mask |= 1 << Math.floorMod((int) (seed >>> 22), 9);
            mask |= 1 << Math.floorMod((int) (seed >>> 28), 9);
            mask |= 1 << Math.floorMod((int) (seed >>> 34), 9);
        }

        mask &= 0x1FF;
        int start = mask;
        int current = start;
        // Scrambles with 5 to 9 presses. Each press is its own inverse and presses commute, so
        // pressing the same cells again returns to the goal and the puzzle stays solvable.
        int moves = 5 + Math.floorMod((int) (seed >>> 40), 5);
        for (int i = 0; i < moves; i++) {
            current = toggleLights(current, Math.floorMod((int) (seed >>> (2 + i * 5)), 9));
        }
        // Presses can cancel, for example the same cell pressed twice; one extra press then keeps
        // the board from starting solved.
        if (current == start) {
            current = toggleLights(current, Math.floorMod((int) (seed >>> 57), 9));
        }

        return new PuzzleState(kind, start, current & 0x1FF, 0, null);
    }

    /**
     * Builds a one-operation byte puzzle and writes a, b, op, result and the signed flag into
     * out[0..4], where op 0..3 stands for + - * /. In the signed case every operand and result
     * stays in -128..127; in the unsigned case they stay in 0..255.
     */
    private static PuzzleState generateArithmetic(long seed, int kind, int[] state) {
        int[] out = state == null || state.length < 5 ? new int[5] : state;
        int op = Math.floorMod((int) (seed >>> 7), 4);
        boolean negativeTarget = ((seed >>> 6) & 1L) != 0L;
        int a;
        int b;
        int result;
        if (negativeTarget) {
            switch (op) {
                case 0:
                    // Addition draws the target first, and seed bit 59 forces it negative. A
                    // target of -128 stays -128, because -max(1, 128) is -128.
                    result = signedByteAt(seed, 31);
                    if (((seed >>> 59) & 1L) != 0L) {
                        result = -Math.max(1, Math.abs(result));
                    }
                    a = result;
                    b = 0;
                    // Tries up to 64 remixed seeds for an a whose partner b = result - a also fits
                    // a signed byte. For target -100, a = 60 gives b = -160 and is rejected, while
                    // a = -30 gives b = -70 and is kept. If nothing fits, a = result and b = 0
                    // still give the target.
                    for (int i = 0; i < 64; i++) {
                        long mixed = mixSeed(seed + (i * -7046029254386353131L));
                        int candidateA = signedByteAt(mixed, 17);
                        int candidateB = result - candidateA;
                        if (candidateB >= Byte.MIN_VALUE && candidateB <= Byte.MAX_VALUE) {
                            a = candidateA;
                            b = candidateB;
                            break;
                        }
                    }
                    break;
                case 1:
                    result = signedByteAt(seed, 33);
                    if (((seed >>> 61) & 1L) != 0L) {
                        result = -Math.max(1, Math.abs(result));
                    }
                    a = result;
                    b = 0;
                    // Subtraction works the same way from b: a = result + b must fit a signed
                    // byte, and the fallback a = result, b = 0 keeps the target.
                    for (int i = 0; i < 64; i++) {
                        long mixed = mixSeed(seed + (i * -7723592293110705685L));
                        int candidateB = signedByteAt(mixed, 21);
                        int candidateA = result + candidateB;
                        if (candidateA >= Byte.MIN_VALUE && candidateA <= Byte.MAX_VALUE) {
                            a = candidateA;
                            b = candidateB;
                            break;
                        }
                    }
                    break;
                case 2:
                    a = 1;
                    b = 1;
                    result = 1;
                    // Multiplication draws both factors from -12..12, skipping zero, and the
                    // product must fit a signed byte. So 12 * 11 = 132 is rejected while -12 * 10
                    // = -120 is kept; if all 128 tries fail, the puzzle is 1 * 1 = 1.
                    for (int i = 0; i < 128; i++) {
                        long mixed = mixSeed(seed + (i * -4417276706812531889L));
                        int candidateA = centeredRandom(mixed, 9, 12);
                        int candidateB = centeredRandom(mixed, 19, 12);
                        if (candidateA == 0 || candidateB == 0) {
                            continue;
                        }
                        int candidateResult = candidateA * candidateB;
                        if (candidateResult >= Byte.MIN_VALUE && candidateResult <= Byte.MAX_VALUE) {
                            a = candidateA;
                            b = candidateB;
                            result = candidateResult;
                            break;
                        }
                    }
                    break;
                default:
                    // Division: the dividend is built from divisor * quotient.
                    b = 1;
                    result = 1;
                    a = 1;
                    // Draws a quotient in -30..30 and a nonzero divisor in -12..12, so the
                    // division is always exact. For example, quotient -9 and divisor 7 give
                    // dividend -63.
                    for (int i = 0; i < 128; i++) {
                        long mixed = mixSeed(seed + (i * 1609587929392839161L));
                        int candidateB = centeredRandom(mixed, 11, 12);
                        if (candidateB == 0) {
                            continue;
                        }
                        int candidateResult = centeredRandom(mixed, 23, 30);
                        int candidateA = candidateResult * candidateB;
                        if (candidateA >= Byte.MIN_VALUE && candidateA <= Byte.MAX_VALUE) {
                            b = candidateB;
                            result = candidateResult;
                            a = candidateA;
                            break;
                        }
                    }
                    break;
            }
        } else {
            switch (op) {
                case 0:
                    // b is drawn from 0..255-a, so the sum stays at most 255; a = 200 leaves b in
                    // 0..55.
                    a = Math.floorMod((int) (seed >>> 11), 256);
                    b = Math.floorMod((int) (seed >>> 21), 255 - a + 1);
                    result = a + b;
                    break;
                case 1:
                    // Drawing b from 0..a keeps the difference non-negative.
                    a = Math.floorMod((int) (seed >>> 13), 256);
                    b = Math.floorMod((int) (seed >>> 25), a + 1);
                    result = a - b;
                    break;
                case 2:
                    // The multiplier is 2..15 and a is at most 255 / b. With b = 15, a runs 0..17
                    // and the product peaks at 255.
                    b = 2 + Math.floorMod((int) (seed >>> 15), 14);
                    a = Math.floorMod((int) (seed >>> 27), 255 / b + 1);
                    result = a * b;
                    break;
                default:
                    // The divisor is 1..15, and the quotient shrinks until the dividend fits a
                    // byte. For b = 3 and a drawn result of 100, the loop steps down to 85, giving
                    // 255 / 3.
                    b = 1 + Math.floorMod((int) (seed >>> 17), 15);
                    result = Math.floorMod((int) (seed >>> 31), 256);
                    a = result * b;
                    while (a > 255) {
                        result = Math.max(0, result - 1);
                        a = result * b;
                    }
                    break;
            }
        }

        out[0] = a;
        out[1] = b;
        out[2] = op;
        out[3] = result;
        out[4] = negativeTarget ? 1 : 0;

        // The board starts as a random byte. When it already equals the answer's low byte, one bit
        // is flipped so the start is never solved; a negative answer such as -3 is compared as
        // 253.
        int noise = Math.floorMod((int) (seed >>> 39), 256);
        if ((noise & 0xFF) == (result & 0xFF)) {
            noise ^= 1 << Math.floorMod((int) (seed >>> 48), 8);
        }
        // extra carries the answer and value the starting byte.
        return new PuzzleState(kind, 0, noise & 0xFF, result, out);
    }

    /**
     * Reads the low 8 bits as two's complement, so 200 gives -56.
     */
    private static int toSignedByte(int value) {
        value &= 0xFF;
        return value >= 128 ? value - 256 : value;
    }

    /**
     * Uniform over -128..127, taken from the 8 bits at shift; the int cast keeps only the low 32
     * bits of the shifted seed.
     */
    private static int signedByteAt(long seed, int shift) {
        return Byte.MIN_VALUE + Math.floorMod((int) (seed >>> shift), 256);
    }

    /**
     * Returns a value in -radius..radius; radius 12 gives one of 25 values.
     */
    private static int centeredRandom(long seed, int shift, int radius) {
        return Math.floorMod((int) (seed >>> shift), radius * 2 + 1) - radius;
    }

    /**
     * Lights-out press on the 3 by 3 grid, with cells numbered row * 3 + col. It flips the cell
     * and its orthogonal neighbours inside the grid. Pressing the centre, cell 4, flips cells 1,
     * 3, 4, 5 and 7, an XOR with 0xBA; a corner press flips three cells.
     */
    private static int toggleLights(int mask, int cell) {
        int row = cell / 3;
        int col = cell % 3;
        int out = mask ^ (1 << cell);
        if (row > 0) out ^= 1 << ((row - 1) * 3 + col);
        if (row < 2) out ^= 1 << ((row + 1) * 3 + col);
        if (col > 0) out ^= 1 << (row * 3 + (col - 1));
        if (col < 2) out ^= 1 << (row * 3 + (col + 1));
        return out;
    }

    /**
     * Text of the arithmetic question from out[0..2], such as "-7 * 12"; an array shorter than
     * three gives "0 + 0".
     */
    public static String describe(int[] state) {
        if (state == null || state.length < 3) return "0 + 0";
        int a = state[0];
        int b = state[1];
        int op = state[2];
        char operator = operatorSymbol(op);
        return a + " " + operator + " " + b;
    }

    /**
     * Reads the 8-bit board as two's complement only while the sign flag is set, so 253 reads as
     * -3 when signed and 253 when unsigned.
     */
    public static int cellValue(int value, int[] state) {
        value &= 0xFF;
        return isSet(state) && value >= 128 ? value - 256 : value;
    }

    /**
     * The sign flag sits at index 4; a missing or short array reads as unsigned.
     */
    public static boolean isSet(int[] state) {
        return state != null && state.length > 4 && state[4] != 0;
    }

    private static char operatorSymbol(int op) {
        switch (op) {
            case 0: return '+';
            case 1: return '-';
            case 2: return '*';
            default: return '/';
        }
    }

    /**
     * Prefers the answer stored at index 3 over the caller's expected value whenever the array has
     * four or more slots.
     */
    private static int slotOrDefault(int value, int[] state) {
        return state == null || state.length <= 3 ? value : state[3];
    }

    /**
     * Row-and-column toggle puzzle on a 4 by 4 grid. slot is the goal pattern and value the
     * scrambled board, both in 16 bits.
     */
    private static PuzzleState buildGrid(long seed, int kind) {
        int mask = 0;
        for (int cell = 0; cell < BIT_CELLS; cell++) {
            if (((seed >>> (1 + cell * 3)) & 1L) != 0L) {
                mask |= 1 << cell;
            }
        }
        // A goal with fewer than 4 or more than 12 lit cells is redrawn once from a second bit
        // window. The redraw is not checked against those limits.
        int ones = Integer.bitCount(mask);
        if (ones < 4 || ones > 12) {
            mask = 0;
            for (int cell = 0; cell < BIT_CELLS; cell++) {
                if (((seed >>> (11 + cell * 2)) & 1L) != 0L) {
                    mask |= 1 << cell;
                }
            }
        }
        // An all-dark goal gets one or two lit cells, two when the picks differ.
        if (mask == 0) {
            mask |= 1 << Math.floorMod((int) (seed >>> 47), BIT_CELLS);
            mask |= 1 << Math.floorMod((int) (seed >>> 53), BIT_CELLS);
        }

        int start = mask & 0xFFFF;
        int current = start;
        // Scrambles with 8 to 14 presses. As with the lights grid, presses are self-inverse and
        // commute, so the goal stays reachable by repeating them.
        int moves = 8 + Math.floorMod((int) (seed >>> 39), 7);
        for (int i = 0; i < moves; i++) {
            current = toggleRowCol(current, Math.floorMod((int) (seed >>> (3 + i * 4)), BIT_CELLS));
        }
        // A scramble that cancels out gets one extra press.
        if (current == start) current = toggleRowCol(current, Math.floorMod((int) (seed >>> 61), BIT_CELLS));
        return new PuzzleState(kind, start, current & 0xFFFF, 0, null);
    }

    /**
     * Flips the pressed cell's whole row and the rest of its column, seven cells in all. Pressing
     * cell 5 (row 1, column 1) flips bits 4..7, 1, 9 and 13, an XOR with 0x22F2.
     */
    private static int toggleRowCol(int mask, int cell) {
        int row = cell / 4;
        int col = cell % 4;
        int out = mask;
        for (int c = 0; c < 4; c++) {
            out ^= 1 << (row * 4 + c);
        }
        for (int r = 0; r < 4; r++) {
            if (r != row) {
                out ^= 1 << (r * 4 + col);
            }
        }
        return out & 0xFFFF;
    }

    public static int gridSize() {
        return POWER_SIDE;
    }

    /**
     * Pipe kind at a cell of the power config, or 0 when the array or index is out of range.
     */
    public static int pipeKind(int[] state, int cell) {
        if (state == null || state.length < POWER_STATE_LENGTH || cell < 0 || cell >= POWER_CELLS) return 0;
        return state[cell];
    }

    /**
     * Start cell, which generatePowerRouting puts in the left column, or -1 without a full config.
     */
    public static int sourceCell(int[] state) {
        return state == null || state.length < POWER_STATE_LENGTH ? -1 : state[POWER_SOURCE_SLOT];
    }

    /**
     * Goal cell, which generatePowerRouting puts in the right column, or -1 without a full config.
     */
    public static int goalCell(int[] state) {
        return state == null || state.length < POWER_STATE_LENGTH ? -1 : state[POWER_GOAL_SLOT];
    }

    /**
     * Quarter-turn count 0..3 of one cell from the packed rotations; >>> keeps cell 15's bits from
     * sign extension.
     */
    public static int cellBits(int state, int cell) {
        if (cell < 0 || cell >= POWER_CELLS) return 0;
        return (state >>> (cell * 2)) & 3;
    }

    /**
     * Bitmask of cells joined to the source under the current rotations; it is 0 when the source
     * does not open left.
     */
    public static int reachableCells(int state, int[] config) {
        return computeReach(state, config);
    }

    private static boolean isSolvedGrid(int state, int[] config) {
        return isPowerConnected(state, config);
    }

    /**
     * Solved rotations saved at generation, or 0 without a full config.
     */
    private static int powerResult(int[] config) {
        return config == null || config.length < POWER_STATE_LENGTH ? 0 : config[POWER_RESULT_SLOT];
    }

    /**
     * Open sides of a pipe after clockwise quarter turns, with rotation reduced mod 4. Straight:
     * even turns give RIGHT|LEFT (10), odd turns UP|DOWN (5). Corner: 0 gives UP|RIGHT 3, 1
     * RIGHT|DOWN 6, 2 DOWN|LEFT 12, 3 LEFT|UP 9. Tee: the closed side is DOWN, LEFT, UP, RIGHT for
     * turns 0..3.
     */
    public static int routeConnection(int kind, int rotation) {
        rotation = Math.floorMod(rotation, 4);
        switch (kind) {
            case PIPE_STRAIGHT: return (rotation & 1) == 0 ? CONN_RIGHT | CONN_LEFT : CONN_UP | CONN_DOWN;
            case PIPE_CORNER: return rotation == 0 ? CONN_UP | CONN_RIGHT : rotation == 1 ? CONN_RIGHT | CONN_DOWN : rotation == 2 ? CONN_DOWN | CONN_LEFT : CONN_LEFT | CONN_UP;
            case PIPE_TEE:
            default: return rotation == 0 ? CONN_UP | CONN_RIGHT | CONN_LEFT : rotation == 1 ? CONN_UP | CONN_RIGHT | CONN_DOWN : rotation == 2 ? CONN_RIGHT | CONN_DOWN | CONN_LEFT : CONN_UP | CONN_DOWN | CONN_LEFT;
        }
    }

    public static int columnCount() {
        return WHEEL_COUNT;
    }

    /**
     * Digit of one wheel, 3 bits each; for value 0x688, wheels 0..3 read 0, 1, 2 and 3.
     */
    public static int lockDigit(int value, int wheel) {
        if (wheel < 0 || wheel >= WHEEL_COUNT) return 0;
        return (value >>> (wheel * 3)) & 0x07;
    }

    /**
     * Target digit of one wheel from the config.
     */
    public static int wireAt(int[] config, int wheel) {
        if (config == null || config.length < WHEEL_COUNT || wheel < 0 || wheel >= WHEEL_COUNT) return 0;
        return config[wheel] & 0x07;
    }

    public static int slotsPerDial() {
        return DIAL_SLOTS;
    }

    /**
     * Weight of one budget slot, with negative weights read as 0.
     */
    public static int sumActive(int[] state, int index) {
        if (state == null || state.length < BUDGET_SLOTS || index < 0 || index >= DIAL_SLOTS) return 0;
        return Math.max(0, state[index]);
    }

    /**
     * Target total from slot 6.
     */
    public static int budgetLimit(int[] state) {
        return state == null || state.length < BUDGET_SLOTS ? 0 : Math.max(0, state[6]);
    }

    /**
     * Reads the 2-bit field with the given index from a packed value.
     */
    private static int wireBits(int value, int wire) {
        return (value >>> (wire * 2)) & 3;
    }

    /**
     * Replaces one 2-bit field, masking the new bits to 0..3.
     */
    private static int withWireBits(int value, int wire, int bits) {
        int shift = wire * 2;
        return (value & ~(3 << shift)) | ((bits & 3) << shift);
    }

    /**
     * Prints four 2-bit fields as 1-based numbers joined by dashes, so 0xE4 prints "1-2-3-4".
     */
    private static String formatWires(int state) {
        StringBuilder out = new StringBuilder(11);
        for (int i = 0; i < 4; i++) {
            if (i > 0) out.append('-');
            out.append(((state >>> (i * 2)) & 3) + 1);
        }
        return out.toString();
    }

    public static int dialCount() {
        return DOOR_DIALS;
    }

    private static int faceCount() {
        return FACES.length;
    }

    public static int doorCodeLength() {
        return DOOR_BITS;
    }

    public static int codeBitCount() {
        return CODE_BITS;
    }

    /**
     * Maps palette index 0..5 to gate type 1..6; any other index gives 0, the empty gate.
     */
    public static int faceValue(int index) {
        return index >= 0 && index < FACES.length ? FACES[index] : 0;
    }

    /**
     * Gate type placed in one of the nine slots.
     */
    public static int dialValue(int[] state, int index) {
        if (state == null || state.length < S_STATE_LENGTH || index < 0 || index >= DOOR_DIALS) return 0;
        return state[S_GATES + index];
    }

    /**
     * Whether a slot is fixed by the mask in slot 28; fixed slots cannot be picked up or
     * overwritten.
     */
    public static boolean countKind(int[] state, int index) {
        if (state == null || state.length < S_STATE_LENGTH || index < 0 || index >= DOOR_DIALS) return false;
        return ((state[S_MASK] >>> index) & 1) != 0;
    }

    public static int doorBit(int[] state, int index) {
        if (state == null || state.length < S_STATE_LENGTH || index < 0 || index >= DOOR_BITS) return 0;
        return state[S_SWITCHES + index] & 1;
    }

    public static int lockBit(int[] state, int index) {
        if (state == null || state.length < S_STATE_LENGTH || index < 0 || index >= CODE_BITS) return 0;
        return state[S_CODE + index] & 1;
    }

    /**
     * Current output bit of the player's circuit: bit 0 comes from gate 7 and bit 1 from gate 8.
     * An empty slot makes its gate output 0.
     */
    public static int signalBit(int[] state, int index) {
        if (index < 0 || index >= CODE_BITS) return 0;
        int code = state == null || state.length < S_STATE_LENGTH ? 0 : codeBits(state, S_GATES);
        return (code >>> index) & 1;
    }

    private static int codeValue(int[] state) {
        if (state == null || state.length < S_STATE_LENGTH) return 0;
        return codeBits(state, S_GATES);
    }

    /**
     * Output of one gate of the player's circuit, for slot index 0..8.
     */
    public static int stateBit(int[] state, int index) {
        if (state == null || state.length < S_STATE_LENGTH || index < 0 || index >= DOOR_DIALS) return 0;
        return dialOutputs(state, S_GATES)[index] & 1;
    }

    /**
     * True while a gate is held, after a press on the palette or on a filled slot.
     */
    public static boolean isDoorOpen(int[] state) {
        return state != null && state.length >= S_STATE_LENGTH && state[S_PENDING] != 0;
    }

    /**
     * Type of the held gate, or 0 when none is held.
     */
    public static int lockedStep(int[] state) {
        if (!isDoorOpen(state)) return 0;
        return state[S_PENDING_AMOUNT];
    }

    /**
     * Labels for gate types 1..6. NAND, NOR and XNOR are written with a leading '!', and empty
     * slots show '-'.
     */
    private static String gateSymbol(int type) {
        switch (type) {
            case 1: return "&";
            case 2: return "|";
            case 3: return "^";
            case 4: return "!&";
            case 5: return "!|";
            case 6: return "!^";
            default: return "-";
        }
    }

    /**
     * Handles one press at (x, y) for the given kind. value is the current packed board, target
     * the goal pattern for the bit puzzles, expected the fallback answer for the arithmetic kind,
     * and width and height are cell sizes passed to some kinds' hit tests. A press outside the
     * layout, in a gap or on an inactive puzzle returns the value unchanged. A move either returns
     * a new value or mutates state in place and returns the same value.
     */
    public static ActionResult resolveWithHitbox(int kind, int x, int y, boolean busy, ScreenLayout2.GameLayout layout, int value,
            int target, int expected, int[] state, float width, float height) {
        if (layout == null) {
            return ActionResult.empty();
        }
        // A press outside the panel keeps the value and reports no change.
        if (!layout.contains(x, y)) {
            return ActionResult.withMessage(value, false, null);
        }
        // Close and reset are tested before busy, so they still work while an animation blocks
        // gameplay.
        if (layout.closeButton.contains(x, y)) {
            return ActionResult.empty();
        }
        // Reset gives a result with solved set, handled clear and value 0, unlike close, which
        // sets handled.
        if (layout.resetButton.contains(x, y)) {
            return ActionResult.solvedResult();
        }
        // When busy is set, every gameplay press below is ignored.
        if (busy) {
            return ActionResult.withMessage(value, false, null);
        }
        switch (kind) {
            case KIND_DIGITS: {
                // The outer box of three tiles and two gaps is tested first, so far presses skip
                // the per-cell loop. With tile 40 and gap 4 the box spans 128 units.
                float span = layout.tileSize * 3.0F + layout.tileGap * 2.0F;
                int cell = -1;
                if (!(x < layout.boardX) && !(x > layout.boardX + span) && !(y < layout.boardY) && !(y > layout.boardY + span)) {
                    // Row 0 of the 3x3 light grid is drawn at the highest y.
                    search:
                    for (int row = 0; row < 3; row++) {
                        for (int col = 0; col < 3; col++) {
                            float cellX = layout.boardX + col * (layout.tileSize + layout.tileGap);
                            // With tile 40 and gap 4, row 0 starts 88 above boardY and row 2
                            // starts at boardY. A press in a gap matches no tile and leaves cell
                            // at -1.
                            float cellY = layout.boardY + (2 - row) * (layout.tileSize + layout.tileGap);
                            if (x >= cellX && x <= cellX + layout.tileSize && y >= cellY && y <= cellY + layout.tileSize) {
                                cell = row * 3 + col;
                                break search;
                            }
                        }
                    }
                }
                if (cell < 0) {
                    return ActionResult.withMessage(value, false, null);
                }
                int next = toggleLights(value, cell);
                // The board counts as solved when all 9 lights match the goal; that check is the
                // boolean handed to withStatus.
                boolean solved = (next & 0x1FF) == (target & 0x1FF);
                return ActionResult.withStatus(next, solved, null);
            }
            case KIND_DIFFERENCE: {
                // The sign switch flips the flag that cellValue reads. It changes what the same
                // byte means without touching the value and without checking for a solve.
                if (state != null && state.length > 4 && layout.signToggle().contains(x, y)) {
                    state[4] = state[4] == 0 ? 1 : 0;
                    return ActionResult.withMessage(value, false, null);
                }
                int bit = layout.bitIndexAt(x, y);
                if (bit < 0) {
                    return ActionResult.withMessage(value, false, null);
                }
                // Bit indexes count from the left, so index 0 toggles 0x80 and index 7 toggles
                // 0x01; << binds tighter than ^ here.
                int next = value ^ 1 << 7 - bit;
                // Compares the signed or unsigned reading with the answer in state[3]. Byte 253
                // matches -3 only while the sign flag is set.
                if (cellValue(next, state) == slotOrDefault(expected, state)) {
                    return ActionResult.withStatus(next, true, null);
                }
                return ActionResult.withStatus(next, false, null);
            }
            case KIND_BITMASK: {
                // Hit test on the 4 by 4 grid; a hit cell flips its row and column.
                int cell = ScreenLayout2.hitCell(x, y, layout.boardX, layout.boardY, 4, 4, width - 4.0F, height - 1.0F);
                if (cell < 0) {
                    return ActionResult.withMessage(value, false, null);
                }
                int next = toggleRowCol(value, cell);
                boolean solved = (next & 0xFFFF) == (target & 0xFFFF);
                return ActionResult.withStatus(next, solved, null);
            }
            case KIND_POWER_ROUTE: {
                // Each press turns the tile one quarter clockwise, with 3 wrapping to 0, and then
                // the whole route is checked from source to goal.
                int cell = layout.tileAt(x, y, POWER_SIDE);
                if (cell < 0) {
                    return ActionResult.withMessage(value, false, null);
                }
                if (state != null && state.length >= POWER_STATE_LENGTH) {
                    int next = rotateCell(value, cell);
                    boolean solved = isPowerConnected(next, state);
                    return ActionResult.withStatus(next, solved, null);
                }
                // Without a full config no move is possible, so RESET is reported.
                return ActionResult.withMessage(value, false, "RESET");
            }
            case KIND_DIAL_TEMPLATE: {
                float cellWidth = ScreenLayout2.GameLayout.innerSize(width);
                float cellHeight = ScreenLayout2.GameLayout.innerGap(height);
                int cell = ScreenLayout2.hitCell(x, y, layout.gridX(width, height), layout.gridY(width, height),
                        GRID_SIDE, GRID_SIDE, cellWidth, cellHeight);
                if (cell < 0) {
                    return ActionResult.withMessage(value, false, null);
                }
                // The board lives in the state array and is moved in place; this kind never
                // changes value.
                if (state != null && state.length >= TEMPLATE_CELLS) {
                    int col = cell % GRID_SIDE;
                    int row = cell / GRID_SIDE;
                    int groupId = state[cell];
                    // Pressing an empty cell pulls an adjacent aligned block into it, and pressing
                    // a block cell slides that block. Either way, only one block moves, by one
                    // cell.
                    boolean moved = groupId == 0 ? hasWinningPath(state, col, row) : canSlideGroup(state, groupId, col, row);
                    if (!moved) {
                        return ActionResult.withMessage(value, false, "BLOCKED");
                    }
                    // After a move, the puzzle is solved when the key block's right end sits in
                    // column 5 on row 2.
                    return ActionResult.withStatus(value, isCorrectCode(state), null);
                }
                return ActionResult.withMessage(value, false, "RESET");
            }
            case KIND_PANEL:
                if (state != null && state.length >= S_STATE_LENGTH) {
                    // First press of a gate drag. The palette picks up a new gate, with source -1;
                    // a filled, unfixed slot picks up its own gate with that slot as source. The
                    // drop happens in resolve.
                    int palette = layout.libraryGateAt(x, y);
                    if (palette >= 0) {
                        setPending(state, faceValue(palette), -1);
                        return ActionResult.withMessage(value, false, null);
                    }
                    int slot = layout.slotAt(x, y);
                    if (slot >= 0) {
                        // A fixed gate refuses pickup with FIXED.
                        if (countKind(state, slot)) {
                            return ActionResult.withMessage(value, false, "FIXED");
                        }
                        int gate = dialValue(state, slot);
                        // An empty slot holds nothing to pick up, so nothing becomes pending.
                        if (gate != 0) {
                            setPending(state, gate, slot);
                        }
                        return ActionResult.withMessage(value, false, null);
                    }
                    return ActionResult.withMessage(value, false, null);
                }
                return ActionResult.withMessage(value, false, "RESET");
            case KIND_WHEEL: {
                // Hit test on one row of four wheel columns.
                int wheel = ScreenLayout2.hitCell(x, y, layout.tumblerX(), layout.tumblerY(), Math.max(1, WHEEL_COUNT), 1,
                        layout.cellWidth(), layout.cellGapSize());
                if (wheel < 0) {
                    return ActionResult.withMessage(value, false, null);
                }
                if (state != null && state.length >= WHEEL_COUNT) {
                    // Turning a wheel also advances its right-hand neighbour.
                    int shift = wheel * 3;
                    // Adds 1 mod 8 to the pressed wheel, with 7 wrapping to 0. & binds tighter
                    // than |, so the old digit is cleared before the new one is ORed in.
                    int next = value & ~(7 << shift) | (((value >>> shift) & 7) + 1) % 8 << shift;
                    // Wheel 3's neighbour is wheel 0. With digits 0,1,2,3 (0x688), pressing wheel
                    // 3 gives 1,1,2,4, value 0x889.
                    int neighbourShift = (wheel + 1) % WHEEL_COUNT * 3;
                    next = next & ~(7 << neighbourShift) | (((next >>> neighbourShift) & 7) + 1) % 8 << neighbourShift;
                    // UNLOCKED appears only when all four digits equal their targets.
                    boolean solved = matchesStart(next, state);
                    return ActionResult.withStatus(next, solved, solved ? "UNLOCKED" : null);
                }
                return ActionResult.withMessage(value, false, "RESET");
            }
            case KIND_SEAL: {
                int bit = layout.bitIndexAt(x, y);
                if (bit < 0) {
                    // A press that misses the layout's bit row is tried again against a second row
                    // of eight cells, placed at a fixed offset from panelY.
                    bit = ScreenLayout2.hitCell(x, y, layout.bitStartX(), layout.panelY + 96.0F + layout.fieldWidth() + 8.0F,
                            8, 1, layout.fieldWidth(), layout.bitGap());
                }
                if (bit < 0) {
                    return ActionResult.withMessage(value, false, null);
                }
                // Index 0 is the leftmost bit, bit 7. A press flips the bit and its neighbours
                // within the byte: index 0 flips bits 7 and 6 (0xC0), and index 4 flips bits 4, 3
                // and 2 (0x1C).
                int next = toggleNeighbourBits(value, 7 - bit);
                boolean solved = (next & 0xFF) == (target & 0xFF);
                return ActionResult.withStatus(next, solved, null);
            }
            case KIND_BUDGET: {
                // Six weights laid out in a 3 by 2 grid, cell numbers 0..5.
                int cell = ScreenLayout2.hitCell(x, y, layout.boardX, layout.boardY, 3, 2, Math.max(20.0F, width - 5.0F),
                        Math.max(4.0F, height - 1.0F));
                if (cell < 0) {
                    return ActionResult.withMessage(value, false, null);
                }
                if (state != null && state.length >= BUDGET_SLOTS) {
                    // A press toggles its cell and the partner cell ^ 1, so cells 0-1, 2-3 and 4-5
                    // always switch together. Pressing cell 3 XORs the mask with 0x0C.
                    int next = toggleAdjacentPair(value, cell);
                    int limit = state[6];
                    int total = sumMaskedWeights(next, state);
                    // An exact total solves; a total over the limit shows OVERLOAD, and one under
                    // it shows no message.
                    boolean solved = total == limit;
                    return ActionResult.withStatus(next, solved, solved ? "BUDGET OK" : total > limit ? "OVERLOAD" : null);
                }
                return ActionResult.withMessage(value, false, "RESET");
            }
            case KIND_CRATE: {
                if (!layout.crateArea().contains(x, y)) {
                    return ActionResult.withMessage(value, false, null);
                }
                if (HazardState.isFailed(state)) {
                    return ActionResult.withMessage(value, false, "OUT OF CRATES - RESET");
                }
                boolean dropped;
                // A drop needs HazardState's ready check, slot 3 at 0 and fewer than seven drops
                // counted in slot 6. It then sets slot 3 to 1, which blocks another drop while it
                // stays 1, gives slot 4 the zone HazardState derives from slot 0, and loads slot 5
                // with a fixed starting value.
                if (HazardState.isReady(state) && state[3] == 0 && state[6] < 7) {
                    state[3] = 1;
                    state[4] = HazardState.toZone(state[0]);
                    state[5] = 8100;
                    state[6]++;
                    dropped = true;
                } else {
                    dropped = false;
                }
                if (!dropped) {
                    return ActionResult.withMessage(value, false, "WAIT FOR THE CRATE");
                }
                return ActionResult.withStatus(value, false, null);
            }
            case KIND_LOCK: {
                if (!layout.controlArea().contains(x, y)) {
                    return ActionResult.withMessage(value, false, null);
                }
                int result;
                // An inactive puzzle gives INVALID, which falls through to the default result with
                // no message.
                if (!TrackState.isActive(state)) {
                    result = TrackState.Phase.INVALID;
                } else {
                    int stage = state[3];
                    // A hit needs slot 0 within half the current stage's tolerance (slots 9..11)
                    // of its target (slots 6..8), using integer halving. Target 480 with tolerance
                    // 51 accepts 455..505.
                    if (Math.abs(state[0] - state[stage + 6]) <= state[stage + 9] / 2) {
                        state[3]++;
                        // The third hit completes the puzzle and sets slot 5 to 1; an earlier hit
                        // moves to the next stage and adds 2200 to slot 2.
                        if (state[3] >= 3) {
                            state[5] = 1;
                            result = TrackState.Phase.COMPLETED;
                        } else {
                            state[2] += 2200;
                            result = TrackState.Phase.ADVANCED;
                        }
                    } else {
                        // A miss is counted in slot 4 and negates slot 1; the third miss sets slot
                        // 5 to -1.
                        state[4]++;
                        state[1] = -state[1];
                        if (state[4] >= 3) {
                            state[5] = -1;
                            result = TrackState.Phase.FAILED;
                        } else {
                            result = TrackState.Phase.PENDING;
                        }
                    }
                }
                // Each phase maps to one message; only COMPLETED passes true to withStatus.
                switch (result) {
                    case TrackState.Phase.ADVANCED:
                        return ActionResult.withStatus(value, false, "LOCK CALIBRATED");
                    case TrackState.Phase.PENDING:
                        return ActionResult.withStatus(value, false, "MISSED PRESSURE ZONE");
                    case TrackState.Phase.COMPLETED:
                        return ActionResult.withStatus(value, true, "PRESSURE STABLE");
                    case TrackState.Phase.FAILED:
                        return ActionResult.withStatus(value, false, "PRESSURE LOST - RESET");
                    default:
                        return ActionResult.withMessage(value, false, null);
                }
            }
            case KIND_PRESSURE: {
                ScreenLayout2.Bounds button = layout.controlArea();
                // The fully qualified game.render.PuzzleState names a top-level class of the
                // package, not the nested PuzzleState in this class.
                if (button.contains(x, y) && !game.render.PuzzleState.isFailed(state)) {
                    // The upper half of the button routes up, the lower half routes down.
                    int route = y >= button.y + button.height * 0.5F ? 1 : 0;
                    boolean routed;
                    if (game.render.PuzzleState.isActive(state) && route >= 0 && route <= 1) {
                        // The chosen route is stored in slot 4 while the puzzle is active; this
                        // press never solves the puzzle by itself.
                        state[4] = route;
                        routed = true;
                    } else {
                        routed = false;
                    }
                    if (!routed) {
                        return ActionResult.withMessage(value, false, null);
                    }
                    return ActionResult.withStatus(value, false, route == 1 ? "ROUTE UP" : "ROUTE DOWN");
                }
                return ActionResult.withMessage(value, false, game.render.PuzzleState.isFailed(state) ? "SIGNAL LOST - RESET" : null);
            }
            case KIND_VENT: {
                ScreenLayout2.Bounds button = layout.controlArea();
                if (button.contains(x, y) && !ChannelState.isOverloaded(state)) {
                    // The button is split into three vent columns.
                    int vent = Math.min(2, Math.max(0, (int) ((x - button.x) * 3.0F / button.width)));
                    boolean toggled;
                    if (ChannelState.isActive(state) && vent >= 0 && vent < 3) {
                        // Vent flags live in slots 6..8 and flip between 0 and 1.
                        state[vent + 6] = state[vent + 6] == 0 ? 1 : 0;
                        toggled = true;
                    } else {
                        toggled = false;
                    }
                    if (!toggled) {
                        return ActionResult.withMessage(value, false, null);
                    }
                    return ActionResult.withStatus(value, false, ChannelState.isFlipped(state, vent) ? "VENT OPEN" : "VENT CLOSED");
                }
                return ActionResult.withMessage(value, false, ChannelState.isOverloaded(state) ? "OVERLOAD - RESET" : null);
            }
            default:
                return ActionResult.withMessage(value, false, null);
        }
    }

    /**
     * Second step of the panel drag; every other kind, and a missing layout, returns the value
     * unchanged.
     */
    public static ActionResult resolve(int kind, int x, int y, ScreenLayout2.GameLayout layout, int value, int[] state) {
        if (layout == null) {
            return ActionResult.withMessage(value, false, null);
        }
        switch (kind) {
            case KIND_PANEL:
                return dropPendingGate(x, y, layout, value, state);
            default:
                return ActionResult.withMessage(value, false, null);
        }
    }

    /**
     * Builds the 4 by 4 pipe puzzle: out gets the pipe kinds, source, goal and solved rotations,
     * and value gets the scrambled rotations. The source sits in column 0 and the goal in column
     * 3, each on a row chosen from the seed.
     */
    private static PuzzleState generatePowerRouting(long seed, int kind, int[] state) {
        int[] out = state == null || state.length < POWER_STATE_LENGTH ? new int[POWER_STATE_LENGTH] : state;
        int start = Math.floorMod((int) (seed >>> 17), POWER_SIDE);
        int goal = Math.floorMod((int) (seed >>> 27), POWER_SIDE);
        int startCell = start * POWER_SIDE;
        int goalCell = goal * POWER_SIDE + POWER_SIDE - 1;
        out[POWER_SOURCE_SLOT] = startCell;
        out[POWER_GOAL_SLOT] = goalCell;

        int solvedState = 0;
        int[] connections = new int[POWER_CELLS];
        for (int i = 0; i < POWER_CELLS; i++) {
            // Every cell starts with a random kind from a remixed per-cell seed; path cells may be
            // given a different kind below.
            out[i] = Math.floorMod((int) (mixSeed(seed + i * 0x9E3779B9L) >>> 5), PIPE_KINDS);
        }

        // Carve a path from the left column to the right column, bending between rows.
        int cursor = start;
        for (int column = 0; column < POWER_SIDE - 1; column++) {
            int next = cursor;
            // Bends only in columns 0 and 1, each with a 38 in 100 chance. A bend moves one row
            // toward the goal row, or a random way when the rows are level, and the clamp keeps
            // the row inside the grid. With cursor row 1 and goal row 3, the path bends to row 2.
            if (column < POWER_SIDE - 2 && Math.floorMod((int) (mixSeed(seed + (column * 31L) + (cursor * 17L)) >>> 3), 100) < 38) {
                int bend = goal > cursor ? 1 : goal < cursor ? -1 : Math.floorMod((int) (seed >>> (column + 9)), 2) == 0 ? 1 : -1;
                next = Math.max(0, Math.min(POWER_SIDE - 1, cursor + bend));
            }
            if (next != cursor) {
                addPathSegment(connections, column, cursor, column, next);
                cursor = next;
            }
            // Then the path steps one column right, so after three columns the cursor is in column
            // 3.
            addPathSegment(connections, column, cursor, column + 1, cursor);
        }
        // Any remaining row difference is walked vertically in the last column.
        while (cursor != goal) {
            int next = cursor + Integer.signum(goal - cursor);
            addPathSegment(connections, POWER_SIDE - 1, cursor, POWER_SIDE - 1, next);
            cursor = next;
        }
        // Openings to the outside: the source must open left and the goal right, as computeReach
        // and isPowerConnected require.
        connections[startCell] |= CONN_LEFT;
        connections[goalCell] |= CONN_RIGHT;

        // Picks a kind and rotation for each cell that open at least the needed sides. Off-path
        // cells need no sides and keep their random kind at rotation 0.
        for (int cell = 0; cell < POWER_CELLS; cell++) {
            int desired = connections[cell];
            int current = out[cell];
            int turns = findBestRotation(current, desired);
            // If the random kind cannot cover the needed sides, the kind is replaced: a tee for
            // three or more sides, a straight for 10 or 5, a corner for any other two-side set,
            // then a tee, and finally an unrotated straight.
            if (turns < 0 && Integer.bitCount(desired) >= 3) {
                current = PIPE_TEE;
                turns = findBestRotation(current, desired);
            }
            if (turns < 0 && Integer.bitCount(desired) == 2) {
                current = desired == 10 || desired == 5 ? PIPE_STRAIGHT : PIPE_CORNER;
                turns = findBestRotation(current, desired);
            }
            if (turns < 0) {
                current = PIPE_TEE;
                turns = findBestRotation(current, desired);
            }
            if (turns < 0) {
                current = PIPE_STRAIGHT;
                turns = 0;
            }
            out[cell] = current;
            solvedState = setPowerCell(solvedState, cell, turns);
        }

        out[POWER_RESULT_SLOT] = solvedState;
        // The solution is checked before scrambling, and a disconnected one throws instead of
        // being returned.
        if (!isPowerConnected(solvedState, out)) {
            throw new IllegalStateException("Generated power-routing solution is disconnected");
        }
        int current = solvedState;
        // Scrambles with 10 to 18 quarter turns on cells picked from the seed. Four turns return
        // any cell to where it was, so the solved rotations stay reachable.
        int moves = 10 + Math.floorMod((int) (seed >>> 41), 9);
        for (int i = 0; i < moves; i++) {
            current = rotateCell(current, Math.floorMod((int) (seed >>> (2 + i * 3)), POWER_CELLS));
        }
        // A scramble that still connects gets the source turned up to three times until it no
        // longer opens left, which alone empties the reach.
        if (isPowerConnected(current, out)) {
            for (int attempt = 0; attempt < 3; attempt++) {
                current = rotateCell(current, startCell);
                if ((routeConnection(out[startCell], cellBits(current, startCell)) & CONN_LEFT) == 0) {
                    break;
                }
            }
        }
        if (isPowerConnected(current, out)) {
            throw new IllegalStateException("Generated power-routing start is already solved");
        }
        // slot is 0, value holds the scrambled rotations and state is the config out.
        return new PuzzleState(kind, 0, current, 0, out);
    }

    /**
     * Opens the facing sides of two orthogonally adjacent cells given as column and row. A step
     * right from (0,1) to (1,1) sets RIGHT on cell 4 and LEFT on cell 5.
     */
    private static void addPathSegment(int[] connections, int fromCol, int fromRow, int toCol, int toRow) {
        int dc = toCol - fromCol;
        int dr = toRow - fromRow;
        if (Math.abs(dc) + Math.abs(dr) != 1) {
            throw new IllegalArgumentException("Power-routing path steps must be orthogonal");
        }
        int from = fromRow * POWER_SIDE + fromCol;
        int to = toRow * POWER_SIDE + toCol;
        if (dc > 0) {
            connections[from] |= CONN_RIGHT;
            connections[to] |= CONN_LEFT;
        } else if (dc < 0) {
            connections[from] |= CONN_LEFT;
            connections[to] |= CONN_RIGHT;
        } else if (dr > 0) {
            connections[from] |= CONN_DOWN;
            connections[to] |= CONN_UP;
        } else {
            connections[from] |= CONN_UP;
            connections[to] |= CONN_DOWN;
        }
    }

    /**
     * Config holds each wheel's target digit; the starting combo differs from the target on every
     * wheel but the last, which is set so that the start can be solved.
     */
    private static PuzzleState generateWheels(long seed, int kind, int[] state) {
        // Target digits go into out[0..3], and each start digit is bumped by one when it matches
        // its target.
        int[] out = state == null || state.length < WHEEL_COUNT ? new int[WHEEL_COUNT] : state;
        int combo = 0;
        for (int wheel = 0; wheel < WHEEL_COUNT; wheel++) {
            out[wheel] = Math.floorMod((int) (seed >>> (9 + wheel * 7)), WHEEL_VALUES);
            int offset = Math.floorMod((int) (seed >>> (31 + wheel * 6)), WHEEL_VALUES);
            if (offset == out[wheel]) {
                offset = (offset + 1) % WHEEL_VALUES;
            }
            combo |= (offset & 0x07) << (wheel * 3);
        }
        // A press turns two neighbouring wheels of the ring, so only starts whose alternating
        // difference sum d0 - d1 + d2 - d3 (d = target - start) is 0 mod 8 can be solved; the
        // last wheel is set so that it is.
        int alternating = 0;
        for (int wheel = 0; wheel < WHEEL_COUNT; wheel++) {
            int diff = out[wheel] - ((combo >>> (wheel * 3)) & 0x07);
            alternating += (wheel & 1) == 0 ? diff : -diff;
        }
        // Rewrites wheel 3 so the alternating sum becomes 0 mod 8. Targets 5,2,7,1 and starts
        // 3,4,0,2 give a sum of 12, so wheel 3 becomes floorMod(2 - 12, 8) = 6; the sum is then
        // 16, a multiple of 8. The new digit may equal its target.
        int last = (WHEEL_COUNT - 1) * 3;
        int lastDigit = Math.floorMod(((combo >>> last) & 0x07) - alternating, WHEEL_VALUES);
        combo = (combo & ~(0x07 << last)) | (lastDigit << last);
        return new PuzzleState(kind, 0, combo, 0, out);
    }

    /**
     * Eight-bit chain puzzle. slot is the goal byte and value the start reached by pressing the
     * bits set in a random 8-bit mask; a goal of 0 is replaced by a fixed nonzero byte.
     */
    private static PuzzleState generateByteCode(long seed, int kind) {
        int start = Math.floorMod((int) (seed >>> 23), 256);
        if (start == 0) start = 0xA6;

        int rotation = Math.floorMod((int) (mixSeed(seed ^ 0x51A9D34BL) >>> 17), 256);
        int current = applyRotation(start, rotation);
        // Some press sets cancel, the empty mask among them; one more press then keeps the start
        // unsolved.
        if (current == start) current = toggleNeighbourBits(start, Math.floorMod((int) (mixSeed(seed ^ 0x2F871C65L) >>> 29), 8));
        return new PuzzleState(kind, start & 0xFF, current & 0xFF, 0, null);
    }

    /**
     * Presses bit b for each set bit b of rotation. Mask 0b101 presses bits 0 and 2, whose
     * overlapping flips leave bits 0, 2 and 3 toggled, an XOR with 0x0D.
     */
    private static int applyRotation(int value, int rotation) {
        int current = value & 0xFF;
        for (int bit = 0; bit < 8; bit++) {
            if (((rotation >>> bit) & 1) != 0) {
                current = toggleNeighbourBits(current, bit);
            }
        }
        return current;
    }

    /**
     * Budget puzzle: out[0..5] get weights 2..9 and out[6] the sum of a chosen set of 3 or 4
     * slots. value is a start mask derived from that set by pair toggles, so the set itself stays
     * reachable.
     */
    private static PuzzleState generateBudgetDials(long seed, int kind, int[] state) {
        int[] out = state == null || state.length < BUDGET_SLOTS ? new int[BUDGET_SLOTS] : state;
        int[] values = { 2, 3, 4, 5, 6, 7, 8, 9 };
        for (int i = 0; i < DIAL_SLOTS; i++) {
            out[i] = values[Math.floorMod((int) (seed >>> (7 + i * 5)), values.length)];
        }
        int targetActive = 3 + Math.floorMod((int) (seed >>> 33), 2);
        int wanted = 0;
        // Random picks may repeat, so the loop below adds slots from 0 upward until the count is
        // met.
        for (int i = 0; i < targetActive; i++) {
            wanted |= 1 << Math.floorMod((int) (mixSeed(seed + i * 0x9E3779B97F4A7C15L) >>> (9 + i)), DIAL_SLOTS);
        }
        for (int guard = 0; Integer.bitCount(wanted) < targetActive && guard < 12; guard++) {
            wanted |= 1 << (guard % DIAL_SLOTS);
        }
        int target = 0;
        for (int bit = 0; bit < DIAL_SLOTS; bit++) {
            if (((wanted >>> bit) & 1) != 0) {
                target += out[bit];
            }
        }
        out[6] = target;
        // Mask 1..7 chooses which pairs to flip; wanted 0b000101 with mask 1 starts at 0b000110.
        int start = applyMask(wanted, 1 + Math.floorMod((int) (mixSeed(seed ^ 0x66D1457BL) >>> 17), BUDGET_SLOTS));
        // If flipping pairs leaves the sum unchanged, as when two equal weights are swapped, masks
        // 1..7 are tried in order for a start whose sum differs. If none differs, the start keeps
        // the target sum.
        if (sumMaskedWeights(start, out) == target) {
            for (int alt = 1; alt <= BUDGET_SLOTS; alt++) {
                int candidate = applyMask(wanted, alt);
                if (sumMaskedWeights(candidate, out) != target) {
                    start = candidate;
                    break;
                }
            }
        }
        // extra and out[6] both carry the target.
        return new PuzzleState(kind, 0, start, target, out);
    }

    /**
     * The crate, lock, pressure and vent kinds take their arrays from helper classes; only the
     * fixed extra number is set here.
     */
    private static PuzzleState crateState(long seed, int kind, int[] state) {
        int[] values = HazardState.createState(seed, state);
        return new PuzzleState(kind, 0, 0, 5, values);
    }

    private static PuzzleState lockState(long seed, int kind, int[] state) {
        return new PuzzleState(kind, 0, 0, 3, TrackState.generate(seed, state));
    }

    private static PuzzleState pressureState(long seed, int kind, int[] state) {
        return new PuzzleState(kind, 0, 0, 5, game.render.PuzzleState.createState(seed, state));
    }

    private static PuzzleState channelState(long seed, int kind, int[] state) {
        return new PuzzleState(kind, 0, 0, 0, ChannelState.generate(seed, state));
    }

    /**
     * Bit p of mask flips pair (2p, 2p+1); mask 0b110 flips pairs 1 and 2, an XOR with 0x3C.
     */
    private static int applyMask(int start, int mask) {
        int current = start;
        for (int pair = 0; pair < 3; pair++) {
            if (((mask >>> pair) & 1) != 0) {
                current = toggleAdjacentPair(current, pair * 2);
            }
        }
        return current;
    }

    /**
     * Adds one clockwise quarter turn to a cell, with 3 wrapping to 0; an out-of-range cell leaves
     * the state as is.
     */
    private static int rotateCell(int state, int cell) {
        if (cell < 0 || cell >= POWER_CELLS) return state;
        int shift = cell * 2;
        int turns = (state >>> shift) & 3;
        return (state & ~(3 << shift)) | (((turns + 1) & 3) << shift);
    }

    /**
     * Writes turns, reduced mod 4, into the cell's 2 bits.
     */
    private static int setPowerCell(int state, int cell, int turns) {
        if (cell < 0 || cell >= POWER_CELLS) return state;
        int shift = cell * 2;
        return (state & ~(3 << shift)) | ((Math.floorMod(turns, 4) & 3) << shift);
    }

    /**
     * Solved when the goal opens right toward the edge and the breadth-first reach from the source
     * includes the goal.
     */
    private static boolean isPowerConnected(int state, int[] config) {
        if (config == null || config.length < POWER_STATE_LENGTH) return false;
        int goal = config[POWER_GOAL_SLOT];
        if (goal < 0 || goal >= POWER_CELLS || (routeConnection(config[goal], cellBits(state, goal)) & CONN_RIGHT) == 0) return false;
        return ((computeReach(state, config) >>> goal) & 1) != 0;
    }

    /**
     * Breadth-first search over the grid: a neighbour joins only when the current pipe opens
     * toward it and it opens back. visited keeps each cell queued once, so a 16-slot queue is
     * enough. If the source does not open left, the reach is empty even when other pipes link up.
     */
    private static int computeReach(int state, int[] config) {
        if (config == null || config.length < POWER_STATE_LENGTH) return 0;
        int start = config[POWER_SOURCE_SLOT];
        if (start < 0 || start >= POWER_CELLS || (routeConnection(config[start], cellBits(state, start)) & CONN_LEFT) == 0) return 0;
        boolean[] visited = new boolean[POWER_CELLS];
        int[] queue = new int[POWER_CELLS];
        int head = 0;
        int tail = 0;
        visited[start] = true;
        int reach = 1 << start;
        queue[tail++] = start;
        while (head < tail) {
            int cell = queue[head++];
            int row = cell / POWER_SIDE;
            int col = cell % POWER_SIDE;
            int connection = routeConnection(config[cell], cellBits(state, cell));
            if ((connection & CONN_UP) != 0 && row > 0) {
                int next = (row - 1) * POWER_SIDE + col;
                if (!visited[next] && (routeConnection(config[next], cellBits(state, next)) & CONN_DOWN) != 0) {
                    visited[next] = true;
                    reach |= 1 << next;
                    queue[tail++] = next;
                }
            }
            if ((connection & CONN_RIGHT) != 0 && col < POWER_SIDE - 1) {
                int next = row * POWER_SIDE + col + 1;
                if (!visited[next] && (routeConnection(config[next], cellBits(state, next)) & CONN_LEFT) != 0) {
                    visited[next] = true;
                    reach |= 1 << next;
                    queue[tail++] = next;
                }
            }
            if ((connection & CONN_DOWN) != 0 && row < POWER_SIDE - 1) {
                int next = (row + 1) * POWER_SIDE + col;
                if (!visited[next] && (routeConnection(config[next], cellBits(state, next)) & CONN_UP) != 0) {
                    visited[next] = true;
                    reach |= 1 << next;
                    queue[tail++] = next;
                }
            }
            if ((connection & CONN_LEFT) != 0 && col > 0) {
                int next = row * POWER_SIDE + col - 1;
                if (!visited[next] && (routeConnection(config[next], cellBits(state, next)) & CONN_RIGHT) != 0) {
                    visited[next] = true;
                    reach |= 1 << next;
                    queue[tail++] = next;
                }
            }
        }
        return reach;
    }

    /**
     * True only when all four digits equal the config targets.
     */
    private static boolean matchesStart(int state, int[] config) {
        if (config == null || config.length < WHEEL_COUNT) return false;
        for (int wheel = 0; wheel < WHEEL_COUNT; wheel++) {
            if (lockDigit(state, wheel) != wireAt(config, wheel)) return false;
        }
        return true;
    }

    /**
     * Sums the weights of set bits 0..5, reading negative weights as 0; mask 0b000011 with weights
     * 4 and 7 gives 11.
     */
    private static int sumMaskedWeights(int mask, int[] config) {
        if (config == null || config.length < BUDGET_SLOTS) return 0;
        int total = 0;
        for (int i = 0; i < DIAL_SLOTS; i++) {
            if (((mask >>> i) & 1) != 0) {
                total += Math.max(0, config[i]);
            }
        }
        return total;
    }

    /**
     * Flips the given bit and its in-range neighbours; bits 0 and 7 have one neighbour each.
     */
    private static int toggleNeighbourBits(int value, int neighbour) {
        int out = value;
        out ^= 1 << neighbour;
        if (neighbour > 0) out ^= 1 << (neighbour - 1);
        if (neighbour < 7) out ^= 1 << (neighbour + 1);
        return out & 0xFF;
    }

    /**
     * lane ^ 1 is the other cell of the pair, and the result keeps six bits.
     */
    private static int toggleAdjacentPair(int mask, int lane) {
        return (mask ^ 1 << lane ^ 1 << (lane ^ 1)) & 0x3F;
    }

    /**
     * Returns the rotation whose openings cover every target side with the fewest extra openings;
     * ties keep the lowest rotation, and -1 means no rotation covers. For target RIGHT|DOWN (6), a
     * corner gives 1 exactly, a tee scores 1 at rotations 1 and 2 and keeps 1, and a straight
     * gives -1.
     */
    private static int findBestRotation(int current, int target) {
        int targetBits = target & 0x0F;
        int best = -1;
        int bestScore = Integer.MAX_VALUE;
        for (int rotation = 0; rotation < 4; rotation++) {
            int cell = routeConnection(current, rotation);
            if ((cell & targetBits) != targetBits) continue;
            int score = Integer.bitCount(cell ^ targetBits);
            if (score < bestScore) {
                bestScore = score;
                best = rotation;
            }
        }
        return best;
    }

    private static PuzzleState generateDialTemplate(long seed, int kind, int[] state) {
        loadTemplates();
        int[] out = state == null || state.length < TEMPLATE_CELLS
            ? new int[TEMPLATE_CELLS]
            : state;

        // Chooses a template from seed bits 9 and up. With no templates loaded the modulus becomes
        // 1, index 0 fails loadTemplate, and an exception follows.
        int template = Math.floorMod((int) (seed >>> 9), Math.max(1, templateCount));
        if (!loadTemplate(out, template)) {
            throw new IllegalStateException("Could not build dial template #" + template);
        }
        // value is 0 because the board lives in the array.
        return new PuzzleState(kind, 0, 0, 0, out);
    }

    /**
     * Builds the gate circuit puzzle. The whole 29-slot array is cleared first, since it may be a
     * reused caller array.
     */
    private static PuzzleState generateDoorDials(long seed, int kind, int[] state) {
        int[] out = state == null || state.length < S_STATE_LENGTH ? new int[S_STATE_LENGTH] : state;
        for (int i = 0; i < S_STATE_LENGTH; i++) {
            out[i] = 0;
        }
        // Input switches come from seed bits 11, 18, 25, 32 and 39; if all five are equal, switch
        // 1 is flipped.
        for (int i = 0; i < DOOR_BITS; i++) {
            out[S_SWITCHES + i] = ((seed >>> (11 + i * 7)) & 1L) != 0L ? 1 : 0;
        }
        if (out[S_SWITCHES] == out[S_SWITCHES + 1] && out[S_SWITCHES + 1] == out[S_SWITCHES + 2]
            && out[S_SWITCHES + 2] == out[S_SWITCHES + 3] && out[S_SWITCHES + 3] == out[S_SWITCHES + 4]) {
            out[S_SWITCHES + 1] ^= 1;
        }
        int code = 0;
        // Tries up to 96 random solutions and accepts one when exactly one output bit is 1. If
        // none qualifies, the last attempt's gates and code stay.
        for (int attempt = 0; attempt < 96; attempt++) {
            long attemptSeed = mixSeed(seed + attempt * 0x9E3779B97F4A7C15L);
            for (int i = 0; i < DOOR_DIALS; i++) {
                out[S_SOLUTION + i] = FACES[Math.floorMod((int) (attemptSeed >>> (i * 8)), FACES.length)];
            }
            code = codeBits(out, S_SOLUTION);
            if (Integer.bitCount(code & 0x03) > 0 && Integer.bitCount(code & 0x03) < 2) {
                break;
            }
        }
        // The target code is whatever the solution produces, so the solution always reaches it.
        // isOnline also accepts any other gate set that gives the same two bits.
        for (int i = 0; i < CODE_BITS; i++) {
            out[S_CODE + i] = (code >>> i) & 1;
        }

        // Gates in the fixed mask start out already placed with their solution value.
        int wrong = 0;
        // Fixes one gate in each layer (slots 0..3, 4..6 and 7..8) plus a fourth anywhere. The
        // fourth can coincide with one of the others, so three or four gates end up fixed.
        wrong |= 1 << Math.floorMod((int) (seed >>> 3), 4);
        wrong |= 1 << (4 + Math.floorMod((int) (seed >>> 13), 3));
        wrong |= 1 << (7 + Math.floorMod((int) (seed >>> 23), 2));
        wrong |= 1 << Math.floorMod((int) (seed >>> 31), DOOR_DIALS);
        for (int i = 0; i < DOOR_DIALS; i++) {
            if (((wrong >>> i) & 1) != 0) {
                out[S_GATES + i] = out[S_SOLUTION + i];
            } else {
                out[S_GATES + i] = 0;
            }
        }
        out[S_MASK] = wrong;
        // Leaves nothing held, with source -1.
        clearDoorState(out);
        return new PuzzleState(kind, 0, 0, 0, out);
    }

    /**
     * Reads {"templates": [{"rows": [...]}]} once. The flag is set before reading, so a failure is
     * reported once and later calls return at once. The static arrays are assigned only after
     * every entry parses, so a failed load never leaves part of the set.
     */
    private static void loadTemplates() {
        if (templatesLoaded) return;
        templatesLoaded = true;

        try {
            if (Gdx.files == null) {
                throw new IllegalStateException("Gdx.files not ready for " + TEMPLATES_PATH);
            }
            FileHandle handle = Gdx.files.internal(TEMPLATES_PATH);
            if (handle == null || !handle.exists()) {
                throw new IllegalStateException("Missing dial template file: " + TEMPLATES_PATH);
            }

            // Any exception thrown here, including the ones below, is logged when Gdx.app exists
            // and rethrown wrapped.
            JsonValue root = new JsonReader().parse(handle);
            JsonValue templateList = root == null ? null : root.get("templates");
            if (templateList == null || templateList.size <= 0) {
                throw new IllegalStateException("No templates in " + TEMPLATES_PATH);
            }

            int[][] parsed = new int[templateList.size][];
            int i = 0;
            // Walks the JSON children as a linked list, with i counting them for the mismatch
            // check.
            for (JsonValue entry = templateList.child; entry != null && i < parsed.length; entry = entry.next, i++) {
                JsonValue rows = entry.get("rows");
                if (rows == null) {
                    throw new IllegalStateException("Template #" + i + " in " + TEMPLATES_PATH + " is missing rows[]");
                }
                String[] lines = rows.asStringArray();
                int[] cells = new int[TEMPLATE_CELLS];
                if (!parseTemplate(lines, cells)) {
                    throw new IllegalStateException("Template #" + i + " in " + TEMPLATES_PATH + " is invalid");
                }
                parsed[i] = cells;
            }
            if (i != parsed.length) {
                throw new IllegalStateException("Template count mismatch in " + TEMPLATES_PATH);
            }

            templates = parsed;
            templateCount = parsed.length;
        } catch (Exception e) {
            if (Gdx.app != null) {
                Gdx.app.error("DoorMinigameLogic", "Failed to load " + TEMPLATES_PATH, e);
            }
            throw new IllegalStateException("Failed to load dial templates from " + TEMPLATES_PATH, e);
        }
    }

    /**
     * Turns six 6-character rows into block ids: '0' and ' ' are empty, '1' is the key block,
     * letters A..Z in either case become ids 2..27, and any other character rejects the template.
     * Row "0011cc" puts the key block on columns 2-3 and block 4 on columns 4-5. The key block
     * must be horizontal and at least two long, and every block must be a straight bar of two or
     * more cells.
     */
    private static boolean parseTemplate(String[] rows, int[] cells) {
        if (rows == null || rows.length != GRID_SIDE) return false;
        none(cells);

        HashMap<Integer, CellGroup> groups = new HashMap<>();
        for (int row = 0; row < GRID_SIDE; row++) {
            String line = rows[row];
            if (line == null || line.length() != GRID_SIDE) return false;
            for (int col = 0; col < GRID_SIDE; col++) {
                char symbol = line.charAt(col);
                if (symbol == '0' || symbol == ' ') continue;
                int value;
                char upper = Character.toUpperCase(symbol);
                if (upper == '1') {
                    value = 1;
                } else if (upper >= 'A' && upper <= 'Z') {
                    value = 2 + (upper - 'A');
                } else {
                    return false;
                }
                if (value <= 0 || value > GRID_CELLS) return false;
                cells[row * GRID_SIDE + col] = value;
                // Every cell with the same letter joins one group, so the group's bounding box
                // decides validity.
                CellGroup group = groups.get(value);
                if (group == null) {
                    group = new CellGroup(value);
                    groups.put(value, group);
                }
                group.add(col, row);
            }
        }

        CellGroup required = groups.get(KEY_BLOCK);
        if (required == null) return false;
        if (!isValidGroup(required, true)) return false;
        if (groupOrientation(required) != ORIENT_HORIZONTAL || groupLength(required) < 2) return false;

        for (CellGroup group : groups.values()) {
            if (group.value == KEY_BLOCK) continue;
            if (!isValidGroup(group, false)) return false;
        }
        return true;
    }

    /**
     * A valid bar fills its bounding box, is one cell thick and is at least 2 long. Each cell
     * counts once, so width * height == count rejects gaps.
     */
    private static boolean isValidGroup(CellGroup group, boolean required) {
        if (group == null || group.count <= 0) return false;
        int width = group.maxX - group.minX + 1;
        int height = group.maxY - group.minY + 1;
        if (width > 1 && height > 1) return false;
        if (width == 1 && height == 1) return false;
        if (width * height != group.count) return false;
        int length = Math.max(width, height);
        if (group.value == KEY_BLOCK) {
            if (required) return length >= 2;
            return length == 2;
        }
        return length >= 2;
    }

    /**
     * A width over one means horizontal.
     */
    private static int groupOrientation(CellGroup group) {
        int width = group.maxX - group.minX + 1;
        return width > 1 ? ORIENT_HORIZONTAL : ORIENT_VERTICAL;
    }

    private static int groupLength(CellGroup group) {
        int width = group.maxX - group.minX + 1;
        int height = group.maxY - group.minY + 1;
        return Math.max(width, height);
    }

    /**
     * Second step of the drag. A held gate dropped on an unfixed slot goes there: a gate from the
     * palette replaces that slot's gate, and a gate from another slot swaps, with the displaced
     * gate, possibly 0, moving to the source. A gate held from a slot and dropped on the palette
     * empties that slot. Every path clears the held gate.
     */
    private static ActionResult dropPendingGate(int x, int y, ScreenLayout2.GameLayout layout, int value, int[] state) {
        if (state == null || state.length < S_STATE_LENGTH) {
            return ActionResult.withMessage(value, false, "RESET");
        }
        if (!isDoorOpen(state)) {
            return ActionResult.withMessage(value, false, null);
        }
        int gate = state[S_PENDING_AMOUNT];
        int source = state[S_PENDING_TARGET];
        int slot = layout.slotAt(x, y);
        int palette = layout.libraryGateAt(x, y);
        boolean changed = false;
        if (slot >= 0 && gate != 0 && !countKind(state, slot)) {
            if (source >= 0 && source < DOOR_DIALS) {
                if (countKind(state, source)) {
                    clearDoorState(state);
                    return ActionResult.withMessage(value, false, "FIXED");
                }
                if (source != slot) {
                    if (countKind(state, slot)) {
                        clearDoorState(state);
                        return ActionResult.withMessage(value, false, "FIXED");
                    }
                    // Moving a placed gate swaps it with whatever sits in the target slot.
                    int previous = state[S_GATES + slot];
                    state[S_GATES + slot] = gate;
                    state[S_GATES + source] = previous;
                    changed = true;
                }
            } else if (state[S_GATES + slot] != gate) {
                state[S_GATES + slot] = gate;
                changed = true;
            }
        } else if (source >= 0 && source < DOOR_DIALS && palette >= 0 && !countKind(state, source) && state[S_GATES + source] != 0) {
            // Dropping a placed gate back on the palette removes it.
            state[S_GATES + source] = 0;
            changed = true;
        }
        clearDoorState(state);
        // A drop that changes nothing reports nothing; a change checks the circuit and reports
        // ONLINE when it solves.
        if (!changed) {
            return ActionResult.withMessage(value, false, null);
        }
        boolean online = isOnline(state);
        return ActionResult.withStatus(value, online, online ? "ONLINE" : null);
    }

    private static void setPending(int[] state, int amount, int target) {
        if (state == null || state.length < S_STATE_LENGTH) return;
        // A non-positive gate type clears the held state instead of holding.
        if (amount <= 0) {
            clearDoorState(state);
            return;
        }
        state[S_PENDING] = 1;
        state[S_PENDING_AMOUNT] = amount;
        state[S_PENDING_TARGET] = target;
    }

    private static void clearDoorState(int[] state) {
        if (state == null || state.length < S_STATE_LENGTH) return;
        state[S_PENDING] = 0;
        state[S_PENDING_AMOUNT] = 0;
        state[S_PENDING_TARGET] = -1;
        // A negative fixed mask is also reset to 0.
        if (state.length > S_MASK && state[S_MASK] < 0) state[S_MASK] = 0;
    }

    /**
     * Needs all nine slots filled and the two output bits of the player's gates equal to the
     * stored code; the exact solution gates need not be used.
     */
    private static boolean isOnline(int[] state) {
        if (state == null || state.length < S_STATE_LENGTH) return false;
        for (int i = 0; i < DOOR_DIALS; i++) {
            if (state[S_GATES + i] == 0) return false;
        }
        int expected = 0;
        for (int i = 0; i < CODE_BITS; i++) {
            expected |= (state[S_CODE + i] & 1) << i;
        }
        int actual = codeBits(state, S_GATES);
        return (actual & 0x03) == (expected & 0x03);
    }

    /**
     * Bit 0 comes from gate 7 and bit 1 from gate 8.
     */
    private static int codeBits(int[] state, int offset) {
        int[] outputs = dialOutputs(state, offset);
        return (outputs[7] & 1) | ((outputs[8] & 1) << 1);
    }

    /**
     * Evaluates a three-layer triangle over switches a..e, with offset choosing the placed gates
     * (7) or the solution (16). Layer one combines neighbouring switches, layer two neighbouring
     * layer-one outputs, and layer three neighbouring layer-two outputs. With switches 1,0,1,1,0
     * and every gate XOR, layer one gives 1,1,0,1, layer two gives 0,1,1, and the outputs 1 and 0
     * make code 1.
     */
    private static int[] dialOutputs(int[] state, int offset) {
        if (state == null || state.length < S_STATE_LENGTH) return new int[DOOR_DIALS];
        int a = state[S_SWITCHES + 0] & 1;
        int b = state[S_SWITCHES + 1] & 1;
        int c = state[S_SWITCHES + 2] & 1;
        int d = state[S_SWITCHES + 3] & 1;
        int e = state[S_SWITCHES + 4] & 1;
        int g0 = state[offset + 0] & 0xFF;
        int g1 = state[offset + 1] & 0xFF;
        int g2 = state[offset + 2] & 0xFF;
        int g3 = state[offset + 3] & 0xFF;
        int g4 = state[offset + 4] & 0xFF;
        int g5 = state[offset + 5] & 0xFF;
        int g6 = state[offset + 6] & 0xFF;
        int g7 = state[offset + 7] & 0xFF;
        int g8 = state[offset + 8] & 0xFF;
        int[] output = new int[DOOR_DIALS];
        output[0] = gateOutput(g0, a, b);
        output[1] = gateOutput(g1, b, c);
        output[2] = gateOutput(g2, c, d);
        output[3] = gateOutput(g3, d, e);
        output[4] = gateOutput(g4, output[0], output[1]);
        output[5] = gateOutput(g5, output[1], output[2]);
        output[6] = gateOutput(g6, output[2], output[3]);
        output[7] = gateOutput(g7, output[4], output[5]);
        output[8] = gateOutput(g8, output[5], output[6]);
        return output;
    }

    /**
     * Inputs are 0 or 1. Types 4..6 are negated AND, OR and XOR, and type 0 or any unknown type
     * outputs 0.
     */
    private static int gateOutput(int type, int left, int right) {
        switch (type) {
            case 1: return (left & right) & 1;
            case 2: return (left | right) & 1;
            case 3: return (left ^ right) & 1;
            case 4: return ((left & right) == 0) ? 1 : 0;
            case 5: return ((left | right) == 0) ? 1 : 0;
            case 6: return (left == right) ? 1 : 0;
            case 0:
            default: return 0;
        }
    }

    /**
     * Clears the 36 template cells.
     */
    private static void none(int[] grid) {
        for (int i = 0; i < TEMPLATE_CELLS; i++) {
            grid[i] = 0;
        }
    }

    /**
     * Copies one cached template. It returns false on a bad index, which includes every index
     * while no templates are loaded.
     */
    private static boolean loadTemplate(int[] output, int index) {
        if (index < 0 || index >= templateCount) return false;
        int[] source = templates[index];
        if (source == null || source.length < TEMPLATE_CELLS) return false;
        none(output);
        for (int i = 0; i < TEMPLATE_CELLS; i++) {
            output[i] = source[i];
        }
        return true;
    }

    /**
     * Solved when the key block's top row is 2 and its right end is in column 5.
     */
    private static boolean isCorrectCode(int[] state) {
        int[] bounds = boundsOf(state, 1);
        if (bounds == null) return false;
        return bounds[1] == 2 && bounds[2] == 5;
    }

    /**
     * Pulls a block toward an empty cell: the first neighbour block that is in line with the cell
     * and whose nearer end touches it moves one step into it. A horizontal block qualifies only
     * from the left or right, a vertical one only from above or below. An occupied or off-grid
     * cell returns false.
     */
    private static boolean hasWinningPath(int[] grid, int x, int y) {
        if (cellAt(grid, x, y) != 0) return false;
        int[][] neighbors = {
            { x - 1, y, 1 },
            { x + 1, y, -1 },
            { x, y - 1, 1 },
            { x, y + 1, -1 }
        };
        for (int[] next : neighbors) {
            int nx = next[0];
            int ny = next[1];
            int direction = next[2];
            int groupId = cellAt(grid, nx, ny);
            if (groupId <= 0) continue;
            int[] bounds = boundsOf(grid, groupId);
            if (bounds == null) continue;
            // Orientation comes from the bounding box, and a single cell counts as horizontal.
            boolean horizontal = bounds[2] - bounds[0] >= bounds[3] - bounds[1];
            if (horizontal) {
                if (ny == y && direction > 0 && bounds[2] == x - 1 && moveGroup(grid, groupId, 1)) return true;
                if (ny == y && direction < 0 && bounds[0] == x + 1 && moveGroup(grid, groupId, -1)) return true;
            } else {
                if (nx == x && direction > 0 && bounds[3] == y - 1 && moveGroup(grid, groupId, 1)) return true;
                if (nx == x && direction < 0 && bounds[1] == y + 1 && moveGroup(grid, groupId, -1)) return true;
            }
        }
        return false;
    }

    /**
     * Slides a pressed block one step. When both ends are free, the pressed half decides: a press
     * at or before the centre moves toward lower coordinates. A bar on columns 1-3 has centre 2.0,
     * so pressing column 2 moves it left. Otherwise the block moves the only free way.
     */
    private static boolean canSlideGroup(int[] grid, int groupId, int x, int y) {
        if (groupId <= 0) return false;
        int[] bounds = boundsOf(grid, groupId);
        if (bounds == null) return false;
        boolean horizontal = bounds[2] - bounds[0] >= bounds[3] - bounds[1];
        boolean canMoveNegative = isPathClear(grid, groupId, -1);
        boolean canMovePositive = isPathClear(grid, groupId, 1);
        if (!canMoveNegative && !canMovePositive) return false;
        if (horizontal) {
            float centerX = (bounds[0] + bounds[2]) * 0.5f;
            int direction = canMovePositive && canMoveNegative
                ? (x <= centerX ? -1 : 1)
                : canMovePositive ? 1 : -1;
            return moveGroup(grid, groupId, direction);
        }
        float centerY = (bounds[1] + bounds[3]) * 0.5f;
        int direction = canMovePositive && canMoveNegative
            ? (y <= centerY ? -1 : 1)
            : canMovePositive ? 1 : -1;
        return moveGroup(grid, groupId, direction);
    }

    /**
     * Checks the cells just past the block's end. Off-grid cells read -1, so the edge blocks like
     * another block; a bar on columns 4-5 moving +1 checks column 6 and is blocked.
     */
    private static boolean isPathClear(int[] grid, int groupId, int direction) {
        int[] bounds = boundsOf(grid, groupId);
        if (bounds == null) return false;
        boolean horizontal = bounds[2] - bounds[0] >= bounds[3] - bounds[1];
        if (horizontal) {
            int nextX = direction < 0 ? bounds[0] - 1 : bounds[2] + 1;
            for (int y = bounds[1]; y <= bounds[3]; y++) {
                if (cellAt(grid, nextX, y) != 0) return false;
            }
            return true;
        }
        int nextY = direction < 0 ? bounds[1] - 1 : bounds[3] + 1;
        for (int x = bounds[0]; x <= bounds[2]; x++) {
            if (cellAt(grid, x, nextY) != 0) return false;
        }
        return true;
    }

    /**
     * Every old cell is erased before any new one is written, because a shifted bar overlaps most
     * of its old cells. The path check at the start keeps the new leading cell on the grid and
     * empty.
     */
    private static boolean moveGroup(int[] grid, int groupId, int direction) {
        if (!isPathClear(grid, groupId, direction)) return false;
        int[] bounds = boundsOf(grid, groupId);
        if (bounds == null) return false;
        int width = bounds[2] - bounds[0] + 1;
        int height = bounds[3] - bounds[1] + 1;
        boolean horizontal = width >= height;
        int[] positions = new int[TEMPLATE_CELLS];
        int[] yPositions = new int[TEMPLATE_CELLS];
        int count = 0;
        for (int y = bounds[1]; y <= bounds[3]; y++) {
            for (int x = bounds[0]; x <= bounds[2]; x++) {
                if (grid[y * 6 + x] == groupId) {
                    positions[count] = x;
                    yPositions[count] = y;
                    count++;
                    grid[y * 6 + x] = 0;
                }
            }
        }
        for (int i = 0; i < count; i++) {
            int nx = horizontal ? positions[i] + direction : positions[i];
            int ny = horizontal ? yPositions[i] : yPositions[i] + direction;
            if (nx < 0 || ny < 0 || nx >= 6 || ny >= 6) return false;
            grid[ny * 6 + nx] = groupId;
        }
        return true;
    }

    /**
     * Bounding box {minX, minY, maxX, maxY} of one id, or null when the id is absent.
     */
    private static int[] boundsOf(int[] grid, int groupId) {
        int minX = 6;
        int minY = 6;
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 6; x++) {
                int value = grid[y * 6 + x];
                if (value == groupId) {
                    if (x < minX) minX = x;
                    if (y < minY) minY = y;
                    if (x > maxX) maxX = x;
                    if (y > maxY) maxY = y;
                }
            }
        }
        if (maxX < 0 || maxY < 0) return null;
        return new int[] { minX, minY, maxX, maxY };
    }

    /**
     * Returns -1 off-grid, which callers treat either as blocked or as no block.
     */
    private static int cellAt(int[] grid, int x, int y) {
        if (x < 0 || y < 0 || x >= 6 || y >= 6) return -1;
        return grid[y * 6 + x];
    }

    /**
     * MurmurHash3's 64-bit finalizer. It spreads small input differences, such as seed + i *
     * constant, across all bits, so each remixed seed gives fresh bit windows.
     */
    private static long mixSeed(long seed) {
        long mixed = seed;
        mixed ^= mixed >>> 33;
        mixed *= 0xff51afd7ed558ccdL;
        mixed ^= mixed >>> 33;
        mixed *= 0xc4ceb9fe1a85ec53L;
        mixed ^= mixed >>> 33;
        return mixed;
    }

    /**
     * Bounding box and cell count of one template letter during parsing. The minimums start at
     * MAX_VALUE and the maximums at MIN_VALUE, so the first add sets all four bounds.
     */
    static final class CellGroup {
        final int value;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int count = 0;

        CellGroup(int value) {
            this.value = value;
        }

        void add(int x, int y) {
            if (x < minX) minX = x;
            if (y < minY) minY = y;
            if (x > maxX) maxX = x;
            if (y > maxY) maxY = y;
            count++;
        }
    }

    /**
     * Generator output. slot carries the goal pattern for the digit, bitmask and seal kinds and is
     * 0 otherwise, and value is the starting packed board. extra holds the arithmetic answer, the
     * budget target or a fixed per-kind number. state is the config array, which may be the
     * caller's own array filled in place.
     */
    public static final class PuzzleState {
        public final int kind;
        public final int slot;
        public final int value;
        public final int extra;
        public final int[] state;

        PuzzleState(int kind, int slot, int value, int extra, int[] state) {
            this.kind = kind;
            this.slot = slot;
            this.value = value;
            this.extra = extra;
            this.state = state;
        }
    }

    /**
     * Outcome of one press. value is the packed board to keep, and the factories differ in which
     * flags they set.
     */
    public static final class ActionResult {
        public final boolean handled;
        public final boolean solved;
        public final int value;
        public final int amount;
        public final boolean changed;
        public final String message;
        private boolean ready = true;

        ActionResult(boolean ready, boolean handled, boolean solved, int value, int amount, boolean changed, String message) {
            this.handled = handled;
            this.solved = solved;
            this.value = value;
            this.amount = amount;
            this.changed = changed;
            this.message = message;
        }

        /**
         * Only handled is set, and value is 0.
         */
        static ActionResult empty() {
            return new ActionResult(true, true, false, 0, 0, false, null);
        }

        /**
         * Only solved is set, and value is 0.
         */
        private static ActionResult solvedResult() {
            return new ActionResult(true, false, true, 0, 0, false, null);
        }

        /**
         * Keeps the value and message with amount 0; its boolean argument is not stored.
         */
        static ActionResult withMessage(int value, boolean changed, String message) {
            return new ActionResult(true, false, false, value, 0, false, message);
        }

        /**
         * Sets amount to 1 and stores its boolean argument in changed; solved stays false.
         */
        static ActionResult withStatus(int value, boolean changed, String message) {
            return new ActionResult(true, false, false, value, 1, changed, message);
        }
    }
}
