/*
 * Tests a keycode against libGDX input, returning true only on the frame that key was first
 * pressed.
 */
package game.render;

import com.badlogic.gdx.Gdx;

import java.util.function.IntPredicate;

public final class KeyJustPressedPredicate implements IntPredicate {
    private Game game;

    KeyJustPressedPredicate(Game game) {
        this.game = game;
    }
    @Override public final boolean test(int keycode) { return Gdx.input.isKeyJustPressed(keycode); }
}
