/*
 * Routes the sound-effects player interface to the game's sound playback, passing each sound's id
 * and world position.
 */
package game.render;

public final class SoundPlayerAdapter implements SoundEffects.SoundPlayer {
    private Game game;

    SoundPlayerAdapter(Game game) {
        this.game = game;
    }
    @Override public final void play(String id, float x, float y) { game.playSound(id, x, y); }
    @Override public final void playWithPitch(String id, float x, float y, boolean positional, float pitchVariance) {
        game.playWithPitch(id, x, y, true, 0.82f);
    }
}
