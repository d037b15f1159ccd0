/*
 * Models one adventurer: its base stats, the level of each job (held in the skill tables), its
 * equipment and training progress, and the battle scores that rate it against the other heroes. A
 * hero is built from one tab-separated data line, and initState sizes every array from
 * game.skills. recalcStats turns base stats, job levels, penalty points, the current job's
 * percentages, the hero's level and the equipped items into finalStats and the four combat values
 * in baseValues. trainTick pays out training points over several ticks and spends them on job
 * levels. The static preview helpers write before, after and difference rows into shared static
 * tables for the screens. save and load must keep the same field order.
 */
package app.data;

import app.battle.Battler;
import app.battle.BattleField;
import app.battle.BattleUnit;
import app.battle.MathUtil;
import app.game.MainGame;
import app.screen.Action;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Vector;
import ralrarex.android.resource2.Language;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.resource2.StringCodec;

public final class Hero
  extends Entity
{
  /**
   * Shared by every hero and overwritten by each constructor, so at least one Hero must be built
   * before a static helper that reads game or battle runs.
   */
  public static MainGame game;
  private static Charm tempH;
  public static Vector cacheList;
  public static Vector tempList;
  public static BattleField battle;
  /**
   * Set in the static block at the end of the class; baseStatB is the number of ticks trainTick
   * uses to pay out one batch of training points.
   */
  public static int CAP;
  public static int baseStatA;
  public static int baseStatB;
  public static int baseStatC;
  public static int totalStatC;
  public static int baseStatD;
  public static int totalStatD;
  public static final String[] STAT_NAMES = { "体力", "力量", "灵活", "结实", "魔力", "运气" };
  public static final String[] COMBAT_NAMES = { "ＨＰ", "攻击", "防御", "魔法" };
  public static final String[] EQUIP_SLOTS = { "武器", "防具1", "防具2", "饰品" };
  public static final String[] SPELL_NAMES = { "火魔法", "冰魔法", "雷魔法", "回复魔法" };
  public static final String[] SKILL_DESCRIPTIONS = { "特定职业达到最高级就能学会", 
    "学会一种魔法", "学会两种魔法", "学会三种魔法", "可以使用某种魔法" };
  public static final int[] SKILL_TYPES = { 1, 2, 3, 4, 0 };
  public static final int[] SKILL_COST_A = { 46, 52, 53, 63, 50 };
  public static final int[] SKILL_COST_B = { 57, 55, 57, 76, 50 };
  public static int trainCounter = 0;
  public static final String[] GENDER_NAMES = { "男", "女" };
  public static final String[] CLASS_NAMES = { "冒险太郎", "冒险花子" };
  public static final int[][] INIT_TABLE = {
    { 0, 5, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0 }, 
    { 0, 3, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0 }, 
    { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 } };
  private static Amulet[] cachedTargets;
  private String playerName;
  public int classId;
  public int[][] skillPairs;
  public int mapId;
  public int rank;
  public int tier;
  public int baseRate;
  public int[][] equipPairsTable;
  public int[][] growthTable;
  public int[] initEquip;
  public int[] baseStats;
  public int mode;
  /** Cheers given on the current quest, shown in the party list. */
  public int cheerCount;
  /** Mood shown over a new arrival; 10 once the player has welcomed it. */
  public int emotion;
  /** The hero's state on the current quest; 0 when it sets out. */
  public int status;
  public int currentSkill;
  public int level;
  public int rating;
  public int power;
  public int reserved;
  public int spare;
  public int[] equipIds;
  public int[] baseValues;
  public int[] bonus;
  public int[] penalty;
  public int[] stats;
  public int[] battleScores;
  public int[] finalStats;
  public boolean[] keptMagic = new boolean[4];
  public int skillPoints;
  public int morale;
  public int loyalty;
  public int fatigue;
  public int[] buffs;
  public int hits;
  public int misses;
  public int expGained;
  public int battleCount;
  public int carryover;
  public boolean[] learnedMagic;
  public int[] skillLevels;
  public int trainTicks;
  public int trainPhase;
  public boolean trained;
  public int[] savedLevels;
  /**
   * Indexed by rank in applyRankScale: rank 0 is 1.2x, rank 1 is 1.7x, rank 2 is 0.5x and rank 3
   * is 5x. Rank 4 uses the value itself.
   */
  public static final float[] MULTIPLIERS = { 1.2F, 1.7F, 0.5F, 5.0F, 2.0F };
  /**
   * Four rows of {combat value index, gain}, filled by trainTick in order of falling gain. Unused
   * rows hold -1.
   */
  public int[][] levelGains;
  /** Names the screens read the stat tables by. */
  public static final String[] abilityNames = STAT_NAMES;
  public static final String[] statNames = COMBAT_NAMES;
  public static final String[] slotNames = EQUIP_SLOTS;
  public static final String[] magicNames = SPELL_NAMES;
  public static final String[] magicSummaries = SKILL_DESCRIPTIONS;
  /** Stat changes of a job preview: before, after, change (recordStatDelta). */
  public static int[][] abilityModifiers;
  /** Experience a party member's unit gives up on a finished quest; not in the source. */
  public static int expPenalty = 0;
  public int param;
  /** Set by the first activation; the lists clear it once shown. */
  public boolean isNew;
  /** Cost to hire the hero (the baseRate column). */
  public int hireCost;
  /** Message shown when the hero uses a training facility; not in the source. */
  public int eventId;
  /** finalStats, skillLevels and stats under the names the screens use. */
  public int[] abilities;
  public int[] jobLevels;
  /** Equipment change cooldown per slot: stats, set to 6 by a manual change. */
  public int[] cooldowns;
  /** buffs under the names the screens read them by. */
  public int[] conditions;
  public int[] statusFlags;
  /** Times each job was bought. */
  public int[] jobCounts;
  
  /**
   * Changes value only when the battler carries flag 2048, which tryApplyStatus sets. Worked
   * numbers: rank 0 turns 10 into 12, rank 2 turns 10 into 5 and rank 3 turns 10 into 50. A rank
   * outside 0..4 returns value unchanged.
   */
  public static int applyRankScale(int rank, int value, Battler battler)
  {
    if (BitFlags.isSet(battler.flags, 2048))
    {
      if (rank == 0) {
        value = (int)(value * MULTIPLIERS[rank]);
      } else if (rank == 1)
      {
        // At rank 1, value = 1 times 1.7 would truncate back to 1, so it is forced to 2 to make sure
        // the value rises.
        if (value == 1) {
          value = 2;
        } else {
          value = (int)(value * MULTIPLIERS[rank]);
        }
      }
      else if (rank == 2) {
        value = (int)(value * MULTIPLIERS[rank]);
      } else if (rank == 3) {
        value = (int)(value * MULTIPLIERS[rank]);
      } else if (rank == 4) {
        // Rank 4 does not scale value. It replaces value with the multiplier itself, so the result is
        // always 5.
        value = (int)MULTIPLIERS[rank];
      }
    }
    return value;
  }
  
  /**
   * Cost of the next level at a job level. base = 3L² + 4L + 5, so level 2 gives 12 + 8 + 5 = 25.
   * The job's difficulty, from 1 to 5, is then mapped onto base through six times base: difficulty
   * 1 costs 25 and difficulty 5 costs 150. Level 0 or below costs nothing.
   */
  public static int rollSkillPower(int level, Skill skill)
  {
    int cost;
    if (level <= 0)
    {
      cost = 0;
    }
    else
    {
      int base = level * 3 * level + level * 4 + 5;
      cost = MathUtil.interpolateInt(skill.difficulty, 1, 5, base, base * 6, true);
    }
    return cost;
  }
  
  /**
   * Rolls once to give a battler flag 2048, but only if it lacks the flag already. The chance
   * grows with hero level: kind 0 reaches 20 in 100 at level 100 and kind 1 reaches 12. At level
   * 50, kind 0 sets the flag on rolls 0 to 9. Any other kind leaves the limit at 0, so the flag is
   * never set. Event 116 fires on the first success only.
   */
  public static void tryApplyStatus(int chance, Battler battler) {
    int limit = 0;
    if (!BitFlags.isSet(battler.flags, 2048)) {
      Hero hero = battler.getHero();
      if (chance == 0) {
        limit = MathUtil.interpolateInt(hero.level, 0, 100, 0, 20, true);
      } else if (chance == 1) {
        limit = MathUtil.interpolateInt(hero.level, 0, 100, 0, 12, true);
      }
      int roll = MathUtil.randomIndex(100);
      if (roll < limit) {
        battler.flags = 
          BitFlags.set(battler.flags, 2048);
        if (!game.isUnlocked(116)) {
          game.triggerEvent(116, null, null);
        }
      }
    }
  }
  
  /**
   * Besides switching the hero's job, pushes the new id into skillBonus of every battler in state
   * 0 that belongs to this hero, so battlers already on the field pick it up.
   */
  public static void setSkill(Hero hero, int skillId)
  {
    hero.currentSkill = skillId;
    MainGame game = MainGame.getInstance();
    for (int i = 0; i < game.battlers.size(); i++)
    {
      Battler b = (Battler)game.battlers.elementAt(i);
      if ((b.state == 0) && 
        (b.heroId == hero.id)) {
        b.skillBonus = skillId;
      }
    }
  }
  
  /**
   * refreshStats runs before the cooldown write because stats (the cooldown array) plays no part
   * in the recalculation. The 6 then starts the cooldown on the changed slot.
   */
  public static void setEquipSlot(Hero pHero, int slotType, int selectedId) {
    pHero.equipIds[slotType] = selectedId;
    pHero.refreshStats();
    pHero.stats[slotType] = 6;
  }
  
  /**
   * Unlike the other preview helpers, this one keeps the change: the penalty points stay on the
   * hero, and rows 0 and 1 of deltaMatrix show finalStats before and after. An element of 6 or
   * more adds nothing, so row 2 comes out all zero.
   */
  public static void recordTrainingDelta(Hero h, MagicItem magicItem) {
    h.refreshStats();
    deltaMatrix[0][0] = h.finalStats[0];
    deltaMatrix[0][1] = h.finalStats[1];
    deltaMatrix[0][2] = h.finalStats[2];
    deltaMatrix[0][3] = h.finalStats[3];
    deltaMatrix[0][4] = h.finalStats[4];
    deltaMatrix[0][5] = h.finalStats[5];
    if (magicItem.element < 6) {
      h.addPenalty(magicItem.element, magicItem.extra);
    }
    h.refreshStats();
    deltaMatrix[1][0] = h.finalStats[0];
    deltaMatrix[1][1] = h.finalStats[1];
    deltaMatrix[1][2] = h.finalStats[2];
    deltaMatrix[1][3] = h.finalStats[3];
    deltaMatrix[1][4] = h.finalStats[4];
    deltaMatrix[1][5] = h.finalStats[5];
    deltaMatrix[2][0] = (deltaMatrix[1][0] - deltaMatrix[0][0]);
    deltaMatrix[2][1] = (deltaMatrix[1][1] - deltaMatrix[0][1]);
    deltaMatrix[2][2] = (deltaMatrix[1][2] - deltaMatrix[0][2]);
    deltaMatrix[2][3] = (deltaMatrix[1][3] - deltaMatrix[0][3]);
    deltaMatrix[2][4] = (deltaMatrix[1][4] - deltaMatrix[0][4]);
    deltaMatrix[2][5] = (deltaMatrix[1][5] - deltaMatrix[0][5]);
  }
  
  /**
   * Previews switching to job s at the current level. recalcStats fills finalStats for s, those
   * values are copied to row 1, and the final refreshStats puts the current job's stats back. If
   * strength goes from 120 to 150, row 2 holds 30. Each call overwrites deltaMatrix, which is also
   * reachable as abilityModifiers.
   */
  public static void recordStatDelta(Hero h, Skill s) {
    h.refreshStats();
    deltaMatrix[0][0] = h.finalStats[0];
    deltaMatrix[0][1] = h.finalStats[1];
    deltaMatrix[0][2] = h.finalStats[2];
    deltaMatrix[0][3] = h.finalStats[3];
    deltaMatrix[0][4] = h.finalStats[4];
    deltaMatrix[0][5] = h.finalStats[5];
    h.recalcStats(h.level, s.id);
    deltaMatrix[1][0] = h.finalStats[0];
    deltaMatrix[1][1] = h.finalStats[1];
    deltaMatrix[1][2] = h.finalStats[2];
    deltaMatrix[1][3] = h.finalStats[3];
    deltaMatrix[1][4] = h.finalStats[4];
    deltaMatrix[1][5] = h.finalStats[5];
    deltaMatrix[2][0] = (deltaMatrix[1][0] - deltaMatrix[0][0]);
    deltaMatrix[2][1] = (deltaMatrix[1][1] - deltaMatrix[0][1]);
    deltaMatrix[2][2] = (deltaMatrix[1][2] - deltaMatrix[0][2]);
    deltaMatrix[2][3] = (deltaMatrix[1][3] - deltaMatrix[0][3]);
    deltaMatrix[2][4] = (deltaMatrix[1][4] - deltaMatrix[0][4]);
    deltaMatrix[2][5] = (deltaMatrix[1][5] - deltaMatrix[0][5]);
    h.refreshStats();
  }
  
  /**
   * Leaves equipIds set to newEquip. The caller must restore the equipment if this was only a preview.
   */
  public static void recordStatPairs(Hero h, int[] oldEquip, int[] newEquip) {
    // Both arrays need at least equipIds.length entries. Only the four combat values in baseValues
    // are compared here, and the results go into shapeTables[1].
    for (int i = 0; i < h.equipIds.length; i++) {
      h.equipIds[i] = oldEquip[i];
    }
    h.recalcStats(h.level, h.currentSkill);
    shapeTables[1][0][0] = h.baseValues[0];
    shapeTables[1][0][1] = h.baseValues[1];
    shapeTables[1][0][2] = h.baseValues[2];
    shapeTables[1][0][3] = h.baseValues[3];
    for (int i = 0; i < h.equipIds.length; i++) {
      h.equipIds[i] = newEquip[i];
    }
    h.recalcStats(h.level, h.currentSkill);
    shapeTables[1][1][0] = h.baseValues[0];
    shapeTables[1][1][1] = h.baseValues[1];
    shapeTables[1][1][2] = h.baseValues[2];
    shapeTables[1][1][3] = h.baseValues[3];
    shapeTables[1][2][0] = (shapeTables[1][1][0] - shapeTables[1][0][0]);
    shapeTables[1][2][1] = (shapeTables[1][1][1] - shapeTables[1][0][1]);
    shapeTables[1][2][2] = (shapeTables[1][1][2] - shapeTables[1][0][2]);
    shapeTables[1][2][3] = (shapeTables[1][1][3] - shapeTables[1][0][3]);
  }
  
  /**
   * Sets hm to 0 (success) when the hit roll beats the card's dodge value, and to 1 otherwise. The
   * roll maps morale 0..100 onto the job's minMax and adds randomIndex(10) minus 5. With morale 50
   * and minMax 20..60 the roll is 40; with +3 it is 43, which beats a dodge of 40. Morale then
   * goes up by hm, and hm is posted to the battle.
   */
  public static void decideAction(Card2 c, Battler b, BattleUnit ref) {
    int hm = 1;
    Hero h = b.getHero();
    Skill sk = b.getSkill();
    int minN = sk.minMax[0];
    int maxN = sk.minMax[1];
    int initHit = MathUtil.interpolateInt(h.morale, 0, 100, minN, maxN, true);
    int jitter = MathUtil.randomIndex(10) - 5;
    initHit += jitter;
    int dodge = c.getValue(1, ref);
    if (initHit > dodge) {
      hm = 0;
    }
    h.addMorale(hm);
    battle.addEvent(hm, false, 0);
  }
  
  /**
   * Changes only slot 0, the weapon. The battler is optional, and a null battler still updates the
   * hero and starts the six-tick cooldown.
   */
  public static void setEquipOverride(Battler battler, Hero hero, int slotIndex) {
    if (battler != null) {
      battler.equipOverride = slotIndex;
    }
    hero.equipIds[0] = slotIndex;
    hero.refreshStats();
    hero.stats[0] = 6;
  }
  
  /**
   * Compares the four combat values at two levels, with rate first and status second, using the
   * current job. The results go into shapeTables[0]. The final refreshStats restores the values
   * for the hero's real level.
   */
  public static void recordPairStats(Hero hero, int rate, int status) {
    hero.recalcStats(rate, hero.currentSkill);
    shapeTables[0][0][0] = hero.baseValues[0];
    shapeTables[0][0][1] = hero.baseValues[1];
    shapeTables[0][0][2] = hero.baseValues[2];
    shapeTables[0][0][3] = hero.baseValues[3];
    hero.recalcStats(status, hero.currentSkill);
    shapeTables[0][1][0] = hero.baseValues[0];
    shapeTables[0][1][1] = hero.baseValues[1];
    shapeTables[0][1][2] = hero.baseValues[2];
    shapeTables[0][1][3] = hero.baseValues[3];
    shapeTables[0][2][0] = (shapeTables[0][1][0] - shapeTables[0][0][0]);
    shapeTables[0][2][1] = (shapeTables[0][1][1] - shapeTables[0][0][1]);
    shapeTables[0][2][2] = (shapeTables[0][1][2] - shapeTables[0][0][2]);
    shapeTables[0][2][3] = (shapeTables[0][1][3] - shapeTables[0][0][3]);
    hero.refreshStats();
  }
  
  /**
   * Every job other than level 1 adds to bonus, whether or not it is the current job, scaled by
   * its level from 0 at level 1 to the full targets[j] at level 10. Each stat is then (base +
   * bonus + penalty) times the current job's percentage over 100, capped at 9999. Example: base 50
   * plus bonus 10 at 120% gives 72. At level 25 that becomes 72 * 120 / 100 = 86.
   */
  private void recalcStats(int level, int skillId) {
    Skill skill = game.skills[skillId];
    for (int i = 0; i < bonus.length; i++)
      bonus[i] = 0;
    for (int i = 0; i < game.skills.length; i++)
    {
      if (skillLevels[i] != 1)
      {
        Skill s = game.skills[i];
        for (int j = 0; j < s.targets.length; j++)
        {
          bonus[j] += MathUtil.interpolateInt(skillLevels[i], 1, 10, 0, s.targets[j], true);
        }
      } }
    for (int i = 0; i < finalStats.length; i++)
    {
      finalStats[i] = (baseStats[i] + bonus[i] + penalty[i]);
      finalStats[i] = finalStats[i] * skill.costs[i] / 100;
      finalStats[i] = MainGame.minInt(finalStats[i], 9999);
    }
    // level bonus in steps of 10 percent
    int levelBonus = level / 10;
    // Level bonus in whole 10% steps. Level 37 gives levelBonus = 30, so 200 becomes 260.
    levelBonus *= 10;
    for (int i = 0; i < finalStats.length; i++)
    {
      finalStats[i] = (finalStats[i] * (100 + levelBonus) / 100);
      finalStats[i] = MainGame.minInt(finalStats[i], 9999);
    }
    // The combat values take stats 0, 1, 3 and 4. Stats 2 and 5 reach combat only through the
    // bonus tables.
    baseValues[0] = finalStats[0];
    baseValues[1] = finalStats[1];
    baseValues[2] = finalStats[3];
    baseValues[3] = finalStats[4];
    // -1 marks an empty slot. Slots 1 and 2 both draw from the amulet table.
    if (equipIds[0] != -1)
    {
      Warrior weapon = game.warriors[equipIds[0]];
      for (int i = 0; i < baseValues.length; i++)
        baseValues[i] += weapon.stats[i];
    }
    if (equipIds[1] != -1)
    {
      Amulet protector = game.amulets[equipIds[1]];
      for (int i = 0; i < baseValues.length; i++)
        baseValues[i] += protector.stats[i];
    }
    if (equipIds[2] != -1)
    {
      Amulet protector = game.amulets[equipIds[2]];
      for (int i = 0; i < baseValues.length; i++)
        baseValues[i] += protector.stats[i];
    }
    if (equipIds[3] != -1)
    {
      Charm charm = game.charms[equipIds[3]];
      for (int i = 0; i < baseValues.length; i++)
      {
        baseValues[i] += charm.bonusValues[i];
      }
    }
    // The 9999 cap is applied again because the item bonuses above can push a value past it.
    for (int i = 0; i < baseValues.length; i++)
      baseValues[i] = MainGame.minInt(baseValues[i], 9999);
    for (int i = 0; i < learnedMagic.length; i++)
    {
      learnedMagic[i] = false;
      // Magic saved in keptMagic stays learned whatever the skill.
      if (keptMagic[i]) {
        learnedMagic[i] = true;
      }
    }
    // Magic is known if it was kept, if it is the current job, or if its job is mastered (level
    // 10). Index i of learnedMagic follows the order of Skill.magicSkills.
    for (int i = 0; i < Skill.magicSkills.size(); i++) {
      Skill magic = (Skill)Skill.magicSkills.elementAt(i);
      if ((skill.id == magic.id) || (skillLevels[magic.id] == 10))
        learnedMagic[i] = true;
    }
  }
  
  // Rates every active hero from the spread of battle scores 1 and 2 across all active heroes.
  public static void computeRatings() {
    MainGame game = MainGame.getInstance();
    int sum1 = 0;
    int sum2 = 0;
    int count = 0;
    for (int i = 0; i < game.heroes.length; i++) {
      Hero hero = game.heroes[i];
      if (hero.state != 0) {
        sum1 += hero.battleScores[1];
        sum2 += hero.battleScores[2];
        count++;
      }
    }
    // Only heroes whose state is not 0 count toward these averages.
    int avg1 = sum1 / count;
    int avg2 = sum2 / count;
    int sqSum1 = 0;
    int sqSum2 = 0;
    for (int i = 0; i < game.heroes.length; i++) {
      Hero hero = game.heroes[i];
      if (hero.state != 0) {
        sqSum1 += (hero.battleScores[1] - avg1) * (hero.battleScores[1] - avg1);
        int d2 = hero.battleScores[2] - avg2;
        sqSum2 += (hero.battleScores[2] - avg2) * d2;
      }
    }
    // sqSum / count is integer division, so the variance is truncated before the square root.
    // Averages 100 and a deviation of 20 map a score of 120 to 75 and a score of 100 to 50.
    float dev1 = (float)Math.sqrt(sqSum1 / count);
    float dev2 = (float)Math.sqrt(sqSum2 / count);
    for (int i = 0; i < game.heroes.length; i++) {
      Hero hero = game.heroes[i];
      if (hero.state != 0) {
        int r1 = (int)MathUtil.interpolateFloat(hero.battleScores[1], avg1 - dev1, avg1 + dev1, 25.0F, 75.0F, false);
        // Weights both scores equally. With 75 and 50 the rating is 62, since 62.5 is truncated,
        // and the clamp keeps it within 0..100.
        hero.rating = (int)(((int)MathUtil.interpolateFloat(hero.battleScores[2], avg2 - dev2, avg2 + dev2, 25.0F, 75.0F, false) * 0.5F + 0.5F * r1) / 1.0F);
        hero.rating = MainGame.clampInt(hero.rating, 0, 100);
      }
    }
  }
  
  public static boolean isLocked() {
    return false;
  }
  
  /**
   * shapeTables[0] holds level comparisons and shapeTables[1] equipment comparisons. In each, the
   * rows are before, after and difference for the four combat values.
   */
  public static final int[][][] shapeTables = new int[2][3][4];
  /**
   * Three rows (before, after, difference) of the six finalStats, written by recordTrainingDelta
   * and recordStatDelta.
   */
  public static int[][] deltaMatrix = new int[3][5 + 1];
  /**
   * Scratch tables used by trainTick to collect and sort the gains of a level-up. They are static,
   * so all heroes share them.
   */
  public static Vector sortedGains = new Vector();
  public static int[] beforeStats = new int[4];
  public static int[] afterStats = new int[4];
  public static int[][] gainTable = new int[4][2];
  
  /**
   * Leaves every stat array null. Only the String constructor calls initState.
   */
  public Hero()
  {
    levelGains = new int[4][2];
    game = MainGame.getInstance();
    battle = BattleField.instance();
  }
  
  /**
   * Expects at least 14 tab-separated fields: id, name, class, starting job, skill ids, their
   * levels, rank (the starting level), tier, rate, two grids, starting equipment, base stats and
   * flags.
   */
  public Hero(String st)
  {
    levelGains = new int[4][2];
    game = MainGame.getInstance();
    battle = BattleField.instance();
    int[] dims = new int[2];
    String[] tokens = StringCodec.split(st, "\t", true, false);
    id = Integer.parseInt(tokens[0]);
    playerName = tokens[1];
    classId = Integer.parseInt(tokens[2]);
    mapId = Integer.parseInt(tokens[3]);
    int[] skillIds = StringCodec.parseInts(tokens[4], "&");
    int[] startLevels = StringCodec.parseInts(tokens[5], "&");
    dims[0] = skillIds.length;
    dims[1] = 2;
    // Row i pairs skill id skillIds[i] with a starting level startLevels[i]. startLevels needs at least as many entries as
    // skillIds.
    skillPairs = ((int[][])Array.newInstance(Integer.TYPE, dims));
    for (int i = 0; i < skillPairs.length; i++) {
      skillPairs[i][0] = skillIds[i];
      skillPairs[i][1] = startLevels[i];
    }
    rank = Integer.parseInt(tokens[6]);
    tier = Integer.parseInt(tokens[7]);
    baseRate = Integer.parseInt(tokens[8]);
    equipPairsTable = Layout.parseGrid(tokens[9]);
    growthTable = Layout.parseGrid(tokens[10]);
    initEquip = StringCodec.parseInts(tokens[11], "&");
    hireCost = baseRate;
    baseStats = StringCodec.parseInts(tokens[12], "&");
    flags = Integer.parseInt(tokens[13]);
    initState();
  }
  
  /**
   * Needs game to be set already, because skillLevels, savedLevels and jobCounts take their size
   * from game.skills. Every job starts at level 1, and then skillPairs overrides the listed jobs.
   * The alias fields are bound again here so they point at the newly allocated arrays.
   */
  private void initState() {
    mode = 0;
    keptMagic = new boolean[4];
    currentSkill = mapId;
    level = rank;
    // Copied element by element, so later equipment changes leave the initEquip template
    // untouched.
    equipIds = new int[initEquip.length];
    for (int i = 0; i < equipIds.length; i++)
      equipIds[i] = initEquip[i];
    baseValues = new int[4];
    finalStats = new int[6];
    bonus = new int[6];
    penalty = new int[6];
    stats = new int[4];
    battleScores = new int[3];
    morale = 0;
    buffs = new int[4];
    skillPoints = 0;
    loyalty = 0;
    fatigue = 0;
    hits = 0;
    misses = 0;
    expGained = 0;
    battleCount = 0;
    carryover = 0;
    skillLevels = new int[game.skills.length];
    for (int i = 0; i < skillLevels.length; i++)
      skillLevels[i] = 1;
    for (int i = 0; i < skillPairs.length; i++)
      skillLevels[skillPairs[i][0]] = skillPairs[i][1];
    trainTicks = 0;
    trainPhase = 0;
    trained = false;
    learnedMagic = new boolean[4];
    savedLevels = new int[game.skills.length];
    jobCounts = new int[game.skills.length];
    abilities = finalStats;
    jobLevels = skillLevels;
    cooldowns = stats;
    conditions = buffs;
    statusFlags = buffs;
    // Gives finalStats a starting value. refreshStats then computes it again in full.
    System.arraycopy(baseStats, 0, finalStats, 0, finalStats.length);
    refreshStats();
  }
  
  public final void refreshStats() {
    recalcStats(level, currentSkill);
  }
  
  /**
   * Keeps morale within 0..100; the result of adding 7 to 98 is 100.
   */
  public final void addMorale(int mb) {
    morale = MainGame.clampInt(morale + mb, 0, 100);
  }
  
  public final void addBaseStat(int i, int m) {
    battleScores[i] += m;
  }
  
  public final void addExp(Card c) {
    // Half of the card's priority, rounded down: a priority of 7 adds 3.
    expGained += c.getPriorityA() * 50 / 100;
    battleCount += 1;
  }
  
  /**
   * Advances one tick. Training is idle while trainTicks is 0. A negative trainPhase set by
   * addTraining is a delay that counts up to 0. From phase 0, each tick adds to carryover the
   * growth of the share paid so far, with phase 0..baseStatB mapped onto 0..trainTicks. With 90
   * points over 9 ticks, each tick pays 10.
   */
  public final void trainTick(Battler battler) {
    if (trainTicks != 0)
    {
      trainPhase += 1;
      if (trainPhase >= 0)
      {
        int tw = MathUtil.interpolateInt(trainPhase - 1, 0, baseStatB, 0, trainTicks, true);
        int tc = MathUtil.interpolateInt(trainPhase, 0, baseStatB, 0, trainTicks, true);
        carryover += tc - tw;
        boolean changed = false;
        // spend the gathered points on levels of the current skill
        do {
          int cost = rollSkillPower(skillLevels[currentSkill], getCurrentSkill());
          if (carryover < cost) {
            break;
          }
          carryover -= cost;
          boolean leveledUp;
          if (skillLevels[currentSkill] >= 10)
          {
            leveledUp = false;
          } else {
            skillLevels[currentSkill] = MainGame.minInt(
              skillLevels[currentSkill] + 1, 10);
            refreshStats();
            if (!game.isUnlocked(109)) {
              game.triggerEvent(109, null, null);
            }
            leveledUp = true;
          }
          if (leveledUp) {
            changed = true;
          }
        } while (skillLevels[currentSkill] != 10);
        // A level-up ends this round of training. The gain table reflects only the last level
        // gained: the level is lowered by one, the stats are taken, the level is raised again and
        // the stats are taken a second time.
        if (changed)
        {
          trainPhase = baseStatB;
          trainTicks = 0;
          trainPhase = 0;
          if (sortedGains.size() > 0) {
            sortedGains.removeAllElements();
          }
          for (int i = 0; i < levelGains.length; i++)
          {
            levelGains[i][0] = -1;
            levelGains[i][1] = -1;
          }
          skillLevels[currentSkill] -= 1;
          refreshStats();
          for (int i = 0; i < baseValues.length; i++)
            beforeStats[i] = baseValues[i];
          skillLevels[currentSkill] += 1;
          refreshStats();
          for (int i = 0; i < baseValues.length; i++)
            afterStats[i] = baseValues[i];
          for (int i = 0; i < levelGains.length; i++) {
            gainTable[i][0] = i;
            gainTable[i][1] = (afterStats[i] - beforeStats[i]);
            // Only positive gains are listed, so with two positive gains, levelGains rows 2 and 3
            // stay at -1.
            if (gainTable[i][1] > 0)
              sortedGains.addElement(gainTable[i]);
          }
          // largest gains first
          for (int i = 0; i < sortedGains.size() - 1; i++)
            for (int j = sortedGains.size() - 1; j > i; j--)
            {
              int[] low = (int[])sortedGains.elementAt(i);
              int[] high = (int[])sortedGains.elementAt(j);
              if (high[1] > low[1])
              {
                sortedGains.setElementAt(high, i);
                sortedGains.setElementAt(low, j);
              }
            }
          for (int i = 0; i < sortedGains.size(); i++) {
            int[] res = (int[])sortedGains.elementAt(i);
            levelGains[i][0] = res[0];
            levelGains[i][1] = res[1];
          }
          game.showTrainingResult(playerName + "\t" + 
            getSkillLevel(), levelGains, id);
          trained = true;
          battler.refreshPanel();
          // On mastering the job, action 70 is queued. If the job itself was still locked (state
          // 0), it is activated, action 94 is queued to announce it, event 113 fires once, and
          // status text 33 shows the job's name.
          if (getSkillLevel() >= 10)
          {
            Action trainAction = new Action(70);
            trainAction.career = this;
            MainGame.queueAction(trainAction);
            trainPhase = baseStatB;
            trainTicks = 0;
            trainPhase = 0;
            Skill skill = getCurrentSkill();
            if (skill.state == 0)
            {
              skill.activate();
              Action action = new Action(94);
              action.career = this;
              action.currentPage = 4;
              action.amount = skill.id;
              action.cursorX = classId;
              MainGame.queueAction(action);
              if (!game.isUnlocked(113)) {
                game.triggerEvent(113, playerName, null);
              }
              game.setStatusText(33, 
                Language.translate(skill.name));
            }
          }
        }
        // Once every slice has been paid, training stops, even if carryover is still too small for
        // another level.
        if (trainPhase >= baseStatB)
        {
          trainTicks = 0;
          trainPhase = 0;
        }
      }
    }
  }
  
  /**
   * Must read fields in exactly the order save writes them. The arrays must already be allocated
   * at their saved sizes, which initState does. finalStats, baseValues and learnedMagic are not
   * stored; refreshStats rebuilds them at the end.
   */
  public final void load(InputStream is)
    throws IOException
  {
    playerName = DataStreams.readString(is);
    classId = DataStreams.readShort(is);
    flags = DataStreams.readInt(is);
    state = DataStreams.readShort(is);
    param = DataStreams.readInt(is);
    done = DataStreams.readBoolean(is);
    currentSkill = DataStreams.readShort(is);
    level = DataStreams.readShort(is);
    for (int i = 0; i < equipIds.length; i++)
      equipIds[i] = DataStreams.readShort(is);
    mode = DataStreams.readShort(is);
    for (int i = 0; i < keptMagic.length; i++)
      keptMagic[i] = DataStreams.readBoolean(is);
    for (int i = 0; i < bonus.length; i++)
      bonus[i] = DataStreams.readInt(is);
    for (int i = 0; i < penalty.length; i++)
      penalty[i] = DataStreams.readInt(is);
    for (int i = 0; i < stats.length; i++)
      stats[i] = DataStreams.readShort(is);
    for (int i = 0; i < battleScores.length; i++)
      battleScores[i] = DataStreams.readInt(is);
    morale = DataStreams.readShort(is);
    for (int i = 0; i < buffs.length; i++)
      buffs[i] = DataStreams.readInt(is);
    skillPoints = DataStreams.readShort(is);
    loyalty = DataStreams.readInt(is);
    fatigue = DataStreams.readInt(is);
    hits = DataStreams.readShort(is);
    misses = DataStreams.readShort(is);
    expGained = DataStreams.readInt(is);
    battleCount = DataStreams.readShort(is);
    carryover = DataStreams.readInt(is);
    for (int i = 0; i < skillLevels.length; i++)
      skillLevels[i] = DataStreams.readShort(is);
    trainTicks = DataStreams.readInt(is);
    trainPhase = DataStreams.readInt(is);
    trained = DataStreams.readBoolean(is);
    for (int i = 0; i < savedLevels.length; i++)
      savedLevels[i] = DataStreams.readShort(is);
    for (int i = 0; i < jobCounts.length; i++)
      jobCounts[i] = DataStreams.readShort(is);
    isNew = DataStreams.readBoolean(is);
    refreshStats();
  }
  
  /**
   * Fields written with writeShort are kept to 16 bits, so a value outside the short range comes
   * back changed after load.
   */
  public final void save(OutputStream os) throws IOException {
    DataStreams.writeString(os, playerName);
    DataStreams.writeShort(os, (short)classId);
    DataStreams.writeInt(os, flags);
    DataStreams.writeShort(os, (short)state);
    DataStreams.writeInt(os, param);
    DataStreams.writeBoolean(os, done);
    DataStreams.writeShort(os, (short)currentSkill);
    DataStreams.writeShort(os, (short)level);
    for (int i = 0; i < equipIds.length; i++)
      DataStreams.writeShort(os, (short)equipIds[i]);
    DataStreams.writeShort(os, (short)mode);
    for (int i = 0; i < keptMagic.length; i++)
      DataStreams.writeBoolean(os, keptMagic[i]);
    for (int i = 0; i < bonus.length; i++)
      DataStreams.writeInt(os, bonus[i]);
    for (int i = 0; i < penalty.length; i++)
      DataStreams.writeInt(os, penalty[i]);
    for (int i = 0; i < stats.length; i++)
      DataStreams.writeShort(os, (short)stats[i]);
    for (int i = 0; i < battleScores.length; i++)
      DataStreams.writeInt(os, battleScores[i]);
    DataStreams.writeShort(os, (short)morale);
    for (int i = 0; i < buffs.length; i++)
      DataStreams.writeInt(os, buffs[i]);
    DataStreams.writeShort(os, (short)skillPoints);
    DataStreams.writeInt(os, loyalty);
    DataStreams.writeInt(os, fatigue);
    DataStreams.writeShort(os, (short)hits);
    DataStreams.writeShort(os, (short)misses);
    DataStreams.writeInt(os, expGained);
    DataStreams.writeShort(os, (short)battleCount);
    DataStreams.writeInt(os, carryover);
    for (int i = 0; i < skillLevels.length; i++)
      DataStreams.writeShort(os, (short)skillLevels[i]);
    DataStreams.writeInt(os, trainTicks);
    DataStreams.writeInt(os, trainPhase);
    DataStreams.writeBoolean(os, trained);
    for (int i = 0; i < savedLevels.length; i++) {
      DataStreams.writeShort(os, (short)savedLevels[i]);
    }
    for (int i = 0; i < jobCounts.length; i++)
      DataStreams.writeShort(os, (short)jobCounts[i]);
    DataStreams.writeBoolean(os, isNew);
  }
  
  public final void setName(String newName) {
    // Stores a fresh String copy of newName.
    playerName = new String(newName);
  }
  
  public final Skill getCurrentSkill() {
    return game.skills[currentSkill];
  }
  
  public final void addPenalty(int i, int m) {
    penalty[i] += m;
  }
  
  /**
   * 3 plus half of every job level above 1, rounded down. Jobs at levels 5 and 10 give 3 + 2 + 4 =
   * 9.
   */
  public final void initYield(Battler battler) { battler.yieldValue = 3;
    for (int i = 0; i < skillLevels.length; i++) {
      battler.yieldValue += (skillLevels[i] - 1) / 2;
    }
  }
  
  /** The hero's battler enters a race (a stage-5 building): its yield is taken anew. */
  public final void moveTo(Battler battler) {
    initYield(battler);
  }
  
  /**
   * If a payout is running (phase 0 to baseStatB - 1), the slice already paid is subtracted, so
   * only the unpaid part carries over. Example: 90 points at phase 3 have paid 30, leaving 60;
   * adding 40 gives 100. Payout then starts again after a delay of idx ticks, while carryover is
   * kept.
   */
  public final void addTraining(int idx, int am)
  {
    if ((trainTicks > 0) && 
      (trainPhase >= 0) && (trainPhase < baseStatB))
    {
      int tc = MathUtil.interpolateInt(trainPhase, 0, baseStatB, 0, trainTicks, true);
      trainTicks = 
        MainGame.maxInt(trainTicks - tc, 0);
    }
    trainTicks += am;
    trainPhase = (-idx);
    trained = false;
  }
  
  public final Warrior getWeapon() {
    return equipIds[0] != -1 ? game.warriors[equipIds[0]] : null;
  }
  
  /**
   * Returns one static array that is shared by all heroes and overwritten by the next call, so
   * callers must read it before calling again. An empty slot leaves null in its place.
   */
  public final Amulet[] getAccessories()
  {
    cachedTargets[0] = null;
    cachedTargets[1] = null;
    if (equipIds[1] != -1)
    {
      cachedTargets[0] = game.amulets[equipIds[1]];
    }
    if (equipIds[2] != -1)
    {
      cachedTargets[1] = 
        game.amulets[equipIds[2]];
    }
    return cachedTargets;
  }
  
  /**
   * tempH is static as well, so the returned reference is the only result to rely on.
   */
  public final Charm getArmor()
  {
    // Returns null when no charm is equipped.
    tempH = null;
    if (equipIds[3] != -1)
    {
      tempH = 
        game.charms[equipIds[3]];
    }
    return tempH;
  }
  
  public final int getAttack() { return baseValues[0]; }
  
  public final int getSkillLevel()
  {
    return skillLevels[currentSkill];
  }
  
  /**
   * Sets state to 0 before the flag check, so a hero with flag 1 is always activated again. done
   * is then cleared, so the reset does not count as a fresh activation.
   */
  public final void reset() {
    initState();
    state = 0;
    if (BitFlags.isSet(flags, 1))
    {
      activate();
      done = false;
    }
  }
  
  /**
   * The done and isNew marks and Card2.onHeroActivated run only on the change from state 0.
   * Activating again just keeps state at 1.
   */
  public final void activate() {
    if (state == 0)
    {
      done = true;
      isNew = true;
      Card2.onHeroActivated();
    }
    state = 1;
  }
  
  /**
   * Maps the job level from 1..10 onto the job's healRange, so level 1 heals healRange[0] before
   * the rounding.
   */
  public final int getHealAmount() { Skill skill = getCurrentSkill();
    int amount = MathUtil.interpolateInt(getSkillLevel(), 1, 10, skill.healRange[0], 
      skill.healRange[1], true);
    // Rounds down to amount multiple of 10, so 57 becomes 50.
    amount = amount - amount % 10;
    return amount;
  }
  
  public final void clearBonus() {
    for (int i = 0; i < battleScores.length; i++) {
      battleScores[i] = 0;
    }
  }
  
  /**
   * Despite its name, sets power: 200 plus 50 for every job level above 1, capped at 3000. Jobs at
   * levels 5 and 3 give 200 + 200 + 100 = 500.
   */
  public final void computeLoyalty()
  {
    power = 0;
    power += 200;
    for (int i = 0; i < skillLevels.length; i++) {
      power += (skillLevels[i] - 1) * 50;
    }
    power = MainGame.minInt(power, 3000);
  }
  
  public final void resetHits() {
    hits = 0;
    misses = 0;
  }
  
  public final void resetExp() {
    expGained = 0;
    battleCount = 0;
  }
  
  public final String getDisplayName() {
    return Language.translate(playerName);
  }
  
  /** Rates the heroes against each other (computeRatings). */
  public static void balanceGains() {
    computeRatings();
  }

  /** Points the next level of a skill costs (rollSkillPower). */
  public static int requiredExperience(int level, Skill skill) {
    return rollSkillPower(level, skill);
  }

  public static int getRequiredExp(int level, Skill skill) {
    return rollSkillPower(level, skill);
  }

  public final String getName() {
    return playerName;
  }

  public final Skill getSkill() {
    return getCurrentSkill();
  }

  public final Skill getJob() {
    return getCurrentSkill();
  }

  public final Skill getSprite() {
    return getCurrentSkill();
  }

  public final int getJobLevel() {
    return getSkillLevel();
  }

  public final int getLevel() {
    return getSkillLevel();
  }

  public final Warrior getWarrior() {
    return getWeapon();
  }

  public final Warrior getAppearance() {
    return getWeapon();
  }

  public final Amulet[] getAmulets() {
    return getAccessories();
  }

  public final Charm getCharm() {
    return getArmor();
  }

  public final void recalc() {
    refreshStats();
  }

  public final void unlock() {
    activate();
  }

  /** A mastered job's reward: grade below 10 raises stat grade % 10 by bonus, else teaches magic grade % 10. */
  public final void learn(int grade, int bonus) {
    if (grade < 10) {
      addPenalty(grade % 10, bonus);
    } else {
      keptMagic[grade % 10] = true;
    }
  }

  /** Training points paid out after delay ticks (addTraining). */
  public final void addExp(int delay, int amount) {
    addTraining(delay, amount);
  }

  static { CAP = 100;
    baseStatA = 28;
    baseStatB = 9;
    baseStatC = 35;
    totalStatC = baseStatA + baseStatB + baseStatC;
    baseStatD = 18;
    totalStatD = baseStatA + baseStatB + baseStatD;
    cachedTargets = new Amulet[2];
    abilityModifiers = deltaMatrix;
  }
}
