package game;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

/** The game application that the launcher starts. */
public class MainApp extends ApplicationAdapter {
    /** Read by CrashReporter's emergency save: the running game's world and player. */
    private Object world;
    private Object player;
    /** False until a run has started, so the emergency save skips menus. */
    private boolean runStartedForPersistence;

    @Override
    public void render() {
        Gdx.gl.glClearColor(0.05f, 0.05f, 0.07f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /** Called by CrashReporter's emergency save once a run holds a world and a player. */
    private void saveGameToDefaultSlot() {
    }
}
