/*
 * Immutable holder for resolved audio settings: on/off switches and volumes for master output,
 * effects, menu music and gameplay music, plus the chosen menu and gameplay themes. The
 * constructor stores each value as given except the two themes, where null is replaced by a fixed
 * default, so neither theme field is ever null.
 */
package game.render;

public final class AudioConfig {
   public final boolean audioEnabled;
   public final float masterVolume;
   public final boolean effectsEnabled;
   public final float effectsVolume;
   public final boolean menuMusicEnabled;
   public final float menuMusicVolume;
   public final MusicTrack menuMusicTheme;
   public final boolean gameplayMusicEnabled;
   public final float gameplayMusicVolume;
   public final Scenario gameplayMusicTheme;

   public AudioConfig(
      boolean audioEnabled,
      float masterVolume,
      boolean effectsEnabled,
      float effectsVolume,
      boolean menuMusicEnabled,
      float menuMusicVolume,
      MusicTrack menuMusicTheme,
      boolean gameplayMusicEnabled,
      float gameplayMusicVolume,
      Scenario gameplayMusicTheme
   ) {
      this.audioEnabled = audioEnabled;
      this.masterVolume = masterVolume;
      this.effectsEnabled = effectsEnabled;
      this.effectsVolume = effectsVolume;
      this.menuMusicEnabled = menuMusicEnabled;
      this.menuMusicVolume = menuMusicVolume;
      // Volumes are not clamped here; loadAudioConfig clamps them to [0, 1] before constructing.
      this.menuMusicTheme = menuMusicTheme == null ? MusicTrack.ORIGINAL_SIGNAL : menuMusicTheme;
      this.gameplayMusicEnabled = gameplayMusicEnabled;
      this.gameplayMusicVolume = gameplayMusicVolume;
      this.gameplayMusicTheme = gameplayMusicTheme == null ? Scenario.JUNGLE_WARFARE : gameplayMusicTheme;
   }
}
