/*
 * Passes the scroll and typed-character callbacks on to two listeners supplied at construction.
 * All other input events keep InputAdapter's default handling.
 */
package game.render;

import com.badlogic.gdx.InputAdapter;

/**
 * Forwards scroll and typed-character events to optional listeners.
 */
public final class InputForwarder extends InputAdapter {

    @FunctionalInterface
    public interface ScrollListener {
        boolean handle(float amountX, float amountY);
    }

    @FunctionalInterface
    public interface TypedCharListener {
        boolean handle(char character);
    }

    private final ScrollListener scrollListener;
    private final TypedCharListener charListener;

    public InputForwarder(ScrollListener scrollListener, TypedCharListener charListener) {
        this.scrollListener = scrollListener;
        this.charListener = charListener;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        // With a null listener this returns false, which marks the event as unhandled. The same
        // applies to keyTyped.
        return scrollListener != null && scrollListener.handle(amountX, amountY);
    }

    @Override
    public boolean keyTyped(char character) {
        return charListener != null && charListener.handle(character);
    }
}
