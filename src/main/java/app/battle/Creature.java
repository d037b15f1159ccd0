/*
 * Creates, advances, saves and draws battle objects that, when revealed, grant a magic item,
 * warrior, amulet or charm. spawnRandom picks a kind and id from the items that fit a depth built
 * from the day and the hero, and places a hidden creature at the attacker. spawnAt launches one in
 * an arc from a tile to a random qualifying neighbour tile. Each tick, update drives the states: 6
 * waits, 2 flies, 3 holds, and 5 grants the reward and then ends. draw renders shadow, body and a
 * rising icon from the same state and tick count, and both spawn methods add their creature to the
 * shared creatures list of MainGame.
 */
package app.battle;

import app.data.Amulet;
import app.data.Charm;
import app.data.Hero;
import app.data.MagicItem;
import app.data.Warrior;
import app.game.MainGame;
import app.screen.GameForm;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.math.vector.Vector3;
import ralrarex.android.resource2.DataStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public final class Creature {

  // Ticks of the reveal state: reward granted, popup finished rising, creature removed
  private static final int phaseEnds[] = {20, 28, 60};

  /**
   * Saved and loaded as a 16-bit value; nothing else in this class reads it.
   */
  public int width;
  public Vector3 position = new Vector3();
  public Vector3 target = new Vector3();
  /**
   * Each flight tick, maxVelocity is added to velocity before velocity is added to position, so
   * maxVelocity acts as a per-tick acceleration; spawnAt sets only its y.
   */
  public Vector3 velocity = new Vector3();
  public Vector3 maxVelocity = new Vector3();
  /**
   * Number of flight ticks in state 2 before the switch to state 3.
   */
  public int duration;
  /**
   * Map column and row of position, filled by Geometry.snapToCell at spawn; update tests it
   * against the zone each tick.
   */
  public int[] cell = new int[2];
  public MainGame world = MainGame.getInstance();
  private BattleField game = BattleField.instance();

  /**
   * setState zeroes stateTicks, and update increments it before any check, so the first update
   * after a state change sees 1.
   */
  public int state;
  public int stateTicks;
  /**
   * kind selects the table (0 magic items, 1 warriors, 2 amulets, 3 charms) and index is the id
   * within it.
   */
  public int kind, index;
  /**
   * Ticks a state-6 creature waits before moving to state 3; spawnRandom sets 20.
   */
  public int lifetime;
  /**
   * Recomputed at the start of every update, so it is not saved.
   */
  public boolean inHazard;
  public float fadeLevel;

  /**
   * Scratch values shared by every instance; each draw overwrites them, so they hold meaning only
   * within one call.
   */
  private static int[] tmpCellA = new int[2];
  private static Vector3 tmpVec = new Vector3();
  private static int[] tmpCellB = new int[2];
  private static int[] tmpCellC = new int[2];

  /**
   * Candidate lists reused by spawnRandom and emptied at the start of each call; their numbering
   * matches the kind values.
   */
  private static Vector typeZeroTargets = new Vector();
  private static Vector typeOneTargets = new Vector();
  private static Vector typeTwoTargets = new Vector();
  private static Vector typeThreeTargets = new Vector();
  private static Vector tileTargets = new Vector();

  /**
   * Returns a creature already added to the world list in state 6, or null when no magic item
   * qualifies and no other kind was chosen. mover is used only for its hero.
   */
  public static Creature spawnRandom(Battler mover, Battler attacker) {
    Creature c;
    MainGame world = MainGame.getInstance();
    BattleField game = BattleField.instance();
    Hero hero = mover.getHero();
    int choices;
    int bn_choice, t, depth;
    MagicItem pick;

    if (typeZeroTargets.size() > 0) {
      typeZeroTargets.removeAllElements();
    }
    if (typeOneTargets.size() > 0) {
      typeOneTargets.removeAllElements();
    }
    if (typeTwoTargets.size() > 0) {
      typeTwoTargets.removeAllElements();
    }
    if (typeThreeTargets.size() > 0) {
      typeThreeTargets.removeAllElements();
    }

    // About a 15% chance (a draw of 0..14 out of 0..99) to try warriors, amulets and charms
    // instead of magic items.
    bn_choice = MathUtil.randomIndex(100) < 15 ? 1 : 0;

    // Day bonus: day 0 gives 0, rising linearly to 35 at day 5 and held there.
    t = MathUtil.interpolateInt(game.day, 0, 5, 0, 35, true);
    // hero.baseValues[5] mapped from 5..100 to 0..35, plus the day bonus, plus a random -30..29,
    // clamped to 0..100 and mapped to 1..9; 35 + 35 + 0 gives 70, and 1 + 70*8/100 gives depth 6.
    depth = MathUtil.interpolateInt(
        MainGame.clampInt(
            MathUtil.interpolateInt(hero.baseValues[5], 5, 100, 0, 35, true) + t + MathUtil.randomIndex(60) - 30,
            0, 100),
        0, 100, 1, 9, true);

    // Always built, since magic items are also the fallback when the other kinds yield nothing.
    for (int i = 0; i < world.magicItems.length; i++) {
      MagicItem mi = world.magicItems[i];
      if (BitFlags.isSet(mi.flags, 2) && mi.requiredDepth <= depth) {
        typeZeroTargets.addElement(mi);
      }
    }

    if (bn_choice != 0) {
      for (int i = 0; i < world.warriors.length; i++) {
        Warrior w = world.warriors[i];
        if (w.state != 1 && BitFlags.isSet(w.flags, 2)) {
          if (w.defense <= depth) { typeOneTargets.addElement(w); }
        }
      }
      for (int i = 0; i < world.amulets.length; i++) {
        Amulet a = world.amulets[i];
        if (a.state != 1 && BitFlags.isSet(a.flags, 2)) {
          if (a.cost <= depth) { typeTwoTargets.addElement(a); }
        }
      }
      for (int i = 0; i < world.charms.length; i++) {
        Charm charm = world.charms[i];
        if (charm.state != 1 && BitFlags.isSet(charm.flags, 2)) {
          if (charm.cost <= depth) { typeThreeTargets.addElement(charm); }
        }
      }
    }

    // From here t holds the chosen kind and depth the chosen id; -1 means nothing is chosen yet.
    t = -1;
    depth = -1;

    if (bn_choice == 0) {
      if (typeZeroTargets.size() == 0) {
        return null;
      }
      int index = MathUtil.randomIndex(typeZeroTargets.size());
      pick = ((MagicItem) typeZeroTargets.elementAt(index));
      depth = pick.id;
      t = 0;
    } else {
      // One draw over the three lists combined gives each candidate equal weight, then the index
      // is shifted into its list; with 2 warriors and 3 amulets a draw of 3 picks amulet 1.
      choices = typeOneTargets.size() + typeTwoTargets.size() + typeThreeTargets.size();
      if (choices > 0) {
        bn_choice = MathUtil.randomIndex(choices);
        if (bn_choice < typeOneTargets.size()) {
          if (typeOneTargets.size() > 0) {
            if (bn_choice < typeOneTargets.size()) {
              Warrior w = (Warrior) typeOneTargets.elementAt(bn_choice);
              t = 1;
              depth = w.id;
            }
          }
        } else if (bn_choice < typeOneTargets.size() + typeTwoTargets.size()) {
          choices = bn_choice - typeOneTargets.size();
          if (typeTwoTargets.size() > 0) {
            if (choices < typeTwoTargets.size()) {
              Amulet a = (Amulet) typeTwoTargets.elementAt(choices);
              t = 2;
              depth = a.id;
            }
          }
        } else {
          choices = bn_choice - (typeOneTargets.size() + typeTwoTargets.size());
          if (typeThreeTargets.size() > 0) {
            if (choices < typeThreeTargets.size()) {
              Charm charm = (Charm) typeThreeTargets.elementAt(choices);
              t = 3;
              depth = charm.id;
            }
          }
        }
      }
      if (t == -1 || depth == -1) {
        if (typeZeroTargets.size() == 0) {
          return null;
        }
        bn_choice = MathUtil.randomIndex(typeZeroTargets.size());
        pick = ((MagicItem) typeZeroTargets.elementAt(bn_choice));
        depth = pick.id;
        t = 0;
      }
    }

    if (t != -1 && depth != -1) {
      c = new Creature();
      Vector3 target = c.position;

      // The creature starts at the attacker's world position, and its cell is derived from that
      // point.
      target.set(attacker.worldPos);
      Geometry.snapToCell(target, c.cell);

      MainGame.getInstance().creatures.addElement(c);
      c.kind = t;
      c.index = depth;
      c.setState(6);
      c.lifetime = 20;
    } else {
      c = null;
    }
    return c;
  }

  /**
   * Launches a creature of the given kind and id toward a random neighbour of tile_position and
   * returns it, or null without adding anything when no neighbour qualifies.
   */
  public static Creature spawnAt(int[] tile_position, int type, int ref_id) {
    MainGame world = MainGame.getInstance();
    Creature creep = new Creature();

    GameMap.cellToScreen(tile_position, creep.position);
    Geometry.snapToCell(creep.position, creep.cell);
    Geometry.projectToCell(creep.position, tmpCellC);

    if (tileTargets.size() > 0) { tileTargets.removeAllElements(); }
    // Scans the 3x3 block around the tile; squareOffsets index 4 is the centre {0, 0} and is
    // skipped.
    for (int neighbor_id = 0; neighbor_id < MathUtil.squareOffsets.length; neighbor_id++) {
      if (neighbor_id == 4) { continue; }

      int x = tile_position[0] + MathUtil.squareOffsets[neighbor_id][0];
      int y = tile_position[1] + MathUtil.squareOffsets[neighbor_id][1];

      // Off-map neighbours are ignored, and a neighbour is kept only when its mover state is 4 and
      // it lies outside the zone.
      if (x >= 0 && x < GameMap.mapWidth && y >= 0 && y < GameMap.mapHeight) {
        Mover tile = world.movers[y][x];
        if (tile.state != 4 || GameMap.isInsideZone(x, y)) { continue; }
        if (tile.state == 7 || tile.state == 5) { continue; }
        tileTargets.addElement(new int[] {x, y});
      }
    }

    if (tileTargets.size() == 0) {
      creep = null;
    } else {
      if (tileTargets.size() > 0) {
        Vector3 tvec = creep.target;
        int[] t = ((int[]) tileTargets.elementAt(MathUtil.randomIndex(tileTargets.size())));
        // The landing point is the neighbour's world position shifted by 10..89 units on x and on
        // z.
        Geometry.cellToWorld(t, tvec);

        tvec.x += (MathUtil.randomIndex(80) + 10) * 100.0f / 100.0f;
        tvec.z += (MathUtil.randomIndex(80) + 10) * 100.0f / 100.0f;
      }

      // Horizontal speed covers the distance in exactly 26 ticks. Vertically rampSpeed(40, 13)
      // gives about 6.67 and accelerationAt(40, 13) about -0.513; vertical speed reaches 0 after
      // 13 ticks, 40 units up, and at tick 26 the arc is about 6.7 below its start.
      creep.velocity.x = (creep.target.x - creep.position.x) / 26.0f;
      creep.velocity.z = (creep.target.z - creep.position.z) / 26.0f;
      creep.velocity.y = MathUtil.rampSpeed(40, 13);
      creep.maxVelocity.y = MathUtil.accelerationAt(40, 13);
      creep.duration = 26;
      MainGame.getInstance().creatures.addElement(creep);
      creep.kind = type;
      creep.index = ref_id;
      creep.setState(2);
    }
    return creep;
  }

  /**
   * Grants the reward for a kind and id at once, as update does on tick 20 of state 5, but marks
   * no cell and also fires unlock 110 for a warrior; any other type grants nothing.
   */
  public static void destroyTarget(int type, int id) {
    MainGame world = MainGame.getInstance();

    if (type == 0) {
      MagicItem mi = world.magicItems[id];
      mi.increase();
      world.queueEvent(2, "" + mi.name, 10);
    } else if (type == 1) {
      Warrior w = world.warriors[id];
      w.activate();
      world.queueEvent(10, "" + w.label, 10);
      if (!world.isUnlocked(110)) { world.unlockEvent(110, w.label, null); }
    } else if (type == 2) {
      Amulet a = world.amulets[id];
      a.activate();
      world.queueEvent(11, "" + a.name, 10);
    } else if (type == 3) {
      Charm c = world.charms[id];
      c.activate();
      world.queueEvent(11, "" + c.name, 10);
    }

    if (type == 0) {
      BattleField game = BattleField.instance();
      // Counts magic items gained; the modulo wraps to 0 at Integer.MAX_VALUE rather than
      // overflowing, and unlock 151 fires once the count reaches 10.
      game.statE = (game.statE + 1) % Integer.MAX_VALUE;
      if (game.statE >= 10 && !world.isUnlocked(151)) {
        world.unlockEvent(151, null, null);
      }
    }
  }

  public Creature() { }
  public final void setState(int n) {
    state = n;
    stateTicks = 0;
  }
  /**
   * Reads fields in exactly the order save writes them, so the two must change together; the
   * vectors are replaced by the read objects.
   */
  public final void load(InputStream in) throws IOException {
    width = DataStreams.readShort(in);
    position = DataStreams.readVector3(in);
    target = DataStreams.readVector3(in);
    velocity = DataStreams.readVector3(in);
    maxVelocity = DataStreams.readVector3(in);
    duration = DataStreams.readInt(in);
    for (int i = 0; i < cell.length; i++) { cell[i] = DataStreams.readShort(in); }
    state = DataStreams.readShort(in);
    stateTicks = DataStreams.readInt(in);
    kind = DataStreams.readShort(in);
    index = DataStreams.readShort(in);
    lifetime = DataStreams.readShort(in);
  }
  /**
   * Fields written as shorts keep only 16 bits, so width, cell, state, kind, index and lifetime
   * must stay in the short range to load back unchanged.
   */
  public final void save(OutputStream out) throws IOException {
    DataStreams.writeShort(out, (short) width);
    DataStreams.writeVector3(out, position);
    DataStreams.writeVector3(out, target);
    DataStreams.writeVector3(out, velocity);
    DataStreams.writeVector3(out, maxVelocity);
    DataStreams.writeInt(out, duration);
    for (int i = 0; i < cell.length; i++) {
      DataStreams.writeShort(out, (short) cell[i]);
    }
    DataStreams.writeShort(out, (short) state);
    DataStreams.writeInt(out, stateTicks);
    DataStreams.writeShort(out, (short) kind);
    DataStreams.writeShort(out, (short) index);
    DataStreams.writeShort(out, (short) lifetime);
  }
  /**
   * Advances one tick. Returns true only when a state-5 creature reaches tick 60, the last phase
   * end; every other path returns false.
   */
  public final boolean update() {
    boolean over = true;
    stateTicks++;
    if (GameMap.isInsideZone(cell[0], cell[1])) {
      inHazard = true;
    } else {
      inHazard = false;
    }
    if (state == 2) {
      velocity.add(maxVelocity);
      position.add(velocity);
      // Reaching the ground clamps y and stops all vertical motion, while horizontal motion
      // continues until duration elapses.
      if (position.y < 0) {
        position.y = 0;
        velocity.y = 0;
        maxVelocity.y = 0;
      }
      if (stateTicks >= duration) {
        setState(3);
      }
    } else if (state == 6) {
      if (stateTicks >= lifetime) { setState(3); }
    } else if (state == 3) {
    } else if (state == 5) {
      // Exact equality runs this once, on tick 20 of state 5: the cell under the creature is
      // marked, then the item is granted and an event queued.
      if (stateTicks == phaseEnds[0]) {
        Geometry.projectToCell(position, tmpCellC);
        MainGame.getInstance().markCell(tmpCellC[0], tmpCellC[1]);
        if (kind == 0) {
          MagicItem mi = world.magicItems[index];
          world.queueEvent(2, "" + mi.name, 10);
          mi.increase();
        } else if (kind == 1) {
          Warrior w = world.warriors[index];
          w.activate();
          world.queueEvent(10, "" + w.label, 10);
        } else if (kind == 2) {
          Amulet a = world.amulets[index];
          a.activate();
          world.queueEvent(11, "" + a.name, 10);
        } else if (kind == 3) {
          Charm c = world.charms[index];
          c.activate();
          world.queueEvent(11, "" + c.name, 10);
        }
        if (kind == 0) {
          game.statE = (game.statE + 1) % Integer.MAX_VALUE;
          if (game.statE >= 10 && !world.isUnlocked(151)) {
            world.unlockEvent(151, null, null);
          }
        }
      }
      if (stateTicks >= phaseEnds[phaseEnds.length - 1]) {
        return over;
      }
    }
    return false;
  }
  /**
   * Draws nothing in state 6, or when the 16x16 box bottom-centred on the creature's screen point
   * misses the view.
   */
  public final void draw() {
    if (state == 6) {
      return;
    }
    // The shadow is drawn on the ground (y 0) below the creature, which keeps its flight height.
    tmpVec.y = 0;
    Geometry.toScreen(position, tmpCellA);
    tmpVec.x = position.x;
    tmpVec.z = position.z;
    Geometry.toScreen(tmpVec, tmpCellB);
    if (MathUtil.overlapsRectAligned(
            tmpCellA[0] - (16 / 2) + 0,
            tmpCellA[1] - 16 + 0,
            16,
            16,
            GameForm.viewX,
            GameForm.viewY,
            GameForm.viewWidth,
            GameForm.viewHeight,
            false
        )) {
      int surface = 3;
      int type, row, xdelta, ydelta;
      world.drawSprite(6, 0, tmpCellB[1] + 1, surface, 25, 0, tmpCellB[0], tmpCellB[1], 0);
      if (state == 2 || state == 3) {
        // Magic items use sprite row 6, and every other kind uses row 97.
        type = kind == 0 ? 6 : 97;
        world.drawSprite(6, 0, tmpCellA[1] + 1, type, 27, 0, tmpCellA[0] - 2, tmpCellA[1] + 1, 0);
      } else if (state == 5) {
        // Frame 1 shows from tick 20 of state 5, once the reward has been granted.
        type = stateTicks >= phaseEnds[0] ? 1 : 0;
        if (kind == 0) {
          row = 6;
        } else {
          row = 97;
        }
        world.drawSprite(6, 0, tmpCellA[1] + 1, row, 27, type, tmpCellA[0] - 2, tmpCellA[1] + 1, 0);
        if (stateTicks >= phaseEnds[0]) {
          int delta = 0;
          // The icon rises 18 pixels between ticks 20 and 28, then holds; at tick 24 the offset is
          // 4*(-18)/8 = -9.
          int offsety =
              MathUtil.interpolateInt(
                  stateTicks, phaseEnds[0], phaseEnds[1], 0, -18, true
              );
          xdelta = tmpCellB[0] - (16 / 2);
          ydelta = tmpCellB[1] - 16 + offsety;
          // The icon frame is the item's rank or level, and delta, passed as the second drawSprite
          // argument, is 0, 2, 3 or 4 by kind.
          int id = 0;
          if (kind == 0) {
            id = world.magicItems[index].rank;
            delta = 0;
          } else if (kind == 1) {
            id = world.warriors[index].level;
            delta = 2;
          } else if (kind == 2) {
            id = world.amulets[index].level;
            delta = 3;
          } else if (kind == 3) {
            id = world.charms[index].level;
            delta = 4;
          }
          world.drawSprite(
              15, delta, tmpCellA[1] + 1, id, 0, 0, xdelta + 0, ydelta + 0, 0
          );
        }
      }
    }
  }
}
