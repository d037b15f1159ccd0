/*
 * Keeps the battle map's scroll position and a cursor point, turns direction buttons, edge drags
 * and leftover hero momentum into movement of both, and converts points between iso units, tile
 * indices, the projected map plane and view coordinates. Position state lives in static fields
 * that every caller shares. Modes, selection and timers live on the single instance, and its reset
 * rebuilds those statics. update moves targetPos and scrollPos by mode, clamps them, and picks
 * what lies under the cursor through selectAt. It then derives tilePos, screenPos and isoPos,
 * which drawCursor and drawHighlight read. load and save persist only the three scroll vectors.
 */
package app.battle;

import app.data.Card2;
import app.game.MainGame;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.math.vector.Vector3;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.DialogHelper;
import app.screen.FrameLimiter;
import app.screen.GameForm;
import app.ui.BoardScene;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public final class Camera {
   private static Camera instance;
   /**
    * Centre of the view in the projected plane, with y growing upward. The view converters put
    * this point at (centerX, centerY), and clampCamera keeps it inside scrollBounds less a 120
    * margin.
    */
   public static Vector3 scrollPos;
   /**
    * Copy of scrollPos taken at the start of each update, before anything moves it.
    */
   public static Vector3 prevScrollPos;
   /**
    * Cursor point in the same plane as scrollPos. Direction input moves it, and selection and tile
    * lookups are taken at it. clampCamera keeps it within half a scaled scene of scrollPos.
    */
   public static Vector3 targetPos;
   public static int[] screenPos;
   public static int[] tmpScreenPos;
   public static Vector3 isoPos;
   /**
    * Tile under targetPos, column then row. update refreshes it only after selectAt has run, so
    * selectAt sees the tile from the previous update.
    */
   public static int[] tilePos;
   public static Vector3 tmpIsoPos;
   /**
    * Destination for mode 2, in the same plane as targetPos.
    */
   public static int[] touchPos;
   /**
    * When false, clampCamera leaves both positions unbounded.
    */
   public static boolean clampEnabled = true;
   public static int[] tmpPoint = new int[2];
   public static int dragSpeed = 6;
   public static int frameCount = 0;
   public static Vector3 tmpVec = new Vector3();
   public static int[] tmpPointB = new int[2];
   /**
    * Set by setBounds to the midpoint of the view rectangle, where scrollPos lands on screen.
    */
   public static int centerX = 0;
   public static int centerY = 0;
   public static int minX = 0;
   public static int minY = 0;
   public static int maxX = 0;
   public static int maxY = 0;
   /** Top and height of the map view, as setBounds gave them. */
   public static int viewY = 0;
   public static int viewHeight = 0;
   /**
    * Static scratch buffers that the converters reuse on every call. Results go to the caller's
    * own out arrays.
    */
   private static int[] tmpIsoA = new int[2];
   private static Vector3 tmpIsoB = new Vector3();
   private static int[] tmpTileA = new int[2];
   private static int[] tmpIsoC = new int[2];
   private static int[] tmpScreenB = new int[2];
   /**
    * Battlers hit by the last selectAt, nearest first. It is emptied at the start of each call.
    */
   private static Vector candidates = new Vector();
   /**
    * Counts updates while selectedItem or hoveredItem is set. At 100 both are cleared and it
    * restarts at 0.
    */
   public int selectTicks;
   protected long lastTimeMs;
   protected long frameDeltaMs;
   public Vector3[] corners;
   /**
    * 0 scrolls by input, 1 follows selectedItem, 2 glides to touchPos. Any other value only
    * refreshes the derived positions in update.
    */
   public int mode;
   /**
    * Set by selectAt when the nearest hit has type 0, and followed in mode 1.
    */
   public Battler selectedItem;
   /**
    * Set by selectAt when the nearest hit has type 1.
    */
   public Battler hoveredItem;
   /**
    * Occupant of the cursor tile whose region type is 2, 3, 9, 12 or 13. drawHighlight outlines
    * its tile.
    */
   public BattleUnit hoveredObject;
   /**
    * Enemy on the cursor tile, chosen only when neither a battler nor an object was found.
    */
   public Enemy hoveredEntity;
   /** A battler to follow and one to stop hovering, as Action picks them; setMode takes them up. */
   public Battler focusUnit;
   public Battler focusTarget;
   public Battler pendingItem;
   public Battler pendingObject;
   public BattleUnit pendingObjectB;
   public Enemy pendingEntity;
   public Vector3 offset;
   public Vector3 velocity;
   /**
    * Counts up to 80 and goes back to 0 whenever a direction button is held. The cursor, selection
    * and highlight act only while it is below 80.
    */
   public int idleTimer;
   private final int[] edgeOffsets = new int[]{0, 5, 0, -5};
   /**
    * Frame time as a fraction of 50 ms. It multiplies the scroll steps and divides the speed
    * thresholds.
    */
   public float timeScale = 1.0F;
   public int panSpeed = 12;
   public Vector3 tmpVecA = new Vector3();
   public Vector3 tmpVecB = new Vector3();
   public Vector3 tmpVecC = new Vector3();
   public Vector3 tmpVecD = new Vector3();
   public Vector3 tmpVecE = new Vector3();
   public Vector3 tmpVecF = new Vector3();
   public int[] tmpTile = new int[2];
   /**
    * While set, mode 0 updates rerun selectAt and drawCursor draws. Any movement sets it.
    */
   public boolean dirty = true;
   /**
    * Counts consecutive moving updates in mode 0 and picks the speed tier. It is reset to 0 by an
    * update without direction input.
    */
   public int moveSteps = 0;
   /**
    * Rows are {left, top} and {right, bottom} in the scroll plane. With the 120 margin,
    * scrollPos.x stays in 120..1260 and scrollPos.y in -210..300.
    */
   final int[][] scrollBounds = new int[][]{{0, 420}, {1380, -330}};
   public MainGame game = MainGame.getInstance();
   public DialogHelper uiState = DialogHelper.getInstance();
   public BattleField cursor = BattleField.instance();

   /**
    * Private, so getInstance owns the only instance. reset here also creates the static vectors
    * that the converters read.
    */
   private Camera() {
      this.reset();
   }

   /**
    * Creates the instance lazily. The static converters need this or load to have run first, since
    * scrollPos starts null.
    */
   public static Camera getInstance() {
      if (instance == null) {
         instance = new Camera();
      }

      return instance;
   }

   /**
    * For example, setBounds(0, 0, 480, 320) gives centerX 240, centerY 160 and viewHeight 320.
    */
   public static void setBounds(int left, int top, int right, int bottom) {
      centerX = (left + right) / 2;
      centerY = (top + bottom) / 2;
      minX = left;
      minY = top;
      maxX = right;
      maxY = bottom;
      viewY = top;
      viewHeight = bottom - top;
   }

   /**
    * Shifts so that scrollPos lands on the view centre, then mirrors y between minY and maxY
    * because scroll y grows upward. With bounds 0,0,480,320 and scrollPos (426,-72), the point
    * (426,-72) becomes (240,160) and (426,-42) becomes (240,130), higher on screen.
    */
   public static void worldToScreen(int x, int y, int[] out) {
      x = centerX + x - (int)scrollPos.x;
      y = centerY + y - (int)scrollPos.y;
      y = minY + maxY - y;
      out[0] = x;
      out[1] = y;
   }

   /**
    * Reads the three vectors in the order save writes them, so a change to either side must be
    * matched on the other.
    */
   public static void load(InputStream stream) throws IOException {
      scrollPos = DataStreams.readVector3(stream);
      prevScrollPos = DataStreams.readVector3(stream);
      targetPos = DataStreams.readVector3(stream);
   }

   public static void save(OutputStream stream) throws IOException {
      DataStreams.writeVector3(stream, scrollPos);
      DataStreams.writeVector3(stream, prevScrollPos);
      DataStreams.writeVector3(stream, targetPos);
   }

   /**
    * Truncates a plane point to ints and unprojects it to iso units with y 0, going through the
    * tmpIsoA buffer.
    */
   public static void projectIso(Vector3 screen, Vector3 out) {
      tmpIsoA[0] = (int)screen.x;
      tmpIsoA[1] = (int)screen.y;
      unprojectToIso(tmpIsoA, out);
   }

   /**
    * Each interpolate rescales its first argument from 0..100 to the given output range. So x and
    * z each move the point 30 across per 100 units, x lowers it and z raises it by 15 per 100, and
    * iso.y adds straight to height. Iso (100,0,0) gives (30,-15), and (0,0,100) gives (30,15).
    */
   public static void projectToScreen(Vector3 iso, int[] out) {
      float screenX = MathUtil.interpolate(iso.x, 0.0F, 100.0F, 0.0F, 30.0F, false) + MathUtil.interpolate(iso.z, 0.0F, 100.0F, 0.0F, 30.0F, false);
      float depth = MathUtil.interpolate(iso.z, 0.0F, 100.0F, 0.0F, 15.0F, false);
      float screenY = MathUtil.interpolate(iso.x, 0.0F, 100.0F, 0.0F, -15.0F, false) + depth + (float)((int)iso.y);
      out[0] = (int)screenX;
      out[1] = (int)screenY;
   }

   /** A position already on the map view (such as a tile's) goes straight to the screen. */
   public static void projectToScreen(int[] view, int[] out) {
      screenToWorld(view, out);
   }

   /**
    * Inverse of projectToScreen at height 0. sx - 2*sy cancels z and leaves 0.6*x, and sy + sx/2
    * cancels x and leaves 0.3*z. The interpolate calls then scale those back to iso units, so
    * (30,-15) gives isoX 100 and isoZ 0. Height cannot be recovered, so out.y is set to 0.
    */
   public static void unprojectToIso(int[] screen, Vector3 out) {
      float sx = (float)screen[0];
      float sy = (float)screen[1];
      float isoX = MathUtil.interpolate(sx - sy * 60.0F / 30.0F, 0.0F, 60.0F, 0.0F, 100.0F, false);
      float isoZ = MathUtil.interpolate(sy + sx * 30.0F / 60.0F, 0.0F, 30.0F, 0.0F, 100.0F, false);
      out.x = isoX;
      out.y = 0.0F;
      out.z = isoZ;
   }

   /**
    * Same arithmetic as worldToScreen: scrollPos goes to the view centre and y is flipped within
    * minY..maxY.
    */
   public static void screenToWorld(int[] in, int[] out) {
      int x = in[0] + centerX - (int)scrollPos.x;
      int y = in[1] + centerY - (int)scrollPos.y;
      out[0] = x;
      out[1] = minY + maxY - y;
   }

   /**
    * Iso units over 100, truncated toward zero, so 250 gives 2 and anything from -99 to 99 gives
    * 0.
    */
   public static void isoToTile(Vector3 iso, int[] out) {
      out[0] = (int)(iso.x / 100.0F);
      out[1] = (int)(iso.z / 100.0F);
   }

   /**
    * Gives the tile's corner in iso units and leaves out.y as it was.
    */
   public static void tileToIso(int[] tile, Vector3 out) {
      out.x = 100.0F * (float)tile[0];
      out.z = 100.0F * (float)tile[1];
   }

   /**
    * Takes a point in the projected plane, unprojects it and returns the tile under it. It uses
    * tmpIsoB, which update also uses.
    */
   public static void tileToScreen(int[] in, int[] out) {
      unprojectToIso(in, tmpIsoB);
      isoToTile(tmpIsoB, out);
   }

   /**
    * Like isoToTile at 50 iso units per step, so 120 gives 2.
    */
   public static void isoToHalfTile(Vector3 iso, int[] out) {
      out[0] = (int)(iso.x / 50.0F);
      out[1] = (int)(iso.z / 50.0F);
   }

   /**
    * Projects iso units to the plane, then to view coordinates through the current scroll.
    */
   public static void isoToScreenTile(Vector3 iso, int[] out) {
      projectToScreen(iso, tmpTileA);
      screenToWorld(tmpTileA, out);
   }

   /**
    * A pending focusUnit becomes selectedItem and focusTarget becomes hoveredItem before the mode
    * changes. focusTarget itself stays set.
    */
   public final void setMode(int mode) {
      if (this.focusUnit != null) {
         this.selectedItem = this.focusUnit;
         this.hoveredItem = this.focusTarget;
         this.focusUnit = null;
      }
      this.mode = mode;
   }

   /**
    * Acts only while idleTimer is under 80, screen 9 is showing and the hero's state is 0 or 6.
    * Priority goes to the nearest battler or reserve, then the occupant of tilePos, then an enemy
    * on tilePos. selectedItem and hoveredItem are not cleared here.
    */
   public final void selectAt(int x, int y) {
      if (this.idleTimer < 80 && FrameLimiter.getInstance().getScreen().getId() == 9 && (this.game.hero.state == 0 || this.game.hero.state == 6)) {
         this.hoveredObject = null;
         this.hoveredEntity = null;
         if (candidates.size() > 0) {
            candidates.removeAllElements();
         }

         for(int i = 0; i < this.game.battlers.size(); ++i) {
            Battler battler = (Battler)this.game.battlers.elementAt(i);
            // Battlers with flag 1 set are skipped, while reserves below are not filtered this
            // way. A 20x18 box around (x, y) is tested against a 14x28 box offset from the
            // battler's screen position.
            if (!BitFlags.isSet(battler.flags, 1) && MathUtil.overlapsRectAligned(x - 10, y + 9, 20, 18, battler.screenPos[0] - 7, battler.screenPos[1] + 28, 14, 28, true)) {
               int cx = battler.screenPos[0];
               int cy = battler.screenPos[1] + 14;
               // Distance to the battler's screen position shifted by 14 in y. For example,
               // (100,50) against screenPos (103,32) uses (103,46) and gives 5.
               battler.distance = (float)Math.sqrt((double)((x - cx) * (x - cx) + (y - cy) * (y - cy)));
               candidates.addElement(battler);
            }
         }

         for(int i = 0; i < this.game.reserves.size(); ++i) {
            Battler reserve = (Battler)this.game.reserves.elementAt(i);
            if (MathUtil.overlapsRectAligned(x - 10, y + 9, 20, 18, reserve.screenPos[0] - 7, reserve.screenPos[1] + 28, 14, 28, true)) {
               int cx = reserve.screenPos[0];
               int cy = reserve.screenPos[1] + 14;
               reserve.distance = (float)Math.sqrt((double)((x - cx) * (x - cx) + (y - cy) * (y - cy)));
               candidates.addElement(reserve);
            }
         }

         // sort candidates by distance, nearest first
         for(int i = 0; i < candidates.size() - 1; ++i) {
            // Each pass i swaps in any later element that is strictly nearer than the one at i.
            // After pass i, slot i holds the nearest of the rest.
            for(int j = candidates.size() - 1; j > i; --j) {
               Battler first = (Battler)candidates.elementAt(i);
               Battler second = (Battler)candidates.elementAt(j);
               if (second.distance < first.distance) {
                  candidates.setElementAt(second, i);
                  candidates.setElementAt(first, j);
               }
            }
         }

         boolean found;
         if (candidates.size() > 0) {
            Battler nearest = (Battler)candidates.elementAt(0);
            // Any candidate ends the search, even one whose type is neither 0 nor 1 and so sets
            // nothing.
            if (nearest.type == 0) {
               this.selectedItem = nearest;
               found = true;
            } else {
               if (nearest.type == 1) {
                  this.hoveredItem = nearest;
               }

               found = true;
            }
         } else {
            found = false;
         }

         if (!found && GameMap.isValidCell(tilePos[0], tilePos[1])) {
            // movers is indexed row first, so tilePos[1] picks the row and tilePos[0] the column.
            BattleUnit occupant = this.game.movers[tilePos[1]][tilePos[0]].getOwner();
            if (occupant != null) {
               Card2 region = occupant.getRegion();
               // Only these region types can be hovered, and drawHighlight checks the same set.
               if (region.type == 3 || region.type == 9 || region.type == 2 || region.type == 12 || region.type == 13) {
                  this.hoveredObject = occupant;
                  found = true;
               }
            }
         }

         if (!found) {
            for(int i = 0; i < this.game.enemies.size(); ++i) {
               Enemy enemy = (Enemy)this.game.enemies.elementAt(i);
               // The first enemy found on the tile wins.
               if (tilePos[0] == enemy.tile[0] && tilePos[1] == enemy.tile[1]) {
                  this.hoveredEntity = enemy;
                  break;
               }
            }
         }

      }
   }

   /**
    * Outlines the cursor tile only when its current occupant has the same slot as hoveredObject,
    * so an object that has left the tile is not outlined. Otherwise it outlines hoveredEntity's
    * own tile. The object takes priority.
    */
   public final void drawHighlight(Canvas canvas) {
      if (this.idleTimer < 80 && FrameLimiter.getInstance().getCurrentScreen().getId() == 9) {
         BattleUnit object = this.hoveredObject;
         Enemy entity = this.hoveredEntity;
         if (object != null) {
            Card2 region = object.getRegion();
            if (region.type == 3 || region.type == 9 || region.type == 2 || region.type == 12 || region.type == 13) {
               BattleUnit occupant = this.game.movers[tilePos[1]][tilePos[0]].getOwner();
               if (occupant != null && occupant.slotIndex == object.slotIndex) {
                  projectToScreen(GameMap.tileScreenPos[tilePos[1]][tilePos[0]], tmpScreenPos);
                  MainGame.drawFrame(canvas, tmpScreenPos[0], tmpScreenPos[1], this.game.stats.sizes[35], this.game.stats.images[15], 0);
               }
            }
         } else if (entity != null) {
            projectToScreen(GameMap.tileScreenPos[entity.tile[1]][entity.tile[0]], tmpScreenPos);
            MainGame.drawFrame(canvas, tmpScreenPos[0], tmpScreenPos[1], this.game.stats.sizes[35], this.game.stats.images[15], 0);
         }

      }
   }

   /**
    * Creates new static vectors and arrays, so anything still holding the old ones stops seeing
    * the camera's state. Both positions go to (426, -72) and every selection is dropped.
    */
   public final void reset() {
      scrollPos = new Vector3();
      prevScrollPos = new Vector3();
      targetPos = new Vector3();
      screenPos = new int[2];
      tmpScreenPos = new int[2];
      this.offset = new Vector3();
      this.velocity = new Vector3();
      isoPos = new Vector3();
      tilePos = new int[2];
      tmpIsoPos = new Vector3();
      touchPos = new int[2];
      this.corners = new Vector3[4];

      for(int i = 0; i < this.corners.length; ++i) {
         this.corners[i] = new Vector3();
      }

      targetPos.x = 426.0F;
      targetPos.y = -72.0F;
      scrollPos.set(targetPos);
      this.selectedItem = null;
      this.hoveredItem = null;
      this.hoveredObject = null;
      this.hoveredEntity = null;
      this.pendingItem = null;
      this.pendingObject = null;
      this.pendingObjectB = null;
      this.pendingEntity = null;
   }

   /**
    * Draws only in mode 0 while dirty, with idleTimer under 80 and the hero active and not in
    * state 4 or 5.
    */
   public final void drawCursor(Canvas canvas) {
      if (this.dirty && this.idleTimer < 80 && this.mode == 0 && this.game.hero.isActive() && this.game.hero.state != 5 && this.game.hero.state != 4) {
         BoardScene.getInstance();
         int scale = this.game.hero.scale;
         // The cursor sits hero.scale percent of the way from scrollPos to targetPos. Scroll x
         // 400, target x 500 and scale 50 give 450, and scale 100 puts it on targetPos.
         tmpIsoC[0] = (int)(scrollPos.x + (targetPos.x - scrollPos.x) * (float)scale / 100.0F);
         int[] cursorPos = tmpIsoC;
         float scrollY = scrollPos.y;
         cursorPos[1] = (int)((float)scale * (targetPos.y - scrollPos.y) / 100.0F + scrollY);
         screenToWorld(tmpIsoC, tmpScreenB);
         // Image 142 is drawn first, offset by 11, so image 80 lands on top of it.
         if (this.game.hero.state == 1 && !GameMap.isInsideZone(tilePos[0], tilePos[1])) {
            canvas.drawImage(this.game.stats.images[142], tmpScreenB[0] - 11, tmpScreenB[1] - 11);
         }

         canvas.drawImage(this.game.stats.images[80], tmpScreenB[0], tmpScreenB[1]);
      }
   }

   /**
    * Measures frame time, reads the direction buttons and moves by mode. It then refreshes
    * tilePos, screenPos and isoPos from targetPos, and turns the BattleField cursor on only while
    * selectedItem or hoveredObject is set.
    */
   public final void update() {
      long now = System.currentTimeMillis();
      // Clamped to 0..1000 ms, so a long pause counts as one second and a clock step backwards as
      // zero.
      this.frameDeltaMs = MainGame.clampLong(now - this.lastTimeMs, 0L, 1000L);
      this.lastTimeMs = now;
      prevScrollPos.set(scrollPos);
      boolean up = this.uiState.isButtonDown(131072);
      boolean down = this.uiState.isButtonDown(524288);
      boolean left = this.uiState.isButtonDown(65536);
      boolean right = this.uiState.isButtonDown(262144);
      // Frame time over 50 ms, passed through clampUnit, so a 25 ms frame gives 0.5.
      this.timeScale = MainGame.clampUnit((float)this.frameDeltaMs / 50.0F);
      if (this.idleTimer < 80) {
         ++this.idleTimer;
      }

      if (up || down || left || right) {
         this.idleTimer = 0;
      }

      if (this.idleTimer < 80) {
         ++this.idleTimer;
      }

      // Any direction button drops every selection and restarts the idle count.
      if (up || down || left || right) {
         this.selectedItem = null;
         this.hoveredItem = null;
         this.hoveredObject = null;
         this.hoveredEntity = null;
         this.idleTimer = 0;
      }

      if (this.mode == 0) {
         this.offset.set(0.0F, 0.0F, 0.0F);
         if (this.moveSteps > 3) {
            int steps = this.moveSteps;
         }

         boolean scrollUp = this.uiState.isButtonDown(131072);
         boolean scrollDown = this.uiState.isButtonDown(524288);
         boolean scrollLeft = this.uiState.isButtonDown(65536);
         boolean scrollRight = this.uiState.isButtonDown(262144);
         BoardScene scene = BoardScene.getInstance();
         boolean dragScroll;
         // Edge drag scrolling needs hero state 1, scene button 17 held, the hero unlocked and
         // canDrag set.
         if (this.game.hero.state == 1 && scene.isPressed(17) && !this.game.hero.locked && this.game.hero.canDrag) {
            // dragging near a form edge scrolls in that direction
            int mouseX = scene.mouseX;
            int mouseY = scene.mouseY;
            int formWidth = GameForm.width;
            // Each edge band is 24 wide, and the bottom one is measured 22 above the form's full
            // height.
            int formHeight = GameForm.height - 22;
            if (mouseY < GameForm.top + 24) {
               scrollUp = true;
            }

            if (mouseX > formWidth + GameForm.left - 24) {
               scrollRight = true;
            }

            if (mouseY > GameForm.top + formHeight - 24) {
               scrollDown = true;
            }

            if (mouseX < GameForm.left + 24) {
               scrollLeft = true;
            }

            dragScroll = scrollUp || scrollRight || scrollDown || scrollLeft;
         } else {
            dragScroll = false;
         }

         // speed grows with the number of consecutive scroll steps
         int dx;
         int diagonalStep;
         // At timeScale 1.0, up to 3 steps moves 3 straight or 4 diagonal, up to 20 moves 6 or 8,
         // and beyond that 12 or 10. At 0.5 the thresholds become 6 and 40 and the slowest steps 1
         // and 2. If timeScale is 0, the divisions give infinity, the casts give Integer.MAX_VALUE
         // and both steps are 0.
         if (this.moveSteps <= (int)(3.0F / this.timeScale)) {
            dx = (int)(3.0F * this.timeScale);
            diagonalStep = (int)(4.0F * this.timeScale);
         } else if (this.moveSteps <= (int)(20.0F / this.timeScale)) {
            dx = (int)(6.0F * this.timeScale);
            diagonalStep = (int)(8.0F * this.timeScale);
         } else {
            dx = (int)(12.0F * this.timeScale);
            diagonalStep = (int)(10.0F * this.timeScale);
         }

         int dy;
         // Diagonals move twice as far across as up or down, matching the 30 by 15 slope of
         // projectToScreen, so a diagonal step of 8 gives (8, 4). Up is +y here because the flip
         // happens in the view converters.
         if (scrollRight && scrollUp) {
            dx = diagonalStep / 1;
            dy = diagonalStep / 2;
         } else if (scrollRight && scrollDown) {
            dx = diagonalStep / 1;
            dy = -diagonalStep / 2;
         } else if (scrollLeft && scrollUp) {
            dx = -diagonalStep / 1;
            dy = diagonalStep / 2;
         } else if (scrollLeft && scrollDown) {
            dx = -diagonalStep / 1;
            dy = -diagonalStep / 2;
         } else if (scrollUp) {
            // Straight up and down reuse the straight step as dy.
            dy = dx;
            dx = 0;
         } else if (scrollDown) {
            dy = -dx;
            dx = 0;
         } else if (scrollRight) {
            dy = 0;
         } else if (scrollLeft) {
            dx = -dx;
            dy = 0;
         } else {
            dy = 0;
            dx = 0;
         }

         this.offset.set((float)dx, (float)dy, 0.0F);
         targetPos.add(this.offset);
         // Without input, leftover hero momentum pans instead. moveVelocity is added to moveStep
         // and divided by 1.75 each update, snapping to 0 below 0.5. Only the whole part of
         // moveStep moves targetPos, with z mapped to -y, and the fraction carries over. A
         // velocity x of 7 moves 7, then 4, then 2 while keeping 0.29.
         if (dx == 0 && dy == 0) {
            this.moveSteps = 0;
            Vector3 heroVelocity = this.game.hero.moveVelocity;
            Vector3 heroStep = this.game.hero.moveStep;
            if (heroVelocity.x != 0.0F || heroVelocity.z != 0.0F) {
               heroStep.add(heroVelocity);
               heroVelocity.set(heroVelocity.x / 1.75F, heroVelocity.y / 1.75F, heroVelocity.z / 1.75F);
               if (Math.abs(heroVelocity.x) < 0.5F) {
                  heroVelocity.x = 0.0F;
               }

               if (Math.abs(heroVelocity.z) < 0.5F) {
                  heroVelocity.z = 0.0F;
               }

               int stepX = (int)heroStep.x;
               int stepZ = (int)heroStep.z;
               heroStep.add((float)(-stepX), 0.0F, (float)(-stepZ));
               targetPos.add((float)stepX, (float)(-stepZ), 0.0F);
               ++this.moveSteps;
               scrollPos.set(targetPos);
               // Once the momentum has died out, game.battle.idleTimer restarts at 0. While it
               // still runs with the hero in state 0, that timer is held at 80.
               if (heroVelocity.x == 0.0F && heroVelocity.z == 0.0F) {
                  this.game.battle.idleTimer = 0;
               } else if (this.game.hero.state == 0) {
                  this.game.battle.idleTimer = 80;
               }
            }
         } else {
            ++this.moveSteps;
            // A drag moves scrollPos by the same offset and keeps its gap to targetPos. Button
            // scrolling snaps scrollPos onto targetPos.
            if (dragScroll) {
               scrollPos.add(this.offset);
            } else {
               scrollPos.set(targetPos);
            }

            this.dirty = true;
         }

         this.clampCamera();
         if (this.selectTicks < 100 && (this.selectedItem != null || this.hoveredItem != null)) {
            ++this.selectTicks;
         }

         if (this.selectTicks >= 100) {
            this.selectTicks = 0;
            this.selectedItem = null;
            this.hoveredItem = null;
         }

         if (this.dirty) {
            this.selectAt((int)targetPos.x, (int)targetPos.y);
         }
      } else if (this.mode == 1) {
         // Follows selectedItem's world position with no clamping. A battler that has left
         // game.battlers is still followed this update and only then dropped.
         if (this.selectedItem == null) {
            this.mode = 0;
         } else {
            projectToScreen(this.selectedItem.worldPos, this.tmpTile);
            targetPos.x = (float)this.tmpTile[0];
            targetPos.y = (float)this.tmpTile[1];
            scrollPos.set(targetPos);
            if (this.game.battlers.indexOf(this.selectedItem) == -1) {
               this.selectedItem = null;
               this.mode = 0;
            }
         }
      } else if (this.mode == 2) {
         int[] touch = touchPos;
         Vector3 target = targetPos;
         // The glide step is written into game.battle.offset.
         Vector3 step = this.game.battle.offset;
         float distance = (float)Math.sqrt((double)((touch[0] - target.x) * (touch[0] - target.x) + (touch[1] - target.y) * (touch[1] - target.y)));
         // Speed is rescaled from 10..150 to 10..50 with the last argument true, so a distance of
         // 80 gives 30. Once the distance falls below the speed, the point snaps to touchPos and
         // mode returns to 0. If that call clamps, a distance of 0 snaps too and never reaches the
         // division.
         float speed = MathUtil.interpolate(distance, 10.0F, 150.0F, 10.0F, 50.0F, true);
         if (distance < speed) {
            targetPos.x = (float)touch[0];
            targetPos.y = (float)touch[1];
            scrollPos.set(targetPos);
            this.mode = 0;
         } else {
            step.x = (touch[0] - target.x) * speed / distance;
            step.y = speed * (touch[1] - target.y) / distance;
            targetPos.add(step);
            scrollPos.set(targetPos);
         }

         this.clampCamera();
      }

      // All derived positions come from the final targetPos: tilePos through iso units, isoPos
      // through the int copy.
      projectIso(targetPos, tmpIsoB);
      isoToTile(tmpIsoB, tilePos);
      screenPos[0] = (int)targetPos.x;
      screenPos[1] = (int)targetPos.y;
      unprojectToIso(screenPos, isoPos);
      if (this.selectedItem == null && this.hoveredObject == null) {
         this.cursor.setActive(false);
      } else {
         this.cursor.setActive(true);
      }

   }

   /**
    * Clamps scrollPos into scrollBounds less 120 first, then keeps targetPos within a half scene
    * of the clamped scrollPos, scaled by 100 over hero.scale. For example, getPercentX 480 at
    * scale 200 gives a half width of 120. The top limit also gives up GameForm.top. hero.scale
    * must not be 0, or the integer division throws.
    */
   public final void clampCamera() {
      if (clampEnabled) {
         BoardScene scene = BoardScene.getInstance();
         int halfWidth = scene.getPercentX() / 2 * 100 / this.game.hero.scale;
         int halfHeight = scene.getPercentY() / 2 * 100 / this.game.hero.scale;
         if (scrollPos.x < (float)(this.scrollBounds[0][0] + 120)) {
            scrollPos.x = (float)(this.scrollBounds[0][0] + 120);
         }

         if (scrollPos.x > (float)(this.scrollBounds[1][0] - 120)) {
            scrollPos.x = (float)(this.scrollBounds[1][0] - 120);
         }

         if (scrollPos.y < (float)(this.scrollBounds[1][1] + 120)) {
            scrollPos.y = (float)(this.scrollBounds[1][1] + 120);
         }

         if (scrollPos.y > (float)(this.scrollBounds[0][1] - 120)) {
            scrollPos.y = (float)(this.scrollBounds[0][1] - 120);
         }

         if (targetPos.x < scrollPos.x - (float)halfWidth) {
            targetPos.x = scrollPos.x - (float)halfWidth;
         }

         if (targetPos.x > scrollPos.x + (float)halfWidth) {
            targetPos.x = scrollPos.x + (float)halfWidth;
         }

         if (targetPos.y < scrollPos.y - (float)halfHeight) {
            targetPos.y = scrollPos.y - (float)halfHeight;
         }

         if (targetPos.y > scrollPos.y + (float)(halfHeight - GameForm.top)) {
            targetPos.y = scrollPos.y + (float)(halfHeight - GameForm.top);
         }
      }

   }
}
