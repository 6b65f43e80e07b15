/*
 * Stands in for the headless audio and records what the game asks of it. Each Sound made by
 * newSound appends a Play to plays when it is played. Each Music made by newMusic writes its file
 * path and volume into the shared fields. Tests read plays or ids for sounds and musicPath for the
 * current track.
 */
package game.render;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockMusic;
import com.badlogic.gdx.backends.headless.mock.audio.MockSound;
import com.badlogic.gdx.files.FileHandle;

import java.util.ArrayList;
import java.util.List;

/** The headless audio, recording every sound played and the music that is playing. */
public final class RecordingAudio extends MockAudio {
    /** A sound played: its id (the file name), volume and pitch. */
    public static final class Play {
        public final String id;
        public final float volume;
        public final float pitch;

        Play(String id, float volume, float pitch) {
            this.id = id;
            this.volume = volume;
            this.pitch = pitch;
        }
    }

    /**
     * Every play in call order; nothing here ever clears it.
     */
    public final List<Play> plays = new ArrayList<>();
    /** The file of the music playing, null when none; and its volume. */
    public String musicPath;
    public float musicVolume;

    public List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (Play play : plays) {
            ids.add(play.id);
        }
        return ids;
    }

    @Override
    public Sound newSound(FileHandle file) {
        // The id is the file name without extension, captured once when the sound is created.
        String id = file.nameWithoutExtension();
        return new MockSound() {
            @Override
            public long play(float volume, float pitch, float pan) {
                plays.add(new Play(id, volume, pitch));
                // Every play returns the same id, 1.
                return 1L;
            }
        };
    }

    @Override
    public Music newMusic(FileHandle file) {
        return new MockMusic() {
            @Override
            public void play() {
                musicPath = file.path();
            }

            @Override
            public void stop() {
                // Stopping clears musicPath only when this track is the one recorded, so stopping
                // an old track after a new one started keeps the new path.
                if (file.path().equals(musicPath)) {
                    musicPath = null;
                }
            }

            @Override
            public void setVolume(float volume) {
                musicVolume = volume;
            }
        };
    }
}
