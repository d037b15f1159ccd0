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
    public static final int[] barTiers = new int[] { 4, 8, 12, 16, 44 };

    public static final int[] attackTiers = new int[] { 2, 4, 6, 9, 12, 15, 43 };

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
    public Vector skillCasts;
    public int frameCount;
    // モード
    public int mode;
    // 演出キュー [種別, 経過フレーム]
    public Vector actionQueue;
    public int facing;
    public int currentHp;
    public int maxHp;
    public int hpPercent;

    public int prevHpPercent;
    public int targetIndex;

    public int[] extraStats;
    public int[] bonusStats;
    public int[] attrs;
    public int autoTarget;
    public int[][] damageTable;
    public static final int[][] emptyGrid = new int[0][];

    public int[] slotIds;
    public static final int[][] emptyTable = new int[0][];
    private static int[] tmpPos = new int[2];
    private static final int[] scaleSteps = new int[0];
    public int spawnCount;
    public Mover[] units;
    public int slotIndex;
    public int groupIndex;
    public int kind;
    public int rank;
    public int flags;
    // 使用状態（任務の目的地なら 1）
    public int state;
    // 建設: phase 0 の間 progress が duration まで進む
    public int phase;
    public int progress;
    public int duration;
    // 立地と同じ位置、道具を使った回数
    public int[] position;
    public int[] counters = new int[2];

    private static final int[] iconIds = new int[0];
    public MainGame game;
    private BattleField battle;
    private static final int[][] iconOffsets = new int[0][];
    private static int[] screenPos = new int[2];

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
        this.position = this.rallyPos;
        this.attrs = new int[3];
        this.bonusStats = new int[3];
        this.effectList = new Vector<int[]>();
        this.damageTable = new int[12][2];
    }

    public final void addExp(final int n)
    {
        this.damageTable[this.game.config.indices[2]][0] += n;
    }
    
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
    
    public final int getTotalExp()
    {
        int total = 0;
        for (int i = 0; i <= this.game.config.indices[2]; ++i) {
            total = total + this.damageTable[i][0] - this.damageTable[i][1];
        }
        return total;
    }
    
    public final int getTotalDamage()
    {
        return this.getTotalExp();
    }
    
    public final void setState(final int state)
    {
        this.state = state;
    }
    
    public final int[] getCenter()
    {
        return this.getScreenPos();
    }
    
    public final Card2 getRegion()
    {
        return this.game.facilities[this.regionId];
    }
    
    public final int[] getScreenPos()
    {
        final Card2 b = this.getRegion();
        final int[] position = this.units[0].position;
        BattleUnit.screenPos[0] = GameMap.tileScreenPos[position[1]][position[0]][0];
        BattleUnit.screenPos[1] = GameMap.tileScreenPos[position[1]][position[0]][1];
        if (b.shape == 0) {
            final int[] screenPos = BattleUnit.screenPos;
            final int n = 0;
            screenPos[n] += 30;
            final int[] screenPos2 = BattleUnit.screenPos;
            final int n2 = 1;
            screenPos2[n2] -= 15;
        }
        else if (b.shape == 1) {
            if (this.facing == 0) {
                final int[] screenPos3 = BattleUnit.screenPos;
                final int n3 = 0;
                screenPos3[n3] += 15;
                final int[] screenPos4 = BattleUnit.screenPos;
                final int n4 = 1;
                screenPos4[n4] -= 22;
            }
            else {
                final int[] screenPos5 = BattleUnit.screenPos;
                final int n5 = 0;
                screenPos5[n5] += 45;
                final int[] screenPos6 = BattleUnit.screenPos;
                final int n6 = 1;
                screenPos6[n6] -= 22;
            }
        }
        else if (b.shape == 2) {
            final int[] screenPos7 = BattleUnit.screenPos;
            final int n7 = 0;
            screenPos7[n7] += 30;
            final int[] screenPos8 = BattleUnit.screenPos;
            final int n8 = 1;
            screenPos8[n8] -= 30;
        }
        return BattleUnit.screenPos;
    }
    
    public final void setPosition(final int regionId, final int[] array)
    {
        this.regionId = regionId;
        this.rallyPos[0] = array[0];
        this.rallyPos[1] = array[1];
        final Vector buildings = BattleField.instance().buildings;
        // 使われていない最小の番号を探す
        int n = 0;
        while (true) {
            boolean free = true;
            for (int i = 0; i < buildings.size(); ++i) {
                if (((BattleUnit)buildings.elementAt(i)).slotIndex == n) {
                    ++n;
                    free = false;
                    break;
                }
            }
            if (free) {
                break;
            }
        }
        this.slotIndex = n;
        final Vector buildings2 = BattleField.instance().buildings;
        int n2 = 0;
        while (true) {
            boolean free = true;
            for (int j = 0; j < buildings2.size(); ++j) {
                final BattleUnit battleUnit = (BattleUnit)buildings2.elementAt(j);
                if (battleUnit.getRegion().id == regionId && battleUnit.groupIndex == n2) {
                    ++n2;
                    free = false;
                    break;
                }
            }
            if (free) {
                break;
            }
        }
        this.groupIndex = n2;
        this.mode = 1;
        this.targetIndex = -1;
        if (this.selectedUnits.size() > 0) {
            this.selectedUnits.removeAllElements();
        }
        if (this.actionQueue.size() > 0) {
            this.actionQueue.removeAllElements();
        }
    }
    
    public final void addUnit(final Battler panel) {
        if (this.getRegion().stage == 5) {
            panel.travel = 0;
            panel.prevTravel = 0;
            panel.travelPercent = 0;
            panel.hero().moveTo(panel);
            panel.state = 0;
            panel.stateTimer = 0;
            if (this.selectedUnits.size() == 0 && this.currentHp == 0) {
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
                    final int n2 = MathUtil.randomIndex(2) + 168;
                    final Action a = this.game.triggerEvent(n2, null, null);
                    a.count = panel.hero().id;
                    a.dataMode = 1;
                }
                int j = 0;
                int n3 = 0;
                while (j < this.effectList.size() - 1) {
                    if (((int[])this.effectList.elementAt(j))[1] == 0) {
                        b = false;
                        break;
                    }
                    ++n3;
                    ++j;
                }
                if (b && n3 >= 5) {
                    final int n4 = MathUtil.randomIndex(2) + 170;
                    final Action a2 = this.game.triggerEvent(n4, null, null);
                    a2.count = panel.hero().id;
                    a2.dataMode = 1;
                }
            }
        }
        this.selectedUnits.addElement(panel);
    }
    
    public final void load(final InputStream stream) throws IOException {
        this.slotIndex = DataStreams.readInt(stream);
        this.groupIndex = DataStreams.readInt(stream);
        this.regionId = DataStreams.readShort(stream);
        this.mode = DataStreams.readShort(stream);
        this.frameCount = DataStreams.readInt(stream);
        this.currentHp = DataStreams.readInt(stream);
        this.maxHp = DataStreams.readInt(stream);
        this.hpPercent = DataStreams.readInt(stream);
        this.prevHpPercent = DataStreams.readInt(stream);
        this.effectList = new Vector<int[]>();
        final short effectCount = DataStreams.readShort(stream);
        for (int i = 0; i < effectCount; ++i) {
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
    
    public final void save(final OutputStream stream) throws IOException {
        DataStreams.write(stream, this.slotIndex);
        DataStreams.write(stream, this.groupIndex);
        DataStreams.write(stream, (short)this.regionId);
        DataStreams.write(stream, (short)this.mode);
        DataStreams.write(stream, this.frameCount);
        DataStreams.write(stream, this.currentHp);
        DataStreams.write(stream, this.maxHp);
        DataStreams.write(stream, this.hpPercent);
        DataStreams.write(stream, this.prevHpPercent);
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
    
    public final boolean isPlayerSide() {
        return this.game.facilities[this.regionId].kind == 1;
    }
    
    public final void update() {
        if (this.phase == 0) {
            // 建設中は営業しない
            if (++this.progress < this.duration) {
                return;
            }
            this.phase = 1;
        }
        ++this.frameCount;
        final Card2 b = this.getRegion();
        this.advanceAction();
        if (this.mode == 0) {
            if (this.frameCount >= this.nextTurnFrame) {
                if (b.kind != 13) {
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
                this.setMode(1);
                Card2.beginUse(this, b);
                if (b.kind != 13 && !this.game.isUnlocked(88)) {
                    this.game.triggerEvent(88, null, null);
                }
                if (this.autoTarget == 1 && b.kind == 12 && this.targetIndex != -1) {
                    final Hero a = this.game.heroes[this.targetIndex];
                    final Action a2 = BattleField.moveUnitStep(a, BattleField.cooldownsB[0], BattleField.cooldownsB[1], false);
                    final Action a3 = new Action(96);
                    a3.career = a;
                    a3.facility = b;
                    MainGame.queueAction(a3);
                    if (a2 != null) {
                        a2.career = a;
                        MainGame.queueAction(a2);
                    }
                    this.game.triggerEvent(a.eventId, null, null, 0, 1, a.id);
                    if (!this.game.isUnlocked(202)) {
                        this.game.triggerEvent(202, this.game.config.texts[0] + "\t" + a.getDisplayName(), null);
                    }
                }
                if (BitFlags.isSet(b.flags, 256) && !this.game.isUnlocked(73)) {
                    this.game.triggerEvent(73, null, null);
                }
                if (BitFlags.isSet(b.flags, 512) && !this.game.isUnlocked(74)) {
                    this.game.triggerEvent(74, null, null);
                }
                if (BitFlags.isSet(b.flags, 1024) && !this.game.isUnlocked(75)) {
                    this.game.triggerEvent(75, null, null);
                }
                if (BitFlags.isSet(b.flags, 2048) && !this.game.isUnlocked(76)) {
                    this.game.triggerEvent(76, null, null);
                }
                if (BitFlags.isSet(b.flags, 4096) && !this.game.isUnlocked(211)) {
                    this.game.triggerEvent(211, null, null);
                }
                if (BitFlags.isSet(b.flags, 8192) && !this.game.isUnlocked(212)) {
                    this.game.triggerEvent(212, null, null);
                }
                if (BitFlags.isSet(b.flags, 16384) && !this.game.isUnlocked(213)) {
                    this.game.triggerEvent(213, null, null);
                }
                if (BitFlags.isSet(b.flags, 32768) && !this.game.isUnlocked(214)) {
                    this.game.triggerEvent(214, null, null);
                }
                if (BitFlags.isSet(b.flags, 65536) && !this.game.isUnlocked(215)) {
                    this.game.triggerEvent(215, null, null);
                }
                if (b.kind == 13 && !this.game.isUnlocked(117)) {
                    this.game.triggerEvent(117, null, null);
                }
                if (b.kind == 12 && !this.game.isUnlocked(118)) {
                    this.game.triggerEvent(118, null, null);
                }
            }
        }
        else if (this.mode == 1) {
            if (b.stage == 5 && this.selectedUnits.size() > 0) {
                int n = 10;
                for (int j = 1; j < this.selectedUnits.size() && ((Battler)this.selectedUnits.elementAt(j)).blocked; ++j) {
                    n += 3;
                }
                for (int k = 0; k < this.selectedUnits.size(); ++k) {
                    ((Battler)this.selectedUnits.elementAt(k)).blocked = false;
                }
                int n2 = 0;
                boolean b2 = false;
                for (int l = this.selectedUnits.size() - 1; l >= 0; --l) {
                    final Battler panel = (Battler)this.selectedUnits.elementAt(l);
                    final Battler panel2 = panel;
                    ++panel2.stateTimer;
                    if (panel.state == 0) {
                        panel.prevTravel = panel.travel;
                        int n3 = 10;
                        if (l == 0) {
                            n3 = n;
                        }
                        if (l == 0 && panel.travel >= this.currentHp) {
                            panel.travel += n3;
                        }
                        else {
                            panel.travel += n3 * 2;
                        }
                        n2 = ((n2 < panel.travel) ? panel.travel : n2);
                        panel.travelPercent = getRank(panel.travel);
                    }
                    else if (panel.state == 1 && panel.stateTimer >= 20) {
                        panel.moveTo(this.rallyPos);
                        b2 = true;
                    }
                }
                if (b2) {
                    for (int n4 = 0; n4 < this.selectedUnits.size() - 1; ++n4) {
                        for (int n5 = this.selectedUnits.size() - 1; n5 > n4; --n5) {
                            final Battler panel3 = (Battler)this.selectedUnits.elementAt(n4);
                            final Battler panel4 = (Battler)this.selectedUnits.elementAt(n5);
                            if (panel4.travel > panel3.travel) {
                                this.selectedUnits.setElementAt(panel4, n4);
                                this.selectedUnits.setElementAt(panel3, n5);
                            }
                        }
                    }
                }
                for (int n6 = 0; n6 < this.selectedUnits.size() - 1; ++n6) {
                    final Battler panel5 = (Battler)this.selectedUnits.elementAt(n6);
                    final Battler panel6 = (Battler)this.selectedUnits.elementAt(n6 + 1);
                    final int v = panel6.travel;
                    panel6.travel = MainGame.minInt(panel6.travel, panel5.travel - 300);
                    panel6.travelPercent = getRank(panel6.travel);
                    if (v != panel6.travel) {
                        panel6.blocked = true;
                    }
                }
                if (this.currentHp < n2) {
                    this.currentHp = n2;
                }
                final int rank = getRank(this.currentHp);
                for (int n7 = this.effectList.size() - 1; n7 >= 0; --n7) {
                    final int[] array = (int[])this.effectList.elementAt(n7);
                    final int n8 = array[0];
                    final int n9 = array[1];
                    final int n10 = array[2];
                    ++array[3];
                    if (n10 == 0) {
                        if (rank < n8) {
                            continue;
                        }
                        if (n9 == 0) {
                            array[2] = 2;
                            array[3] = 0;
                            Creature.destroyTarget(array[4], array[5]);
                        }
                        else {
                            if (n9 != 1) {
                                continue;
                            }
                            for (int n12 = this.selectedUnits.size() - 1; n12 >= 0; --n12) {
                                final Battler panel7 = (Battler)this.selectedUnits.elementAt(n12);
                                if (panel7.travelPercent >= n8 && panel7.state == 0) {
                                    boolean b3 = false;
                                    if (this.frameCount % 25 == 0) {
                                        final Battler panel8 = panel7;
                                        --panel8.life;
                                        final int[] array2 = array;
                                        final int n13 = 5;
                                        --array2[n13];
                                        BattleField.damagePanel(panel7);
                                        b3 = true;
                                    }
                                    if (array[5] > 0) {
                                        if (panel7.life <= 0 && b3) {
                                            panel7.state = 1;
                                            panel7.stateTimer = 0;
                                        }
                                        else {
                                            panel7.travel = panel7.prevTravel;
                                        }
                                    }
                                    else {
                                        array[2] = 1;
                                        array[3] = 0;
                                    }
                                }
                            }
                        }
                    }
                    else if (n10 == 1) {
                        if (n9 == 0) {
                            if (array[3] >= 10) {
                                Creature.spawnAt(this.rallyPos, array[4], array[5]);
                                this.effectList.removeElementAt(n7);
                            }
                        }
                        else if (n9 == 1 && array[3] >= 40) {
                            this.effectList.removeElementAt(n7);
                        }
                    }
                    else if (n10 == 2 && n9 == 0) {
                        for (int n14 = this.selectedUnits.size() - 1; n14 >= 0; --n14) {
                            final Battler panel9 = (Battler)this.selectedUnits.elementAt(n14);
                            if (panel9.travelPercent >= n8 && panel9.state == 0) {
                                panel9.travel = panel9.prevTravel;
                            }
                        }
                        if (array[3] >= 40) {
                            array[2] = 3;
                            array[3] = 0;
                        }
                    }
                }
                if (this.currentHp >= this.maxHp) {
                    this.setMode(2);
                    for (int n15 = 0; n15 < this.selectedUnits.size(); ++n15) {
                        final Battler panel10 = (Battler)this.selectedUnits.elementAt(n15);
                        final Battler panel11 = panel10;
                        panel11.flags = BitFlags.setFlag(panel11.flags, 1);
                        panel10.setRank(0);
                        panel10.setStep(0 + n15 * 5);
                        panel10.resetCounter(0);
                    }
                }
                this.prevHpPercent = this.hpPercent;
                this.hpPercent = MathUtil.interpolateInt(this.currentHp, 0, this.maxHp, 0, 100, true);
            }
        }
        else if (this.mode == 2 && this.frameCount >= MainGame.delayThresholds[MainGame.delayThresholds.length - 1]) {
            final Enemy activeNode = this.battle.activeNode;
            if (activeNode == null) {
                final int[] position = this.units[0].position;
                Card2.setOccupied(position, false);
                for (int n16 = this.game.enemies.size() - 1; n16 >= 0; --n16) {
                    final Enemy cell = (Enemy)this.game.enemies.elementAt(n16);
                    if (cell.getDefinition().tier == 0) {
                        if (cell.route == null) {
                            this.game.enemies.removeElementAt(n16);
                        }
                        else if (position[0] == cell.route.rallyPos[0] && position[1] == cell.route.rallyPos[1]) {
                            this.game.enemies.removeElementAt(n16);
                        }
                    }
                }
            }
            else {
                final Facility definition = activeNode.getDefinition();
                if (definition.tier == 1) {
                    Enemy.clearSpawns();
                }
                else {
                    final int n17 = activeNode.startTile * 5;
                    for (int n18 = 0; n18 < this.battle.itemList.size(); ++n18) {
                        final int intValue = (Integer)this.battle.itemList.elementAt(n18);
                        final Hero hero = this.game.heroes[intValue];
                        Battler panel12 = null;
                        int n19 = 0;
                        while (n19 < this.game.panels.size()) {
                            final Battler candidate = (Battler)this.game.panels.elementAt(n19);
                            if (candidate.hero().id == hero.id) {
                                panel12 = candidate;
                                break;
                            }
                            ++n19;
                        }
                        if (panel12 != null) {
                            panel12.addAmount(20 - Hero.expPenalty, n17);
                            hero.addExp(20, n17);
                            panel12.flags = BitFlags.setFlag(panel12.flags, 2048);
                        }
                    }
                    final Action a4 = new Action(30);
                    a4.category = n17;
                    a4.armorRef = definition;
                    MainGame.queueAction(a4);
                    final Action a5 = new Action(32);
                    a5.player = activeNode;
                    a5.armorRef = definition;
                    a5.category = (Integer)this.battle.itemList.elementAt(MathUtil.randomIndex(this.battle.itemList.size()));
                    a5.bagSlots = (Integer)this.battle.itemList.elementAt(MathUtil.randomIndex(this.battle.itemList.size()));
                    a5.entries = new Vector<int[]>();
                    final BattleUnit route = activeNode.getRoute();
                    for (int n20 = 0; n20 < route.effectList.size(); ++n20) {
                        final int[] array3 = (int[])route.effectList.elementAt(n20);
                        if (array3[1] == 0) {
                            a5.entries.addElement(new int[] { array3[4], array3[5] });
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
    
    public final void advanceAction() {
        if (this.actionQueue.size() > 0) {
            final int[] array = (int[])this.actionQueue.elementAt(0);
            final int n = 1;
            ++array[n];
            if (array[1] >= BattleUnit.cooldownFrames[array[0]]) {
                this.actionQueue.removeElementAt(0);
            }
        }
    }
    
    public final void addActionOnce(final int actionType) {
        for (int i = 0; i < this.actionQueue.size(); ++i) {
            if (((int[])this.actionQueue.elementAt(i))[0] == actionType) {
                return;
            }
        }
        this.actionQueue.addElement(new int[] { actionType, 0 });
    }
    
    public final void resolveSelectedUnits() {
        this.selectedUnits = new Vector<Battler>();
        int i = 0;
        while (i < this.slotIds.length) {
            final int n = this.slotIds[i];
            boolean b = false;
            int j = 0;
            while (j < this.game.panels.size()) {
                final Battler panel = (Battler)this.game.panels.elementAt(j);
                if (n == panel.id) {
                    b = true;
                    this.selectedUnits.addElement(panel);
                    break;
                }
                ++j;
            }
            if (!b) {
                System.out.println("■Tenant.java deserialize2() human キャラ探索失敗 i = " + i + ", uid = " + n);
            }
            ++i;
        }
    }
    
    public static int getRank(final int n) {
        final Enemy activeNode = BattleField.instance().activeNode;
        if (activeNode != null) {
            final BattleUnit route = activeNode.getRoute();
            if (route != null) {
                return MathUtil.interpolateInt(n, 0, route.maxHp, 0, 100, true);
            }
        }
        return 0;
    }
    
    // 表示用に 0..70 へ収める
    public static int scaleToCap(final int level) {
        return MainGame.clampInt(level, 0, 70);
    }
    
    public final void setMode(final int mode) {
        this.mode = mode;
        this.frameCount = 0;
        if (this.mode == 1) {
            this.currentHp = 0;
            this.maxHp = MathUtil.interpolateInt(this.rank, 1, 9, MainGame.moveFrames10 * 12 * 10, MainGame.moveFrames10 * 12 * 2 * 10, true);
        }
        else if (this.mode == 0) {
            Skill.refreshCounts();
            final Card2 facility = this.game.facilities[this.regionId];
            this.nextTurnFrame = MathUtil.interpolateInt(Skill.counts[9], 0, 3, facility.turnFrames, facility.turnFrames / 10, true);
        }
    }
    
    public final void update(final Canvas canvas) {
        final Card2 b = this.getRegion();
        final int[] getScreenPos = this.getScreenPos();
        Geometry.isoToScreen(getScreenPos, BattleUnit.tmpPos);
        if (b.showSpecial) {
            final int n = this.battle.cycleCount % 75 / 15;
            final int n2 = (n != 0 && n != 1) ? 0 : (int)MathUtil.clampedDisplacement(3.0f, 10, this.battle.cycleCount % 15);
            this.game.gfx.sprites[79].drawSprite(canvas, BattleUnit.tmpPos[0], BattleUnit.tmpPos[1] - 31 - n2, this.game.gfx.images, 0);
        }
        else if (b.showNotice) {
            this.game.gfx.sprites[81].drawSprite(canvas, BattleUnit.tmpPos[0], BattleUnit.tmpPos[1] - 7 - 3, this.game.gfx.images, 0);
        }
        else if (BitFlags.isSet(this.flags, 1)) {
            this.game.hud.sprites[2].drawSprite(canvas, BattleUnit.tmpPos[0], BattleUnit.tmpPos[1] - 7 - 3 - 16, this.game.hud.images, 0);
        }
        if (this.actionQueue.size() > 0) {
            final int[] array = (int[])this.actionQueue.elementAt(0);
            if (array[0] == 0) {
                int i = 0;
                while (i < BattleUnit.barTiers.length) {
                    if (array[1] < BattleUnit.barTiers[i]) {
                        break;
                    }
                    ++i;
                }
                if (i >= BattleUnit.barTiers.length) {
                    i = BattleUnit.barTiers.length - 1;
                }
                if (b.kind == 12) {
                    this.game.gfx.sprites[91].drawSprite(canvas, BattleUnit.tmpPos[0], BattleUnit.tmpPos[1] - 37, this.game.gfx.images, i);
                }
                else {
                    this.game.gfx.sprites[68].drawSprite(canvas, BattleUnit.tmpPos[0], BattleUnit.tmpPos[1] - 37, this.game.gfx.images, i);
                }
            }
            else if (array[0] == 1 || array[0] == 2 || array[0] == 3) {
                int n3;
                if (array[0] == 2) {
                    n3 = 70;
                }
                else if (array[0] == 3) {
                    n3 = 71;
                }
                else {
                    n3 = 69;
                }
                int j;
                for (j = 0; j < BattleUnit.attackTiers.length && array[1] >= BattleUnit.attackTiers[j]; ++j) {}
                if (j >= BattleUnit.attackTiers.length) {
                    j = BattleUnit.attackTiers.length - 1;
                }
                final int interpolateInt = MathUtil.interpolateInt(array[1], 0, BattleUnit.attackTiers[2], -24, -31, true);
                this.game.gfx.sprites[n3].drawSprite(canvas, BattleUnit.tmpPos[0], BattleUnit.tmpPos[1] + interpolateInt, this.game.gfx.images, j, 0);
                if (j >= 3 && j <= 5) {
                    this.game.gfx.sprites[n3].drawSprite(canvas, BattleUnit.tmpPos[0], BattleUnit.tmpPos[1] + interpolateInt, this.game.gfx.images, j, 1);
                }
            }
            else if (array[0] == 4 || array[0] == 5 || array[0] == 6) {
                int k = 0;
                if (array[0] == 4) {
                    k = 0;
                }
                else if (array[0] == 5) {
                    k = 3;
                }
                else if (array[0] == 6) {
                    k = 6;
                }
                int l = 0;
                while (l < BattleUnit.defenseTiers.length) {
                    if (array[1] < BattleUnit.defenseTiers[l]) {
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
                final int interpolateInt2 = MathUtil.interpolateInt(array[1], 0, BattleUnit.defenseTiers[2], -32, -28, true);
                this.game.gfx.sprites[85].drawSprite(canvas, BattleUnit.tmpPos[0], BattleUnit.tmpPos[1] + interpolateInt2, this.game.gfx.images, k, 0);
            }
            else if (array[0] == 7) {
                final int n4 = array[1] % 12 / 6 * -2 - 29;
                this.game.gfx.sprites[97].drawSprite(canvas, BattleUnit.tmpPos[0], n4 + BattleUnit.tmpPos[1], this.game.gfx.images, 0, 0);
            }
        }
        if (b.stage == 2 && this.selectedUnits.size() > 0) {
            final int n5 = BattleUnit.tmpPos[0] - 25 + 23;
            final int n6 = BattleUnit.tmpPos[1] - 42;
            int n7 = 0;
            for (int n9 = 0; n9 < this.selectedUnits.size() && n9 < 4; ++n9) {
                final Battler panel = (Battler)this.selectedUnits.elementAt(n9);
                final Hero hero = panel.hero();
                if (BitFlags.isSet(panel.flags, 32)) {
                    final int n10 = n6 + n7 * -20;
                    if (panel.progress < 200 - Card2.rankThreshold) {
                        canvas.drawImage(this.game.gfx.images[67], n5 - 24, n10);
                        final int interpolateInt = MathUtil.interpolateInt(panel.progress, 0, 200 - Card2.rankThreshold, 0, 30, true);
                        canvas.setColor(Canvas.rgb(255, 83, 152));
                        canvas.drawBar(n5 - 24 + 17, n10 + 13, interpolateInt, 2.0f);
                        Action.drawPortrait(canvas, n5 + 1 - 24, n10 + 1, panel.getAppearance().getPortrait(hero));
                    }
                    else {
                        final int n12 = n5 - 5;
                        final int n13 = n10 + 10 + 1;
                        canvas.drawImageRegion(this.game.gfx.images[67], n5 - 24, n10, 0, 0, 17, 17);
                        this.game.drawUnitIcon(canvas, 18, panel.getMaxValue(), n12 + 14, n13 - 10, 0, 2);
                        canvas.setColor(Canvas.rgb(246, 246, 246));
                        canvas.drawRect(n12 - 1, n13 - 1, 29.0f, 5.0f);
                        canvas.setColor(Canvas.rgb(39, 53, 74));
                        canvas.drawRect(n12, n13, 27.0f, 3.0f);
                        canvas.setColor(Canvas.rgb(83, 255, 0));
                        final int interpolateInt2 = MathUtil.interpolateInt(panel.counts[1], 0, panel.getMaxValue(), 0, 26, true);
                        canvas.drawBar(n12 + 1, n13 + 1, interpolateInt2, 2.0f);
                        canvas.setColor(Canvas.rgb(68, 100, 104));
                        canvas.drawBar(n12 + 1 + interpolateInt2, n13 + 1, 26 - interpolateInt2, 2.0f);
                        Action.drawPortrait(canvas, n5 + 1 - 24, n10 + 1, panel.getAppearance().getPortrait(hero));
                        final int n14 = panel.progress - (200 - Card2.rankThreshold);
                        if (n14 < MainGame.levelThresholds[MainGame.levelThresholds.length - 1]) {
                            int l;
                            for (l = 0; l < MainGame.levelThresholds.length && n14 >= MainGame.levelThresholds[l]; ++l) {}
                            if (l >= MainGame.levelThresholds.length) {
                                l = MainGame.levelThresholds.length - 1;
                            }
                            MainGame.drawFrame(canvas, n12 - 9, n13 + 9, this.game.bars.sprites[2], this.game.bars.images[2], l);
                        }
                    }
                    ++n7;
                }
            }
        }
        else if (b.stage == 9 && this.selectedUnits.size() > 0) {
            final int n15 = BattleUnit.tmpPos[0];
            final int n16 = BattleUnit.tmpPos[1];
            final int n17 = n15;
            final int n18 = n16 - 20;
            final Battler panel2 = (Battler)this.selectedUnits.elementAt(0);
            final Hero hero2 = panel2.hero();
            MainGame.drawFrame(canvas, n15, n16 - 20, this.game.gfx.sprites[82], this.game.gfx.images[53], 0);
            Action.drawPortrait(canvas, n17 - 11, n18 - 21, panel2.getAppearance().getPortrait(hero2));
            final int n19 = this.battle.cycleCount % BattleUnit.scaleSteps[BattleUnit.scaleSteps.length - 1];
            int n20;
            for (n20 = 0; n20 < BattleUnit.scaleSteps.length && n19 >= BattleUnit.scaleSteps[n20]; ++n20) {}
            if (n20 >= BattleUnit.scaleSteps.length) {
                n20 = 0;
            }
            if (BattleUnit.iconIds[n20] != -1) {
                MainGame.drawFrame(canvas, n15 + 3 + BattleUnit.iconOffsets[n20][0], n16 - 20 - 8 + BattleUnit.iconOffsets[n20][1], this.game.gfx.sprites[83], this.game.gfx.images[54], BattleUnit.iconIds[n20]);
            }
        }
    }
    
    public final void draw(final Canvas canvas, final int n, final int n2) {
        if (this.mode == 1) {
            if (this.currentHp >= 0) {
                final Mover occupant = this.units[0];
                final Soldier soldier = this.game.soldiers[occupant.hold];
                final int n3 = -this.game.statLists.images[soldier.kind].getHeight() + 28 + 10;
                final int interpolateInt = MathUtil.interpolateInt(this.currentHp, 0, this.maxHp, 0, 100, true);
                final int interpolateInt2 = MathUtil.interpolateInt(this.currentHp, 0, this.maxHp, 0, 50, true);
                canvas.drawImageRegion(this.game.gfx.images[8], n, n2 + n3, 0, 0, 52, 10);
                canvas.drawImageRegion(this.game.gfx.images[8], n + 1, n2 + 1 + n3, 1, 10, interpolateInt2, 8);
                if (Language.isWide()) {
                    this.game.drawNumber(canvas, n + 52 + 24 - 21 + 5, n2 - 12 + n3, (long)interpolateInt);
                    MainGame.drawFrame(canvas, n + 12, n2 - 1 + n3, this.game.gfx.sprites[66], this.game.gfx.images[65], 1);
                }
                else {
                    this.game.drawNumber(canvas, n + 52 + 24 - 21 + 5 + 4, n2 - 12 + n3, (long)interpolateInt);
                    MainGame.drawFrame(canvas, n + 12 - 4, n2 - 1 + n3, this.game.gfx.sprites[66], this.game.gfx.images[65], 1);
                }
            }
        }
    }
}
