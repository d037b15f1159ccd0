/*
 * Keeps the live state of one placed building on the battle map and moves it through a small state
 * machine. After a construction phase, update() waits in mode 0 until nextTurnFrame, then starts
 * use. Mode 1 advances the staffed Battler units along a route and fires route events from
 * effectList, then switches to mode 2 when travelled reaches routeLength. Mode 2 settles the
 * result against BattleField's activeNode. save and load share one field order, but load keeps
 * unit ids in slotIds, so resolveSelectedUnits must run once game.panels is filled. Screen
 * positions come back in shared static arrays that each call overwrites.
 */
package app.battle;

import app.data.Card2;
import app.data.Facility;
import app.data.Hero;
import app.data.Skill;
import app.data.Soldier;
import app.game.MainGame;
import app.screen.Action;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ralrarex.android.resource2.Language;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.ui.Canvas;

public final class BattleUnit
{
    /**
     * Frame thresholds for effect type 0. The sprite frame is the index of the first threshold the
     * elapsed count has not reached, so 10 elapsed frames gives frame 2. The last value, 44, is
     * also the type's duration through cooldownFrames[0].
     */
    public static final int[] barTiers = new int[] { 4, 8, 12, 16, 44 };

    /**
     * Frame thresholds for effect types 1 to 3 in the drawing code. The last value, 43, is the
     * duration cooldownFrames gives types 1 to 6.
     */
    public static final int[] attackTiers = new int[] { 2, 4, 6, 9, 12, 15, 43 };

    /**
     * Frame thresholds for effect types 4 to 6 in the drawing code. Their durations come from
     * attackTiers' last value, which is the same 43.
     */
    public static final int[] defenseTiers = new int[] { 2, 4, 6, 9, 12, 15, 43 };

    // 演出種別ごとの終了フレーム
    public static final int[] cooldownFrames = new int[] { barTiers[barTiers.length - 1], attackTiers[attackTiers.length - 1], attackTiers[attackTiers.length - 1], attackTiers[attackTiers.length - 1], attackTiers[attackTiers.length - 1], attackTiers[attackTiers.length - 1], attackTiers[attackTiers.length - 1], 60 };
    // 立地
    public int regionId;
    public boolean busy;
    // 待ち時間
    public int nextTurnFrame;
    // 位置
    public int[] rallyPos;
    // 配置中のキャラ
    public Vector selectedUnits;
    // イベント [閾値, 種別, 状態, タイマー, 引数1, 引数2]
    public Vector effectList = new Vector();
    /**
     * Pairs of ints that save and load carry as two ints each; nothing else in this class reads
     * them.
     */
    public Vector skillCasts;
    /**
     * Frames since the last setMode call. update() counts it only once construction is done.
     */
    public int frameCount;
    // モード
    public int mode;
    // 演出キュー [種別, 経過フレーム]
    public Vector actionQueue;
    /**
     * Used only for shape-1 regions in getScreenPos: 0 picks the left offset (+15) and any other
     * value picks the right one (+45).
     */
    public int facing;
    /**
     * Furthest travel reached by any staffed unit in mode 1. It only grows, and setMode(1) resets
     * it to 0.
     */
    public int travelled;
    /**
     * Route length in travel units, set by setMode(1) from rank.
     */
    public int routeLength;
    /**
     * travelled as a 0..100 share of routeLength, recomputed at the end of each mode-1 step.
     * prevTravelPercent keeps the value from the step before.
     */
    public int travelPercent;

    public int prevTravelPercent;
    /**
     * Index into game.heroes used for automatic training on kind-12 regions. -1 means no target,
     * which setPosition restores.
     */
    public int targetIndex;

    /**
     * Two ints that only save and load touch.
     */
    public int[] extraStats;
    public int[] bonusStats;
    /**
     * Three ints saved and loaded at full int width, unlike most fields here, which are cut to
     * shorts.
     */
    public int[] attrs;
    public int autoTarget;
    /**
     * Twelve rows of [gain, penalty]. The row is chosen by game.config.indices[2], which must stay
     * below 12.
     */
    public int[][] damageTable;
    public static final int[][] emptyGrid = new int[0][];

    /**
     * Unit ids filled by load. resolveSelectedUnits turns them back into Battler references.
     */
    public int[] slotIds;
    public static final int[][] emptyTable = new int[0][];
    /**
     * Scratch target for the iso-to-screen conversion in update(Canvas). It is static, so every
     * building shares it.
     */
    private static int[] tmpPos = new int[2];
    private static final int[] scaleSteps = new int[0];
    public int spawnCount;
    /**
     * units[0].position is the tile anchor for screen placement and tile occupancy. The
     * constructor leaves this array empty, so it must be filled before getScreenPos, either draw
     * method or mode 2 runs.
     */
    public Mover[] units;
    /**
     * Smallest number not used by any building in BattleField.buildings. setPosition assigns it.
     */
    public int slotIndex;
    /**
     * Smallest number not used by another building in the same region. setPosition assigns it.
     */
    public int groupIndex;
    public int kind;
    /**
     * Drives routeLength in setMode(1). It is interpolated over the range 1..9.
     */
    public int rank;
    /**
     * Bit 1 shows the HUD marker in update(Canvas) when the region shows neither its special nor
     * its notice sprite.
     */
    public int flags;
    // 使用状態（任務の目的地なら 1）
    public int state;
    // 建設: phase 0 の間 progress が duration まで進む
    public int phase;
    /**
     * While phase is 0, update() counts progress up toward duration. Once progress reaches
     * duration, phase becomes 1 and normal updates begin.
     */
    public int progress;
    public int duration;
    // 立地と同じ位置、道具を使った回数
    public int[] position;
    public int[] counters = new int[2];

    private static final int[] iconIds = new int[0];
    /**
     * Singleton captured at construction and used for facilities, heroes, panels, graphics and
     * events.
     */
    public MainGame game;
    private BattleField battle;
    private static final int[][] iconOffsets = new int[0][];
    /**
     * Shared result buffer for getScreenPos and getCenter. Callers must copy it before calling
     * either method again.
     */
    private static int[] screenPos = new int[2];

    /**
     * Starts with phase 0, progress 0 and duration 0. The first update() therefore raises progress
     * to 1, which is already at least duration, and finishes construction at once unless duration
     * is set first.
     */
    public BattleUnit()
    {
        this.damageTable = new int[12][2];
        this.skillCasts = new Vector<int[]>();
        this.extraStats = new int[2];
        this.game = MainGame.getInstance();
        this.battle = BattleField.instance();
        this.units = new Mover[0];
        this.selectedUnits = new Vector<Battler>();
        this.actionQueue = new Vector<int[]>();
        this.rallyPos = new int[2];
        // position and rallyPos are the same array, so writes through setPosition or load are
        // visible under both names.
        this.position = this.rallyPos;
        this.attrs = new int[3];
        this.bonusStats = new int[3];
        this.effectList = new Vector<int[]>();
        this.damageTable = new int[12][2];
    }

    /**
     * Adds to the gain column of the row currently selected by config.indices[2].
     */
    public final void addExp(final int n)
    {
        this.damageTable[this.game.config.indices[2]][0] += n;
    }
    
    /**
     * Adds to the penalty column of the same current row.
     */
    public final void addExpPenalty(final int n)
    {
        this.damageTable[this.game.config.indices[2]][1] += n;
    }
    
    public final void resetExp()
    {
        for (int i = 0; i < this.damageTable.length; ++i) {
            this.damageTable[i][0] = 0;
            this.damageTable[i][1] = 0;
        }
    }
    
    /**
     * Sums gain minus penalty over rows 0 through the current index, inclusive; rows above it are
     * ignored. With index 1 and rows [5,1] and [3,0], the total is 4 + 3 = 7.
     */
    public final int getTotalExp()
    {
        int total = 0;
        for (int i = 0; i <= this.game.config.indices[2]; ++i) {
            total = total + this.damageTable[i][0] - this.damageTable[i][1];
        }
        return total;
    }
    
    /**
     * Returns the same net sum as getTotalExp.
     */
    public final int getTotalDamage()
    {
        return this.getTotalExp();
    }
    
    public final void setState(final int state)
    {
        this.state = state;
    }
    
    /**
     * Returns the shared screenPos buffer, not a copy.
     */
    public final int[] getCenter()
    {
        return this.getScreenPos();
    }
    
    /**
     * regionId must be a valid index into game.facilities.
     */
    public final Card2 getRegion()
    {
        return this.game.facilities[this.regionId];
    }
    
    /**
     * Starts from the precomputed screen coordinates of the tile at units[0], then shifts by the
     * region's shape. For example, shape 1 with facing 1 adds (+45, -22). Any shape other than 0,
     * 1 or 2 gets no shift.
     */
    public final int[] getScreenPos()
    {
        final Card2 region = this.getRegion();
        final int[] position = this.units[0].position;
        // tileScreenPos is indexed row first, so position[1] (y) comes before position[0] (x).
        BattleUnit.screenPos[0] = GameMap.tileScreenPos[position[1]][position[0]][0];
        BattleUnit.screenPos[1] = GameMap.tileScreenPos[position[1]][position[0]][1];
        if (region.shape == 0) {
            BattleUnit.screenPos[0] += 30;
            BattleUnit.screenPos[1] -= 15;
        }
        else if (region.shape == 1) {
            if (this.facing == 0) {
                BattleUnit.screenPos[0] += 15;
                BattleUnit.screenPos[1] -= 22;
            }
            else {
                BattleUnit.screenPos[0] += 45;
                BattleUnit.screenPos[1] -= 22;
            }
        }
        else if (region.shape == 2) {
            BattleUnit.screenPos[0] += 30;
            BattleUnit.screenPos[1] -= 30;
        }
        return BattleUnit.screenPos;
    }
    
    /**
     * Places the building, assigns it the lowest free slot and group numbers, enters mode 1 and
     * clears its staff and effect queue. If this instance is already in buildings, its own old
     * numbers count as taken.
     */
    public final void setPosition(final int regionId, final int[] array)
    {
        this.regionId = regionId;
        this.rallyPos[0] = array[0];
        this.rallyPos[1] = array[1];
        final Vector buildings = BattleField.instance().buildings;
        // 使われていない最小の番号を探す
        int slot = 0;
        while (true) {
            boolean free = true;
            for (int i = 0; i < buildings.size(); ++i) {
                if (((BattleUnit)buildings.elementAt(i)).slotIndex == slot) {
                    ++slot;
                    free = false;
                    break;
                }
            }
            if (free) {
                break;
            }
        }
        this.slotIndex = slot;
        final Vector buildings2 = BattleField.instance().buildings;
        // Same search as for slotIndex, but only buildings in the same region count.
        int group = 0;
        while (true) {
            boolean free = true;
            for (int j = 0; j < buildings2.size(); ++j) {
                final BattleUnit battleUnit = (BattleUnit)buildings2.elementAt(j);
                if (battleUnit.getRegion().id == regionId && battleUnit.groupIndex == group) {
                    ++group;
                    free = false;
                    break;
                }
            }
            if (free) {
                break;
            }
        }
        this.groupIndex = group;
        // Sets mode directly instead of calling setMode, so frameCount, travelled and routeLength
        // keep their old values here.
        this.mode = 1;
        this.targetIndex = -1;
        if (this.selectedUnits.size() > 0) {
            this.selectedUnits.removeAllElements();
        }
        if (this.actionQueue.size() > 0) {
            this.actionQueue.removeAllElements();
        }
    }
    
    /**
     * On stage-5 regions, resets the panel's route progress and moves its hero onto it before
     * adding it. If the panel is the first unit and the route has not started, it may also fire
     * one of two event pairs based on the kinds in effectList. Every panel is appended, whatever
     * the stage.
     */
    public final void addUnit(final Battler panel) {
        if (this.getRegion().stage == 5) {
            panel.travel = 0;
            panel.prevTravel = 0;
            panel.travelPercent = 0;
            panel.hero().moveTo(panel);
            panel.state = 0;
            panel.stateTimer = 0;
            if (this.selectedUnits.size() == 0 && this.travelled == 0) {
                // Scans every effect except the last. A type-1 entry stops the scan and resets the
                // count to 0, so n reaches 5 only if the scanned entries include none of type 1.
                // With six effects and none of type 1, n is 5.
                int i = 0;
                int n = 0;
                while (i < this.effectList.size() - 1) {
                    if (((int[])this.effectList.elementAt(i))[1] == 1) {
                        n = 0;
                        break;
                    }
                    ++n;
                    ++i;
                }
                boolean b = true;
                if (b && n >= 5) {
                    // The event id is a base id plus randomIndex(2). The new action records the
                    // hero's id.
                    final int eventId = MathUtil.randomIndex(2) + 168;
                    final Action action = this.game.triggerEvent(eventId, null, null);
                    action.count = panel.hero().id;
                    action.dataMode = 1;
                }
                int j = 0;
                int n3 = 0;
                // b is still true at this point. Any type-0 entry among the scanned effects clears
                // it, so this event needs at least five scanned effects with no type 0.
                while (j < this.effectList.size() - 1) {
                    if (((int[])this.effectList.elementAt(j))[1] == 0) {
                        b = false;
                        break;
                    }
                    ++n3;
                    ++j;
                }
                if (b && n3 >= 5) {
                    final int eventId = MathUtil.randomIndex(2) + 170;
                    final Action action = this.game.triggerEvent(eventId, null, null);
                    action.count = panel.hero().id;
                    action.dataMode = 1;
                }
            }
        }
        this.selectedUnits.addElement(panel);
    }
    
    /**
     * Reads fields in exactly the order and widths save writes them; a change to one must be
     * matched in the other. Staff come back only as ids in slotIds, and saved actionQueue entries
     * are read and discarded, so the queue is empty after loading.
     */
    public final void load(final InputStream stream) throws IOException {
        this.slotIndex = DataStreams.readInt(stream);
        this.groupIndex = DataStreams.readInt(stream);
        this.regionId = DataStreams.readShort(stream);
        this.mode = DataStreams.readShort(stream);
        this.frameCount = DataStreams.readInt(stream);
        this.travelled = DataStreams.readInt(stream);
        this.routeLength = DataStreams.readInt(stream);
        this.travelPercent = DataStreams.readInt(stream);
        this.prevTravelPercent = DataStreams.readInt(stream);
        this.effectList = new Vector<int[]>();
        final short effectCount = DataStreams.readShort(stream);
        for (int i = 0; i < effectCount; ++i) {
            // Each effect is stored as a length prefix followed by that many shorts, so values
            // outside the short range do not survive a save and load.
            final int[] entry = new int[DataStreams.readShort(stream)];
            for (int j = 0; j < entry.length; ++j) {
                entry[j] = DataStreams.readShort(stream);
            }
            this.effectList.addElement(entry);
        }
        this.rank = DataStreams.readShort(stream);
        this.kind = DataStreams.readShort(stream);
        this.flags = DataStreams.readInt(stream);
        final short slotCount = DataStreams.readShort(stream);
        this.slotIds = new int[slotCount];
        for (int i = 0; i < slotCount; ++i) {
            this.slotIds[i] = DataStreams.readInt(stream);
        }
        final short queueCount = DataStreams.readShort(stream);
        this.actionQueue = new Vector<int[]>();
        for (int i = 0; i < queueCount; ++i) {
            // 保存された演出は読み飛ばす
            DataStreams.readShort(stream);
            DataStreams.readShort(stream);
        }
        this.facing = DataStreams.readShort(stream);
        // Written in place, so the position alias still sees the loaded values.
        for (int i = 0; i < this.rallyPos.length; ++i) {
            this.rallyPos[i] = DataStreams.readShort(stream);
        }
        for (int i = 0; i < this.attrs.length; ++i) {
            this.attrs[i] = DataStreams.readInt(stream);
        }
        this.targetIndex = DataStreams.readShort(stream);
        this.autoTarget = DataStreams.readShort(stream);
        for (int i = 0; i < this.damageTable.length; ++i) {
            this.damageTable[i][0] = DataStreams.readInt(stream);
            this.damageTable[i][1] = DataStreams.readInt(stream);
        }
        this.skillCasts = new Vector<int[]>();
        final short castCount = DataStreams.readShort(stream);
        for (int i = 0; i < castCount; ++i) {
            final int first = DataStreams.readInt(stream);
            final int second = DataStreams.readInt(stream);
            this.skillCasts.addElement(new int[] { first, second });
        }
        this.nextTurnFrame = DataStreams.readInt(stream);
        for (int i = 0; i < this.extraStats.length; ++i) {
            this.extraStats[i] = DataStreams.readInt(stream);
        }
    }
    
    /**
     * Most counters are cut to shorts. Staff are saved as their Battler ids, which load puts in
     * slotIds, not selectedUnits.
     */
    public final void save(final OutputStream stream) throws IOException {
        DataStreams.write(stream, this.slotIndex);
        DataStreams.write(stream, this.groupIndex);
        DataStreams.write(stream, (short)this.regionId);
        DataStreams.write(stream, (short)this.mode);
        DataStreams.write(stream, this.frameCount);
        DataStreams.write(stream, this.travelled);
        DataStreams.write(stream, this.routeLength);
        DataStreams.write(stream, this.travelPercent);
        DataStreams.write(stream, this.prevTravelPercent);
        DataStreams.write(stream, (short)this.effectList.size());
        for (int i = 0; i < this.effectList.size(); ++i) {
            final int[] entry = (int[])this.effectList.elementAt(i);
            DataStreams.write(stream, (short)entry.length);
            for (int j = 0; j < entry.length; ++j) {
                DataStreams.write(stream, (short)entry[j]);
            }
        }
        DataStreams.write(stream, (short)this.rank);
        DataStreams.write(stream, (short)this.kind);
        DataStreams.write(stream, this.flags);
        DataStreams.write(stream, (short)this.selectedUnits.size());
        for (int i = 0; i < this.selectedUnits.size(); ++i) {
            DataStreams.write(stream, ((Battler)this.selectedUnits.elementAt(i)).id);
        }
        DataStreams.write(stream, (short)this.actionQueue.size());
        for (int i = 0; i < this.actionQueue.size(); ++i) {
            final int[] entry = (int[])this.actionQueue.elementAt(i);
            DataStreams.write(stream, (short)entry[0]);
            DataStreams.write(stream, (short)entry[1]);
        }
        DataStreams.write(stream, (short)this.facing);
        for (int i = 0; i < this.rallyPos.length; ++i) {
            DataStreams.write(stream, (short)this.rallyPos[i]);
        }
        for (int i = 0; i < this.attrs.length; ++i) {
            DataStreams.write(stream, this.attrs[i]);
        }
        DataStreams.write(stream, (short)this.targetIndex);
        DataStreams.write(stream, (short)this.autoTarget);
        for (int i = 0; i < this.damageTable.length; ++i) {
            DataStreams.write(stream, this.damageTable[i][0]);
            DataStreams.write(stream, this.damageTable[i][1]);
        }
        DataStreams.write(stream, (short)this.skillCasts.size());
        for (int i = 0; i < this.skillCasts.size(); ++i) {
            final int[] entry = (int[])this.skillCasts.elementAt(i);
            DataStreams.write(stream, entry[0]);
            DataStreams.write(stream, entry[1]);
        }
        DataStreams.write(stream, this.nextTurnFrame);
        for (int i = 0; i < this.extraStats.length; ++i) {
            DataStreams.write(stream, this.extraStats[i]);
        }
    }
    
    public final void removeUnit(final Battler panel) {
        this.selectedUnits.removeElement(panel);
    }
    
    /**
     * True only when the region's kind is 1.
     */
    public final boolean isPlayerSide() {
        return this.game.facilities[this.regionId].kind == 1;
    }
    
    /**
     * Runs one frame for this building. Construction comes first, then the effect-queue tick, then
     * the work for the current mode.
     */
    public final void update() {
        // With duration 3, the first two calls return early. The third brings progress to 3, sets
        // phase 1 and carries on with the rest of the frame in the same call.
        if (this.phase == 0) {
            // 建設中は営業しない
            if (++this.progress < this.duration) {
                return;
            }
            this.phase = 1;
        }
        ++this.frameCount;
        final Card2 region = this.getRegion();
        // The head action ticks every frame in every mode, before any mode logic runs.
        this.advanceAction();
        if (this.mode == 0) {
            // nextTurnFrame is set by setMode(0) and compared with frames since that call.
            if (this.frameCount >= this.nextTurnFrame) {
                if (region.kind != 13) {
                    // Puts a type-0 action at the front of the queue unless one is already queued
                    // anywhere. Kind-13 regions never get one.
                    boolean queued = false;
                    for (int i = 0; i < this.actionQueue.size(); ++i) {
                        if (((int[])this.actionQueue.elementAt(i))[0] == 0) {
                            queued = true;
                            break;
                        }
                    }
                    if (!queued) {
                        this.actionQueue.insertElementAt(new int[] { 0, 0 }, 0);
                    }
                }
                // Switching first resets frameCount, travelled and routeLength before beginUse
                // sees the building.
                this.setMode(1);
                Card2.beginUse(this, region);
                // Each event trigger in this block is guarded by isUnlocked with the same id, so
                // it runs only while that id is not yet unlocked.
                if (region.kind != 13 && !this.game.isUnlocked(88)) {
                    this.game.triggerEvent(88, null, null);
                }
                // Automatic training: queues a type-96 action for the target hero and, if one is
                // created, the growth step action. It then fires the hero's own event.
                if (this.autoTarget == 1 && region.kind == 12 && this.targetIndex != -1) {
                    final Hero hero = this.game.heroes[this.targetIndex];
                    final Action stepAction = BattleField.createTrainingPanel(hero, BattleField.trainingGrowth[0], BattleField.trainingGrowth[1], false);
                    final Action action = new Action(96);
                    action.career = hero;
                    action.facility = region;
                    MainGame.queueAction(action);
                    if (stepAction != null) {
                        stepAction.career = hero;
                        MainGame.queueAction(stepAction);
                    }
                    this.game.triggerEvent(hero.eventId, null, null, 0, 1, hero.id);
                    if (!this.game.isUnlocked(202)) {
                        this.game.triggerEvent(202, this.game.config.texts[0] + "\t" + hero.getDisplayName(), null);
                    }
                }
                // One region flag bit maps to one event, from 256 through 65536. Several bits can
                // fire in the same frame.
                if (BitFlags.isSet(region.flags, 256) && !this.game.isUnlocked(73)) {
                    this.game.triggerEvent(73, null, null);
                }
                if (BitFlags.isSet(region.flags, 512) && !this.game.isUnlocked(74)) {
                    this.game.triggerEvent(74, null, null);
                }
                if (BitFlags.isSet(region.flags, 1024) && !this.game.isUnlocked(75)) {
                    this.game.triggerEvent(75, null, null);
                }
                if (BitFlags.isSet(region.flags, 2048) && !this.game.isUnlocked(76)) {
                    this.game.triggerEvent(76, null, null);
                }
                if (BitFlags.isSet(region.flags, 4096) && !this.game.isUnlocked(211)) {
                    this.game.triggerEvent(211, null, null);
                }
                if (BitFlags.isSet(region.flags, 8192) && !this.game.isUnlocked(212)) {
                    this.game.triggerEvent(212, null, null);
                }
                if (BitFlags.isSet(region.flags, 16384) && !this.game.isUnlocked(213)) {
                    this.game.triggerEvent(213, null, null);
                }
                if (BitFlags.isSet(region.flags, 32768) && !this.game.isUnlocked(214)) {
                    this.game.triggerEvent(214, null, null);
                }
                if (BitFlags.isSet(region.flags, 65536) && !this.game.isUnlocked(215)) {
                    this.game.triggerEvent(215, null, null);
                }
                if (region.kind == 13 && !this.game.isUnlocked(117)) {
                    this.game.triggerEvent(117, null, null);
                }
                if (region.kind == 12 && !this.game.isUnlocked(118)) {
                    this.game.triggerEvent(118, null, null);
                }
            }
        }
        else if (this.mode == 1) {
            // Route movement. Only stage-5 regions with at least one staffed unit advance. The
            // lead unit is index 0.
            if (region.stage == 5 && this.selectedUnits.size() > 0) {
                // The lead's step grows by 3 for each follower in a row, from index 1, that was
                // blocked last frame. If units 1 and 2 were blocked and unit 3 was not, the step
                // is 16.
                int leadStep = 10;
                for (int j = 1; j < this.selectedUnits.size() && ((Battler)this.selectedUnits.elementAt(j)).blocked; ++j) {
                    leadStep += 3;
                }
                // Blocked flags are cleared here and set again by the spacing pass below, so each
                // flag only reflects the latest frame.
                for (int k = 0; k < this.selectedUnits.size(); ++k) {
                    ((Battler)this.selectedUnits.elementAt(k)).blocked = false;
                }
                int farthest = 0;
                boolean arrived = false;
                // Walks back to front. Moving units (state 0) advance, and downed units (state 1)
                // are sent to rallyPos after 20 frames in that state.
                for (int l = this.selectedUnits.size() - 1; l >= 0; --l) {
                    final Battler panel = (Battler)this.selectedUnits.elementAt(l);
                    ++panel.stateTimer;
                    if (panel.state == 0) {
                        panel.prevTravel = panel.travel;
                        int step = 10;
                        if (l == 0) {
                            step = leadStep;
                        }
                        // A lead at or past the building's furthest point moves one step.
                        // Followers, and a lead that has fallen behind, move double to catch up:
                        // 20 for a follower.
                        if (l == 0 && panel.travel >= this.travelled) {
                            panel.travel += step;
                        }
                        else {
                            panel.travel += step * 2;
                        }
                        farthest = ((farthest < panel.travel) ? panel.travel : farthest);
                        panel.travelPercent = routePercent(panel.travel);
                    }
                    else if (panel.state == 1 && panel.stateTimer >= 20) {
                        panel.moveTo(this.rallyPos);
                        arrived = true;
                    }
                }
                // When a unit has returned, sorts the list by travel in descending order so index
                // 0 is again the furthest unit.
                if (arrived) {
                    for (int i = 0; i < this.selectedUnits.size() - 1; ++i) {
                        for (int j = this.selectedUnits.size() - 1; j > i; --j) {
                            final Battler ahead = (Battler)this.selectedUnits.elementAt(i);
                            final Battler behind = (Battler)this.selectedUnits.elementAt(j);
                            if (behind.travel > ahead.travel) {
                                this.selectedUnits.setElementAt(behind, i);
                                this.selectedUnits.setElementAt(ahead, j);
                            }
                        }
                    }
                }
                // Keeps each unit at least 300 travel units behind the one ahead. If ahead is at
                // 1000 and behind at 800, behind drops to 700 and is marked blocked, which speeds
                // the lead next frame.
                for (int i = 0; i < this.selectedUnits.size() - 1; ++i) {
                    final Battler ahead = (Battler)this.selectedUnits.elementAt(i);
                    final Battler behind = (Battler)this.selectedUnits.elementAt(i + 1);
                    final int before = behind.travel;
                    behind.travel = MainGame.minInt(behind.travel, ahead.travel - 300);
                    behind.travelPercent = routePercent(behind.travel);
                    if (before != behind.travel) {
                        behind.blocked = true;
                    }
                }
                if (this.travelled < farthest) {
                    this.travelled = farthest;
                }
                // Measured against the active node's route length through routePercent, not this
                // building's routeLength. With no active node it is 0.
                final int percent = routePercent(this.travelled);
                // Effect rows are [threshold percent, type, state, timer, arg1, arg2]. The loop
                // runs backwards so removing an entry does not skip the next one. Every entry's
                // timer ticks each frame.
                for (int i = this.effectList.size() - 1; i >= 0; --i) {
                    final int[] effect = (int[])this.effectList.elementAt(i);
                    final int startPercent = effect[0];
                    final int effectType = effect[1];
                    final int effectState = effect[2];
                    ++effect[3];
                    if (effectState == 0) {
                        if (percent < startPercent) {
                            continue;
                        }
                        // A type-0 event fires once the route reaches its threshold. It destroys
                        // its target, then holds units in state 2.
                        if (effectType == 0) {
                            effect[2] = 2;
                            effect[3] = 0;
                            Creature.destroyTarget(effect[4], effect[5]);
                        }
                        else {
                            if (effectType != 1) {
                                continue;
                            }
                            // A type-1 event acts on each moving unit at or past its threshold.
                            // Every 25th frame it takes one life and one charge. While charges
                            // remain, a unit whose life that hit brought to zero goes down (state
                            // 1), and any other unit is pushed back to prevTravel. With 2 charges
                            // and one unit, the frame-25 hit leaves 1 charge and a push back, and
                            // the frame-50 hit ends the event.
                            for (int j = this.selectedUnits.size() - 1; j >= 0; --j) {
                                final Battler unit = (Battler)this.selectedUnits.elementAt(j);
                                if (unit.travelPercent >= startPercent && unit.state == 0) {
                                    boolean hit = false;
                                    if (this.frameCount % 25 == 0) {
                                        --unit.life;
                                        --effect[5];
                                        BattleField.loseMorale(unit);
                                        hit = true;
                                    }
                                    if (effect[5] > 0) {
                                        if (unit.life <= 0 && hit) {
                                            unit.state = 1;
                                            unit.stateTimer = 0;
                                        }
                                        else {
                                            unit.travel = unit.prevTravel;
                                        }
                                    }
                                    else {
                                        effect[2] = 1;
                                        effect[3] = 0;
                                    }
                                }
                            }
                        }
                    }
                    else if (effectState == 1) {
                        // State 1: type 0 spawns at rallyPos after 10 frames and is removed; type
                        // 1 is removed after 40 frames.
                        if (effectType == 0) {
                            if (effect[3] >= 10) {
                                Creature.spawnAt(this.rallyPos, effect[4], effect[5]);
                                this.effectList.removeElementAt(i);
                            }
                        }
                        else if (effectType == 1 && effect[3] >= 40) {
                            this.effectList.removeElementAt(i);
                        }
                    }
                    else if (effectState == 2 && effectType == 0) {
                        for (int j = this.selectedUnits.size() - 1; j >= 0; --j) {
                            final Battler unit = (Battler)this.selectedUnits.elementAt(j);
                            if (unit.travelPercent >= startPercent && unit.state == 0) {
                                unit.travel = unit.prevTravel;
                            }
                        }
                        if (effect[3] >= 40) {
                            effect[2] = 3;
                            effect[3] = 0;
                        }
                    }
                }
                // On arrival, switches to mode 2 and marks every unit with flag bit 1. Their steps
                // are staggered by 5 in list order: 0, 5, 10, and so on.
                if (this.travelled >= this.routeLength) {
                    this.setMode(2);
                    for (int i = 0; i < this.selectedUnits.size(); ++i) {
                        final Battler unit = (Battler)this.selectedUnits.elementAt(i);
                        unit.flags = BitFlags.setFlag(unit.flags, 1);
                        unit.setRank(0);
                        unit.setStep(0 + i * 5);
                        unit.resetCounter(0);
                    }
                }
                this.prevTravelPercent = this.travelPercent;
                // This own-route percent feeds the progress bar in draw.
                this.travelPercent = MathUtil.interpolateInt(this.travelled, 0, this.routeLength, 0, 100, true);
            }
        }
        else if (this.mode == 2 && this.frameCount >= MainGame.delayThresholds[MainGame.delayThresholds.length - 1]) {
            final Enemy activeNode = this.battle.activeNode;
            // With no active node, frees the anchor tile and removes tier-0 enemies that have no
            // route or whose route rallies at this tile.
            if (activeNode == null) {
                final int[] position = this.units[0].position;
                Card2.setOccupied(position, false);
                for (int i = this.game.enemies.size() - 1; i >= 0; --i) {
                    final Enemy enemy = (Enemy)this.game.enemies.elementAt(i);
                    if (enemy.getDefinition().tier == 0) {
                        if (enemy.route == null) {
                            this.game.enemies.removeElementAt(i);
                        }
                        else if (position[0] == enemy.route.rallyPos[0] && position[1] == enemy.route.rallyPos[1]) {
                            this.game.enemies.removeElementAt(i);
                        }
                    }
                }
            }
            else {
                final Facility definition = activeNode.getDefinition();
                // A tier-1 node only clears spawns. Other tiers reward the party and record the
                // kill.
                if (definition.tier == 1) {
                    Enemy.clearSpawns();
                }
                else {
                    // Reward amount is five times the node's start tile.
                    final int n17 = activeNode.startTile * 5;
                    for (int i = 0; i < this.battle.partyIds.size(); ++i) {
                        final int heroId = (Integer)this.battle.partyIds.elementAt(i);
                        final Hero hero = this.game.heroes[heroId];
                        Battler unit = null;
                        int j = 0;
                        // Linear search of panels by hero id. Heroes with no panel get no reward.
                        while (j < this.game.panels.size()) {
                            final Battler candidate = (Battler)this.game.panels.elementAt(j);
                            if (candidate.hero().id == hero.id) {
                                unit = candidate;
                                break;
                            }
                            ++j;
                        }
                        if (unit != null) {
                            unit.addAmount(20 - Hero.expPenalty, n17);
                            hero.addExp(20, n17);
                            unit.flags = BitFlags.setFlag(unit.flags, 2048);
                        }
                    }
                    final Action a4 = new Action(30);
                    a4.category = n17;
                    a4.armorRef = definition;
                    MainGame.queueAction(a4);
                    final Action a5 = new Action(32);
                    a5.player = activeNode;
                    a5.armorRef = definition;
                    // Two independent random picks from the party, so the same id may be chosen
                    // twice.
                    a5.category = (Integer)this.battle.partyIds.elementAt(MathUtil.randomIndex(this.battle.partyIds.size()));
                    a5.bagSlots = (Integer)this.battle.partyIds.elementAt(MathUtil.randomIndex(this.battle.partyIds.size()));
                    a5.entries = new Vector<int[]>();
                    final BattleUnit route = activeNode.getRoute();
                    // Collects the (arg1, arg2) pairs of every type-0 event on the node's route.
                    for (int i = 0; i < route.effectList.size(); ++i) {
                        final int[] effect = (int[])route.effectList.elementAt(i);
                        if (effect[1] == 0) {
                            a5.entries.addElement(new int[] { effect[4], effect[5] });
                        }
                    }
                    MainGame.queueAction(a5);
                    this.game.triggerEvent(126, null, null);
                    this.battle.addExperience(definition.maxLevel);
                    Card2.setOccupied(this.units[0].position, true);
                    Enemy.recordKill(definition);
                    Enemy.clearSpawns();
                    if (!this.game.isUnlocked(201)) {
                        this.game.triggerEvent(201, null, null);
                    }
                    if (!this.game.isUnlocked(92)) {
                        this.game.triggerEvent(92, null, null);
                    }
                }
            }
        }
    }
    
    /**
     * Only the head action ticks. It is removed once its elapsed count reaches cooldownFrames for
     * its type, so a type-0 entry lasts 44 calls.
     */
    public final void advanceAction() {
        if (this.actionQueue.size() > 0) {
            final int[] entry = (int[])this.actionQueue.elementAt(0);
            ++entry[1];
            if (entry[1] >= BattleUnit.cooldownFrames[entry[0]]) {
                this.actionQueue.removeElementAt(0);
            }
        }
    }
    
    /**
     * Appends a new entry only if no entry of that type is already queued anywhere.
     */
    public final void addActionOnce(final int actionType) {
        for (int i = 0; i < this.actionQueue.size(); ++i) {
            if (((int[])this.actionQueue.elementAt(i))[0] == actionType) {
                return;
            }
        }
        this.actionQueue.addElement(new int[] { actionType, 0 });
    }
    
    /**
     * Replaces selectedUnits with panels matched by id, in slotIds order. Ids with no matching
     * panel are skipped and logged, so the list can be shorter than slotIds.
     */
    public final void resolveSelectedUnits() {
        this.selectedUnits = new Vector<Battler>();
        int i = 0;
        while (i < this.slotIds.length) {
            final int unitId = this.slotIds[i];
            boolean found = false;
            int j = 0;
            while (j < this.game.panels.size()) {
                final Battler panel = (Battler)this.game.panels.elementAt(j);
                if (unitId == panel.id) {
                    found = true;
                    this.selectedUnits.addElement(panel);
                    break;
                }
                ++j;
            }
            if (!found) {
                System.out.println("■Tenant.java deserialize2() human キャラ探索失敗 i = " + i + ", uid = " + unitId);
            }
            ++i;
        }
    }
    
    /**
     * Converts a travel value to a percent of the active node's route length. It returns 0 when
     * there is no active node or it has no route.
     */
    public static int routePercent(final int travel) {
        final Enemy activeNode = BattleField.instance().activeNode;
        if (activeNode != null) {
            final BattleUnit route = activeNode.getRoute();
            if (route != null) {
                return MathUtil.interpolateInt(travel, 0, route.routeLength, 0, 100, true);
            }
        }
        return 0;
    }
    
    // 表示用に 0..70 へ収める
    public static int scaleToCap(final int level) {
        return MainGame.clampInt(level, 0, 70);
    }
    
    /**
     * Every switch resets frameCount. Mode 1 also restarts the route, with length interpolated
     * from rank over 1..9 between moveFrames10*120 and moveFrames10*240. Mode 0 sets the wait from
     * Skill.counts[9] over 0..3, between the region's turnFrames and a tenth of it.
     */
    public final void setMode(final int mode) {
        this.mode = mode;
        this.frameCount = 0;
        if (this.mode == 1) {
            this.travelled = 0;
            this.routeLength = MathUtil.interpolateInt(this.rank, 1, 9, MainGame.moveFrames10 * 12 * 10, MainGame.moveFrames10 * 12 * 2 * 10, true);
        }
        else if (this.mode == 0) {
            Skill.refreshCounts();
            final Card2 facility = this.game.facilities[this.regionId];
            this.nextTurnFrame = MathUtil.interpolateInt(Skill.counts[9], 0, 3, facility.turnFrames, facility.turnFrames / 10, true);
        }
    }
    
    /**
     * Draws the building's overlays in this order: status icon, the head queued action's
     * animation, then staff portraits for stage 2 or 9 regions.
     */
    public final void update(final Canvas canvas) {
        final Card2 region = this.getRegion();
        final int[] pos = this.getScreenPos();
        // Converts the shared screenPos into tmpPos; every later coordinate in this method comes
        // from tmpPos.
        Geometry.isoToScreen(pos, BattleUnit.tmpPos);
        if (region.showSpecial) {
            // cycleCount%75/15 splits a 75-frame cycle into five beats, and the icon bounces only
            // in the first two. At 20 it is beat 1 and bounces; at 40 it is beat 2 and stays
            // still.
            final int beat = this.battle.cycleCount % 75 / 15;
            final int bounce = (beat != 0 && beat != 1) ? 0 : (int)MathUtil.clampedDisplacement(3.0f, 10, this.battle.cycleCount % 15);
            this.game.gfx.sprites[79].drawSprite(canvas, BattleUnit.tmpPos[0], BattleUnit.tmpPos[1] - 31 - bounce, this.game.gfx.images, 0);
        }
        else if (region.showNotice) {
            this.game.gfx.sprites[81].drawSprite(canvas, BattleUnit.tmpPos[0], BattleUnit.tmpPos[1] - 7 - 3, this.game.gfx.images, 0);
        }
        else if (BitFlags.isSet(this.flags, 1)) {
            this.game.hud.sprites[2].drawSprite(canvas, BattleUnit.tmpPos[0], BattleUnit.tmpPos[1] - 7 - 3 - 16, this.game.hud.images, 0);
        }
        if (this.actionQueue.size() > 0) {
            final int[] entry = (int[])this.actionQueue.elementAt(0);
            if (entry[0] == 0) {
                int i = 0;
                // Frame index is the first tier not yet reached: 5 elapsed frames gives 1. Counts
                // past the last tier are clamped to the last frame.
                while (i < BattleUnit.barTiers.length) {
                    if (entry[1] < BattleUnit.barTiers[i]) {
                        break;
                    }
                    ++i;
                }
                if (i >= BattleUnit.barTiers.length) {
                    i = BattleUnit.barTiers.length - 1;
                }
                // Kind-12 regions use a different sprite for the same frames.
                if (region.kind == 12) {
                    this.game.gfx.sprites[91].drawSprite(canvas, BattleUnit.tmpPos[0], BattleUnit.tmpPos[1] - 37, this.game.gfx.images, i);
                }
                else {
                    this.game.gfx.sprites[68].drawSprite(canvas, BattleUnit.tmpPos[0], BattleUnit.tmpPos[1] - 37, this.game.gfx.images, i);
                }
            }
            else if (entry[0] == 1 || entry[0] == 2 || entry[0] == 3) {
                int spriteId;
                if (entry[0] == 2) {
                    spriteId = 70;
                }
                else if (entry[0] == 3) {
                    spriteId = 71;
                }
                else {
                    spriteId = 69;
                }
                int j;
                // Same tier search over attackTiers. Type 2 uses sprite 70, type 3 uses 71 and
                // type 1 uses 69.
                for (j = 0; j < BattleUnit.attackTiers.length && entry[1] >= BattleUnit.attackTiers[j]; ++j) {}
                if (j >= BattleUnit.attackTiers.length) {
                    j = BattleUnit.attackTiers.length - 1;
                }
                final int dy = MathUtil.interpolateInt(entry[1], 0, BattleUnit.attackTiers[2], -24, -31, true);
                this.game.gfx.sprites[spriteId].drawSprite(canvas, BattleUnit.tmpPos[0], BattleUnit.tmpPos[1] + dy, this.game.gfx.images, j, 0);
                // Frames 3 to 5 draw a second layer on top.
                if (j >= 3 && j <= 5) {
                    this.game.gfx.sprites[spriteId].drawSprite(canvas, BattleUnit.tmpPos[0], BattleUnit.tmpPos[1] + dy, this.game.gfx.images, j, 1);
                }
            }
            else if (entry[0] == 4 || entry[0] == 5 || entry[0] == 6) {
                // Each of types 4, 5 and 6 has three frames starting at 0, 3 and 6. Tiers 0–1 keep
                // the base, 2–3 add 1 and later tiers add 2. Type 5 at 10 elapsed frames reaches
                // tier 4, giving frame 5.
                int k = 0;
                if (entry[0] == 4) {
                    k = 0;
                }
                else if (entry[0] == 5) {
                    k = 3;
                }
                else if (entry[0] == 6) {
                    k = 6;
                }
                int l = 0;
                while (l < BattleUnit.defenseTiers.length) {
                    if (entry[1] < BattleUnit.defenseTiers[l]) {
                        break;
                    }
                    ++l;
                }
                if (l >= BattleUnit.defenseTiers.length) {
                    l = BattleUnit.defenseTiers.length - 1;
                }
                if (l > 1) {
                    if (l <= 3) {
                        ++k;
                    }
                    else {
                        k += 2;
                    }
                }
                final int dy = MathUtil.interpolateInt(entry[1], 0, BattleUnit.defenseTiers[2], -32, -28, true);
                this.game.gfx.sprites[85].drawSprite(canvas, BattleUnit.tmpPos[0], BattleUnit.tmpPos[1] + dy, this.game.gfx.images, k, 0);
            }
            else if (entry[0] == 7) {
                // Bobs on a 12-frame cycle: elapsed 0–5 draws at -29 and 6–11 at -31.
                final int dy = entry[1] % 12 / 6 * -2 - 29;
                this.game.gfx.sprites[97].drawSprite(canvas, BattleUnit.tmpPos[0], dy + BattleUnit.tmpPos[1], this.game.gfx.images, 0, 0);
            }
        }
        // Shows up to the first four units. Only those with flag bit 32 are drawn, stacked 20 px
        // upward per drawn row.
        if (region.stage == 2 && this.selectedUnits.size() > 0) {
            final int x = BattleUnit.tmpPos[0] - 25 + 23;
            final int y = BattleUnit.tmpPos[1] - 42;
            int row = 0;
            for (int i = 0; i < this.selectedUnits.size() && i < 4; ++i) {
                final Battler panel = (Battler)this.selectedUnits.elementAt(i);
                final Hero hero = panel.hero();
                if (BitFlags.isSet(panel.flags, 32)) {
                    final int rowY = y + row * -20;
                    // Below 200 - rankThreshold progress it shows a bar scaled to 30 px. After
                    // that it shows the counts[1]/max bar scaled to 26 px, with the rest filled in
                    // a darker color.
                    if (panel.progress < 200 - Card2.rankThreshold) {
                        canvas.drawImage(this.game.gfx.images[67], x - 24, rowY);
                        final int barWidth = MathUtil.interpolateInt(panel.progress, 0, 200 - Card2.rankThreshold, 0, 30, true);
                        canvas.setColor(Canvas.rgb(255, 83, 152));
                        canvas.drawBar(x - 24 + 17, rowY + 13, barWidth, 2.0f);
                        Action.drawPortrait(canvas, x + 1 - 24, rowY + 1, panel.getAppearance().getPortrait(hero));
                    }
                    else {
                        final int barX = x - 5;
                        final int barY = rowY + 10 + 1;
                        canvas.drawImageRegion(this.game.gfx.images[67], x - 24, rowY, 0, 0, 17, 17);
                        this.game.drawUnitIcon(canvas, 18, panel.getMaxValue(), barX + 14, barY - 10, 0, 2);
                        canvas.setColor(Canvas.rgb(246, 246, 246));
                        canvas.drawRect(barX - 1, barY - 1, 29.0f, 5.0f);
                        canvas.setColor(Canvas.rgb(39, 53, 74));
                        canvas.drawRect(barX, barY, 27.0f, 3.0f);
                        canvas.setColor(Canvas.rgb(83, 255, 0));
                        final int barWidth = MathUtil.interpolateInt(panel.counts[1], 0, panel.getMaxValue(), 0, 26, true);
                        canvas.drawBar(barX + 1, barY + 1, barWidth, 2.0f);
                        canvas.setColor(Canvas.rgb(68, 100, 104));
                        canvas.drawBar(barX + 1 + barWidth, barY + 1, 26 - barWidth, 2.0f);
                        Action.drawPortrait(canvas, x + 1 - 24, rowY + 1, panel.getAppearance().getPortrait(hero));
                        // Progress beyond the first phase picks a level frame. None is drawn once
                        // it reaches the last level threshold.
                        final int levelProgress = panel.progress - (200 - Card2.rankThreshold);
                        if (levelProgress < MainGame.levelThresholds[MainGame.levelThresholds.length - 1]) {
                            int l;
                            for (l = 0; l < MainGame.levelThresholds.length && levelProgress >= MainGame.levelThresholds[l]; ++l) {}
                            if (l >= MainGame.levelThresholds.length) {
                                l = MainGame.levelThresholds.length - 1;
                            }
                            MainGame.drawFrame(canvas, barX - 9, barY + 9, this.game.bars.sprites[2], this.game.bars.images[2], l);
                        }
                    }
                    ++row;
                }
            }
        }
        else if (region.stage == 9 && this.selectedUnits.size() > 0) {
            final int x = BattleUnit.tmpPos[0];
            final int y = BattleUnit.tmpPos[1];
            final int frameX = x;
            final int frameY = y - 20;
            final Battler unit = (Battler)this.selectedUnits.elementAt(0);
            final Hero hero = unit.hero();
            MainGame.drawFrame(canvas, x, y - 20, this.game.gfx.sprites[82], this.game.gfx.images[53], 0);
            Action.drawPortrait(canvas, frameX - 11, frameY - 21, unit.getAppearance().getPortrait(hero));
            // The cycle position within the last scaleSteps value picks an icon step; an iconIds
            // value of -1 draws nothing for that step.
            final int tick = this.battle.cycleCount % BattleUnit.scaleSteps[BattleUnit.scaleSteps.length - 1];
            int step;
            for (step = 0; step < BattleUnit.scaleSteps.length && tick >= BattleUnit.scaleSteps[step]; ++step) {}
            if (step >= BattleUnit.scaleSteps.length) {
                step = 0;
            }
            if (BattleUnit.iconIds[step] != -1) {
                MainGame.drawFrame(canvas, x + 3 + BattleUnit.iconOffsets[step][0], y - 20 - 8 + BattleUnit.iconOffsets[step][1], this.game.gfx.sprites[83], this.game.gfx.images[54], BattleUnit.iconIds[step]);
            }
        }
    }
    
    /**
     * In mode 1 only, draws a route progress bar and its percent above the occupant at the given
     * point.
     */
    public final void draw(final Canvas canvas, final int x, final int y) {
        if (this.mode == 1) {
            if (this.travelled >= 0) {
                final Mover occupant = this.units[0];
                final Soldier soldier = this.game.soldiers[occupant.hold];
                // Lifts the bar by the height of the occupant soldier's image, so taller images
                // push it higher.
                final int offsetY = -this.game.statLists.images[soldier.kind].getHeight() + 28 + 10;
                final int percent = MathUtil.interpolateInt(this.travelled, 0, this.routeLength, 0, 100, true);
                // The fill spans 0..50 px inside the 52 × 10 frame, leaving a 1 px border on each
                // side.
                final int barWidth = MathUtil.interpolateInt(this.travelled, 0, this.routeLength, 0, 50, true);
                canvas.drawImageRegion(this.game.gfx.images[8], x, y + offsetY, 0, 0, 52, 10);
                canvas.drawImageRegion(this.game.gfx.images[8], x + 1, y + 1 + offsetY, 1, 10, barWidth, 8);
                // Wide-language layouts shift the number 4 px left and the label frame 4 px right
                // compared with the other layout.
                if (Language.isWide()) {
                    this.game.drawNumber(canvas, x + 52 + 24 - 21 + 5, y - 12 + offsetY, (long)percent);
                    MainGame.drawFrame(canvas, x + 12, y - 1 + offsetY, this.game.gfx.sprites[66], this.game.gfx.images[65], 1);
                }
                else {
                    this.game.drawNumber(canvas, x + 52 + 24 - 21 + 5 + 4, y - 12 + offsetY, (long)percent);
                    MainGame.drawFrame(canvas, x + 12 - 4, y - 1 + offsetY, this.game.gfx.sprites[66], this.game.gfx.images[65], 1);
                }
            }
        }
    }
}
