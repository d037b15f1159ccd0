package app.screen;

import app.data.MagicItem;
import app.game.MainGame;
import ralrarex.android.ui.Canvas;

public final class Action extends GameForm2 {
   public static int timer;
   protected static final boolean[] DEFAULT_FLAGS = new boolean[]{true, true, false, false, false, false};
   protected static final int[] DEFAULT_VALUES = new int[]{};
   private static final int[] POINTER_FRAME_IDS = new int[]{};
   private static final int[] POINTER_IMAGE_IDS = new int[]{};
   public int cursor;

   // Blinks: visible for 15 of every 25 ticks.
   private void drawBlinkingMarker(Canvas canvas, int tick) {
      if(tick % 25 < 15) {
         MainGame.drawFrame(canvas, 212, 204, this.gameState.resources.frames[2], this.gameState.resources.images[72], 0);
      }

   }

   private static void drawPointer(Canvas canvas, int x, int y) {
      canvas.beginTransform(x, y, 18.0F, 18.0F);
      MainGame game = MainGame.getInstance();
      MainGame.getInstance();
      MainGame.drawFrame(canvas, x + 9, y + 28, game.resources.frames[POINTER_FRAME_IDS[2]], game.resources.images[POINTER_IMAGE_IDS[2]], 0);
      canvas.endTransform();
   }

   // Draws the icon with the given id; kind selects the icon sheet.
   public static void drawIcon(Canvas canvas, int x, int y, int kind, int id) {
      MainGame game = MainGame.getInstance();
      if(kind == 5) {
         canvas.drawRegion(game.resources.images[24], x, y, id * 18, 0, 18, 18);
      } else if(kind == 0) {
         kind = id % 15 * 16;
         id = id / 15 * 16;
         canvas.drawRegion(game.resources.images[9], x, y, kind, id, 16, 16);
      } else if(kind == 1) {
         kind = MagicItem.COSTS[id];
         kind = MagicItem.WEIGHTS[kind] * 18;
         canvas.drawRegion(game.resources.images[24], x - 1, y - 1, kind, 0, 18, 18);
         kind = id % 15 * 16;
         id = id / 15 * 16;
         canvas.drawRegion(game.resources.images[9], x, y, kind, id, 16, 16);
      } else if(kind != 2 && kind != 10) {
         if(kind != 3 && kind != 11) {
            if(kind != 4 && kind != 12) {
               if(kind == 6) {
                  kind = id % 10 * 14;
                  canvas.drawRegion(game.resources.images[35], x, y, kind, 0, 14, 14);
               } else if(kind == 7) {
                  kind = id % 10 * 16;
                  if(id == 5) {
                     kind = 96;
                  }

                  canvas.drawRegion(game.resources.images[37], x, y, kind, 16, 16, 16);
               } else if(kind == 8) {
                  MainGame.drawFrame(canvas, x, y, game.resources.frames[98], game.resources.images[37], id);
               } else if(kind == 9) {
                  kind = id % 10 * 16;
                  canvas.drawRegion(game.resources.images[91], x, y, kind, 0, 16, 16);
               } else if(kind == 13) {
                  kind = id % 4 * 40;
                  id = id / 4 * 55;
                  canvas.drawRegion(game.resources.images[117], x, y, kind, id, 40, 55);
               } else if(kind == 14) {
                  kind = id % 10 * 16;
                  canvas.drawRegion(game.resources.images[118], x, y, kind, 0, 16, 16);
               } else if(kind == 15) {
                  kind = id % 10 * 16;
                  canvas.drawRegion(game.resources.images[131], x, y, kind, 0, 16, 16);
               } else if(kind == 16) {
                  kind = id % 10 * 16;
                  canvas.drawRegion(game.resources.images[152], x, y, kind, 0, 16, 16);
               }
            } else {
               kind = MagicItem.WEIGHTS[MagicItem.WEIGHTS.length - 1] * 18;
               canvas.drawRegion(game.resources.images[24], x, y, kind, 0, 18, 18);
               kind = id % 10 * 18;
               id = id / 10 * 18;
               canvas.drawRegion(game.resources.images[21], x, y, kind, id, 18, 18);
            }
         } else {
            kind = MagicItem.WEIGHTS[MagicItem.WEIGHTS.length - 1] * 18;
            canvas.drawRegion(game.resources.images[24], x, y, kind, 0, 18, 18);
            kind = id % 10 * 18;
            id = id / 10 * 18;
            canvas.drawRegion(game.resources.images[20], x, y, kind, id, 18, 18);
         }
      } else {
         kind = MagicItem.WEIGHTS[MagicItem.WEIGHTS.length - 1] * 18;
         canvas.drawRegion(game.resources.images[24], x, y, kind, 0, 18, 18);
         kind = id % 10 * 18;
         id = id / 10 * 18;
         canvas.drawRegion(game.resources.images[12], x, y, kind, id, 18, 18);
      }

   }

   public static Action createItem(String first, String second) {
      Action action = createFromPair(first, second);
      action.cursor = 1;
      return action;
   }

   // Counts the timer down and fires once when it reaches zero.
   private static void tickTimer(int value) {
      if(timer > 0 && --timer <= 0) {
         onTimerExpired(value);
      }
   }
}
