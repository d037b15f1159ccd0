/*
 * Eases an int or float value from start to end over length time units, holding start before time
 * 0 and end from length on. Both overloads add a sine term scaled by amplitude to the linear
 * fraction, then clamp the result into the span between start and end.
 */
package ralrarex.android.easing;

import ralrarex.android.graphics.math.Geometry;

public final class Interpolation
{
	public static int interpolate(int start, int end, int length, int time, int amplitude)
	{
		if (time < 0)
		{
			return start;
		}
		if (time >= length)
		{
			return end;
		}

		// 補間値の計算
		float normalizedTime = (float)time / (float)length;
		// The pi factors cancel, so Geometry.sin receives normalizedTime * 180; amplitude is
		// divided by 314.15927, so amplitude 0 gives plain linear output, e.g. 0 to 100 at time 5
		// of 10 yields 50.
		float sineValue = Geometry.sin(normalizedTime * 3.1415927F * 180.0F / 3.1415927F);
		float t = normalizedTime + sineValue * ((float)amplitude / 314.15927F);
		// The int cast truncates toward zero before clamping.
		int result = (int)((float)start + (float)(end - start) * t);

		// クランプ
		if (start < end)
		{
			if (result < start)
			{
				result = start;
			}
			if (result > end)
			{
				return end;
			}
		}
		else
		{
			if (result > start)
			{
				result = start;
			}
			if (result < end)
			{
				return end;
			}
		}

		return result;
	}

	public static float interpolate(float start, float end, float length, float time, float amplitude)
	{
		if (time < 0.0F)
		{
			return start;
		}
		if (time >= length)
		{
			return end;
		}

		// 補間値の計算
		float t = time / length;
		float sineValue = Geometry.sin(t * 3.1415927F * 180.0F / 3.1415927F);
		t += sineValue * (amplitude / 314.15927F);
		float result = start + (end - start) * t;

		// クランプ
		if (start < end)
		{
			if (result < start)
			{
				result = start;
			}
			if (result > end)
			{
				return end;
			}
		}
		else
		{
			if (result > start)
			{
				result = start;
			}
			if (result < end)
			{
				return end;
			}
		}

		return result;
	}
}
