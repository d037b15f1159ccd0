/*
 * Takes the angle in degrees, so sin(90) returns 1.
 */
package ralrarex.android.graphics.math;

/** Trigonometry in degrees. */
public final class Geometry
{
	public static float sin(float degrees)
	{
		return (float)Math.sin(Math.toRadians(degrees));
	}
}
