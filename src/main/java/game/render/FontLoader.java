/*
 * Builds the game's HUD BitmapFont. It first tries to rasterize a monospaced TrueType file at size
 * 9 from a fixed list of bundled and system paths, and falls back to libGDX's built-in bitmap font
 * when none loads. Either font then goes through configureFont, which applies per-OS scale factors
 * and adds one pixel of advance per glyph. It also shrinks the scale when a sample string runs
 * wider than 192 pixels, and rebuilds the glyph texture as pure white or transparent pixels.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class FontLoader {
  private static final int BASE_FONT_SIZE = 9;
  private static final String FONT_CHARS = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";

  private FontLoader() {
  }

  /**
   * Returns the TrueType font when loadSystemFont succeeds. Otherwise it configures the built-in
   * libGDX font with the same OS scale and switches its page texture to nearest filtering so
   * scaled pixels stay sharp.
   */
  public static BitmapFont createDefaultFont() {
    BitmapFont ttf = loadSystemFont();
    float scaleX = getScaleX();
    float scaleY = getScaleY();
    if (ttf != null) {
      return ttf;
    }
    BitmapFont bmp = new BitmapFont();
    configureFont(bmp, scaleX, scaleY);
    if (bmp.getRegion() != null && bmp.getRegion().getTexture() != null) {
      bmp.getRegion().getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
    }
    return bmp;
  }

  public static BitmapFont loadSystemFont() {
    float scaleX = getScaleX();
    float scaleY = getScaleY();
    List<FileHandle> candidates = getFontCandidates();
    // Candidates are tried in list order, and the first file that exists and generates a non-null
    // font wins. Any exception during generation moves on to the next path.
    for (FileHandle file : candidates) {
      if (!file.exists()) {
        continue;
      }
      FreeTypeFontGenerator generator = null;
      try {
        generator = new FreeTypeFontGenerator(file);
        FreeTypeFontGenerator.FreeTypeFontParameter params = new FreeTypeFontGenerator.FreeTypeFontParameter();
        params.size = BASE_FONT_SIZE;
        // Mono glyphs with nearest min and mag filtering keep the small 9px raster crisp once it
        // is scaled by roughly two.
        params.mono = true;
        params.hinting = FreeTypeFontGenerator.Hinting.AutoFull;
        params.magFilter = Texture.TextureFilter.Nearest;
        params.minFilter = Texture.TextureFilter.Nearest;
        params.characters = FONT_CHARS;
        BitmapFont font = generator.generateFont(params);
        if (font != null) {
          configureFont(font, scaleX, scaleY);
          // This runs after configureFont, so the filter is set on whatever textures the regions
          // hold after whitening.
          com.badlogic.gdx.utils.Array<TextureRegion> regions = font.getRegions();
          if (regions != null) {
            for (TextureRegion region : regions) {
              if (region != null && region.getTexture() != null) {
                region.getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
              }
            }
          }
          return font;
        }
      } catch (Exception ignored) {
        // Try next candidate.
      } finally {
        // The generator is disposed after every attempt, successful or not, because the generated
        // font keeps its own textures.
        if (generator != null) {
          generator.dispose();
        }
      }
    }
    return null;
  }

  private static List<FileHandle> getFontCandidates() {
    List<FileHandle> candidates = new ArrayList<>();
    // The bundled asset comes first, then Windows paths, then common Linux locations. Paths absent
    // on this machine are skipped by the exists check.
    candidates.add(Gdx.files.internal("fonts/ui_pixel.ttf"));
    candidates.add(Gdx.files.absolute("C:/Windows/Fonts/lucon.ttf"));
    candidates.add(Gdx.files.absolute("C:/Windows/Fonts/consola.ttf"));
    candidates.add(Gdx.files.absolute("C:/Windows/Fonts/consolab.ttf"));
    candidates.add(Gdx.files.absolute("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf"));
    candidates.add(Gdx.files.absolute("/usr/share/fonts/truetype/liberation2/LiberationMono-Regular.ttf"));
    candidates.add(Gdx.files.absolute("/usr/share/fonts/truetype/ubuntu/UbuntuMono-R.ttf"));
    candidates.add(Gdx.files.absolute("/usr/share/fonts/TTF/DejaVuSansMono.ttf"));
    return candidates;
  }

  /**
   * Order matters: the scale is set first, so fitFontToWidth measures at the final scale and with
   * the widened advances. Whitening runs last, on the finished regions.
   */
  public static void configureFont(BitmapFont font, float scaleX, float scaleY) {
    font.setUseIntegerPositions(true);
    font.getData().setScale(scaleX, scaleY);
    widenSpaces(font, 1);
    fitFontToWidth(font, scaleX, scaleY);
    whitenFont(font);
  }

  private static void fitFontToWidth(BitmapFont font, float scaleX, float scaleY) {
    GlyphLayout layout = new GlyphLayout(font, "Cheat Commands");
    // Text that already fits within 192 pixels, or measures zero, keeps the plain OS scale.
    if (layout.width <= 0f || layout.width <= 192f) {
      return;
    }
    // Example: a 240px measurement gives 192 / 240 = 0.8, so both axes shrink to 80%. A 400px
    // measurement gives 0.48, which the clamp raises to 0.54.
    float fitScale = MathUtils.clamp(192f / layout.width, 0.54f, 1.0f);
    font.getData().setScale(scaleX * fitScale, scaleY * fitScale);
  }

  public static float getScaleX() {
    // Linux gets smaller factors than other systems on both axes.
    return isLinux() ? 1.9516001f : 2.38f;
  }

  public static float getScaleY() {
    return isLinux() ? 1.64f : 2.00f;
  }

  private static boolean isLinux() {
    // A missing property yields an empty string, so the non-Linux scales apply.
    String os = System.getProperty("os.name", "");
    return os != null && os.toLowerCase(Locale.ROOT).contains("linux");
  }

  private static void setNearestFilter(BitmapFont font) {
    com.badlogic.gdx.utils.Array<TextureRegion> regions = font.getRegions();
    if (regions == null) {
      return;
    }
    for (TextureRegion region : regions) {
      if (region != null && region.getTexture() != null) {
        region.getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
      }
    }
  }

  /**
   * Only the first region's texture is read, but its replacement is installed on every region and
   * on the font's main region.
   */
  private static void whitenFont(BitmapFont font) {
    com.badlogic.gdx.utils.Array<TextureRegion> regions = font.getRegions();
    if (regions == null || regions.size == 0) {
      return;
    }
    TextureRegion region = regions.first();
    if (region == null || region.getTexture() == null) {
      return;
    }
    Texture texture = region.getTexture();
    TextureData textureData = texture.getTextureData();
    if (textureData == null) {
      return;
    }
    try {
      if (!textureData.isPrepared()) {
        textureData.prepare();
      }
      Pixmap source = textureData.consumePixmap();
      if (source == null) {
        return;
      }
      Pixmap whitened = new Pixmap(source.getWidth(), source.getHeight(), Pixmap.Format.RGBA8888);
      for (int y = 0; y < source.getHeight(); y++) {
        for (int x = 0; x < source.getWidth(); x++) {
          // getPixel returns RGBA8888, so the low byte is alpha.
          int alpha = source.getPixel(x, y) & 0xFF;
          // Alpha of 120 or more becomes opaque white (-1 has all bits set), and anything lower
          // becomes fully transparent. Anti-aliased edges turn into hard pixels, and the font
          // colour alone tints the glyphs.
          int bright = alpha >= 120 ? -1 : 0;
          whitened.drawPixel(x, y, bright);
        }
      }
      Texture whitenedTexture = new Texture(whitened);
      whitenedTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
      for (TextureRegion item : regions) {
        if (item != null) {
          item.setTexture(whitenedTexture);
        }
      }
      if (font.getRegion() != null) {
        font.getRegion().setTexture(whitenedTexture);
      }
      // The source pixmap is disposed only when the texture data reports the caller owns it. The
      // old texture is freed only after every region points at the new one.
      if (textureData.disposePixmap()) {
        source.dispose();
      }
      whitened.dispose();
      texture.dispose();
    } catch (Exception ignored) {
      // Keep original font texture if pixel operations fail.
    }
  }

  private static void widenSpaces(BitmapFont font, int extraPixels) {
    BitmapFont.BitmapFontData data = font.getData();
    for (int code = 32; code < 256; code++) {
      BitmapFont.Glyph glyph = data.getGlyph((char) code);
      if (glyph == null) {
        continue;
      }
      // Each glyph from code 32 to 255 that exists gains one pixel of advance, and the space gains
      // max(1, extraPixels). With the 1 that configureFont passes, a space also gains exactly one.
      int boost = glyph.id == 32 ? Math.max(1, extraPixels) : 1;
      glyph.xadvance += boost;
    }
  }
}
