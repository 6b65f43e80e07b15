/*
 * Mutable hand record holding the held object's id and last frame's action flag. Any negative id
 * means the hand is empty.
 */
package game.render;

public final class HandState {
    public long heldId = -1L;
    public boolean pending = false;

    public long getHeldId() { return heldId; }

    public boolean isHolding() { return heldId >= 0L; }

    public void setHeldId(long id) { this.heldId = id; }

    public void clearHeld() { this.heldId = -1L; }

    public boolean getPending() { return pending; }

    public void setPending(boolean value) { this.pending = value; }

    public void reset() {
        heldId = -1L;
        pending = false;
    }
}
