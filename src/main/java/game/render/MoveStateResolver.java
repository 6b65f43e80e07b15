/*
 * Turns left, right and press flags into a MoveStateHolder holding two exclusive direction
 * booleans and an int state from MoveState.
 */
package game.render;

public final class MoveStateResolver {
    private MoveStateResolver() {
    }

    private static MoveStateHolder createState(boolean left, boolean right, boolean justPressed, boolean held) {
        MoveStateHolder result = new MoveStateHolder(false, false, MoveState.STATE_NONE);
        applyState(left, right, justPressed, held, result);
        return result;
    }

    /**
     * Writes into the caller's holder, and a null holder does nothing. Holding both directions
     * sets both moving flags false. State checks run in order: a press without hold gives
     * STATE_PRESS. A press with hold is decided by left first, then right, else STATE_NONE.
     * Without a press, a left-only hold gives STATE_LEFT, and every other case stays STATE_NONE.
     */
    public static void applyState(boolean left, boolean right, boolean justPressed, boolean held, MoveStateHolder out) {
        if (out == null) return;

        boolean movingLeft = left && !right;
        boolean movingRight = right && !left;
        int state = MoveState.STATE_NONE;

        if (justPressed && !held) {
            state = MoveState.STATE_PRESS;
        } else if (justPressed) {
            if (left) {
                state = MoveState.STATE_RIGHT;
            } else if (right) {
                state = MoveState.STATE_RELEASE;
            }
        } else if (!justPressed && held && left && !right) {
            state = MoveState.STATE_LEFT;
        }

        out.movingLeft = movingLeft;
        out.movingRight = movingRight;
        out.state = state;
    }

    // Int-backed state constants.
    public static final class MoveState {
        /**
         * Values start at 1, not 0.
         */
        public static final int STATE_NONE = 1;
        public static final int STATE_LEFT = 2;
        public static final int STATE_RIGHT = 3;
        public static final int STATE_PRESS = 4;
        public static final int STATE_RELEASE = 5;
        private static final int[] STATE_VALUES = MoveState.allStates();

        /**
         * Returns a copy so callers cannot change the shared array.
         */
        public static int[] values() {
            return STATE_VALUES.clone();
        }

        private MoveState(String name, int ordinal) {
        }

        private static int[] allStates() {
            return new int[]{STATE_NONE, STATE_LEFT, STATE_RIGHT, STATE_PRESS, STATE_RELEASE};
        }
    }

    public static final class MoveStateHolder {
        public boolean movingLeft;
        public boolean movingRight;
        public int state;

        public MoveStateHolder(boolean movingLeft, boolean movingRight, int state) {
            this.movingLeft = false;
            this.movingRight = false;
            this.state = state;
        }
    }
}
