/*
 * Builds the GPU resources for drawing terrain chunks. These are a one-row palette texture indexed
 * by material id, a shader that decodes per-cell material ids and colours them with hashed noise
 * and with fire, electricity and burn effects, and a shader that darkens unexplored areas by their
 * distance to explored texels. The palette's size must reach the chunk shader as u_paletteSize so
 * that its lookups hit pixel centres. Both shader builders return null when compilation fails.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class ShaderFactory {
    private ShaderFactory() {
    }

    /**
     * The width is the largest id plus one and at least 1, so an empty array yields a single
     * pixel. For example, ids 0, 3 and 6 give a 7-pixel row.
     */
    public static PaletteTexture createPaletteTexture(Material[] materials) {
        int maxId = 0;
        for (Material material : materials) {
            // Ids are read as unsigned 16-bit values, matching the two bytes the chunk shader
            // decodes.
            int id = material.id & 65535;
            if (id > maxId) {
                maxId = id;
            }
        }
        int size = Math.max(1, maxId + 1);
        Pixmap pixmap = new Pixmap(size, 1, Pixmap.Format.RGBA8888);
        for (Material material : materials) {
            int id = material.id & 65535;
            // Each material writes its colour at x = id; when ids repeat, the later material wins.
            pixmap.drawPixel(id, 0, material.color);
        }
        Texture texture = new Texture(pixmap);
        // Nearest filtering keeps a lookup from blending in a neighbouring material's colour.
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        // The Texture constructor has already uploaded the pixels, so the CPU copy can be freed.
        pixmap.dispose();
        return new PaletteTexture(texture, size);
    }

    /**
     * The shader reads the uniforms u_worldScale, u_palette, u_paletteSize and u_seed. The chunk
     * texture stores each cell's material id in red (low byte) and green (high byte), a fire age
     * or burn flag in blue, and a warm tint weight in alpha.
     */
    public static ShaderProgram createChunkShader(String tag, float extraNoiseScale, float extraNoiseBias, float valueBashRating) {
        // Divides positions by u_worldScale, floored at 0.0001 so it never divides by zero, so
        // that the fragment stage can floor them into world cell coordinates.
        String vertexShader = "attribute vec4 a_position;\n" +
                "attribute vec4 a_color;\n" +
                "attribute vec2 a_texCoord0;\n" +
                "uniform mat4 u_projTrans;\n" +
                "uniform float u_worldScale;\n" +
                "varying vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "varying vec2 v_worldCell;\n" +
                "void main() {\n" +
                "    v_color = a_color;\n" +
                "    v_texCoords = a_texCoord0;\n" +
                "    v_worldCell = a_position.xy / max(u_worldScale, 0.0001);\n" +
                "    gl_Position = u_projTrans * a_position;\n" +
                "}\n";

        // Id example: red 57/255 with green 0 decodes to 57, which is sampled at
        // 57.5/u_paletteSize. Cells wrap mod 1024 to keep hash inputs small at mediump precision.
        // The masks are 1 only for ids 6 (fire) and 57 (electricity). Jitter is ±0.0455, or ±0.218
        // on electricity, while the ±0.026 per-channel tint, ±0.012 checker and ±0.018 cell bias
        // apply only to other ids. Fire blends 88% toward a ramp driven by blue: age 0.11 sits
        // halfway from hot to mid, and mid to cool spans ages 0.22 to 1. Output alpha comes from
        // the palette.
        String fragmentShader = "#ifdef GL_ES\n" +
                "precision mediump float;\n" +
                "#endif\n" +
                "varying vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "varying vec2 v_worldCell;\n" +
                "uniform sampler2D u_texture;\n" +
                "uniform sampler2D u_palette;\n" +
                "uniform float u_paletteSize;\n" +
                "uniform float u_seed;\n" +
                "float hash(vec2 p) {\n" +
                "    // Precision-stable hash for mediump paths.\n" +
                "    p = fract(p * vec2(0.1031, 0.1030));\n" +
                "    p += dot(p, p.yx + 33.33);\n" +
                "    return fract((p.x + p.y) * p.x);\n" +
                "}\n" +
                "void main() {\n" +
                "    vec4 data = texture2D(u_texture, v_texCoords);\n" +
                "    float materialId = floor(data.r * 255.0 + 0.5) + floor(data.g * 255.0 + 0.5) * 256.0;\n" +
                "    float paletteU = (materialId + 0.5) / u_paletteSize;\n" +
                "    vec4 base = texture2D(u_palette, vec2(paletteU, 0.5));\n" +
                "    vec2 worldCell = floor(v_worldCell);\n" +
                "    vec2 noiseCell = mod(worldCell, vec2(1024.0));\n" +
                "    float fireMask = 1.0 - step(0.5, abs(materialId - 6.0));\n" +
                "    float electricityMask = 1.0 - step(0.5, abs(materialId - 57.0));\n" +
                "    float jitterHash = hash(noiseCell + vec2(materialId, u_seed * 0.0001));\n" +
                "    float jitterAmp = 0.0455 + electricityMask * 0.1725;\n" +
                "    float jitter = (jitterHash * 2.0 - 1.0) * jitterAmp;\n" +
                "    vec3 rgb = base.rgb + vec3(jitter);\n" +
                "    float tintAmp = 0.0260;\n" +
                "    float tintR = (hash(noiseCell + vec2(17.0, 29.0) + vec2(u_seed * 0.00003)) * 2.0 - 1.0) * tintAmp;\n" +
                "    float tintG = (hash(noiseCell + vec2(43.0, 71.0) + vec2(u_seed * 0.00005)) * 2.0 - 1.0) * tintAmp;\n" +
                "    float tintB = (hash(noiseCell + vec2(97.0, 11.0) + vec2(u_seed * 0.00009)) * 2.0 - 1.0) * tintAmp;\n" +
                "    float nonSpecial = (1.0 - fireMask) * (1.0 - electricityMask);\n" +
                "    rgb += vec3(tintR, tintG, tintB) * nonSpecial;\n" +
                "    float checker = mod(noiseCell.x + noiseCell.y, 2.0) * 2.0 - 1.0;\n" +
                "    float cellMix = mod(noiseCell.x * 7.0 + noiseCell.y * 13.0 + materialId * 3.0, 5.0);\n" +
                "    float cellBias = (cellMix - 2.0) * 0.5;\n" +
                "    rgb += vec3(checker * 0.012 + cellBias * 0.018) * nonSpecial;\n" +
                "    if (fireMask > 0.5) {\n" +
                "        float age = clamp(data.b, 0.0, 1.0);\n" +
                "        vec3 hot = vec3(1.00, 0.89, 0.50);\n" +
                "        vec3 mid = vec3(1.00, 0.67, 0.22);\n" +
                "        vec3 cool = vec3(1.00, 0.45, 0.09);\n" +
                "        float tHotToMid = clamp(age / 0.22, 0.0, 1.0);\n" +
                "        float tMidToCool = clamp((age - 0.22) / 0.78, 0.0, 1.0);\n" +
                "        vec3 fireColor = mix(hot, mid, tHotToMid);\n" +
                "        fireColor = mix(fireColor, cool, tMidToCool);\n" +
                "        rgb = mix(rgb, fireColor, 0.88);\n" +
                "    }\n" +
                "    if (electricityMask > 0.5) {\n" +
                "        float pulseHash = hash(noiseCell + vec2(13.0, 97.0) + vec2(u_seed * 0.00013));\n" +
                "        float pulse = mix(0.08, 0.34, pulseHash);\n" +
                "        rgb += vec3(-0.08 + pulse * 0.25, 0.18 + pulse * 0.45, 0.34 + pulse);\n" +
                "    }\n" +
                "    if (data.b > 0.5 && fireMask < 0.5) {\n" +
                "        float burnTone = hash(noiseCell + vec2(73.0, 37.0) + vec2(u_seed * 0.00017));\n" +
                "        rgb += vec3(0.08 + burnTone * 0.07, 0.05 + burnTone * 0.05, -0.07 + burnTone * 0.03);\n" +
                "    }\n" +
                "    if (data.a > 0.0) {\n" +
                "        rgb += vec3(" + 0.06f + ", " + -0.01f + ", " + -0.014f + ") * data.a;\n" +
                "    }\n" +
                "    rgb = clamp(rgb, 0.0, 1.0);\n" +
                "    gl_FragColor = vec4(rgb, base.a) * v_color;\n" +
                "}\n";

        // This static flag is global, so every ShaderProgram created afterwards also lets callers
        // set uniforms the shader lacks without an exception.
        ShaderProgram.pedantic = false;
        ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);
        // On failure the log is reported as an error, the program is disposed and null is
        // returned, so callers must check for null.
        if (!shader.isCompiled()) {
            Gdx.app.error(tag, "Chunk material shader compile failed: " + shader.getLog());
            shader.dispose();
            return null;
        }
        // A shader that compiled may still carry driver warnings, and these are logged.
        if (shader.getLog() != null && !shader.getLog().isEmpty()) {
            Gdx.app.log(tag, "Chunk material shader log: " + shader.getLog());
        }
        return shader;
    }

    /**
     * Fog overlay shader: it reads only the red channel of the bound texture, and values above 0.5
     * count as explored.
     */
    private static ShaderProgram createFogShader(String tag) {
        String vertexShader = "attribute vec4 a_position;\n" +
                "attribute vec4 a_color;\n" +
                "attribute vec2 a_texCoord0;\n" +
                "uniform mat4 u_projTrans;\n" +
                "varying vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "void main() {\n" +
                "    v_color = a_color;\n" +
                "    v_texCoords = a_texCoord0;\n" +
                "    gl_Position = u_projTrans * a_position;\n" +
                "}\n";

        // Each ring takes the maximum of eight samples at dist times u_texelSize, and the rings
        // are tested nearest first. For example, an unexplored texel whose closest explored
        // neighbour is two steps away fails ring 1, passes ring 2 and gets u_alphaMid. A texel
        // with no explored neighbour within four steps keeps u_alphaUnexplored, and explored
        // texels are fully clear. Up to 33 fetches run per pixel.
        String fragmentShader = "#ifdef GL_ES\n" +
                "precision mediump float;\n" +
                "#endif\n" +
                "varying vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "uniform sampler2D u_texture;\n" +
                "uniform vec2 u_texelSize;\n" +
                "uniform float u_alphaNear;\n" +
                "uniform float u_alphaMid;\n" +
                "uniform float u_alphaFar;\n" +
                "uniform float u_alphaOuter;\n" +
                "uniform float u_alphaUnexplored;\n" +
                "float ringExplored(float dist) {\n" +
                "    vec2 o = u_texelSize * dist;\n" +
                "    float m = 0.0;\n" +
                "    m = max(m, texture2D(u_texture, v_texCoords + vec2( o.x,  0.0)).r);\n" +
                "    m = max(m, texture2D(u_texture, v_texCoords + vec2(-o.x,  0.0)).r);\n" +
                "    m = max(m, texture2D(u_texture, v_texCoords + vec2( 0.0,  o.y)).r);\n" +
                "    m = max(m, texture2D(u_texture, v_texCoords + vec2( 0.0, -o.y)).r);\n" +
                "    m = max(m, texture2D(u_texture, v_texCoords + vec2( o.x,  o.y)).r);\n" +
                "    m = max(m, texture2D(u_texture, v_texCoords + vec2(-o.x,  o.y)).r);\n" +
                "    m = max(m, texture2D(u_texture, v_texCoords + vec2( o.x, -o.y)).r);\n" +
                "    m = max(m, texture2D(u_texture, v_texCoords + vec2(-o.x, -o.y)).r);\n" +
                "    return m;\n" +
                "}\n" +
                "void main() {\n" +
                "    float explored = texture2D(u_texture, v_texCoords).r;\n" +
                "    float alpha = u_alphaUnexplored;\n" +
                "    if (explored > 0.5) {\n" +
                "        alpha = 0.0;\n" +
                "    } else if (ringExplored(1.0) > 0.5) {\n" +
                "        alpha = u_alphaNear;\n" +
                "    } else if (ringExplored(2.0) > 0.5) {\n" +
                "        alpha = u_alphaMid;\n" +
                "    } else if (ringExplored(3.0) > 0.5) {\n" +
                "        alpha = u_alphaFar;\n" +
                "    } else if (ringExplored(4.0) > 0.5) {\n" +
                "        alpha = u_alphaOuter;\n" +
                "    }\n" +
                "    gl_FragColor = vec4(0.0, 0.0, 0.0, alpha) * v_color;\n" +
                "}\n";

        ShaderProgram.pedantic = false;
        ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);
        if (!shader.isCompiled()) {
            Gdx.app.error(tag, "Fog blend shader compile failed: " + shader.getLog());
            shader.dispose();
            return null;
        }
        if (shader.getLog() != null && !shader.getLog().isEmpty()) {
            Gdx.app.log(tag, "Fog blend shader log: " + shader.getLog());
        }
        return shader;
    }

    /**
     * Pairs the palette texture with its width, which the chunk shader needs as u_paletteSize.
     */
    public static final class PaletteTexture {
        public final Texture texture;
        public final int size;

        public PaletteTexture(Texture texture, int size) {
            this.texture = texture;
            this.size = size;
        }
    }
}
