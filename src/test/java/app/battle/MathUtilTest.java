/*
 * Checks that MathUtil.steerToward returns 10 when its fourth argument is 9 or 11.
 */
package app.battle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilTest
{
	@Test
	public void steeringOneUnitAwayReachesTheTarget()
	{
		assertEquals(10, MathUtil.steerToward(5, 0, 10, 9, 10));
		assertEquals(10, MathUtil.steerToward(5, 0, 10, 11, 10));
	}
}
