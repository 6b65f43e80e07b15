/*
 * Sums red, green and blue tint from hit, repair and credit effects into a Tint whose channels are
 * floored at 0.
 */
package game.render;

public final class TintCalculator{

	public static final class Tint{
		public final float tintRed;
		public final float tintGreen;
		public final float tintBlue;
		
		Tint(float red, float green, float blue){
			this.tintRed = Math.max(0f, red);
			this.tintGreen = Math.max(0f, green);
			this.tintBlue = Math.max(0f, blue);
		}
		
		public boolean hasTint(){
			return this.tintRed > 0.0001f || this.tintGreen > 0.0001f || this.tintBlue > 0.0001f;
		}
	}
	
	private TintCalculator(){
	}
	
	public static Tint compute(
			boolean hit,
			float hitTimer,
			float damagePulse,
			float upgradeGlow,
			float repairGlow,
			float repairGlowMax,
			float creditGlowMax,
			float creditGlow,
			float sandGlow,
			float sandGlowMax
	){
		float r = 0f, g = 0f, b = 0f;
		
		if(hit){
			// Red fades linearly over a hitTimer of 5: 0 gives 0.56, 2.5 gives 0.28, and 5 or more
			// gives 0.
			float a = hitTimer / Math.max(0.0001f, 5f);
			a = 1f - clamp01(a);
			r += 0.56f * a;
		}
		
		if(repairGlow > 0f){
			float p = repairGlow / Math.max(0.0001f, 0.22f);
			// Glow is not clamped: 0.22 gives the full 0.32 green, 0.11 gives 0.232, and larger
			// values go past full strength.
			float a = 0.45f + 0.55f * p;
			
			g += 0.32f * a;
		}
		
		if(creditGlow > 0f){
			float p = creditGlow / Math.max(0.0001f, 0.22f);
			float a = 0.45f + 0.55f * p;
			
			b += 0.28f * a;
		}
		
		return new Tint(r, g, b);
	}
	
	private static float clamp01(float v){
		return Math.max(0f, Math.min(1f, v));
	}
}
