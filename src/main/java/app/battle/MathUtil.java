/*
 * Numeric helpers for battle code: linear range mapping with optional clamping, a launch speed and
 * constant acceleration that make a jump of a given height, random indices, rectangle overlap
 * tests, grid offset tables and a whole-degree sine table. The jump helpers assume a path that
 * adds acceleration to velocity before moving; such a path rises exactly max_speed units in
 * duration ticks. The sine table and sin/cos fields are filled only by constructing a MathUtil,
 * which must happen before they or sineLookup are used.
 */
package app.battle;

import app.game.MainGame;
import ralrarex.android.math.vector.Vector3;

import java.util.Random;

public final class MathUtil {

  /**
   * Maps v linearly from x1..y1 onto x2..y2. With doClamp, a v beyond x1 gives x2 and a v beyond
   * y1 gives y2, for either direction of the input range; an empty input range gives x2.
   */
  public static float interpolate(float v, float x1, float y1, float x2, float y2, boolean doClamp) {
    float result;
    if (doClamp && ((v < x1 && x1 < y1) || (v > x1 && x1 > y1))) {
      return x2;
    }
    if (doClamp) {
      if ((v > y1 && x1 < y1) || (v < y1 && x1 > y1)) {
        return y2;
      }
    }
    result = x2;
    if (y1 - x1 != 0) {
      result += (v - x1) * (y2 - x2) / (y1 - x1);
    }
    return result;
  }

  /**
   * Launch speed for a rise of max_speed over duration ticks: 40 and 13 give 80/12, about 6.67. A
   * duration of 1 gives 0.
   */
  public static float rampSpeed(float max_speed, int duration) {
    if (duration == 1) {
      return 0;
    } else {
      return max_speed * 2 / (duration - 1);
    }
  }

  /**
   * Closed-form height after time ticks, with the peak at half the duration rounded down: speed
   * times time, plus acceleration times 1+2+…+time. For 40 and 26, time 13 gives 86.67 - 46.67 =
   * 40, and time 26 gives about -6.7.
   */
  public static float displacement(float max_speed, int duration, int time) {
    float mid = 0, mid_speed, mid_accel, c1, c2;
    if (duration % 2 == 0) {
      mid = (float) duration / 2;
    } else {
      mid = (float) (duration - 1) / 2;
    }
    mid_speed = rampSpeed(max_speed, (int) mid);
    mid_accel = accelerationAt(max_speed, (int) mid);
    c1 = mid_speed * time;
    c2 = mid_accel * time * (time + 1) / 2;
    return c1 + c2;
  }

  /**
   * Returns 0..max-1 for a positive max; abs folds negative remainders into range. A max of 0
   * throws ArithmeticException.
   */
  public static int randomIndex(int max) {
    return Math.abs(random.nextInt() % max);
  }

  // Moves one step from x2 toward y2, then interpolates over a range shortened to fit the remaining distance.
  public static int steerToward(int v, int x1, int y1, int x2, int y2) {
    int last;

    if ((v < x1 && x1 < y1) || (v > x1 && x1 > y1)) {
      return x2;
    } else if ((v > y1 && x1 < y1) || (v < y1 && x1 > y1)) {
      return y2;
    } else if (y1 - x1 == 0) {
      return x2;
    }

    last = x2;
    if (x2 != y2) {
      if (x2 < y2) {
        last = x2 + 1;
      } else if (x2 > y2) {
        last = x2 - 1;
      }
    }
    // The step already reached y2, so y2 is returned.
    if (Math.abs(last - y2) == 0) {
      return y2;
    }
    // For v 5 over 0..10 stepping from 8 toward 10, last is 9 and the range shrinks to 0..3, so v
    // past 3 returns 10; stepping from 0 leaves 0..10 and gives 1 + 5*9/10 = 5.
    if (y1 > x1) {
      y1 = MainGame.clampInt(x1 + (y2 - last) * 3, x1, y1);
      if (y1 - x1 == 0) { return x2; }
    }
    return interpolateInt(v, x1, y1, last, y2, true);
  }

  /**
   * The product is taken before dividing, so the fraction truncates toward zero;
   * interpolateInt(70, 0, 100, 1, 9, true) gives 1 + 560/100 = 6.
   */
  public static int interpolateInt(int v, int x1, int y1, int x2, int y2, boolean doClamp) {
    int result;
    if (doClamp && ((v < x1 && x1 < y1) || (v > x1 && x1 > y1))) {
      return x2;
    }
    if (doClamp) {
      if ((v > y1 && x1 < y1) || (v < y1 && x1 > y1)) {
        return y2;
      }
    }
    result = x2;
    if (y1 - x1 != 0) {
      result += (v - x1) * (y2 - x2) / (y1 - x1);
    }
    return result;
  }

  // The callers' other names for interpolateInt and interpolate.
  public static int mapRange(int v, int x1, int y1, int x2, int y2, boolean doClamp) {
    return interpolateInt(v, x1, y1, x2, y2, doClamp);
  }

  public static int scale(int v, int x1, int y1, int x2, int y2, boolean doClamp) {
    return interpolateInt(v, x1, y1, x2, y2, doClamp);
  }

  public static int easeValue(int v, int x1, int y1, int x2, int y2, boolean doClamp) {
    return interpolateInt(v, x1, y1, x2, y2, doClamp);
  }

  public static float interpolateFloat(int v, float x1, float y1, float x2, float y2, boolean doClamp) {
    return interpolate(v, x1, y1, x2, y2, doClamp);
  }

  /**
   * Both rectangles span from y - h up to y; touching edges count as overlapping.
   */
  public static boolean overlapsRect(
      float x1, float y1, float w1, float h1, float x2, float y2, float w2, float h2) {
    if (x1 + w1 < x2) { return false; }
    if (x1 > x2 + w2) { return false; }
    if (y1 < y2 - h2) { return false; }
    if (y1 - h1 > y2) { return false; }
    return true;
  }

  /**
   * With isTransformed the vertical test matches overlapsRect; otherwise each rectangle spans from
   * y to y + h. Touching edges count as overlapping.
   */
  public static boolean overlapsRectAligned(
      int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, boolean isTransformed) {
    if (x1 + w1 < x2) { return false; }
    if (x1 > x2 + w2) { return false; }
    if (isTransformed) {
      if (y1 < y2 - h2) { return false; }
      return y1 - h1 <= y2;
    } else {
      if (y1 + h1 < y2) { return false; }
      return y1 <= y2 + h2;
    }
  }

  /**
   * Acceleration paired with rampSpeed: after duration ticks the speed is 0 and the summed rise is
   * exactly max_speed. 40 and 13 give -80/156, about -0.513; durations 0 and 1 give 0.
   */
  public static float accelerationAt(float max_speed, int duration) {
    float result = 0;

    if (duration == 0 || duration == 1) {
      result = 0;
    } else {
      result = -2 * max_speed / ((duration - 1) * (duration));}
    return result;
  }

  /**
   * Same as displacement but never below 0, so the height rests at 0 once the arc has passed.
   */
  public static float clampedDisplacement(float max_speed, int duration, int time) {
    float mid = 0, mid_speed, mid_accel, c1, c2, sign;

    if (duration % 2 == 0) {
      mid = (float) duration / 2;
    } else {
      mid = (float) (duration - 1) / 2;
    }

    mid_speed = rampSpeed(max_speed, (int) mid);
    mid_accel = accelerationAt(max_speed, (int) mid);
    c1 = mid_speed * time;
    c2 = mid_accel * time * (time + 1) / 2;

    sign = c1 + c2;
    if (sign < 0) {
      return 0;
    } else {
      return sign;
    }
  }

  // Height of a jump at a time: the callers' names for clampedDisplacement.
  public static float arc(float max_speed, int duration, int time) {
    return clampedDisplacement(max_speed, duration, time);
  }

  public static float arcOffset(float max_speed, int duration, int time) {
    return clampedDisplacement(max_speed, duration, time);
  }

  public static float bounceOffset(float max_speed, int duration, int time) {
    return clampedDisplacement(max_speed, duration, time);
  }

  /**
   * Sine and cosine of the three angle fields, set by the constructor.
   */
  public static float sinTilt, cosTilt, sinAim, cosAim, sinSteep, cosSteep;

  public static float[] sineTable;

  /**
   * These angles index sineTable directly, so they must stay within 0..90.
   */
  public static int tiltAngle = 23;
  public static int aimAngle = 28;
  public static int steepAngle = 70;

  /**
   * One generator shared by every randomIndex call.
   */
  private static Random random = new Random();
  private static Vector3 tempA = new Vector3();
  private static Vector3 tempB = new Vector3();
  private static Vector3 tempC = new Vector3();
  private static int[] cellA = new int[2];
  private static int[] cellB = new int[2];

  /**
   * Every construction rebuilds the shared static table and the six sin/cos fields.
   */
  public MathUtil() {
    // Sine values for whole degrees 0..90
    sineTable = new float[91];
    
    for (int i = 0; i < sineTable.length; i++) {
      sineTable[i] = (float) Math.sin(i * Math.PI / 180);
    }

    sinTilt = sineTable[tiltAngle];
    cosTilt = sineLookup(tiltAngle);

    sinAim = sineTable[aimAngle];
    cosAim = sineLookup(aimAngle);

    sinSteep = sineTable[steepAngle];
    cosSteep = sineLookup(steepAngle);
  }

  public static final int[][] crossOffsets = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}, {0, 0}};
  public static final int[][] orthoOffsets = {{0, 1}, {1, 0}, {0, -1}, {-1, 0}};
  public static final int[][] blockOffsets = {{0, 0}, {1, 0}, {1, -1}, {0, -1}};
  /**
   * Rows run from the top, so index 4 is the centre {0, 0}; ringOffsets is the same list without
   * it.
   */
  public static final int[][] squareOffsets = {
      {-1, 1}, {0, 1}, {1, 1},
      {-1, 0}, {0, 0}, {1, 0},
      {-1, -1}, {0, -1}, {1, -1}
  };
  public static final int[][] ringOffsets = {
      {-1, 1}, {0, 1}, {1, 1},
      {-1, 0}, {1, 0},
      {-1, -1}, {0, -1}, {1, -1}
  };

  public static final int[][] wideOffsets = {
      {-2, 2}, {-1, 2}, {0, 2}, {1, 2}, {2, 2},
      {-2, 1}, {-1, 1}, {0, 1}, {1, 1}, {2, 1},
      {-2, 0}, {-1, 0}, {0, 0}, {1, 0}, {2, 0},
      {-2, -1}, {-1, -1}, {0, -1}, {1, -1}, {2, -1},
      {-2, -2}, {-1, -2}, {0, -2}, {1, -2}, {2, -2}
  };

  public static final int[][] diamondOffsets = {
      {0, 2},
      {-1, 1}, {0, 1}, {1, 1},
      {-2, 0}, {-1, 0}, {0, 0}, {1, 0}, {2, 0},
      {-1, -1}, {0, -1}, {1, -1},
      {0, -2}
  };

  // Cosine of a whole-degree angle, read from the quarter-wave sine table
  private static float sineLookup(int angle) {
    // Folds the angle into 0..359, then reads each quadrant as a mirrored sine: 120 gives
    // -sineTable[30] = -0.5, and 300 gives sineTable[30] = 0.5.
    int i = angle % 360;
    if (i < 0) {
      i += 360;
    }

    if (i <= 90) {
      return sineTable[90 - i];
    } else if (i <= 180) {
      return -sineTable[i - 90];
    } else if (i <= 270) {
      return -sineTable[270 - i];
    } else {
      return sineTable[i - 270];
    }
  }
}
