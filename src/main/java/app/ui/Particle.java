/*
 * Draws short fading effects for a layer, chosen by kind: 0 an image piece, 1 a fixed sprite
 * frame, 2 an enlarged ghost of a battler's cursor or item icon, 3 an enlarged ghost of a soldier
 * row. init resets a particle, update moves it and draw paints it, and both update and draw
 * measure age in 50 ms steps from startTime. update reports the particle finished after eight
 * steps, while draw scales everything by the owner layer's scale and stops once the fade reaches
 * zero. The motion fields only change offsetX and offsetY, which only kinds 0 and 1 use for
 * placement.
 */
package app.ui;

import android.graphics.Matrix;

import app.battle.BattleField;
import app.battle.Battler;
import app.data.Card;
import app.data.Card2;
import app.data.Hero;
import app.data.Skill;
import app.data.Soldier;
import app.data.Warrior;
import app.game.MainGame;
import app.screen.Action;
import app.screen.GameForm;

import ralrarex.android.layer.Animation;
import ralrarex.android.layer.Layer;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Image;

public final class Particle {

  public int kind;
  public Layer owner;

  public long startTime;
  public float offsetX, offsetY;
  public float velocityX, velocityY;
  public float accelerationX, accelerationY;
  public long duration;
  public Object data;

  /**
   * Time of the previous update, so each update moves the particle by only the time since then.
   */
  protected long lastTime;

  private int[] tmpSize = new int[2];
  private int[] tmpOffset = new int[2];
  private int[] tmpCenter = new int[2];
  /**
   * Copy of the battler's position used for kind 2 drawing.
   */
  private int[] battlerPos = new int[2];

  /**
   * Motion is zeroed on every reuse, and duration is 0 when no template is given.
   */
  public final void init(Layer owner, int kind, float x, float y, Animation template, Object data) {
    this.owner = owner;
    this.kind = kind;
    offsetX = x;
    offsetY = y;
    startTime = System.currentTimeMillis();
    lastTime = startTime;
    this.data = data;

    duration = 0;
    if (template != null) {
      duration = template.getDuration();
    }

    velocityX = 0;
    velocityY = 0;
    accelerationX = 0;
    accelerationY = 0;
  }

  public final void draw(Canvas g) {
    // The layer scale is a percentage: 150 gives a factor of 1.5.
    float rate = owner.getScale() / 100.f;
    // Age in 50 ms steps with integer division, so 449 ms gives 8.
    int timer = (int) (System.currentTimeMillis() - startTime) / 50;

    if (kind == 0) {

      // Kind 0 data is {Image, float[6]}: width and height at 0 and 1, then the source rectangle
      // at 2 to 5, rounded to the nearest int.
      Object[] params = (Object[]) data;
      Image image = (Image) params[0];
      float[] position = (float[]) params[1];

      // Fades by 18 per step: step 8 gives 16 and is still drawn, step 9 gives -2 and draws
      // nothing.
      int alpha = 160 - timer * 18;
      if (alpha > 0) {
        float add = timer * 2.5f * rate;
        float x = owner.getX();
        float y = owner.getY();

        x += offsetX * rate;
        y += offsetY * rate;

        // The image grows by add in both directions, so moving back by half keeps it centred on
        // the same point.
        x -= add / 2;
        y -= add / 2;

        float width = position[0] * rate;
        float height = position[1] * rate;
        // Blended drawing is turned on only for this image and then put back to the plain setting.
        g.setBlend(1, alpha, 255 - alpha);
        g.drawImage(image, x, y, width + add, height + add, (int) (position[2] + 0.5f), (int) (position[3] + 0.5f), (int) (position[4] + 0.5f), (int) (position[5] + 0.5f));
        g.setBlend(0, 255, 0);
      }
    }
    else if (kind == 1) {
      MainGame game = MainGame.getInstance();
      // Frame layout as used here: image index at 1, source rectangle at 2 to 5, drawing offset at
      // 6 and 7.
      int[] frame = game.sprites.animations[3].getFrame(1, 0);
      // 180 minus 20 per step: step 8 gives 20, step 9 gives 0 and stops drawing.
      int alpha = 180 - timer * 20;
      if (alpha > 0) {
        float add = timer * 3 * rate;
        float x = owner.getX();
        float y = owner.getY();

        x += (offsetX + frame[6]) * rate;
        y += (offsetY + frame[7]) * rate;

        x -= add / 2;
        y -= add / 2;

        float width = frame[4] * rate;
        float height = frame[5] * rate;
        g.setBlend(1, alpha, 255 - alpha);
        g.drawImage(game.sprites.images[frame[1]], x, y, width + add, height + add, frame[2], frame[3], frame[4], frame[5]);
        g.setBlend(0, 255, 0);
      }
    }
    else if (kind == 2) {
      MainGame game = MainGame.getInstance();
      BattleField.instance();
      Battler battler = (Battler) data;

      if (battler != null) {
        // Only drawn while the battler is still in the allies or enemies list.
        if (game.allies.indexOf(battler) != -1 ||
          game.enemies.indexOf(battler) != -1) {

          battlerPos[0] = battler.position[0];
          battlerPos[1] = battler.position[1];

          int alpha = 128 - timer * 15;
          if (alpha > 0) {

            // Vertical shift of the zoom centre: -12 for type 0, minus half the card's width for
            // type 1, 0 for any other type.
            int yofs = 0;
            if (battler.type == 0) {
              yofs = -12;
            }
            else if (battler.type == 1) {
              Card card = battler.getCard();
              yofs = -Card.widths[card.kind] / 2;
            }

            // Matrix and filter are saved so the finally block restores them even if drawing
            // throws.
            Matrix prevTransform = g.getMatrix();
            boolean prevFilter = g.isFiltered();

            try {
              // Starts at double size and grows 0.3 per step, so step 4 gives 3.2.
              float zoom = timer * 0.3f + 2.0f;
              float scale = game.renderer.scale / 100.0f;

              // Built in order: scale by the layer rate, move to the layer origin, zoom about the
              // battler's point, scale by the renderer scale about the layer origin, then shift
              // down by (1 - scale) * baseY * rate. With a renderer scale of 80 the shift is 0.2 *
              // baseY * rate.
              Matrix matrix = new Matrix();
              matrix.postScale(rate, rate);
              matrix.postTranslate(owner.getX(), owner.getY());
              matrix.postScale(zoom, zoom, owner.getX() + (int) (battlerPos[0] * rate), owner.getY() + (int) ((battlerPos[1] + yofs) * rate));
              matrix.postScale(scale, scale, owner.getX(), owner.getY());
              matrix.postTranslate(0, (1 - scale) * GameForm.baseY * rate);
              g.setMatrix(matrix);

              g.setBlend(1, alpha, 255 - alpha);
              g.setFiltered(true);

              if (battler.type == 0) {
                Hero hero = battler.getHero();
                Skill equip = hero.getCurrentSkill();
                Warrior weapon = hero.getWeapon();

                // The attack range sets the pose only while status flag 2 is set; otherwise it is
                // 0, and in both cases it is then mapped through calcRange for the battler's side.
                int pose = battler.attackRange;
                if (!BitFlags.contains(battler.statusFlags, 2)) {
                  pose = 0;
                }
                pose = Battler.calcRange(battler.side, pose);

                BattleField.setMainCursor(battler.side, equip.getValue(hero), pose, battler.facing, battler.mode);
                BattleField.drawSelectedCell(g, battlerPos[0], battlerPos[1], weapon.cellType, pose);
              }
              else if (battler.type == 1) {
                Card card = battler.getCard();
                Action.drawItemIcon(g, battlerPos[0], battlerPos[1], card.iconId, battler.facing);
              }

              g.setBlend(0, 255, 0);
            }
            finally {
              g.setFiltered(prevFilter);
              g.setMatrix(prevTransform);
            }
          }
        }
      }
    }
    else if (kind == 3) {
      MainGame game = MainGame.getInstance();
      // Kind 3 data is an int array; this local hides the field.
      int[] data = (int[]) this.data;

      // data[2] picks the row drawn by Soldier.drawRow.
      int row = data[2];
      // The zoom centre sits 30 right and 15 below the icon origin, and the row is drawn from the
      // origin itself.
      int x = Card2.iconOrigin[0] + 30;
      int y = Card2.iconOrigin[1] + 15;
      // 128 minus 15 per step: step 8 gives 8, step 9 gives -7 and returns without drawing.
      int alpha = 128 - timer * 15;
      if (alpha <= 0) {
        return;
      }

      Matrix prevTransform = g.getMatrix();
      boolean prevFilter = g.isFiltered();

      try {
        // Grows slowly from full size, 0.05 per step, so step 8 gives 1.4.
        float zoom = timer * 0.05f + 1.0f;
        float scale = game.renderer.scale / 100.0f;

        Matrix matrix = new Matrix();
        matrix.postScale(rate, rate);
        matrix.postTranslate(owner.getX(), owner.getY());
        matrix.postScale(zoom, zoom, owner.getX() + (int) (x * rate), owner.getY() + (int) (y * rate));
        matrix.postScale(scale, scale, owner.getX(), owner.getY());
        matrix.postTranslate(0, (1 - scale) * GameForm.baseY * rate);
        g.setMatrix(matrix);

        g.setBlend(1, alpha, 255 - alpha);
        g.setFiltered(true);

        Soldier.drawRow(g, x - 30, y - 15, row, Card2.iconTable);

        g.setBlend(0, 255, 0);
      }
      finally {
        g.setFiltered(prevFilter);
        g.setMatrix(prevTransform);
      }
    }
  }

  /**
   * Returns true once eight 50 ms steps (400 ms) have passed, meaning the particle is finished;
   * otherwise it advances the motion and returns false.
   */
  public final boolean update() {

    int timer = (int) (System.currentTimeMillis() - startTime) / 50;
    if (timer >= 8) {
      return true;
    }

    double prevX = velocityX;
    double prevY = velocityY;

    // Seconds since the previous update, e.g. 33 ms gives 0.033.
    long tick = System.currentTimeMillis() - lastTime;
    double time = tick / 1000.0;

    // Position uses the velocity from before this step's acceleration is added.
    offsetX += velocityX * time;
    offsetY += velocityY * time;
    velocityX += accelerationX * time;
    velocityY += accelerationY * time;

    // stop a velocity once it changes sign
    if (prevX >= 0 && velocityX < 0 ||
      velocityX >= 0 && prevX < 0) {
      // E.g. velocity 10, acceleration -400, time 0.05 gives -10, which is set to 0; a particle at
      // rest with negative acceleration therefore never starts moving.
      velocityX = 0;
    }
    if (prevY >= 0 && velocityY < 0 ||
      velocityY >= 0 && prevY < 0) {
      velocityY = 0;
    }

    // Taken after the step so the next update measures only its own interval.
    lastTime = System.currentTimeMillis();

    return false;
  }
}
