package game.render;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

// Plays sounds from a sound bank with cooldowns, distance attenuation and stereo pan
public final class SoundPlayer {

    // Sound bank that loads and holds the sounds
    public final SoundBank bank;
    // Minimum global ms between any sound
    private final long globalCooldown;
    // Minimum ms before same sound again
    private final long soundCooldown;
    /**
     * Fixed by the constructor: full volume within 2.4 units, a 0.03 floor from 84 units, vertical
     * offsets weighted 0.62, curve exponent 1.55, and full pan at 22 units horizontal.
     */
    private final float fullVolumeDistance;
    private final float silentDistance;
    private final float minVolume;
    private final float verticalScale;
    private final float falloffExponent;
    private final float panDistance;
    // Tracking when each sound was last played
    public final Map<String, Long> lastPlayTimes = new HashMap<>();
    // Last time any sound was played
    public long lastAnyPlayTime;

    /**
     * Creates sound player with soundbank and fixed settings.
     * Only the base folder is used; all other parameters are ignored
     * and the cooldown and falloff settings use built-in values.
     *
     * @param baseDir Folder with sound files
     * @param globalCooldown Ignored
     * @param soundCooldown Ignored
     * @param fullVolumeDistance Ignored
     * @param silentDistance Ignored
     * @param minVolume Ignored
     * @param verticalScale Ignored
     * @param falloffExponent Ignored
     * @param panDistance Ignored
     */
    public SoundPlayer(
        String baseDir,
        long globalCooldown,
        long soundCooldown,
        float fullVolumeDistance,
        float silentDistance,
        float minVolume,
        float verticalScale,
        float falloffExponent,
        float panDistance
    ) {
        // Creating sound bank
        this.bank = new SoundBank(baseDir);
        // Cooldowns
        this.globalCooldown = Math.max(0L, 10L);
        // Every constructor argument except baseDir is ignored. Each Math.max here compares two
        // constants, so globalCooldown is always 10 ms and soundCooldown 14 ms.
        this.soundCooldown = Math.max(0L, 14L);
        // Falloff behavior
        this.fullVolumeDistance = Math.max(0f, 2.4f);
        // Kept strictly above fullVolumeDistance so the divisor in computeAttenuation is never
        // zero. With these constants it is 84.
        this.silentDistance = Math.max(this.fullVolumeDistance + 0.001f, 84f);
        // Volume floor
        this.minVolume = MathUtils.clamp(0.03f, 0f, 1f);
        // Vertical scaling (through y)
        this.verticalScale = Math.max(0f, 0.62f);
        // Falloff shape
        this.falloffExponent = Math.max(0.01f, 1.55f);
        // Pan distance
        this.panDistance = Math.max(1f, 22f);
    }

    /**
     * Loads sounds through sound bank
     *
     * @param specs Weapon specifications
     * @param monsterNames Monster sound keys
     */
    public void loadSounds(Iterable<WeaponSpec> specs, String... monsterNames) {
        // Delegates to the bank. Cooldown and timestamp state is not touched.
        bank.preload(specs, monsterNames);
    }

    /**
     * Checks if sound exists
     *
     * @param soundName Sound key
     * @return true if available
     */
    public boolean hasSound(String soundName) {
        // Delegate lookup
        return bank.hasSound(soundName);
    }

    /**
     * Plays sound with spatial and timing checks
     *
     * @param soundName Sound key
     * @param x Source X
     * @param y Source Y
     * @param spatial Use distance attenuation
     * @param volumeMultiplier Extra volume scale
     * @param enableSfx Global SFX toggle
     * @param allowSpatial Local spatial toggle
     * @param listenerX Listener X
     * @param listenerY Listener Y
     * @param panEnabled Enable stereo pan
     * @param panX Listener pan X
     * @param panY Listener pan Y
     * @return true if played
     */
    public boolean playSound(
        String soundName,
        float x,
        float y,
        boolean spatial,
        float volumeMultiplier,
        boolean enableSfx,
        boolean allowSpatial,
        float listenerX,
        float listenerY,
        boolean panEnabled,
        float panX,
        float panY
    ) {
        // SFX disabled
        if (!enableSfx) {
            return false;
        }
        // Spatial disabled
        if (!allowSpatial) {
            // A false allowSpatial rejects every sound, not just spatial ones.
            return false;
        }
        // Non-positive listener values
        if (listenerX <= 0f) {
            // A listener coordinate of zero or below rejects the sound, even for non-spatial
            // playback. These values feed only the checks here and SoundBank.volumeFor;
            // attenuation and pan use panX and panY.
            return false;
        }
        if (listenerY <= 0f) {
            return false;
        }
        // Invalid sound name
        if (soundName == null || soundName.isEmpty()) {
            return false;
        }
        // Current time
        long now = TimeUtils.millis();

        // Combat sounds skipped global cooldown throttling
        boolean combat = CombatSoundNames.isCombatSoundName(soundName);

        // Non-combat global cooldown
        if (!combat) {
            // Combat sounds skip both cooldowns but still set lastAnyPlayTime below, so they hold
            // off the next non-combat sound for 10 ms. lastAnyPlayTime starts at 0, so the first
            // call always passes.
            if (now - lastAnyPlayTime < globalCooldown) return false;
        }

        // Last play time for this sound
        Long lastSame = lastPlayTimes.get(soundName);
        // Per-sound cooldown skipped for combat sounds
        if (!combat && lastSame != null) {
            // The same non-combat sound requested 10 ms after its last play is refused; at 14 ms
            // it passes.
            if (now - lastSame < soundCooldown) return false;
        }

        // Loading sound from sound bank
        Sound snd = bank.loadSound(soundName);
        // If missing, fail
        if (snd == null) {
            // Timestamps are written only after a successful play, so rejected or failed attempts
            // start no cooldown.
            return false;
        }

        // Base volume for this sound
        float base = SoundBank.volumeFor(soundName, listenerX, listenerY);
        // Clamp external volume multiplier
        float clamped = MathUtils.clamp(volumeMultiplier, 0f, 1f);
        // Final volume scale
        float volume = base * clamped;

        // Reject near-silent sounds
        if (volume <= 0.001f) {
            // volumeMultiplier is clamped to [0, 1], so it can only lower the base volume. A
            // multiplier of 0 always ends here.
            return false;
        }

        // Pan value
        float pan = 0f;
        // Spatial audio checks
        if (spatial) {
            // Skip if pan disabled
            if (panEnabled) {
                // Distance attenuation
                float atten = computeAttenuation(x, y, panX, panY);
                // Skip if inaudible
                if (atten <= 0.001f) {
                    return false;
                }
                // Apply volume attenuation
                volume *= atten;
                // Compute horizontal pan value
                float dx = x - panX;
                // Attenuation and pan apply only when spatial and panEnabled are both true.
                // Otherwise the sound plays centred with no distance falloff. A positive dx
                // (source right of the listener) pans right: dx = 11 gives 0.5, and any |dx| of 22
                // or more is clamped to full left or right.
                pan = dx / panDistance;
                pan = MathUtils.clamp(pan, -1f, 1f);
            }
        }

        // Determine pitch for sound
        float pitch = SoundBank.pitchFor(soundName);

        // Play sound
        long id = snd.play(volume, pitch, pan);
        // If play failed
        if (id < 0) {
            // Sound.play returns -1 when playback could not start.
            return false;
        }

        // Update global cooldown
        lastAnyPlayTime = now;
        // Update per-sound cooldown
        lastPlayTimes.put(soundName, now);
        // Success
        return true;
    }

    /**
     * Plays sound without any throttling or spatial logic
     * @param soundName Sound key
     * @param volume Volume value
     * @param pitch Pitch value
     * @param pan Stereo pan
     * @return true if playback started
     */
    public boolean playUnthrottled(String soundName, float volume, float pitch, float pan) {
        // Load requested sound
        Sound snd = bank.loadSound(soundName);
        // If sound missing, treat as failure
        if (snd != null) {
            // Play requested sound
            long id = snd.play(volume, pitch, pan);
            // If play succeeded
            if (id >= 0) {
                // Skips every check in playSound and writes no timestamp, so it never delays a
                // later playSound call. Volume, pitch and pan reach Sound.play as given.
                return true;
            } else {
                // Fail
                return false;
            }
        } else {
            // Fail
            return false;
        }
    }

    /**
     * Resets sound player state
     */
    public void reset() {
        // Dispose of all loaded sounds
        bank.dispose();
        // Clear per-sound cooldown tracking
        lastPlayTimes.clear();
        // Reset global cooldown tracking
        lastAnyPlayTime = 0L;
    }

    // Computes distance attenuation for spatial sound playback
    private float computeAttenuation(float srcX, float srcY, float listenerX, float listenerY) {
        // Horizontal distance from listener to source
        float dx = srcX - listenerX;
        // Vertical distance scaled by vertical attenuation factor
        float dy = (srcY - listenerY) * verticalScale;
        // Euclidean distance with scaled vertical axis
        float dist = (float)Math.sqrt(dx * dx + dy * dy);

        // At or within full-volume distance, no attenuation
        if (dist <= fullVolumeDistance) {
            // The vertical offset counts at 0.62 of its size, so a source 10 units straight above
            // is 6.2 away.
            return 1f;
        }
        // Beyond silent distance, clamp to minimum volume
        if (dist >= silentDistance) {
            // From 84 units outward the result stays at the 0.03 floor. Between 2.4 and 84 it
            // follows (1 - t)^1.55 rescaled into [0.03, 1]. At 43.2 units, t = 0.5 and the result
            // is about 0.36, so it never drops below 0.03.
            return minVolume;
        }

        // Normalised position between full volume and silent thresholds
        float t = (dist - fullVolumeDistance) / (silentDistance - fullVolumeDistance);
        // Clamp to [0, 1] for exponentiation
        t = MathUtils.clamp(t, 0f, 1f);
        // Apply falloff curve
        float factor = (float) Math.pow(1f - t, falloffExponent);
        // Lerp between min volume and 1 using the falloff factor
        return minVolume + (factor * (1f - minVolume));
    }
}
