package game.render;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

/**
 * Coordinates two hazard hands and a picker drawn over everything. It delegates the mechanics of each hand to the
 * dedicated {@link HazardUpdater} / {@link HazardPainter} / {@link HazardController} classes.
 *
 * <p>Game-level effects are supplied as callbacks.
 */

public final class RoomController {
	/** Sentinel returned by {@link #tryPick} when no choice is made. */
	private static int CHOICE_NONE = Integer.MIN_VALUE;

	/** Left-hand state (door puzzle). */
	public final HazardSlot leftHand = new HazardSlot(1, 2, 3, 4);
	/** Right-hand state. */
	public final HazardSlot rightHand = new HazardSlot(1, 2, 0, 3);

	public final HazardPainter doorPanel;
	private final PuzzleChooser picker = new PuzzleChooser();

	public final HazardUpdater interactor;
	public final HazardController solver;
	private final Supplier<GameObject> playerSupplier;
	public final long seed;

	/** True while the picker is offered so a click on it isn't treated as a world tap. */
	public boolean active;

	/**
	 * Creates the hazard layout controller. The layout values and the seed argument are not used; the panel is
	 * built with fixed dimensions.
	 *
	 * @param fitForPanel text-fit callback for the panel.
	 * @param measureText text measurer for the panel.
	 * @param playerSupplier current player GameObject (may be null).
	 * @param seedSupplier seed source handed to the controller.
	 * @param onDoorSolved callback handed to the puzzle handlers.
	 */
	public RoomController(float doorPanelX, float doorPanelY, float doorPanelW, float doorPanelH, float cellSize,
			float cellGap, float barH, float barPad, float solverCellSize, long worldSeed,
			PanelText.TextFitter fitForPanel,
			PanelText.TextMeasurer measureText,
			Supplier<GameObject> playerSupplier, LongSupplier seedSupplier,
			Consumer<GameObject> onDoorSolved) {
		// The seed is fixed here and does not depend on worldSeed, so every door draw mixes in the
		// same constant.
		this.seed = 1540439959L;
		this.playerSupplier = playerSupplier;
		this.doorPanel = new HazardPainter(
				10.0F, 420.0F, 248.0F, 28.0F, 6.0F, 16.0F, 0.52F,
				fitForPanel, measureText);
		// The method references below are bound to leftHand and rightHand, which field
		// initializers have already set before this body runs.
		HazardDispatcher resolver = new HazardDispatcher(
				28.0F,
				6.0F,
				1.2F,
				1540439959L,
				leftHand::close,
				onDoorSolved,
				rightHand::close);
		// Only the left hand's close is given to the updater, while the resolver can close either
		// hand.
		this.interactor = new HazardUpdater(
				1.2F, 2.1F,
				leftHand::close, onDoorSolved);
		this.solver = new HazardController(doorPanel, resolver, playerSupplier, seedSupplier);
	}

	/** Clears both hands and hides the picker. */
	public void reset() {
		// Clearing both hands also withdraws the picker, so a later click is treated as a world
		// tap.
		leftHand.reset();
		rightHand.reset();
		active = false;
	}

	/** Begins the door puzzle: the left hand becomes active. */
	public void interactDoor(GameObject door, long seedForDraw) {
		// Non-door objects are ignored, and the left hand stays as it was.
		if (door == null) return;
		if (door.kind != EntityType.PUZZLE_DOOR) return;
		// The puzzle seed depends on the draw seed, this controller's fixed seed, the door id and
		// the door depth (its puzzle mode), so changing any of them changes the seed passed to open.
		long seed = Hashing.hash(seedForDraw ^ this.seed, door.id, door.depth);
		leftHand.open(door.id, door.depth, seed);
	}

	/** Lets go of the left hand's door puzzle. */
	public void releaseLeftHand() {
		leftHand.close();
	}

	/** Opens the right hand in the given mode and hides the picker. */
	public void onRightInput(int mode, long seedVal) {
		// Opening the right hand withdraws the picker first, so one click cannot both pick and
		// open.
		active = false;
		// The right hand uses id -1 because it is not tied to a door.
		rightHand.open(-1L, mode, seedVal);
	}

	/** Lets go of the right hand's puzzle. */
	public void releaseRightHand() {
		rightHand.close();
	}

	/** Offers the picker. */
	public void enable() {
		active = true;
	}

	/** Hides the picker. */
	public void disable() {
		active = false;
	}

	/**
	 * Tests whether a screen click hits the picker; on a hit, consumes the choice and returns the chosen id.
	 *
	 * @return the chosen id, {@link #CHOICE_NONE} for no selection, or {@link #CHOICE_NONE} when the click missed
	 *         the picker (caller should treat it as a world tap).
	 */
	public int tryPick(int mx, int my, ScreenLayout layout) {
		// When the picker is not offered, every click is passed on as a world tap.
		if (!active) return CHOICE_NONE;
		// If no layout is available, the click counts as a miss and the picker stays offered.
		if (!picker.layout(layout)) return CHOICE_NONE;
		int choice = picker.rowAt(mx, my);
		// A row hit uses up the picker; it has to be offered again before the next pick.
		if (choice != CHOICE_NONE) {
			active = false;
			return choice;
		}
		// A click inside the picker but on no row keeps it offered, and a click outside withdraws
		// it. Both cases return CHOICE_NONE, so callers check isActive() to tell them apart.
		if (!picker.contains(mx, my)) active = false;
		return CHOICE_NONE;
	}

	/** Advances the right-hand state. */
	public void update(float dt) {
		interactor.tick(rightHand, dt);
	}

	/** Finishes the right hand when idle and advances the left-hand state. */
	public void onHandInput(boolean leftDown, Player pl, float armX, float armY) {
		// The right hand is finished before the left-hand update, and releasing the button also
		// withdraws the picker.
		HazardUpdater.finishIfIdle(rightHand, leftDown);
		if (!leftDown) {
			active = false;
		}
		// The player is only looked up while the left hand is active, so the updater gets null
		// otherwise.
		GameObject player = leftHand.active ? getPlayer() : null;
		interactor.update(leftHand, player, pl, armX, armY);
	}

	/** Forwards a left-hand input to the controller. */
	public void onSolverInput(int gx, int gy, boolean ghost, float armX, float armY) {
		solver.handleRelease(leftHand, gx, gy, ghost, armX, armY);
	}

	/** Forwards a right-hand drag to the controller. */
	public void onSolverDrag(boolean leftDown, int previousGX, int previousGY, boolean shouldFlip, float armX,
			float armY) {
		solver.handleFlip(rightHand, leftDown, previousGX, previousGY, shouldFlip, armX, armY);
	}

	public boolean trySolverPress(int previousGX, int previousGY, boolean shouldFlip, float armX, float armY) {
		return solver.handleTap(leftHand, previousGX, previousGY, shouldFlip, armX, armY);
	}

	public boolean trySolverRelease(int previousGX, int previousGY, boolean shouldFlip, float armX, float armY) {
		return solver.handleSwipe(rightHand, previousGX, previousGY, shouldFlip, armX, armY);
	}

	public boolean trySolverHover(int previousGX, int previousGY, float armX, float armY) {
		return solver.hitTest(leftHand, previousGX, previousGY, armX, armY);
	}

	/** Draws the picker while it is offered and its layout is available. */
	public void drawPicker(boolean itemsMode, ScreenLayout layout, ShapeRenderer shapes, SpriteBatch batch,
			BitmapFont font, OrthographicCamera camera, float mx, float my, int invTheme, int iconSprite) {
		if (active && itemsMode && picker.layout(layout)) {
			picker.render(shapes, batch, font, camera, mx, my, invTheme, iconSprite);
		}
	}

	/** Draws the left hand, or closes it when there is no current object or it is marked opened. */
	public void drawLeftHand(boolean leftDown, ShapeRenderer shapes, SpriteBatch batch, BitmapFont font,
			OrthographicCamera camera, float mx, float my, int invTheme, int iconSprite) {
		// This is checked before the supplier is called, so inactive frames never query the
		// player.
		if (!leftHand.active || !leftDown) return;
		GameObject door = getPlayer();
		// Drawing has a side effect: it closes the left hand as soon as the supplied object is
		// missing or opened.
		if (door == null || door.opened) {
			leftHand.close();
			return;
		}
		doorPanel.draw(shapes, batch, font, camera, leftHand, invTheme, iconSprite, mx, my);
	}

	/** Draws the right hand while it is active. */
	public void drawRightHand(boolean leftDown, boolean targetsPicker, ShapeRenderer shapes, SpriteBatch batch,
			BitmapFont font, OrthographicCamera camera, float mx, float my, int invTheme, int iconSprite) {
		// Nothing is drawn while the pointer targets the picker, so the picker is not covered.
		if (rightHand.active && leftDown && !targetsPicker) {
			doorPanel.draw(shapes, batch, font, camera, rightHand, invTheme, iconSprite, mx, my);
		}
	}

	public boolean isLeftActive() {
		return leftHand.active;
	}

	public long getLeftTime() {
		return leftHand.startTime;
	}

	public boolean isRightActive() {
		return rightHand.active;
	}

	/** True when the right hand is active with type 5. */
	public boolean isRightTypeFive() {
		return rightHand.active && rightHand.type == 5;
	}

	/** True while the picker is offered. */
	public boolean isActive() {
		return active;
	}

	public GameObject getPlayer() {
		// A null supplier acts like a missing player.
		return playerSupplier == null ? null : playerSupplier.get();
	}
}
