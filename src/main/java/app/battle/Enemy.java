/*
 * Creates enemies from a Facility definition, keeps them in MainGame.enemies with unique ids, and
 * serializes each one with its route and blocker stored as ids. The static helpers read and change
 * shared game state through the MainGame and BattleField singletons: recordKill updates kill
 * counters, income and income-threshold events, canSpawnAt and findSpawnTile test free cells, and
 * clearSpawns resets hero flags and the active node. After load, linkRoute must run once
 * BattleField.buildings and MainGame.spawnAreas hold their objects, because load only restores the
 * ids.
 */
package app.battle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import app.data.Facility;
import app.data.Hero;
import app.game.MainGame;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.resource2.DataStreams;

/**
 * An enemy instance built from a Facility definition. Its route and blocker are stored as ids on
 * disk and relinked with linkRoute.
 */
public final class Enemy
{
    public MainGame game;
    private BattleField battle;
    public int typeIndex;
    /**
     * Both ids are -1 when there is no link and are only read by linkRoute; save writes the ids of
     * the linked objects, not these fields.
     */
    public int routeId;
    public int blockerId;
    public int health;
    public int startTile;
    public int[] tile;
    public int id;
    public int stepCounter;
    public boolean active;
    public BattleUnit route;
    public SpawnArea blocker;
    /**
     * Shared by every enemy and advanced on each creation, so ids keep rising until they wrap.
     */
    public static int nextId = 0;
    private static int[] tmpTile = new int[2];
    
    /** Same array as tile. */
    public int[] cell;
    /** Front of a quest that has no spawn area yet. */
    private static final UnitGroup noFront = new UnitGroup();
    
    /**
     * Route and blocker stay null until linkRoute or setRoute fills them.
     */
    public Enemy() {
        this.game = MainGame.getInstance();
        this.battle = BattleField.instance();
        this.tile = new int[2];
        this.cell = this.tile;
        this.route = null;
        this.blocker = null;
        this.active = true;
    }
    
    /**
     * Takes a fresh id, copies the two coordinates out of the caller's array so that array can be
     * reused, appends the enemy to MainGame.enemies and starts it with zero health and zero steps.
     */
    public static Enemy createFromDefinition(final Facility building, final int[] tile) {
        final MainGame instance = MainGame.getInstance();
        final Enemy enemy = new Enemy();
        final Vector enemies = MainGame.getInstance().enemies;
        // The modulo turns Integer.MAX_VALUE - 1 plus one into 0 instead of overflowing.
        Enemy.nextId = (Enemy.nextId + 1) % Integer.MAX_VALUE;
        // advance until the id is not used by any existing enemy
        boolean unique;
        // Any collision restarts the whole scan, because the bumped id may match an enemy checked
        // earlier; with ids 5 and 6 in use, nextId goes 5, 6, 7.
        do {
            unique = true;
            for (int i = 0; i < enemies.size(); ++i) {
                if (((Enemy)enemies.elementAt(i)).id == Enemy.nextId) {
                    unique = false;
                    ++Enemy.nextId;
                    break;
                }
            }
        } while (!unique);
        enemy.id = Enemy.nextId;
        enemy.typeIndex = building.id;
        enemy.tile[0] = tile[0];
        enemy.tile[1] = tile[1];
        instance.enemies.addElement(enemy);
        enemy.health = 0;
        enemy.stepCounter = 0;
        return enemy;
    }
    
    /**
     * Every kill adds to bonusA and advances building.stage. bonusB only grows for tier 0 when
     * flag bit 8 is clear. Flag bit 2 records history, and flag bit 4 refreshes the facility
     * stored at building.index.
     */
    public static void recordKill(final Facility building) {
        final MainGame instance = MainGame.getInstance();
        final BattleField field = BattleField.instance();
        ++field.bonusA;
        if (building.tier == 0 && !BitFlags.isSet(building.flags, 8)) {
            ++field.bonusB;
        }
        ++building.stage;
        if (BitFlags.isSet(building.flags, 2)) {
            field.recordHistory();
        }
        if (BitFlags.isSet(building.flags, 4)) {
            MainGame.getInstance().facilities[building.index].refresh();
        }
        // The old income is kept so each threshold event fires only when a raise crosses it.
        final int income = field.income;
        int blocked = 0;
        // If any living enemy's definition has flag bit 2, the kill raises no income.
        for (int i = 0; i < instance.enemies.size(); ++i) {
            if (BitFlags.isSet(((Enemy)instance.enemies.elementAt(i)).getDefinition().flags, 2)) {
                blocked = 1;
                break;
            }
        }
        // Tier 0 adds 50, tier 1 adds 100, and other tiers add nothing; going from 280 to 330
        // fires event 29 once, and going on from 330 to 380 fires nothing.
        if (blocked == 0) {
            if (building.tier == 0) {
                field.income += 50;
            }
            else if (building.tier == 1) {
                field.income += 100;
            }
            if (income < 300 && field.income >= 300) {
                instance.triggerEvent(29, null);
            }
            if (income < 400 && field.income >= 400) {
                instance.triggerEvent(30, null);
            }
            if (income < 500 && field.income >= 500) {
                instance.triggerEvent(31, null);
            }
        }
    }
    
    /**
     * Takes cell as {x, y}, and movers is indexed [y][x], so the cell must lie on the map. The
     * cell is rejected inside a zone, when its mover is not in state 4, or when any enemy or spawn
     * area lies within 2 tiles on both axes, a 5x5 square.
     */
    public static boolean canSpawnAt(final int[] cell) {
        final MainGame instance = MainGame.getInstance();
        final int x = cell[0];
        final int y = cell[1];
        if (GameMap.isInsideZone(x, y) || instance.movers[y][x].state != 4) {
            return false;
        }
        boolean free = true;
        for (int i = 0; i < instance.enemies.size(); ++i) {
            final Enemy enemy = (Enemy)instance.enemies.elementAt(i);
            if (enemy.tile[0] >= x - 2 && enemy.tile[0] <= x + 2 && enemy.tile[1] >= y - 2 && enemy.tile[1] <= y + 2) {
                free = false;
                break;
            }
        }
        if (!free) {
            return false;
        }
        for (int j = 0; j < instance.spawnAreas.size(); ++j) {
            final SpawnArea spawnArea = (SpawnArea)instance.spawnAreas.elementAt(j);
            if (spawnArea.tile[0] >= x - 2 && spawnArea.tile[0] <= x + 2 && spawnArea.tile[1] >= y - 2 && spawnArea.tile[1] <= y + 2) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Makes up to 20 random tries inside exitBounds[0] and returns a new {x, y} or null. It
     * requires a 3-tile gap, a 7x7 square, which is stricter than the 2-tile gap in canSpawnAt.
     */
    public static int[] findSpawnTile() {
        final MainGame instance = MainGame.getInstance();
        final int[][] bounds = GameMap.exitBounds[0];
        for (int i = 0; i < 20; ++i) {
            final int x = bounds[0][0] + MathUtil.randomIndex(bounds[1][0] - bounds[0][0]);
            final int y = bounds[1][1] + MathUtil.randomIndex(bounds[0][1] - bounds[1][1]);
            // Random offsets can land outside the map, so both axes are checked before movers is
            // indexed.
            if (x >= 0 && x < GameMap.mapWidth) {
                if (y >= 0 && y < GameMap.mapHeight) {
                    if (!GameMap.isInsideZone(x, y) && instance.movers[y][x].state == 4) {
                        boolean free = true;
                        for (int j = 0; j < instance.enemies.size(); ++j) {
                            final Enemy enemy = (Enemy)instance.enemies.elementAt(j);
                            if (enemy.tile[0] >= x - 3 && enemy.tile[0] <= x + 3 && enemy.tile[1] >= y - 3 && enemy.tile[1] <= y + 3) {
                                free = false;
                                break;
                            }
                        }
                        if (free) {
                            for (int k = 0; k < instance.spawnAreas.size(); ++k) {
                                final SpawnArea spawnArea = (SpawnArea)instance.spawnAreas.elementAt(k);
                                if (spawnArea.tile[0] >= x - 3 && spawnArea.tile[0] <= x + 3 && spawnArea.tile[1] >= y - 3 && spawnArea.tile[1] <= y + 3) {
                                    free = false;
                                    break;
                                }
                            }
                            if (free) {
                                return new int[] { x, y };
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Clears bit 2 on every hero and drops BattleField.activeNode from the enemy list, leaving it
     * null.
     */
    public static void clearSpawns() {
        final BattleField instance = BattleField.instance();
        final MainGame game = MainGame.getInstance();
        for (int i = 0; i < game.heroes.length; ++i) {
            final Hero hero = game.heroes[i];
            hero.flags = BitFlags.clear(hero.flags, 2);
        }
        final Enemy activeNode = instance.activeNode;
        if (activeNode != null) {
            game.enemies.removeElement(activeNode);
            instance.activeNode = null;
        }
    }
    
    /**
     * Looks up the building by slotIndex and the spawn area by areaId, and the first match wins.
     * An id of -1, or an id with no match, leaves the link null.
     */
    public final void linkRoute() {
        this.route = null;
        if (this.routeId != -1) {
            for (int i = 0; i < this.battle.buildings.size(); ++i) {
                final BattleUnit route = (BattleUnit)this.battle.buildings.elementAt(i);
                if (route.slotIndex == this.routeId) {
                    this.route = route;
                    break;
                }
            }
        }
        this.blocker = null;
        if (this.blockerId != -1) {
            for (int j = 0; j < this.game.spawnAreas.size(); ++j) {
                final SpawnArea blocker = (SpawnArea)this.game.spawnAreas.elementAt(j);
                if (blocker.areaId == this.blockerId) {
                    this.blocker = blocker;
                    return;
                }
            }
        }
    }
    
    public final void setRoute(final BattleUnit route) {
        this.route = route;
    }
    
    /**
     * Read order must match save field for field: int id, short type, short startTile, one short
     * per tile coordinate, int route id, int blocker id, short health, int stepCounter, boolean
     * active.
     */
    public final void load(final InputStream in) throws IOException {
        this.id = DataStreams.readInt(in);
        this.typeIndex = DataStreams.readShort(in);
        this.startTile = DataStreams.readShort(in);
        for (int i = 0; i < this.tile.length; ++i) {
            this.tile[i] = DataStreams.readShort(in);
        }
        this.routeId = DataStreams.readInt(in);
        this.blockerId = DataStreams.readInt(in);
        this.health = DataStreams.readShort(in);
        this.stepCounter = DataStreams.readInt(in);
        this.active = DataStreams.readBoolean(in);
    }
    
    /**
     * typeIndex, startTile, the tile coordinates and health are cast to short, so values outside
     * the 16-bit range do not survive a round trip.
     */
    public final void save(final OutputStream out) throws IOException {
        DataStreams.writeInt(out, this.id);
        DataStreams.writeShort(out, (short)this.typeIndex);
        DataStreams.writeShort(out, (short)this.startTile);
        for (int i = 0; i < this.tile.length; ++i) {
            DataStreams.writeShort(out, (short)this.tile[i]);
        }
        if (this.route != null) {
            DataStreams.writeInt(out, this.route.slotIndex);
        }
        else {
            DataStreams.writeInt(out, -1);
        }
        if (this.blocker != null) {
            DataStreams.writeInt(out, this.blocker.areaId);
        }
        else {
            DataStreams.writeInt(out, -1);
        }
        DataStreams.writeShort(out, (short)this.health);
        DataStreams.writeInt(out, this.stepCounter);
        DataStreams.writeBoolean(out, this.active);
    }
    
    /**
     * getRoute, getUnit and getTroop all return the same route field.
     */
    public final BattleUnit getRoute() {
        return this.route;
    }
    
    public final BattleUnit getUnit() {
        return this.route;
    }
    
    public final BattleUnit getTroop() {
        return this.route;
    }
    
    public final Facility getFacility() {
        return this.getDefinition();
    }
    
    /** The front line of the quest's spawn area; its phase flips while the fight goes on. */
    public final UnitGroup getStatus() {
        // Never returns null; every enemy without a blocker shares the single static noFront
        // group.
        return this.blocker != null ? this.blocker.group : noFront;
    }
    
    public final Facility getDefinition() {
        // typeIndex is set from the definition's id at creation and is used directly as the index
        // into buildingDefs.
        return this.game.buildingDefs[this.typeIndex];
    }
}
