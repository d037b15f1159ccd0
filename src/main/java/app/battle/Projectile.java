/*
 * Moves projectiles through 3D space from a source Panel toward the Panels in MainGame.opponents
 * and resolves their effects. create builds one of three kinds and adds it to
 * MainGame.projectiles: kind 0 is a straight shot that deals damage on contact, kind 1 is an
 * arcing shot that applies an item where it lands, and kind 2 is a motionless timer that deals
 * damage after a delay and is spawned by a kind-1 hit. Each update adds acceleration to velocity,
 * then velocity to position, tests for hits and returns true once the projectile has finished;
 * draw and animate render it. save writes the source and target as ids, and resolveLinks turns
 * loaded ids back into Panels.
 */
package app.battle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.game.MainGame;
import ralrarex.android.math.vector.Vector3;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.ui.Canvas;

public final class Projectile
{
    public MainGame    game;
    private BattleField battle;
    public Vector3     position;
    public Vector3     velocity;
    public Vector3     acceleration;
    public int         spriteIndex;
    public int         delay;
    public int         kind;
    public int         variant;
    public int[]       params;
    public int         sourceId;
    public int         targetId;
    public int         payload;
    public int         power;
    public int         steps;
    public Panel       source;
    public Panel       target;
    /**
     * Indexed by the source's rank to give a kind-0 shot its launch height.
     */
    public static final int[] shapeSizes = new int[] { 4, 12, 12, 4 };
    /**
     * Indexed by kind and passed to buildRow to size the projectile's hit box.
     */
    public static final int[] durations  = new int[] { 8, 9, 9 };
    /**
     * Lifetime in updates for each kind; kind must be 0, 1 or 2 to index this table and durations.
     */
    public static final int[] maxSteps = new int[] { 100, 100, 100 };
    /**
     * Scratch buffers shared by every projectile; each call overwrites the previous result.
     */
    private static int[] impactPos = new int[2];
    private static int[] screenPos = new int[2];
    private static int[] auxPos = new int[2];
    private static Vector3 tailPoint = new Vector3();
    private static Vector3 shadowPoint = new Vector3();
    
    public Projectile() {
        this.game = MainGame.getInstance();
        this.battle = BattleField.instance();
        this.position = new Vector3();
        this.velocity = new Vector3();
        this.acceleration = new Vector3();
        this.params = new int[2];
    }
    
    /**
     * The public entry point always uses delay 0; only checkHit spawns kind 2 with a real delay.
     */
    public static Projectile create(final int kind, final Panel source, final Panel target) {
        return create(kind, source, target, 0);
    }
    
    private static Projectile create(final int kind, final Panel source, final Panel target, final int delay) {
        final Projectile projectile = new Projectile();
        projectile.kind = kind;
        projectile.source = source;
        projectile.target = target;
        // The horizontal direction is scaled to length 17 with no acceleration, so a target 34
        // units straight along x is reached in 2 updates.
        if (kind == 0) {
            projectile.position.x = source.position.x;
            projectile.position.y = (float)Projectile.shapeSizes[source.rank];
            projectile.position.z = source.position.z;
            projectile.spriteIndex = source.rank;
            final float distance = (float)Math.sqrt((target.position.x - source.position.x) * (target.position.x - source.position.x) + (target.position.z - source.position.z) * (target.position.z - source.position.z));
            projectile.acceleration.set(0.0f, 0.0f, 0.0f);
            projectile.velocity.x = (target.position.x - source.position.x) * 17.0f / distance;
            projectile.velocity.y = 0.0f;
            projectile.velocity.z = (target.position.z - source.position.z) * 17.0f / distance;
        }
        else if (kind == 1) {
            projectile.position.x = source.position.x;
            projectile.position.y = 10.0f;
            projectile.position.z = source.position.z;
            projectile.spriteIndex = source.rank;
            final float distance = (float)Math.sqrt((target.position.x - source.position.x) * (target.position.x - source.position.x) + (target.position.z - source.position.z) * (target.position.z - source.position.z));
            projectile.acceleration.set(0.0f, 0.0f, 0.0f);
            projectile.velocity.x = (target.position.x - source.position.x) * 10.0f / distance;
            projectile.velocity.z = (target.position.z - source.position.z) * 10.0f / distance;
            final int maxInt = MainGame.maxInt((int)((target.position.x - source.position.x) / projectile.velocity.x), 4);
            projectile.velocity.y = MathUtil.rampSpeed(30.0f, (maxInt + 4) / 2);
            projectile.acceleration.y = MathUtil.accelerationAt(30.0f, (maxInt + 4) / 2);
        }
        else if (kind == 2) {
            // A delayed hit needs no motion, only the number of updates to wait.
            projectile.delay = delay;
        }
        MainGame.getInstance().projectiles.addElement(projectile);
        return projectile;
    }
    
    /**
     * The first opponent in list order whose box, built from its size plus 3, overlaps the
     * projectile's box in x and z is hit, and the method returns true. With no overlap it returns
     * false and changes nothing.
     */
    private boolean checkHit() {
        final int[] box = this.battle.buildRow(0, Projectile.durations[this.kind]);
        for (int i = 0; i < this.game.opponents.size(); ++i) {
            final Panel panel = (Panel)this.game.opponents.elementAt(i);
            final int[] targetBox = this.battle.buildRow(1, panel.size + 3);
            if (MathUtil.overlapsRect(this.position.x + box[0], this.position.z + box[1], box[2], box[3], panel.position.x + targetBox[0], panel.position.z + targetBox[1], targetBox[2], targetBox[3])) {
                if (this.kind == 0) {
                    final int damage = Panel.calcDamage(this.source, panel);
                    Panel.applyDamage(this.source, panel, damage);
                    Panel.tmpPos.set((this.position.x + panel.position.x) / 2.0f, 15.0f, (this.position.z + panel.position.z) / 2.0f);
                    Camera.projectIso(Panel.tmpPos, Panel.tmpScreen);
                    BattleField.spawnHit(this.position, panel.position, panel);
                    return true;
                }
                // The delay before damage comes from column 4 of effectTable. Items 4 to 6 use the
                // first row of their own entry, items 7 to 9 sum column 4 over every row of the
                // entry three lower, and other items use 0. For example, item 8 with two rows
                // holding 5 and 7 waits 12.
                if (this.kind == 1) {
                    final int item = this.payload;
                    int totalDelay = 0;
                    if (item != 4 && item != 5 && item != 6) {
                        if (item == 7 || item == 8 || item == 9) {
                            final int[][] rows = Panel.effectTable[item - 3];
                            for (int j = 0; j < rows.length; ++j) {
                                totalDelay += rows[j][4];
                            }
                        }
                    }
                    else {
                        totalDelay = Panel.effectTable[item][0][4];
                    }
                    // The item lands at the ground-level midpoint between the projectile and the
                    // panel, projected to the screen.
                    Panel.tmpPos.set((this.position.x + panel.position.x) / 2.0f, 0.0f, (this.position.z + panel.position.z) / 2.0f);
                    Camera.projectIso(Panel.tmpPos, Panel.tmpScreen);
                    panel.applyItem(item, Panel.tmpScreen[0], Panel.tmpScreen[1]);
                    // The follow-up kind-2 projectile carries this shot's power as its damage and
                    // deals it once its delay has passed.
                    create(2, this.source, panel, 0 + totalDelay).payload = this.power;
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Sources are looked up in MainGame.units and targets in MainGame.opponents by id. An id of
     * -1, or an id with no match, leaves the link null, and the projectile then ends on its first
     * update.
     */
    public final void resolveLinks() {
        this.source = null;
        if (this.sourceId != -1) {
            for (int i = 0; i < this.game.units.size(); ++i) {
                final Panel panel = (Panel)this.game.units.elementAt(i);
                if (panel.id == this.sourceId) {
                    this.source = panel;
                    break;
                }
            }
        }
        this.target = null;
        if (this.targetId != -1) {
            for (int j = 0; j < this.game.opponents.size(); ++j) {
                final Panel panel = (Panel)this.game.opponents.elementAt(j);
                if (panel.id == this.targetId) {
                    this.target = panel;
                    return;
                }
            }
        }
    }
    
    /**
     * Read order must match save exactly, and source and target come back only as ids until
     * resolveLinks runs.
     */
    public final void load(final InputStream in) throws IOException {
        this.kind = DataStreams.readShort(in);
        this.position = DataStreams.readVector3(in);
        this.sourceId = DataStreams.readShort(in);
        this.targetId = DataStreams.readShort(in);
        this.velocity = DataStreams.readVector3(in);
        this.acceleration = DataStreams.readVector3(in);
        for (int i = 0; i < this.params.length; ++i) {
            this.params[i] = DataStreams.readShort(in);
        }
        this.spriteIndex = DataStreams.readShort(in);
        this.delay = DataStreams.readShort(in);
        this.payload = DataStreams.readInt(in);
        this.power = DataStreams.readInt(in);
        this.variant = DataStreams.readShort(in);
        this.steps = DataStreams.readInt(in);
    }
    
    /**
     * Panel ids are written as shorts and read back with readShort, so ids must fit in 16 bits; -1
     * marks a missing link.
     */
    public final void save(final OutputStream out) throws IOException {
        DataStreams.writeShort(out, (short)this.kind);
        DataStreams.writeVector3(out, this.position);
        if (this.source != null) {
            DataStreams.writeShort(out, (short)this.source.id);
        }
        else {
            DataStreams.writeShort(out, (short)-1);
        }
        if (this.target != null) {
            DataStreams.writeShort(out, (short)this.target.id);
        }
        else {
            DataStreams.writeShort(out, (short)-1);
        }
        DataStreams.writeVector3(out, this.velocity);
        DataStreams.writeVector3(out, this.acceleration);
        for (int i = 0; i < this.params.length; ++i) {
            DataStreams.writeShort(out, (short)this.params[i]);
        }
        DataStreams.writeShort(out, (short)this.spriteIndex);
        DataStreams.writeShort(out, (short)this.delay);
        DataStreams.writeInt(out, this.payload);
        DataStreams.writeInt(out, this.power);
        DataStreams.writeShort(out, (short)this.variant);
        DataStreams.writeInt(out, this.steps);
    }
    
    /**
     * Only kind 0 is drawn directly: a line from the head back along the horizontal direction,
     * then its sprite at the head.
     */
    public final void draw(final Canvas canvas) {
        Camera.isoToScreenTile(this.position, Projectile.screenPos);
        if (this.kind == 0) {
            // trail end point 30 units behind the head
            tailPoint.set(this.position);
            tailPoint.x += this.velocity.x * -30.0f / (float)Math.sqrt(this.velocity.x * this.velocity.x + this.velocity.z * this.velocity.z);
            tailPoint.z += this.velocity.z * -30.0f / (float)Math.sqrt(this.velocity.x * this.velocity.x + this.velocity.z * this.velocity.z);
            Camera.isoToScreenTile(tailPoint, Projectile.auxPos);
            canvas.setColor(Canvas.rgb(78, 29, 0));
            canvas.drawLine(Projectile.screenPos[0], Projectile.screenPos[1], Projectile.auxPos[0], Projectile.auxPos[1]);
            MainGame.drawImage(canvas, Projectile.screenPos[0], Projectile.screenPos[1], this.game.resources.sprites[this.spriteIndex + 4], this.game.resources.effects[2], 3);
        }
    }
    
    /**
     * Returns true once the projectile has finished. A projectile with no source or no target
     * finishes at once. Velocity is updated before position, so with an upward speed of 5 and
     * acceleration of -1 the first step rises by 4.
     */
    public final boolean update() {
        if (this.source == null || this.target == null) {
            return true;
        }
        this.velocity.add(this.acceleration);
        this.position.add(this.velocity);
        if (this.kind == 0 && this.checkHit()) {
            return true;
        }
        if (this.kind == 1) {
            // An arcing shot ends the moment it drops below ground. It is clamped to height 0 and
            // tested for a hit there; on a miss it plays effect 22 at the impact point.
            if (this.position.y < 0.0f) {
                this.position.y = 0.0f;
                if (!this.checkHit()) {
                    Camera.projectIso(this.position, Projectile.impactPos);
                    this.game.playEffect(22, Projectile.impactPos[0], Projectile.impactPos[1]);
                }
                return true;
            }
        }
        else if (this.kind == 2 && this.steps >= this.delay) {
            Panel.applyDamage(this.source, this.target, this.payload);
            return true;
        }
        if (this.kind == 0 && this.position.y < 0.0f) {
            return true;
        }
        // Counts this update and ends the projectile once its kind's lifetime is used up.
        return ++this.steps >= Projectile.maxSteps[this.kind];
    }
    
    /**
     * Queues draw tasks instead of drawing. A kind-0 shot stays hidden for its first 5 steps and
     * uses its index in the projectile list as the task id.
     */
    public final void animate() {
        Camera.isoToScreenTile(this.position, Projectile.screenPos);
        if (this.kind == 0) {
            if (this.steps >= 5) {
                final int index = this.game.projectiles.indexOf(this);
                this.game.addDrawTask(11, index, Projectile.screenPos[1], 2, this.spriteIndex + 4, 3, Projectile.screenPos[0], Projectile.screenPos[1], 0);
            }
        }
        else if (this.kind == 1) {
            // The shadow keeps the projectile's x and z but not its height, so it follows the
            // ground track beneath the arc.
            Projectile.shadowPoint.x = this.position.x;
            Projectile.shadowPoint.z = this.position.z;
            Camera.isoToScreenTile(Projectile.shadowPoint, Projectile.auxPos);
            this.game.addDrawTask(6, 0, Projectile.auxPos[1], 3, 25, this.kind, Projectile.auxPos[0], Projectile.auxPos[1], 0);
            // Each item icon has two frames that alternate every 2 steps: steps 0 and 1 use the
            // first frame, steps 2 and 3 the second.
            final int frame = Panel.iconIndex(this.payload) * 2 + this.steps % 4 / 2;
            this.game.addDrawTask(6, 0, Projectile.auxPos[1], 45, 52, frame, Projectile.screenPos[0], Projectile.screenPos[1], 0);
        }
    }
}
