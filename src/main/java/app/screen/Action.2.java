package app.screen;

import app.battle.BattleField;
import app.battle.BattleUnit;
import battle.Building;
import battle.MathUtil;
import app.data.Card;
import app.data.Facility;
import data.Hero;
import data.Item;
import app.data.Skill;
import app.game.MainGame;
import java.util.Vector;
import ralrarex.android.scene.Scene;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.TextBox;
import ralrarex.android.util.Device;
import ralrarex.android.resource2.StringCodec;
import app.ui.BoardScene;

public final class Action extends GameForm2 {
  public static int sessionCount;
  public static int bonusValue;

  public int        animFrame;
  public int        amount;
  public Facility   facility;
  public boolean    active2;
  public int        costLevel  = 0;
  public String     caption2;
  public String[]   labels2;
  public Building   context;
  public BattleUnit unit;
  public Skill      skill;
  public Item       item;
  public Vector[]   itemLists;
  public int        count;
  public int        costOffset;
  public int        currentPage;
  public int        confirmState = 0;
  public int        cursor;
  public int        cursorX;
  public int        bagSlots;
  public int        frame;
  public long       startTime;
  public int        screenState;
  public int        tabIndex;
  
  private int     offsetX;
  private int     offsetY;
  private TextBox dialogWindow;
  private String  message;
  private BattleField    session;
  private int[][] entries2;
  private int             itemCount;
  private String caption;

  private final int colorFrame = Canvas.rgb(76, 58, 50);
  private final int colorFill  = Canvas.rgb(255, 242, 220);

  public static final  int     colorBrown    = Canvas.rgb(92, 51, 31);
  public static final  int     colorOlive    = Canvas.rgb(68, 58, 21);
  public static final  int     colorOrange   = Canvas.rgb(255, 153, 55);

  protected static final String[] optionLabels = {
    "画面", "速度", "BGM", "效果音", "画面旋转"
  };

  protected static final String[][] tabOptions = {
    {"画质优先", "速度优先"},
    {"高速", "普通"},
    {},
    {},
    {"自动", "固定"}
  };

  public static final String[] gradeNames = {
    "", "铜制", "银制", "金制", "金制开罗"
  };

  public static final int[][] buttonOffsets2 = {
    {-20, -20, 40, 40},
    {-20, -20, 40, 40},
    {-20, -20, 40, 40},
    {-20, -20, 40, 40},
    {-20, -20, 40, 40},
    {-20, -20, 40, 40}
  };

  private static int baseOffset = 28;

  private static int[][] columnWidths = {
    {63, 84, 42},
    {baseOffset + 63, 90, 42}
  };

  private static int[] activeWidths = new int[3];
  public static String   pendingText  = "";
  public static final String[] promptTexts = { "要买什么呢", "要卖什么呢" };

  private static void drawHeaderRow(Canvas canvas, String text, int y,
                                    boolean highlighted, boolean showIcon) {
    int textWidth = canvas.getFont().stringWidth(text);
    MainGame game = MainGame.getInstance();

    if (highlighted) {
      canvas.setColor(colorOrange);
      // The highlight bar is 16 px wider than the text and centred on x=120. The sprite frame is
      // expanded by the button offsets, 20 px on each side.
      canvas.fillRect(120 - (textWidth + 16) / 2, y, textWidth + 16, 16.0F);
      int x = 120 - (textWidth + 16) / 2;
      BoardScene.drawSprite(canvas, 4, buttonOffsets2[0][0] + x,
               y + buttonOffsets2[0][1],
               buttonOffsets2[0][2] + (textWidth + 16),
               buttonOffsets2[0][3] + 16, 20);
    }

    canvas.setColor(colorBrown);
    canvas.drawString(text, 120.0F, y + 2, 2);

    if (showIcon) {
      game.mainSprites.frames[21].draw(
        canvas, 120 - (textWidth + 16) / 2 - 4, y + 9, game.mainSprites.images
      );
    }
  }

  public static Action createWithLabel(int type, String label) {
    MainGame game = MainGame.getInstance();
    // A null label falls back to the player's first name before it is inserted into the message
    // template.
    String label2 = (label == null) ? game.player.names[0] : label;
    String text = StringCodec.format(game.messageTemplates[type], label2);

    Action action = new Action();
    action.screenState = 15;
    action.offsetX = 0;
    action.offsetY = 0;
    action.cursor = 0;
    action.message = game.messageTitles[type];
    action.caption = text;
    action.dialogWindow = new TextBox(false);
    action.dialogWindow.setSize(159.0F, 106.0F);
    action.dialogWindow.setColor(Canvas.rgb(37, 35, 54));
    action.dialogWindow.setLineSpacing(6);
    action.dialogWindow.setText(text);
    action.dialogWindow.layout();
    action.tabIndex = 0;
    // Rounds the laid-out text height up to whole pages: each line takes 18 px including the 6 px
    // spacing, and six lines make one page. Adding 6 first counts the last line, which has no
    // trailing gap, and adding 5 before dividing by 6 rounds up. For example, a height of 102
    // gives (108/18 + 5)/6 = 1 page, and 210 gives 2.
    action.itemCount = ((action.dialogWindow.getHeight() + 6) / 18 + 5) / 6;
    return action;
  }

  public static Action createWithTitle(String text) {
    return createFromPair(text, "");
  }

  private void addEntry(final int type) {
    // A null list is treated as empty, so the first call works without any prior setup.
    if (entries2 == null) {
      entries2 = new int[0][];
    }

    // Grows the array by exactly one slot on every call, so adding n entries copies O(n²)
    // references in total. This is fine only for short menus.
    int[][] grown = new int[entries2.length + 1][];

    if (entries2.length > 0) {
      System.arraycopy(entries2, 0, grown, 0, entries2.length);
    }

    // Each entry is {type, 1}. Drawing reads only entry[0], which indexes buildingNames, so the
    // type must be a valid index into that array.
    grown[grown.length - 1] = new int[] { type, 1 };
    entries2 = grown;
  }

  private static void showPrompt(String text, int bonus) {
    pendingText = text;
    // Setting sessionCount to 20 here, or to 0 in showPromptChoice, records which kind of prompt
    // is pending. Only this path carries a bonus value.
    sessionCount = 20;
    bonusValue = bonus;
  }

  private void drawEntries(Canvas canvas, final int column) {
    // Total panel height: 28 px per row plus 5 px of margin. It is used below to keep the panel
    // inside the board vertically.
    int ty = entries2.length * 28 + 5;

    // Column widths depend on the screen layout.
    if (Device.isCompact()) {
      for (int j = 0; j < activeWidths.length; ++j) {
        activeWidths[j] = columnWidths[0][j];
      }
    } else {
      for (int j = 0; j < activeWidths.length; ++j) {
        activeWidths[j] = columnWidths[1][j];
      }
    }

    int[] margins = {20, 6, 0};
    int tw = activeWidths[column];
    Device.isCompact();
    BoardScene board = BoardScene.getInstance();
    // If the panel would run past the right or bottom edge of the board, the shift is the negative
    // overshoot, which pulls the panel back inside. Otherwise it stays at 0.
    int shiftX = (canvas.getTranslateX() + tw > board.getWidth())
                    ? (board.getWidth() - tw - canvas.getTranslateX()) : 0;
    int shiftY = (canvas.getTranslateY() + ty > board.getHeight())
                    ? (board.getHeight() - ty - canvas.getTranslateY()) : 0;
    Scene current = Game.getCurrentScene();
    // The cast is safe only because a scene of kind 4 is assumed to be an Action. The &&
    // short-circuits, so the cast is never reached for other kinds.
    boolean selected = current.getKind() == 4
                    && ((Action) current).screenState == 3;

    for (int row = 0; row < entries2.length; ++row) {
      int[] entry = entries2[row];
      // The frame index grows by 333 for each animFrame step, so animFrame 3 maps to 999. This
      // ties the sprite frame to the same 0–3 open animation that gates text drawing below.
      int frameIndex = (animFrame * 1000) / 3;

      // Each column owns a pair of sprite variants. The odd one is the normal look and the even
      // one just below it is the cursor row. For example, column 1 uses 3 normally and 2 on the
      // cursor.
      int variant = column * 2 + 1;
      if (row == cursor) --variant;

      if (Device.isCompact()) {
        MainGame.drawAnimation(canvas, shiftX + 1, row * 28 + (shiftY + 1),
                 gameState.mainSprites.frames[0], gameState.mainSprites.images,
                 variant, frameIndex, frameIndex);
      } else {
        MainGame.drawAnimation(canvas, shiftX + 1, row * 28 + (shiftY + 1),
                 gameState.mainSprites.frames[0], gameState.mainSprites.images,
                 variant, frameIndex, frameIndex);
      }

      if (screenState == 3) {
        int icon = 0;
        int kindId = entry[0];
        if (kindId == 0) icon = 0;
        if (kindId == 1) icon = 1;
        if (kindId == 2) icon = 2;
        if (kindId == 3) icon = 3;
        if (kindId == 5) icon = 5;
        if (kindId == 6) icon = 6;
        MainGame.drawAnimation(canvas, shiftX + 6 - 2, shiftY + 5 + row * 28 - 1 + 2,
                 gameState.mainSprites.frames[7], gameState.mainSprites.images,
                 icon, frameIndex, frameIndex);
      }

      if (screenState == 3 && selected) {
        BoardScene.drawSprite(canvas, 8, shiftX, shiftY + row * 28, tw, 28,
                 0x20000 | row);
      } else if (screenState != 3) {
        BoardScene.drawSprite(canvas, 9, shiftX, shiftY + row * 28, tw, 28,
                 0x20000 | row);
      }

      int textX = shiftX + 10;
      if (column == 0) textX += 10;
      int textY = shiftY + 7 + row * 28;

      int labelX;
      if (screenState == 3) {
        labelX = textX + 8;
        if (Device.isWide()) labelX -= 2;
      } else {
        labelX = textX - 3;
      }

      if (row == cursor) {
        canvas.setColor(colorFrame);
      } else {
        canvas.setColor(colorFill);
      }

      // Labels and badges appear only once the opening animation has reached step 3. Before that,
      // only the sliding frames are drawn.
      if (animFrame >= 3) {
        int textWidth = canvas.getFont().stringWidth(buildingNames[entry[0]]);
        boolean needSmaller = false;
        if (column == 1) {
          // In the middle column, a name wider than the column minus 10 px is drawn at size 11.
          // The font is reset straight afterwards so later rows are not affected.
          if (textWidth > tw - 10) needSmaller = true;
        }
        if (needSmaller) setFontSize(canvas, 11);
        canvas.drawString(buildingNames[entry[0]], labelX, textY + 2);
        if (needSmaller) resetFont(canvas);
      }

      if (animFrame >= 3) {
        if (screenState == 3) {
          int kind = entry[0];
          int extra = 0;
          if (Device.isWide()) extra = baseOffset;

          // Notice badges depend on screenState. State 3 is keyed by entry kinds 0–5, while states
          // 4, 7 and 9 use their own kind ids. Image 148 is the alternative badge for pending
          // collection and sits 3 px further left on non-compact screens.
          if (kind == 0 && BattleField.hasNotice()) {
            canvas.drawImage(gameState.mainSprites.images[147], 30 + textX - 3 + extra, textY + 7 + 2);
          }
          if (kind == 1) {
            if (BattleField.hasTriggered() && !this.session.hasActiveTask()) {
              canvas.drawImage(gameState.mainSprites.images[147], 30 + textX - 3 + extra, textY + 7 + 2);
            } else if (BattleField.hasPendingCollect()) {
              if (Device.isCompact()) {
                canvas.drawImage(gameState.mainSprites.images[148], 30 + textX - 3 + extra, textY + 7 + 2);
              } else {
                canvas.drawImage(gameState.mainSprites.images[148], 30 + textX - 3 - 3 + extra, textY + 7 + 2);
              }
            }
          }
          if (kind == 2) {
            if (this.session.isFlagSet(16)
                    && (BattleField.hasActiveTask2()
                            || this.session.hasPendingTarget())) {
              canvas.drawImage(gameState.mainSprites.images[147], 30 + textX - 3 + extra, textY + 7 + 2);
            } else if (BattleField.canUpgrade()) {
              canvas.drawImage(gameState.mainSprites.images[147], 30 + textX - 3 + extra, textY + 7 + 2);
            }
          }
          if (kind == 5 && BattleField.hasActiveUnit()) {
            canvas.drawImage(gameState.mainSprites.images[147], 30 + textX - 3 + extra, textY + 7 + 2);
          }
          if (kind == 3 && this.session.isFlagSet(2)) {
            canvas.drawImage(gameState.mainSprites.images[147], 30 + textX - 3 + extra, textY + 7 + 2);
          }
        } else if (screenState == 4) {
          int kind = entry[0];
          int extra = 0;
          if (Device.isWide()) extra = 6;
          if (kind == 7 && BattleField.hasTriggered() && !this.session.hasActiveTask()) {
            canvas.drawImage(gameState.mainSprites.images[147], textX + 58 + extra, textY + 7 + 2);
          }
          if (kind == 9 && BattleField.hasPendingCollect()) {
            if (Device.isCompact()) {
              canvas.drawImage(gameState.mainSprites.images[148], textX + 58 + extra, textY + 7 + 2);
            } else {
              canvas.drawImage(gameState.mainSprites.images[148], textX + 58 - 3 + extra, textY + 7 + 2);
            }
          }
        } else if (screenState == 7) {
          int kind = entry[0];
          int extra = 0;
          if (Device.isWide()) extra = 6;
          if (kind == 11 && (BattleField.hasActiveTask2() || this.session.hasPendingTarget())) {
            canvas.drawImage(gameState.mainSprites.images[147], textX + 58 + extra, textY + 7 + 2);
          }
          if (kind == 12 && BattleField.canUpgrade()) {
            canvas.drawImage(gameState.mainSprites.images[147], textX + 58 + extra, textY + 7 + 2);
          }
        } else if (screenState == 9) {
          int kind = entry[0];
          int extra = 0;
          if (Device.isWide()) extra = 6;
          if (kind == 15 && BattleField.hasActiveUnit()) {
            canvas.drawImage(gameState.mainSprites.images[147], textX + 58 + extra, textY + 7 + 2);
          }
        }

        if (screenState == 3) {
          int kind = entry[0];
          // The cost line is shown only for kind 3, and only while the pending delta is positive.
          // It shows that delta beside stats[1].
          int pending = this.session.getPendingDelta();
          if (pending > 0) {
            if (kind == 3) {
              int offset = 0;
              if (Device.isWide()) offset = baseOffset;
              canvas.drawImage(gameState.iconSprites.images[0], 49 + textX + offset, textY - 5 + 2);
              gameState.drawNumber(canvas, 15, pending, 35 + 49 + textX + offset,
                       textY + 1 + 2, 0, 2);
              MainGame.drawFrame(canvas, 43 + 49 + textX + offset, textY + 1 + 2,
                       gameState.mainSprites.frames[76], gameState.mainSprites.images[85], 5);
              gameState.drawNumber(canvas, 15, this.session.stats[1], 59 + 49 + textX + offset,
                       textY + 1 + 2, 0, 2);
            }
          }
        }

        if (row == cursor && MainGame.isFocused(this)) {
          int shift = 0;
          // The column can never be 3 here, so every column gets the extra 4 px. Column 2 then
          // gets 7 px in total.
          if (column == 2) shift = 3;
          if (column != 3) shift += 4;

          // The cursor arrow is placed on whichever side has room. Panels on the left half point
          // from their right edge, and panels on the right half point from their left edge.
          if (shiftX < 120) {
            gameState.mainSprites.frames[22].draw(canvas, shift + (shiftX + tw + 2),
                     shiftY + 5 + row * 28 + 8, this.gameState.mainSprites.images);
          } else {
            gameState.mainSprites.frames[21].draw(canvas, shiftX - 2,
                     shiftY + 5 + row * 28 + 8, this.gameState.mainSprites.images);
          }
        }
      }
    }

    if (screenState != 20) {
      gameState.pointer.draw(canvas,
               Viewport.width - canvas.getTranslateX(),
               Viewport.height - canvas.getTranslateY());
    }

    // Slides the side panel in from the right edge by 58 px over animFrame 0–3.
    int textWidthAll = MathUtil.interpolateInt(
      animFrame, 0, 3, Viewport.width, Viewport.width - 58, true
    );
    int base = 18;
    // In phase 1 the side rows start one row lower, at 36 instead of 18.
    if (this.session.hasActiveTask()
            && this.session.activeNode.getStatus().phase == 1) {
      base = 18 * 2;
    }

    for (int i8 = 0; i8 < 4; ++i8) {
      if (this.session.hasActiveTask()) {
        int rowY = base + i8 * 18;
        canvas.drawRegion(gameState.mainSprites.images[86], textWidthAll, rowY, 0, 0, 58, 18);

        if (animFrame >= 3) {
          if (i8 == 0) {
            int hid = 0;
            BattleUnit o = null;
            int count = 0;
            // When there are no units, this falls back to hero 0 and a count of 0, so heroes[0]
            // must always exist.
            if (this.gameState.units.size() > 0) {
              o = (BattleUnit) this.gameState.units.elementAt(0);
              hid = o.getProfile().heroIndex;
              count = this.gameState.units.size();
            }
            Hero hero = this.gameState.heroes[hid];
            int cx = textWidthAll + 7;
            int cy = rowY + 0 + 1 + 2;
            drawSlot(canvas, cx - 1, cy - 2);
            drawIcon(canvas, cx - 1, cy - 1,
                     hero.getCurrentSkill().getValue(hero));
            this.gameState.drawUnitCount(canvas, textWidthAll + 51 + 3 + 1,
                     rowY + 1 + 2 + 2, count);
          } else if (i8 == 1) {
            MainGame.drawFrame(canvas, textWidthAll + 3 + 3 + 1 - 1,
                     rowY + 1 + 0, gameState.mainSprites.frames[44],
                     gameState.mainSprites.images[31], 3);
            this.gameState.drawItemCount(canvas, textWidthAll + 51 + 3 + 1,
                     rowY + 1 + 2 + 2,
                     this.gameState.items.size());
          } else if (i8 == 2) {
            drawSymbol(canvas, textWidthAll + 3 + 3 + 1 - 1, rowY + 1 + 0, 9, 5);
            int hid = 0;
            for (int k = 0; k < this.session.buildings.size(); ++k) {
              Building building = (Building) this.session.buildings.elementAt(k);
              // Counts the buildings whose spec category is 12.
              hid = building.getSpec().category == 12 ? hid + 1 : hid;
            }
            this.gameState.drawNumber(canvas, 12, hid, textWidthAll + 51 + 3 + 1,
                     rowY + 1 + 2 + 2, 0, 4);
          } else if (i8 == 3) {
            int cx = textWidthAll + 3 + 3 + 1 - 1;
            int cy = rowY + 1 + 0;
            // The symbol variant is 1 - phase, so it expects the phase to be 0 or 1.
            drawSymbol(canvas, cx, cy, 16, 1 - this.session.activeNode.getStatus().phase);
            // Shows how many remain out of 12, which assumes bonusD stays within 0–12.
            this.gameState.drawNumber(canvas, 12, 12 - this.session.bonusD,
                     cx + 19 * 2, cy + 3, 0, 4);
            canvas.drawImage(gameState.mainSprites.images[151], cx + 19 * 2, cy + 2);
          }
        }
      }
    }
  }

  public static void drawHeader(Canvas canvas, int x, int y, int w) {
    // Clips to the 15×14 icon area, starting 1 px above y. This keeps the panel drawn at its
    // offset from spilling outside that area.
    canvas.clipRect(x, y - 1, 14.0F + 1.0F, 13.0F + 1.0F);
    BattleField.setMainCursor(0, w, 0, 1, 0);
    BattleField.drawPanel(canvas, x + 0 + 8, y + 2 + 15 + 4);
    canvas.restoreClip();
  }

  public static void drawItemIcon(Canvas canvas, int x, int y, int index, int sub) {
    MainGame game = MainGame.getInstance();
    Card card = game.cards[index];
    // Each card kind owns 4 consecutive frames, chosen by sub, and 30 consecutive images, chosen
    // by row. For example, kind 2, row 5 and sub 1 give frame 9 and image 65.
    int i5 = card.kind * 4 + 0 + sub;
    int i6 = card.kind * 30;
    int i7 = card.row + i6;
    MainGame.drawFrame(canvas, x, y, game.cardSprites.frames[i5], game.cardSprites.images[i7], 0);
  }

  public static Action createFromPair(String text, String label) {
    Action action = new Action();
    action.screenState = 1;
    action.setTitleAndLines(text, label);
    return action;
  }

  private static void showPromptChoice(int index) {
    // The index must be 0 (buy) or 1 (sell).
    pendingText = promptTexts[index];
    sessionCount = 0;
  }
}
