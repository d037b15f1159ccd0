package app.screen;

import app.battle.BattleField;
import app.battle.BattleUnit;
import app.battle.Battler;
import app.battle.Enemy;
import app.data.Amulet;
import app.data.Card2;
import app.data.Charm;
import app.data.Facility;
import app.data.Hero;
import app.data.MagicItem;
import app.data.Skill;
import app.data.Tool;
import app.data.Warrior;
import app.game.MainGame;
import java.util.Vector;

import ralrarex.android.ui.DialogHelper;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.MessageWindow;
import ralrarex.android.util.BitFlags;
import ralrarex.android.resource2.StringCodec;
import ralrarex.common.config.PathNormalizer;

public final class Action extends GameForm2 {
   public static int rollDuration;
   public static int ordMax;
   public static int 行号;
   public static int sharedValue;
   protected static final String[] OPTION_LABELS = {"\u753b\u9762", "\u901f\u5ea6", "BGM", "\u6548\u679c\u97f3",
         "\u753b\u9762\u65cb\u8f6c"};
   protected static final int[] OPTION_KEYS = {393216, 458752, 524288, 589824, 720896};
   protected static final boolean[] OPTION_INVERTED = {true, true, false, false, false, false};
   protected static final int[] OPTION_COUNTS = {2, 2, 6, 6, 2};
   protected static final String[] ALT_OPTION_LABELS = {"\u753b\u9762", "\u901f\u5ea6", "BGM", "\u6548\u679c\u97f3",
         "\u753b\u9762\u65cb\u8f6c"};
   protected static final int[] ALT_OPTION_KEYS = {393216, 458752, 524288, 589824, 720896};
   protected static final boolean[] ALT_OPTION_INVERTED = {true, true, false, false, false};
   protected static final int[] ALT_OPTION_COUNTS = {2, 2, 6, 6, 2};
   public static final int 装备 = Graphics.getColor(68, 58, 21);
   public static final int 明橙色 = Graphics.getColor(255, 153, 55);
   public static final int[] 铸造费所持金 = {3000, 500, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0};
   public static final int[] 铸造费等级 = {80, 110, 130};
   public static final int[] 坐标 = {2, 32, 34, 49, 55};
   public static final int[] 按钮坐标 = {60, 70};
   public static final int[] 消息坐标 = {12, 52, 62, 77, 83};
   public static final int[] 血坐标 = {15, 36, 36, 99};
   public static final int[] 腾起坐标 = {130, 105};
   public static final int[] DEPART_STEPS = {2, BASE_STEPS[BASE_STEPS.length - 1] + 2, BASE_STEPS[BASE_STEPS.length - 1] + 2 + 10,
         BASE_STEPS[BASE_STEPS.length - 1] + 2 + 10 + 40, BASE_STEPS[BASE_STEPS.length - 1] + 2 + 10 + 40 + 6};
   public static final int[] 血范围 = {2, BASE_STEPS[BASE_STEPS.length - 1] + 2, BASE_STEPS[BASE_STEPS.length - 1] + 2 + 10};
   private static int 心线距离 = 28;
   public static final int[] COLUMN_WIDTH = {75, 75, 45, 45, 65, 45, 65, 9999};
   public int actionCount;
   public Vector[] itemLists;
   public Vector entries;
   public Vector activeEntries;
   public Vector[] catalogLists;
   public Enemy player;
   public MagicItem selected;
   public Tool eventData;
   private int drawStep2;
   private BattleField session;
   private int 事雫;
   private int count2;
   private MessageWindow dialogWindow;
   private String[] labels;
   private String caption;
   private int index;
   private int 显示项数;
   private Action nextPanel;
   private Action addMemberPanel;
   private String dialogText;
   private int 序号;
   private int[] itemIds;
   public long timestamp;
   private int 操作_3;
   private int saveStep;
   public int animFrame;
   public int frame;
   public int category;
   public int subValue;
   public String[] labels2;
   public int subIndex;
   public int extraFlag;
   public int extraIndex;
   public Battler battler;
   public Hero career;
   public BattleUnit unit;
   public Card2 facility;
   public Skill skill;
   public Facility armorRef;
   public int viewType;
   public int viewId;
   public int auxCount;
   public boolean auxFlag;
   private String drawStep = "";
   public int costLevel = 0;
   public int hoverIndex = -1;
   public int choice = -1;
   public int confirmState = 0;
   public boolean active;
   public int type;
   public int cursor;
   private int xOffset;
   private int yOffset;

   @Override
   public final boolean update() {
      this.drawStep = "update()";
      // Wrapping at Integer.MAX_VALUE keeps the counter non-negative, so a long-lived form never
      // sees a negative frame number.
      this.animFrame = (this.animFrame + 1) % Integer.MAX_VALUE;
      this.frame = (this.frame + 1) % Integer.MAX_VALUE;
      FrameLimiter var1 = FrameLimiter.getInstance();
      this.active = false;
      // While actionCount is above zero the form only refreshes and counts down. It returns before
      // any input is read, so pending input waits until the count reaches zero.
      if (this.actionCount > 0) {
         Game.refresh();
         --this.actionCount;
         if (this.actionCount > 0) {
            return true;
         }
      }

      if (this.confirmState > 0) {
         this.confirmState--;
         if (this.confirmState == 0) {
            Game.refresh();
         }
      }

      this.count2 = (this.count2 + 1) % Integer.MAX_VALUE;
      // A sound queued in 操作_3 plays one frame later and is then cleared to -1, so it plays at
      // most once.
      if (this.操作_3 != -1) {
         this.gameState.playSound(this.操作_3);
      }

      this.操作_3 = -1;
      // These three panel buttons are reset every frame, before any mode runs, so their state
      // never carries over from the previous frame.
      this.gameState.panel.buttons[22].reset();
      this.gameState.panel.buttons[21].reset();
      this.gameState.panel.buttons[23].reset();
      // Modes 1, 2 and 19 only move the cursor over the labels (handled at the end)
      if (this.type != 1 && this.type != 19 && this.type != 2) {
         if (this.type == 3) {
            if (this.nextPanel != null) {
               // A result of -1 from the child panel makes this frame end early.
               int result = this.nextPanel.choice;
               this.nextPanel = null;
               if (result == -1) {
                  return MainGame.flushPendingSales();
               }
            }

            int menuX = 68;
            if (this.isHeaderVisible()) {
               menuX = 心线距离 + 68;
            }

            int[] selection = this.currentShape();
            if (selection != null) {
               int id = selection[0];
               if (id == 0) {
                  if (!this.gameState.isMessageSeen(114)) {
                     this.gameState.showMessage(114, null, null);
                  }

                  this.onOption(new Action(21));
               } else {
                  if (id == 1) {
                     return this.onOption(new Action(4, menuX + this.xOffset, this.yOffset + this.cursor * 28));
                  }

                  if (id == 2) {
                     return this.onOption(new Action(7, menuX + this.xOffset, this.yOffset + this.cursor * 28));
                  }

                  if (id == 4) {
                     return this.onOption(new Action(83));
                  }

                  if (id == 3) {
                     this.session.sortItems();
                     this.session.refreshForgeList();
                     return this.onOption(new Action(41));
                  }

                  if (id == 5) {
                     return this.onOption(new Action(9, menuX + this.xOffset, this.yOffset + this.cursor * 28));
                  }

                  if (id == 6) {
                     return this.onOption(new Action(10, menuX + this.xOffset, this.yOffset + this.cursor * 28));
                  }
               }

               return MainGame.flushPendingSales();
            }

            if (MainGame.checkFlag(3)) {
               var1.finish();
               return this.onOption(new Action(14));
            }

            if (MainGame.checkFlag(5)) {
               DialogHelper.show(PathNormalizer.mode);
            }
         } else if (this.type == 4) {
            if (this.nextPanel != null) {
               // Choice 0 in the confirm panel aborts the mission, costs 10 experience and posts
               // event 26.
               if (this.nextPanel.choice == 0) {
                  this.session.abortMission();
                  this.nextPanel = null;
                  this.gameState.showMessage(80, null, null);
                  this.session.addExperience(-10);
                  if (!this.gameState.isMessageSeen(162)) {
                     this.gameState.showMessage(162, null, null);
                  }

                  this.gameState.postEvent(26, null);
                  return MainGame.flushPendingSales();
               }

               this.nextPanel = null;
            }

            int[] selection = this.currentShape();
            if (selection != null) {
               int id = selection[0];
               if (id == 7) {
                  // During a mission, this opens form 58 and names the active facility before
                  // opening form 26.
                  if (this.session.isOnMission()) {
                     this.onOption(new Action(58));
                     Facility info = this.session.activeNode.getFacility();
                     this.gameState.showMessage(62, info.getName(), null);
                     this.onOption(new Action(26));
                  } else {
                     this.onOption(new Action(22));
                  }
               } else {
                  if (id == 8) {
                     this.nextPanel = this.createFromPair("\u8981\u7ec8\u6b62<br>\u4efb\u52a1\u5417", "\u662f\t\u5426");
                     return this.onOption(this.nextPanel);
                  }

                  if (id == 9) {
                     this.onOption(new Action(40));
                  }
               }

               return MainGame.flushPendingSales();
            }
         } else if (this.type == 7) {
            int[] selection = this.currentShape();
            if (selection != null) {
               int id = selection[0];
               if (id == 10) {
                  Action next = new Action(48);
                  next.category = 1;
                  this.onOption(next);
               } else if (id == 11) {
                  if (!this.gameState.isMessageSeen(97)) {
                     this.gameState.showMessage(97, null, null);
                  }

                  this.onOption(new Action(83));
               } else if (id == 12) {
                  this.onOption(new Action(51));
               }

               return MainGame.flushPendingSales();
            }
         } else if (this.type == 5) {
            int[] selection = this.currentShape();
            if (selection != null) {
               if (selection[0] == 13) {
                  this.session.refreshForgeList();
                  this.onOption(new Action(41));
               }

               return MainGame.flushPendingSales();
            }
         } else if (this.type == 8) {
            if (this.nextPanel != null) {
               if (this.nextPanel.choice == 0) {
                  var1.finish();
               }

               this.nextPanel = null;
               return false;
            }

            if (this.currentShape() != null) {
               return MainGame.flushPendingSales();
            }
         } else if (this.type == 9) {
            int[] selection = this.currentShape();
            if (selection != null) {
               int id = selection[0];
               if (id == 14) {
                  this.onOption(new Action(34));
               } else if (id == 15) {
                  this.onOption(new Action(35));
               } else if (id == 16) {
                  this.onOption(new Action(36));
               } else if (id == 17) {
                  this.onOption(new Action(37));
               } else if (id == 18) {
                  this.onOption(new Action(38));
               }

               return MainGame.flushPendingSales();
            }
         } else if (this.type == 10) {
            if (this.nextPanel != null) {
               if (this.nextPanel.choice == 0) {
                  // hoverIndex 99 on the child panel keeps the app running and shows the ending
                  // dialog instead.
                  if (this.nextPanel.hoverIndex != 99) {
                     return Game.exitApp();
                  }

                  this.nextPanel = null;
                  DialogHelper.show(MainGame.游戏大结束);
               }

               this.nextPanel = null;
            }

            int[] selection = this.currentShape();
            if (selection != null) {
               int id = selection[0];
               if (id == 20) {
                  this.onOption(new Action(14));
               } else if (id == 21) {
                  this.onOption(new Action(12));
               } else if (id == 22) {
                  this.onOption(new Action(13));
               } else if (id == 23) {
                  this.onOption(new RankForm());
               } else {
                  if (id == 24) {
                     this.nextPanel = createItem("\u7ed3\u675f\u6e38\u620f", "\u662f\t\u5426");
                     return this.onOption(this.nextPanel);
                  }

                  if (id == 28) {
                     return Game.openScreen(this.gameState.titleScreen);
                  }
               }

               return MainGame.flushPendingSales();
            }

            if (MainGame.checkFlag(5)) {
               DialogHelper.show(PathNormalizer.mode);
            }
         } else if (this.type == 20) {
            if (this.nextPanel != null) {
               // Choice 0 on the overwrite or delete prompt closes this form. choice keeps the
               // option (1 or 2) that opened the prompt.
               if (this.nextPanel.choice == 0) {
                  return this.goBack();
               }

               this.nextPanel = null;
            }

            int[] selection = this.currentShape();
            if (selection != null) {
               int id = selection[0];
               if (id == 25) {
                  this.choice = 0;
                  return this.goBack();
               }

               if (id == 26) {
                  this.choice = 1;
                  this.nextPanel = createItem("\u8981\u8986\u76d6\u5b58\u6863\u5417<br>", "\u662f\t\u5426");
                  return this.onOption(this.nextPanel);
               }

               if (id == 27) {
                  this.choice = 2;
                  this.nextPanel = createItem("\u6d88\u9664\u73b0\u6709\u7684\u5b58\u6863<br>", "\u662f\t\u5426");
                  return this.onOption(this.nextPanel);
               }
            }
         } else if (this.type == 0) {
            this.dialogWindow.update();
            if (KeyInput.isDown(1048576)) {
               if (this.dialogWindow.isComplete()) {
                  this.index++;
                  // When the lines run out, 序号 chains to the next stage text. Its entry is
                  // tab-separated: field 1 is the next index and the rest are the lines. -1 ends
                  // the chain.
                  if (this.index < this.labels2.length) {
                     this.dialogWindow.setText(this.labels2[this.index]);
                  } else {
                     if (this.序号 == -1) {
                        return var1.finish();
                     }

                     String entry = MainGame.stageNames[this.序号];
                     String[] parts = StringCodec.split(this.dialogText != null ? StringCodec.join(entry, this.dialogText) : entry, "\t");
                     this.序号 = Integer.parseInt(parts[1]);
                     this.labels2 = new String[parts.length - 2];
                     System.arraycopy(parts, 2, this.labels2, 0, parts.length - 2);
                     this.index = 0;
                     this.dialogWindow.setText(this.labels2[this.index]);
                  }
               } else {
                  this.dialogWindow.showAll();
               }
            }
         } else if (this.type == 11) {
            int kind = this.itemIds[this.subIndex];
            // The sound plays once, on frame 1. Its id depends on the entry kind.
            if (this.animFrame == 1) {
               if (kind == 0) {
                  this.gameState.playSound(4);
               } else if (kind == 1) {
                  this.gameState.playSound(6);
               }
            }

            if (KeyInput.isDown(1048576)) {
               // The first confirm skips to frame 40. A later confirm closes the form.
               if (this.animFrame < 40) {
                  this.animFrame = 40;
               } else if (this.animFrame >= 40) {
                  var1.finish();
               }
            } else if (MainGame.checkFlag(2)) {
               var1.finish();
            }
         } else if (this.type == 12) {
            this.animFrame = (this.animFrame + 1) % 20;
            if (this.isCjkLocale()) {
               if (KeyInput.wasPressed(131072)) {
                  this.cursor = (this.cursor - 1 + OPTION_LABELS.length) % OPTION_LABELS.length;
               }

               if (KeyInput.wasPressed(524288)) {
                  this.cursor = (this.cursor + 1) % OPTION_LABELS.length;
               }

               int current = getSetting(OPTION_KEYS[this.cursor], 0);
               // Inverted options store the opposite of what is shown, so 0 and 1 are swapped when
               // reading and when writing.
               if (OPTION_INVERTED[this.cursor]) {
                  current++;
                  current %= 2;
               }

               // Option 4 stores -1 for off and an orientation value for on. It is shown as 0 or 1
               // here.
               if (this.cursor == 4) {
                  if (current == -1) {
                     current = 0;
                  } else {
                     current = 1;
                  }
               }

               int next;
               // The speed option cannot be changed while settings flag 9 is zero.
               if (this.cursor == 1 && this.gameState.settings.flags[9] == 0) {
                  next = current;
               } else {
                  if (KeyInput.wasPressed(65536)) {
                     next = (current - 1 + OPTION_COUNTS[this.cursor]) % OPTION_COUNTS[this.cursor];
                  } else {
                     next = current;
                  }

                  if (KeyInput.wasPressed(262144)) {
                     next++;
                     next %= OPTION_COUNTS[this.cursor];
                  }
               }

               if (current != next) {
                  if (OPTION_INVERTED[this.cursor]) {
                     next = (next + 1) % 2;
                  }

                  if (this.cursor == 4) {
                     if (next == 0) {
                        next = -1;
                     } else {
                        next = Orientation.current();
                     }
                  }

                  setAttribute(OPTION_KEYS[this.cursor], next);
               }

               if (MainGame.checkFlag(2)) {
                  // A failed save is ignored, and the form still closes.
                  try {
                     this.gameState.saveGameState();
                  } catch (Exception e1) {
                  }

                  return this.goBack();
               }
            } else if (this.isHeaderVisible()) {
               if (KeyInput.wasPressed(131072)) {
                  this.cursor = (this.cursor - 1 + ALT_OPTION_LABELS.length) % ALT_OPTION_LABELS.length;
               }

               if (KeyInput.wasPressed(524288)) {
                  this.cursor = (this.cursor + 1) % ALT_OPTION_LABELS.length;
               }

               int stored = getSetting(ALT_OPTION_KEYS[this.cursor], 0);
               if (ALT_OPTION_INVERTED[this.cursor]) {
                  stored++;
                  stored %= 2;
               }

               int current = 0;
               if (this.cursor == 4) {
                  if (stored != -1) {
                     current = 1;
                  }
               } else {
                  current = stored;
               }

               int next;
               if (this.cursor == 1 && this.gameState.settings.flags[9] == 0) {
                  next = current;
               } else {
                  if (KeyInput.wasPressed(65536)) {
                     next = (current - 1 + ALT_OPTION_COUNTS[this.cursor]) % ALT_OPTION_COUNTS[this.cursor];
                  } else {
                     next = current;
                  }

                  if (KeyInput.wasPressed(262144)) {
                     next++;
                     next %= ALT_OPTION_COUNTS[this.cursor];
                  }
               }

               if (current != next) {
                  if (ALT_OPTION_INVERTED[this.cursor]) {
                     next++;
                     next %= 2;
                  }

                  if (this.cursor == 4) {
                     if (next == 0) {
                        next = -1;
                     } else {
                        next = Orientation.current();
                     }
                  }

                  setAttribute(ALT_OPTION_KEYS[this.cursor], next);
               }

               if (MainGame.checkFlag(2)) {
                  try {
                     this.gameState.saveGameState();
                     this.gameState.sessionState.commit();
                  } catch (Exception e1) {
                  }

                  return this.goBack();
               }
            }
         } else if (this.type == 13) {
            int previous = this.subIndex;
            // The help pages have one extra position past the last text. Nothing is loaded there,
            // so the window keeps the previous text.
            int count = this.gameState.helpTexts.length + 1;
            if (KeyInput.isDown(1048576) || KeyInput.wasPressed(262144)) {
               this.subIndex = (this.subIndex + 1) % count;
            }

            if (KeyInput.wasPressed(65536)) {
               this.subIndex = (this.subIndex - 1 + count) % count;
            }

            if (previous != this.subIndex && this.subIndex != count - 1) {
               this.dialogWindow.setText(this.gameState.helpTexts[this.subIndex]);
               this.dialogWindow.showAll();
            }

            if (MainGame.checkFlag(2, 1048576)) {
               return var1.finish();
            }
         } else if (this.type == 14) {
            // Step 1 gives one frame before saving, so the screen can draw first.
            if (this.saveStep == 0) {
               this.saveStep = 1;
            } else if (this.saveStep == 1) {
               try {
                  this.gameState.saveGame();
                  this.caption = "\u6e38\u620f\u4fdd\u5b58\u5b8c\u6bd5";
               } catch (Exception e1) {
                  this.caption = formatMessage("\u4fdd\u5b58\u5931\u8d25\u3010<0>\u3011", this.gameState.saveLabel) + e1;
                  String[] log = this.gameState.settings.data;
                  // Failure text is added to log slot 10. Only the last 1024 characters are kept.
                  log[10] = log[10] + e1.toString() + ":" + this.caption;
                  if (this.gameState.settings.data[10].length() > 1024) {
                     this.gameState.settings.data[10] = this.gameState.settings.data[10].substring(this.gameState.settings.data[10].length() - 1024);
                  }

                  try {
                     this.gameState.saveGameState();
                  } catch (Exception e2) {
                  }
               }

               this.saveStep = 2;
            } else if (this.saveStep == 2) {
               if (MainGame.checkFlag(2, 1048576)) {
                  return var1.finish();
               }
            }
         } else if (this.type == 15) {
            this.animFrame = (this.animFrame + 1) % 20;
            if (KeyInput.wasPressed(65536)) {
               // Adding 显示项数 keeps the index non-negative. Confirm steps forward and closes the
               // form after the last item.
               this.subIndex = (this.subIndex - 1 + this.显示项数) % this.显示项数;
            }

            if (KeyInput.wasPressed(262144)) {
               this.subIndex = (this.subIndex + 1 + this.显示项数) % this.显示项数;
            }

            if (KeyInput.isDown(1048576)) {
               this.subIndex++;
               if (this.subIndex >= this.显示项数) {
                  return var1.finish();
               }
            }

            if (MainGame.checkFlag(2)) {
               return var1.finish();
            }
         } else if (this.type == 16) {
            // category acts as a frame countdown. The form closes when it reaches zero.
            this.category--;
            if (this.category <= 0) {
               return var1.finish();
            }
         } else if (this.type == 17) {
            this.advanceStage();
         } else if (this.type == 21) {
            Game.refresh();
            if (this.animFrame >= 3) {
               // The selected id is read before the cursor moves and again after it moves.
               // previewItem then runs only when the id under the cursor actually changes. -99
               // marks a cursor past the end of the list.
               int previousId = this.cursor < this.itemLists[this.subIndex].size() ? ((Integer) this.itemLists[this.subIndex].elementAt(this.cursor)).intValue() : -99;
               // The cursor always cycles over at least five rows (0..4), even when the tab holds
               // fewer items. Rows past the list end read as -99 and cannot be bought. Example: a
               // tab with 2 items still wraps at 4, while one with 8 items wraps at 7.
               int last = 4;
               if (this.itemLists[this.subIndex].size() - 1 > 4) {
                  last = this.itemLists[this.subIndex].size() - 1;
               }

               if (KeyInput.wasPressed(131072)) {
                  this.cursor--;
               }

               if (KeyInput.wasPressed(524288)) {
                  this.cursor++;
               }

               // Wrapping is written against last, not against the list size. Moving up from row 0
               // lands on last, and moving down from last returns to 0 with the scroll reset.
               if (this.cursor == -1) {
                  this.cursor = last;
                  this.事雫 = this.cursor % last;
               } else if (this.cursor == last + 1) {
                  this.cursor = 0;
                  this.事雫 = 0;
               }

               int direction;
               if (KeyInput.wasPressed(65536)) {
                  direction = -1;
               } else {
                  direction = 0;
               }

               if (KeyInput.wasPressed(262144)) {
                  direction = 1;
               }

               if (direction != 0) {
                  // Adding 3 before the modulo keeps the tab index in 0..2 when direction is -1.
                  // Example: (-1 + 0 + 3) % 3 = 2. Changing tab resets both the cursor and the
                  // scroll.
                  this.subIndex = (direction + this.subIndex + 3) % 3;
                  this.事雫 = 0;
                  this.cursor = 0;
               }

               int position = this.cursor;
               // This keeps a five-row window around the cursor. Example: with the cursor at 7 and
               // the scroll at 2, the scroll moves to 3 so rows 3..7 are shown.
               if (position >= this.事雫 + 5) {
                  this.事雫 = position - 4;
               }

               if (position < this.事雫) {
                  this.事雫 = position;
               }

               int selectedId;
               if (this.cursor < this.itemLists[this.subIndex].size()) {
                  selectedId = (Integer) this.itemLists[this.subIndex].elementAt(this.cursor);
               } else {
                  selectedId = -99;
               }

               if (previousId != selectedId) {
                  this.previewItem(selectedId);
               }

               if (KeyInput.isDown(1048576)) {
                  if (this.cursor < this.itemLists[this.subIndex].size()) {
                     int price;
                     // -1 and -2 are special entries with fixed prices of 0 and 300. Any other id
                     // indexes gameState.resources.
                     if (selectedId == -1) {
                        price = 0;
                     } else if (selectedId == -2) {
                        price = 300;
                     } else {
                        price = this.gameState.resources[selectedId].getPrice();
                     }

                     // A price of 0 never triggers the not-enough-money message, even when the
                     // balance is zero.
                     if (price > 0 && price > this.gameState.resources2.amounts[0]) {
                        this.gameState.showMessage(11, null, null);
                        return false;
                     }

                     if (selectedId == -1) {
                        Card2.setPlacementMode(3);
                        this.gameState.sessionState.setMode(1);
                        Game.openScreen(this.gameState.sessionState);
                        // Only entry -1 scrolls the session view after opening it. The target uses
                        // the first main column offset and a column chosen by regionOffsets.
                        this.gameState.sessionState.scrollTo(MainGame.columnOffsetsMain[0], MainGame.columnOffsetsMain[GameForm.regionOffsets[1][1]]);
                     } else if (selectedId == -2) {
                        Card2.setPlacementMode(6);
                        this.gameState.sessionState.setMode(1);
                        Game.openScreen(this.gameState.sessionState);
                     } else {
                        Card2 card = this.gameState.resources[selectedId];
                        if (card.kind == 6) {
                           Card2.setPlacementMode(1);
                        } else if (BitFlags.hasFlag(card.flags, 4)) {
                           Card2.setPlacementMode(0);
                        }

                        // The placement id and step must be set before the session screen opens,
                        // because that screen places this card.
                        Card2.placingId = card.id;
                        Card2.placingStep = 0;
                        this.gameState.sessionState.setMode(1);
                        Game.openScreen(this.gameState.sessionState);
                        card.isNew = false;
                        this.session.beginPlacement();
                        // Tutorial hints are shown only once, tracked by bits in the session flags
                        if (card.kind == 6) {
                           // Bits 64 and 128 in tutorialFlags record which placement hint has been
                           // shown. The bit is set before the dialog opens, so each hint appears
                           // only once per session.
                           if (!BitFlags.hasFlag(this.session.tutorialFlags, 64)) {
                              this.session.tutorialFlags = BitFlags.setFlag(this.session.tutorialFlags, 64);
                              this.onOption(this.createDialog("\u63a5\u4e0b\u6765\u8981\u5f00\u59cb\u94fa\u8def!!<br>\u70b9\u51fb\u60f3\u8981\u5f00\u59cb\u7684\u5730\u70b9\u62d6\u52a8\u540e\u5c31\u53ef\u4ee5\u94fa\u8def\u5566\u3002",
                                    ""));
                           }
                        } else if (BitFlags.hasFlag(card.flags, 4) && !BitFlags.hasFlag(this.session.tutorialFlags, 128)) {
                           this.session.tutorialFlags = BitFlags.setFlag(this.session.tutorialFlags, 128);
                           this.onOption(this.createDialog("\u4e00\u8fb9\u65cb\u8f6c\u753b\u9762\u4e00\u8fb9\u9009\u62e9\u60f3\u8981\u5efa\u7b51\u7684\u5730\u70b9\u3002\u70b9\u51fb\u5efa\u7b51\u8fd8\u53ef\u4ee5\u8fdb\u884c\u5fae\u8c03\u3002",
                                 ""));
                        }
                     }
                  }
               } else if (MainGame.checkFlag(2)) {
                  this.goBack();
               } else if (MainGame.checkFlag(7) && selectedId >= 0) {
                  Card2 card = this.gameState.resources[selectedId];
                  Action detail = new Action(74);
                  detail.category = 1;
                  detail.facility = card;
                  this.onOption(detail);
               }
            }
         } else if (this.type == 22) {
            int size = this.entries.size();
            if (KeyInput.wasPressed(131072)) {
               this.cursor = (this.cursor - 1 + size) % size;
            }

            if (KeyInput.wasPressed(524288)) {
               this.cursor = (this.cursor + 1) % size;
            }

            if (this.事雫 > this.cursor) {
               this.事雫 = this.cursor;
            }

            if (this.事雫 + 5 <= this.cursor) {
               this.事雫 = this.cursor - 5 + 1;
            }

            if (KeyInput.isDown(1048576)) {
               BattleField.clearPendingFlags();
               Action next = new Action(23);
               next.player = (Enemy) this.entries.elementAt(this.cursor);
               return this.onOption(next);
            }

            if (MainGame.checkFlag(2)) {
               BattleField.clearPendingFlags();
               this.goBack();
            } else if (MainGame.checkFlag(6)) {
               BattleField.clearPendingFlags();
               this.gameState.sessionState.focusEntry(this.cursor);
               Game.openScreen(this.gameState.sessionState);
            }
         } else if (this.type == 23) {
            if (KeyInput.wasPressed(65536)) {
               this.cursor = (this.cursor - 1 + 2) % 2;
            }

            if (KeyInput.wasPressed(262144)) {
               this.cursor = (this.cursor + 1) % 2;
            }

            if (KeyInput.isDown(1048576)) {
               Enemy target = this.player;
               Facility info = target.getFacility();
               // The cost is checked before any money is spent. A form that cannot be afforded
               // leaves the state unchanged.
               if (!this.gameState.canAfford(info.cost)) {
                  this.gameState.showMessage(11, null, null);
                  return false;
               }

               this.gameState.spend(info.cost, 4);
               this.gameState.sessionState.setMode(0);
               Action next = new Action(24);
               next.player = target;
               this.onOption(next);
               this.goBack();
            } else if (MainGame.checkFlag(2)) {
               this.goBack();
            }
         } else if (this.type == 24) {
            boolean fast = KeyInput.isHeld(1048576);
            if (fast) {
               this.animFrame++;
               this.frame++;
            }

            for (int j = 0; j < this.entries.size(); j++) {
               int[] entry = (int[]) this.entries.elementAt(j);
               // entry[1] is a countdown that starts below zero. A hero joins activeEntries on the
               // frame the value crosses from negative to zero or more. Holding confirm advances
               // it by two per frame instead of one.
               int before = entry[1];
               entry[1]++;
               if (fast) {
                  entry[1]++;
               }

               if (before < 0 && entry[1] >= 0) {
                  Hero hero = this.gameState.heroes[entry[0]];
                  this.activeEntries.addElement(hero);
                  // 行号 and ordMax are static, so this roll state is shared by every form. The
                  // first arrival starts a ten-frame display timer.
                  if (行号 == 0) {
                     行号++;
                     ordMax = 10;
                  }
               }
            }

            if (ordMax > 0) {
               ordMax--;
               if (fast) {
                  ordMax--;
               }

               // When the timer runs out, the oldest shown hero is dropped only if another is
               // waiting behind it. The timer restarts while more than one remains, so the last
               // hero stays on screen.
               if (ordMax <= 0) {
                  if (this.activeEntries.size() > 1) {
                     this.activeEntries.removeElementAt(0);
                     行号++;
                  }

                  if (this.activeEntries.size() > 1) {
                     ordMax = 10;
                  }
               }
            } else if (this.activeEntries.size() > 1) {
               ordMax = 10;
            }

            // Once rollDuration frames have passed, the party is rebuilt from every entry in
            // order, including heroes whose countdown never finished. 行号 is passed as the count
            // shown in the message.
            if (this.animFrame >= rollDuration) {
               if (!this.gameState.isMessageSeen(9)) {
                  this.gameState.showMessage(9, "" + 行号, null);
               } else {
                  this.gameState.showMessage(8, "" + 行号, null);
               }

               // The party list is cleared first so heroes are not added twice when this runs
               // after an earlier party.
               if (this.session.partyIds.size() > 0) {
                  this.session.partyIds.removeAllElements();
               }

               for (int j = 0; j < this.entries.size(); j++) {
                  int[] entry = (int[]) this.entries.elementAt(j);
                  Hero hero = this.gameState.heroes[entry[0]];
                  hero.reset();
                  this.session.partyIds.addElement(new Integer(hero.id));
               }

               Action next = new Action(25);
               next.player = this.player;
               this.onOption(next);
               this.goBack();
               return false;
            }
         } else if (this.type != 25 && this.type != 26) {
            if (this.type == 27) {
               int size = this.entries.size();
               if (KeyInput.wasPressed(131072)) {
                  this.cursor = (this.cursor - 1 + size) % size;
               }

               if (KeyInput.wasPressed(524288)) {
                  this.cursor = (this.cursor + 1) % size;
               }

               if (KeyInput.wasPressed(65536)) {
                  this.subIndex = (this.subIndex - 1 + 2) % 2;
               }

               if (KeyInput.wasPressed(262144)) {
                  this.subIndex = (this.subIndex + 1) % 2;
               }

               if (this.事雫 > this.cursor) {
                  this.事雫 = this.cursor;
               }

               if (this.事雫 + 5 <= this.cursor) {
                  this.事雫 = this.cursor - 5 + 1;
               }

               if (KeyInput.isDown(1048576)) {
                  int heroId = (Integer) this.entries.elementAt(this.cursor);
                  Hero hero = this.gameState.heroes[heroId];
                  // Hiring spends the cost, resets the hero and marks it with flag 2 before the
                  // notice opens. choice 0 tells the parent that a hero was added.
                  if (!this.gameState.canAfford(hero.hireCost)) {
                     this.gameState.showMessage(11, null, null);
                     return false;
                  }

                  this.gameState.spend(hero.hireCost, 4);
                  hero.reset();
                  this.session.partyIds.addElement(new Integer(heroId));
                  hero.flags = BitFlags.setFlag(hero.flags, 2);
                  Action notice = this.gameState.showMessage(64, null, null);
                  notice.extraFlag = 1;
                  notice.extraIndex = heroId;
                  this.onOption(notice);
                  this.choice = 0;
                  this.goBack();
               } else if (MainGame.checkFlag(2)) {
                  this.choice = 1;
                  this.goBack();
               } else if (MainGame.checkFlag(7)) {
                  int heroId = (Integer) this.entries.elementAt(this.cursor);
                  Hero hero = this.gameState.heroes[heroId];
                  Action detail = new Action(60);
                  detail.career = hero;
                  detail.costLevel = 0;
                  return this.onOption(detail);
               }
            } else if (this.type == 28) {
               if (KeyInput.wasPressed(65536)) {
                  this.cursor = (this.cursor - 1 + 2) % 2;
               }

               if (KeyInput.wasPressed(262144)) {
                  this.cursor = (this.cursor + 1) % 2;
               }

               // After the player confirms departure (subValue 1), the animation runs five frames
               // per tick until it reaches the second-to-last step. It then continues at normal
               // speed.
               if (this.subValue == 1 && this.animFrame < DEPART_STEPS[DEPART_STEPS.length - 2]) {
                  this.animFrame += 5;
               }

               // The mission starts only when the last departure step is reached. At that point
               // every hero loses flag 2 and only the current party members get it back with
               // status 0.
               if (this.subIndex == 1 && this.animFrame >= DEPART_STEPS[DEPART_STEPS.length - 1]) {
                  Enemy target = this.player;
                  Facility info = target.getFacility();
                  Game.openScreen(this.gameState.sessionState);
                  this.session.startMission(target);
                  BattleUnit targetUnit = target.getUnit();
                  if (targetUnit != null) {
                     targetUnit.setState(1);
                  }

                  for (int j = 0; j < this.gameState.heroes.length; j++) {
                     Hero hero = this.gameState.heroes[j];
                     hero.flags = BitFlags.clearFlag(hero.flags, 2);
                  }

                  for (int j = 0; j < this.session.partyIds.size(); j++) {
                     int heroId = (Integer) this.session.partyIds.elementAt(j);
                     Hero hero = this.gameState.heroes[heroId];
                     hero.status = 0;
                     hero.flags = BitFlags.setFlag(hero.flags, 2);
                  }

                  this.gameState.postEvent(15, info.getName());
                  this.session.elapsed = 0;
                  return this.goBack();
               }

               if (KeyInput.isDown(1048576)) {
                  if (this.subIndex == 0) {
                     if (this.cursor != 0) {
                        return this.goBack();
                     }

                     this.subIndex = 1;
                     this.animFrame = 0;
                  } else if (this.subIndex == 1 && this.animFrame >= DEPART_STEPS[1]) {
                     this.subValue = 1;
                  }
               } else if (MainGame.checkFlag(2) && this.subIndex == 0) {
                  return this.goBack();
               }
            } else if (this.type == 29) {
               if (!KeyInput.isDown(1048576) && !MainGame.checkFlag(2)) {
                  return true;
               }

               this.goBack();
            } else if (this.type == 30) {
               if (this.animFrame == 1 && this.subIndex == 0) {
                  this.gameState.playSound(4);
               }

               if (!KeyInput.isDown(1048576) && !MainGame.checkFlag(2)) {
                  return true;
               }

               if (this.animFrame < 40) {
                  this.animFrame = 40;
               } else if (this.subIndex == 0) {
                  this.subIndex = 1;
                  this.animFrame = 0;
               } else {
                  this.goBack();
               }
            } else if (this.type == 31) {
               int size = this.entries.size();
               if (KeyInput.wasPressed(131072)) {
                  this.cursor = (this.cursor - 1 + size) % size;
               }

               if (KeyInput.wasPressed(524288)) {
                  this.cursor = (this.cursor + 1) % size;
               }

               if (this.事雫 > this.cursor) {
                  this.事雫 = this.cursor;
               }

               if (this.事雫 + 5 <= this.cursor) {
                  this.事雫 = this.cursor - 5 + 1;
               }

               if (KeyInput.isDown(1048576)) {
                  this.goBack();
               } else if (MainGame.checkFlag(2)) {
                  this.goBack();
               }
            } else if (this.type == 32) {
               // pages is the number of possible scroll positions for a five-row window, clamped
               // by clampInt. With fewer than five entries, pages is not positive and scrolling is
               // skipped, which avoids a modulo by zero.
               int pages = MainGame.clampInt(this.entries.size() - 5 + 1, 0);
               if (pages > 0) {
                  if (KeyInput.wasPressed(131072)) {
                     this.事雫 = (this.事雫 - 1 + pages) % pages;
                  }

                  if (KeyInput.wasPressed(524288)) {
                     this.事雫 = (this.事雫 + 1) % pages;
                  }
               }

               if (KeyInput.isDown(1048576)) {
                  this.goBack();
               } else if (MainGame.checkFlag(2)) {
                  this.goBack();
               }
            } else if (this.type == 33) {
               if (this.subIndex == 0) {
                  if (KeyInput.wasPressed(65536)) {
                     this.cursor = (this.cursor - 1 + 2) % 2;
                  }

                  if (KeyInput.wasPressed(262144)) {
                     this.cursor = (this.cursor + 1) % 2;
                  }
               } else if (this.subIndex == 1 && this.animFrame >= 血范围[血范围.length - 1]) {
                  return this.goBack();
               }

               if (KeyInput.isDown(1048576)) {
                  int cost = this.category;
                  if (this.subIndex == 0) {
                     // Affordability is checked only for option 0. Option 1 can be chosen without
                     // money.
                     if (this.cursor == 0 && !this.gameState.canAfford(cost)) {
                        this.gameState.showMessage(11, null, null);
                        return false;
                     }

                     this.choice = this.cursor;
                     this.subIndex = 1;
                     this.animFrame = 0;
                  } else {
                     this.animFrame = 血范围[血范围.length - 1];
                  }
               }
            } else if (this.type == 34) {
               if (KeyInput.isDown(1048576)) {
                  return this.onOption(new Action(39));
               }

               if (MainGame.checkFlag(2)) {
                  return this.goBack();
               }
            } else if (this.type != 40 && this.type != 35) {
               if (this.type == 36) {
                  if (KeyInput.wasPressed(65536)) {
                     this.subIndex = (this.subIndex - 1 + 2) % 2;
                  }

                  if (KeyInput.wasPressed(262144)) {
                     this.subIndex = (this.subIndex + 1) % 2;
                  }

                  if (KeyInput.isDown(1048576)) {
                     return this.goBack();
                  }

                  if (MainGame.checkFlag(2)) {
                     return this.goBack();
                  }
               } else if (this.type == 37) {
                  int size = this.entries.size();
                  if (KeyInput.wasPressed(131072)) {
                     this.cursor = (this.cursor - 1 + size) % size;
                  }

                  if (KeyInput.wasPressed(524288)) {
                     this.cursor = (this.cursor + 1) % size;
                  }

                  if (this.事雫 > this.cursor) {
                     this.事雫 = this.cursor;
                  }

                  if (this.事雫 + 5 <= this.cursor) {
                     this.事雫 = this.cursor - 5 + 1;
                  }

                  if (KeyInput.isDown(1048576)) {
                     BattleField.resetRoles();
                     this.goBack();
                  } else if (MainGame.checkFlag(2)) {
                     BattleField.resetRoles();
                     this.goBack();
                  }
               } else if (this.type == 38) {
                  int previous = this.subIndex;
                  if (KeyInput.wasPressed(65536)) {
                     // Changing the catalog tab resets the cursor and the scroll. The cursor moves
                     // only when the tab has entries.
                     this.subIndex = (this.subIndex - 1 + this.catalogLists.length) % this.catalogLists.length;
                  }

                  if (KeyInput.wasPressed(262144)) {
                     this.subIndex = (this.subIndex + 1) % this.catalogLists.length;
                  }

                  if (previous != this.subIndex) {
                     this.cursor = 0;
                     this.事雫 = 0;
                  }

                  int size = this.catalogLists[this.subIndex].size();
                  if (size > 0) {
                     if (KeyInput.wasPressed(131072)) {
                        this.cursor = (this.cursor - 1 + size) % size;
                     }

                     if (KeyInput.wasPressed(524288)) {
                        this.cursor = (this.cursor + 1) % size;
                     }
                  }

                  if (this.事雫 > this.cursor) {
                     this.事雫 = this.cursor;
                  }

                  // The catalog shows four rows instead of five.
                  if (this.事雫 + 4 <= this.cursor) {
                     this.事雫 = this.cursor - 4 + 1;
                  }

                  if (KeyInput.isDown(1048576)) {
                     this.goBack();
                  } else {
                     if (MainGame.checkFlag(2)) {
                        return this.goBack();
                     }

                     if (MainGame.checkFlag(7)) {
                        // Tab 0 holds Warrior entries, tabs 1 and 2 hold Amulet entries, and tab 3
                        // holds Charm entries. The tab number is passed on as the detail category.
                        if (this.subIndex == 0) {
                           Warrior warrior = (Warrior) this.catalogLists[this.subIndex].elementAt(this.cursor);
                           Action detail = new Action(73);
                           detail.category = 0;
                           detail.subValue = warrior.id;
                           return this.onOption(detail);
                        }

                        if (this.subIndex == 1 || this.subIndex == 2) {
                           Amulet amulet = (Amulet) this.catalogLists[this.subIndex].elementAt(this.cursor);
                           Action detail = new Action(73);
                           if (this.subIndex == 1) {
                              detail.category = 1;
                           } else {
                              detail.category = 2;
                           }

                           detail.subValue = amulet.id;
                           return this.onOption(detail);
                        }

                        if (this.subIndex == 3) {
                           Charm charm = (Charm) this.catalogLists[this.subIndex].elementAt(this.cursor);
                           Action detail = new Action(73);
                           detail.category = 3;
                           detail.subValue = charm.id;
                           return this.onOption(detail);
                        }
                     }
                  }
               } else if (this.type == 39) {
                  int size = this.entries.size();
                  if (KeyInput.wasPressed(131072)) {
                     this.cursor = (this.cursor - 1 + size) % size;
                  }

                  if (KeyInput.wasPressed(524288)) {
                     this.cursor = (this.cursor + 1) % size;
                  }

                  if (this.事雫 > this.cursor) {
                     this.事雫 = this.cursor;
                  }

                  if (this.事雫 + 5 <= this.cursor) {
                     this.事雫 = this.cursor - 5 + 1;
                  }

                  if (KeyInput.isDown(1048576)) {
                     Game.openScreen(this.gameState.sessionState);
                     BattleUnit picked = (BattleUnit) this.entries.elementAt(this.cursor);
                     this.gameState.sessionState.setMode(7);
                     this.gameState.battleView.unit = picked;
                     this.gameState.battleView.setMode(0);
                  } else if (MainGame.checkFlag(2)) {
                     return this.goBack();
                  }
               } else if (this.type == 41) {
                  if (KeyInput.wasPressed(65536)) {
                     this.cursor = (this.cursor - 1 + 2) % 2;
                  }

                  if (KeyInput.wasPressed(262144)) {
                     this.cursor = (this.cursor + 1) % 2;
                  }

                  if (KeyInput.isDown(1048576)) {
                     if (this.cursor == 0) {
                        // Forging is refused once stats[1] reaches the cap that forgeCaps gives
                        // for the level held in stats[11].
                        if (this.session.stats[1] >= BattleField.forgeCaps[this.session.stats[11]]) {
                           this.gameState.showMessage(19, null, null);
                           return false;
                        }

                        return this.onOption(new Action(42));
                     }

                     return this.onOption(new Action(43));
                  }

                  if (MainGame.checkFlag(2)) {
                     this.goBack();
                  }
               } else if (this.type == 42) {
                  // The form closes at once when nothing is left to use or the forge cap is
                  // reached. The hint is shown only if at least one item was used.
                  if (this.entries.size() == 0 || this.session.stats[1] >= BattleField.forgeCaps[this.session.stats[11]]) {
                     if (this.session.stats[1] > 0 && !this.gameState.isMessageSeen(105)) {
                        this.gameState.showMessage(105, null, null);
                     }

                     return this.goBack();
                  }

                  int size = this.entries.size();
                  if (KeyInput.wasPressed(131072)) {
                     this.cursor = (this.cursor - 1 + size) % size;
                  }

                  if (KeyInput.wasPressed(524288)) {
                     this.cursor = (this.cursor + 1) % size;
                  }

                  if (this.事雫 > this.cursor) {
                     this.事雫 = this.cursor;
                  }

                  if (this.事雫 + 5 <= this.cursor) {
                     this.事雫 = this.cursor - 5 + 1;
                  }

                  if (KeyInput.isDown(1048576)) {
                     Action next = new Action(44);
                     // The item is consumed before the list is checked. An item whose count drops
                     // to zero is removed, and the cursor and scroll are then pulled back inside
                     // the shorter list.
                     MagicItem item = next.selected = (MagicItem) this.entries.elementAt(this.cursor);
                     next.selected.consume();
                     if (item.count == 0) {
                        this.entries.removeElementAt(this.cursor);
                     }

                     if (this.cursor >= this.entries.size()) {
                        // If the last entry was removed, the cursor can become -1 here.
                        this.cursor = this.entries.size() - 1;
                     }

                     if (this.事雫 > this.cursor) {
                        this.事雫 = this.cursor;
                     }

                     if (this.事雫 + 5 <= this.cursor) {
                        this.事雫 = this.cursor - 5 + 1;
                     }

                     this.clampScroll(this.entries);
                     BattleField.applyStats(next.selected);
                     return this.onOption(next);
                  }

                  if (MainGame.checkFlag(2)) {
                     if (this.session.stats[1] > 0 && !this.gameState.isMessageSeen(105)) {
                        this.gameState.showMessage(105, null, null);
                     }

                     return this.goBack();
                  }
               } else if (this.type == 43) {
                  int size = this.entries.size();
                  if (KeyInput.wasPressed(131072)) {
                     this.cursor = (this.cursor - 1 + size) % size;
                  }

                  if (KeyInput.wasPressed(524288)) {
                     this.cursor = (this.cursor + 1) % size;
                  }

                  if (this.事雫 > this.cursor) {
                     this.事雫 = this.cursor;
                  }

                  if (this.事雫 + 5 <= this.cursor) {
                     this.事雫 = this.cursor - 5 + 1;
                  }

                  if (KeyInput.wasPressed(65536)) {
                     this.subIndex = (this.subIndex - 1 + 2) % 2;
                  }

                  if (KeyInput.wasPressed(262144)) {
                     this.subIndex = (this.subIndex + 1) % 2;
                  }

                  if (KeyInput.isDown(1048576)) {
                     Tool tool = (Tool) this.entries.elementAt(this.cursor);
                     boolean opened = false;
                     // A tool whose state is 0 opens nothing, and false is returned.
                     if (tool.state != 0) {
                        String itemName = "";
                        boolean available = true;
                        int kind = tool.kind;
                        int itemIndex = tool.index;
                        // An item that is already owned cannot be bought again
                        if (kind != 0) {
                           if (kind == 1) {
                              Warrior warrior = this.gameState.warriors[itemIndex];
                              if (warrior.state == 1) {
                                 itemName = warrior.name;
                                 available = false;
                              }
                           } else if (kind == 2) {
                              Amulet amulet = this.gameState.amulets[itemIndex];
                              if (amulet.state == 1) {
                                 itemName = amulet.name;
                                 available = false;
                              }
                           } else if (kind == 3) {
                              Charm charm = this.gameState.charms[itemIndex];
                              if (charm.state == 1) {
                                 itemName = charm.name;
                                 available = false;
                              }
                           } else if (kind == 4) {
                              Card2 card = this.gameState.resources[itemIndex];
                              if (card.state == 2) {
                                 itemName = card.name;
                                 available = false;
                              }
                           }
                        }

                        if (!available) {
                           this.gameState.showMessage(106, itemName, null);
                           return false;
                        }

                        Action next = new Action(47);
                        next.eventData = tool;
                        opened = this.onOption(next);
                     }

                     return opened;
                  }

                  if (MainGame.checkFlag(2)) {
                     return this.goBack();
                  }
               } else if (this.type == 44) {
                  boolean blocked = false;
                  // The animation time is measured from 血坐标[2]. Only the stretch from 坐标[0] to
                  // 坐标[1] is split into four slots. Each slot starts 6 frames after the previous
                  // one and lasts 12 frames, so neighbouring slots overlap.
                  int elapsed = this.animFrame - 血坐标[2];
                  if (elapsed >= 坐标[0] && elapsed < 坐标[1]) {
                     int offset = elapsed - 坐标[0];
                     for (int slot = 0; slot < 4; slot++) {
                        int start = slot * 6;
                        if (offset >= start) {
                           start += 12;
                           // A slot whose cardStats value is zero holds no change to show. While
                           // only such slots are active, the animation jumps ahead 6 frames per
                           // tick.
                           if (offset < start && BattleField.cardStats[2][slot] != 0) {
                              blocked = true;
                              break;
                           }
                        }
                     }

                     // Skip ahead while no stat changes in this stretch
                     if (!blocked) {
                        this.animFrame += 6;
                     }
                  }

                  if (KeyInput.isDown(1048576)) {
                     if (this.animFrame >= 血坐标[血坐标.length - 1]) {
                        this.goBack();
                     } else if (this.animFrame >= 血坐标[2]) {
                        // Confirm snaps to the next stop: first 坐标[3], then the last 坐标 entry.
                        // After the final 血坐标 step, confirm closes the form.
                        int step = this.animFrame - 血坐标[2];
                        if (step < 坐标[3]) {
                           step = 坐标[3];
                        } else if (step < 坐标[坐标.length - 1]) {
                           step = 坐标[坐标.length - 1];
                        }

                        this.animFrame = step + 血坐标[2];
                     }
                  } else if (MainGame.checkFlag(2)) {
                     this.goBack();
                  }
               } else if (this.type == 45) {
                  boolean blocked = false;
                  int current = this.animFrame;
                  if (current >= 消息坐标[0] && current < 消息坐标[1]) {
                     int offset = current - 消息坐标[0];
                     for (int slot = 0; slot < 5; slot++) {
                        // Same skip rule as mode 44, over five slots. Slot order comes from
                        // orderIndexes, so the stat checked for slot n is the one shown nth.
                        int order = BattleField.orderIndexes[slot];
                        int stat = BattleField.cardStats[2][order];
                        int start = slot * 6;
                        if (offset >= start) {
                           start += 12;
                           if (offset < start && stat != 0) {
                              blocked = true;
                              break;
                           }
                        }
                     }

                     if (!blocked) {
                        this.animFrame += 6;
                     }
                  }

                  if (KeyInput.isDown(1048576)) {
                     // The first confirm jumps to the second-to-last message step. Confirm closes
                     // the form only after the last step.
                     if (this.animFrame < 消息坐标[消息坐标.length - 2]) {
                        this.animFrame = 消息坐标[消息坐标.length - 2];
                     } else if (this.animFrame >= 消息坐标[消息坐标.length - 1]) {
                        this.goBack();
                     }
                  }
               } else {
                  if (this.type != 46 && this.type != 47) {
                     // Every mode not matched above is handled here.
                     return this.rebuildOptionListAndContinue();
                  }

                  if (KeyInput.isDown(1048576)) {
                     if (this.type == 46) {
                        // Confirm is ignored for the first six frames, so a key press carried over
                        // from the previous screen cannot trigger the action.
                        if (this.animFrame > 6) {
                           this.eventData.use();
                           return this.goBack();
                        }
                     } else if (this.type == 47 && this.animFrame > 6) {
                        Tool tool = this.eventData;
                        // The purchase is checked again here because state may have changed since
                        // the list was shown.
                        if (!this.session.canBuy(tool)) {
                           return this.goBack();
                        }

                        this.session.buy(tool);
                        this.gameState.showMessage(107, tool.name, null);
                        int kind = tool.kind;
                        int itemIndex = tool.index;
                        if (kind == 0) {
                           this.gameState.fields[itemIndex].unlock();
                        } else if (kind == 1) {
                           this.gameState.warriors[itemIndex].unlock();
                        } else if (kind == 2) {
                           this.gameState.amulets[itemIndex].unlock();
                        } else if (kind == 3) {
                           this.gameState.charms[itemIndex].unlock();
                        } else if (kind == 4) {
                           Card2 card = this.gameState.resources[itemIndex];
                           Action view = new Action(93);
                           view.viewType = 3;
                           view.viewId = card.id;
                           this.onOption(view);
                        }

                        return this.goBack();
                     }
                  } else if (MainGame.checkFlag(2)) {
                     return this.goBack();
                  }
               }
            } else {
               int size = this.entries.size();
               if (KeyInput.wasPressed(131072)) {
                  this.cursor = (this.cursor - 1 + size) % size;
               }

               if (KeyInput.wasPressed(524288)) {
                  this.cursor = (this.cursor + 1) % size;
               }

               if (this.事雫 > this.cursor) {
                  this.事雫 = this.cursor;
               }

               if (this.事雫 + 5 <= this.cursor) {
                  this.事雫 = this.cursor - 5 + 1;
               }

               // Mode 35 has four tabs and mode 40 has three. The modulo keeps subIndex inside
               // that count.
               int tabCount = 3;
               if (this.type == 35) {
                  tabCount = 4;
               }

               if (KeyInput.wasPressed(65536)) {
                  this.subIndex = (this.subIndex - 1 + tabCount) % tabCount;
               }

               if (KeyInput.wasPressed(262144)) {
                  this.subIndex = (this.subIndex + 1) % tabCount;
               }

               if (KeyInput.isDown(1048576)) {
                  Hero hero = (Hero) this.entries.elementAt(this.cursor);
                  // All entries lose their new mark on confirm or cancel, not only the selected
                  // one.
                  for (int j = 0; j < this.entries.size(); j++) {
                     ((Hero) this.entries.elementAt(j)).isNew = false;
                  }

                  if (this.type == 40) {
                     Action next = new Action(64);
                     next.career = hero;
                     return this.onOption(next);
                  }

                  if (this.type == 35) {
                     Action next = new Action(60);
                     next.career = hero;
                     next.costLevel = 1;
                     return this.onOption(next);
                  }
               } else if (MainGame.checkFlag(2)) {
                  for (int j = 0; j < this.entries.size(); j++) {
                     ((Hero) this.entries.elementAt(j)).isNew = false;
                  }

                  this.goBack();
               }
            }
         } else {
            if (this.addMemberPanel != null) {
               if (this.addMemberPanel.choice == 0) {
                  this.rebuildOptionList();
                  // After a hero is added, the cursor moves to the new last member, which is at
                  // index partyIds.size() - 1.
                  this.cursor = this.session.partyIds.size() + 1 - 1;
               }

               this.addMemberPanel = null;
            }

            // One extra row after the party members for adding a new one
            int count = this.session.partyIds.size() + 1;
            if (KeyInput.wasPressed(131072)) {
               this.cursor = (this.cursor - 1 + count) % count;
            }

            if (KeyInput.wasPressed(524288)) {
               this.cursor = (this.cursor + 1) % count;
            }

            if (this.事雫 > this.cursor) {
               this.事雫 = this.cursor;
            }

            if (this.事雫 + 5 <= this.cursor) {
               this.事雫 = this.cursor - 5 + 1;
            }

            boolean confirm = KeyInput.isDown(1048576);
            boolean cancel = MainGame.checkFlag(2);
            // Flag 12 starts departure from any row, without going through a member.
            boolean depart = MainGame.checkFlag(12);
            if (confirm) {
               // Rows below partyIds.size() are members. The row at size is the add-member row.
               if (this.cursor < this.session.partyIds.size()) {
                  if (this.type == 26) {
                     return this.goBack();
                  }

                  Enemy target = this.player;
                  Facility info = target.getFacility();
                  Action next = new Action(28);
                  next.player = target;
                  next.armorRef = info;
                  this.onOption(next);
               } else if (confirm) {
                  // A party holds at most nine heroes.
                  if (this.session.partyIds.size() >= 9) {
                     this.gameState.showMessage(63, null, null);
                     return false;
                  }

                  this.addMemberPanel = new Action(27);
                  return this.onOption(this.addMemberPanel);
               }
            } else if (depart) {
               Enemy target = this.player;
               Facility info = target.getFacility();
               Action next = new Action(28);
               next.player = target;
               next.armorRef = info;
               this.onOption(next);
            } else if (MainGame.checkFlag(7)) {
               if (this.cursor < this.session.partyIds.size()) {
                  Action detail = new Action(60);
                  int heroId = (Integer) this.session.partyIds.elementAt(this.cursor);
                  detail.career = this.gameState.heroes[heroId];
                  detail.costLevel = 0;
                  return this.onOption(detail);
               }
            } else if (cancel) {
               return this.goBack();
            }
         }
      } else if (KeyInput.wasPressed(262144)) {
         this.cursor = (this.cursor + 1) % this.labels.length;
      } else if (KeyInput.wasPressed(65536)) {
         this.cursor = (this.cursor - 1 + this.labels.length) % this.labels.length;
      } else if (KeyInput.isDown(1048576)) {
         this.choice = this.cursor;
         var1.finish();
         if (this.type == 19 && this.choice == 0) {
            DialogHelper.show(MainGame.游戏大结束);
         }
      } else if (MainGame.checkFlag(2)) {
         var1.finish();
      }

      return true;
   }

   @Override
   public final boolean isOpaque() {
      return true;
   }

   @Override
   public final boolean isPausable() {
      return true;
   }

   public final boolean isListForm() {
      // These modes are the menu lists that choose their option through currentShape.
      return this.type == 3 || this.type == 4 || this.type == 5 || this.type == 7 || this.type == 10 || this.type == 20 || this.type == 9 || this.type == 8;
   }

   @Override
   public final String toString() {
      // drawStep records the last method entered, which helps identify the form in logs.
      return "SubForm:" + this.type + "," + this.drawStep + "," + this.drawStep2;
   }
}
