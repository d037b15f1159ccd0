package app.screen;

import app.data.Amulet;
import app.data.Card;
import app.data.Card2;
import app.data.Charm;
import app.data.Facility;
import app.data.Hero;
import app.data.MagicItem;
import app.data.Skill;
import app.data.Spell;
import app.data.Tool;
import app.data.Warrior;
import app.battle.Battler;
import app.battle.BattleField;
import app.battle.BattleUnit;
import app.battle.Enemy;
import app.game.MainGame;
import app.ui.BoardScene;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.sprite.SpriteHint;
import ralrarex.android.resource2.StringCodec;

import java.util.Vector;

import ralrarex.android.ui.MessageWindow;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Sprite;

import app.battle.MathUtil;
import ralrarex.android.core.Scene;
import ralrarex.android.ui.TextBox;
import app.data.Soldier;
import app.data.Mission;
import ralrarex.android.sprite.SpriteEvent;
import app.battle.Camera;
import app.battle.GameMap;
import ralrarex.android.math.vector.Vector3;
import ralrarex.android.graphics.Textures;
import ralrarex.android.resource2.Language;
import ralrarex.android.ui.DialogHelper;
import ralrarex.core.res.Messages;
import ralrarex.android.util.TextUtil;
import app.data.Effect;
import ralrarex.android.form.Form;
import ralrarex.android.ui.Image;
import app.ui.Particle;
import java.io.IOException;
import ralrarex.common.config.PathNormalizer;

/**
 * Menu and dialog panel. The panel kind is chosen by {@link #screenState}.
 */
public final class Action extends GameForm2 {
    public int actionCount;
    public Vector[] itemLists;
    public Vector entries;
    
    public int periodIndex;
    public int frame;
    public int category;
    private int costOffset;
    public int cursorX;
    private String message;
    private TextBox dialogWindow;
    private int[][] layout;
    private String[] choices;
    private String title;
    private int totalItems;
    private String caption;
    private int itemCount;
    private int[] slotIndices;
    
    public long earnings;
    public int tabIndex;
    public int bagSlots;
    public long timestamp;
    public long startTime;
    private String[] pageTexts;
    private int scrollOffset;
    private int lineCount;
    
    public int cooldown;
    public int selectedRow;
    public int costLevel;
    public String[] labels;
    public int lineIndex;
    public int dataMode;
    public int count;
    public int cursorY;
    public int rowCount;
    public int tick;
    public String note;
    public boolean active2;
    public boolean useAlternate;
    private String pendingMessage;
    public int scrollY;
    
    private final int[] xOffsets;
    private final int[] xOffsetsB;
    public int hoverIndex;
    public int choice;
    
    private final int colorFrame;
    private final int colorFill;
    private final int colorGreen;
    private final int colorDeepGreen;
    private final int colorNavy;
    private final int colorScore;
    private final int colorAlert;
    
    public int confirmState;
    
    public int delay;
    
    public boolean active;
    public int screenState;
    public int cursor;
    private int offsetX;
    private int offsetY;
    
    public static int actionPoints;
    public static int pageOffset;
    public static int flashTimer;
    public static int bonusValue;
    public static int pendingType;
    public static int pendingValue;
    
    private static final int[][] costTable = {{0, 0}, {0, 2}, {0, 2}, {3, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {5, 2}, {0, 0}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 2}, {0, 2}, {7, 2}, {6, 2}, {0, 2}, {0, 0}, {7, 12}, {7, 2}, {7, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 2}, {0, 2}, {0, 0}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {8, 2}, {0, 2}, {0, 2}, {0, 0}, {7, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 2}, {2, 2}, {2, 2}, {0, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 2}, {7, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 2}, {0, 2}, {7, 2}, {0, 0}, {7, 10}, {0, 0}, {0, 0}, {0, 0}, {0, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    
    private static final String[] buildingNames = {"建设", "冒险", "村办", "开发", "交易", "情报", "系统", "任务", "任务中止", "礼物", "村子晋级", "商店", "举办活动", "魔法壶", "村情报", "冒险者", "收支情报", "持有物品", "装备一览", "职业一览", "保存", "设置变更", "游戏方法", "排行榜", "游戏结束", "继续游戏", "重新开始", "删除存档", "回主菜单"};
    
    protected static final String[] optionLabels = {"画面", "速度", "BGM", "效果音", "画面旋转"};
    protected static final String[][] tabOptions = {{"画质优先", "速度优先"}, {"高速", "普通"}, new String[0], new String[0], {"自动", "固定"}};
    protected static final int[] bonusTable = {0x060000, 0x070000, 0x080000, 0x090000, 0x0B0000};
    protected static final boolean[] settingToggles = {true, true, false, false, false, false};
    protected static final int[] columnOffsets = {2, 2, 6, 6, 2};
    
    protected static final String[] altOptionLabels = {"画面", "速度", "BGM", "效果音", "画面旋转"};
    protected static final String[][] defaultOptions = {{"画质优先", "速度优先"}, {"高速", "普通"}, new String[0], new String[0], {"自动", "固定"}};
    protected static final int[] altOptionKeys = {0x060000, 0x070000, 0x080000, 0x090000, 0x0B0000};
    protected static final boolean[] altOptionToggles = {true, true, false, false, false};
    protected static final int[] altOptionCounts = {2, 2, 6, 6, 2};
    
    public static final int colorLight;
    public static final int COLOR_BLUE_GRAY;
    public static final int colorBrown;
    public static final int colorOlive;
    public static final int colorPink;
    public static final int colorRed;
    public static final int colorBlue;
    public static final int colorOrange;
    public static final int colorGray;
    
    public static final String[] gradeNames;
    
    public static int goldLimit;
    
    public static final String[] resourceNames;
    
    public static final int[] costs;
    public static final int[] capacityLimits;
    public static final int[] rankThresholds;
    
    static {
        colorLight = Canvas.rgb(247, 253, 247);
        COLOR_BLUE_GRAY = Canvas.rgb(44, 54, 105);
        colorBrown = Canvas.rgb(92, 51, 31);
        colorOlive = Canvas.rgb(68, 58, 21);
        colorPink = Canvas.rgb(255, 227, 217);
        colorRed = Canvas.rgb(255, 14, 1);
        colorBlue = Canvas.rgb(0, 100, 255);
        colorOrange = Canvas.rgb(255, 153, 55);
        colorGray = Canvas.rgb(156, 155, 155);
        gradeNames = new String[]{"", "铜制", "银制", "金制", "金制开罗"};
        goldLimit = 12;
        resourceNames = new String[]{"金钱", "村子点数", "角色", "设施", "职业", "武器", "防具", "饰品", "物品", "设施移动", "勋章", "举办活动"};
        costs = new int[]{3000, 500, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0};
        capacityLimits = new int[]{80, 110, 130};
        rankThresholds = new int[]{5, 40, 48, 60, 80};
    }
    
    public static final int[] slotSizes;
    public static final int[] phaseStarts;
    public static final int[] phaseWidths;
    
    static {
        slotSizes = new int[]{5, 37, 57, 69, 99};
        phaseStarts = new int[]{30, 60, 75, 95, 135};
        phaseWidths = new int[]{10, 37, 47, 67, 77};
    }
    
    public static final int[] fadeSteps;
    public static final int[] rowSlots;
    public static final int[] introSteps;
    public static final int[] introEnd;
    
    static {
        fadeSteps = new int[]{0, 0, 15, 29, 39, 39, 49};
        rowSlots = new int[]{2, 32, 34, 49, 55};
        introSteps = new int[]{40, 50};
        // Derived from the last rowSlots entry: {55, 65}.
        introEnd = new int[]{rowSlots[rowSlots.length-1], rowSlots[rowSlots.length-1]+10};
    }
    
    public static final int[] buttonOffsets;
    public static final int[] buttonWidths;
    
    static {
        buttonOffsets = new int[]{60, 70};
        buttonWidths = new int[]{60, 90};
    }
    
    public static final int[] listOffsets;
    public static final int[] listWidths;
    public static final int[] equipTimes;
    public static final int[] equipStages;
    public static final int[] labelOffsets;
    public static final int[] dealSteps;
    public static final int[] iconSizes;
    
    static {
        listOffsets = new int[]{10, 40, 75};
        // The Java textual order matters here: phaseWidths was set in an earlier static block, so
        // it is ready. Values are {75, 85, 75+10+77 = 162}.
        listWidths = new int[]{listOffsets[listOffsets.length-1], listOffsets[listOffsets.length-1]+10, listOffsets[listOffsets.length-1]+10+phaseWidths[phaseWidths.length-1]};
        equipTimes = new int[]{26, 30, 80, 84, 110};
        // Values are {110, 120, 110+10+77 = 197}. This depends on equipTimes and phaseWidths being
        // assigned first.
        equipStages = new int[]{equipTimes[equipTimes.length-1], equipTimes[equipTimes.length-1]+10, equipTimes[equipTimes.length-1]+10+phaseWidths[phaseWidths.length-1]};
        labelOffsets = new int[]{61, 81};
        dealSteps = new int[]{2, 42, 52, 67, 73};
        iconSizes = new int[]{2 , 14 , 24, 39 , 45 };
    }
    
    public static final int[] iconGaps;
    public static final int[] barOffsets;
    public static final int[] barSizes;
    public static final int[] closeSteps;
    public static final int[] closeEnd;
    public static final int[] emptyRecords;
    public static final int[] hudWidths;
    public static final int[][] cursorLimits;
    
    static {
        iconGaps = new int[]{12 , 52, 62 , 77 , 83 };
        barOffsets = new int[]{60, 70, 110, 120, };
        barSizes = new int[]{15, 36, 36, 99};
        closeSteps = new int[]{40, 50};
        // Values are {77, 87}, taken from the last phaseWidths entry.
        closeEnd = new int[]{phaseWidths[phaseWidths.length-1], phaseWidths[phaseWidths.length-1]+10};
        emptyRecords = new int[]{30, 60, 75, 95, 135};
        hudWidths = new int[]{10, 50, 70, 110, 140};
        // The rows have different lengths: {135}, {10, 20} and {140}. Callers must index each row
        // within its own length.
        cursorLimits = new int[][]{{emptyRecords[emptyRecords.length-1]},{10,20},{hudWidths[hudWidths.length-1]}};
    }
    
    public static final int[] arrowOffsets;
    public static final int[] arrowSizes;
    public static final int[] order;
    public static final int[][] spriteLayout;
    public static final int[] frameOffsets;
    public static final int[] frameSpans;
    public static final int[] frameTotals;
    
    static {
        arrowOffsets = new int[]{14, 40};
        arrowSizes = new int[]{130, 105};
        order = new int[]{6, 3, 0, 4, 7, 8, 1, 2, 5, 9};
        // Each row holds x, y, an order entry and two further fields. The top row (y 143) uses
        // order[0..4] = 6, 3, 0, 4, 7. The row at y 135 uses order[5..9] = 8, 1, 2, 5, 9. This
        // only works while order has exactly 10 entries.
        spriteLayout = new int[][]{{109,143,order[0],0,0},{123,143,order[1],0,0},{137,143,order[2],3,0},{151,143,order[3],3,0},{165,143,order[4],3,0},{109,135,order[order.length/2+0],1,1},{123,135,order[order.length/2+1],1,1},{137,135,order[order.length/2+2],2,1},{151,135,order[order.length/2+3],2,1},{165,135,order[order.length/2+4],2,1}};
        frameOffsets = new int[]{6, 10, 16, 20, 34, 38};
        // Values are {2, 40, 50, 90, 96}, built from the last frameOffsets entry (38) plus 2.
        frameSpans = new int[]{2, frameOffsets[frameOffsets.length-1]+2, frameOffsets[frameOffsets.length-1]+2+10, frameOffsets[frameOffsets.length-1]+2+10+40, frameOffsets[frameOffsets.length-1]+2+10+40+6};
        // Values are {2, 40, 50}, the first three entries of frameSpans.
        frameTotals = new int[]{2, frameOffsets[frameOffsets.length-1]+2, frameOffsets[frameOffsets.length-1]+2+10};
    }
    
    private static final String[] statLabels = {"冒险者数", "居民数", "设施数", "完成任务", "举办活动"};
    private static final String[] statUnits = {"人", "", "", "", "次"};
    
    public static final int[][] buttonOffsets2 = {{-20,-20,40,40},{-20,-20,40,40},{-20,-20,40,40},{-20,-20,40,40},{-20,-20,40,40},{-20,-20,40,40}};
    public static int defaultGold;
    private static int columnShift;
    private static int[][] columnWidths;
    private static int[] activeWidths;
    
    static {
        defaultGold = 3000;
        columnShift = 28;
        columnWidths = new int[][]{{61 + 2, 84, 42},{columnShift + 61 + 2, 90, 42}};
        // These start as zeros.
        activeWidths = new int[3];
    }
    
    
    private static final int[] iconIds = {31, 31, 38};
    private static final int[] iconIdsAlt = {172, 172, 173};
    
    public static String pendingText = "";
    
    public static final String[] promptTexts = {"要买什么呢", "要卖什么呢"};
    
    public Action() {
        super(4);
        this.pendingMessage = "";
        this.scrollY = 0;
        this.xOffsets = new int[]{13, 11, 10, 9, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 1, 1, 2, 3, 3, 2, 2, 1, 1, 0, 0};
        this.xOffsetsB = new int[]{0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 1, 2, 3};
        this.hoverIndex = -1;
        this.choice = -1;
        this.colorFrame = Canvas.rgb(76, 58, 50);
        this.colorFill = Canvas.rgb(255, 242, 220);
        this.colorGreen = Canvas.rgb(42, 98, 4);
        this.colorDeepGreen = Canvas.rgb(76, 126, 66);
        this.colorNavy = Canvas.rgb(33, 36, 51);
        this.colorScore = Canvas.rgb(99, 101, 112);
        this.colorAlert = Canvas.rgb(210, 0, 0);
        this.confirmState = 0;
        this.delay = 0;
        this.active = true;
        // The earlier assignment of 0 is overwritten, so every constructor leaves confirmState at
        // 200.
        this.confirmState = 200;
        // Each construction resets the shared static BattleField.eventTick to 6, which affects any
        // battle state already in use.
        BattleField.eventTick = 6;
    }
    
    public Action(int state) {
        super(4);
        this.pendingMessage = "";
        this.scrollY = 0;
        this.xOffsets = new int[]{13, 11, 10, 9, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 1, 1, 2, 3, 3, 2, 2, 1, 1, 0, 0};
        this.xOffsetsB = new int[]{0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 1, 2, 3};
        this.hoverIndex = -1;
        this.choice = -1;
        this.colorFrame = Canvas.rgb(76, 58, 50);
        this.colorFill = Canvas.rgb(255, 242, 220);
        this.colorGreen = Canvas.rgb(42, 98, 4);
        this.colorDeepGreen = Canvas.rgb(76, 126, 66);
        this.colorNavy = Canvas.rgb(33, 36, 51);
        this.colorScore = Canvas.rgb(99, 101, 112);
        this.colorAlert = Canvas.rgb(210, 0, 0);
        this.confirmState = 0;
        this.delay = 0;
        // These fields are left at their defaults here: cursor is the only other selection field
        // set, and offsetX and offsetY stay 0.
        this.screenState = state;
        this.cursor = 0;
        this.active = true;
        this.confirmState = 200;
        BattleField.eventTick = 6;
    }
    
    public Action(int state, int offsetX, int offsetY) {
        super(4);
        this.pendingMessage = "";
        this.scrollY = 0;
        this.xOffsets = new int[]{13, 11, 10, 9, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 1, 1, 2, 3, 3, 2, 2, 1, 1, 0, 0};
        this.xOffsetsB = new int[]{0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 1, 2, 3};
        this.hoverIndex = -1;
        this.choice = -1;
        this.colorFrame = Canvas.rgb(76, 58, 50);
        this.colorFill = Canvas.rgb(255, 242, 220);
        this.colorGreen = Canvas.rgb(42, 98, 4);
        this.colorDeepGreen = Canvas.rgb(76, 126, 66);
        this.colorNavy = Canvas.rgb(33, 36, 51);
        this.colorScore = Canvas.rgb(99, 101, 112);
        this.colorAlert = Canvas.rgb(210, 0, 0);
        this.confirmState = 0;
        this.delay = 0;
        this.screenState = state;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.cursor = 0;
        this.active = true;
        this.confirmState = 200;
        BattleField.eventTick = 6;
    }
    
    public static Action createForAction(int count) {
        // A 16 passed to the constructor becomes screenState, and the action count is stored
        // separately.
        Action scr = new Action(16);
        scr.actionCount = count;
        return scr;
    }
    
    public static Action createMessage(int stage, String str) {
        return createMessage(stage, str, -1, -1);
    }
    
    /**
     * Builds a message screen from a tab-separated stage string. Field 1 gives the data mode,
     * field 2 the count, field 3 the item count, and every later field is one label page. If modeOverride or
     * countOverride is -1, the parsed mode or count is kept; any other value overrides it.
     */
    public static Action createMessage(int stage, String str, int modeOverride, int countOverride) {
        // If str is non-null, it is formatted into the stage template first. A null str leaves the
        // template text unchanged.
        String template = MainGame.talkMessages[stage];
        if (str != null) {
            template = StringCodec.format(template, str);
        }
        // The text needs at least five fields. Fields 1 to 3 must parse as ints, or parseInt
        // throws NumberFormatException. At least one label must follow, because pageTexts[index] is
        // shown straight away.
        String[] texts = StringCodec.split(template, "\t", true, false);
        int mode = Integer.parseInt(texts[1]);
        int count = Integer.parseInt(texts[2]);
        if (modeOverride != -1) {
            mode = modeOverride;
        }
        if (countOverride != -1) {
            count = countOverride;
        }
        Action scr = new Action();
        scr.dialogText = str;
        scr.screenState = 0;
        scr.offsetX = 0;
        scr.offsetY = 0;
        scr.cursor = 0;
        scr.dataMode = mode;
        scr.count = count;
        scr.nextStage = Integer.parseInt(texts[3]);
        // Labels are fields 4 and up. For example, 7 fields give 3 labels, copied from index 4.
        scr.pageTexts = new String[texts.length - 4];
        System.arraycopy(texts, 4, scr.pageTexts, 0, texts.length - 4);
        // index is the label page being shown, so it must stay below pageTexts.length.
        scr.index = 0;
        scr.dialogWindow = new MessageWindow(true);
        scr.dialogWindow.setSize(172.0f, 60.0f);
        // The wait time reuses defaultGold (3000), so changing defaultGold also changes how long
        // this window waits.
        scr.dialogWindow.setDuration(defaultGold);
        scr.dialogWindow.setColor(Canvas.rgb(37, 35, 54));
        scr.dialogWindow.setPadding(4);
        scr.dialogWindow.setText(scr.pageTexts[scr.index]);
        return scr;
    }
    
    // Keeps the cursor inside the list and the five visible rows around the cursor.
    private void clampScroll(Vector list) {
        // A cursor past the end wraps to the first row instead of stopping at the last one.
        if (this.cursor >= list.size()) {
            this.cursor = 0;
        }
        if (this.scrollOffset > this.cursor) {
            this.scrollOffset = this.cursor;
        }
        // Scrolls down so the cursor becomes the bottom of the five visible rows. For example,
        // cursor 8 with scrollOffset 2 gives 2+5<=8, so scrollOffset becomes 4 and rows 4 to 8 are
        // shown.
        if (this.scrollOffset + 5 <= this.cursor) {
            this.scrollOffset = (this.cursor - 5) + 1;
        }
        // Short lists pin the window to the end without going negative. For example, a 7-item list
        // allows a scrollOffset of at most 2. A list of 5 or fewer items always gets scrollOffset 0.
        if (this.scrollOffset > list.size() - 5) {
            this.scrollOffset = MainGame.maxInt(list.size() - 5, 0);
            this.cursor = MainGame.clampInt(this.cursor, 0, list.size() - 1);
        }
    }
    
    
    public static void drawBox(Canvas canvas, int x, int y) {
        drawBox(canvas, x, y, Canvas.rgb(196, 236, 169), Canvas.rgb(204, 204, 204));
    }
    
    public static void drawClippedIcon(Canvas canvas, int x, int y, int sprite) {
        // The clip limits the panel to a 15x14 window at (x, y). The panel itself is drawn offset
        // by (+8, +21), so only part of it shows. resetClip must follow, or later drawing stays
        // clipped.
        canvas.clipRect(x, y, 15.0F, 14.0F);
        // This changes BattleField's shared cursor state before the draw, so it affects whatever
        // reads that cursor next.
        BattleField.setMainCursor(0, sprite, 0, 1, 0);
        BattleField.drawPanel(canvas, x + 8, y + 21);
        canvas.resetClip();
    }
    
    public static void drawBox(Canvas canvas, int x, int y, int fill, int border) {
        canvas.setColor(fill);
        // The fill is 16x16 but the outline is 15x15, so the border's right and bottom edges land
        // on the last filled pixel instead of one pixel outside it.
        canvas.fillRect(x, y, 16.0F, 16.0F);
        canvas.setColor(border);
        canvas.drawRect(x, y, 15.0F, 15.0F);
    }
    
    // Picks the sprite, image and frame for a character type (type) in a given state (state).
    public static void drawCharacter(Canvas canvas, int x, int y, int type, int state, int frameBase, int tick) {
        int frame = 0;
        int spriteId = 0;
        int imageId = 0;
        if (type == 0) {
            frame = frameBase + 0;
            spriteId = 31;
            imageId = 126;
        } else if (type == 1) {
            if (state == 0) {
                frame = 0;
            } else if (state == 2) {
                // Alternates frame 0 and 2 every 6 ticks. For example, tick=7 gives (7%12)/6*2 = 2,
                // and tick=13 gives 0.
                frame = ((tick % 12) / 6) * 2;
            } else if (state == 1) {
                // Alternates frame 4 and 6 every 4 ticks. For example, tick=5 gives (5%8)/4*2+4 = 6.
                frame = (((tick % 8) / 4) * 2) + 4;
            } else if (state == 3) {
                frame = 8;
            }
            frame += frameBase;
            spriteId = 31;
            imageId = 172;
        } else if (type == 2) {
            if (state == 0) {
                frame = 0;
            } else if (state == 2) {
                frame = ((tick % 12) / 6) * 2;
            } else if (state == 1) {
                frame = (((tick % 8) / 4) * 2) + 4;
            } else if (state == 3) {
                frame = 8;
            }
            frame += frameBase;
            spriteId = 46;
            imageId = 171;
        } else if (type == 3) {
            frame = frameBase + 0;
            spriteId = 38;
            imageId = 173;
        } else if (type == 4) {
            if (state == 0) {
                frame = 0;
            } else if (state == 1) {
                frame = (((tick % 8) / 4) * 2) + 4;
            } else if (state == 3) {
                frame = 2;
            } else if (state == 4) {
                // This is a 16-tick cycle in four 4-tick steps, which show frames 0, 8, 0 and 10
                // in turn. For example, tick=6 gives t=1 and frame 8.
                int t = (tick % 16) / 4;
                if (t == 0 || t == 2) {
                    frame = 0;
                } else if (t == 1) {
                    frame = 8;
                } else if (t == 3) {
                    frame = 10;
                }
            }
            frame += frameBase;
            spriteId = 72;
            imageId = 174;
        } else if (type == 5 || type == 6) {
            // Types 5 and 6 share sprite 80 and image 93. They differ only in frame parity: type 5
            // uses odd frames 3, 5 and 7, and type 6 uses even frames 2, 4 and 6. Any other state
            // shows frame 0.
            if (type == 5) {
                if (state == 0) {
                    frame = 3;
                } else if (state == 1) {
                    frame = 5;
                } else if (state == 2) {
                    frame = 7;
                } else {
                    frame = 0;
                }
                spriteId = 80;
                imageId = 93;
            } else if (type == 6) {
                if (state == 0) {
                    frame = 2;
                } else if (state == 1) {
                    frame = 4;
                } else if (state == 2) {
                    frame = 6;
                } else {
                    frame = 0;
                }
                spriteId = 80;
                imageId = 93;
            }
        }
        MainGame game = MainGame.getInstance();
        MainGame.drawSprite(canvas, x, y, game.resources.sprites[spriteId], game.resources.images[imageId], frame);
    }
    
    private static void drawLabel(Canvas canvas, String text, int y) {
        drawLabel(canvas, text, y, true, true);
    }
    
    private static void drawLabel(Canvas canvas, String text, int x, int y, boolean enable, boolean withMarker) {
        Font font = canvas.getFont();
        int w = font.stringWidth(text);
        MainGame game = MainGame.getInstance();
        if (enable) {
            canvas.setColor(colorOrange);
            // The box is centred on x and is 16 px wider than the text. For example, a text width
            // of 40 gives a left edge of x-28 and a width of 56.
            canvas.fillRect(x - (w + 16) / 2, y, w + 16, 16.0F);
        }
        canvas.setColor(colorBrown);
        // Anchor 2 is passed so the text is positioned against the same x the box is centred on.
        canvas.drawString(text, x, y + 2, 2);
        if (withMarker) {
            Sprite marker = game.resources.sprites[21];
            // The marker sprite sits 4 px left of the box edge, vertically near its middle (y+9).
            marker.draw(canvas, x - (w + 16) / 2 - 4, y + 9, game.resources.images);
        }
    }
    
    private static void drawLabel(Canvas canvas, String text, int x, int y, boolean enable, boolean withMarker, int mode) {
        drawLabel(canvas, text, x, y, enable, withMarker, mode, null);
    }
    
    private static void drawLabel(Canvas canvas, String text, int x, int y, boolean enable, boolean withMarker, int mode, SpriteHint hint) {
        Font font = canvas.getFont();
        int w = font.stringWidth(text);
        MainGame game = MainGame.getInstance();
        if (enable) {
            canvas.setColor(colorOrange);
            canvas.fillRect(x - (w + 16) / 2, y, w + 16, 16.0F);
        }
        // The hint area is the label box grown by the buttonOffsets2 row for mode. Every row adds
        // 20 px on each side. mode must be 0 to 5, or the lookup throws. The event id is 0x020000
        // ORed with mode.
        BoardScene.drawSpriteWithHint(canvas, 3, buttonOffsets2[mode][0] + (x - (w + 16) / 2), y + buttonOffsets2[mode][1], buttonOffsets2[mode][2] + (w + 16), buttonOffsets2[mode][3] + 16, 0x020000 | mode, hint);
        canvas.setColor(colorBrown);
        canvas.drawString(text, x, y + 2, 2);
        if (withMarker) {
            Sprite marker = game.resources.sprites[21];
            marker.draw(canvas, x - (w + 16) / 2 - 4, y + 9, game.resources.images);
        }
    }

  public static int sessionCount;
  public int        animFrame;
  public int        amount;
  public String     resultText;
  public BattleUnit unit;
  public int        currentPage;
  private BattleField    session;
  private int[][] entries2;
  private static int baseOffset = columnShift;
	public static int columnCount;
	public Vector activeEntries;
	public Enemy player;
	public Battler bonusInfo;
	public Hero career;
	public BattleUnit context;
	public Skill appearance;
	public Facility armorRef;
	public boolean confirmed;
   public static int timer;
   private static final int[] POINTER_FRAME_IDS = new int[3];
   private static final int[] POINTER_IMAGE_IDS = new int[3];
    public static int lastCursor;
    public static int lastPage;
    public int counter;
    private int[] itemIds;
    public long time;
    public int subState;
    public boolean waiting;
    /**
     * Starts at -1, so neither the cheer nor the regret balloon shows until a result of 0 or 1 is
     * set.
     */
    public int outcome = -1;
    public int frameCount = 0;
	public static final int COLOR_TEXT = colorBrown;
	public static final int COLOR_ALERT = colorRed;
	public static final int COLOR_INFO = colorBlue;
	public static final int COLOR_CURSOR = colorOrange;
	public static final int COLOR_DISABLED = colorGray;
	public int potStep;
    public static int bonusIndex;
    public static final int[] BTN_OFS = buttonOffsets;
    public static final int[] BAR_OFS = barOffsets;
    public Spell buildingData;
    public Tool eventData;
    public int screenMode;
	public Vector[] categoryLists;
	public MagicItem selected;
	public int firstPickId;
	public int secondPickId;
	public Card2 facility;
	public Warrior character;
	public Amulet equipment;
	public static int menuMode;
	public static int menuCursor;
	public static final int[] layoutSizes = {
		75, 75, 45, 45, 65, 45, 65, 9999
	};
	private Action cancelPanel;
	private Action confirmPanel;
	private String dialogText;
	public int kind;
	public int level;
	public boolean nameEdited;
	public int result = 0;
	public boolean enabled;
    public Charm armorSlot;
    // Number of frames each phase lasts
    public static final int maxClockCount[] = layoutSizes;
    public int index;
    private static final int FLAG_LEFT = 0x00020000; // Arrow left
    private static final int FLAG_RIGHT = 0x00080000; // Arrow right
    private static final int FLAG_FIRE = 0x00040000; // Action key
    private static final int FLAG_CANCEL = 0x00010000; // Cancel
    private static final int FLAG_CONFIRM = 0x00100000; // Enter
    public int step = 0;
	public static final int TEXT_COLOR = colorBrown;
	public static final int ALERT_COLOR = colorRed;
	public static final int LABEL_COLOR = colorBlue;
	public static final int CURSOR_COLOR = colorOrange;
	public static final int[] STORY_STEPS = phaseStarts;
	public static final int[] FACILITY_STEPS = introSteps;
	public static final int[] RECOMMEND_STEPS = introSteps;
	public Card logData;
    public static int sharedIndex;
    public static int sharedMode;
    public long totalEarnings;
	private int drawStep;
    private String[] itemNames;
    private String currentStep = "";
    public int firstParam;
    public int secondParam;
    public int thirdParam;
   public static int sharedValue;
   protected static final String[] OPTION_LABELS = optionLabels;
   protected static final int[] OPTION_KEYS = bonusTable;
   protected static final boolean[] OPTION_INVERTED = settingToggles;
   protected static final int[] OPTION_COUNTS = columnOffsets;
   protected static final String[] ALT_OPTION_LABELS = altOptionLabels;
   protected static final int[] ALT_OPTION_KEYS = altOptionKeys;
   protected static final boolean[] ALT_OPTION_INVERTED = altOptionToggles;
   protected static final int[] ALT_OPTION_COUNTS = altOptionCounts;
   public static final int[] 坐标 = rowSlots;
   public static final int[] 消息坐标 = iconGaps;
   public static final int[] 血坐标 = barSizes;
   public static final int[] DEPART_STEPS = frameSpans;
   public static final int[] 血范围 = frameTotals;
   private static int 心线距离 = columnShift;
   private int tickCount;
   private Action nextPanel;
   private Action addMemberPanel;
   private int nextStage;
   private int pendingSound;
   private int saveStep;
   public int auxCount;
   public boolean auxFlag;

    /** gameState under the name the list screens (states 37 to 45) use. */
    private final MainGame game = MainGame.getInstance();
    /** gameState under the name the roster and equipment screens use. */
    private final MainGame mainGame = MainGame.getInstance();
    /** Rows of the roll-call layout, read by performAction as spriteLayout. */
    private static final int[][] POSITIONS = spriteLayout;
    /** Set and read by FrameLimiter between frames. */
    public int stepA;
    public int kills;
    public int pauseTicks;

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
    String name = (label == null) ? game.player.names[0] : label;
    String text = StringCodec.format(game.messageTemplates[type], name);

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
    int menuHeight = entries2.length * 28 + 5;

    // Column widths depend on the screen layout.
    if (Language.isCompact()) {
      for (int j = 0; j < activeWidths.length; ++j) {
        activeWidths[j] = columnWidths[0][j];
      }
    } else {
      for (int j = 0; j < activeWidths.length; ++j) {
        activeWidths[j] = columnWidths[1][j];
      }
    }

    int[] margins = {20, 6, 0};
    int menuWidth = activeWidths[column];
    Language.isCompact();
    BoardScene board = BoardScene.getInstance();
    // If the panel would run past the right or bottom edge of the board, the shift is the negative
    // overshoot, which pulls the panel back inside. Otherwise it stays at 0.
    int shiftX = (canvas.getTranslateX() + menuWidth > board.getPercentX())
                    ? (board.getPercentX() - menuWidth - canvas.getTranslateX()) : 0;
    int shiftY = (canvas.getTranslateY() + menuHeight > board.getPercentY())
                    ? (board.getPercentY() - menuHeight - canvas.getTranslateY()) : 0;
    Scene current = controller.currentScene();
    // The cast is safe only because a scene of kind 4 is assumed to be an Action. The &&
    // short-circuits, so the cast is never reached for other kinds.
    boolean selected = current.getTypeId() == 4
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

      if (Language.isCompact()) {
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
        BoardScene.drawSprite(canvas, 8, shiftX, shiftY + row * 28, menuWidth, 28,
                 0x20000 | row);
      } else if (screenState != 3) {
        BoardScene.drawSprite(canvas, 9, shiftX, shiftY + row * 28, menuWidth, 28,
                 0x20000 | row);
      }

      int textX = shiftX + 10;
      if (column == 0) textX += 10;
      int textY = shiftY + 7 + row * 28;

      int labelX;
      if (screenState == 3) {
        labelX = textX + 8;
        if (Language.isWide()) labelX -= 2;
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
          if (textWidth > menuWidth - 10) needSmaller = true;
        }
        if (needSmaller) setFontSize(canvas, 11);
        canvas.drawString(buildingNames[entry[0]], labelX, textY + 2);
        if (needSmaller) resetFont(canvas);
      }

      if (animFrame >= 3) {
        if (screenState == 3) {
          int kind = entry[0];
          int extra = 0;
          if (Language.isWide()) extra = baseOffset;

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
              if (Language.isCompact()) {
                canvas.drawImage(gameState.mainSprites.images[148], 30 + textX - 3 + extra, textY + 7 + 2);
              } else {
                canvas.drawImage(gameState.mainSprites.images[148], 30 + textX - 3 - 3 + extra, textY + 7 + 2);
              }
            }
          }
          if (kind == 2) {
            if (this.session.isFlagSet(16)
                    && (BattleField.hasTargetEnemy()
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
          if (Language.isWide()) extra = 6;
          if (kind == 7 && BattleField.hasTriggered() && !this.session.hasActiveTask()) {
            canvas.drawImage(gameState.mainSprites.images[147], textX + 58 + extra, textY + 7 + 2);
          }
          if (kind == 9 && BattleField.hasPendingCollect()) {
            if (Language.isCompact()) {
              canvas.drawImage(gameState.mainSprites.images[148], textX + 58 + extra, textY + 7 + 2);
            } else {
              canvas.drawImage(gameState.mainSprites.images[148], textX + 58 - 3 + extra, textY + 7 + 2);
            }
          }
        } else if (screenState == 7) {
          int kind = entry[0];
          int extra = 0;
          if (Language.isWide()) extra = 6;
          if (kind == 11 && (BattleField.hasTargetEnemy() || this.session.hasPendingTarget())) {
            canvas.drawImage(gameState.mainSprites.images[147], textX + 58 + extra, textY + 7 + 2);
          }
          if (kind == 12 && BattleField.canUpgrade()) {
            canvas.drawImage(gameState.mainSprites.images[147], textX + 58 + extra, textY + 7 + 2);
          }
        } else if (screenState == 9) {
          int kind = entry[0];
          int extra = 0;
          if (Language.isWide()) extra = 6;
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
              if (Language.isWide()) offset = baseOffset;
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
          if (canvas.getTranslateX() + shiftX < 120) {
            gameState.mainSprites.frames[22].draw(canvas, shift + (shiftX + menuWidth + 2),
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
               display.getWidth() - canvas.getTranslateX(),
               display.getHeight() - canvas.getTranslateY());
    }

    // Slides the side panel in from the right edge by 58 px over animFrame 0–3.
    int panelX = MathUtil.interpolateInt(
      animFrame, 0, 3, display.getWidth(), display.getWidth() - 58, true
    );
    int base = 18;
    // In phase 1 the side rows start one row lower, at 36 instead of 18.
    if (this.session.hasActiveTask()
            && this.session.activeNode.getStatus().phase == 1) {
      base = 18 * 2;
    }

    for (int row = 0; row < 4; ++row) {
      if (this.session.hasActiveTask()) {
        int rowY = base + row * 18;
        canvas.drawRegion(gameState.mainSprites.images[86], panelX, rowY, 0, 0, 58, 18);

        if (animFrame >= 3) {
          if (row == 0) {
            int heroIndex = 0;
            Battler firstUnit = null;
            int count = 0;
            // When there are no units, this falls back to hero 0 and a count of 0, so heroes[0]
            // must always exist.
            if (this.gameState.units.size() > 0) {
              firstUnit = (Battler) this.gameState.units.elementAt(0);
              heroIndex = firstUnit.heroIndex;
              count = this.gameState.units.size();
            }
            Hero hero = this.gameState.heroes[heroIndex];
            int cx = panelX + 7;
            int cy = rowY + 0 + 1 + 2;
            drawSlot(canvas, cx - 1, cy - 2);
            drawIcon(canvas, cx - 1, cy - 1,
                     hero.getCurrentSkill().getValue(hero));
            this.gameState.drawUnitCount(canvas, panelX + 51 + 3 + 1,
                     rowY + 1 + 2 + 2, count);
          } else if (row == 1) {
            MainGame.drawFrame(canvas, panelX + 3 + 3 + 1 - 1,
                     rowY + 1 + 0, gameState.mainSprites.frames[44],
                     gameState.mainSprites.images[31], 3);
            this.gameState.drawItemCount(canvas, panelX + 51 + 3 + 1,
                     rowY + 1 + 2 + 2,
                     this.gameState.heldItemCount());
          } else if (row == 2) {
            drawSymbol(canvas, panelX + 3 + 3 + 1 - 1, rowY + 1 + 0, 9, 5);
            int buildingCount = 0;
            for (int k = 0; k < this.session.buildings.size(); ++k) {
              BattleUnit building = (BattleUnit) this.session.buildings.elementAt(k);
              // Counts the buildings whose spec category is 12.
              buildingCount = building.getRegion().category == 12 ? buildingCount + 1 : buildingCount;
            }
            this.gameState.drawNumber(canvas, 12, buildingCount, panelX + 51 + 3 + 1,
                     rowY + 1 + 2 + 2, 0, 4);
          } else if (row == 3) {
            int cx = panelX + 3 + 3 + 1 - 1;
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

  public static void drawHeader(Canvas canvas, int x, int y, int sprite) {
    // Clips to the 15×14 icon area, starting 1 px above y. This keeps the panel drawn at its
    // offset from spilling outside that area.
    canvas.clipRect(x, y - 1, 14.0F + 1.0F, 13.0F + 1.0F);
    BattleField.setMainCursor(0, sprite, 0, 1, 0);
    BattleField.drawPanel(canvas, x + 0 + 8, y + 2 + 15 + 4);
    canvas.restoreClip();
  }

  public static void drawItemIcon(Canvas canvas, int x, int y, int index, int sub) {
    MainGame game = MainGame.getInstance();
    Card card = game.monsters[index];
    // Each card kind owns 4 consecutive frames, chosen by sub, and 30 consecutive images, chosen
    // by row. For example, kind 2, row 5 and sub 1 give frame 9 and image 65.
    int frame = card.kind * 4 + 0 + sub;
    int imageBase = card.kind * 30;
    int image = card.row + imageBase;
    MainGame.drawFrame(canvas, x, y, game.cardSprites.frames[frame], game.cardSprites.images[image], 0);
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

	// Draws the recruiting, participant, quest and result panels for the current screen state.
	private void drawPanel(Canvas canvas) {
		Font font = canvas.getFont();
		if (this.screenState == 23) {
			this.gameState.drawTitleWindow(canvas, 222, 170, "寻求！冒险者");
			this.gameState.drawInnerBox(canvas, 15, 139, 224, 202);
			Facility facility = this.player.getDefinition();
			canvas.drawImage(this.gameState.sceneImages.images[0], 30.0F, 67.0F);
			canvas.setColor(colorBlue);
			canvas.drawString("费用", 46.0F, 164.0F);
			if (this.gameState.canAfford(facility.workers)) {
				this.gameState.drawMoney(canvas, 194, 165, (long) facility.workers, 15);
			} else {
				this.gameState.drawMoney(canvas, 194, 165, (long) facility.workers, 19);
			}

			this.drawLabel(canvas, "募集冒险者", 184);
		} else if (this.screenState == 24) {
			this.gameState.drawTitleWindow(canvas, 222, 170, "寻求！冒险者");
			this.gameState.drawInnerBox(canvas, 15, 139, 224, 202);
			canvas.drawImage(this.gameState.sceneImages.images[0], 30.0F, 67.0F);
			int x = 0;
			int y = 0;
			// Clip to the scene picture so walkers entering from x 220 and leaving past x 20 are
			// cut at its edges.
			canvas.setClip(30.0F, 67.0F, 180.0F, 80.0F);

			for (int index = 0; index < this.entries.size(); ++index) {
				// [0] hero index, [1] walk progress, [2] balloon message or -1
				int[] arrival = (int[]) this.entries.elementAt(index);
				// Only entries whose progress lies in [0, last capacity limit) are drawn, so
				// negative values can hold a hero back before entry and 130 or more hides one that
				// has left.
				if (arrival[1] >= 0 && arrival[1] < capacityLimits[capacityLimits.length - 1]) {
					if (arrival[1] < capacityLimits[0]) {
						// Arrival walk, first leg: progress 0..80 moves the hero left from x 220
						// to 80 along y 142; the final true argument is assumed to clamp.
						x = MathUtil.interpolateInt(arrival[1], 0, capacityLimits[0], 220, 80, true);
						y = 142;
					} else if (arrival[1] < capacityLimits[1]) {
						// Second leg: progress 80..110 climbs diagonally from (80,142) to
						// (61,121).
						x = MathUtil.interpolateInt(arrival[1], capacityLimits[0], capacityLimits[1], 80, 61, true);
						y = MathUtil.interpolateInt(arrival[1], capacityLimits[0], capacityLimits[1], 142, 121,
								true);
					} else if (arrival[1] < capacityLimits[2]) {
						// Third leg: progress 110..130 walks from x 61 to 20 at y 121; at 130 or
						// more, or below 0, the hero is not drawn.
						x = MathUtil.interpolateInt(arrival[1], capacityLimits[1], capacityLimits[2], 61, 20, true);
						y = 121;
					}

					Hero hero = this.gameState.heroes[arrival[0]];
					Warrior warrior = hero.getWarrior();
					Skill skill = hero.getSkill();
					// Pose steps every 4 frames through 4 poses: animFrame 0..3 gives 0, 4..7
					// gives 1, and so on, repeating every 16 frames.
					int pose = this.animFrame % 16 / 4;
					BattleField.setMainCursor(0, skill.getSpriteIndex(hero), pose, 2, this.animFrame);
					BattleField.drawSelectedCell(canvas, x, y, warrior.sprite, pose);
					// The balloon only shows while progress is in [20, 55), i.e. 60 to 25 steps
					// before the first leg ends, and only when a message index is set.
					if (arrival[2] != -1 && arrival[1] >= capacityLimits[0] - 60
							&& arrival[1] < capacityLimits[0] - 25) {
						this.gameState.drawBalloon(canvas, BattleField.cardMessages[arrival[2]], x, y - 45);
					}
				}
			}

			// Redrawn after the walkers so this piece of the scene image sits in front of them.
			canvas.drawImageRegion(this.gameState.sceneImages.images[0], 30.0F, 105.0F, 0, 38, 19, 22);
			canvas.resetClip();
			// The first active entry is the hero shown in the detail strip; with none, only the
			// total count is drawn.
			if (this.activeEntries.size() > 0) {
				Hero hero = (Hero) this.activeEntries.elementAt(0);
				Warrior warrior = hero.getWarrior();
				Skill skill = hero.getSkill();
				int pose = this.animFrame % 16 / 4;
				BattleField.setMainCursor(0, skill.getSpriteIndex(hero), pose, 1, this.animFrame);
				BattleField.drawSelectedCell(canvas, 48, 183, warrior.sprite, pose);
				canvas.setColor(colorBrown);
				canvas.drawStringAligned(ralrarex.android.resource2.Language.shortenName(hero.getName()), 69.0F, 191.0F,
						2);
				canvas.drawImage(this.gameState.commonImages.images[38], 71.0F, 174.0F);
				// Level 10 shows an image in place of a number.
				if (hero.getLevel() == 10) {
					canvas.drawImage(this.gameState.commonImages.images[129], 90.0F, 176.0F);
				} else {
					this.gameState.drawNumber(canvas, 12, hero.getLevel(), 105, 174, 0, 4);
				}

				this.gameState.drawPointInfo(canvas, hero.skillPoints);
			}

			this.gameState.drawNumber(canvas, 10, columnCount, 188, 174, 0, 4);
			canvas.setColor(colorBrown);
			canvas.drawString("合计", 132.0F, 175.0F);
			canvas.drawString("人", 190.0F, 175.0F);
			BoardScene.createSprite(5, 20, SpriteHint.of(2));
		} else if (this.screenState == 25 || this.screenState == 26) {
			this.gameState.drawTitleWindow(canvas, 220, 168, "参加者名单");
			this.gameState.drawInnerBox(canvas, 17, 74, 219, 184);
			canvas.setColor(colorBrown);
			canvas.drawStringAligned(formatText("<0>名参加", this.session.partyIds.size()), 74.0F, 69.0F, 2);
			if (this.tabIndex == 0) {
				canvas.drawImage(this.gameState.commonImages.images[38], 140.0F, 70.0F);
				canvas.drawStringAligned("加油", 191.0F, 69.0F, 2);
			}

			// Shows at most 5 rows, starting at scrollOffset, each 19 px apart from y 97.
			for (int row = this.scrollOffset; row < this.entries.size(); ++row) {
				int line = row - this.scrollOffset;
				if (line >= 5) {
					break;
				}

				int y = line * 19 + 97;
				int heroIndex = (Integer) this.entries.elementAt(row);
				// The touch id carries the absolute row in its low bits under the 0x20000 flag.
				BoardScene.drawSprite(canvas, 11, 10, y, 230, 16, 0x20000 | row);
				// -1 marks the row for adding another participant
				if (heroIndex == -1) {
					canvas.setColor(colorBrown);
					canvas.drawString("追加参加委托", 29.0F, y);
					if (row == this.cursor) {
						this.gameState.commonImages.frames[21].draw(canvas, 21.0F, y + 8,
								this.gameState.commonImages.images);
					}
				} else {
					Hero hero = this.gameState.heroes[heroIndex];
					Skill skill = this.gameState.skills[hero.currentSkill];
					this.drawSlot(canvas, 29, y - 2);
					this.drawClippedIcon(canvas, 29, y - 1 + 1, skill.getSpriteIndex(hero));
					if (row == this.cursor) {
						this.gameState.commonImages.frames[21].draw(canvas, 21.0F, y + 8,
								this.gameState.commonImages.images);
					}

					canvas.setColor(colorBrown);
					canvas.drawString(ralrarex.android.resource2.Language.shortenName(hero.getName()), 48.0F, y);
					if (hero.getLevel() == 10) {
						canvas.drawImage(this.gameState.commonImages.images[129], 140.0F, y + 2);
					} else {
						this.gameState.drawNumber(canvas, 11, hero.getLevel(), 155, y, 0, 4);
					}

					this.gameState.drawNumber(canvas, 12, hero.cheerCount, 207, y, 0, 4);
				}
			}

			MainGame game = this.gameState;
			int firstRow = this.scrollOffset;
			MainGame.drawScrollBar(canvas, 221, 85, 111, this.entries.size() - 1, 5);
			canvas.setColor(colorBrown);
			// State 26 shares the list with 25 but replaces the start prompt with the running
			// quest's title when the session is active. It returns early so the prompt is not
			// drawn.
			if (this.screenState == 26) {
				if (this.session.isActive()) {
					canvas.drawStringAligned(
							formatTextWith("<0>实施中", this.session.activeNode.getDefinition().getName()), 120.0F,
							200.0F, 2);
				}
				return;
			}

			canvas.drawStringAligned("点[开始]出发！", 120.0F, 200.0F, 2);
		} else if (this.screenState == 27) {
			this.gameState.drawTitleWindow(canvas, 220, 168, formatText("参加委托 <0>/2", this.tabIndex + 1));
			this.gameState.drawInnerBox(canvas, 17, 74, 219, 184);
			this.drawPanel(canvas, 220, 168);
			if (this.tabIndex == 0) {
				canvas.setColor(colorBrown);
				canvas.drawString("姓名", 30.0F, 69.0F);
				canvas.drawStringAligned("参加费用", 184.0F, 69.0F, 2);
				canvas.drawImage(this.gameState.commonImages.images[38], 129.0F, 70.0F);
			} else if (this.tabIndex == 1) {
				for (int stat = 0; stat < Hero.COMBAT_NAMES.length; ++stat) {
					this.drawCategoryIcon(canvas, stat * 36 + 53, 67, 8, stat);
				}

				this.drawCategoryIcon(canvas, 199, 67, 6, 1);
			}

			for (int row = this.scrollOffset; row < this.entries.size(); ++row) {
				int line = row - this.scrollOffset;
				if (line >= 5) {
					break;
				}

				int y = line * 19 + 97;
				int heroIndex = (Integer) this.entries.elementAt(row);
				if (row == this.cursor) {
					canvas.setColor(colorOrange);
					canvas.fillRect(23.0F, y - 2, 191.0F, 16.0F);
				}

				BoardScene.drawSpriteWithHint(canvas, 11, 23, y - 2, 191, 16, 0x20000 | row,
						SpriteHint.of(16).withMargin(29, 29, 0, 0));
				Hero hero = this.gameState.heroes[heroIndex];
				Skill skill = this.gameState.skills[hero.currentSkill];
				this.drawSlot(canvas, 29, y - 2);
				this.drawIcon(canvas, 29, y - 1, skill.getSpriteIndex(hero));
				if (row == this.cursor) {
					this.gameState.commonImages.frames[21].draw(canvas, 21.0F, y + 8,
							this.gameState.commonImages.images);
				}

				if (this.tabIndex == 0) {
					canvas.setColor(colorBrown);
					canvas.drawString(ralrarex.android.resource2.Language.shortenName(hero.getName()), 48.0F, y);
					if (hero.getLevel() == 10) {
						canvas.drawImage(this.gameState.commonImages.images[129], 130.0F, y + 2);
					} else {
						this.gameState.drawNumber(canvas, 11, hero.getLevel(), 145, y, 0, 4);
					}

					// The fee is drawn in style 15 when affordable and in style 19 when it is not.
					if (this.gameState.canAfford(hero.power)) {
						this.gameState.drawMoney(canvas, 212, y + 1, (long) hero.power, 15);
					} else {
						this.gameState.drawMoney(canvas, 212, y + 1, (long) hero.power, 19);
					}
				} else if (this.tabIndex == 1) {
					for (int stat = 0; stat < Hero.COMBAT_NAMES.length; ++stat) {
						this.gameState.drawNumber(canvas, 15, hero.finalStats[stat], stat * 36 + 80, y + 1 + 1, 0,
								4);
					}

					this.gameState.drawNumber(canvas, 12, hero.skillPoints, 211, y + 1, 0, 4);
				}
			}

			MainGame game = this.gameState;
			int firstRow = this.scrollOffset;
			MainGame.drawScrollBar(canvas, 221, 85, 111, this.entries.size() - 1, 5);
			canvas.setColor(colorBrown);
			canvas.drawStringAligned("请选择冒险者", 120.0F, 200.0F, 2);
		} else if (this.screenState == 28) {
			this.gameState.drawTitleWindow(canvas, 222, 170, "任务开始");
			this.gameState.drawInnerBox(canvas, 15, 139, 224, 202);
			Facility armor = this.armorRef;
			canvas.drawImageRegion(this.gameState.commonImages.images[39], 30.0F, 66.0F, 0, 0, 93, 82);
			canvas.drawImageRegion(this.gameState.commonImages.images[39], 109.0F, 66.0F, 1, 0, 91, 82);
			canvas.drawImageRegion(this.gameState.commonImages.images[39], 189.0F, 66.0F, 1, 0, 20, 82);
			canvas.setColor(Canvas.rgb(148, 148, 148));
			canvas.drawRect(30.0F, 66.0F, 179.0F, 81.0F);
			canvas.setClip(30.0F, 66.0F, 180.0F, 82.0F);
			// The party spreads wider as it grows: 3 members span x 80..160 and 10 span 50..190.
			// Sizes in between are interpolated.
			int leftX = MathUtil.interpolateInt(this.session.partyIds.size(), 3, 10, 80, 50, true);
			int rightX = MathUtil.interpolateInt(this.session.partyIds.size(), 3, 10, 160, 190, true);

			for (int index = 0; index < this.session.partyIds.size(); ++index) {
				int heroIndex = (Integer) this.session.partyIds.elementAt(index);
				Hero hero = this.gameState.heroes[heroIndex];
				// Members are spaced evenly between leftX and rightX. With a single member the
				// range 0..0 is degenerate, so its x depends on how interpolateInt handles that
				// case.
				int baseX = MathUtil.interpolateInt(index, 0, this.session.partyIds.size() - 1, leftX, rightX, true);
				int offsetX = 0;
				int motion = 0;
				int pose = this.frame % 16 / 4;
				// On departure the party pauses in set poses, then walks off to the left
				if (this.tabIndex != 0 && this.tabIndex == 1 && this.animFrame >= frameSpans[0]) {
					if (this.animFrame < frameSpans[1]) {
						int step = this.animFrame - frameSpans[0];
						// Steps 0..5, 10..15 and 20..33 hold motion 4 with pose 0. The gaps 6..9
						// and 16..19, and steps 34 and up, keep the default motion and pose.
						if (step < frameOffsets[0]) {
							motion = 4;
							pose = 0;
						} else if (step >= frameOffsets[1]) {
							if (step < frameOffsets[2]) {
								motion = 4;
								pose = 0;
							} else if (step >= frameOffsets[3]) {
								if (step < frameOffsets[4]) {
									motion = 4;
									pose = 0;
								} else {
									int[] offsets = frameOffsets;
								}
							}
						}
					} else if (this.animFrame >= frameSpans[2]) {
						// Between frameSpans[2] (50) and frameSpans[3] (90) the party slides from
						// 0 to -180 px. Frames 40..49 leave the offset at 0.
						offsetX = MathUtil.interpolateInt(this.animFrame, frameSpans[2], frameSpans[3], 0, -180,
								true);
					}
				}

				MainGame game = this.gameState;
				MainGame.drawPart(canvas, baseX + offsetX, 134, this.gameState.commonImages.frames[25],
						this.gameState.commonImages.images[3], 0);
				BattleField.setMainCursor(motion, hero.getSkill().getSpriteIndex(hero), pose, 2, this.frame);
				BattleField.drawSelectedCell(canvas, baseX + offsetX, 134, hero.equipIds[0], pose);
			}

			canvas.resetClip();
			if (this.tabIndex == 0) {
				// Centres the icon plus mood line: 20 px covers the 16 px icon and spacing.
				// Left-aligning the text at the width's right end follows the alignment flag 4.
				int moodWidth = font.stringWidth(BattleField.moodLines[this.category]) + 20;
				int moodX = 120 - moodWidth / 2;
				this.drawSlot(canvas, moodX - 5, 161);
				canvas.drawImageRegion(this.gameState.commonImages.images[126], moodX - 5, 161.0F, 0, 0, 16, 16);
				int textX = moodWidth / 2 + 120;
				canvas.setColor(colorBrown);
				canvas.drawStringAligned(BattleField.moodLines[this.category], textX, 164.0F, 4);
				if (this.cursor == 0) {
					this.drawTitledText(canvas, "立即开始", 80, 187, true, true);
					this.drawTitledText(canvas, "重新考虑", 160, 187, false, false);
				} else if (this.cursor == 1) {
					this.drawTitledText(canvas, "立即开始", 80, 187, false, false);
					this.drawTitledText(canvas, "重新考虑", 160, 187, true, true);
				}

				// Touch rectangles for the two buttons centred at x 51 and 141, each widened by
				// the 20 px margins in buttonOffsets2.
				for (int button = 0; button < 2; ++button) {
					BoardScene.drawSprite(canvas, 3,
							buttonOffsets2[button][0] + (button * 90 + 51),
							buttonOffsets2[button][1] + 187,
							buttonOffsets2[button][2] + 58,
							buttonOffsets2[button][3] + 16,
							0x20000 | button);
				}
			} else if (this.tabIndex == 1) {
				canvas.setColor(colorBrown);
				canvas.drawStringAligned(armor.shortName(), 120.0F, 165.0F, 2);
				canvas.drawStringAligned("出发！", 120.0F, 185.0F, 2);
				BoardScene.createDefaultSprite(SpriteHint.of(2));
			}
		} else if (this.screenState == 29) {
			MainGame game = MainGame.getInstance();
			Facility facility = this.player.getDefinition();
			MainGame.drawBox(canvas, 17, 40, 219, 60);
			canvas.setColor(colorBrown);
			// Both tiers show the short name. The tier only changes the lower box: a route number
			// for tier 0, and capacity + 1 for tier 1.
			if (facility.tier == 0) {
				canvas.drawStringAligned(facility.shortName(), 120.0F, 56.0F, 2);
			} else if (facility.tier == 1) {
				canvas.drawStringAligned(facility.shortName(), 120.0F, 56.0F, 2);
			}

			MainGame.drawBox(canvas, 17, 150, 219, 200);
			if (facility.tier == 0) {
				MainGame.drawPart(canvas, 44, 184, game.commonImages.frames[27], game.commonImages.images[6], 2);
				game.drawNumber(canvas, 11, this.player.routeId, 66, 172, 0, 4);
			} else if (facility.tier == 1) {
				canvas.drawImage(game.commonImages.images[38], 37.0F, 174.0F);
				game.drawNumber(canvas, 11, facility.capacity + 1, 66, 172, 0, 4);
			}

			canvas.setColor(colorBlue);
			canvas.drawString("费用", 136.0F, 172.0F);
			game.drawMoney(canvas, 208, 173, (long) facility.workers, 15);
			this.drawLabel(canvas, "了解", 190);
		} else if (this.screenState == 30) {
			this.gameState.drawTitleWindow(canvas, 222, 170, "胜利！");
			this.gameState.drawInnerBox(canvas, 15, 139, 224, 202);
			Facility armor = this.armorRef;
			canvas.drawImageRegion(this.gameState.commonImages.images[39], 30.0F, 66.0F, 0, 0, 93, 82);
			canvas.drawImageRegion(this.gameState.commonImages.images[39], 109.0F, 66.0F, 1, 0, 91, 82);
			canvas.drawImageRegion(this.gameState.commonImages.images[39], 189.0F, 66.0F, 1, 0, 20, 82);
			canvas.setColor(Canvas.rgb(148, 148, 148));
			canvas.drawRect(30.0F, 66.0F, 179.0F, 81.0F);
			int value = this.category;
			// Badge width grows by 8 px per digit: the string width divided by 6 gives the digit
			// count, plus 22 px of frame.
			int badgeWidth = canvas.getFont().stringWidth("" + value) / 6 * 8 + 22;
			MainGame game = this.gameState;
			MainGame.drawPart(canvas, 120 - badgeWidth / 2, 74, this.gameState.commonImages.frames[60],
					this.gameState.commonImages.images[50], 0);
			this.gameState.drawNumber(canvas, 12, value, 120 - badgeWidth / 2 + 17 + 5, 73, 0, 1);
			int leftX = MathUtil.interpolateInt(this.session.partyIds.size(), 3, 10, 80, 50, true);
			int rightX = MathUtil.interpolateInt(this.session.partyIds.size(), 3, 10, 160, 190, true);

			for (int index = 0; index < this.session.partyIds.size(); ++index) {
				int heroIndex = (Integer) this.session.partyIds.elementAt(index);
				Hero hero = this.gameState.heroes[heroIndex];
				int baseX = MathUtil.interpolateInt(index, 0, this.session.partyIds.size() - 1, leftX, rightX, true);
				MainGame partGame = this.gameState;
				MainGame.drawPart(canvas, baseX, 134, this.gameState.commonImages.frames[25],
						this.gameState.commonImages.images[3], 0);
				// Each hero stands for 10 frames, then jumps for the rest of the 26-frame cycle
				int jumpPhase = this.frame % 26;
				int jumpOffset = 0;
				int motion;
				if (jumpPhase < 10) {
					motion = 0;
				} else {
					motion = 6;
					jumpOffset = -(int) MathUtil.displacement(8.0F, 16, jumpPhase - 10);
				}

				BattleField.setMainCursor(motion, hero.getSkill().getSpriteIndex(hero), 0, 2, this.frame);
				BattleField.drawSelectedCell(canvas, baseX, jumpOffset + 134, hero.getWarrior().sprite, 0);
			}

			// The text area opens downward from 0 to 48 px high while animFrame runs from 5 to 40.
			// The effect frame appears only once it is fully open at 40.
			canvas.setClip(0.0F, 158.0F, 240.0F, MathUtil.interpolateInt(this.animFrame, 5, 40, 0, 48, true));
			if (this.tabIndex == 0) {
				canvas.setColor(colorBrown);
				canvas.drawStringAligned(armor.displayName(true), 120.0F, 164.0F, 2);
				canvas.drawStringAligned("完成!!", 120.0F, 188.0F, 2);
			} else {
				canvas.setColor(colorBrown);
				canvas.drawStringAligned("因为完成任务", 120.0F, 158.0F, 2);
				canvas.drawStringAligned("街道的人气", 120.0F, 176.0F, 2);
				int popularity = armor.maxLevel;
				// The total width of the number plus its caption lets both be centred on x 120.
				// Digits are drawn 10 px wide each, with a 2 px gap before the text.
				int lineWidth = font.stringWidth("" + popularity) / 6 * 10 + 2 + font.stringWidth("上升了!");
				this.gameState.drawNumber(canvas, 16, popularity, 120 - lineWidth / 2, 194, 0, 1);
				canvas.drawStringAligned("上升了!", 120 - lineWidth / 2 + font.stringWidth("" + popularity) / 6 * 10 + 2,
						194.0F, 1);
			}

			canvas.resetClip();
			if (this.animFrame >= 40) {
				this.drawEffectFrame(canvas);
			}

			BoardScene.createDefaultSprite(SpriteHint.of(2));
		} else if (this.screenState == 31) {
			this.gameState.drawTitleWindow(canvas, 220, 168, "成果");
			this.gameState.drawInnerBox(canvas, 17, 74, 219, 184);
			Facility armor = this.armorRef;
			canvas.setColor(colorBrown);
			canvas.drawString("姓名", 30.0F, 69.0F);
			canvas.drawString("打倒数", 127.0F, 69.0F);
			canvas.drawString("下降", 185.0F, 69.0F);

			for (int row = this.scrollOffset; row < this.entries.size(); ++row) {
				int line = row - this.scrollOffset;
				if (line >= 5) {
					break;
				}

				int heroIndex = (Integer) this.entries.elementAt(row);
				Hero hero = this.gameState.heroes[heroIndex];
				int y = line * 19 + 97;
				canvas.setColor(Canvas.rgb(196, 236, 169));
				canvas.fillRect(29.0F, y - 2, 16.0F, 16.0F);
				canvas.setColor(Canvas.rgb(204, 204, 204));
				canvas.drawRect(29.0F, y - 2, 15.0F, 15.0F);
				canvas.setClip(29.0F, y - 2, 15.0F, 15.0F);
				BattleField.setMainCursor(0, hero.getSkill().getSpriteIndex(hero), 0, 1, 0);
				BattleField.drawPanel(canvas, 37, y + 20 + 1);
				canvas.resetClip();
				if (row == this.cursor) {
					this.gameState.commonImages.frames[21].draw(canvas, 21.0F, y + 8,
							this.gameState.commonImages.images);
				}

				canvas.setColor(colorBrown);
				canvas.drawString(hero.getName(), 48.0F, y);
				this.gameState.drawKillCount(canvas, 162, y + 1, hero.hits);
				this.gameState.drawDropCount(canvas, 210, y + 1, hero.misses);
			}

			MainGame game = this.gameState;
			int firstRow = this.scrollOffset;
			MainGame.drawScrollBar(canvas, 221, 85, 110, this.entries.size() - 1, 5);
			// The compact layout draws the completion line inside the header row. Otherwise a size
			// 10 font is set before drawing the line and the header separately.
			if (ralrarex.android.resource2.Language.isCompactLayout()) {
				this.drawHeaderRow(canvas, formatTextWith("<0>完成!", armor.displayName(true)), 197,
						false, false);
			} else {
				canvas.setColor(colorBrown);
				this.setFontSize(canvas, 10);
				canvas.drawStringAligned(formatTextWith("<0>完成!", armor.displayName(true)), 120.0F, 200.0F, 2);
				this.restoreFontSize(canvas);
			}

			// category and bagSlots are used here as hero indices for the two end portraits. In
			// other states category is a mood or a count.
			Hero leader = this.gameState.heroes[this.category];
			Hero partner = this.gameState.heroes[this.bagSlots];
			canvas.setClip(13.0F, 197.0F, 15.0F, 15.0F);
			BattleField.setMainCursor(0, leader.getSkill().getSpriteIndex(leader), 0, 1, 0);
			BattleField.drawPanel(canvas, 21, 220);
			canvas.resetClip();
			canvas.setClip(210.0F, 197.0F, 15.0F, 15.0F);
			BattleField.setMainCursor(0, partner.getSkill().getSpriteIndex(partner), 0, 2, 0);
			BattleField.drawPanel(canvas, 218, 220);
			canvas.resetClip();
			BoardScene.createDefaultSprite(SpriteHint.of(2));
		} else if (this.screenState == 32) {
			this.gameState.drawTitleWindow(canvas, 220, 168, "成果");
			this.gameState.drawInnerBox(canvas, 17, 74, 219, 184);
			Enemy player = this.player;
			Facility armor = this.armorRef;
			canvas.setColor(colorBrown);
			canvas.drawString(armor.displayName(true), 34.0F, 69.0F);
			MainGame game = this.gameState;
			MainGame.drawPart(canvas, 186, 81, this.gameState.commonImages.frames[27],
					this.gameState.commonImages.images[6], 2);
			this.gameState.drawNumber(canvas, 11, player.routeId, 208, 69, 0, 4);

			for (int row = this.scrollOffset; row < this.entries.size(); ++row) {
				int line = row - this.scrollOffset;
				if (line >= 5) {
					break;
				}

				// [0] reward kind, [1] index into that kind's table
				int[] reward = (int[]) this.entries.elementAt(row);
				int kind = reward[0];
				int itemIndex = reward[1];
				int y = line * 19 + 97;
				if (kind == 0) {
					MagicItem magicItem = this.gameState.magicItems[itemIndex];
					this.drawCategoryIcon(canvas, 30, y - 3, 1, magicItem.rank);
					canvas.setColor(colorBrown);
					canvas.drawString(magicItem.name, 50.0F, y);
					this.gameState.drawMoney(canvas, 210, y + 1, (long) magicItem.stepA, 15);
				} else if (kind == 1) {
					Warrior warrior = this.gameState.warriors[itemIndex];
					this.drawCategoryIcon(canvas, 30, y - 3, 2, warrior.level);
					canvas.setColor(colorBrown);
					canvas.drawString(warrior.label, 50.0F, y);
					this.gameState.drawMoney(canvas, 210, y + 1, (long) warrior.maxCooldown, 15);
				} else if (kind == 2) {
					Amulet amulet = this.gameState.amulets[itemIndex];
					this.drawCategoryIcon(canvas, 30, y - 3, 3, amulet.level);
					canvas.setColor(colorBrown);
					canvas.drawString(amulet.name, 50.0F, y);
					this.gameState.drawMoney(canvas, 210, y + 1, (long) amulet.power, 15);
				} else if (kind == 3) {
					Charm charm = this.gameState.charms[itemIndex];
					this.drawCategoryIcon(canvas, 30, y - 3, 4, charm.level);
					canvas.setColor(colorBrown);
					canvas.drawString(charm.name, 50.0F, y);
					this.gameState.drawMoney(canvas, 210, y + 1, (long) charm.power, 15);
				}
			}

			MainGame scrollGame = this.gameState;
			int firstRow = this.scrollOffset;
			MainGame.drawScrollBar(canvas, 221, 85, 110, this.entries.size() - 1, 5);
			this.drawHeaderRow(canvas, "获得了宝物!", 197, false, false);
			Hero leader = this.gameState.heroes[this.category];
			Hero partner = this.gameState.heroes[this.bagSlots];
			canvas.setClip(34.0F, 197.0F, 15.0F, 15.0F);
			BattleField.setMainCursor(0, leader.getSkill().getSpriteIndex(leader), 0, 1, 0);
			BattleField.drawPanel(canvas, 42, 220);
			canvas.resetClip();
			canvas.setClip(188.0F, 197.0F, 15.0F, 15.0F);
			BattleField.setMainCursor(0, partner.getSkill().getSpriteIndex(partner), 0, 2, 0);
			BattleField.drawPanel(canvas, 196, 220);
			canvas.resetClip();
			BoardScene.createDefaultSprite(SpriteHint.of(2));
		} else {
			this.drawStateDialogs(canvas);
		}
	}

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

   /** Fired by tickTimer; what it did is not in the source. */
   private static void onTimerExpired(int value) {
   }

    /**
     * Draws the dialog for screen states 33, 34, 35, 40 and 36. Any other state falls through to
     * drawListScreen.
     */
    private void drawStateDialogs(Canvas canvas)
    {
        Font font = canvas.getFont();
        // The page (or phase) index, tabIndex.
        int choice = this.tabIndex;

        if (screenState == 33)
        {
            gameState.drawWindow(canvas, 220, 168, "\u4efb\u52a1\u7ee7\u7eed\u786e\u8ba4");
            gameState.drawInnerPanel(canvas, 17, 74, 202 + 17, 184);
            Enemy player = this.player;
            Facility armorRef = this.armorRef;

            int funds = category;
            canvas.setColor(colorBrown);
            if(Language.isDefaultFont()) {
                // The default font draws at y 69. The compact path shrinks the font, moves down 2
                // px, and restores the size with restoreFontSize afterwards.
                canvas.drawString(armorRef.shortName(), 22.0F, 69.0F, 1);
            }else {
                setFontSize(canvas, 9);
                canvas.drawString(armorRef.shortName(), 22.0F, 71.0F, 1);
                restoreFontSize(canvas);
            }

            canvas.setColor(colorBlue);
            if(Language.isDefaultFont())
                canvas.drawString("费用", 139.0F, 69.0F);
            else {
                setFontSize(canvas, 11);
                canvas.drawString("费用", 139.0F, 69.0F);
                restoreFontSize(canvas);
            }

            // The colour argument switches from 15 to 19 when the cost cannot be paid.
            if( gameState.canAfford(funds) )
                gameState.drawMoney(canvas, 215, 70, (long)funds, 15);
            else
                gameState.drawMoney(canvas, 215, 70, (long)funds, 19);

            int count = 0;
            // Shows at most three party members, 20 px apart starting at x 49. The loop stops
            // early when partyIds is shorter.
            for(int i = 0; i < 3; i++)
            {
                final int x = i*20 + 49;

                if(i >= session.partyIds.size())
                {
                    break;
                }

                int heroIndex = (Integer)session.partyIds.elementAt(i);
                // This is a four-step animation frame that advances every 4 ticks. For example,
                // animFrame 13 gives 13 % 16 / 4 = 3.
                count = animFrame % 16 / 4;
                Hero soldier = gameState.heroes[heroIndex];
                // the battle unit of this hero, if it has one
                Battler unit = null;
                // Matched by hero id. unit stays null when the hero has no battle unit, and the
                // null checks below rely on that.
                for(int j = 0; j < gameState.units.size(); j++)
                {
                    Battler candidate = (Battler) gameState.units.elementAt(j);
                    if(candidate.getHero().id == soldier.id )
                    {
                        unit = candidate;
                        break;
                    }
                }

                int motion;
                if(choice != 0)
                {
                    // The cheer motion only plays after a successful result (choice 1, outcome 0)
                    // while animFrame is within [2, 40).
                    if(choice == 1 && outcome == 0)
                    {
                        if( animFrame >= frameTotals[0])
                        {
                            if( animFrame < frameTotals[1])
                            {
                                // cheering frames inside the first time window
                                int elapsed = animFrame - frameSpans[0];
                                if(elapsed < frameOffsets[0])
                                {
                                    motion = 4;
                                    count = 0;
                                }
                                else if (elapsed >= frameOffsets[1])
                                {
                                    if (elapsed < frameOffsets[2])
                                    {
                                        motion = 4;
                                        count = 0;
                                    }
                                    else if (elapsed >= frameOffsets[3])
                                    {
                                        if (elapsed < frameOffsets[4])
                                        {
                                            motion = 4;
                                            count = 0;
                                        }
                                        else
                                        {
                                            int[] offsets = Action.frameOffsets;
                                            motion = 0;
                                        }

                                    } else {
                                        motion = 0;
                                    }
                                } else {
                                    motion = 0;
                                }
                            } else if( animFrame < frameTotals[2] ) {
                                motion = 0;
                            } else {
                                motion = 0;
                            }
                        } else {
                            motion = 0;
                        }
                    } else if ( choice == 1 && outcome == 1 ) {
                        // A failed result holds the idle pose on frame 0 and does not animate.
                        motion = 0;
                        count = 0;
                    } else {
                        motion = 0;
                    }
                } else {
                    motion = 0;
                }

                // A unit in state 7 overrides every motion chosen above, whatever the result.
                if( unit != null && unit.state == 7 )
                {
                    motion = 7;
                    count = 0;
                }

                BattleField.setMainCursor(motion, soldier.getCurrentSkill().getFirst(), count, 1, animFrame);
                BattleField.drawSelectedCell(canvas, x, 145, soldier.getWeapon().graphic, count);

                // blinking warning when the unit's health is at 30% or less
                if( ( unit != null ) && (animFrame % 12)/6 == 0 && (unit.status[3] *100)/ unit.maxHp() <= 30 )
                    gameState.drawSprite(canvas, x + Battler.iconOffsets[0][0], Battler.iconOffsets[0][1] + 145, gameState.res.sprites[39], gameState.res.images[22], 0);
            }
            int cost = 0;
            // Sums the descent count of every member in partyIds, not just the three drawn above.
            for(int i =0; i < session.partyIds.size(); i++)
            {
                int index = (Integer)session.partyIds.elementAt(i);
                cost += gameState.heroes[index].misses;

            }

            int textWidth = font.stringWidth("" + cost);
            // The label sits left of x 69 and the number sits right of it, each by half this
            // width. For example, a text width of 12 gives 16 + 60 = 76, so the label is at 31 and
            // the number at 107.
            int costWidth = (textWidth*8)/6 + 52 + 8;
            canvas.setColor(colorBrown);

            canvas.drawString("下降次数", 69-costWidth/2, 157.0F);
            gameState.drawCount(canvas, costWidth/2 + 69, 158, cost);

            if(choice == 1)
            {
                if( outcome == 0 )
                    gameState.drawBalloon(canvas, "加油哦!", 69, 96);
                else if( outcome == 1 )
                    gameState.drawBalloon(canvas, "遗憾…", 69, 96);
            }

            if(armorRef.tier == 0)
            {
                // For tier 0, only the first requirement region is drawn. It is clipped to the
                // inner panel so the row cannot spill outside.
                int requirementCount = armorRef.requirements.length;
                if( requirementCount > 0)
                {
                    Card2 card = gameState.regions[ armorRef.requirements[0] ];
                    canvas.setClip(17.0F, 85.0F, 202.0F, 110.0F);
                    Soldier.drawRow(canvas, 130, 121, card.frame, 0);
                    canvas.resetClip();
                }

                gameState.drawSprite(canvas, 129, 154, gameState.res.sprites[75], gameState.res.images[84], 0);
                int n = 0;
                if( player != null ) {
                    // With no enemy, 70 is shown instead of the scaled level.
                    n = BattleUnit.scaleToCap( player.getDefinition().maxLevel );
                } else {
                    n = 70;
                }
                gameState.drawNumber(canvas, 10, n, 178, 155, 0, 4);
                gameState.drawSprite(canvas, 180, 157, gameState.res.sprites[76], gameState.res.images[85], 0);
            }
            else if(armorRef.tier == 1)
            {

                gameState.drawSprite(canvas, 130, 154, gameState.res.sprites[75], gameState.res.images[84], 1);
                int startCol = 0;
                if( player != null ) {
                    if( player.blocker != null )
                        startCol = armorRef.bonusValue() - ( player.blocker.maxSpawns - player.blocker.spawnedCount );
                    else
                        startCol = armorRef.bonusValue();
                }
                else
                    startCol = MainGame.minInt(3, armorRef.bonusValue() );

                gameState.drawNumber(canvas, 10, startCol, 187, 155, 0, 4);
                gameState.drawSprite(canvas, 189, 158, gameState.res.sprites[76], gameState.res.images[85], 1);

                int baseX = 69;
                int colX = 69;
                Card card = null;
                // Columns are drawn from 2 down to 0, and only those below startCol appear. A zero
                // or negative startCol therefore draws none.
                for( int cols = 2; cols >= 0; cols-- )
                {
                    if( cols < startCol )
                    {
                        card = null;
                        if( cols == 0 ) {
                            card = gameState.monsters[armorRef.index];
                        } else if( cols == 1 ) {
                            card = gameState.monsters[armorRef.adjacency[0]];
                        } else if( cols == 2 ) {
                            // When only one neighbour exists, column 2 repeats adjacency[0].
                            if( armorRef.adjacency.length >= 2) {
                                card = gameState.monsters[armorRef.adjacency[1]];
                            } else {
                                card = gameState.monsters[armorRef.adjacency[0]];
                            }
                        }

                        if( cols == 0 ) {
                            // Column 0 is centred at 165, and columns 1 and 2 sit symmetrically at
                            // 165 ∓ (kind*3 + 15). For example, kind 2 gives x 144, 165 and 186.
                            colX = baseX + 96;
                        } else if( cols == 1 ) {
                            colX = baseX + 96;
                            colX -= (gameState.monsters[armorRef.index].kind*3 + 15);
                        } else if( cols == 2 ) {
                            colX = gameState.monsters[armorRef.index].kind*3 + 15;
                            colX += baseX + 96;
                        }

                        gameState.drawSprite(canvas, colX, 146, gameState.res.sprites[25], gameState.res.images[3], card.col);
                        // This writes into the shared BattleField.current state, so drawCurrent
                        // renders this card. activeNode packs kind and row as kind*30 + row.
                        BattleField.current.buildings = card.kind;
                        BattleField.current.activeNode = BattleField.current.buildings*30 + card.row;
                        BattleField.setSideCursor( BattleField.current.activeNode, count, 2, animFrame);
                        BattleField.drawCurrent(canvas, colX , 72 + 73);
                    }

                }
            }

            int lineWidth = font.stringWidth( BattleField.failLines[periodIndex] );
            int boxWidth = lineWidth + 20;
            // Centres a box of text width + 20 around x 120. The icon starts 5 px to the left of
            // it.
            final int titleX = 120-boxWidth/2;
            final int iconShift = 5;
            drawSlot(canvas, titleX - iconShift, 173);
            canvas.drawRegion(gameState.res.images[126] , titleX - iconShift, 173.0F, 0, 0, 16, 5+11);
            canvas.setColor(colorBrown);
            canvas.drawString(BattleField.failLines[periodIndex], (boxWidth/2 + 120), 176.0F, 4 );
            boolean bOk = true;
            boolean bCancel = true;
            // Cursor 1 moves both highlight flags onto the second button.
            if(cursor == 1) {
                bOk = false;
                bCancel = false;
            }

            drawTitledText(canvas, "继续", 80, 197, bOk, bCancel );
            drawTitledText(canvas, "中止", 160, 197, !bOk, !bCancel);
            for(int i = 0; i < 2; i++)
            {
                int dportX = 51;
                // Buttons sit at x 51 and 141. The offsets grow each 58x16 button by 20 px on
                // every side, giving a 98x56 area. The id 0x20000 | i tells them apart.
                BoardScene.drawSprite(canvas, 3, dportX + i*(58+32) + buttonOffsets2[i][0], 195+buttonOffsets2[i][1], 58+ buttonOffsets2[i][2], 16+ buttonOffsets2[i][3], 0x20000 | i);
            }
        }
        else if(screenState == 34)
        {
            gameState.drawWindow(canvas, 220, 168, "街道信息");
            gameState.drawInnerPanel(canvas, 17, 74, 202 + 17, 184);
            canvas.setColor(colorBrown);
            canvas.drawString( gameState.status.labels[0], 30.0F, 69.0F);
            gameState.drawDate( canvas, session.day);

            int days = session.exp;
            int buff = session.bonusA;
            int tradeQuantity = session.statF;
            int activeHeroes = 0;
            // Counts heroes whose state is exactly 1 (active).
            for(int h = 0; h < gameState.heroes.length; h++)
                activeHeroes = ((gameState.heroes[h].state==1)?activeHeroes+1:activeHeroes);

            int buffedHeroes = 0;
            // Counts heroes whose buff slot 2 is exactly 1.
            for(int h = 0; h < gameState.heroes.length; h++)
                buffedHeroes = ((gameState.heroes[h].buffs[2]==1)?buffedHeroes+1:buffedHeroes);

            int count =0;
            for(int c = 0; c < session.buildings.size(); c++){
                Card2 region = ((BattleUnit)session.buildings.elementAt(c)).getRegion();
                // Only buildings whose region type is 3 or 9 count toward the facility total.
                if( region.type == 3 || region.type == 9 )
                    count ++;
            }

            for(int i = 0; i < statLabels.length; i++)
            {
                final int rowY = i* 20 + 95;
                canvas.setColor(colorBlue);

                if(Language.isDefaultFont())
                {
                    canvas.drawString(statLabels[i], 27.0F, rowY);
                } else {
                    // subfix nudges the smaller compact text down so it lines up with the numbers.
                    // Row 3 needs 2 px and the others need 1 px.
                    int subfix = 1;
                    if( i == 0  ) {
                        setFontSize(canvas, 9);
                    } else if (i == 3){
                        setFontSize(canvas, 8);
                        subfix = 2;
                    }
                    else
                        setFontSize(canvas, 10);
                    canvas.drawString(statLabels[i], 27.0F, rowY+subfix);
                    restoreFontSize(canvas);
                }

                int data = 0;
                if( i == 0 ) {
                    data = activeHeroes;
                } else if( i == 1 ) {
                    data = buffedHeroes;
                } else if( i == 2 ) {
                    data = count;
                } else if( i == 3 ) {
                    data = buff;
                }else if( i == 4 )
                    data = tradeQuantity;

                // Only the first stat carries a unit suffix, and only in the default font. The
                // others are always drawn as plain numbers.
                if( i == 0 ) {
                    if (Language.isDefaultFont()) {
                        canvas.setColor(colorBrown);
                        canvas.drawString(data + Language.localize(statUnits[i]), 109.0F, rowY, 4);
                    } else {
                        gameState.drawNumber(canvas, 12, data, 109, rowY+1, 0, 4);
                    }
                }else if( i == 1 || i == 2 || i == 3 || i == 4 )
                    gameState.drawNumber(canvas, 12, data, 109, rowY+1, 0, 4);
            }

            int weaponKinds = 0;
            for(int w = 0; w < gameState.weaponTypes.length; w++)
                weaponKinds = ((gameState.weaponTypes[w].state==1)?weaponKinds+1:weaponKinds);

            int shop = 0, roomCount = 0;
            // Owned gear in group 2 counts as rooms, and every other owned gear counts as shops.
            for(int i = 0; i < gameState.gearTypes.length; i++)
            {
                if( gameState.gearTypes[i].owned ) {
                    if( gameState.gearTypes[i].group == 2) {
                        roomCount ++;
                    } else {
                        shop ++;
                    }
                }
            }

            int itemKinds = 0;
            for(int w = 0; w < gameState.itemTypes.length; w++)
                itemKinds = ((gameState.itemTypes[w].owned)?itemKinds+1:itemKinds);

            // There are four rows at y 91, 111, 131 and 151. The order is weapon types, rooms,
            // shops, items, matching Hero.SKILL_TYPES[h].
            for(int h = 0; h < 4; h++) {

                final int y =  0x5b + h*20;
                if( Language.isDefaultFont() )
                    gameState.drawSprite(canvas, 122, y, gameState.res.sprites[88], gameState.res.images[128], Hero.SKILL_TYPES[h]);
                else
                    gameState.drawSprite(canvas, 121, y, gameState.res.sprites[88], gameState.res.images[128], Hero.SKILL_TYPES[h]);

                int kinds =0;
                if( h == 0 ) {
                    kinds = weaponKinds;
                } else if( h == 1 ) {
                    kinds = roomCount;
                } else if( h == 2 ) {
                    kinds = shop;
                } else if( h == 3 ) {
                    kinds = itemKinds;
                }

                canvas.setColor(colorBrown);
                if( Language.isDefaultFont() ) {
                    String fmt = formatText("<0>种", kinds);
                    canvas.drawString( fmt, 211.0F, y+2, 4);
                } else {
                    setFontSize(canvas, 11);
                    String fmt = formatText("<0>", kinds);
                    canvas.drawString( fmt, 213.0F, y+2+1, 4);
                    restoreFontSize(canvas);
                }
            }

            drawHeaderRow(canvas, "设施收支一览", 197, true, true);
        }

        else if (screenState == 35)
        {
            final int boxX = 30;
            final int boxY = 69;
            // The title shows the page as choice + 1 of 4. The tab joins the two format arguments.
            gameState.drawWindow(canvas, 220, 168, formatTextWith("\u5192\u9669\u8005\u540d\u5355 <0>/<1>", (choice + 1) + "\t4"));
            gameState.drawInnerPanel(canvas, 17, 74, 202 + 17, 184);

            drawPanel(canvas, 220, 168);
            if(choice == 0)
            {
                canvas.setColor(colorBrown);
                canvas.drawString("姓名", boxX, boxY);
                canvas.drawImage(gameState.res.images[38], 133.0F, 70.0F);
                gameState.drawSprite(canvas, 179, 72, gameState.res.sprites[60], gameState.res.images[50], 0);
            }
            else if(choice == 1)
            {
                canvas.setColor(colorBrown);
                canvas.drawString("满足", 67.0F, boxY, 2);
                canvas.drawString("努力", 115.0F, boxY, 2);
                canvas.setColor(colorBrown);
                canvas.drawString("装备", 172.0F, boxY, 2);
            }
            else if(choice == 2)
            {
                int startX = 53;
                if( Language.isCompactFont() ) {
                    startX = 53-5;
                }
                for(int i = 0; i < Hero.COMBAT_NAMES.length; i++)
                    drawIcon(canvas, i * 36 + startX, 67, 8, i);

                drawIcon(canvas, 199, 67, 6, 1);

            }
            else if(choice == 3)
            {

                if(Language.isDefaultFont())
                {
                    canvas.setColor(colorBrown);
                    canvas.drawString("贡献", 82.0F, boxY, 2);
                    gameState.drawSprite(canvas, 116, 67, gameState.res.sprites[44], gameState.res.images[31], 4);
                    canvas.setColor(colorBrown);
                    canvas.drawString("获得", 136.0F, boxY, 1);
                    canvas.drawString("消费", 196.0F, boxY, 2);
                }
                else
                {
                    setFontSize(canvas, 10);
                    canvas.setColor(colorBrown);
                    canvas.drawString("贡献", 78.0F, boxY+1, 2);
                    gameState.drawSprite(canvas, 114, 67, gameState.res.sprites[44], gameState.res.images[31], 4);
                    canvas.setColor(colorBrown);
                    canvas.drawString("获得", 132.0F, boxY+1, 1);
                    canvas.drawString("消费", 199.0F, boxY+1, 2);
                    restoreFontSize(canvas);
                }

            }

            // Shows at most five rows starting at scrollOffset, spaced 19 px from y 97. Rows past
            // the end of entries are simply not drawn.
            for(int i = scrollOffset; i < entries.size(); i++)
            {
                int row = i - scrollOffset;
                if( row >= 5 )
                    break;

                Hero soldier = (Hero) entries.elementAt(i);
                Skill skill = soldier.getCurrentSkill();
                final int startY = row*19 + 97;

                if(i == cursor)
                {
                    canvas.setColor(colorOrange);
                    canvas.fillRect(23.0F, startY - 3, 191.0F, 18.0F);
                }

                // The touch id uses the absolute list index i, not the visible row, so a hit maps
                // straight to an entries index.
                BoardScene.drawSprite( canvas, 11 , 3, startY - 3, 231, 18, 0x20000 | i);

                canvas.setColor(Canvas.rgb(196, 236, 169));
                canvas.fillRect(29.0F, startY - 2, 16.0F, 16.0F);
                canvas.setColor(Canvas.rgb(204, 204, 204));
                canvas.drawRect(29.0F, startY - 2, 15.0F, 15.0F);
                // The portrait is clipped to the 15x15 frame so the larger battle sprite is cut to
                // fit.
                canvas.setClip(29.0F, startY - 2, 15.0F, 15.0F);
                BattleField.setMainCursor(0, skill.getValue(soldier), 0, 1, 0);
                BattleField.drawPanel(canvas, 37, startY + 20 + 1);
                canvas.resetClip();
                if(soldier.done)
                {
                    canvas.drawImage(gameState.res.images[147], 10.0F, startY + 2);
                }
                if(i == cursor) {
                    gameState.res.sprites[21].draw(canvas, 21.0F, startY + 8, gameState.res.images);
                }

                if(choice == 0)
                {
                    canvas.setColor(colorBrown);
                    canvas.drawString(soldier.getDisplayName(), 48.0F, startY);
                }

                if (choice == 0) {
                    // Level 10 shows an image in place of a number and is treated as the cap.
                    if( soldier.getSkillLevel() == 10 )
                        canvas.drawImage(gameState.res.images[129], 132.0F, startY + 2);
                    else
                        gameState.drawNumber(canvas,  11, soldier.getSkillLevel(), 147, startY, 0, 4);

                    // experience bar towards the next skill level
                    int barTop = startY - 10;
                    canvas.drawRegion(gameState.res.images[87], 164.0F, barTop + 14, 0, 0, 44, 5);
                    canvas.drawRegion(gameState.res.images[87], 164.0F, barTop + 14, 82, 0, 1, 5);
                    int needed = Hero.requiredExperience(soldier.getSkillLevel(), soldier.getCurrentSkill());
                    // Experience is scaled onto a 42 px bar. At level 10 the bar is forced full
                    // whatever the experience value.
                    int barWidth = MathUtil.scale(soldier.carryover, 0, needed, 0, 42, true);
                    if( soldier.getSkillLevel() == 10 )
                        barWidth = 42;
                    canvas.drawRegion(gameState.res.images[87], 165.0F, barTop + 14 + 1, 2, 5, barWidth, 3);
                } else if (choice == 1) {
                    gameState.drawNumber(canvas,  12, soldier.morale, 80, startY+1, 0, 4);
                    gameState.drawNumber(canvas,  12, soldier.level, 119, startY+1, 0, 4);

                    Warrior weapon = soldier.getWeapon();
                    Amulet[] devices = soldier.getAccessories();
                    Charm protection = soldier.getArmor();
                    // Slot 0 is the weapon, slots 1 and 2 are accessories 0 and 1, and slot 3 is
                    // armour. An empty slot shows icon 5/7.
                    for (int slot = 0; slot < 4; slot++) {
                        int iconX = slot * 18 + 141;
                        int iconY = startY - 3;
                        if( slot == 0 ) {
                            drawIcon(canvas, iconX, iconY, 2, weapon.level);
                        }
                        else if (slot == 1 || slot == 2) {
                            Amulet a = devices[slot-1];
                            if (a == null)
                                drawIcon(canvas, iconX, iconY, 5, 7);
                            else
                                drawIcon(canvas, iconX, iconY, 3, a.level);
                        } else {
                            if (protection == null)
                                drawIcon(canvas, iconX, iconY, 5, 7);
                            else
                                drawIcon(canvas, iconX, iconY, 4, protection.level);
                        }
                    }
                } else if (choice == 2) {
                    for(int stat = 0; stat < Hero.COMBAT_NAMES.length; stat++)
                        gameState.drawNumber(canvas,  15, soldier.finalStats[stat], stat*36 + 80, startY+1+1, 0, 4);
                    gameState.drawNumber(canvas,  12, soldier.skillPoints, 211, startY+1, 0, 4);

                }
                else if (choice == 3) {
                    gameState.drawNumber(canvas,  12, soldier.rating, 83, startY+1, 0, 4);
                    if( Language.isDefaultFont() ) {
                        gameState.drawSprite(canvas, 84, startY, gameState.res.sprites[13], gameState.res.images[104], 13);
                    } else {
                        gameState.drawSprite(canvas, 84, startY + 2, gameState.res.sprites[13], gameState.res.images[104], 13);
                    }
                    gameState.drawNumber(canvas, 20, soldier.stats[1], 152, startY + 1, 0, 4);
                    gameState.drawMoney(canvas, 212, startY+1, (long)soldier.stats[2], 15);
                }

            }

            // The scrollbar is given the last index, entries.size() - 1, with five rows per view.
            gameState.drawScrollBar(canvas,  221, 85, 111, entries.size()-1, 5);

            canvas.setColor(colorBrown);
            canvas.drawRichString( formatText("现在有 <co=0064FF><0></co> 名冒险者到访", entries.size()), 120.0F, 200.0F, 2);
        }

        else if(screenState == 40)
        {
            final int sheetX = 54;
            final int boxX = 30;
            final int boxY = 69;
            // This list has three pages, unlike the four-page variant above, though choices 0 to 3
            // are all handled.
            gameState.drawWindow(canvas, 220, 168, formatTextWith("\u5192\u9669\u8005\u540d\u5355 <0>/<1>", (choice+1) + "\t3"));
            gameState.drawInnerPanel(canvas, 17, 74, 202 + 17, 184);

            drawPanel(canvas, 220, 168);
            if(choice == 0)
            {
                canvas.setColor(colorBrown);
                canvas.drawString("姓名", boxX, boxY);
                canvas.setColor(colorBrown);
                canvas.drawString("装备", 172.0F, boxY, 2);
            }
            else if(choice == 1)
            {

                canvas.drawImage(gameState.res.images[38], sheetX, 70.0F);
                if( Language.isDefaultFont() ) {
                    canvas.setColor(colorBrown);
                    canvas.drawString("居住", 88.0F, boxY);
                    canvas.setColor(colorBrown);
                    canvas.drawString("满足", 140.0F, boxY, 2);
                    canvas.drawString("努力", 187.0F, boxY, 2);
                } else {
                    setFontSize(canvas, 10);
                    canvas.setColor(colorBrown);
                    canvas.drawString("居住", 88.0F, boxY+2);
                    canvas.setColor(colorBrown);
                    canvas.drawString("满足", 142.0F, boxY+2, 2);
                    canvas.drawString("努力", 187.0F, boxY+2, 2);
                    restoreFontSize(canvas);
                }

            }
            else if(choice == 2)
            {
                int startX = 53;
                if( Language.isCompactFont() ) {
                    startX = 53-5;
                }
                for(int i = 0; i < Hero.COMBAT_NAMES.length; i++)
                    drawIcon(canvas, i * 36 + startX, 67, 8, i);

                drawIcon(canvas, 199, 67, 6, 1);

            }
            else if(choice == 3)
            {
                canvas.setColor(colorBrown);
                canvas.drawString("贡献", 109.0F, boxY, 2);
                gameState.drawSprite(canvas, 138, 67, gameState.res.sprites[44], gameState.res.images[31], 4);
                canvas.drawString("消费", 196.0F, boxY, 2);
            }

            for(int i = scrollOffset; i < entries.size(); i++)
            {
                int row = i - scrollOffset;
                if( row >= 5 )
                    break;

                Hero soldier = (Hero) entries.elementAt(i);
                Skill skill = soldier.getCurrentSkill();
                final int startY = row*19 + 97;

                if(i == cursor)
                {
                    canvas.setColor(colorOrange);
                    canvas.fillRect(23.0F, startY - 3, 191.0F, 18.0F);
                }

                BoardScene.drawSprite( canvas, 11 , 3, startY - 3, 231, 18, 0x20000 | i);

                canvas.setColor(Canvas.rgb(196, 236, 169));
                canvas.fillRect(29.0F, startY - 2, 16.0F, 16.0F);
                canvas.setColor(Canvas.rgb(204, 204, 204));
                canvas.drawRect(29.0F, startY - 2, 15.0F, 15.0F);
                canvas.setClip(29.0F, startY - 2, 15.0F, 15.0F);
                BattleField.setMainCursor(0, skill.getValue(soldier), 0, 1, 0);
                BattleField.drawPanel(canvas, 37, startY + 20 + 1);
                canvas.resetClip();
                if(soldier.done)
                {
                    canvas.drawImage(gameState.res.images[147], 10.0F, startY + 2);
                }
                if(i == cursor) {
                    gameState.res.sprites[21].draw(canvas, 21.0F, startY + 8, gameState.res.images);
                }

                if(choice == 0)
                {
                    canvas.setColor(colorBrown);
                    canvas.drawString(soldier.getDisplayName(), 48.0F, startY);
                }

                if(choice == 0)
                {
                    Warrior weapon = soldier.getWeapon();
                    Amulet[] accessories = soldier.getAccessories();
                    Charm armor = soldier.getArmor();
                    for (int slot = 0; slot < 4; slot++) {
                        int iconX = slot * 18 + 141;
                        int iconY = startY - 3;
                        if (slot == 0)
                            drawIcon(canvas, iconX, iconY, 2, weapon.level);
                        else if (slot == 1 || slot == 2) {
                            Amulet a = accessories[slot - 1];
                            if (a == null)
                                drawIcon(canvas, iconX, iconY, 5, 7);
                            else
                                drawIcon(canvas, iconX, iconY, 3, a.level);
                        } else {
                            if (armor == null)
                                drawIcon(canvas, iconX, iconY, 5, 7);
                            else
                                drawIcon(canvas, iconX, iconY, 4, armor.level);

                        }
                    }
                } else if(choice == 1) {

                    if(soldier.getSkillLevel() == 10)
                        canvas.drawImage(gameState.res.images[129], 52.0F, startY + 2);
                    else
                        gameState.drawNumber(canvas,  11, soldier.getSkillLevel(), 67, startY, 0, 4);

                    if(soldier.buffs[2] == 1)
                    {
                        drawIcon(canvas, 91, startY-2, 9, 5);
                    }

                    gameState.drawNumber(canvas,  12, soldier.morale, 151, startY+1, 0, 4);
                    gameState.drawNumber(canvas,  12, soldier.level, 193, startY+1, 0, 4);
                }
                else if(choice == 2)
                {
                    for(int stat = 0; stat < Hero.COMBAT_NAMES.length; stat++)
                        gameState.drawNumber(canvas,  15, soldier.finalStats[stat], stat*36 + 80, startY+1+1, 0, 4);
                    gameState.drawNumber(canvas,  12, soldier.skillPoints, 211, startY+1, 0, 4);
                }
                else if(choice == 3)
                {
                    gameState.drawNumber(canvas,  12, soldier.rating, 102, startY+1, 0, 4);
                    gameState.drawNumber(canvas, 20, soldier.stats[1], 154, startY + 1, 0, 4);
                    gameState.drawMoney(canvas, 212, startY+1, (long)soldier.stats[2], 15);
                }

            }

            gameState.drawScrollBar(canvas,  221, 85, 111, entries.size()-1, 5);

            canvas.setColor(colorBrown);
            canvas.drawString("请选择冒险者", 120.0F, 200.0F, 2);
        }
        else if( screenState == 36 )
        {
            final int boxX = 22;
            final int w = 228;
            // The width of 228 is wider than the other dialogs, so the panel and separators use w
            // and x 220.
            gameState.drawWindow(canvas, w, 176, formatText("收支情报 <0>/2", choice+1));
            gameState.drawInnerPanel(canvas, 12, 69, w-1, 190);

            drawPanel(canvas, w, 176);
            canvas.setColor(colorBrown);
            if( Language.isDefaultFont() ) {
                if( choice == 0 ) {
                    canvas.drawString("月", 28.0F, 65.0F);
                } else {
                    canvas.drawString("年", 28.0F, 65.0F);
                }
                canvas.setColor(colorGray);
                canvas.drawString("收入", 121.0F, 65.0F);
                canvas.drawString("支出", 194.0F, 65.0F);
            } else {
                if( choice == 0 ) {
                    canvas.drawString("月", 26.0F, 65.0F);
                } else {
                    canvas.drawString("年", 26.0F, 65.0F);
                }
                canvas.setColor(colorGray);
                setFontSize(canvas, 10);
                canvas.drawString("收入", 108.0F, 65.0F);
                canvas.drawString("支出", 178.0F, 65.0F);
                restoreFontSize(canvas);
            }

            int total = 0;
            for(int i = 0; i < BattleField.categoryNames.length; i++) {
                int y = i*18 + 90;
                canvas.setColor(colorBrown);
                canvas.drawString(BattleField.categoryNames[i], boxX, y);

                // separator under every row except the last one
                if( i != 4 )
                {
                    canvas.setColor(Canvas.rgb(199, 223, 148));
                    canvas.drawLine(boxX, y+12+2, 220.0F, y+12+2);
                }

                canvas.setColor(colorBlue);
                int earned;
                if( choice == 0 )
                {
                    // The monthly view reads the month index from status.values[2]. The yearly
                    // view sums all 12 months. Slot [0] holds income and slot [1] holds expense.
                    earned = session.cellData[gameState.status.values[2]][i][0];
                } else {
                    earned = 0;
                    for(int month = 0; month < 12; month++){
                        earned = session.cellData[month][i][0] + earned;
                    }
                }
                canvas.drawString(formatMoney( "\uff27", (long) earned ), 143.0F, y, 4);
                canvas.setColor(colorRed);
                int spent;
                if( choice == 0 ){
                    spent = session.cellData[gameState.status.values[2]][i][1];
                } else {
                    spent = 0;
                    for(int month = 0; month < 12; month++){
                        spent = session.cellData[month][i][1] + spent;
                    }
                }
                canvas.drawString(formatMoney( "\uff27", (long) spent ), 216.0F, y, 4);
                // Profit is income minus expense summed in int. A negative total is drawn in red
                // below.
                total += earned - spent;
            }

            canvas.setColor(Canvas.rgb(146, 184, 247));
            canvas.drawLine(boxX, 180.0F, 220.0F, 180.0F);
            canvas.setColor(colorBrown);
            canvas.drawString("利润", boxX, 184.0F);
            if( total >= 0)
                canvas.setColor(colorBlue);
            else
                canvas.setColor(colorRed);
            canvas.drawString(formatMoney( "\uff27", (long) total), 216.0F, 184.0F, 4);
            if( choice == 0 ) {
                drawTitledText(canvas, "月收支情报", 120, 202, false, false);
            } else {
                drawTitledText(canvas, "年收支情报", 120, 202, false, false);
            }
        }else
            drawListScreen(canvas);
    }

    // builds a menu screen from tab separated "id&text" entries
    public static Action fromMenuText(String text, String key)
    {
        String[] items = StringCodec.split(StringCodec.format(text, key), "\t", true, false);
        Action action = new Action();
        action.itemIds = new int[items.length];
        action.itemNames = new String[items.length];
        for (int i = 0; i < items.length; i++)
        {
            String[] parts = StringCodec.split(items[i], "&", false, false);
            action.itemIds[i] = Integer.parseInt(parts[0]);
            action.itemNames[i] = parts[1];
        }
        // State 11 is the menu list state. The cursor and scroll start at the top.
        action.screenState = 11;
        action.scrollOffset = 0;
        action.tabIndex = 0;
        action.cursor = 0;
        return action;
    }

    private void showCardMessage(int index)
    {
        // A negative index skips the region lookup and shows the generic message 0.
        if (index >= 0)
        {
            Card2 card = gameState.regions[index];
            // Region types 2, 3 and 13 show message 7. Every other type falls through to message
            // 0.
            if (card.type == 2 || card.type == 3 || card.type == 13)
            {
                showMessage(MainGame.MESSAGES[7], MainGame.MESSAGES[2]);
                return;
            }
        }
        showMessage(MainGame.MESSAGES[0], MainGame.MESSAGES[2]);
    }

	// Draws the list panels: items, equipment, facilities, the magic pot, recipes and the research report.
	private void drawListScreen(Canvas canvas) {
		Font font = canvas.getFont();
		if (this.screenState == 37) {
			this.game.drawPanelTitle(canvas, 220, 168, "持有道具");
			this.game.drawBorder(canvas, 17, 74, 219, 184);
			canvas.setColor(COLOR_TEXT);
			canvas.drawString("姓名", 30.0f, 69.0f);
			if (Language.isDefaultLanguage()) {
				canvas.drawString("持有", 185.0f, 69.0f);
			} else {
				canvas.drawString("持有", 175.0f, 69.0f);
			}
			// A window of at most five rows starting at scrollOffset is drawn, each 19 pixels apart;
			// for example, row 2 sits at y = 2*19 + 97 = 135.
			for (int index = this.scrollOffset; index < this.entries.size(); index++) {
				int row = index - this.scrollOffset;
				if (row >= 5) {
					break;
				}
				MagicItem magicItem = (MagicItem) this.entries.elementAt(index);
				int y = (row * 19) + 97;
				// The cursor color is set before drawSprite so the row sprite for the selected
				// index is tinted with it; the text color is reset to COLOR_TEXT before the name
				// is drawn.
				if (index == this.cursor) {
					canvas.setColor(COLOR_CURSOR);
				}
				BoardScene.drawSprite(canvas, 11, 3, y - 2, 231, 16, 0x20000 | index);
				if (magicItem.done) {
					canvas.drawImage(this.game.resources.bitmaps[147], 10.0f, y + 2);
				}
				if (index == this.cursor) {
					this.game.resources.sprites[21].draw(canvas, 21.0f, y + 8, this.game.resources.bitmaps);
				}
				drawIcon(canvas, 30, y - 2, 1, magicItem.rank);
				canvas.setColor(COLOR_TEXT);
				canvas.drawString(magicItem.name, 50.0f, y);
				int current = magicItem.current;
				this.game.drawValue(canvas, 210, y + 1, current);
			}
			// The scroll bar is given the last index (size - 1) and the visible row count, so an
			// empty list passes -1.
			MainGame.drawScrollBar(canvas, 221, 85, 110, this.entries.size() - 1, 5);
			canvas.setColor(COLOR_TEXT);
			// The cursor is used as a list index with no bounds check here, so the list must be
			// non-empty and cursor must be a valid index when this mode is drawn.
			canvas.drawStringAligned(((MagicItem) this.entries.elementAt(this.cursor)).label, 120.0f, 200.0f, 2);
			return;
		}
		if (this.screenState == 38) {
			// The title is built as one tab-separated argument string, filling <0> with the
			// 1-based page and <1> with the page count; for example, page 0 of 5 lists shows
			// "1/5".
			this.game.drawPanelTitle(canvas, 220, 168, formatTextWith("装备一览 <0>/<1>", new StringBuilder().append(this.tabIndex + 1).append("\t").append(this.categoryLists.length).toString()));
			this.game.drawBorder(canvas, 17, 74, 219, 184);
			drawPanel(canvas, 220, 168);
			canvas.setColor(COLOR_TEXT);
			MainGame.drawTypeTag(canvas, 25, 66, this.game.resources.sprites[88], this.game.resources.bitmaps[128], Hero.SKILL_TYPES[this.tabIndex]);
			// Page 0 shows a different pair of header icons (ids 1 and 3) than the other pages
			// (ids 0 and 2), matching the stats[1]/stats[3] columns drawn for warriors versus
			// slots[0]/slots[2] for the rest.
			if (this.tabIndex == 0) {
				drawIcon(canvas, 137, 67, 8, 1);
				drawIcon(canvas, 180, 67, 8, 3);
			} else {
				drawIcon(canvas, 137, 67, 8, 0);
				drawIcon(canvas, 180, 67, 8, 2);
			}
			if (this.categoryLists[this.tabIndex].size() == 0) {
				canvas.setColor(COLOR_TEXT);
				canvas.drawStringAligned("没有道具", 120.0f, 97.0f, 2);
			}
			// Equipment rows are 24 pixels tall, so only four fit in the panel, against five rows
			// of 19 pixels in the other lists; the scroll bar below is given 4 to match.
			for (int index = this.scrollOffset; index < this.categoryLists[this.tabIndex].size(); index++) {
				int row = index - this.scrollOffset;
				if (row >= 4) {
					break;
				}
				int y = (row * 24) + 97;
				if (index == this.cursor) {
					canvas.setColor(COLOR_CURSOR);
				}
				BoardScene.drawSprite(canvas, 11, 3, y - 2, 231, 16, index | 0x20000);
				// Each page holds one element type, and the casts depend on it: page 4 holds
				// MagicItem, page 0 Warrior, pages 1-2 Amulet and page 3 Charm.
				if (this.tabIndex == 4) {
					MagicItem magicItem = (MagicItem) this.categoryLists[this.tabIndex].elementAt(index);
					if (magicItem.done) {
						canvas.drawImage(this.game.resources.bitmaps[147], 10.0f, y + 2);
					}
					drawIcon(canvas, 30, y - 3, 1, magicItem.rank);
					canvas.setColor(COLOR_TEXT);
					canvas.drawString(magicItem.name, 50.0f, y);
					int current = magicItem.current;
					this.game.drawCount(canvas, 210, y + 1, current);
				} else if (this.tabIndex == 0) {
					Warrior warrior = (Warrior) this.categoryLists[this.tabIndex].elementAt(index);
					// Only entries with state 1 reveal their icon, name and numbers; any other
					// state shows a placeholder in the disabled color.
					if (warrior.state == 1) {
						if (warrior.done) {
							canvas.drawImage(this.game.resources.bitmaps[148], 10.0f, y + 2);
						}
						drawIcon(canvas, 30, y - 3, 2, warrior.level);
						canvas.setColor(COLOR_TEXT);
						if (Language.isDefaultLanguage()) {
							canvas.drawString(warrior.label, 50.0f, y);
						} else {
							// Outside the default language the name is drawn at font size 11 to
							// fit the column, and restoreFontSize is then called to restore the font
							// for the numbers that follow.
							setFontSize(canvas, 11);
							canvas.drawString(warrior.label, 50.0f, y);
							restoreFontSize(canvas);
						}
						// A zero or negative value leaves its column blank instead of printing 0.
						if (warrior.stats[1] > 0) {
							this.game.drawNumberRight(canvas, 164, y + 1, warrior.stats[1], 12);
						}
						if (warrior.stats[3] > 0) {
							this.game.drawNumberRight(canvas, 207, y + 1, warrior.stats[3], 12);
						}
					} else {
						canvas.setColor(COLOR_DISABLED);
						canvas.drawString("？？？？？", 30.0f, y);
					}
				} else if (this.tabIndex == 1 || this.tabIndex == 2) {
					Amulet amulet = (Amulet) this.categoryLists[this.tabIndex].elementAt(index);
					if (amulet.state == 1) {
						if (amulet.done) {
							canvas.drawImage(this.game.resources.bitmaps[148], 10.0f, y + 2);
						}
						drawIcon(canvas, 30, y - 3, 3, amulet.level);
						canvas.setColor(COLOR_TEXT);
						if (Language.isDefaultLanguage()) {
							canvas.drawString(amulet.name, 50.0f, y);
						} else {
							setFontSize(canvas, 11);
							canvas.drawString(amulet.name, 50.0f, y);
							restoreFontSize(canvas);
						}
						if (amulet.slots[0] > 0) {
							this.game.drawNumberRight(canvas, 164, y + 1, amulet.slots[0], 12);
						}
						if (amulet.slots[2] > 0) {
							this.game.drawNumberRight(canvas, 207, y + 1, amulet.slots[2], 12);
						}
					} else {
						canvas.setColor(COLOR_DISABLED);
						canvas.drawString("？？？？？", 30.0f, y);
					}
				} else if (this.tabIndex == 3) {
					Charm charm = (Charm) this.categoryLists[this.tabIndex].elementAt(index);
					if (charm.state == 1) {
						if (charm.done) {
							canvas.drawImage(this.game.resources.bitmaps[148], 10.0f, y + 2);
						}
						drawIcon(canvas, 30, y - 3, 4, charm.level);
						canvas.setColor(COLOR_TEXT);
						if (Language.isDefaultLanguage()) {
							canvas.drawString(charm.name, 50.0f, y);
						} else {
							setFontSize(canvas, 11);
							canvas.drawString(charm.name, 50.0f, y);
							restoreFontSize(canvas);
						}
						if (charm.slots[0] > 0) {
							this.game.drawNumberRight(canvas, 164, y + 1, charm.slots[0], 12);
						}
						if (charm.slots[2] > 0) {
							this.game.drawNumberRight(canvas, 207, y + 1, charm.slots[2], 12);
						}
					} else {
						canvas.setColor(COLOR_DISABLED);
						canvas.drawString("？？？？？", 30.0f, y);
					}
				}
				if (index == this.cursor) {
					this.game.resources.sprites[21].draw(canvas, 21.0f, y + 8, this.game.resources.bitmaps);
				}
			}
			MainGame.drawScrollBar(canvas, 221, 85, 110, this.categoryLists[this.tabIndex].size() - 1, 4);
			// The footer counts entries with state 1 across the whole page, not just the visible
			// rows. Page 4 matches none of these branches, so its count is always 0.
			int ownedCount = 0;
			for (int index = 0; index < this.categoryLists[this.tabIndex].size(); index++) {
				if (this.tabIndex == 0) {
					Warrior warrior = (Warrior) this.categoryLists[this.tabIndex].elementAt(index);
					if (warrior.state == 1) {
						ownedCount++;
					}
				} else if (this.tabIndex == 1 || this.tabIndex == 2) {
					Amulet amulet = (Amulet) this.categoryLists[this.tabIndex].elementAt(index);
					if (amulet.state == 1) {
						ownedCount++;
					}
				} else if (this.tabIndex == 3) {
					Charm charm = (Charm) this.categoryLists[this.tabIndex].elementAt(index);
					if (charm.state == 1) {
						ownedCount++;
					}
				}
			}
			canvas.setColor(COLOR_TEXT);
			canvas.drawRichString(formatText("现在持有 <co=0064FF><0></co> 种", ownedCount), 120.0f, 200.0f, 2);
			return;
		}
		if (this.screenState == 39) {
			this.game.drawPanelTitle(canvas, 220, 168, "设施一览");
			this.game.drawBorder(canvas, 17, 74, 219, 184);
			canvas.setColor(COLOR_TEXT);
			if (Language.isDefaultLanguage()) {
				canvas.drawString("姓名", 26.0f, 69.0f);
				canvas.drawString("利润", 185.0f, 69.0f);
			} else {
				canvas.drawString("姓名", 28.0f, 69.0f);
				canvas.drawString("利润", 179.0f, 69.0f);
			}
			for (int index = this.scrollOffset; index < this.entries.size(); index++) {
				int row = index - this.scrollOffset;
				if (row >= 5) {
					break;
				}
				BattleUnit battleUnit = (BattleUnit) this.entries.elementAt(index);
				Card2 card = battleUnit.getRegion();
				int y = (row * 19) + 97;
				if (index == this.cursor) {
					canvas.setColor(COLOR_CURSOR);
					canvas.fillRect(23.0f, y - 2, 191.0f, 16.0f);
				}
				BoardScene.drawSprite(canvas, 11, 3, y - 2, 231, 16, 0x20000 | index);
				if (index == this.cursor) {
					this.game.resources.sprites[21].draw(canvas, 21.0f, y + 8, this.game.resources.bitmaps);
				}
				drawIcon(canvas, 30, y - 2, 9, card.kind);
				canvas.setColor(COLOR_TEXT);
				// The facility name and its 1-based group number fill the two placeholders;
				// groupIndex 0 shows as 1.
				canvas.drawString(formatTextWith("<0> 之<1>", new StringBuilder().append(card.name).append("\t").append(battleUnit.groupIndex + 1).toString()), 48.0f, y);
				int profit = battleUnit.getTotalDamage();
				// A negative profit is drawn as its absolute value with style 19 rather than 12,
				// so the sign is carried by the style and not by a minus character.
				if (profit >= 0) {
					this.game.drawNumber(canvas, 210, y + 1, profit, 12);
				} else {
					this.game.drawNumber(canvas, 210, y + 1, -profit, 19);
				}
			}
			MainGame.drawScrollBar(canvas, 221, 85, 110, this.entries.size() - 1, 5);
			canvas.setColor(COLOR_INFO);
			canvas.drawStringAligned("点击进店", 120.0f, 198.0f, 2);
			return;
		}
		if (this.screenState == 41) {
			this.game.drawPanelTitle(canvas, 220, 168, "魔法壶");
			this.game.drawBorder(canvas, 17, 74, 219, 184);
			canvas.setColor(COLOR_TEXT);
			if (Language.isDefaultLanguage()) {
				canvas.drawString("素材", 26.0f, 70.0f);
				this.game.drawNumberPair(canvas, this.session.stats[1], BattleField.potCapacity[this.session.stats[11]]);
			} else {
				setFontSize(canvas, 10);
				canvas.drawString("素材", 23.0f, 71.0f);
				restoreFontSize(canvas);
				int count = this.session.stats[1];
				int max = BattleField.potCapacity[this.session.stats[11]];
				String text = new StringBuilder().append(max).toString();
				// The number width is estimated by scaling the current font width of the digits by
				// 8/6, since the digits are drawn as icons and not in this font. The count and the
				// separator are then placed to the left of the max value by that width.
				int textWidth = canvas.getFont().stringWidth(text) * 8 / 6;
				this.game.drawIconNumber(canvas, 12, max, 120, 71);
				this.game.resources.sprites[76].drawFrame(canvas, (122 - textWidth - 10) - 1, 71.0f, this.game.resources.bitmaps, 3);
				this.game.drawIconNumber(canvas, 12, count, (122 - textWidth) - 10, 71);
			}
			canvas.setColor(COLOR_TEXT);
			if (Language.isDefaultLanguage()) {
				canvas.drawString("知识", 148.0f, 70.0f);
				this.game.drawIconValue(canvas, 16, this.session.stats[0], 208, 69, 0, 4);
			} else {
				setFontSize(canvas, 10);
				canvas.drawString("知识", 126.0f, 71.0f);
				restoreFontSize(canvas);
				this.game.drawIconValue(canvas, 16, this.session.stats[0], 210, 69, 0, 4);
			}
			BattleField.drawPieceLevel(canvas, 21, 88, this.session.stats[11], this.animFrame, 0);
			canvas.drawImage(this.game.resources.bitmaps[38], 23.0f, 158.0f);
			this.game.drawIconValue(canvas, 12, this.session.stats[11], 50, 158, 0, 4);
			this.game.drawHud(canvas);
			// Element rows read stats[3] through stats[6]; stats index = element + 3.
			for (int element = 0; element < 4; element++) {
				int y = (element * 18) + 97;
				if (Language.isDefaultLanguage()) {
					drawIcon(canvas, 127, y - 2, 14, element);
					canvas.setColor(COLOR_INFO);
					canvas.drawString(BattleField.elementNames[element], 146.0f, y);
					this.game.drawIconValue(canvas, 12, this.session.stats[element + 3], 205, y + 1, 0, 4);
				} else {
					drawIcon(canvas, 124, y - 2, 14, element);
					canvas.setColor(COLOR_INFO);
					setFontSize(canvas, 10);
					canvas.drawString(BattleField.elementNames[element], 143.0f, y + 1);
					restoreFontSize(canvas);
					this.game.drawIconValue(canvas, 12, this.session.stats[element + 3], 207, y + 1, 0, 4);
				}
			}
			// Cursor 1 selects the second button and any other value the first; each button gets
			// the same flag for both of its highlight parameters.
			boolean bookSelected = this.cursor == 1;
			drawButton(canvas, "放入道具", 74, 174, !bookSelected, !bookSelected, 0);
			drawButton(canvas, "查看调和书", 166, 174, bookSelected, bookSelected, 1);
			if (this.cursor == 0) {
				drawHeaderRow(canvas, "放入道具获得魔法点数", 197, false, false);
				return;
			} else {
				drawHeaderRow(canvas, "使用魔法点数生成道具", 197, false, false);
				return;
			}
		}
		if (this.screenState == 42) {
			this.game.drawPanelTitle(canvas, 220, 168, "魔法壶");
			this.game.drawBorder(canvas, 17, 74, 219, 184);
			if (Language.isDefaultLanguage()) {
				canvas.setColor(COLOR_TEXT);
				canvas.drawString("姓名", 26.0f, 69.0f);
				canvas.setColor(COLOR_TEXT);
				canvas.drawString("素材", 85.0f, 69.0f);
				this.game.drawIconNumber(canvas, 12, this.session.stats[1], 126, 70);
				this.game.resources.sprites[76].drawFrame(canvas, 129.0f, 70.0f, this.game.resources.bitmaps, 3);
				this.game.drawIconNumber(canvas, 12, BattleField.potCapacity[this.session.stats[11]], 156, 70);
				canvas.drawString("剩余", 185.0f, 69.0f);
			} else {
				setFontSize(canvas, 10);
				canvas.setColor(COLOR_TEXT);
				canvas.drawString("姓名", 26.0f, 70.0f);
				restoreFontSize(canvas);
				setFontSize(canvas, 10);
				canvas.setColor(COLOR_TEXT);
				canvas.drawString(Language.translate("素材") + " Left", 77.0f, 70.0f);
				restoreFontSize(canvas);
				int count = this.session.stats[1];
				int max = BattleField.potCapacity[this.session.stats[11]];
				this.game.drawIconNumber(canvas, 12, count, 180, 70);
				this.game.resources.sprites[76].drawFrame(canvas, 181.0f, 70.0f, this.game.resources.bitmaps, 3);
				this.game.drawIconNumber(canvas, 12, max, 207, 70);
			}
			for (int index = this.scrollOffset; index < this.entries.size(); index++) {
				int row = index - this.scrollOffset;
				if (row >= 5) {
					break;
				}
				MagicItem magicItem = (MagicItem) this.entries.elementAt(index);
				int y = row * 19 + 97;
				if (index == this.cursor) {
					canvas.setColor(COLOR_CURSOR);
					canvas.fillRect(23.0f, y - 2, 191.0f, 16.0f);
				}
				BoardScene.drawSpriteWithHint(canvas, 11, 23, y - 2, 191, 16, 0x20000 | index, SpriteHint.of(16).withMargin(29, 29, 0, 0));
				if (index == this.cursor) {
					this.game.resources.sprites[21].draw(canvas, 21.0f, y + 8, this.game.resources.bitmaps);
				}
				drawIcon(canvas, 30, y - 3, 1, magicItem.rank);
				canvas.setColor(COLOR_TEXT);
				canvas.drawString(magicItem.name, 50.0f, y);
				int current = magicItem.current;
				this.game.drawValue(canvas, 210, y + 1, current);
			}
			MainGame.drawScrollBar(canvas, 221, 85, 110, this.entries.size() - 1, 5);
			canvas.setColor(COLOR_TEXT);
			// The selected item must exist, so the list must be non-empty here, the same as in
			// mode 37.
			MagicItem selected = (MagicItem) this.entries.elementAt(this.cursor);
			for (int element = 0; element < 4; element++) {
				int x = element * 50 + 30;
				// Each element value is bucketed into a grade: 0 for zero, 1 for 1-4, 2 for 5-9
				// and 3 for 10 or more. Negative values also land in grade 1.
				int grade;
				if (selected.stats[element] == 0) {
					grade = 0;
				} else if (selected.stats[element] < 5) {
					grade = 1;
				} else if (selected.stats[element] < 10) {
					grade = 2;
				} else {
					grade = 3;
				}
				drawIcon(canvas, x, 197, 14, element);
				this.game.drawGrade(canvas, x + 16 + 2, grade);
			}
			// When confirmState is 0, the same sprite id is drawn at y 48 and y 223 as left and
			// right markers. Any other confirmState draws two tile sprites with different transforms
			// instead.
			if (this.confirmState == 0) {
				SpriteHint leftParam = SpriteHint.of();
				SpriteHint rightParam = SpriteHint.of();
				BoardScene.drawSpriteWithHint(canvas, 2, 90, 48, 70, 30, 786632, leftParam);
				BoardScene.drawSpriteWithHint(canvas, 2, 90, 223, 70, 30, 786632, rightParam);
				return;
			}
			SpriteHint upperParam = SpriteHint.of();
			SpriteHint lowerParam = SpriteHint.of();
			BoardScene.drawTileSprite(canvas, 23, 120, 85, this.game.resources.sprites[3], 0, 17, upperParam.withMargin(40, 40, 45, 0));
			BoardScene.drawTileSprite(canvas, 23, 120, 200, this.game.resources.sprites[3], 1, 19, lowerParam.withMargin(40, 40, -15, 60));
			return;
		}
		if (this.screenState == 43) {
			this.game.drawPanelTitle(canvas, 220, 168, formatText("选择调和书 <0>/2", this.tabIndex + 1));
			this.game.drawBorder(canvas, 17, 74, 219, 184);
			drawPanel(canvas, 220, 168);
			canvas.setColor(COLOR_TEXT);
			setFontSize(canvas, 11);
			canvas.drawString("作成物", 26.0f, 69.0f);
			restoreFontSize(canvas);
			if (this.tabIndex == 0) {
				setFontSize(canvas, 11);
				canvas.drawString("持有数", 168.0f, 69.0f);
				restoreFontSize(canvas);
			} else if (this.tabIndex == 1) {
				for (int element = 0; element < 4; element++) {
					drawIcon(canvas, ((element * 28) + 115) - 8, 67, 14, element);
				}
			}
			for (int index = this.scrollOffset; index < this.entries.size(); index++) {
				int row = index - this.scrollOffset;
				if (row >= 5) {
					break;
				}
				Tool tool = (Tool) this.entries.elementAt(index);
				int kind = tool.kind;
				int level = tool.level;
				int y = (row * 19) + 97;
				if (index == this.cursor) {
					canvas.setColor(COLOR_CURSOR);
					if (Language.isDefaultLanguage()) {
						canvas.fillRect(19.0f, y - 2, 191.0f, 16.0f);
					} else {
						canvas.fillRect(21.0f, y - 2, 194.0f, 16.0f);
					}
				}
				BoardScene.drawSprite(canvas, 11, -1, y - 2, 231, 16, 0x20000 | index);
				if (index == this.cursor) {
					this.game.resources.sprites[21].draw(canvas, 17.0f, y + 8, this.game.resources.bitmaps);
				}
				int iconType = 0;
				int iconId = 0;
				String name = "";
				// For magic items this holds the count, otherwise 1 when obtained.
				int owned = 0;
				if (kind == 0) {
					MagicItem magicItem = this.game.drawnGains[level];
					iconType = 1;
					iconId = magicItem.rank;
					name = magicItem.name;
					owned = magicItem.current;
				} else if (kind == 1) {
					Warrior warrior = this.game.warriors[level];
					iconType = 10;
					iconId = warrior.level;
					name = warrior.label;
					if (warrior.state == 1) {
						owned = 1;
					}
				} else if (kind == 2) {
					Amulet amulet = this.game.amulets[level];
					iconType = 11;
					iconId = amulet.level;
					name = amulet.name;
					if (amulet.state == 1) {
						owned = 1;
					}
				} else if (kind == 3) {
					Charm charm = this.game.charms[level];
					iconType = 12;
					iconId = charm.level;
					name = charm.name;
					if (charm.state == 1) {
						owned = 1;
					}
				} else if (kind == 4) {
					Card2 card = this.game.cards[level];
					iconType = 9;
					iconId = card.kind;
					name = card.name;
					// A card counts as obtained only in state 2, unlike the other kinds, which use
					// state 1.
					if (card.state == 2) {
						owned = 1;
					} else {
						owned = 0;
					}
				} else {
					owned = 0;
				}
				// The tool's own state 1 decides whether the recipe row is revealed, independent
				// of whether its product is owned.
				if (tool.state == 1) {
					drawIcon(canvas, 26, y - 2, iconType, iconId);
					if (this.tabIndex == 0) {
						// The name turns red only when the requirement is not met and the product
						// is not owned, so an owned product is never flagged.
						if (!this.session.meetsRequirement(tool) && owned != 1) {
							canvas.setColor(COLOR_ALERT);
						} else {
							canvas.setColor(COLOR_TEXT);
						}
						canvas.drawString(name, 46.0f, y);
						if (kind == 0) {
							this.game.drawCount(canvas, 206, y + 1, owned);
						} else if (Language.isDefaultLanguage()) {
							if (owned == 0) {
								canvas.setColor(COLOR_DISABLED);
								canvas.drawStringAligned("未获得", 186.0f, y, 2);
							} else {
								canvas.setColor(COLOR_TEXT);
								canvas.drawStringAligned("获得", 186.0f, y, 2);
							}
						} else if (owned == 0) {
							canvas.setColor(COLOR_DISABLED);
							setFontSize(canvas, 10);
							canvas.drawStringAligned("未获得", 182.0f, y, 2);
							restoreFontSize(canvas);
						} else {
							canvas.setColor(COLOR_TEXT);
							setFontSize(canvas, 10);
							canvas.drawStringAligned("获得", 183.0f, y, 2);
							restoreFontSize(canvas);
						}
					} else if (this.tabIndex == 1) {
						for (int element = 0; element < tool.values.length; element++) {
							int x = element * 28 + 123;
							// Each required value is compared with the matching element stat
							// (stats[element + 3]); style 15 is used when the stat covers it and
							// style 19 when it falls short.
							if (this.session.stats[element + 3] >= tool.values[element]) {
								this.game.drawIconValue(canvas, 15, tool.values[element], x, y + 1, 0, 4);
							} else {
								this.game.drawIconValue(canvas, 19, tool.values[element], x, y + 1, 0, 4);
							}
						}
					}
				} else {
					canvas.setColor(COLOR_DISABLED);
					canvas.drawStringAligned("？？？？？", 26.0f, y, 1);
				}
			}
			MainGame.drawScrollBar(canvas, 221, 85, 110, this.entries.size() - 1, 5);
			for (int element = 0; element < 4; element++) {
				int x = element * 50 + 27;
				drawIcon(canvas, x - 8, 197, 14, element);
				this.game.drawIconValue(canvas, 15, this.session.stats[element + 3], x + 34, 201, 0, 4);
			}
			return;
		}
		if (this.screenState == 44) {
			this.session.drawStage(canvas, this.selected, this.animFrame, this.potStep);
			BoardScene.createDefaultSprite(SpriteHint.of(2));
			return;
		}
		if (this.screenState == 45) {
			this.game.drawPanelTitle(canvas, 220, 168, "研究报告");
			this.game.drawBorder(canvas, 17, 74, 219, 184);
			if (Language.isDefaultLanguage()) {
				canvas.setColor(COLOR_TEXT);
				canvas.drawStringAligned("素材", 94.0f, 70.0f, 2);
				canvas.setColor(COLOR_TEXT);
				canvas.drawStringAligned("消费", 146.0f, 70.0f, 2);
				this.game.drawIconValue(canvas, 19, this.session.stats[2], 120, 71, 0, 2);
			} else {
				int cost = this.session.stats[2];
				// This uses the font captured at the start of the method, measured before
				// setFontSize(11). The label widths on the next line are taken after that call,
				// from the same Font object.
				int numberWidth = (font.stringWidth(new StringBuilder().append(cost).toString()) * 8) / 6;
				setFontSize(canvas, 11);
				int totalWidth = font.stringWidth("素材") + 5 + font.stringWidth("消费") + 5 + numberWidth;
				canvas.setColor(COLOR_TEXT);
				// The two labels and the number are centered as one group around x 120. Each part
				// starts after the previous one's width plus a 5-pixel gap.
				canvas.drawStringAligned("素材", 120 - (totalWidth / 2), 69.0f, 1);
				canvas.setColor(COLOR_TEXT);
				canvas.drawStringAligned("消费", (120 - (totalWidth / 2)) + font.stringWidth("素材") + 5, 69.0f, 1);
				this.game.drawIconValue(canvas, 19, cost, (totalWidth / 2) + 120, 70, 0, 4);
				restoreFontSize(canvas);
			}
			BattleField.drawPieceLevel(canvas, 21, 88, this.session.stats[11], this.animFrame, 0);
			canvas.drawImage(this.game.resources.bitmaps[38], 23.0f, 158.0f);
			this.game.drawIconValue(canvas, 12, this.session.stats[11], 50, 158, 0, 4);
			this.game.drawBorder(canvas, 117, 77, 215, 159);
			BattleField.drawElementRows(canvas, this.animFrame);
			canvas.setColor(COLOR_TEXT);
			canvas.drawStringAligned("好好煮一煮", 120.0f, 199.0f, 2);
			BoardScene.createDefaultSprite(SpriteHint.of(2));
			return;
		}
		drawScreen(canvas);
	}

    // Draws the dialog that belongs to the current screen state.
    private void drawScreen(Canvas canvas) {
        Font metrics = canvas.getFont();
        if (screenState == 46 || screenState == 47) {
            gameState.drawTitleBar(canvas, 220, 135, "\u8c03\u548c");
            gameState.drawWindow(canvas, 17, 73, 219, 169);
            Tool tool = eventData;
            canvas.setColor(colorBrown);
            int iconCat = 0;
            int iconLevel = 0;
            String iconName = "";
            // Maps the tool kind to an icon category, level and name. tool.level is the index into
            // the table picked by kind. Kinds outside 0..4 leave category 0, level 0 and an empty
            // name.
            if (tool.kind == 0) {
                MagicItem item = gameState.magicItems[tool.level];
                iconCat = 1;
                iconLevel = item.rank;
                iconName = item.name;
            } else if (tool.kind == 1) {
                Warrior warrior = gameState.warriors[tool.level];
                iconCat = 10;
                iconLevel = warrior.level;
                iconName = warrior.name;
            } else if (tool.kind == 2) {
                Amulet amulet = gameState.amulets[tool.level];
                iconCat = 11;
                iconLevel = amulet.level;
                iconName = amulet.name;
            } else if (tool.kind == 3) {
                Charm charm = gameState.charms[tool.level];
                iconCat = 12;
                iconLevel = charm.level;
                iconName = charm.name;
            } else if (tool.kind == 4) {
                Card2 card = gameState.cards[tool.level];
                iconCat = 9;
                iconLevel = card.kind;
                iconName = card.name;
            }
            // In state 46 the tool always counts as affordable. Only state 47 asks the session,
            // and that answer decides the prompt, the width and the button.
            boolean sufficient = true;
            if (screenState == 47) {
                sufficient = session.meetsRequirement(tool);
            }
            // Row width is the name plus 20 for the icon, 2 of padding and 12 for the trailing
            // mark. For example, a 60-pixel name gives 94, so the icon starts at 120 - 47 = 73.
            int w = metrics.stringWidth(iconName) + 20 + 2 + 12;
            // When the requirement fails the trailing mark is not drawn. Its 14 pixels are dropped
            // so the shorter row stays centred.
            if (!sufficient) {
                w -= 14;
            }
            drawIcon(canvas, 120 - w / 2, 90, iconCat, iconLevel);
            canvas.drawString(iconName, 120 - w / 2 + 18 + 2, 90 + 3);
            canvas.setColor(colorBrown);
            if (screenState == 46) {
                canvas.drawString("", 120 + w / 2 - 12, 90 + 3);
            } else if (screenState == 47) {
                // This repeats the requirement check from above, so the trailing mark appears
                // under the same condition that kept the width at full size.
                if (session.meetsRequirement(tool)) {
                    canvas.drawString("", 120 + w / 2 - 12, 90 + 3);
                }
            }
            canvas.setColor(colorBrown);
            if (screenState == 46) {
                canvas.drawAlignedString("\u53ef\u4ee5\u5236\u4f5c\u4e86!", 120, 113, 2);
            } else if (screenState == 47) {
                if (sufficient) {
                    canvas.drawAlignedString("\u8981\u5236\u4f5c\u5417", 120, 113, 2);
                } else {
                    canvas.drawAlignedString("\u9b54\u6cd5\u70b9\u6570\u4e0d\u8db3", 120, 113, 2);
                }
            }
            // Lays out the four elements as a 2x2 grid, with columns 97 apart and rows 18 apart.
            // Element i is compared against session.stats[i + 3], so stats must have at least 7
            // entries.
            for (int i = 0; i < 4; i++) {
                int x = 42 + (i % 2) * 97;
                int y = 139 + (i / 2) * 18;
                drawIcon(canvas, x - 8, y - 4, 14, i);
                canvas.setColor(colorBlue);
                canvas.drawString(BattleField.elementNames[i], x - 8 + 18, y - 4 + 2);
                if (screenState == 46) {
                    // Only elements the tool actually needs are shown. Icon 15 marks a stat that
                    // covers the need and icon 19 marks one that falls short.
                    if (tool.values[i] > 0) {
                        if (session.stats[i + 3] >= tool.values[i]) {
                            gameState.drawLongIconValue(canvas, 15, (long) tool.values[i], x + 60, y - 1, 0, 4);
                        } else {
                            gameState.drawLongIconValue(canvas, 19, (long) tool.values[i], x + 60, y - 1, 0, 4);
                        }
                    }
                } else if (screenState == 47) {
                    if (tool.values[i] > 0) {
                        if (session.stats[i + 3] >= tool.values[i]) {
                            gameState.drawLongIconValue(canvas, 15, (long) tool.values[i], x + 60, y - 1, 0, 4);
                        } else {
                            gameState.drawLongIconValue(canvas, 19, (long) tool.values[i], x + 60, y - 1, 0, 4);
                        }
                    }
                }
            }
            // States 46 and 47 without enough points end with the acknowledge button. Only state
            // 47 with enough points gets the make button. Any other state draws no button here.
            if (screenState != 46) {
                if (screenState != 47) {
                    return;
                }
                if (sufficient) {
                    drawHeaderRow(canvas, "\u5236\u4f5c!", 181, true, true);
                    return;
                }
            }
            drawHeaderRow(canvas, "\u4e86\u89e3", 181, true, true);
            return;
        }
        if (screenState == 52) {
            gameState.drawTitleBar(canvas, 222, 170, buildingData.name);
            gameState.drawWindow(canvas, 15, 139, 224, 202);
            canvas.drawImage(gameState.stats.images[135], 120 - 42, 66);
            drawIcon(canvas, 120 - 22, 66 + 13, 13, buildingData.kind);
            gameState.drawImageFrame(canvas, 48, 140, gameState.stats.sprites[80], gameState.stats.images[93], 0);
            drawSprite(canvas, 48, 140, 5, 0, 0, 0);
            gameState.drawImageFrame(canvas, 192, 140, gameState.stats.sprites[80], gameState.stats.images[93], 0);
            drawSprite(canvas, 192, 140, 6, 0, 0, 0);
            drawHeaderRow(canvas, buildingData.description, 162, false, false);
            boolean rowHighlight = true;
            boolean rowAllowed = true;
            // The cursor is 0 for the left (confirm) button and 1 for the right one. The two
            // buttons always take opposite highlight states.
            if (cursor == 1) {
                rowHighlight = false;
                rowAllowed = false;
            }
            // Flag 8 on the building picks the second pair of button labels. Both pairs keep the
            // same layout and button ids 0 and 1.
            if (BitFlags.has(buildingData.flags, 8)) {
                drawButton(canvas, "\u5b9e\u65bd", 80, 186, rowHighlight, rowAllowed, 0);
                drawButton(canvas, "\u4e0d\u5b9e\u65bd", 160, 186, !rowHighlight, !rowAllowed, 1);
            } else {
                drawButton(canvas, "\u5f00\u5c55", 80, 186, rowHighlight, rowAllowed, 0);
                drawButton(canvas, "\u4e0d\u5f00\u5c55", 160, 186, !rowHighlight, !rowAllowed, 1);
            }
            return;
        }
        if (screenState == 51) {
            gameState.drawTitleBar(canvas, 220, 168, "\u5f00\u5c55\u6d3b\u52a8");
            gameState.drawWindow(canvas, 17, 74, 219, 184);
            // The season index is used both as the frame for the season picture and to pick the
            // season name. An index outside 0..3 draws no name.
            int season = gameState.getSeasonIndex();
            gameState.drawImageFrame(canvas, 45, 65, gameState.stats.sprites[24], gameState.stats.images[95], season);
            canvas.setColor(colorBrown);
            String seasonName = "";
            if (season == 0) {
                seasonName = "\u6625";
            } else if (season == 1) {
                seasonName = "\u590f";
            } else if (season == 2) {
                seasonName = "\u79cb";
            } else if (season == 3) {
                seasonName = "\u51ac";
            }
            canvas.drawString(seasonName, 66, 69);
            // The alternate layout moves the remaining count and the "times" label, because word
            // order differs between the layouts.
            if (Language.isAltLayout()) {
                canvas.drawString("\u8fd8\u6709", 79, 69);
                gameState.drawIconValue(canvas, 16, session.spellCharges, 105, 68, 0, 1);
                canvas.drawString("\u6b21", 118, 69);
                canvas.drawString("\u4ef7\u683c", 162, 69);
                gameState.drawImageFrame(canvas, 190, 67, gameState.stats.sprites[44], gameState.stats.images[31], 4);
            } else {
                canvas.drawString("\u8fd8\u6709", 114, 69);
                gameState.drawIconValue(canvas, 16, session.spellCharges, 100, 68, 0, 1);
                canvas.drawString("\u4ef7\u683c", 158, 69);
                gameState.drawImageFrame(canvas, 190, 67, gameState.stats.sprites[44], gameState.stats.images[31], 4);
            }
            // Shows at most 5 rows, starting at scrollOffset, each 19 pixels tall. The cursor
            // holds an absolute index into entries, not a row number.
            for (int i = scrollOffset; i < entries.size(); i++) {
                int row = i - scrollOffset;
                if (row >= 5) {
                    break;
                }
                Spell spell = (Spell) entries.elementAt(i);
                int y = 97 + row * 19;
                if (i == cursor) {
                    canvas.setColor(colorOrange);
                    canvas.fillRect(23, y - 2, 191, 16);
                }
                // The touch area id packs the entry index into the low bits under 0x20000, so a
                // tap can be traced back to the entry.
                BoardScene.drawSprite(canvas, 11, 3, y - 2, 231, 16, 0x20000 | i);
                if (spell.done) {
                    canvas.drawImage(gameState.stats.images[147], 10, y + 2);
                }
                drawIcon(canvas, 30, y - 2, 15, spell.level);
                canvas.setColor(colorBrown);
                if (i == cursor) {
                    gameState.stats.sprites[21].draw(canvas, 21, y + 8, gameState.stats.images);
                }
                canvas.setColor(colorBrown);
                canvas.drawString(spell.name, 50, y);
                // The cost is drawn with icon 20 when the session can pay for it, and icon 19
                // otherwise.
                if (session.canAfford(spell.power)) {
                    gameState.drawIconValue(canvas, 20, spell.power, 210, y, 0, 4);
                } else {
                    gameState.drawIconValue(canvas, 19, spell.power, 210, y, 0, 4);
                }
            }
            // The scroll bar receives the last index, size minus 1, and a page of 5 rows.
            gameState.drawScrollBar(canvas, 221, 85, 111, entries.size() - 1, 5);
            // The cursor must be a valid index into entries, or elementAt throws. An empty list
            // cannot be shown here.
            Spell spell = (Spell) entries.elementAt(cursor);
            // Targets 0 to 2 get a built-in line describing the effect. Other targets show the
            // spell's own text instead.
            if (spell.target == 0 || spell.target == 1 || spell.target == 2) {
                canvas.setColor(colorBrown);
                setFontSize(canvas, 11);
                if (spell.target == 0) {
                    canvas.drawRichString("\u5192\u9669\u8005\u7684<co=0065FF>\u6ee1\u8db3\u5ea6</co>\u4e0a\u5347", 120, 199, 2);
                } else if (spell.target == 2) {
                    canvas.drawRichString("\u8857\u9053\u7684<co=0065FF>\u4eba\u6c14</co>\u4e0a\u5347", 120, 199, 2);
                } else if (spell.target == 1) {
                    // Centres a run made of prefix, stat icon, stat name and suffix. The total is
                    // the sum of the widths plus 16 for the icon and 2-pixel gaps. The suffix is
                    // right-aligned at the run's right edge.
                    int prefixWidth = metrics.stringWidth("\u5192\u9669\u8005\u7684");
                    int total = metrics.stringWidth("\u4e0a\u5347")
                            + (prefixWidth + 2 + 16 + 2 + metrics.stringWidth(Hero.STAT_NAMES[spell.cost]) + 2);
                    int x = 120 - total / 2;
                    canvas.drawString("\u5192\u9669\u8005\u7684", x, 199);
                    x += prefixWidth + 2;
                    drawIcon(canvas, x, 197, 7, spell.cost);
                    x += 16 + 2;
                    canvas.drawRichString(formatTextWith("<co=0065FF><0></co>", Hero.STAT_NAMES[spell.cost]), x, 199, 1);
                    canvas.setColor(colorBrown);
                    canvas.drawAlignedString("\u4e0a\u5347", total / 2 + 120, 199, 4);
                }
                restoreFontSize(canvas);
            } else {
                canvas.setColor(colorBrown);
                canvas.drawAlignedString(spell.iconName, 120, 199, 2);
            }
            session.drawComparison(canvas, firstPickId, secondPickId);
            // confirmState 0 draws the two side arrows. Any other value draws the up and down
            // scroll sprites.
            if (confirmState == 0) {
                SpriteHint horizontalBounce = SpriteHint.of(2);
                SpriteHint verticalBounce = SpriteHint.of(2);
                BoardScene.drawSpriteWithHint(canvas, 2, 90, 48, 70, 30, 786632, horizontalBounce);
                BoardScene.drawSpriteWithHint(canvas, 2, 90, 223, 70, 30, 786632, verticalBounce);
            } else {
                SpriteHint hintBright = SpriteHint.of(2);
                SpriteHint hintDim = SpriteHint.of(2);
                BoardScene.drawTileSprite(canvas, 23, 120, 85, gameState.stats.sprites[3], 0, 17, hintBright.withMargin(40, 40, 45, 0));
                BoardScene.drawTileSprite(canvas, 23, 120, 200, gameState.stats.sprites[3], 1, 19, hintDim.withMargin(40, 40, -15, 60));
            }
            return;
        }
        if (screenState == 50) {
            session.drawOverview(canvas, animFrame, currentPage, screenMode, entries);
            BoardScene.createDefaultSprite(SpriteHint.of(2));
            return;
        }
        if (screenState == 54) {
            gameState.drawTitleBar(canvas, 220, 168, "\u6d3b\u52a8\u7ed3\u675f");
            gameState.drawWindow(canvas, 17, 74, 219, 184);
            Spell spell = buildingData;
            // The column headings are drawn only in screenMode 0. The same mode also controls
            // whether hero names appear in the rows.
            if (screenMode == 0) {
                if (Language.isAltLayout()) {
                    canvas.setColor(colorBrown);
                    canvas.drawString("\u59d3\u540d", 30, 69);
                    canvas.setColor(colorBrown);
                    canvas.drawString("\u4e0a\u5347", 139, 69);
                    if (spell.target == 0) {
                        canvas.setColor(colorBrown);
                        canvas.drawString("\u6ee1\u8db3", 186, 69);
                    } else if (spell.target == 1) {
                        drawIcon(canvas, 172, 69 - 2, 7, spell.cost);
                        canvas.drawString(Hero.STAT_NAMES[spell.cost], 190, 69);
                    }
                } else {
                    // The non-alternate layout uses a smaller font and shifts each heading down 1
                    // pixel. restoreFontSize afterwards restores the font.
                    setFontSize(canvas, 10);
                    canvas.setColor(colorBrown);
                    canvas.drawString("\u59d3\u540d", 30, 69 + 1);
                    canvas.setColor(colorBrown);
                    canvas.drawString("\u4e0a\u5347", 129, 69 + 1);
                    if (spell.target == 0) {
                        canvas.setColor(colorBrown);
                        canvas.drawString("\u6ee1\u8db3", 194, 69 + 1);
                    } else if (spell.target == 1) {
                        drawIcon(canvas, 182, 69 - 2, 7, spell.cost);
                        canvas.drawString(Hero.STAT_NAMES[spell.cost], 200, 69 + 1);
                    }
                    restoreFontSize(canvas);
                }
            }
            for (int i = scrollOffset; i < entries.size(); i++) {
                int row = i - scrollOffset;
                if (row >= 5) {
                    break;
                }
                // Every entry on this screen must be a Hero.
                Hero hero = (Hero) entries.elementAt(i);
                Skill skill = hero.getCurrentSkill();
                int y = 97 + row * 19;
                if (i == cursor) {
                    canvas.setColor(colorOrange);
                    canvas.fillRect(23, y - 3, 191, 18);
                }
                BoardScene.drawSprite(canvas, 11, 3, y - 3, 231, 18, 0x20000 | i);
                canvas.setColor(Canvas.rgb(196, 236, 169));
                canvas.fillRect(29, y - 2, 16, 16);
                canvas.setColor(Canvas.rgb(204, 204, 204));
                canvas.drawRect(29, y - 2, 15, 15);
                // The portrait is clipped to a 15x15 box. The panel is drawn below and to the
                // right of it so that only the face shows through.
                canvas.setClip(29, y - 2, 15, 15);
                BattleField.setMainCursor(0, skill.getValue(hero), 0, 1, 0);
                BattleField.drawPanel(canvas, 37, y + 20 + 1);
                canvas.resetClip();
                if (i == cursor) {
                    gameState.stats.sprites[21].draw(canvas, 21, y + 8, gameState.stats.images);
                }
                if (screenMode == 0) {
                    canvas.setColor(colorBrown);
                    canvas.drawString(hero.getDisplayName(), 30 + 18, y);
                }
                // The left number is the value minus hero.reserved, which is the amount before the
                // gain. The right number is the current value. Target 0 uses morale and target 1
                // uses the base stat chosen by spell.cost.
                if (spell.target == 0) {
                    gameState.drawLongText(canvas, 161, y + 1, (long) (hero.morale - hero.reserved), 12);
                    gameState.drawIconValue(canvas, 12, hero.morale, 208, y + 1, 0, 4);
                } else if (spell.target == 1) {
                    gameState.drawLongText(canvas, 161, y + 1, (long) (hero.baseValues[spell.cost] - hero.reserved), 12);
                    gameState.drawIconValue(canvas, 12, hero.baseValues[spell.cost], 208, y + 1, 0, 4);
                }
            }
            gameState.drawScrollBar(canvas, 221, 85, 111, entries.size() - 1, 5);
            canvas.setColor(colorBrown);
            canvas.drawAlignedString("\u8f9b\u82e6\u4e86", 120, 200, 2);
            // category and bagSlots are used here as indices of the two heroes shown in the footer
            // portraits.
            Hero heroA = gameState.heroes[category];
            Hero heroB = gameState.heroes[bagSlots];
            canvas.setClip(34, 197, 15, 15);
            BattleField.setMainCursor(0, heroA.getCurrentSkill().getValue(heroA), 0, 1, 0);
            BattleField.drawPanel(canvas, 42, 220);
            canvas.resetClip();
            canvas.setClip(188, 197, 15, 15);
            BattleField.setMainCursor(0, heroB.getCurrentSkill().getValue(heroB), 0, 2, 0);
            BattleField.drawPanel(canvas, 196, 220);
            canvas.resetClip();
            BoardScene.createDefaultSprite(SpriteHint.of(2));
            return;
        }
        if (screenState == 59) {
            gameState.drawTitleBar(canvas, 222, 170, "\u6d3b\u52a8");
            gameState.drawWindow(canvas, 15, 139, 224, 202);
            canvas.drawImage(gameState.sceneImages.images[9], 30, 67);
            canvas.setClip(30, 67, 180, 80);
            for (int i = 0; i < entries.size(); i++) {
                // Each figure sits 16 pixels to the right of the one before. The whole row slides
                // from x 220 to 120 over frames 0 to BTN_OFS[0].
                int figureX = i * 16 + MathUtil.interpolateInt(animFrame, 0, BTN_OFS[0], 220, 120, true);
                Hero hero = (Hero) entries.elementAt(i);
                Skill skill = gameState.skills[hero.currentSkill];
                // Steps through four animation cells, each held for 4 frames, repeating every 16
                // frames.
                int cycle = (animFrame % 16) / 4;
                BattleField.setMainCursor(0, skill.getValue(hero), cycle, 2, animFrame);
                BattleField.drawSelectedCell(canvas, figureX, 144, hero.getAppearance().id, cycle);
            }
            canvas.resetClip();
            if (animFrame >= BTN_OFS[0]) {
                gameState.drawCenteredText(canvas, "\u591a\u6307\u6559", 120, 104);
            }
            // The caption uses the first entry, so entries must not be empty in state 59.
            Hero hero = (Hero) entries.elementAt(0);
            // Reveals the text by growing the clip height from 0 to 48 between frames 5 and 40.
            canvas.setClip(0, 158, 240, MathUtil.interpolateInt(animFrame, 5, 40, 0, 48, true));
            canvas.setColor(colorBrown);
            canvas.drawAlignedString(formatTextWith("<0>\u306e", hero.getCurrentSkill().name), 120, 158, 2);
            canvas.drawAlignedString(formatTextWith("<0>\u53ef\u4ee5", hero.getDisplayName()), 120, 176, 2);
            canvas.drawAlignedString("\u5230\u8bbf\u4e86!", 120, 194, 2);
            canvas.resetClip();
            // The closing effect waits until the last BTN_OFS threshold, so input is shown only
            // after the animation.
            if (animFrame >= BTN_OFS[BTN_OFS.length - 1]) {
                drawEffectFrame(canvas);
            }
            BoardScene.createDefaultSprite(SpriteHint.of(2));
            return;
        }
        if (screenState == 53) {
            gameState.drawTitleBar(canvas, 222, 170, buildingData.name);
            gameState.drawWindow(canvas, 15, 139, 224, 202);
            // Before BAR_OFS[1] a progress bar fills 0 to 96 pixels over frames 0 to BAR_OFS[0].
            // From BAR_OFS[0] to BAR_OFS[1] it stays full.
            if (animFrame < BAR_OFS[1]) {
                canvas.setColor(Canvas.rgb(46, 145, 26));
                canvas.drawRect(70, 165, 99, 13);
                canvas.setColor(Canvas.rgb(30, 75, 22));
                canvas.drawRect(71, 166, 97, 11);
                canvas.setColor(Canvas.rgb(38, 45, 30));
                canvas.fillRect(72, 167, 96, 10);
                int w = MathUtil.interpolateInt(animFrame, 0, BAR_OFS[0], 0, 96, true);
                canvas.setColor(Canvas.rgb(76, 233, 68));
                canvas.fillRect(72, 167, w, 10);
                canvas.setColor(colorBrown);
                canvas.drawAlignedString(formatTextWith("<0>\u5b9e\u65bd\u4e2d", buildingData.name), 120, 190, 2);
            } else {
                // After the bar, the result text is revealed by a clip that grows from 0 to 48
                // pixels between BAR_OFS[1] and BAR_OFS[2].
                int w = MathUtil.interpolateInt(animFrame, BAR_OFS[1], BAR_OFS[2], 0, 48, true);
                canvas.setClip(0, 158, 240, w);
                if (buildingData.target == 0) {
                    canvas.setColor(colorBrown);
                    canvas.drawAlignedString("\u5192\u9669\u8005\u7684\u6ee1\u8db3\u5ea6", 120, 164, 2);
                    canvas.drawAlignedString("\u4e0a\u5347\u4e86\uff01", 120, 188, 2);
                } else if (buildingData.target == 1) {
                    if (Language.isAltLayout()) {
                        canvas.setColor(colorBrown);
                        int prefixWidth = metrics.stringWidth("\u5192\u9669\u8005\u4eec\u7684");
                        int total = prefixWidth + 2 + 16 + 2 + metrics.stringWidth(Hero.STAT_NAMES[buildingData.cost]) + 2 + 12;
                        int x = 120 - total / 2;
                        canvas.drawAlignedString("\u5192\u9669\u8005\u4eec\u7684", x, 164, 1);
                        drawIcon(canvas, x + (prefixWidth + 2), 162, 7, buildingData.cost);
                        canvas.drawString(Hero.STAT_NAMES[buildingData.cost], prefixWidth + 2 + 16 + 2 + x, 164);
                        canvas.drawString("", total / 2 + 120 - 12, 164);
                        canvas.drawAlignedString("\u4e0a\u5347\u4e86", 120, 188, 2);
                    } else {
                        canvas.setColor(colorBrown);
                        int prefixWidth = metrics.stringWidth("\u5192\u9669\u8005\u4eec\u7684");
                        int total = prefixWidth + 2 + 16 + 2 + metrics.stringWidth(Hero.STAT_NAMES[buildingData.cost]) + 2
                                + metrics.stringWidth("") - 2;
                        int x = 120 - total / 2;
                        canvas.drawAlignedString("\u5192\u9669\u8005\u4eec\u7684", x, 164, 1);
                        drawIcon(canvas, x + (prefixWidth + 2), 162, 7, buildingData.cost);
                        canvas.drawString(Hero.STAT_NAMES[buildingData.cost], prefixWidth + 2 + 16 + 2 + x, 164);
                        canvas.drawString("", total / 2 + 120 - 12, 164);
                        canvas.drawAlignedString("\u4e0a\u5347\u4e86", 120, 188, 2);
                    }
                } else if (buildingData.target == 2) {
                    canvas.setColor(colorBrown);
                    canvas.drawAlignedString("\u8857\u9053\u7684\u4eba\u6c14", 120, 164, 2);
                    // The width of the number's digits is scaled by 10/6, which matches the wider
                    // icon digits. For example, a 12-pixel string counts as 20. This keeps the
                    // number and the suffix centred together.
                    int runWidth = metrics.stringWidth("" + buildingData.rangeX) * 10 / 6 + 2
                            + metrics.stringWidth("\u4e0a\u5347\u4e86!");
                    gameState.drawIconValue(canvas, 16, buildingData.rangeX, 120 - runWidth / 2, 188, 0, 1);
                    canvas.drawAlignedString("\u4e0a\u5347\u4e86!",
                            120 - runWidth / 2 + metrics.stringWidth("" + buildingData.rangeX) * 10 / 6 + 2, 188, 1);
                } else if (buildingData.target == 3) {
                    canvas.setColor(colorBrown);
                    canvas.drawAlignedString("\u8857\u9053\u6269\u5f20\u5b8c\u6210!", 120, 176, 2);
                } else if (buildingData.target != 4) {
                    if (buildingData.target == 5) {
                        canvas.setColor(colorBrown);
                        canvas.drawAlignedString("\u9b54\u6cd5\u58f6\u7684\u6269\u5f20", 120, 164, 2);
                        canvas.drawAlignedString("\u7ed3\u675f!", 120, 188, 2);
                    } else if (buildingData.target == 6) {
                        canvas.setColor(colorBrown);
                        canvas.drawAlignedString("\u9b54\u6cd5\u58f6\u5bfc\u5165", 120, 164, 2);
                        canvas.drawAlignedString("\u5b8c\u6bd5!", 120, 188, 2);
                    }
                }
                canvas.resetClip();
                // The closing effect appears only after the last BAR_OFS threshold.
                if (animFrame >= BAR_OFS[BAR_OFS.length - 1]) {
                    drawEffectFrame(canvas);
                }
            }
            canvas.drawImage(gameState.stats.images[135], 120 - 42, 66);
            drawIcon(canvas, 120 - 22, 66 + 13, 13, buildingData.kind);
            boolean isEffect = false;
            boolean isSelected = false;
            int hop = 0;
            // The two figures hop during the first 20 frames of every 30-frame cycle.
            if (animFrame >= BAR_OFS[1]) {
                // Measured from the end of the bar, so both figures hop in step with the result
                // reveal.
                int cycleFrame = (animFrame - BAR_OFS[1]) % 30;
                if (cycleFrame < 20) {
                    isEffect = true;
                    isSelected = true;
                    hop = (int) MathUtil.clampedDisplacement(6.0F, 20, cycleFrame);
                }
            }
            gameState.drawImageFrame(canvas, 48, 140, gameState.stats.sprites[80], gameState.stats.images[93], isSelected ? 1 : 0);
            drawSprite(canvas, 48, 140 - hop, 5, isEffect ? 1 : 0, 0, 0);
            gameState.drawImageFrame(canvas, 192, 140, gameState.stats.sprites[80], gameState.stats.images[93], isSelected ? 1 : 0);
            drawSprite(canvas, 192, 140 - hop, 6, isEffect ? 1 : 0, 0, 0);
            BoardScene.createDefaultSprite(SpriteHint.of(2));
            return;
        }
        if (screenState == 48 || screenState == 49) {
            gameState.drawTitleBar(canvas, 220, 168, "\u8857\u9053\u5347\u7ea7");
            gameState.drawWindow(canvas, 17, 74, 219, 184);
            canvas.setColor(colorBrown);
            canvas.drawString(gameState.strings.labels[0], 30, 69);
            gameState.drawBadge(canvas, session.day);
            int w = metrics.stringWidth("\u7684\u5347\u7ea7\u6761\u4ef6") + 27;
            gameState.drawImageFrame(canvas, 120 - w / 2, 95, gameState.stats.sprites[33], gameState.stats.images[13], 0);
            gameState.drawIconValue(canvas, 11, session.day + 1, 120 - w / 2 + 13, 95, 0, 1);
            canvas.setColor(colorBrown);
            canvas.drawAlignedString("\u7684\u5347\u7ea7\u6761\u4ef6", 120 + w / 2, 95, 4);
            Mission mission = gameState.missions[session.day];
            // Row i of the mission maps to cursor i + 1, because cursor 0 is kept for the button
            // at the bottom.
            for (int i = 0; i < mission.kinds.length; i++) {
                int y = 116 + i * 19;
                if (i + 1 == cursor) {
                    canvas.setColor(colorOrange);
                    canvas.fillRect(22, y - 2, 192, 16);
                }
                // Only state 48 registers tap areas for the rows. State 49 shows them for reading
                // only.
                if (screenState == 48) {
                    BoardScene.drawSprite(canvas, 11, 2, y - 2, 232, 16, 0x20000 | (i + 1));
                }
                int value = Mission.counts[i];
                int kind = mission.kinds[i];
                int limit = mission.targets[i];
                String name = "";
                // For kind 3 the target is a card index rather than an amount. The card's name
                // goes into the title, and no numeric limit is shown.
                if (kind == 3) {
                    name = "" + gameState.cards[limit].name;
                }
                String title = Language.translate(Mission.titles[kind][0]);
                title = StringCodec.format(title, name);
                String goal = MainGame.formatNumber((long) limit) + Mission.titles[kind][1];
                if (kind == 0) {
                    goal = formatMoney("\uff27", (long) limit);
                } else if (kind == 3) {
                    goal = "";
                }
                canvas.setColor(colorBlue);
                setFontSize(canvas, 11);
                canvas.drawAlignedString(title, 26, y, 1);
                restoreFontSize(canvas);
                if (kind == 2) {
                    if (Language.isAltLayout()) {
                        drawIcon(canvas, 64, y - 2, 9, 5);
                    } else {
                        drawIcon(canvas, 67, y - 2, 9, 5);
                    }
                }
                if (i + 1 == cursor) {
                    gameState.stats.sprites[21].draw(canvas, 20, y + 8, gameState.stats.images);
                }
                if (kind == 3) {
                    canvas.setColor(colorBrown);
                    canvas.drawAlignedString(goal, 196, y, 4);
                } else if (kind == 0) {
                    // Kind 0 is drawn as long values, kind 5 with value icons and the other kinds
                    // with long icons. Mission.thresholds supplies the per-kind pair of format
                    // values for the current and required columns.
                    gameState.drawLongValue(canvas, 133, y + 1, (long) value, Mission.thresholds[kind][0]);
                    gameState.drawLongValue(canvas, 197, y + 1, (long) limit, Mission.thresholds[kind][1]);
                } else if (kind == 5) {
                    gameState.drawIconValue(canvas, Mission.thresholds[kind][0], value, 132, y + 1, 0, 4);
                    gameState.drawIconValue(canvas, Mission.thresholds[kind][1], limit, 196, y + 1, 0, 4);
                } else {
                    gameState.drawLongIcon(canvas, Mission.thresholds[kind][0], (long) value, 132, y + 1);
                    gameState.drawLongIcon(canvas, Mission.thresholds[kind][1], (long) limit, 196, y + 1);
                }
                if (kind != 3) {
                    canvas.setColor(colorBrown);
                    canvas.drawString("/", 136, y);
                }
                if (Mission.goalsMet[i]) {
                    canvas.setColor(colorBlue);
                    canvas.drawAlignedString("\u25cb", 208, y, 2);
                } else {
                    canvas.setColor(colorRed);
                    canvas.drawAlignedString("\u00d7", 208, y, 2);
                }
            }
            boolean canLevel = true;
            // Levelling is allowed when every condition is done, or in any case while
            // BattleField.passAllMissions is non-zero.
            for (boolean element : Mission.goalsMet) {
                if ((!element && BattleField.passAllMissions == 0)) {
                    canLevel = false;
                    break;
                }
            }
            boolean rowHighlight = cursor == 0;
            if (canLevel) {
                // State 48 offers the level-up button, or the apply button when the conditions are
                // not met. State 49 only acknowledges.
                if (screenState == 48) {
                    drawButtonWithHandler(canvas, "\u5347\u7ea7!", 120, 197, rowHighlight, rowHighlight, 0, SpriteHint.of().withMargin(0, 0, -20, 0));
                } else if (screenState == 49) {
                    drawHeaderRow(canvas, "\u4e86\u89e3", 197, rowHighlight, rowHighlight);
                }
            } else if (screenState == 48) {
                drawButtonWithHandler(canvas, "\u7533\u8bf7", 120, 197, rowHighlight, rowHighlight, 0, SpriteHint.of().withMargin(0, 0, -10, 0));
            } else if (screenState == 49) {
                drawHeaderRow(canvas, "\u4e86\u89e3", 197, rowHighlight, rowHighlight);
            }
            return;
        }
        // All other states fall through to the shared dialog panel.
        drawDialogPanel(canvas);
    }

	/**
	 * Prepares the content of the form for the current screen state.
	 * Returns the result of finish() when there is nothing to show.
	 */
	private boolean performAction() {
		int i, j;
		switch (this.screenState) {
		default:
			break;
		case 48:
		case 49:
			// From day 5 on, states 48 and 49 show dialog 48 and close instead of starting a
			// mission.
			if (this.session.day >= 5) {
				mainGame.showDialog(48, null, null);
				return this.finish();
			}
			Mission.start(this.session.day);
			break;
		case 50:
			Vector candidates = new Vector();
			for (i = 0; i < mainGame.heroes.length; i++) {
				Hero hero = mainGame.heroes[i];
				if (hero.state == 1) {
					candidates.addElement(hero);
				}
			}
			// shuffle the candidates
			for (i = 0; i < candidates.size(); i++) {
				Hero hero = (Hero) candidates.elementAt(i);
				int swap = MathUtil.randomIndex(candidates.size());
				if (swap != i) {
					candidates.setElementAt(candidates.elementAt(swap), i);
					candidates.setElementAt(hero, swap);
				}
			}
			this.entries = new Vector();
			for (i = 0; i < candidates.size(); i++) {
				Hero hero = (Hero) candidates.elementAt(i);
				int[] position = null;
				for (j = 0; j < POSITIONS.length; j++) {
					// Column 2 of a POSITIONS row holds the list index that the row is placed for.
					if (POSITIONS[j][2] == i) {
						position = POSITIONS[j];
						break;
					}
				}
				// An entry is {hero id, x + 150, y, POSITIONS[j][3], POSITIONS[j][4]}. The row is
				// the one whose column 2 equals the hero's place in the shuffled list.
				this.entries.addElement(new int[]{hero.id, position[0] + 150, position[1], position[3], position[4]});
				// Stops once every row of POSITIONS has been used, so surplus candidates are never
				// shown.
				if (this.entries.size() >= POSITIONS.length) {
					break;
				}
			}
			return true;
		case 51:
			buildSelectableList();
			if (this.entries.size() == 0) {
				mainGame.showDialog(49, null, null);
				return this.finish();
			}
			// The introduction dialog is shown only while flag 100 is not set; the list is built
			// either way.
			if (!mainGame.hasFlag(100)) {
				mainGame.showDialog(100, null, null);
			}
			// Cleared first so that a previous visit's picks never survive when no hero is active.
			this.firstPickId = 0;
			this.secondPickId = 0;
			this.activeEntries = new Vector();
			for (i = 0; i < mainGame.heroes.length; i++) {
				Hero hero = mainGame.heroes[i];
				if (hero.state != 0) {
					this.activeEntries.addElement(hero);
				}
			}
			// Both picks are drawn independently from the same list, so they may name the same
			// hero. With no active hero both stay 0.
			if (this.activeEntries.size() > 0) {
				int first = MathUtil.randomIndex(this.activeEntries.size());
				this.firstPickId = ((Hero) this.activeEntries.elementAt(first)).id;
				int second = MathUtil.randomIndex(this.activeEntries.size());
				this.secondPickId = ((Hero) this.activeEntries.elementAt(second)).id;
			}
			break;
		case 54:
			this.entries = new Vector();
			for (i = 0; i < mainGame.heroes.length; i++) {
				Hero hero = mainGame.heroes[i];
				if (hero.state != 0) {
					this.entries.addElement(hero);
				}
			}
			break;
		case 59:
			this.entries = new Vector();
			// category is used here as an index into heroes.
			this.entries.addElement(mainGame.heroes[this.category]);
			break;
		case 60:
			if (!mainGame.hasFlag(111)) {
				mainGame.showDialog(111, null, null);
			}
			// A costLevel of 0 means no cost has been chosen, so the defaults from MainGame are
			// applied before stats are refreshed.
			if (this.costLevel == 0) {
				this.setTitle(MainGame.defaultValues[0], MainGame.defaultValues[2]);
			}
			if (this.career != null) {
				this.career.refreshStats();
			}
			break;
		case 61:
			this.entries = new Vector();
			for (j = 0; j < mainGame.skills.length; j++) {
				Skill skill = mainGame.skills[j];
				if (skill.state != 0 &&
						(skill.cost == -1 ||
								skill.cost == this.career.classId)) {
					this.entries.addElement(skill);
				}
			}

			if (this.entries.size() == 0) {
				this.onOption(createWithTitle("没有职业"));
				return this.finish();
			}

			// Exchange sort, ascending by kind. Equal kinds are not swapped.
			for (i = 0; i < this.entries.size() - 1; i++) {
				for (j = this.entries.size() - 1; j > i; j--) {
					Skill thirdClass = (Skill) this.entries.elementAt(i);
					Skill thirdClass2 = (Skill) this.entries.elementAt(j);
					if (thirdClass2.kind < thirdClass.kind) {
						this.entries.setElementAt(thirdClass2, i);
						this.entries.setElementAt(thirdClass, j);
					}
				}
			}
			break;
		case 62:
			this.entries = new Vector();
			for (j = 0; j < mainGame.skills.length; j++) {
				Skill skill = mainGame.skills[j];
				if (skill.state != 0 &&
						(skill.cost == -1 ||
								skill.cost == this.career.classId)) {
					this.entries.addElement(skill);
				}
			}

			if (this.entries.size() == 0) {
				this.onOption(createWithTitle("没有职业"));
				return this.finish();
			}

			for (i = 0; i < this.entries.size() - 1; i++) {
				for (j = this.entries.size() - 1; j > i; j--) {
					Skill thirdClass = (Skill) this.entries.elementAt(i);
					Skill thirdClass2 = (Skill) this.entries.elementAt(j);
					if (thirdClass2.kind < thirdClass.kind) {
						this.entries.setElementAt(thirdClass2, i);
						this.entries.setElementAt(thirdClass, j);
					}
				}
			}
			// indexOf gives -1 when appearance is not among the listed skills, and tabIndex takes
			// that value as it is.
			this.tabIndex = this.entries.indexOf(this.appearance);
			Hero.recordStatDelta(this.career, this.appearance);
			break;
		case 63:
			BattleField.thanksMessage = Language.translate(BattleField.thanksPhrases[MathUtil.randomIndex(BattleField.thanksPhrases.length)]);
			break;
		case 64:
			if (!mainGame.hasFlag(99)) {
				mainGame.showDialog(99, null, null);
			}
			// Tabs are 0 warriors, 1 amulets of kind 2, 2 all other amulets, 3 charms, and 4 magic
			// items with a positive count.
			this.categoryLists = new Vector[5];
			for (i = 0; i < this.categoryLists.length; i++) {
				this.categoryLists[i] = new Vector();
				if (i == 4) {
					for (j = 0; j < mainGame.magicItems.length; j++) {
						MagicItem item = mainGame.magicItems[j];
						if (item.current > 0) {
							this.categoryLists[i].addElement(item);
						}
					}
				} else if (i == 0) {
					for (j = 0; j < mainGame.warriors.length; j++) {
						Warrior warrior = mainGame.warriors[j];
						if (warrior.state != 0) {
							this.categoryLists[i].addElement(warrior);
						}
					}
				} else if (i == 1) {
					for (j = 0; j < mainGame.amulets.length; j++) {
						Amulet amulet = mainGame.amulets[j];
						if (amulet.state != 0 && amulet.kind == 2) {
							this.categoryLists[i].addElement(amulet);
						}
					}
				} else if (i == 2) {
					for (j = 0; j < mainGame.amulets.length; j++) {
						Amulet amulet = mainGame.amulets[j];
						if (amulet.state != 0 && amulet.kind != 2) {
							this.categoryLists[i].addElement(amulet);
						}
					}
				} else if (i == 3) {
					for (j = 0; j < mainGame.charms.length; j++) {
						Charm charm2 = mainGame.charms[j];
						if (charm2.state != 0) {
							this.categoryLists[i].addElement(charm2);
						}
					}
				}
			}
			// Each tab is exchange-sorted ascending: warriors by rank, amulets and charms by
			// rangeY.
			for (i = 0; i < this.categoryLists[0].size() - 1; i++) {
				for (j = this.categoryLists[0].size() - 1; j > i; j--) {
					Warrior front = (Warrior) this.categoryLists[0].elementAt(i);
					Warrior back = (Warrior) this.categoryLists[0].elementAt(j);
					if (back.rank < front.rank) {
						this.categoryLists[0].setElementAt(back, i);
						this.categoryLists[0].setElementAt(front, j);
					}
				}
			}
			for (i = 0; i < this.categoryLists[1].size() - 1; i++) {
				for (j = this.categoryLists[1].size() - 1; j > i; j--) {
					Amulet front = (Amulet) this.categoryLists[1].elementAt(i);
					Amulet back = (Amulet) this.categoryLists[1].elementAt(j);
					if (back.rangeY < front.rangeY) {
						this.categoryLists[1].setElementAt(back, i);
						this.categoryLists[1].setElementAt(front, j);
					}
				}
			}
			for (i = 0; i < this.categoryLists[2].size() - 1; i++) {
				for (j = this.categoryLists[2].size() - 1; j > i; j--) {
					Amulet front = (Amulet) this.categoryLists[2].elementAt(i);
					Amulet back = (Amulet) this.categoryLists[2].elementAt(j);
					if (back.rangeY < front.rangeY) {
						this.categoryLists[2].setElementAt(back, i);
						this.categoryLists[2].setElementAt(front, j);
					}
				}
			}
			for (i = 0; i < this.categoryLists[3].size() - 1; i++) {
				for (j = this.categoryLists[3].size() - 1; j > i; j--) {
					Charm charm = (Charm) this.categoryLists[3].elementAt(i);
					Charm charm2 = (Charm) this.categoryLists[3].elementAt(j);
					if (charm2.rangeY < charm.rangeY) {
						this.categoryLists[3].setElementAt(charm2, i);
						this.categoryLists[3].setElementAt(charm, j);
					}
				}
			}
			break;
		case 71:
			this.entries = new Vector();
			Hero owner = this.career;
			Warrior weapon = owner.getWeapon();
			Amulet[] amulets = owner.getAccessories();
			Charm armor = owner.getArmor();
			if (weapon != null) {
				// Entries are {slot, id} with slot 0 weapon, 1 and 2 accessories, 3 armor. Empty
				// slots are skipped, so list positions need not equal slot numbers.
				this.entries.addElement(new int[]{0, weapon.id});
			}
			if (amulets[0] != null) {
				this.entries.addElement(new int[]{1, amulets[0].id});
			}
			if (amulets[1] != null) {
				this.entries.addElement(new int[]{2, amulets[1].id});
			}
			if (armor != null) {
				this.entries.addElement(new int[]{3, armor.id});
			}

			// tabIndex is left unchanged when no equipped slot matches category.
			for (i = 0; i < this.entries.size(); i++) {
				int[] entry = (int[]) this.entries.elementAt(i);
				if (entry[0] == this.category) {
					this.tabIndex = i;
					break;
				}
			}
			return true;
		case 72:
		case 73:
			this.entries = new Vector();
			if (this.category == 0) {
				for (i = 0; i < mainGame.warriors.length; i++) {
					if (mainGame.warriors[i].state != 0) {
						this.entries.addElement(new int[]{this.category, i});
					}
				}
			} else if (this.category == 1 || this.category == 2) {
				// State 72 lists every owned amulet for both accessory slots. State 73 lists only
				// kind 2 for category 1 and every other kind for category 2.
				if (this.screenState == 72) {
					for (i = 0; i < mainGame.amulets.length; i++) {
						if (mainGame.amulets[i].state != 0) {
							this.entries.addElement(new int[]{this.category, i});
						}
					}
				} else {
					for (i = 0; i < mainGame.amulets.length; i++) {
						Amulet amulet = mainGame.amulets[i];
						if (amulet.state != 0 &&
								(this.category == 1 ? amulet.kind == 2 : amulet.kind != 2)) {
							this.entries.addElement(new int[]{this.category, i});
						}
					}
				}
			} else if (this.category == 3) {
				for (i = 0; i < mainGame.charms.length; i++) {
					if (mainGame.charms[i].state != 0) {
						this.entries.addElement(new int[]{this.category, i});
					}
				}
			}

			// Entries here are {category, index into the source array}, not ids, so the sort and
			// the selection below look items up by array position.
			if (this.category == 0) {
				for (i = 0; i < this.entries.size() - 1; i++) {
					for (j = this.entries.size() - 1; j > i; j--) {
						int[] front = (int[]) this.entries.elementAt(i);
						int[] back = (int[]) this.entries.elementAt(j);
						int level = mainGame.warriors[front[1]].rank;
						if (mainGame.warriors[back[1]].rank < level) {
							this.entries.setElementAt(back, i);
							this.entries.setElementAt(front, j);
						}
					}
				}
			} else if (this.category == 1 || this.category == 2) {
				for (i = 0; i < this.entries.size() - 1; i++) {
					for (j = this.entries.size() - 1; j > i; j--) {
						int[] front = (int[]) this.entries.elementAt(i);
						int[] back = (int[]) this.entries.elementAt(j);
						int level = mainGame.amulets[front[1]].rangeY;
						if (mainGame.amulets[back[1]].rangeY < level) {
							this.entries.setElementAt(back, i);
							this.entries.setElementAt(front, j);
						}
					}
				}
			} else if (this.category == 3) {
				for (i = 0; i < this.entries.size() - 1; i++) {
					for (j = this.entries.size() - 1; j > i; j--) {
						int[] front = (int[]) this.entries.elementAt(i);
						int[] back = (int[]) this.entries.elementAt(j);
						int level = mainGame.charms[front[1]].rangeY;
						if (mainGame.charms[back[1]].rangeY < level) {
							this.entries.setElementAt(back, i);
							this.entries.setElementAt(front, j);
						}
					}
				}
			}

			// select the current item, or the first one if it is not listed
			for (i = 0; i < this.entries.size(); i++) {
				int[] front = (int[]) this.entries.elementAt(i);
				// bagSlots is compared with an array index, not an item id.
				if (front[1] == this.bagSlots) {
					break;
				}
			}
			// If the current item is not listed, which includes an empty list, the cursor falls
			// back to 0.
			if (i >= this.entries.size()) {
				i = 0;
			}
			this.tabIndex = i;
			return true;
		case 74:
			this.entries = new Vector();
			Card2 card = this.facility;
			if (card.type == 1 || card.type == 4 || card.type == 5) {
				if (card.type == 1) {
					for (i = 0; i < mainGame.warriors.length; i++) {
						if (mainGame.warriors[i].state != 0) {
							this.entries.addElement(mainGame.warriors[i]);
						}
					}
				} else if (card.type == 4) {
					for (i = 0; i < mainGame.amulets.length; i++) {
						if (mainGame.amulets[i].state != 0) {
							this.entries.addElement(mainGame.amulets[i]);
						}
					}
				} else if (card.type == 5) {
					for (i = 0; i < mainGame.charms.length; i++) {
						if (mainGame.charms[i].state != 0) {
							this.entries.addElement(mainGame.charms[i]);
						}
					}
				}
			} else if (card.type == 6) {
				// Type 6 fills entries through Card2. Types 1, 4 and 5 list owned warriors,
				// amulets or charms.
				Card2.fillEntries(this.entries);
			}

			BattleUnit info = this.context;
			if (info != null) {
				this.activeEntries = new Vector();
				// The casts are copied one by one into a new Vector, so activeEntries is not the
				// same object as info.skillCasts. The arrays themselves are shared.
				for (i = 0; i < info.skillCasts.size(); i++) {
					int[] magic = (int[]) info.skillCasts.elementAt(i);
					this.activeEntries.addElement(magic);
				}
			}
			break;
		case 75:
			this.entries = new Vector();
			for (i = 0; i < mainGame.magicItems.length; i++) {
				MagicItem item = mainGame.magicItems[i];
				if (item.current > 0) {
					this.entries.addElement(item);
				}
			}
			if (this.entries.size() == 0) {
				mainGame.showDialog(15, null, null);
				return this.finish();
			}
			break;
		case 76:
			Card2.applyItem(this.facility, this.selected, this.context);
			break;
		case 79:
			this.entries = new Vector();
			if (this.category == 1) {
				for (i = 0; i < mainGame.warriors.length; i++) {
					if (mainGame.warriors[i].state != 0) {
						this.entries.addElement(mainGame.warriors[i]);
					}
				}
			} else if (this.category == 4) {
				for (i = 0; i < mainGame.amulets.length; i++) {
					if (mainGame.amulets[i].state != 0) {
						this.entries.addElement(mainGame.amulets[i]);
					}
				}
			} else if (this.category == 5) {
				for (i = 0; i < mainGame.charms.length; i++) {
					if (mainGame.charms[i].state != 0) {
						this.entries.addElement(mainGame.charms[i]);
					}
				}
			}
			if (this.category == 1) {
				for (i = 0; i < this.entries.size() - 1; i++) {
					for (j = this.entries.size() - 1; j > i; j--) {
						Warrior front = (Warrior) this.entries.elementAt(i);
						Warrior back = (Warrior) this.entries.elementAt(j);
						if (back.rank < front.rank) {
							this.entries.setElementAt(back, i);
							this.entries.setElementAt(front, j);
						}
					}
				}
			} else if (this.category == 4) {
				for (i = 0; i < this.entries.size() - 1; i++) {
					for (j = this.entries.size() - 1; j > i; j--) {
						Amulet front = (Amulet) this.entries.elementAt(i);
						Amulet back = (Amulet) this.entries.elementAt(j);
						if (back.rangeY < front.rangeY) {
							this.entries.setElementAt(back, i);
							this.entries.setElementAt(front, j);
						}
					}
				}
			} else if (this.category == 5) {
				for (i = 0; i < this.entries.size() - 1; i++) {
					for (j = this.entries.size() - 1; j > i; j--) {
						Charm front = (Charm) this.entries.elementAt(i);
						Charm back = (Charm) this.entries.elementAt(j);
						if (back.rangeY < front.rangeY) {
							this.entries.setElementAt(back, i);
							this.entries.setElementAt(front, j);
						}
					}
				}
			}
			break;
		case 80:
			this.entries = new Vector();
			Card2.fillEntries(this.entries);
			if (this.entries.size() == 0) {
				mainGame.showDialog(16, null, null);
				return this.finish();
			}
			break;
		case 81:
			Card2.applyTo(this.facility, this.context);
			break;
		case 82:
			this.entries = new Vector();
			if (this.category == 0) {
				for (i = 0; i < mainGame.heroes.length; i++) {
					Hero hero = mainGame.heroes[i];
					if (hero.state != 0) {
						if (hero.getCurrentSkill().target == 1) {
							this.entries.addElement(hero);
						}
						// The cap is checked after each active hero, whether or not it was added,
						// so at most 3 entries are collected.
						if (this.entries.size() >= 3) {
							break;
						}
					}
				}
				// With no matching hero, heroes[0] is shown, so the list for categories 0 and 1 is
				// never empty.
				if (this.entries.size() == 0) {
					this.entries.addElement(mainGame.heroes[0]);
				}
			} else if (this.category == 1) {
				for (i = 0; i < mainGame.heroes.length; i++) {
					Hero hero = mainGame.heroes[i];
					if (hero.state != 0) {
						if (hero.getCurrentSkill().target == 0) {
							this.entries.addElement(hero);
						}
						if (this.entries.size() >= 3) {
							break;
						}
					}
				}
				if (this.entries.size() == 0) {
					this.entries.addElement(mainGame.heroes[0]);
				}
			}
			// Only reachable for a category other than 0 or 1, where nothing is listed.
			if (this.entries.size() == 0) {
				return this.finish();
			}
			break;
		case 84:
			this.entries = new Vector();
			if (this.category == 0) {
				for (i = 0; i < mainGame.magicItems.length; i++) {
					MagicItem item = mainGame.magicItems[i];
					// Category 0 lists items with a positive maxHp, and category 1 items with a
					// positive current count. Each case has its own empty-list dialog.
					if (item.maxHp > 0) {
						this.entries.addElement(item);
					}
				}
			} else if (this.category == 1) {
				for (i = 0; i < mainGame.magicItems.length; i++) {
					MagicItem item = mainGame.magicItems[i];
					if (item.current > 0) {
						this.entries.addElement(item);
					}
				}
			}
			if (this.entries.size() == 0) {
				if (this.category == 0) {
					mainGame.showDialog(13, null, null);
				} else if (this.category == 1) {
					mainGame.showDialog(15, null, null);
				}
				return this.finish();
			}
			// Reached only with at least one entry, because an empty list has already closed the
			// form.
			showPromptChoice(this.category);
			break;
		case 85:
			this.entries = new Vector();
			for (i = 0; i < mainGame.cards.length; i++) {
				Card2 entry = mainGame.cards[i];
				// Lists cards not in state 2 whose expiry day is set (not -1) and already reached.
				if (entry.state != 2 &&
						entry.expiryDay != -1 &&
						entry.expiryDay <= this.session.day) {
					this.entries.addElement(entry);
				}
			}
			if (this.entries.size() == 0) {
				mainGame.showDialog(13, null, null);
				return this.finish();
			}
			break;
		case 87:
			this.entries = new Vector();
			for (i = 0; i < mainGame.heroes.length; i++) {
				Hero hero = mainGame.heroes[i];
				if (hero.state != 0) {
					this.entries.addElement(hero);
				}
			}
			// The turn counter and gain balancing run each time this state is prepared, before the
			// ranking below.
			this.session.turnCount++;
			Hero.balanceGains();
			// highest rating first
			for (i = 0; i < this.entries.size() - 1; i++) {
				for (j = this.entries.size() - 1; j > i; j--) {
					Hero hero = (Hero) this.entries.elementAt(i);
					Hero hero2 = (Hero) this.entries.elementAt(j);
					if (hero2.rating > hero.rating) {
						this.entries.setElementAt(hero2, i);
						this.entries.setElementAt(hero, j);
					}
				}
			}
			// Reset so that the ranking screen always starts unconfirmed.
			this.confirmed = false;
			break;
		case 90:
			this.entries = new Vector();
			for (i = 0; i < mainGame.heroes.length; i++) {
				Hero hero = mainGame.heroes[i];
				if (hero.state != 0 && hero.conditions[2] == 1) {
					this.entries.addElement(hero);
				}
			}
			break;
		case 100:
			BattleField.refresh();
			break;
		}

		return true;
	}

	private void setTitleAndLines(String title, String lines) {
		// Scroll offsets and the cursor are reset so that new text starts at its top.
		this.offsetX = 0;
		this.offsetY = 0;
		this.cursor = 0;
		this.caption = title;
		// Empty lines fall back to a single default label, so labels always has at least one
		// element. Lines are split on tabs.
		this.labels = StringCodec.split(lines.length() == 0 ? "了解" : lines, "\t", true, false);
	}

	private void drawDialogPanel(Canvas c) {
		Font font = c.getFont();

		if (screenState == 60) {
			gameState.drawWindow(c, 220, 175, "冒险者情报");
			gameState.drawFrame(c, 17, 52, 219, 190);
			Hero hero = this.career;
			Skill job = gameState.jobs[hero.currentSkill];
			Warrior weapon = hero.getWeapon();
			Amulet[] equipped = hero.getAmulets();
			Charm armor = hero.getCharm();
			Battler unit = BattleField.findUnit(hero);

			c.setColor(colorBrown);
			c.drawString(hero.getName(), 124, 71, 1);

			c.setColor(Canvas.rgb(215, 249, 214));
			c.fillRect(119, 84, 91, 25);
			c.setColor(Canvas.rgb(172, 235, 169));
			c.fillRect(119, 109, 91, 13);

			c.setColor(colorBrown);

			if (Language.isDefaultLayout()) {
				c.drawString(job.name, 123, 87);
			} else {
				// shrink the font for long job names
				int nameDrop = 1;
				int fontSize = 9;

				// Long job names step down from size 9 to 8, lowering the baseline by one extra
				// pixel; the width is measured again with the font that is still current, so a
				// name still at least 53 wide is marked for size 7.
				if (font.stringWidth(job.name) >= 53) {
					fontSize = 8;
					nameDrop = 2;
					if (font.stringWidth(job.name) >= 53) {
						fontSize = 7;
					}
				}

				// restoreFontSize after drawing restores the font used by the rest of the panel, so
				// every setFontSize here is paired with it.
				this.setFontSize(c, fontSize);
				c.drawString(job.name, 123, nameDrop + 87);
				this.restoreFontSize(c);
			}

			int jobLevel = hero.getJobLevel();
			if (Language.isDefaultLayout()) {
				c.drawImage(this.gameState.assets.images[38], 172, 88);

				if (jobLevel == 10) {
					c.drawImage(this.gameState.assets.images[129], 191, 90);
				} else {
					gameState.drawNumber(c, 12, hero.getJobLevel(), 206, 88, 0, 4);
				}
			} else {
				c.drawImage(this.gameState.assets.images[38], 177, 88);

				if (jobLevel == 10) {
					c.drawImage(this.gameState.assets.images[129], 195, 90);
				} else {
					gameState.drawNumber(c, 12, hero.getJobLevel(), 208, 88, 0, 4);
				}
			}

			c.drawImage(this.gameState.assets.images[87], 123, 102, 1, 0, 81, 5);

			int neededExp = Hero.getRequiredExp(hero.getJobLevel(), hero.getJob());
			// Maps the hero's experience onto a bar 0..79 pixels wide against the amount needed
			// for the next job level; with 30 of 120 exp the bar is about 20 pixels.
			int barWidth = MathUtil.scale(hero.carryover, 0, neededExp, 0, 79, true);
			// Job level 10 is treated as the cap: the bar is drawn full and the remaining-exp
			// number below is skipped.
			if (jobLevel == 10) {
				barWidth = 79;
			}

			c.drawImage(this.gameState.assets.images[87], 124, 103, 2, 5, barWidth, 3);
			MainGame.drawSprite(c, 130, 112, this.gameState.assets.sprites[60], this.gameState.assets.images[50], 0);
			if (Language.isDefaultLayout()) {
				c.drawImage(this.gameState.assets.images[88], 148, 112);
			} else {
				c.drawImage(this.gameState.assets.images[88], 149, 113);
			}

			if (jobLevel != 10) {
				gameState.drawNumber(c, 15, neededExp - hero.carryover, 201, 110, 0, 4);
			}

			c.drawImage(this.gameState.assets.images[39], 25, 69, 0, 5, 90, 57);
			c.setColor(Canvas.rgb(148, 148, 148));
			c.drawRect(25, 69, 89, 56);
			if (hero.statusFlags[2] == 1) {
				c.drawImage(this.gameState.assets.images[94], 27, 82);
			}

			gameState.drawRankBadge(c, 83, 70, hero.rank);

			// A unit in state 7 is drawn as a fixed sprite with a label instead of its animated
			// battle figure.
			if ((unit != null) && (unit.state == 7)) {
				BattleField.prepareSprite(7, job.getIcon(hero), 0, 1, 0);
				BattleField.drawSprite(c, 75, 121);
				gameState.drawLabel(c, "下降中", 75, 79);
			} else {
				BattleField.drawUnit(c, unit, hero, animFrame);
			}

			if (tabIndex == 0) {
				c.setColor(Canvas.rgb(193, 238, 247));

				c.fillRect(25, 153, 89, 36);

				c.setColor(colorBrown);
				c.drawString("满足", 30, 157);
				if (Language.isDefaultLayout()) {
					MainGame.drawSprite(c, 68, 169, this.gameState.assets.sprites[84], this.gameState.assets.images[115], 0);
				} else {
					MainGame.drawSprite(c, 60, 169, this.gameState.assets.sprites[84], this.gameState.assets.images[115], 0);
				}

				gameState.drawNumber(c, 12, hero.morale, 108, 158, 0, 4);

				c.setColor(colorBrown);
				c.drawString("努力", 30, 175);
				gameState.drawNumber(c, 12, hero.level, 108, 176, 0, 4);

				// Four equipment slots: 0 is the weapon, which is always read from the hero, 1 and
				// 2 are the two amulet slots, and 3 is the charm; empty amulet or charm slots show
				// the placeholder icon (group 5, index 7).
				for (int j = 0; j < 4; j++) {
					int slotX = 32 + (j * 18);

					if (j == 0) {
						drawSmallIcon(c, slotX, 129, 2, weapon.level);
					} else if ((j == 1) || (j == 2)) {
						Amulet amulet = equipped[j - 1];

						if (amulet == null) {
							drawSmallIcon(c, slotX, 129, 5, 7);
						} else {
							drawSmallIcon(c, slotX, 129, 3, amulet.iconIndex);
						}
					} else if (armor == null) {
						drawSmallIcon(c, slotX, 129, 5, 7);
					} else {
						drawSmallIcon(c, slotX, 129, 4, armor.iconIndex);
					}
				}

				for (int k = 0; k < Hero.statNames.length; k++) {
					int rowY = 125 + (k * 18);
					c.setColor(Canvas.rgb(173, 209, 221));
					c.drawRect(119, rowY - 2, 47, 18);
					c.drawRect(166, rowY - 2, 40, 18);

					drawSmallIcon(c, 128, rowY, 8, k);

					gameState.drawNumber(c, 15, hero.stats[k], 203, rowY + 3, 0, 4);
				}
			} else if (tabIndex == 1) {
				for (int l = 0; l < Hero.abilityNames.length; l++) {
					// Abilities are laid out three per column: index l goes to column l / 3 and
					// row l % 3, e.g. ability 4 sits at column 1, row 1.
					int cellX = 29 + (l / 3 * 92);
					int cellY = 134 + (l % 3 * 19);

					c.setColor(Canvas.rgb(208, 242, 249));
					c.fillRect(cellX - 4, cellY - 2, 93, 20);

					c.setColor(Canvas.rgb(149, 206, 217));

					c.drawRect(cellX - 4, cellY - 2, 92, 19);

					drawSmallIcon(c, cellX, cellY, 7, l);

					c.setColor(colorBlue);
					c.drawString(Hero.abilityNames[l], cellX + 18, cellY + 2);

					gameState.drawNumber(c, 15, hero.abilities[l], cellX + 83, cellY + 3, 0, 4);
				}
			} else if (tabIndex == 2) {
				for (int slot = 0; slot < 4; slot++) {
					int rowY = 128 + (slot * 17);

					c.setColor(Canvas.rgb(208, 242, 249));
					c.fillRect(25, rowY, 185, 18);

					c.setColor(Canvas.rgb(149, 206, 217));
					c.drawRect(25, rowY, 184, 17);

					// The button id carries the slot index in its low bits under the 0x20000 flag,
					// so a touch can be mapped back to a row.
					BoardScene.addButton(c, 10, 5, rowY, 225, 18, 0x20000 | slot);

					c.setColor(colorBlue);
					if (Language.isDefaultLayout()) {
						c.drawString(Hero.slotNames[slot], 37, rowY + 3);
					} else {
						this.setFontSize(c, 10);
						c.drawString(Hero.slotNames[slot], 29, rowY + 4);
						this.restoreFontSize(c);
					}

					if (slot == 0) {
						drawSmallIcon(c, 79, rowY, 2, weapon.level);
						c.setColor(colorBrown);
						c.drawString(weapon.label, 112, rowY + 3);
					} else if ((slot == 1) || (slot == 2)) {
						Amulet amulet = equipped[slot - 1];

						if (amulet == null) {
							drawSmallIcon(c, 79, rowY, 5, 7);
							c.setColor(colorBrown);
							c.drawString("没有装备", 112, rowY + 3);
						} else {
							drawSmallIcon(c, 79, rowY, 3, amulet.iconIndex);
							c.setColor(colorBrown);
							c.drawString(amulet.name, 112, rowY + 3);
						}
					} else if (armor == null) {
						drawSmallIcon(c, 79, rowY, 5, 7);
						c.setColor(colorBrown);
						c.drawString("没有装备", 112, rowY + 3);
					} else {
						drawSmallIcon(c, 79, rowY, 4, armor.iconIndex);
						c.setColor(colorBrown);
						c.drawString(armor.name, 112, rowY + 3);
					}
				}
			} else if (tabIndex == 3) {
				c.setColor(colorBrown);
				c.drawString("学会魔法", 120, 134, 2);
				for (int magic = 0; magic < Hero.magicNames.length; magic++) {
					// Magic entries are laid out two per column; entry 3 uses icon 4 instead of 3.
					int cellX = 29 + (magic / 2 * 92);
					int cellY = 153 + (magic % 2 * 19);

					c.setColor(Canvas.rgb(208, 242, 249));
					c.fillRect(cellX - 4, cellY - 2, 93, 20);
					c.setColor(Canvas.rgb(149, 206, 217));
					c.drawRect(cellX - 4, cellY - 2, 92, 19);

					if (hero.learnedMagic[magic]) {
						drawSmallIcon(c, cellX, cellY, 14, magic == 3 ? 4 : magic);

						c.setColor(colorBlue);
						if (Language.isDefaultLayout()) {
							c.drawString(Hero.magicNames[magic], cellX + 18, cellY + 2);
						} else {
							this.setFontSize(c, 9);
							c.drawString(Hero.magicNames[magic], cellX + 18, cellY + 3);
							this.restoreFontSize(c);
						}
					}
				}
			}

			if ((tabIndex == 0) || (tabIndex == 1) || (tabIndex == 3)) {
				if (tabIndex == 0) {
					if (unit != null) {
						// During battle, a hero below half HP or in state 7 is offered recovery
						// items instead of an ordinary gift.
						if ((BattleField.isBattleActive()) && ((unit.getHp() < (unit.getMaxHp() / 2)) || (unit.state == 7))) {
							this.drawHeaderRow(c, "赠送回复道具", 202, true, true);
						} else {
							this.drawHeaderRow(c, "礼物", 202, true, true);
						}
					} else {
						this.drawHeaderRow(c, "礼物", 202, true, true);
					}
				} else if (tabIndex == 1) {
					this.drawHeaderRow(c, "转职", 202, true, true);
				} else if (tabIndex == 3) {
					int learned = 0;

					// The number of learned spells picks the summary text, so magicSummaries needs
					// an entry for every count from 0 up to learnedMagic.length.
					for (int m = 0; m < hero.learnedMagic.length; m++) {
						if (hero.learnedMagic[m]) {
							learned++;
						}
					}

					if (learned == 0) {
						this.drawHeaderRow(c, Hero.magicSummaries[0], 202, false, false);
					} else {
						c.setColor(colorBrown);
						c.drawString(Hero.magicSummaries[learned], 120, 204, 2);
					}
				}
			} else if (tabIndex == 2) {
				int arrowX;
				int arrowY;

				arrowX = (Language.isAlternateLayout()) ? 21 : 24;

				// The cursor arrow tracks the selected slot row, 17 pixels per row, starting 10
				// pixels below the first row's top.
				arrowY = 138 + (this.cursor * 17);

				this.gameState.assets.sprites[21].draw(c, arrowX, arrowY, this.gameState.assets.images);

				// bonus values of the slot under the cursor; -1 for both means the slot is empty
				int leftBonus = 0;
				int rightBonus = 0;
				// The weapon shows stats 1 and 3 while amulets and charms show stats 0 and 2, each
				// with matching icons.
				if (this.cursor == 0) {
					drawSmallIcon(c, 31, 202, 8, 1);
					drawSmallIcon(c, 132, 202, 8, 3);

					var weap = hero.getWeapon();

					leftBonus = weap.stats[1];
					rightBonus = weap.stats[3];
				} else if ((this.cursor == 1) || (this.cursor == 2)) {
					Amulet[] amulets = hero.getAmulets();

					Amulet amulet = (this.cursor == 1) ? amulets[0] : amulets[1];

					if (amulet != null) {
						drawSmallIcon(c, 31, 202, 8, 0);
						drawSmallIcon(c, 132, 202, 8, 2);

						leftBonus = amulet.stats[0];
						rightBonus = amulet.stats[2];
					} else {
						leftBonus = -1;
						rightBonus = -1;
					}
				} else if (this.cursor == 3) {
					var charm = hero.getCharm();

					if (charm != null) {
						drawSmallIcon(c, 31, 202, 8, 0);
						drawSmallIcon(c, 132, 202, 8, 2);

						leftBonus = charm.stats[0];
						rightBonus = charm.stats[2];
					} else {
						leftBonus = -1;
						rightBonus = -1;
					}
				}

				// Both values at -1 means the selected amulet or charm slot is empty, so a hint is
				// shown instead of bonus numbers.
				if ((leftBonus == -1) && (rightBonus == -1)) {
					this.drawHeaderRow(c, "点击就可送出", 202, false, false);
				} else {
					// Only positive bonuses are printed; a zero or negative stat leaves its column
					// blank.
					if (leftBonus > 0) {
						this.gameState.drawPlusNumber(c, 108, 205, leftBonus, 12);
					}

					if (rightBonus > 0) {
						this.gameState.drawPlusNumber(c, 209, 205, rightBonus, 12);
					}
				}
			}

			MainGame.drawScrollBar(c, 221, 69, 127, 3, 1);
		} else if (screenState == 61) {
			this.gameState.drawWindow(c, 220, 168, this.format("职业一览 <0>/2", this.tabIndex + 1));
			this.gameState.drawFrame(c, 17, 74, 219, 184);
			Hero hero = this.career;
			c.setColor(colorBrown);
			this.drawSlot(c, 29, 67);
			this.drawIcon(c, 29, 69, hero.getJob().getIcon(hero));
			c.setColor(colorBrown);
			c.drawString(hero.getJob().name, 50, 69);
			if (this.tabIndex == 0) {
				c.drawImage(this.gameState.assets.images[38], 137, 70);
				c.setColor(colorBrown);
				c.drawString("费用", 167, 69);
				MainGame.drawSprite(c, 195, 67, this.gameState.assets.sprites[44], this.gameState.assets.images[31], 4);
			} else if (this.tabIndex == 1) {
				c.setColor(colorBrown);
				if (Language.isDefaultLayout()) {
					c.drawString("人数", 153, 69, 4);
					c.drawString("工资/月", 213, 69, 4);
				} else {
					this.setFontSize(c, 10);
					c.drawString("人数", 153, 70, 4);
					this.restoreFontSize(c);
					this.setFontSize(c, 9);
					c.drawString("工资/月", 217, 69 + 2, 4);
					this.restoreFontSize(c);
				}
			}

			this.drawPanel(c, 220, 168);
			// Shows at most five job rows starting at scrollOffset; the list index i, not the
			// visible row, is the cursor and button id.
			for (int i = this.scrollOffset; this.entries.size() > i; ++i) {
				int row = i - this.scrollOffset;
				if (row >= 5) break;
				Skill job = (Skill) this.entries.elementAt(i);
				int rowY = 97 + row * 19;
				if (i == this.cursor) {
					c.setColor(colorOrange);
					c.fillRect(23, rowY - 2, 191, 16);
				}

				BoardScene.addButton(c, 11, 3, rowY - 2, 231, 18, 0x20000 | i);
				if (job.highlighted) {
					c.drawImage(this.gameState.assets.images[147], 10, rowY + 2);
				}

				if (i == this.cursor) {
					this.gameState.assets.sprites[21].draw(c, 21.0F, rowY + 8, this.gameState.assets.images);
				}

				this.drawSlot(c, 29, rowY - 2);
				this.drawIcon(c, 29, rowY - 1 + 1, job.getIcon(hero));
				c.setColor(colorBrown);
				if (Language.isDefaultLayout()) {
					c.drawString(job.name, 48, rowY);
				} else {
					this.setFontSize(c, 11);
					c.drawString(job.name, 48, rowY);
					this.restoreFontSize(c);
				}

				if (this.tabIndex == 0) {
					// Level 10 shows the cap image in place of a number.
					if (hero.jobLevels[job.id] == 10) {
						c.drawImage(this.gameState.assets.images[129], 138, rowY + 2);
					} else {
						this.gameState.drawNumber(c, 11, hero.jobLevels[job.id], 153, rowY, 0, 4);
					}

					// Affordability only chooses the number style, 20 or 19; the cost is shown
					// either way.
					if (this.session.canAfford(job.price)) {
						this.gameState.drawNumber(c, 20, job.price, 212, rowY + 1, 0, 4);
					} else {
						this.gameState.drawNumber(c, 19, job.price, 212, rowY + 1, 0, 4);
					}
				} else if (this.tabIndex == 1) {
					int extra = 0;

					// Counts heroes whose state is not 0 who currently hold this job.
					for (int h = 0; h < this.gameState.heroes.length; h++) {
						final Hero member = this.gameState.heroes[h];

						if ((member.state != 0) && (member.getJob().id == job.id)) {
							extra++;
						}
					}

					this.gameState.drawCount(c, 153, rowY + 1, extra);

					final int[] salaryRange = job.salaryRange;
					int jobLevel = hero.jobLevels[job.id];

					// Monthly pay grows across job levels 1..10 from salaryRange[0] to
					// salaryRange[1]; with a range of 100..1000, level 1 pays 100 and level 10
					// pays 1000.
					final int pay = MathUtil.scale(jobLevel, 1, 10, salaryRange[0], salaryRange[1], true);

					this.gameState.drawMoney(c, 212, rowY + 1, pay, 15);
				}
			}

			MainGame.drawScrollBar(c, 221, 85, 110, this.entries.size() - 1, 5);
			// The bonus line describes the job under the cursor, so cursor must be a valid index
			// into entries.
			Skill job = (Skill) this.entries.elementAt(this.cursor);
			if (Language.isDefaultLayout()) {
				c.setColor(colorBlue);
				c.drawString("职业奖励", 24, 199);
				// Bonus types 0 and 1 show a shop or restaurant price icon and text; any other
				// type shows the job's own bonusText.
				if ((job.bonusType == 0) || (job.bonusType == 1)) {
					if (job.bonusType == 0) {
						this.drawSmallIcon(c, 87, 197, 9, 3);
						c.setColor(colorBrown);
						c.drawString("商店价格UP", 105, 199, 1);
					} else if (job.bonusType == 1) {
						this.drawSmallIcon(c, 87, 197, 9, 2);
						c.setColor(colorBrown);
						c.drawString("饭店价格UP", 105, 199, 1);
					}
				} else {
					c.setColor(colorBrown);
					c.drawString(job.bonusText, 87, 199, 1);
				}
			} else {
				this.setFontSize(c, 10);
				c.setColor(colorBlue);
				c.drawString("职业奖励", 24, 200);
				if ((job.bonusType == 0) || (job.bonusType == 1)) {
					if (job.bonusType == 0) {
						this.drawSmallIcon(c, 84, 197, 9, 3);
						c.setColor(colorBrown);
						c.drawString("商店价格UP", 102, 200, 1);
					} else if (job.bonusType == 1) {
						this.drawSmallIcon(c, 84, 197, 9, 2);
						c.setColor(colorBrown);
						c.drawString("饭店价格UP", 102, 200, 1);
					}
				} else {
					c.setColor(colorBrown);
					c.drawString(job.bonusText, 84, 200, 1);
				}

				this.restoreFontSize(c);
			}
		} else if (screenState == 62) {
			this.gameState.drawWindow(c, 220, 168, this.formatTextWith("职业一览 <0>/<1>", (this.tabIndex + 1) + "\t" + this.entries.size()));
			this.gameState.drawFrame(c, 17, 74, 219, 184);
			this.drawPanel(c, 220, 168);
			Hero hero = this.career;
			Skill currentJob = hero.getJob();
			// On this screen tabIndex is the index of the target job in entries, and the title
			// shows it one-based out of entries.size().
			Skill targetJob = (Skill) this.entries.elementAt(this.tabIndex);
			this.drawSlot(c, 38, 67);
			this.drawJobIcon(c, 38, 68, currentJob.getIcon(hero));
			c.setColor(colorBrown);
			if (Language.isDefaultLayout()) {
				c.drawString(currentJob.name, 59, 70, 1);
			} else {
				this.setFontSize(c, 9);
				c.drawString(currentJob.name, 59, 71, 1);
				this.restoreFontSize(c);
			}

			this.drawSlot(c, 139, 67);
			this.drawJobIcon(c, 139, 68, targetJob.getIcon(hero));
			c.setColor(colorBrown);
			if (Language.isDefaultLayout()) {
				c.drawString(targetJob.name, 160, 70, 1);
			} else {
				this.setFontSize(c, 9);
				c.drawString(targetJob.name, 160, 71, 1);
				this.restoreFontSize(c);
			}

			BattleField.prepareSprite(0, currentJob.getIcon(hero), 0, 1, this.animFrame);
			BattleField.drawSprite(c, 67, 115, -1, 0);
			c.drawImage(this.gameState.assets.images[38], 51, 116);
			if (hero.getJobLevel() == 10) {
				c.drawImage(this.gameState.assets.images[129], 70, 118);
			} else {
				this.gameState.drawNumber(c, 12, hero.getJobLevel(), 85, 116, 0, 4);
			}

			BattleField.prepareSprite(0, targetJob.getIcon(hero), 0, 1, this.animFrame);
			BattleField.drawSprite(c, 168, 115, -1, 0);
			c.drawImage(this.gameState.assets.images[38], 152, 116);
			if (hero.jobLevels[targetJob.id] == 10) {
				c.drawImage(this.gameState.assets.images[129], 171, 118);
			} else {
				this.gameState.drawNumber(c, 12, hero.jobLevels[targetJob.id], 186, 116, 0, 4);
			}

			// animated arrow between the two jobs
			int xStart;
			// animFrame cycles through 48 frames, lighting one of three arrow pips for 16 frames
			// each; at frame 20, (20 % 48) / 16 = 1, so the middle pip uses variant 3 and the
			// others variant 1.
			int activeIdx = (this.animFrame % 48) / 16;
			for (int i = 0; i < 3; i++) {
				xStart = 109 + (i * 7);
				if (activeIdx == i) {
					this.gameState.assets.sprites[3].draw(c, xStart, 109.0F, this.gameState.assets.images, 3);
				} else {
					this.gameState.assets.sprites[3].draw(c, xStart, 109.0F, this.gameState.assets.images, 1);
				}
			}

			for (int j = 0; j < Hero.abilityNames.length; j++) {
				xStart = 29 + (j / 3 * 92);
				int cellY = 134 + (j % 3 * 19);

				c.setColor(Canvas.rgb(208, 242, 249));
				c.fillRect(xStart - 4, cellY - 2, 93, 20);
				c.setColor(Canvas.rgb(149, 206, 217));
				c.drawRect(xStart - 4, cellY - 2, 92, 19);

				drawSmallIcon(c, xStart, cellY, 7, j);

				c.setColor(colorBlue);
				c.drawString(Hero.abilityNames[j], xStart + 18, cellY + 2);

				// The ability changes shown come from row 2 of abilityModifiers, which
				// recordStatDelta fills for the shown target job; negative values are negated and
				// drawn by the minus routine.
				int modifier = Hero.abilityModifiers[2][j];

				if (modifier >= 0) {
					gameState.drawPlusNumber(c, xStart + 83, cellY + 3, modifier, 12);
				} else {
					gameState.drawMinusNumber(c, xStart + 83, cellY + 3, -modifier);
				}
			}

			// The rank requirement is drawn as met or unmet by comparing the hero's rank with the
			// target job's requiredRank.
			if (hero.rank >= targetJob.requiredRank) {
				this.gameState.drawRankRequirement(c, targetJob.requiredRank, true);
			} else {
				this.gameState.drawRankRequirement(c, targetJob.requiredRank, false);
			}

			targetJob = (Skill) this.entries.elementAt(this.tabIndex);
			// The action row is withheld when the target is the current job, and replaced by a
			// shortage notice when the cost can't be paid.
			if (hero.getJob().id == targetJob.id) {
				this.drawHeaderRow(c, "现在的职业", 197, false, false);
			} else if (!this.session.canAfford(targetJob.price)) {
				int yShift = 0;
				if (Language.isAlternateLayout()) {
					yShift = 2;
				}

				// Centers the sprite and text pair around x = 120: the sprite starts half the
				// combined width left of center, and the text is right-aligned (anchor 4) half
				// that width right of it.
				int runWidth = font.stringWidth("街道点数不足") + 18;
				int startX = 120 - runWidth / 2;
				MainGame.drawSprite(c, startX, 195 + yShift, this.gameState.assets.sprites[44], this.gameState.assets.images[31], 4);
				c.setColor(colorBrown);
				c.drawString("街道点数不足", 120 + runWidth / 2, 197 + yShift, 4);
			} else {
				this.drawHeaderRow(c, "转职", 197, true, true);
			}
		} else {
			// Any screen state other than 60, 61 or 62 falls through to the ordinary panel.
			this.paintPanel(c);
		}

	}

	/**
	 * Handles input and timing of the panel for the current screen state.
	 */
	private boolean updatePanel()
	{
		// Each branch handles one panel kind and returns true when the panel stays open, or the
		// result of popPanel or onOption when the panel stack changes.
		if(this.screenState == 48 || this.screenState == 49)
		{
			if(this.screenState == 48)
			{
				if(keyInput.isRepeated(0x20000))
				{
					if(this.cursor == 0)
						this.cursor = 4;
					else
						this.cursor--;
				}
				if(keyInput.isRepeated(0x80000))
				{
					if(this.cursor == 4)
						this.cursor = 0;
					else
						this.cursor++;
				}
			}
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				if(this.cursor != 0)
				{
					// Cursor 0 is the confirm row. Rows 1 to 4 show the stage requirement at index
					// cursor - 1, offset by 154 into the message ids.
					int messageId = this.gameState.stages[this.session.stage].requirements[this.cursor - 1];
					this.gameState.showMessage(messageId + 154, null, null);
					return false;
				}
				if(!BitFlags.has(this.session.flags, 8))
					this.session.setFlag(8);
				int clearedCount = 0;
				boolean allCleared = true;
				// Cleared missions are counted only at difficulty 0. At any other difficulty
				// allCleared stays true, so the stage advances without checking missions.
				if(BattleField.difficulty == 0)
				{
					for(int m = 0; m < Mission.cleared.length; m++)
					{
						if(!Mission.cleared[m])
							allCleared = false;
						else
							clearedCount++;
					}
				}
				// State 49 never advances the stage. It only closes.
				if(allCleared && this.screenState == 48)
				{
					if(this.category == 1)
						this.gameState.showMessage(37, null, null);
					Mission.advance();
					for(int b = 0; b < this.gameState.bosses.length; b++)
					{
						if(this.gameState.bosses[b].stage == this.session.stage)
						{
							this.gameState.addLog(18, null);
							break;
						}
					}
					for(int s = 0; s < this.gameState.spells.length; s++)
					{
						Spell stageSpell = this.gameState.spells[s];
						if(stageSpell.stage == this.session.stage)
						{
							stageSpell.unlock();
							this.gameState.addLog(6, stageSpell.name);
						}
					}
					onOption(new Action(50));
					// Message ids are offset by stage. Stage 1 shows message 53 and, further down,
					// 42 and 206.
					this.gameState.showMessage(this.session.stage - 1 + 53, null, null);
					if(this.session.stage == 5)
						this.gameState.showMessage(47, null, null);
					if(this.session.stage < 5)
					{
						this.gameState.showMessage(this.session.stage - 1 + 42, this.gameState.saveData.names[0] + "\t" + this.session.stage, null);
						this.gameState.showMessage(41, null, null);
					}
					else if(this.session.stage == 5)
						this.gameState.showMessage(46, null, null);
					if(this.session.stage == 1 || this.session.stage == 3 || this.session.stage == 5)
						this.gameState.showMessage(this.session.stage - 1 + 206, null, null);
					popPanel();
					return true;
				}
				if(this.screenState == 48)
				{
					// Exactly 3 cleared missions picks a different hint message than any other
					// count.
					if(clearedCount == 3)
						this.gameState.showMessage(39, null, null);
					else
						this.gameState.showMessage(38, null, null);
				}
				else if(this.screenState == 49)
					popPanel();
			}
			else if(MainGame.isCommand(2))
				popPanel();
		}
		else if(this.screenState == 50)
		{
			if(this.tabIndex == 0 && this.animFrame == 1)
				this.gameState.playJingle(3);
			if(this.tabIndex == 0)
			{
				// The intro runs in three timed phases. Tab 0 and tab 1 each advance when their
				// last cursorLimits mark is reached, resetting the frame to 0. Only tab 2 accepts
				// the closing press.
				if(this.animFrame >= cursorLimits[0][cursorLimits[0].length - 1])
				{
					this.tabIndex = 1;
					this.animFrame = 0;
				}
			}
			else if(this.tabIndex == 1 && this.animFrame >= cursorLimits[1][cursorLimits[1].length - 1])
			{
				this.tabIndex = 2;
				this.animFrame = 0;
			}
			if(keyInput.isPressed(FLAG_CONFIRM) && this.tabIndex == 2 && this.animFrame >= cursorLimits[2][cursorLimits[2].length - 1])
			{
				this.gameState.endJingle();
				return popPanel();
			}
		}
		else if(this.screenState == 51)
		{
			if(this.nextPanel != null)
			{
				// A choice of 0 from the child confirm panel means the purchase went through, so
				// the list is rebuilt to drop or update entries.
				if(this.nextPanel.choice == 0)
					buildSelectableList();
				this.nextPanel = null;
			}
			if(entries.size() == 0)
				return popPanel();
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			// The list shows 5 rows. For example, cursor 7 gives scrollOffset 3, so rows 3 to 7
			// are visible with the cursor on the last one.
			if(this.scrollOffset + 5 <= this.cursor)
				this.scrollOffset = (this.cursor - 5) + 1;
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				if(this.session.spellCharges <= 0)
				{
					this.gameState.showMessage(50, null, null);
					return false;
				}
				Spell chosen = (Spell)entries.elementAt(this.cursor);
				// The charge check comes before the funds check, so with no charges left the funds
				// message is never shown.
				if(!this.session.hasFunds(chosen.price))
				{
					this.gameState.showMessage(12, null, null);
					return false;
				}
				this.nextPanel = new Action(52);
				this.nextPanel.buildingData = chosen;
				onOption(this.nextPanel);
				// The new mark is cleared only after the confirm panel is pushed, whatever the
				// confirm answer turns out to be.
				chosen.isNew = false;
			}
			else if(MainGame.isCommand(2))
				popPanel();
		}
		else if(this.screenState == 52)
		{
			// This is a two-way yes/no toggle. The scroll clamp below can never move for a cursor
			// of only 0 or 1.
			if(keyInput.isRepeated(0x10000))
				this.cursor = ((this.cursor - 1) + 2) % 2;
			if(keyInput.isRepeated(0x40000))
				this.cursor = (this.cursor + 1) % 2;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 5 <= this.cursor)
				this.scrollOffset = (this.cursor - 5) + 1;
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				if(this.cursor == 0)
				{
					Spell chosen = this.buildingData;
					// Money is spent here on confirm. The effect itself is applied in state 53
					// after the animation.
					this.session.spend(chosen.price);
					Action panel = new Action(53);
					panel.buildingData = chosen;
					onOption(panel);
					chosen.useCount++;
					chosen.flags = BitFlags.set(chosen.flags, 4);
					this.session.spellsCast++;
					this.choice = 0;
				}
				else
				{
					this.choice = 1;
				}
				return popPanel();
			}
			if(MainGame.isCommand(2))
			{
				this.choice = 1;
				popPanel();
			}
		}
		else if(this.screenState == 53)
		{
			if(this.animFrame == barOffsets[1])
				this.gameState.playEffect(5);
			// The effect is applied only after the last barOffsets mark, 120 frames. A press
			// before that is ignored.
			if(keyInput.isPressed(FLAG_CONFIRM) && this.animFrame >= barOffsets[barOffsets.length - 1])
			{
				// One charge is used per cast, whatever the target kind.
				this.session.spellCharges--;
				Spell chosen = this.buildingData;
				if(chosen.target == 0)
				{
					for(int h = 0; h < this.gameState.heroes.length; h++)
					{
						Hero member = this.gameState.heroes[h];
						if(member.state != 0)
							chosen.apply(member);
					}
					this.session.addEvent(chosen.amount, true, 4);
				}
				else if(chosen.target == 1)
				{
					for(int h = 0; h < this.gameState.heroes.length; h++)
					{
						Hero member = this.gameState.heroes[h];
						if(member.state != 0)
							chosen.apply(member);
					}
				}
				else if(chosen.target == 2)
					this.session.addEvent(chosen.amount, true, 5);
				else if(chosen.target == 3)
					this.gameState.world.refresh();
				else if(chosen.target == 5)
				{
					// This upgrade slot is capped at 3.
					this.session.upgrades[11] = MainGame.min(this.session.upgrades[11] + 1, 3);
				}
				else if(chosen.target == 6)
				{
					this.session.setFlag(1);
					this.session.setFlag(2);
					this.gameState.showMessage(104, null, null);
					if(!this.gameState.hasShown(219))
						this.gameState.showMessage(219, null, null);
				}
				if(chosen.target == 0 || chosen.target == 1)
				{
					// The entries list is replaced with the living heroes. Two random picks
					// follow, and they may be the same hero. At least one hero must have a
					// non-zero state, or the random index has no range.
					this.entries = new Vector();
					for(int h = 0; h < this.gameState.heroes.length; h++)
					{
						Hero member = this.gameState.heroes[h];
						if(member.state != 0)
							entries.addElement(member);
					}
					Hero first = (Hero)entries.elementAt(MathUtil.randomIndex(entries.size()));
					Hero second = (Hero)entries.elementAt(MathUtil.randomIndex(entries.size()));
					Action panel = new Action(54);
					panel.buildingData = chosen;
					panel.category = first.id;
					panel.bagSlots = second.id;
					onOption(panel);
				}
				return popPanel();
			}
		}
		else if(this.screenState == 54)
		{
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 5 <= this.cursor)
				this.scrollOffset = (this.cursor - 5) + 1;
			if(keyInput.isPressed(FLAG_CONFIRM))
				return popPanel();
			if(MainGame.isCommand(2))
				return popPanel();
		}
		else if(this.screenState == 55)
		{
			controller.clearInput();
			int[] goal = this.gameState.mapScene.focusPoint;
			Vector3 scroll = Camera.scrollPos;
			Vector3 step = this.gameState.cameraControl.velocity;
			// The camera glide is shared by states 55 to 58. Distance is the straight-line gap
			// between the scroll position and the goal. For a goal offset of (30, 40) the distance
			// is 50.
			float distance = (float)Math.sqrt((goal[0] - scroll.x) * (goal[0] - scroll.x) + (goal[1] - scroll.y) * (goal[1] - scroll.y));
			// Speed is mapped from a distance range of 10 to 150 onto a speed range of 5 to 26 by
			// MathUtil.interpolate.
			float speed = MathUtil.interpolate(distance, 10.0F, 150.0F, 5.0F, 26.0F, true);
			// When less than one step remains, the camera snaps to the goal and the panel closes.
			// Without the snap the last step would overshoot and the glide could oscillate around
			// the goal.
			if(distance < speed)
			{
				Camera.scrollPos.x = goal[0];
				Camera.scrollPos.y = goal[1];
				Camera.targetPos.x = goal[0];
				Camera.targetPos.y = goal[1];
				return popPanel();
			}
			// The step is the unit direction times speed. For an offset of (30, 40) at distance
			// 50, the step is (0.6 * speed, 0.8 * speed). Distance cannot be zero here, because
			// the snap above already returned.
			step.x = (goal[0] - scroll.x) * speed / distance;
			step.y = speed * (goal[1] - scroll.y) / distance;
			// Scroll and target move together, so the camera does not pull back toward an old
			// target while gliding.
			Camera.scrollPos.add(step);
			Camera.targetPos.add(step);
		}
		else if(this.screenState == 56)
		{
			controller.clearInput();
			Battler first;
			int[] goal;
			if(this.gameState.targets.size() > 0)
			{
				first = (Battler)this.gameState.targets.elementAt(0);
				goal = first.position;
			}
			else
			{
				first = null;
				goal = null;
			}
			// With no target in the list there is nothing to glide to, so the panel closes on the
			// same frame.
			if(first == null)
				return popPanel();
			Vector3 scroll = Camera.scrollPos;
			Vector3 step = this.gameState.cameraControl.velocity;
			float distance = (float)Math.sqrt((goal[0] - scroll.x) * (goal[0] - scroll.x) + (goal[1] - scroll.y) * (goal[1] - scroll.y));
			float speed = MathUtil.interpolate(distance, 10.0F, 150.0F, 5.0F, 26.0F, true);
			if(distance < speed)
			{
				Camera.scrollPos.x = goal[0];
				Camera.scrollPos.y = goal[1];
				Camera.targetPos.x = goal[0];
				Camera.targetPos.y = goal[1];
				return popPanel();
			}
			step.x = (goal[0] - scroll.x) * speed / distance;
			step.y = speed * (goal[1] - scroll.y) / distance;
			Camera.scrollPos.add(step);
			Camera.targetPos.add(step);
		}
		else if(this.screenState == 57 || this.screenState == 58)
		{
			controller.clearInput();
			int[] goal;
			if(this.screenState == 57)
			{
				BattleUnit found = null;
				if(this.gameState.enemies.size() > 0)
				{
					Enemy enemy = (Enemy)this.gameState.enemies.elementAt(0);
					if(enemy.route != null)
						found = enemy.getTroop();
				}
				if(found == null)
					return popPanel();
				goal = found.getCenter();
			}
			else
			{
				Enemy enemy = this.session.targetEnemy;
				if(enemy == null)
					return popPanel();
				// The goal is the enemy cell's screen position shifted by +30 x and -15 y.
				goal = new int[] {
					GameMap.cellPositions[enemy.cell[1]][enemy.cell[0]][0] + 30, GameMap.cellPositions[enemy.cell[1]][enemy.cell[0]][1] - 15
				};
			}
			Vector3 scroll = Camera.scrollPos;
			Vector3 step = this.gameState.cameraControl.velocity;
			float distance = (float)Math.sqrt((goal[0] - scroll.x) * (goal[0] - scroll.x) + (goal[1] - scroll.y) * (goal[1] - scroll.y));
			float speed = MathUtil.interpolate(distance, 10.0F, 150.0F, 5.0F, 26.0F, true);
			if(distance < speed)
			{
				Camera.scrollPos.x = goal[0];
				Camera.scrollPos.y = goal[1];
				Camera.targetPos.x = goal[0];
				Camera.targetPos.y = goal[1];
				return popPanel();
			}
			step.x = (goal[0] - scroll.x) * speed / distance;
			step.y = speed * (goal[1] - scroll.y) / distance;
			Camera.scrollPos.add(step);
			Camera.targetPos.add(step);
		}
		else if(this.screenState == 59)
		{
			if(this.animFrame == 1)
				this.gameState.playEffect(5);
			if(keyInput.isPressed(FLAG_CONFIRM) && this.animFrame >= buttonOffsets[buttonOffsets.length - 1])
			{
				((Hero)entries.elementAt(0)).emotion = 10;
				popPanel();
			}
		}
		else if(this.screenState == 60)
		{
			int previousTab = this.tabIndex;
			// Between frames the tab is kept in scrollOffset and written back below. This line
			// restores it and detects a tab change made elsewhere.
			this.tabIndex = this.scrollOffset;
			// Entering tab 2 from tab 1 puts the cursor on its left end (0), and entering from tab
			// 3 puts it on its right end (3). The row therefore reads as one continuous strip.
			if(this.tabIndex == 2 && this.tabIndex != previousTab)
			{
				if(previousTab == 1)
					this.cursor = 0;
				else if(previousTab == 3)
					this.cursor = 3;
			}
			if(this.tabIndex == 0 || this.tabIndex == 1 || this.tabIndex == 3)
			{
				int oldTab = this.tabIndex;
				if(keyInput.isRepeated(0x20000))
					this.tabIndex = (this.tabIndex - 1 + 4) % 4;
				if(keyInput.isRepeated(0x80000))
					this.tabIndex = (this.tabIndex + 1) % 4;
				if(oldTab != this.tabIndex && this.tabIndex == 2)
				{
					if(oldTab == 1)
						this.cursor = 0;
					else if(oldTab == 3)
						this.cursor = 3;
				}
			}
			else if(this.tabIndex == 2)
			{
				// Inside tab 2, moving past either end leaves for the neighbouring tab instead of
				// wrapping.
				if(keyInput.isRepeated(0x20000))
				{
					if(this.cursor == 0)
						this.tabIndex = 1;
					else
						this.cursor--;
				}
				if(keyInput.isRepeated(0x80000))
				{
					if(this.cursor == 3)
						this.tabIndex = 3;
					else
						this.cursor++;
				}
			}
			this.scrollOffset = this.tabIndex;
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				if(this.tabIndex == 0)
				{
					Battler battler = BattleField.findUnit(this.career);
					// A unit below half health, or in state 7, opens the item tab (4) with the
					// cursor placed on the first healing item.
					if(battler != null && BattleField.hasActiveShop() && (battler.getHp() < battler.getMaxHp() / 2 || battler.state == 7))
					{
						Action panel = new Action(64);
						panel.career = this.career;
						panel.tabIndex = 4;
						int usableCount = 0;
						// The loop counts the in-stock items that come before the first item with
						// a heal amount. That count is the position of that item in the list of
						// in-stock items.
						for(int k = 0; k < this.gameState.items.length; k++)
						{
							MagicItem item = this.gameState.items[k];
							if(item.healAmount > 0)
								break;
							if(item.count > 0)
								usableCount++;
						}
						panel.cursor = usableCount;
						return onOption(panel);
					}
					Action panel = new Action(64);
					panel.career = this.career;
					return onOption(panel);
				}
				if(this.tabIndex == 1)
				{
					if(!this.gameState.hasShown(112))
						this.gameState.showMessage(112, null, null);
					Action panel = new Action(61);
					panel.career = this.career;
					return onOption(panel);
				}
				if(this.tabIndex == 2)
				{
					Action panel = new Action(64);
					panel.career = this.career;
					if(this.tabIndex == 2)
						panel.tabIndex = this.cursor;
					return onOption(panel);
				}
			}
			else
			{
				if(MainGame.isCommand(2))
					return popPanel();
				if(MainGame.isCommand(11))
				{
					if(!this.gameState.hasShown(112))
						this.gameState.showMessage(112, null, null);
					Action panel = new Action(61);
					panel.career = this.career;
					return onOption(panel);
				}
				if(MainGame.isCommand(8) && costLevel == 1)
					this.session.focusHero(this.career);
			}
		}
		else if(this.screenState == 61)
		{
			if(this.nextPanel != null)
			{
				if(this.nextPanel.choice == 0)
				{
					this.nextPanel = null;
					return popPanel();
				}
				this.nextPanel = null;
			}
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 5 <= this.cursor)
				this.scrollOffset = (this.cursor - 5) + 1;
			if(keyInput.isRepeated(0x10000))
				this.tabIndex = ((this.tabIndex - 1) + 2) % 2;
			if(keyInput.isRepeated(0x40000))
				this.tabIndex = (this.tabIndex + 1) % 2;
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				Skill chosen = (Skill)entries.elementAt(this.cursor);
				// The skill already held is refused before the funds check.
				if(chosen.id == this.career.getCurrentSkill().id)
				{
					this.gameState.showMessage(20, chosen.name, null);
					return false;
				}
				if(!this.session.hasFunds(chosen.price))
				{
					this.gameState.showMessage(12, null, null);
					return false;
				}
				// New marks are cleared only once a purchase proceeds or the panel is cancelled,
				// not when a purchase is refused.
				for(int e = 0; e < entries.size(); e++)
					((Skill)entries.elementAt(e)).isNew = false;
				this.nextPanel = new Action(62);
				this.nextPanel.career = this.career;
				this.nextPanel.appearance = chosen;
				return onOption(this.nextPanel);
			}
			if(MainGame.isCommand(2))
			{
				for(int e = 0; e < entries.size(); e++)
					((Skill)entries.elementAt(e)).isNew = false;
				return popPanel();
			}
		}
		else if(this.screenState == 62)
		{
			int size = entries.size();
			int previousTab = this.tabIndex;
			if(keyInput.isRepeated(0x10000))
				this.tabIndex = (this.tabIndex - 1 + size) % size;
			if(keyInput.isRepeated(0x40000))
				this.tabIndex = (this.tabIndex + 1) % size;
			if(previousTab != this.tabIndex)
			{
				Skill shown = (Skill)entries.elementAt(this.tabIndex);
				// The stat preview is refreshed only when the shown skill actually changes.
				Hero.recordStatDelta(this.career, shown);
			}
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				Skill chosen = (Skill)entries.elementAt(this.tabIndex);
				if(this.career.skillPoints < chosen.requiredPoints)
				{
					this.gameState.showMessage(27, "" + chosen.requiredPoints, null);
					return false;
				}
				// Choice 0 is set before the remaining refusals. A refused purchase here still
				// reports choice 0 to the parent, which then closes.
				this.choice = 0;
				if(chosen.id == this.career.getCurrentSkill().id)
				{
					this.gameState.showMessage(20, chosen.name, null);
					return false;
				}
				if(!this.session.hasFunds(chosen.price))
				{
					this.gameState.showMessage(12, null, null);
					return false;
				}
				this.session.spend(chosen.price);
				Action panel = new Action(63);
				panel.career = this.career;
				panel.appearance = chosen;
				onOption(panel);
				// The first purchase of a job uses the growth pair from BattleField.skillGrowth.
				// The second gives (2, 1). Any later purchase gives (1, 0).
				int jobCount = this.career.jobCounts[chosen.id];
				int growthA = 2;
				int growthB = 0;
				if(jobCount == 0)
				{
					growthA = BattleField.skillGrowth[0];
					growthB = BattleField.skillGrowth[1];
				}
				else if(jobCount == 1)
					growthB = 1;
				else
					growthA = 1;
				Action growthPanel = BattleField.createGrowthPanel(this.career, growthA, growthB);
				if(growthPanel != null)
				{
					growthPanel.career = this.career;
					onOption(growthPanel);
				}
				// The count is raised after the growth panel is built, so the growth is chosen
				// from the count before this purchase.
				this.career.jobCounts[chosen.id]++;
				popPanel();
			}
			else if(MainGame.isCommand(2))
			{
				this.choice = 1;
				return popPanel();
			}
		}
		else if(this.screenState == 63)
		{
			// The skill is switched on the single frame at half of the first equipStages mark. If
			// that frame is skipped, the switch does not happen.
			if(this.animFrame == equipStages[0] / 2)
				Hero.setSkill(this.career, this.appearance.id);
			if(keyInput.isPressed(FLAG_CONFIRM) && this.animFrame >= equipStages[equipStages.length - 1])
			{
				this.career.recalc();
				Card2.refreshAll();
				popPanel();
				// Carryover and training ticks are cleared after the panel closes and the hero is
				// recalculated.
				this.career.carryover = 0;
				this.career.trainTicks = 0;
			}
		}
		else if(this.screenState == 64)
		{
			if(this.nextPanel != null)
			{
				if(this.nextPanel.choice == 0)
				{
					int price;
					if(this.tabIndex == 0)
						price = ((Warrior)categoryLists[this.tabIndex].elementAt(this.cursor)).getPrice();
					else if(this.tabIndex == 1 || this.tabIndex == 2)
						price = ((Amulet)categoryLists[this.tabIndex].elementAt(this.cursor)).getPrice();
					else if(this.tabIndex == 3)
						price = ((Charm)categoryLists[this.tabIndex].elementAt(this.cursor)).getPrice();
					else
						price = 0;
					// A price of -1 marks a stock-based entry. Confirming takes one from stock,
					// never below zero, instead of money.
					if(price == -1)
					{
						if(this.tabIndex == 0)
						{
							Warrior warrior = (Warrior)categoryLists[this.tabIndex].elementAt(this.cursor);
							if(warrior.stock > 0)
								warrior.stock--;
						}
						else if(this.tabIndex == 1 || this.tabIndex == 2)
						{
							Amulet amulet = (Amulet)categoryLists[this.tabIndex].elementAt(this.cursor);
							if(amulet.stock > 0)
								amulet.stock--;
						}
						else if(this.tabIndex == 3)
						{
							Charm charm = (Charm)categoryLists[this.tabIndex].elementAt(this.cursor);
							if(charm.stock > 0)
								charm.stock--;
						}
					}
					else
					{
						this.gameState.spendMoney(price, 2);
					}
					// After a trade, the counts and group flags are rebuilt before the next input
					// is read.
					onPropagate();
					BattleField.clearGroupFlags();
					this.nextPanel = null;
					return false;
				}
				this.nextPanel = null;
			}
			int previousTab = this.tabIndex;
			if(keyInput.isRepeated(0x10000))
				this.tabIndex = ((this.tabIndex - 1) + categoryLists.length) % categoryLists.length;
			if(keyInput.isRepeated(0x40000))
				this.tabIndex = (this.tabIndex + 1) % categoryLists.length;
			if(previousTab != this.tabIndex)
			{
				this.cursor = 0;
				this.scrollOffset = 0;
				// The item tab (4) uses different column widths from the equipment tabs.
				if(this.tabIndex == 4)
					showColumns(MainGame.columnWidths[0], MainGame.columnWidths[2]);
				else
					showColumns(MainGame.columnWidths[7], MainGame.columnWidths[2]);
			}
			int size = categoryLists[this.tabIndex].size();
			if(size > 0)
			{
				if(keyInput.isRepeated(0x20000))
					this.cursor = ((this.cursor - 1) + size) % size;
				if(keyInput.isRepeated(0x80000))
					this.cursor = (this.cursor + 1) % size;
			}
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			// The equipment lists show 4 rows instead of 5.
			if(this.scrollOffset + 4 <= this.cursor)
				this.scrollOffset = (this.cursor - 4) + 1;
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				// A decision on an empty list, or with the cursor past the end, does nothing.
				if(categoryLists[this.tabIndex].size() == 0 || categoryLists[this.tabIndex].size() <= this.cursor)
					return false;
				if(this.tabIndex == 4)
				{
					onPropagate();
					MagicItem item = (MagicItem)categoryLists[this.tabIndex].elementAt(this.cursor);
					// Using an item can shrink the list. The cursor and scroll are pulled back
					// inside the new size. For example, with 3 items left and scroll 2, scroll
					// becomes 0.
					BattleField.useItem(item, categoryLists[this.tabIndex]);
					if(categoryLists[this.tabIndex].size() > 0)
					{
						if(this.cursor >= categoryLists[this.tabIndex].size())
							this.cursor = 0;
						if(this.scrollOffset > this.cursor)
							this.scrollOffset = this.cursor;
						if(this.scrollOffset + 4 <= this.cursor)
							this.scrollOffset = (this.cursor - 4) + 1;
						if(this.cursor >= categoryLists[this.tabIndex].size())
							this.cursor = 0;
						if(this.scrollOffset > categoryLists[this.tabIndex].size() - 4)
						{
							this.scrollOffset = MainGame.max(categoryLists[this.tabIndex].size() - 4, 0);
							this.cursor = MainGame.clamp(this.cursor, 0, categoryLists[this.tabIndex].size() - 1);
						}
					}
					BattleField.clearGroupFlags();
				}
				else
				{
					int price = 0;
					int id = 0;
					Warrior warrior = null;
					Amulet amulet = null;
					Charm charm = null;
					if(this.tabIndex == 0)
					{
						warrior = (Warrior)categoryLists[this.tabIndex].elementAt(this.cursor);
						price = warrior.getPrice();
						id = warrior.id;
					}
					else if(this.tabIndex == 1 || this.tabIndex == 2)
					{
						amulet = (Amulet)categoryLists[this.tabIndex].elementAt(this.cursor);
						price = amulet.getPrice();
						id = amulet.id;
					}
					else if(this.tabIndex == 3)
					{
						charm = (Charm)categoryLists[this.tabIndex].elementAt(this.cursor);
						price = charm.getPrice();
						id = charm.id;
					}
					// A stock entry (price -1) skips the money check.
					if(price != -1 && !this.gameState.canAfford(price))
					{
						this.gameState.showMessage(11, null, null);
						return false;
					}
					if(this.tabIndex != 4)
					{
						if(warrior != null)
							warrior.isNew = false;
						if(amulet != null)
							amulet.isNew = false;
						if(charm != null)
							charm.isNew = false;
						this.nextPanel = new Action(65);
						this.nextPanel.career = this.career;
						this.nextPanel.category = this.tabIndex;
						this.nextPanel.bagSlots = id;
						return onOption(this.nextPanel);
					}
				}
			}
			else
			{
				if(MainGame.isCommand(2))
				{
					BattleField.clearGroupFlags();
					return popPanel();
				}
				if(MainGame.isCommand(7) && categoryLists[this.tabIndex].size() > this.cursor)
				{
					if(this.tabIndex == 0)
					{
						Warrior warrior = (Warrior)categoryLists[this.tabIndex].elementAt(this.cursor);
						Action panel = new Action(73);
						panel.category = 0;
						panel.bagSlots = warrior.id;
						return onOption(panel);
					}
					if(this.tabIndex == 1 || this.tabIndex == 2)
					{
						Amulet amulet = (Amulet)categoryLists[this.tabIndex].elementAt(this.cursor);
						Action panel = new Action(73);
						if(this.tabIndex == 1)
							panel.category = 1;
						else
							panel.category = 2;
						panel.bagSlots = amulet.id;
						return onOption(panel);
					}
					if(this.tabIndex == 3)
					{
						Charm charm = (Charm)categoryLists[this.tabIndex].elementAt(this.cursor);
						Action panel = new Action(73);
						panel.category = 3;
						panel.bagSlots = charm.id;
						return onOption(panel);
					}
				}
			}
		}
		else if(this.screenState == 65)
		{
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				this.choice = 0;
				return popPanel();
			}
			if(MainGame.isCommand(2))
			{
				this.choice = 1;
				return popPanel();
			}
		}
		else if(this.screenState == 66)
		{
			// Elapsed counts from listWidths[1], which is 85. listWidths works out to {75, 85,
			// 162}.
			int elapsed = this.animFrame - listWidths[1];
			if(this.tabIndex == 0 && this.animFrame >= phaseStarts[phaseStarts.length - 1])
				this.tabIndex = 1;
			if(this.selected != null && this.selected.healAmount > 0 && this.animFrame >= listWidths[0])
			{
				Hero target = this.career;
				Battler battler = null;
				for(int b = 0; b < this.gameState.battlers.size(); b++)
				{
					Battler candidate = (Battler)this.gameState.battlers.elementAt(b);
					if(candidate.getHero().id == target.id)
					{
						battler = candidate;
						break;
					}
				}
				if(battler != null)
				{
					// Healing and revival happen only on the exact frame 75. The effect keeps
					// showing on later frames.
					if(this.animFrame == listWidths[0])
					{
						if(battler.state == 7 && battler.action == null)
						{
							// A downed unit with no pending action is revived with timer 900
							// before it is healed.
							battler.timer = 900;
							battler.setState(0);
							battler.reset();
						}
						battler.heal(this.selected.healAmount);
					}
					battler.showEffect();
				}
			}
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				// The first press jumps to frame 40.
				if(this.animFrame < listOffsets[2] && this.animFrame < listOffsets[1])
					this.animFrame = listOffsets[1];
				if(elapsed >= 0)
				{
					// A later press jumps to elapsed 66 (phaseWidths[3] - 1). The panel closes on
					// a press once elapsed reaches 67 and tab 1 is active.
					if(elapsed < phaseWidths[3])
						this.animFrame += (phaseWidths[3] - elapsed) - 1;
					if(this.animFrame - listWidths[1] >= phaseWidths[3] && this.tabIndex == 1)
						popPanel();
				}
			}
		}
		else if(this.screenState == 67)
		{
			if(this.animFrame >= dealSteps[0] && this.animFrame < dealSteps[1])
			{
				int elapsed = this.animFrame - dealSteps[0];
				boolean showing = false;
				// The four shapes start 6 frames apart and each shows for 12 frames. When no shape
				// is visible at this frame, the animation skips 6 frames ahead to pass the empty
				// gap.
				for(int s = 0; s < 4; s++)
				{
					int shape = Hero.shapeTables[0][2][s];
					if(elapsed >= s * 6 && elapsed < (s * 6) + 12 && shape != 0)
					{
						showing = true;
						break;
					}
				}
				if(!showing)
					this.animFrame += 6;
			}
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				// The first press jumps to frame 67. A press at frame 73 or later closes.
				if(this.animFrame < dealSteps[dealSteps.length - 2])
					this.animFrame = dealSteps[dealSteps.length - 2];
				else if(this.animFrame >= dealSteps[dealSteps.length - 1])
					popPanel();
			}
		}
		else if(this.screenState == 68)
		{
			if(this.animFrame >= dealSteps[0] && this.animFrame < dealSteps[1])
			{
				int elapsed = this.animFrame - dealSteps[0];
				boolean showing = false;
				for(int s = 0; s < 4; s++)
				{
					if(elapsed >= s * 6 && elapsed < (s * 6) + 12 && Hero.shapeTables[1][2][s] != 0)
					{
						showing = true;
						break;
					}
				}
				if(!showing)
					this.animFrame += 6;
			}
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				if(this.animFrame < dealSteps[dealSteps.length - 2])
					this.animFrame = dealSteps[dealSteps.length - 2];
				else if(this.animFrame >= dealSteps[dealSteps.length - 1])
					popPanel();
			}
		}
		else if(this.screenState == 69)
		{
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				if(this.animFrame < iconSizes[iconSizes.length - 2])
					this.animFrame = iconSizes[iconSizes.length - 2];
				else if(this.animFrame >= iconSizes[iconSizes.length - 1])
					popPanel();
			}
		}
		else if(this.screenState == 70)
		{
			if(this.tabIndex == 2)
			{
				if(keyInput.isRepeated(0x10000))
					this.cursor = ((this.cursor - 1) + 2) % 2;
				// Adding 2 before % 2 gives the same result as + 1, so both keys flip the cursor.
				if(keyInput.isRepeated(0x40000))
					this.cursor = ((this.cursor + 1) + 2) % 2;
			}
			if(!keyInput.isPressed(FLAG_CONFIRM))
			{
				if(!MainGame.isCommand(2))
					return true;
			}
			// The first press only skips to frame 40. The next presses step through the tabs, and
			// the last press applies the training.
			if(this.animFrame < 40)
				this.animFrame = 40;
			else if(this.tabIndex == 0)
			{
				this.tabIndex = 1;
				this.animFrame = 0;
			}
			else if(this.tabIndex == 1)
			{
				this.tabIndex = 2;
				this.animFrame = 0;
				if(!this.gameState.hasShown(119))
				{
					Skill current = this.career.getCurrentSkill();
					this.gameState.showMessage(119, current.name, null);
				}
			}
			else
			{
				Hero trainee = this.career;
				Skill current = trainee.getCurrentSkill();
				// Learning stops at grade 10. Recalc still runs.
				if(current.grade < 10)
					trainee.learn(current.grade, current.bonus);
				trainee.recalc();
				// Cursor 0 opens the skill list right after closing.
				if(this.cursor == 0)
				{
					Action panel = new Action(61);
					panel.career = this.career;
					onOption(panel);
					popPanel();
				}
				else
				{
					popPanel();
				}
			}
		}
		else if(this.screenState == 71 || this.screenState == 72 || this.screenState == 73)
		{
			if(keyInput.isRepeated(0x10000))
				this.tabIndex = ((this.tabIndex - 1) + entries.size()) % entries.size();
			if(keyInput.isRepeated(0x40000))
				this.tabIndex = (this.tabIndex + 1) % entries.size();
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				popPanel();
			}
			else if(MainGame.isCommand(2))
				return popPanel();
		}
		else if(this.screenState == 74)
		{
			if(this.tabIndex == 1 && activeEntries.size() > 0)
			{
				int size = activeEntries.size();
				if(keyInput.isRepeated(0x20000))
					this.cursor = ((this.cursor - 1) + size) % size;
				if(keyInput.isRepeated(0x80000))
					this.cursor = (this.cursor + 1) % size;
				if(this.scrollOffset > this.cursor)
					this.scrollOffset = this.cursor;
				if(this.scrollOffset + 5 <= this.cursor)
					this.scrollOffset = (this.cursor - 5) + 1;
			}
			BattleUnit currentTroop = this.context;
			Card2 currentCard = this.facility;
			int cardMode;
			// The card mode decides whether left and right toggle the tab. Only mode 3 on the
			// category-0 view does so.
			if(currentCard.category == 12)
				cardMode = 0;
			else if(currentCard.effect == 1 || currentCard.effect == 4 || currentCard.effect == 5)
				cardMode = 1;
			else if(currentCard.effect == 6)
				cardMode = 2;
			else if(currentCard.category == 2)
				cardMode = 4;
			else
				cardMode = 3;
			if(cardMode == 3 && this.category == 0)
			{
				if(keyInput.isRepeated(0x10000))
					this.tabIndex = ((this.tabIndex - 1 + 2) % 2);
				if(keyInput.isRepeated(0x40000))
					this.tabIndex = (this.tabIndex + 1) % 2;
			}
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				// Category 1 is a view-only entry, so a decision just closes.
				if(this.category == 1)
					return popPanel();
				if(this.tabIndex == 1)
					return false;
				if(currentCard.category == 12)
				{
					for(int b = 0; b < this.gameState.battlers.size(); b++)
					{
						Battler battler = (Battler)this.gameState.battlers.elementAt(b);
						Hero member = battler.getHero();
						if(currentTroop.targetIndex == member.id)
						{
							this.gameState.cameraControl.focusUnit = battler;
							this.gameState.cameraControl.focusTarget = null;
							this.gameState.mapScene.setMode(6);
							this.gameState.cameraControl.setMode(1);
							return popPanel();
						}
					}
					return popPanel();
				}
				if(currentCard.effect == 1 || currentCard.effect == 4 || currentCard.effect == 5)
				{
					Action panel = new Action(79);
					panel.category = currentCard.effect;
					return onOption(panel);
				}
				if(currentCard.effect == 6)
				{
					Action panel = new Action(80);
					panel.context = this.context;
					panel.facility = this.facility;
					return onOption(panel);
				}
				if(currentCard.category != 2)
				{
					Action panel = new Action(75);
					panel.context = this.context;
					panel.facility = this.facility;
					return onOption(panel);
				}
			}
			else if(MainGame.isCommand(2))
			{
				return popPanel();
			}
		}
		else if(this.screenState == 75)
		{
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 5 <= this.cursor)
				this.scrollOffset = (this.cursor - 5) + 1;
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				MagicItem item = (MagicItem)entries.elementAt(this.cursor);
				BattleField.useItem(item, entries);
				clampScroll(entries);
				Action panel = new Action(76);
				panel.context = this.context;
				panel.facility = this.facility;
				panel.selected = item;
				onOption(panel);
				// Each use counts toward the troop trigger. When the trigger fires, all counters
				// start again from 0.
				this.context.counters[0]++;
				if(BattleField.checkTrigger(this.context))
				{
					for(int c = 0; c < this.context.counters.length; c++)
						this.context.counters[c] = 0;
				}
				// When the last item has been used, the panel closes after the animation panel has
				// been pushed.
				if(entries.size() == 0)
					return popPanel();
			}
			else if(MainGame.isCommand(2))
				return popPanel();
		}
		else if(this.screenState == 76)
		{
			// The result panel follows once the last fadeSteps mark, 49 frames, is reached.
			if(this.animFrame >= fadeSteps[fadeSteps.length - 1])
			{
				Action panel = new Action(77);
				panel.facility = this.facility;
				panel.selected = this.selected;
				onOption(panel);
				return popPanel();
			}
		}
		else if(this.screenState == 77)
		{
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				// The first press jumps to frame 49. A press at frame 55 or later closes.
				if(this.animFrame < rowSlots[rowSlots.length - 2])
					this.animFrame = rowSlots[rowSlots.length - 2];
				else if(this.animFrame >= rowSlots[rowSlots.length - 1])
					return popPanel();
			}
		}
		else if(this.screenState == 79)
		{
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 4 <= this.cursor)
				this.scrollOffset = (this.cursor - 4) + 1;
			if(keyInput.isRepeated(0x10000))
				this.tabIndex = ((this.tabIndex - 1 + 2) % 2);
			if(keyInput.isRepeated(0x40000))
				this.tabIndex = (this.tabIndex + 1) % 2;
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				// New marks for the category are cleared on both confirm and cancel.
				BattleField.clearNewFlags(this.category);
				popPanel();
			}
			else if(MainGame.isCommand(2))
			{
				BattleField.clearNewFlags(this.category);
				popPanel();
			}
			else if(MainGame.isCommand(7))
			{
				Action panel = new Action(72);
				if(this.category == 1)
				{
					panel.category = 0;
					panel.bagSlots = ((Warrior)entries.elementAt(this.cursor)).id;
				}
				else if(this.category == 4)
				{
					panel.category = 1;
					panel.bagSlots = ((Amulet)entries.elementAt(this.cursor)).id;
				}
				else if(this.category == 5)
				{
					panel.category = 3;
					panel.bagSlots = ((Charm)entries.elementAt(this.cursor)).id;
				}
				onOption(panel);
			}
		}
		else if(this.screenState == 80)
		{
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 4 <= this.cursor)
				this.scrollOffset = (this.cursor - 4) + 1;
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				Hero recruit = (Hero)entries.elementAt(this.cursor);
				if(!this.gameState.canAfford(recruit.hireCost))
				{
					this.gameState.showMessage(11, null, null);
					return false;
				}
				this.gameState.spendMoney(recruit.hireCost, 2);
				BattleUnit currentTroop = this.context;
				// The troop's cell is cleared before the new troop is spawned on the same
				// position.
				Card2.clearArea(new int[] {currentTroop.position[0], currentTroop.position[1]}, false);
				Card2 first = (Card2)Card2.active.elementAt(0);
				BattleUnit spawned = Card2.spawnTroop(currentTroop.position, first.id, 0, true, true);
				spawned.autoTarget = 1;
				Card2.assign(spawned, recruit);
				this.session.refresh(false);
				controller.changeScene(this.gameState.mapScene);
			}
			else if(MainGame.isCommand(2))
				popPanel();
		}
		else if(this.screenState == 81)
		{
			if(this.tabIndex == 0 && this.animFrame == 1)
				this.gameState.playEffect(20);
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				if(this.tabIndex == 0)
				{
					// The first press skips to frame 40. The second press moves to tab 1. In tab
					// 1, a press jumps to frame 55, and a press at 55 or later closes. introEnd
					// works out to {55, 65}.
					if(this.animFrame < introSteps[0])
						this.animFrame = introSteps[0];
					else
					{
						this.tabIndex = 1;
						this.animFrame = 0;
					}
				}
				else if(this.tabIndex == 1)
				{
					if(this.animFrame >= introEnd[0])
					{
						this.facility.highlighted = false;
						return popPanel();
					}
					this.animFrame = introEnd[0];
				}
			}
		}
		else if(this.screenState == 82)
		{
			if(this.animFrame == 1 && this.tabIndex == 0)
				this.gameState.playEffect(4);
			if(!keyInput.isPressed(FLAG_CONFIRM))
			{
				if(!MainGame.isCommand(2))
					return true;
			}
			if(this.animFrame < 40)
				this.animFrame = 40;
			else if(this.tabIndex == 0)
			{
				this.tabIndex = 1;
				this.animFrame = 0;
			}
			else
			{
				this.session.addEvent(20, true, 6);
				popPanel();
			}
		}
		else if(this.screenState == 83)
		{
			if(keyInput.isRepeated(0x20000))
				this.cursor = (this.cursor - 1 + 3) % 3;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % 3;
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				if(this.cursor == 0)
				{
					Action panel = new Action(84);
					panel.category = 0;
					return onOption(panel);
				}
				if(this.cursor == 1)
				{
					Action panel = new Action(84);
					panel.category = 1;
					return onOption(panel);
				}
				if(this.cursor == 2)
				{
					return onOption(new Action(85));
				}
			}
			else if(MainGame.isCommand(2))
			{
				return popPanel();
			}
		}
		else if(this.screenState == 84)
		{
			showPromptChoice(this.category);
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.category == 0)
			{
				if(keyInput.isRepeated(0x10000))
					this.tabIndex = ((this.tabIndex - 1 + 2) % 2);
				if(keyInput.isRepeated(0x40000))
					this.tabIndex = (this.tabIndex + 1) % 2;
			}
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 5 <= this.cursor)
				this.scrollOffset = (this.cursor - 5) + 1;
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				// While a reload is pending, the decision rebuilds the prompt list and clears the
				// flag instead of trading.
				if(sessionCount > 0)
				{
					sessionCount = 0;
					showPromptChoice(this.category);
					return false;
				}
				MagicItem item = (MagicItem)entries.elementAt(this.cursor);
				// Buying (category 0) checks money. Selling (category 1) does not.
				if(this.category == 0 && !this.gameState.canAfford(item.price))
				{
					this.gameState.showMessage(11, null, null);
					return false;
				}
				if(this.category == 0)
				{
					BattleField.buyItem(item, entries);
				}
				else if(this.category == 1)
				{
					BattleField.sellItem(item, entries);
				}
				if(this.cursor >= entries.size())
					this.cursor = 0;
				if(this.scrollOffset > this.cursor)
					this.scrollOffset = this.cursor;
				if(this.scrollOffset + 5 <= this.cursor)
					this.scrollOffset = (this.cursor - 5) + 1;
				// After the list shrinks, the scroll is pulled back so the 5-row window stays
				// full. For example, with 6 entries and scroll 3, scroll becomes 1.
				if(this.scrollOffset > entries.size() - 5)
				{
					this.scrollOffset = MainGame.max(entries.size() - 5, 0);
					this.cursor = MainGame.clamp(this.cursor, 0, entries.size() - 1);
				}
				Action panel = new Action(86);
				panel.selected = item;
				panel.category = this.category;
				onOption(panel);
				this.gameState.playSound(MainGame.soundTable[this.gameState.soundMode]);
				if(entries.size() == 0)
				{
					if(this.category == 0)
						this.gameState.showMessage(13, null, null);
					else if(this.category == 1)
						this.gameState.showMessage(14, null, null);
					for(int e = 0; e < entries.size(); e++)
						((MagicItem)entries.elementAt(e)).seen = true;
					return popPanel();
				}
				int price = item.price;
				// A sale shows half the item price. For example, a price of 300 shows 150.
				showPrompt("\u591a\u8c22\u60e0\u987e!", this.category == 1 ? price / 2 : price);
			}
			else if(MainGame.isCommand(2))
			{
				for(int e = 0; e < entries.size(); e++)
					((MagicItem)entries.elementAt(e)).seen = true;
				popPanel();
			}
		}
		else if(this.screenState == 85)
		{
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 3 <= this.cursor)
				this.scrollOffset = (this.cursor - 3) + 1;
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				Card2 chosen = (Card2)entries.elementAt(this.cursor);
				if(!this.session.hasFunds(chosen.price))
				{
					this.gameState.showMessage(12, null, null);
					return false;
				}
				this.session.spend(chosen.price);
				Action panel = new Action(93);
				panel.currentPage = 3;
				panel.amount = chosen.id;
				onOption(panel);
				popPanel();
				for(int e = 0; e < entries.size(); e++)
					((Card2)entries.elementAt(e)).seen = true;
			}
			else
			{
				if(MainGame.isCommand(2))
				{
					for(int e = 0; e < entries.size(); e++)
						((Card2)entries.elementAt(e)).seen = true;
					return popPanel();
				}
				if(MainGame.isCommand(7))
				{
					Action panel = new Action(74);
					panel.category = 1;
					panel.facility = (Card2)entries.elementAt(this.cursor);
					return onOption(panel);
				}
			}
		}
		else if(this.screenState == 86)
		{
			return popPanel();
		}
		else if(this.screenState == 87)
		{
			if(this.animFrame == 1)
			{
				this.gameState.playJingle(3);
				// Re-entering with medals left shows the remaining count and waits a frame.
				if(this.session.medals > 0 && this.confirmed)
				{
					this.gameState.showMessage(23, "" + this.session.medals, null);
					return false;
				}
				this.confirmed = true;
			}
			// A choice of 0 on the cancel confirm ends the ceremony.
			if(this.cancelPanel != null)
			{
				if(this.cancelPanel.choice == 0)
				{
					this.gameState.showMessage(22, null, null);
					this.gameState.endJingle();
					return popPanel();
				}
				this.cancelPanel = null;
			}
			if(this.confirmPanel != null)
			{
				if(this.confirmPanel.choice == 0)
				{
					Hero awarded = (Hero)entries.elementAt(this.cursor);
					this.session.medals--;
					// The growth panel is built before the award panel but pushed after it, so it
					// opens on top.
					Action growthPanel = BattleField.createMedalPanel(awarded, BattleField.medalGrowth[0], BattleField.medalGrowth[1], true);
					Action panel = new Action(88);
					panel.career = awarded;
					onOption(panel);
					if(growthPanel != null)
					{
						growthPanel.career = awarded;
						onOption(growthPanel);
					}
					this.animFrame = 0;
					this.confirmPanel = null;
					return false;
				}
				this.confirmPanel = null;
			}
			// The panel closes itself once no medals remain.
			if(this.session.medals <= 0)
			{
				this.gameState.endJingle();
				this.gameState.showMessage(22, null, null);
				return popPanel();
			}
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 5 <= this.cursor)
				this.scrollOffset = (this.cursor - 5) + 1;
			if(keyInput.isRepeated(0x10000))
				this.tabIndex = ((this.tabIndex - 1 + 3) % 3);
			if(keyInput.isRepeated(0x40000))
				this.tabIndex = (this.tabIndex + 1) % 3;
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				this.confirmPanel = createFromPair(formatText("\u6388\u4e88<0><br>\u52cb\u7ae0\u3002", ((Hero)entries.elementAt(this.cursor)).getName()),
						"\u662f\t\u5426");
				onOption(this.confirmPanel);
			}
			else
			{
				if(MainGame.isCommand(10))
				{
					this.cancelPanel = createFromPair("\u7ec8\u6b62\u6388\u52cb\u4eea\u5f0f", "\u662f\t\u5426");
					return onOption(this.cancelPanel);
				}
				if(MainGame.isCommand(7))
				{
					Action panel = new Action(60);
					panel.career = (Hero)entries.elementAt(this.cursor);
					panel.costLevel = 0;
					return onOption(panel);
				}
			}
		}
		else if(this.screenState == 88)
		{
			// Elapsed is measured from the start of the current tab. Each tab is 135 frames
			// (phaseStarts last).
			int elapsed = this.animFrame - this.tabIndex * phaseStarts[phaseStarts.length - 1];
			if(this.tabIndex == 0 && this.animFrame >= phaseStarts[phaseStarts.length - 1])
				this.tabIndex = 1;
			if(this.tabIndex == 1 && keyInput.isPressed(FLAG_CONFIRM))
			{
				// A press before elapsed 67 jumps to frame 202. A later press jumps to frame 212.
				// The close check uses the elapsed value from before the jump, so it takes another
				// press once 77 is reached.
				if(elapsed < phaseWidths[phaseWidths.length - 2])
					this.animFrame = phaseWidths[phaseWidths.length - 2] + phaseStarts[phaseStarts.length - 1];
				else
					this.animFrame = phaseWidths[phaseWidths.length - 1] + phaseStarts[phaseStarts.length - 1];
				if(elapsed >= phaseWidths[phaseWidths.length - 1] && this.tabIndex == 1)
				{
					// The message id is 24 plus MathUtil.randomIndex(2).
					int messageId = MathUtil.randomIndex(2) + 24;
					Action message = this.gameState.showMessage(messageId, null, null);
					message.dataMode = 1;
					message.count = this.career.id;
					popPanel();
				}
			}
		}
		else if(this.screenState == 89)
		{
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				if(this.animFrame >= 40)
					popPanel();
				else
					this.animFrame = 40;
			}
		}
		else if(this.screenState == 90)
		{
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 5 <= this.cursor)
				this.scrollOffset = (this.cursor - 5) + 1;
			if(keyInput.isPressed(FLAG_CONFIRM))
				popPanel();
		}
		else if(this.screenState == 91)
		{
			// Presses of these keys are swallowed on this screen.
			if(keyInput.isPressed(2) || keyInput.isPressed(8) || keyInput.isPressed(128) || keyInput.isPressed(512))
				return false;
			if(keyInput.isPressed(0x20000))
				this.cursor = (this.cursor - 1 + 4) % 4;
			if(keyInput.isPressed(0x80000))
				this.cursor = (this.cursor + 1) % 4;
			Hero leader = this.gameState.heroes[0];
			int previousClass = leader.classId;
			if(keyInput.isRepeated(0x10000))
				leader.classId = ((leader.classId - 1 + 2) % 2);
			if(keyInput.isRepeated(0x40000))
				leader.classId = ((leader.classId + 1) + 2) % 2;
			// Switching class renames the leader only until a name has been typed in.
			if(previousClass != leader.classId && !nameEdited)
				leader.setName(Hero.CLASS_NAMES[leader.classId]);
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				if(this.cursor == 0)
				{
					// The town name input is limited to 14. The leader name input below is limited
					// to 12.
					String input = this.gameState.profile.inputText("\u8857\u9053\u540d(\u5168\u89d2\uff17\u6587\u5b57)",
							this.gameState.profile.townName, 14);
					if(input != null)
						this.gameState.profile.townName = new String(input);
					controller.clearInput();
				}
				else if(this.cursor == 1)
				{
					String input = this.gameState.profile.inputText("\u5192\u9669\u8005\u59d3\u540d(\u5168\u89d2\uff16\u6587\u5b57)",
							leader.getName(), 12);
					if(input != null)
					{
						leader.setName(input);
						nameEdited = true;
					}
					controller.clearInput();
				}
				else if(this.cursor == 3)
				{
					// If starting fails, the save data is dropped and a message panel is shown
					// instead of changing scene.
					try
					{
						this.gameState.startGame(this.gameState.profile.slot, this.gameState.profile.townName);
						controller.changeScene(this.gameState.mapScene);
					}
					catch(Exception ex)
					{
						this.gameState.saveData = null;
						this.gameState.saveData = null;
						onOption(createDialog("\u6e38\u620f\u5f00\u59cb\u5931\u8d25", null));
					}
				}
			}
			else if(MainGame.isCommand(2))
			{
				choice = -1;
				return popPanel();
			}
		}
		else if(this.screenState == 92)
		{
			if(keyInput.isPressed(FLAG_CONFIRM))
				return popPanel();
			if(MainGame.isCommand(2))
				return popPanel();
		}
		else if(this.screenState == 93)
		{
			if(this.animFrame == 1)
				this.gameState.playEffect(5);
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				if(this.animFrame < 40)
					this.animFrame = 40;
				else if(this.animFrame >= 40)
				{
					// currentPage selects what amount indexes. Type 0 adds amount as money.
					// Types 94 and 95 below add flag 32, medals and spells as types 9 to 11.
					if(this.currentPage == 0)
						this.gameState.addMoney(this.amount, 4);
					else if(this.currentPage == 1)
						this.session.addReward(this.amount);
					else if(this.currentPage == 2)
						this.gameState.heroes[this.amount].unlock();
					else if(this.currentPage == 3)
						Card2.unlock(this.amount);
					else if(this.currentPage == 4)
						this.gameState.facilities[this.amount].unlock();
					else if(this.currentPage == 5)
						this.gameState.tools[this.amount].unlock();
					else if(this.currentPage == 6)
						this.gameState.recipes[this.amount].unlock();
					else if(this.currentPage == 7)
						this.gameState.areas[this.amount].unlock();
					else if(this.currentPage == 8)
						this.gameState.items[this.amount].unlock();
					return popPanel();
				}
			}
		}
		else if(this.screenState == 94 || this.screenState == 95)
		{
			if(this.animFrame == 1)
				this.gameState.playEffect(5);
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				if(this.animFrame < 40)
					this.animFrame = 40;
				else if(this.animFrame >= 40)
				{
					if(this.currentPage == 0)
						this.gameState.addMoney(this.amount, 4);
					else if(this.currentPage == 1)
						this.session.addReward(this.amount);
					else if(this.currentPage == 2)
						this.gameState.heroes[this.amount].unlock();
					else if(this.currentPage == 3)
						Card2.unlock(this.amount);
					else if(this.currentPage == 4)
						this.gameState.facilities[this.amount].unlock();
					else if(this.currentPage == 5)
						this.gameState.tools[this.amount].unlock();
					else if(this.currentPage == 6)
						this.gameState.recipes[this.amount].unlock();
					else if(this.currentPage == 7)
						this.gameState.areas[this.amount].unlock();
					else if(this.currentPage == 8)
						this.gameState.items[this.amount].unlock();
					else if(this.currentPage == 9)
						this.session.setFlag(32);
					else if(this.currentPage == 10)
						this.session.medals++;
					else if(this.currentPage == 11)
						this.gameState.spells[this.amount].unlock();
					return popPanel();
				}
			}
		}
		else if(this.screenState == 96)
		{
			if(this.animFrame == 1 && this.tabIndex == 0)
				this.gameState.playEffect(5);
			if(keyInput.isPressed(FLAG_CONFIRM))
			{
				if(this.tabIndex == 0)
				{
					if(this.animFrame < closeSteps[0])
						this.animFrame = closeSteps[0];
					else
					{
						this.tabIndex = 1;
						this.animFrame = 0;
					}
				}
				else if(this.tabIndex == 1)
				{
					if(this.animFrame >= closeEnd[0])
						return popPanel();
					this.animFrame = closeEnd[0];
				}
			}
		}
		else if(this.screenState == 97)
		{
			this.session.noticePending = false;
			return popPanel();
		}
		else if(this.screenState == 98)
		{
			// Income is added and logged, then loyalty and fatigue are reset for every hero.
			int income = BattleField.totalIncome();
			this.gameState.addMoney(income, 4);
			this.gameState.addLog(28, formatMoney("G", (long)income));
			for(int h = 0; h < this.gameState.heroes.length; h++)
			{
				Hero member = this.gameState.heroes[h];
				member.loyalty = 0;
				member.fatigue = 0;
			}
			return popPanel();
		}
		else if(this.screenState == 99)
		{
			if(keyInput.isPressed(FLAG_CONFIRM) && this.animFrame >= 40)
				return popPanel();
		}
		else if(this.screenState == 100)
		{
			// The districts tick on every frame this panel is open, not just once.
			BattleField.tickDistricts();
			if(keyInput.isPressed(FLAG_CONFIRM) && this.animFrame >= 40)
				return popPanel();
		}
		return true;
	}

	/**
	 * Builds a message panel; a non-null argument is first substituted into the text.
	 */
	private static Action createDialog(String title, String defaultConfirmText)
	{
		// A non-null second argument is substituted into the title before it is split, so both the
		// text box and the tab-separated lines see the substituted text.
		if(defaultConfirmText != null)
			title = StringCodec.format(title, defaultConfirmText);
		Action panel = new Action();
		panel.dialogText = defaultConfirmText;
		panel.screenState = 0;
		panel.offsetX = 0;
		panel.offsetY = 0;
		panel.cursor = 0;
		panel.count = -1;
		panel.nextStage = -1;
		// Tabs separate the lines of the panel, so a title with no tab yields a single line.
		panel.pageTexts = StringCodec.split(title, "\t", true, false);
		panel.index = 0;
		panel.dialogWindow = new TextBox(true);
		panel.dialogWindow.setSize(172.0F, 60.0F);
		// The text box duration is read from the mutable static defaultGold, so changing that
		// field changes every dialog built after it.
		panel.dialogWindow.setDuration(defaultGold);
		panel.dialogWindow.setColor(Canvas.rgb(37, 35, 54));
		panel.dialogWindow.setPadding(4);
		panel.dialogWindow.setText(title);
		return panel;
	}

    // Draws the result panels: job change, gifts, bonuses, job master and equipment info.
    private void paintPanel(Canvas g) {
        Font font = g.getFont();
        if (screenState == 63) {
            gameState.drawTitleWindow(g, 222, 170, "\u804c\u4e1a\u53d8\u66f4");
            gameState.drawFrame(g, 15, 139, 224, 202);
            Hero hero = career;
            Skill currentSkill = hero.getCurrentSkill();
            Skill pendingSkill = appearance;
            g.drawImage(gameState.backgrounds.images[13], 30.0f, 67.0f);
            MainGame.drawSprite(g, 120
                , 139, gameState.sprites.parts[77], gameState.sprites.images[89], 0);
            // The sprite switches from the current skill to the pending one halfway through the
            // intro. With equipStages[0] = 110, frames 0 to 54 show the old job and frames 55 and
            // later show the new one.
            if (animFrame < equipStages[0] / 2) {
                BattleField.setMainCursor(4, currentSkill.getValue(hero), 0, 2, animFrame);
            } else {
                BattleField.setMainCursor(4, pendingSkill.getValue(hero), 0, 2, animFrame);
            }

            BattleField.drawSelectedCell(g, 120, 139, -1, 0);
            int pose = -1;
            // Overlay pose timeline, with equipTimes = {26, 30, 80, 84, ...}. Frames 26 to 29 use
            // pose 1. Frames 30 to 79 use pose 2, except frames 40 to 69, which alternate poses 3
            // and 4 every 6 frames. Frames 80 to 83 use pose 1. Outside these ranges pose stays -1
            // and no overlay is drawn.
            if (animFrame >= equipTimes[0]) {
                if (animFrame < equipTimes[1]) {
                    pose = 1;
                } else if (animFrame < equipTimes[2]) {
                    int elapsed = animFrame - (equipTimes[1] + 10);
                    if (elapsed >= 0 && animFrame < equipTimes[2] - 10) {
                        // elapsed % 12 / 6 gives 0 for six frames and then 1 for six frames, so
                        // this expression yields pose 3 or pose 4.
                        pose = elapsed % 12 / 6 + 3;
                    } else {
                        pose = 2;
                    }
                } else if (animFrame < equipTimes[3]) {
                    pose = 1;
                }
            }

            if (pose != -1) {
                MainGame.drawSprite(g, 120, 139, gameState.sprites.parts[77], gameState.sprites.images[89]
                    , pose);
            }

            if (animFrame >= equipStages[0]) {
                gameState.drawMessage(g, BattleField.jobChangeText, 120, 92);
            }

            // The caption shows until frame 110. After that, stat-gain stage 0 runs with a frame
            // count starting at 0, and from frame 120 stage 1 runs with its own count starting at
            // 0.
            if (animFrame < equipStages[0]) {
                g.setColor(Action.colorBrown);
                // The two layouts only swap which line carries the skill name and which carries
                // the fixed label.
                if (Language.usesNativeOrder()) {
                    g.drawString(format("<0>", pendingSkill.name), 120.0f, 166.0f, 2);
                    g.drawString(Language.translate("\u8f6c\u804c"), 120.0f, 186.0f, 2);
                } else {
                    g.drawString(Language.translate("\u8f6c\u804c"), 120.0f, 166.0f, 2);
                    g.drawString(format("<0>\u306b", pendingSkill.name), 120.0f, 186.0f, 2);
                }
            } else if (animFrame < equipStages[1]) {
                session.drawStatGain(g, 0, animFrame - equipStages[0], career);
            } else {
                session.drawStatGain(g, 1, animFrame - equipStages[1], career);
            }

            // Each panel branch reloads texture set 2 after drawing, so the next scene starts from
            // that state.
            BoardScene.loadTextures(Textures.get(2));
        } else if (screenState == 64) {
            BattleField.drawEquipmentPanel(g, cursor, tabIndex, career, categoryLists
                , scrollOffset, this);
        } else if (screenState == 65) {
            gameState.drawTitleWindow(g, 220, 136, "\u793c\u7269");
            gameState.drawFrame(g, 17, 90, 219, 168);
            int slotType = category;
            Hero hero = career;
            Warrior currentWeapon = hero.getWeapon();
            Amulet[] currentAmulets = hero.getAccessories();
            Charm currentCharm = hero.getArmor();
            g.setColor(Action.colorBrown);
            g.drawString("\u7528\u793c\u7269\u53d8\u66f4\u88c5\u5907", 120.0f, 85.0f, 2);
            // This stays as the current item text whenever the slot is empty, and oldIcon stays
            // -1.
            String oldName = "\u6ca1\u6709\u88c5\u5907";
            int oldIcon = -1;
            int[] oldStats = null;
            int[] newStats;
            int newIcon;
            String newName;
            int iconType;
            // slotType 0 is the weapon, 1 and 2 are accessory slots 0 and 1, and 3 is the charm.
            // Any other value draws empty slots with icon type 0 and no stats.
            if (slotType == 0) {
                if (currentWeapon != null) {
                    oldName = currentWeapon.label;
                    oldIcon = currentWeapon.level;
                    oldStats = currentWeapon.stats;
                }

                Warrior newWeapon = gameState.warriors[bagSlots];
                newName = newWeapon.label;
                newIcon = newWeapon.level;
                newStats = newWeapon.stats;
                iconType = 2;
            } else if (slotType == 1) {
                if (currentAmulets[0] != null) {
                    oldName = currentAmulets[0].name;
                    oldIcon = currentAmulets[0].level;
                    oldStats = currentAmulets[0].slots;
                }

                Amulet newAmulet = gameState.amulets[bagSlots];
                newName = newAmulet.name;
                newIcon = newAmulet.level;
                newStats = newAmulet.slots;
                iconType = 3;
            } else if (slotType == 2) {
                if (currentAmulets[1] != null) {
                    oldName = currentAmulets[1].name;
                    oldIcon = currentAmulets[1].level;
                    oldStats = currentAmulets[1].slots;
                }

                Amulet newAmulet = gameState.amulets[bagSlots];
                newName = newAmulet.name;
                newIcon = newAmulet.level;
                newStats = newAmulet.slots;
                iconType = 3;
            } else if (slotType == 3) {
                if (currentCharm != null) {
                    oldName = currentCharm.name;
                    oldIcon = currentCharm.level;
                    oldStats = currentCharm.slots;
                }

                Charm newCharm = gameState.charms[bagSlots];
                newName = newCharm.name;
                newIcon = newCharm.level;
                newStats = newCharm.slots;
                iconType = 4;
            } else {
                newStats = null;
                oldStats = null;
                newIcon = -1;
                oldName = "\u6ca1\u6709\u88c5\u5907";
                newName = "";
                iconType = 0;
            }

            setFontSize(g, 10);
            int textOffset = 0;
            if (Language.hasTextOffset()) {
                textOffset = 1;
            }

            // This centres the 20-pixel icon plus the name on x = 65. For example, a name 40
            // pixels wide gives oldX = 65 - 30 = 35.
            int oldX = 65 - ((font.stringWidth(oldName) + 20) / 2);
            // -1 means the slot is empty. Icon 5/7 is drawn in place of an item icon.
            if (oldIcon == -1) {
                drawIcon(g, oldX, 108, 5, 7);
                g.setColor(Action.colorBrown);
                g.drawString(oldName, oldX + 20, textOffset + 111);
            } else {
                drawIcon(g, oldX, 108, iconType, oldIcon);
                g.setColor(Action.colorBrown);
                g.drawString(oldName, oldX + 20, textOffset + 111);
            }

            // The new item is centred on x = 169. Its name is drawn only when it has an icon.
            int newX = 169 - ((font.stringWidth(newName) + 20) / 2);
            if (newIcon == -1) {
                drawIcon(g, newX, 108, 5, 7);
            } else {
                drawIcon(g, newX, 108, iconType, newIcon);
                g.setColor(Action.colorBrown);
                g.drawString(newName, newX + 20, textOffset + 111);
            }

            restoreFont(g);
            // Two stat rows are shown. The weapon compares stats 1 and 3, and every other slot
            // compares stats 0 and 2.
            int[][] statOrder = new int[][]{{1, 3}, {0, 2}};

            for (int row = 0; row < 2; ++row) {
                int rowY = row * 20 + 137;
                int stat;
                if (slotType == 0) {
                    stat = statOrder[0][row];
                } else {
                    stat = statOrder[1][row];
                }

                drawIcon(g, 34, rowY, 8, stat);
                drawIcon(g, 138, rowY, 8, stat);
                int oldValue;
                // An empty slot counts as 0, so every stat of the new item compares as a gain.
                if (oldStats != null) {
                    oldValue = oldStats[stat];
                } else {
                    oldValue = 0;
                }

                gameState.drawNumber(g, 15, oldValue, 96, rowY + 3, 0, 4);
                if (newStats != null) {
                    int numberColor = 15;
                    // Colour 12 marks an increase over the equipped value, 19 a decrease, and 15
                    // an unchanged value.
                    if (oldValue < newStats[stat]) {
                        numberColor = 12;
                    } else if (oldValue > newStats[stat]) {
                        numberColor = 19;
                    }

                    gameState.drawNumber(g, numberColor, newStats[stat], 200, rowY + 3, 0, 4);
                }
            }

            // One of the three dots lights in turn. Each dot stays lit for 16 frames, so the cycle
            // repeats every 48 frames.
            int activeDot = animFrame % 48 / 16;

            for (int dot = 0; dot < 3; ++dot) {
                int dotX = dot * 7 + 109;
                if (activeDot == dot) {
                    gameState.sprites.parts[3].draw(g, (float) dotX, 153.0f
                        , gameState.sprites.images, 3);
                } else {
                    gameState.sprites.parts[3].draw(g, (float) dotX, 153.0f
                        , gameState.sprites.images, 1);
                }
            }

            drawButton(g, "\u9001\u793c", 181, true, true);
        } else if (screenState == 66) {
            gameState.drawTitleWindow(g, 222, 170, "\u793c\u7269");
            gameState.drawFrame(g, 15, 139, 224, 202);
            g.drawImage(gameState.backgrounds.images[13], 30.0f, 67.0f);
            int pose = 0;
            // On tab 0 the character plays option 3 only during frames 10 to 19, the moment the
            // gift is handed over.
            if (tabIndex == 0) {
                if (animFrame >= listOffsets[0] && animFrame < listOffsets[0] + 10) {
                    pose = 3;
                }
            } else {
                pose = 0;
            }

            drawCharacter(g, 134, 139, 2, pose, 1, animFrame);
            Hero hero = career;
            int cursorMode = 0;
            if (tabIndex == 0) {
                // On tab 0, cursor mode 10 is active during frames 25 to 34; otherwise the mode is
                // 0.
                if (animFrame >= listOffsets[0] + 15 && animFrame < listOffsets[0] + 25) {
                    cursorMode = 10;
                }
            } else {
                cursorMode = 0;
            }

            BattleField.setMainCursor(cursorMode, hero.getCurrentSkill().getValue(hero), 0, 1, animFrame);
            BattleField.drawSelectedCell(g, 106, 139, -1, 0);

            // Items with stepC > 0 play their effect on the hero for 40 frames starting at
            // listWidths[0], then show the recovery message.
            if (selected != null && selected.stepC > 0) {
                if (animFrame >= listWidths[0] && animFrame < listWidths[0] + 40) {
                    Battler target = null;
                    // The battle entry is matched by hero id. If nothing matches, target is passed
                    // on as null.
                    for (int index = 0; index < gameState.battlers.size(); ++index) {
                        Battler battler = (Battler) gameState.battlers.elementAt(index);
                        if (battler.getHero().id == hero.id) {
                            target = battler;
                            break;
                        }
                    }

                    BattleField.drawItemEffect(g, 106, 139, selected, target
                        , true, animFrame);
                } else if (animFrame >= listWidths[0] + 40) {
                    gameState.drawMessage(g, "HP\u56de\u590d!", 108, 90);
                }
            } else if (animFrame >= listWidths[0]) {
                // Element 9 items report the element name they teach. Every other gift shows
                // resultText.
                if (selected != null && selected.element == 9) {
                    gameState.drawMessage(g, format("\u5b66\u4f1a<0>", Language.translate(MagicItem.ELEMENT_NAMES[selected.type])), 108, 90);
                } else {
                    gameState.drawMessage(g, resultText, 108, 90);
                }
            }

            // The gift's flight starts at frame 13. Over 20 frames it moves from x 126 to x 114
            // while rising and falling along an arc 6 pixels high.
            int elapsed = animFrame - (listOffsets[0] + 3);
            int giftX;
            int giftY;
            if (elapsed < 0) {
                giftX = 126;
                giftY = 137;
            } else if (elapsed < 20) {
                giftX = MathUtil.interpolateInt(elapsed, 0, 20
                    , 126, 114, true);
                giftY = 137 - (int) MathUtil.arc(6.0f, 20, elapsed);
            } else {
                giftX = 114;
                giftY = 137;
            }

            int giftFrame = 0;
            // From frame 45 (listOffsets[1] + 5) the gift sprite switches to its opened frame.
            if (animFrame >= listOffsets[1] + 5) {
                giftFrame = 1;
            }

            MainGame.drawSprite(g, giftX, giftY, gameState.sprites.parts[73]
                , gameState.sprites.images[82], giftFrame);
            if (animFrame >= listOffsets[1] + 5 && animFrame < listWidths[0]) {
                // The received icon rises from y 117 to y 92 between frames 45 and 60. It stays
                // visible until listWidths[0].
                int iconY = MathUtil.interpolateInt(animFrame, listOffsets[1] + 5
                    , listOffsets[1] + 20, 117, 92, true);
                if (selected != null) {
                    // Each non-null gift field draws its own icon at almost the same spot, so only
                    // one of them is expected to be set.
                    drawIcon(g, 106, iconY, 1, selected.rank);
                }

                if (character != null) {
                    drawIcon(g, 105, iconY, 2, character.level);
                }

                if (equipment != null) {
                    drawIcon(g, 105, iconY, 3, equipment.level);
                }

                if (armorSlot != null) {
                    drawIcon(g, 105, iconY, 4, armorSlot.level);
                }

                // The sparkle runs three sprite frames, three animation frames each, which covers
                // frames 45 to 53.
                int sparkleFrame = (animFrame - (listOffsets[1] + 5)) / 3;
                if (sparkleFrame <= 2) {
                    MainGame.drawSprite(g, 114, iconY, gameState.effects.parts[6]
                        , gameState.effects.images[6], sparkleFrame);
                }

                // The sound plays only on the paint where animFrame equals exactly 45, not once
                // per frame in the range.
                if (animFrame == listOffsets[1] + 5) {
                    gameState.playSound(8);
                }
            }

            if (animFrame < listWidths[0]) {
                g.setColor(Action.colorBrown);
                // The names share one position, relying on a single gift field being non-null.
                if (selected != null) {
                    g.drawString(format("<0>", selected.name), 120.0f, 166.0f, 2);
                }

                if (character != null) {
                    g.drawString(format("<0>", character.label), 120.0f, 166.0f, 2);
                }

                if (equipment != null) {
                    g.drawString(format("<0>", equipment.name), 120.0f, 166.0f, 2);
                }

                if (armorSlot != null) {
                    g.drawString(format("<0>", armorSlot.name), 120.0f, 166.0f, 2);
                }

                // Native order uses a fixed label. Other languages translate a phrase that follows
                // the name.
                if (Language.usesNativeOrder()) {
                    g.drawString("\u793c\u7269", 120.0f, 186.0f, 2);
                } else {
                    g.drawString(Language.translate("given as a present!"), 120.0f, 186.0f, 2);
                }
            } else if (animFrame < listWidths[1]) {
                session.drawStatGain(g, 0, animFrame - listWidths[0], career);
            } else {
                session.drawStatGain(g, 1, animFrame - listWidths[1], career);
            }

            if (animFrame >= listWidths[0]) {
                // Band 0 shows face pose 1, band 1 shows pose 0, and any other band shows pose 2.
                // Bands 1 and 2 also bob the face up by 1 pixel every 4 frames.
                int band = BattleField.levelBand(costOffset);
                int facePose;
                if (band == 0) {
                    facePose = 1;
                } else if (band == 1) {
                    facePose = 0;
                } else {
                    facePose = 2;
                }

                int bounce = 0;
                if (band == 1 || band == 2) {
                    // animFrame % 8 / 4 is 0 or 1, so negating it gives an offset of 0 or -1.
                    bounce = animFrame % 8 / 4 * -1;
                }

                MainGame.drawSprite(g, 63, bounce + 157
                    , gameState.sprites.parts[29], gameState.sprites.images[11], facePose);
            }

            BoardScene.loadTextures(Textures.get(2));
        } else if (screenState == 67) {
            gameState.drawTitleWindow(g, 220, 168, "\u52aa\u529b\u5956\u52b1");
            gameState.drawFrame(g, 17, 74, 219, 184);
            Hero hero = career;
            drawBox(g, 30, 67);
            drawFace(g, 30, 68
                , hero.getCurrentSkill().getValue(hero));
            g.setColor(Action.colorBrown);
            g.drawString(format("<0>\u7684\u80fd\u529b\u4e0a\u5347"
                    , hero.getDisplayName()), 50.0f, 70.0f);
            BattleField.drawBonusStats(g, animFrame, 0);
            g.setColor(Action.colorBrown);
            if (Language.usesNativeOrder()) {
                g.drawString("\u57fa\u7840\u80fd\u529b", 33.0f, 199.0f);
            } else {
                setFontSize(g, 9);
                g.drawString("\u57fa\u7840\u80fd\u529b", 27.0f, 200.0f);
                restoreFont(g);
            }

            g.setColor(Action.colorBrown);
            // The value is rounded down to a multiple of ten before adding 100. For example, 37 is
            // shown as 130.
            gameState.drawNumber(g, 12, category / 10 * 10 + 100, 126, 200
                , 0, 4);
            MainGame.drawSprite(g, 127, 200, gameState.sprites.parts[76]
                , gameState.sprites.images[85], 0);
            g.setColor(Action.colorBrown);
            g.drawString("\u2192", 149.0f, 199.0f);
            g.setColor(Action.colorBrown);
            // bagSlots is rounded the same way, so the arrow links two values on the same scale.
            gameState.drawNumber(g, 12, bagSlots / 10 * 10 + 100, 190, 200
                , 0, 4);
            MainGame.drawSprite(g, 191, 200, gameState.sprites.parts[76]
                , gameState.sprites.images[85], 0);
            BoardScene.loadTextures(Textures.get(2));
        } else if (screenState == 68) {
            gameState.drawTitleWindow(g, 220, 168, "\u88c5\u5907\u5909\u66f4");
            gameState.drawFrame(g, 17, 74, 219, 184);
            int slot = bagSlots;
            int iconType = 0;
            int icon = 0;
            String itemName = "";
            // Categories 1 and 2 both read from the amulet table, matching the two accessory
            // slots.
            if (category == 0) {
                Warrior weapon = gameState.warriors[slot];
                iconType = 10;
                icon = weapon.level;
                itemName = weapon.label;
            } else if (category == 1 || category == 2) {
                Amulet amulet = gameState.amulets[slot];
                iconType = 11;
                icon = amulet.level;
                itemName = amulet.name;
            } else if (category == 3) {
                Charm charm = gameState.charms[slot];
                iconType = 12;
                icon = charm.level;
                itemName = charm.name;
            }

            if (Language.usesNativeOrder()) {
                // Native layout uses a fixed 36-pixel allowance for the trailing label, which is
                // drawn 36 pixels in from the right edge. The other layout measures the label and
                // anchors it at the right edge instead.
                int width = font.stringWidth(itemName) + 20 + 6;
                width += 36;
                drawIcon(g, 120 - width / 2, 67, iconType, icon);
                g.setColor(Action.colorBrown);
                g.drawString(itemName, 120 - width / 2 + 18 + 2, 70.0f);
                g.drawString("\u88c5\u5907", width / 2 + 120 - 36, 70.0f);
            } else {
                setFontSize(g, 11);
                int width = font.stringWidth(itemName) + 20 + 6;
                width += font.stringWidth("\u88c5\u5907");
                drawIcon(g, 120 - width / 2, 67, iconType, icon);
                g.setColor(Action.colorBrown);
                g.drawString(itemName, 120 - width / 2 + 18 + 2, 70.0f);
                g.drawString("\u88c5\u5907", width / 2 + 120, 70.0f, 4);
                restoreFont(g);
            }

            BattleField.drawBonusStats(g, animFrame, 1);
            g.setColor(Action.colorBrown);
            g.drawString("\u88c5\u5907\u53d8\u66f4\u80fd\u529b\u4e0a\u5347", 120.0f, 198.0f, 2);
            BoardScene.loadTextures(Textures.get(2));
        } else if (screenState == 69) {
            gameState.drawTitleWindow(g, 220, 168, "\u80fd\u529b\u4e0a\u5347");
            gameState.drawFrame(g, 17, 74, 219, 184);
            MagicItem item = selected;
            String itemName = item.name;
            // The total width is icon plus name plus the trailing label, so the whole line is
            // centred on x = 120.
            int width = font.stringWidth(itemName) + 18 + 6;
            width += font.stringWidth("\u8d60\u9001");
            drawIcon(g, 120 - width / 2, 67, 1, item.rank);
            g.setColor(Action.colorBrown);
            g.drawString(itemName, 120 - width / 2 + 18 + 2, 70.0f);
            g.drawString("\u8d60\u9001", width / 2 + 120, 70.0f, 4);
            BattleField.drawItemStats(g, animFrame, item.element);
            g.setColor(Action.colorBrown);
            g.drawString("\u4f7f\u7528\u9053\u5177\u80fd\u529b\u4e0a\u5347", 120.0f, 198.0f, 2);
            BoardScene.loadTextures(Textures.get(2));
        } else if (screenState == 70) {
            gameState.drawTitleWindow(g, 222, 170, "\u804c\u4e1a\u5927\u5e08");
            gameState.drawFrame(g, 15, 139, 224, 202);
            Hero hero = career;
            Skill masteredSkill = hero.getCurrentSkill();
            g.drawImage(gameState.backgrounds.images[13], 30.0f, 67.0f);
            drawCharacter(g, 164, 139, 2, 1, 1, animFrame);
            drawCharacter(g, 76, 139, 1, 1, 0
                , animFrame);
            MainGame.drawSprite(g, 120, 139
                , gameState.sprites.parts[25], gameState.sprites.images[3], 0);
            // The jump cycle lasts 26 frames: 10 frames standing, then a 16-frame hop up to 8
            // pixels high.
            int jumpPhase = frame % 26;
            int jumpOffset = 0;
            int cursorMode;
            if (jumpPhase < 10) {
                cursorMode = 0;
            } else {
                cursorMode = 6;
                // The result is negated because screen y grows downward, so the hop moves upward.
                jumpOffset = -(int) MathUtil.arc(8.0f, 16, jumpPhase - 10);
            }

            BattleField.setMainCursor(cursorMode, hero.getCurrentSkill().getValue(hero), 0, 1, frame);
            jumpOffset += 139;
            BattleField.drawPanel(g, 120, jumpOffset);
            if (tabIndex == 0 || tabIndex == 1) {
                // The clip height grows from 0 to 48 between frames 5 and 40, revealing the text
                // gradually from y 158.
                g.setClip(0.0f, 158.0f, 240.0f
                    , MathUtil.interpolate(animFrame, 5, 40, 0, 48, true));
                if (tabIndex == 0) {
                    g.setColor(Action.colorBrown);
                    g.drawString(format("<0>", hero.getDisplayName())
                        , 120.0f, 165.0f, 2);
                    g.drawString(format("\u83b7\u5f97\u4e86<0>\u804c\u4e1a\u5927\u5e08!", masteredSkill.name)
                        , 120.0f, 187.0f, 2);
                } else if (Language.usesNativeOrder()) {
                    g.setColor(Action.colorBrown);
                    g.drawString("\u56e0\u4e3a\u5956\u52b1", 120.0f, 158.0f, 2);
                    // A count below 10 means a stat bonus, and count % 10 picks the stat. A count
                    // of 10 or more means a learned spell, picked the same way.
                    if (masteredSkill.count < 10) {
                        int stat = masteredSkill.count % 10;
                        int bonus = masteredSkill.limit;
                        int width = font.stringWidth(Hero.STAT_NAMES[stat]) + 18 + 2 + 12;
                        drawIcon(g, 120 - width / 2, 174, 7, stat);
                        g.setColor(Action.colorBlue);
                        g.drawString(Hero.STAT_NAMES[stat]
                            , 120 - width / 2 + 16 + 2, 176.0f);
                        g.setColor(Action.colorBrown);
                        int nameX = 120 - width / 2 + 16 + 2;
                        g.drawString("", font.stringWidth(Hero.STAT_NAMES[stat]) + nameX + 2, 176.0f);
                        // The digits are estimated at 10/6 of the font's width for the number
                        // text, because drawNumber draws its own glyphs rather than using the
                        // font.
                        int riseWidth = font.stringWidth("" + bonus) * 10 / 6 + 2 + font.stringWidth("\u4e0a\u5347\u4e86!");
                        gameState.drawNumber(g, 16, bonus, 120 - riseWidth / 2
                            , 193, 0, 1);
                        g.drawString("\u4e0a\u5347\u4e86!", riseWidth / 2 + 120, 194.0f, 4);
                    } else {
                        int spell = masteredSkill.count % 10;
                        // Spell 3 uses icon 4. Every other spell uses its own index as the icon.
                        int spellIcon = spell == 3 ? 4 : spell;
                        int width = font.stringWidth(Hero.SPELL_NAMES[spell]) + 18 + 2 + 12;
                        drawIcon(g, 120 - width / 2, 174, 14, spellIcon);
                        g.setColor(Action.colorBlue);
                        g.drawString(Hero.SPELL_NAMES[spell]
                            , 120 - width / 2 + 16 + 2, 176.0f);
                        g.setColor(Action.colorBrown);
                        int nameX = 120 - width / 2 + 16 + 2;
                        g.drawString("", font.stringWidth(Hero.SPELL_NAMES[spell]) + nameX + 2, 176.0f);
                        g.drawString("\u5b66\u4f1a\u4e86!", 120.0f, 194.0f, 2);
                    }
                } else if (masteredSkill.count < 10) {
                    g.setColor(Action.colorBrown);
                    g.drawString("\u56e0\u4e3a\u5956\u52b1", 120.0f, 166.0f, 2);
                    int stat = masteredSkill.count % 10;
                    int bonus = masteredSkill.limit;
                    int width = font.stringWidth(Hero.STAT_NAMES[stat]) + 18 + 4 + font.stringWidth("" + bonus) * 10 / 6 + 2
                        + font.stringWidth("\u4e0a\u5347\u4e86!");
                    drawIcon(g, 120 - width / 2, 182, 7, stat);
                    g.setColor(Action.colorBlue);
                    g.drawString(Hero.STAT_NAMES[stat]
                        , 120 - width / 2 + 16 + 2, 184.0f);
                    MainGame game = gameState;
                    int nameX = 120 - width / 2 + 16 + 2;
                    game.drawNumber(g, 16, bonus, font.stringWidth(Hero.STAT_NAMES[stat]) + nameX + 4, 183, 0, 1);
                    g.drawString("\u4e0a\u5347\u4e86!", width / 2 + 120, 184.0f, 4);
                } else {
                    g.setColor(Action.colorBrown);
                    g.drawString("\u56e0\u4e3a\u5956\u52b1", 120.0f, 158.0f, 2);
                    int spell = masteredSkill.count % 10;
                    int spellIcon = spell == 3 ? 4 : spell;
                    int width = font.stringWidth(Hero.SPELL_NAMES[spell]) + 18 + 2 + 12;
                    drawIcon(g, 120 - width / 2, 174, 14, spellIcon);
                    g.setColor(Action.colorBlue);
                    g.drawString(Hero.SPELL_NAMES[spell]
                        , 120 - width / 2 + 16 + 2, 176.0f);
                    g.setColor(Action.colorBrown);
                    int nameX = 120 - width / 2 + 16 + 2;
                    g.drawString("", font.stringWidth(Hero.SPELL_NAMES[spell]) + nameX + 2, 176.0f);
                    g.drawString("\u5b66\u4f1a\u4e86!", 120.0f, 194.0f, 2);
                }

                // The clip is reset before the arrow and any later drawing.
                g.resetClip();
                // The next arrow appears at frame 40, once the text is fully revealed.
                if (animFrame >= 40) {
                    drawEffectFrame(g);
                }

                BoardScene.loadTextures(Textures.get(2));
            } else if (tabIndex == 2) {
                boolean firstSelected = true;
                boolean firstHighlighted = true;
                // Cursor 1 highlights the second choice. Any other cursor value highlights the
                // first.
                if (cursor == 1) {
                    firstSelected = false;
                    firstHighlighted = false;
                }

                drawChoice(g, "\u8f6c\u804c", 80, 174, firstSelected
                    , firstHighlighted, 0);
                drawChoice(g, "\u4fdd\u6301\u73b0\u72b6", 160, 174, !firstSelected
                    , !firstHighlighted, 1);
            }
        } else if (screenState != 71 && screenState != 72 && screenState != 73) {
            paintScreen(g);
        } else {
            // State 72 always shows the page counter and arrows. States 71 and 73 show them only
            // when there is more than one entry.
            if (screenState != 71 && screenState != 73) {
                // Both format arguments are joined by a tab. For example, page 2 of 5 passes
                // "2\t5".
                gameState.drawTitleWindow(g, 170, 125, format("\u88c5\u5907\u60c5\u62a5 <0>/<1>", tabIndex + 1 + "\t" + entries.size()));
                gameState.drawFrame(g, 42, 95, 197, 177);
                drawPageArrows(g, 170, 125);
            } else if (entries.size() == 1) {
                gameState.drawTitleWindow(g, 170, 125, "\u88c5\u5907\u60c5\u62a5");
                gameState.drawFrame(g, 42, 95, 197, 177);
            } else {
                gameState.drawTitleWindow(g, 170, 125, format("\u88c5\u5907\u60c5\u62a5 <0>/<1>", tabIndex + 1 + "\t" + entries.size()));
                gameState.drawFrame(g, 42, 95, 197, 177);
                drawPageArrows(g, 170, 125);
            }

            // Each entry is {kind, index}. kind uses the same 0 to 3 slot coding, and index points
            // into the matching table.
            int[] entry = (int[]) entries.elementAt(tabIndex);
            int kind = entry[0];
            int index = entry[1];
            g.setColor(Action.colorBrown);
            int[] stats;
            int price;
            if (kind == 0) {
                Warrior weapon = gameState.warriors[index];
                drawIcon(g, 49, 88, 2, weapon.level);
                g.drawString(weapon.label, 69.0f, 91.0f);
                stats = weapon.stats;
                price = weapon.maxCooldown;
            } else if (kind == 1 || kind == 2) {
                Amulet amulet = gameState.amulets[index];
                drawIcon(g, 49, 88, 3, amulet.level);
                g.drawString(amulet.name, 69.0f, 91.0f);
                stats = amulet.slots;
                price = amulet.power;
            } else if (kind == 3) {
                Charm charm = gameState.charms[index];
                drawIcon(g, 49, 88, 4, charm.level);
                g.drawString(charm.name, 69.0f, 91.0f);
                stats = charm.slots;
                price = charm.power;
            } else {
                stats = null;
                price = 0;
            }

            gameState.drawPrice(g, 189, 92, (long) price, 15);

            for (int stat = 0; stat < Hero.COMBAT_NAMES.length; ++stat) {
                int rowY = stat * 18 + 112;
                drawIcon(g, 53, rowY, 8, stat);
                // Zero or negative stats leave their row showing only the icon.
                if (stats[stat] > 0) {
                    gameState.drawValue(g, 184, rowY + 3, (long) stats[stat], 15);
                }
            }

            BoardScene.loadTextures(Textures.get(2));
        }
    }

    private int[] currentShape(){
        animFrame++;
        if(animFrame > 3)
            animFrame = 3;
        controller.refresh();

        // Left wraps backward with + length - 1, so cursor 0 of 4 entries goes to 3.
        if(keyInput.isRepeated(FLAG_LEFT))
            cursor = (cursor + entries2.length - 1) % entries2.length;
        else
        if(keyInput.isRepeated(FLAG_RIGHT))
            cursor = (cursor + 1) % entries2.length;
        else
        {
            if(keyInput.isPressed(FLAG_CONFIRM) || (screenState == 3 || screenState == 4 || screenState == 5 || screenState == 7 || screenState == 10 || screenState == 9 || screenState == 8) && keyInput.isPressed(FLAG_FIRE))
            {
                // Confirm locks the timer at its cap of 3 and returns the chosen row; null means
                // nothing was chosen this frame.
                animFrame = 3;
                controller.refresh();
                return entries2[cursor];
            }
            if(MainGame.checkFlag(2) || (screenState == 3 || screenState == 4 || screenState == 5 || screenState == 7 || screenState == 10 || screenState == 9 || screenState == 8) && keyInput.isPressed(FLAG_CANCEL))
            {
                choice = -1;
                controller.finish();
            } else
            if(MainGame.checkFlag(5))
                DialogHelper.show(Messages.menu);
        }

        return null;
    }

    private void party()
    {
        // The modulo keeps the counter from overflowing to a negative value.
        animFrame = (animFrame + 1) % Integer.MAX_VALUE;
        // Advance the tick only while the phase is still running; the frame that reaches the limit
        // adds this round's score once, and only when phase 3 ends, so a held phase never adds it
        // twice.
        if(cooldown < maxClockCount[delay])
        {
            cooldown++;
            if(cooldown == maxClockCount[delay])
            {
                if(delay == 3)
                    earnings += session.roundScores[selectedRow][1];
            }
        }
        // A phase acts only once its frame count is used up; phase 7's 0x270f limit keeps the
        // screen idle after the result.
        if(cooldown < maxClockCount[delay])
            return;

        switch(delay)
        {

        case 0: // '\0'
            if(keyInput.isPressed(FLAG_CONFIRM))
            {
                cooldown = 0;
                delay = 1;
            }
            break;

        case 1: // '\001'
            cooldown = 0;
            delay = 2;
            break;

        case 2: // '\002'
            cooldown = 0;
            delay = 3;
            break;

        case 3: // '\003'
            if(keyInput.isPressed(FLAG_CONFIRM))
            {
                cooldown = 0;
                selectedRow++;
                delay = 5;
                // Six rounds in all: before that the flow loops 5 -> 1 -> 2 -> 3; after it, a
                // total above the target passes through phase 4 before 6, otherwise it goes
                // straight to 6.
                if(selectedRow < 6)
                    delay = 5;
                else
                if(earnings > totalEarnings)
                    delay = 4;
                else
                    delay = 6;
            }
            break;

        case 4: // '\004'
            cooldown = 0;
            delay = 6;
            break;

        case 5: // '\005'
            cooldown = 0;
            delay = 1;
            break;

        case 6: // '\006'
            controller.finish();
            gameState.resetMessages();
            gameState.showMessage(6, null, null);

            // Record values are written only when the target is strictly beaten; an equal total
            // shows message 5.
            if(earnings > totalEarnings)
            {
                // The grade index 1..4 picks from gradeNames, whose slot 0 is empty; 75000 scores
                // grade 3, 49999 scores grade 1.
                if(earnings >= 100000L)
                    gameState.record.values[10] = 4;
                else
                if(earnings >= 75000L)
                    gameState.record.values[10] = 3;
                else
                if(earnings >= 50000L)
                    gameState.record.values[10] = 2;
                else
                    gameState.record.values[10] = 1;
                gameState.showMessage(4, MainGame.formatNumber(earnings) + "\t" + gradeNames[gameState.record.values[10]], null);
                gameState.record.scores[0] = earnings;
                gameState.record.times[0] = gameState.progress.times[0];
            } else
            {
                gameState.showMessage(5, MainGame.formatNumber(earnings), null);
            }
            cooldown = 0;
            delay = 7;

            // A failed save is printed and skipped, so the result screen still moves on to phase
            // 7.
            try
            {
                gameState.save();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            break;
        }
    }

    // Draws the facility info, facility upgrade, shop item and tenant selection screens;
    // any other screen state is left to drawCurrentScreen.
    private void paintScreen(Canvas canvas) {
        canvas.getFont();
        if (this.screenState == 74) {
            BattleUnit unit = null;
            Card2 facilityType = null;
            unit = this.context;
            facilityType = this.facility;
            // The facility type is sorted into a layout code: 0 for kind 12, 1 for shop types 1, 4
            // and 5, 2 for shop type 6, 4 for kind 2, and 3 otherwise. Kind 12 is tested first, so
            // it wins even when the shop type also matches.
            int i = 3;
            if (facilityType.kind == 12) {
                i = 0;
            } else if (facilityType.shopType == 1 || facilityType.shopType == 4 || facilityType.shopType == 5) {
                i = 1;
            } else if (facilityType.shopType == 6) {
                i = 2;
            } else if (facilityType.kind == 2) {
                i = 4;
            } else {
                i = 3;
            }

            // Only layout 3 in category 0 gets the paged title and panel. The page number is
            // tabIndex + 1, so tab 1 shows page 2.
            if (i == 3 && this.category == 0) {
                this.gameState.drawTitle(canvas, 220, 168, formatText("\u8bbe\u65bd\u60c5\u62a5 <0>/2", this.tabIndex + 1));
                this.gameState.drawFrame(canvas, 17, 74, 219, 184);
                drawPanel(canvas, 220, 168);
            } else {
                this.gameState.drawTitle(canvas, 220, 168, "\u8bbe\u65bd\u60c5\u62a5");
                this.gameState.drawFrame(canvas, 17, 74, 219, 184);
            }
            if (this.tabIndex == 0) {
                drawIcon(canvas, 21, 66, 9, facilityType.iconIndex);
                canvas.setColor(colorBrown);
                // Each text block has two coordinate sets chosen by ralrarex.android.resource2.Language.isDefaultLayout(). The
                // other branch sets a font size before drawing and calls restoreFontSize afterwards;
                // keep that pairing when adding text.
                if (ralrarex.android.resource2.Language.isDefaultLayout()) {
                    canvas.drawString(facilityType.name, 41.0F, 69.0F, 1);
                } else {
                    setFontSize(canvas, 11);
                    canvas.drawString(facilityType.name, 41.0F, 69.0F, 1);
                    restoreFontSize(canvas);
                }

                if (i == 3) {
                    canvas.setColor(colorBlue);
                    if (ralrarex.android.resource2.Language.isDefaultLayout()) {
                        canvas.drawString("\u4ef7\u683c", 136.0F, 69.0F);
                    } else {
                        setFontSize(canvas, 10);
                        canvas.drawString("\u4ef7\u683c", 133.0F, 70.0F);
                        restoreFontSize(canvas);
                    }

                    int price = 0;
                    // Category 0 shows the live stat computed for the current unit and marks it
                    // once it reaches the maximum. Other categories show the base stat with no
                    // marker.
                    if (this.category == 0) {
                        price = facilityType.getStat(0, unit);
                        if (price >= facilityType.getMaxStat(0)) {
                            canvas.drawImage(this.gameState.commonImages.images[129], 160.0F, 72.0F);
                        }
                    } else {
                        price = facilityType.getBaseStat(0);
                    }
                    this.gameState.drawMoney(canvas, 223, 70, (long) price, 15);
                } else if (i == 1) {
                    canvas.setColor(colorBlue);
                    canvas.drawString("\u79cd\u7c7b", 140.0F, 69.0F);
                    this.gameState.drawNumber(canvas, 15, this.entries.size(), 214, 70, 0, 4);
                }
            } else if (this.tabIndex == 1) {
                canvas.setColor(colorBrown);
                canvas.drawString("\u8bbe\u65bd\u5956\u52b1", 27.0F, 69.0F, 1);
                canvas.setColor(colorBlue);
                canvas.drawString("\u7ef4\u62a4\u8d39", 132.0F, 69.0F);

                int upkeep = facilityType.getStat(3, unit);
                this.gameState.drawMoney(canvas, 214, 70, (long) upkeep, 15);
            }

            if (this.tabIndex == 0) {
                // The portrait box sits at x 23 for layout 3 and at 71 otherwise. The figure is
                // drawn 49 px right of the box edge, so at 71 it lands at x 120.
                int boxX = 23;
                if ((i == 0) || (i == 1) || (i == 2) || (i == 4) || (i == 5)) {
                    boxX = 71;
                }
                canvas.setColor(Canvas.rgb(181, 219, 166));
                canvas.drawRect(boxX, 88.0F, 97.0F, 74.0F);
                canvas.setColor(Canvas.rgb(219, 249, 207));
                canvas.fillRect(boxX + 1, 89.0F, 96.0F, 73.0F);
                // The slot drawing is bracketed by canvas.setClip(x, y, w, h) and canvas.resetClip(); keep the
                // two calls paired.
                canvas.setClip(boxX, 88.0F, 98.0F, 75.0F);
                int faceX = boxX + 49;
                Soldier.drawSlots(canvas, faceX, 125, facilityType.graphic);
                canvas.resetClip();
                if (i == 3) {
                    canvas.drawImage(this.gameState.commonImages.images[38], 25.0F, 151.0F);
                    if (ralrarex.android.resource2.Language.isDefaultLayout()) {
                        if (facilityType.level == 5) {
                            canvas.drawImage(this.gameState.commonImages.images[129], 44.0F, 154.0F);
                        } else {
                            this.gameState.drawNumber(canvas, 12, facilityType.level, 53, 151, 0, 4);
                        }
                    } else if (facilityType.level == 5) {
                        canvas.drawImage(this.gameState.commonImages.images[129], 46.0F, 154.0F);
                    } else {
                        this.gameState.drawNumber(canvas, 12, facilityType.level, 55, 151, 0, 4);
                    }
                }
                if (i == 0) {
                    // For kind 12 the unit's targetIndex must be a valid index into heroes, or
                    // this lookup throws.
                    Hero hero = this.gameState.heroes[unit.targetIndex];
                    // The walk frame steps through 0..3, advancing every 4 animation frames; for
                    // example animFrame 13 gives 13 % 16 / 4 = 3.
                    int walkFrame = (this.animFrame % 16) / 4;
                    BattleField.setMainCursor(0, hero.getCurrentSkill().getValue(hero), walkFrame, 1, this.animFrame);
                    BattleField.drawSelectedCell(canvas, 145, 155, hero.getWeapon().graphicId, walkFrame);
                }
                if (i == 3) {
                    canvas.setColor(Canvas.rgb(255, 207, 99));
                    canvas.drawRect(123.0F, 88.0F, 90.0F, 34.0F);
                    canvas.setColor(Canvas.rgb(255, 250, 213));
                    canvas.fillRect(124.0F, 89.0F, 89.0F, 33.0F);
                    canvas.setColor(Canvas.rgb(255, 207, 99));
                    canvas.drawRect(123.0F, 124.0F, 90.0F, 38.0F);
                    canvas.setColor(Canvas.rgb(255, 250, 213));
                    canvas.fillRect(124.0F, 125.0F, 89.0F, 37.0F);
                    String[] info = { "\u54c1\u8d28", "\u9b45\u529b" };
                    for (int row = 0; row < info.length; row++) {
                        int y = row * 15 + 93;
                        canvas.setColor(colorBlue);
                        if (ralrarex.android.resource2.Language.isDefaultLayout()) {
                            canvas.drawString(info[row], 136.0F, y);
                        } else {
                            setFontSize(canvas, 8);
                            canvas.drawString(info[row], 130.0F, y + 2);
                            restoreFontSize(canvas);
                        }

                        // Category 0 reads stats computed for the unit, category 1 reads base
                        // stats, and any other category leaves the value at 0.
                        int value = 0;
                        if (this.category == 0) {
                            if (row == 0) {
                                value = facilityType.getStat(1, unit);
                            } else if (row == 1) {
                                value = facilityType.getStat(2, unit);
                            }
                        } else if (this.category == 1) {
                            if (row == 0) {
                                value = facilityType.getBaseStat(1);
                            } else if (row == 1) {
                                value = facilityType.getBaseStat(2);
                            }
                        }
                        if (this.category == 0) {
                            int maxStat = 0;
                            if (row == 0) {
                                maxStat = facilityType.getMaxStat(1);
                            } else if (row == 1) {
                                maxStat = facilityType.getMaxStat(2);
                            }
                            if (value >= maxStat)
                                canvas.drawImage(this.gameState.commonImages.images[129], 160.0F, y + 3);
                        }
                        if (ralrarex.android.resource2.Language.isDefaultLayout()) {
                            this.gameState.drawNumber(canvas, 15, value, 205, y, 0, 4);
                        } else {
                            this.gameState.drawNumber(canvas, 15, value, 207, y, 0, 4);
                        }
                    }
                    // Each bonus row shows its icon and then bonusRanks[k] markers drawn right to
                    // left, 8 px apart, starting at x 192. The bonusRanks array must be at least
                    // as long as bonusIcons.
                    for (int k = 0; k < facilityType.bonusIcons.length; k++) {
                        int y = k * 17 + 127;
                        drawIcon(canvas, 136, y, 7, facilityType.bonusIcons[k]);
                        for (int l = 0; l < facilityType.bonusRanks[k]; l++) {
                            this.gameState.commonImages.frames[15].draw(canvas, 200 - l * 8 - 8,
                                    y + 3, this.gameState.commonImages.images, 14);
                        }
                    }
                }
                if (i == 0) {
                    Hero hero = this.gameState.heroes[unit.targetIndex];
                    canvas.setColor(colorBrown);
                    canvas.drawString(formatTextWith("<0>\u7684\u4f4f\u5b85",
                            hero.getDisplayName()), 120.0F, 172.0F, 2);
                } else if (i == 5) {
                    canvas.setColor(colorBrown);
                    canvas.drawString("\u5192\u9669\u8005\u7684\u4f11\u606f\u5730", 120.0F, 172.0F, 2);
                } else if (i == 1) {
                    String goods = "";
                    if (facilityType.shopType == 1) {
                        goods = ralrarex.android.resource2.Language.translate("\u6b66\u5668");
                    } else if (facilityType.shopType == 4) {
                        goods = ralrarex.android.resource2.Language.translate("\u9632\u5177");
                    } else if (facilityType.shopType == 5) {
                        goods = ralrarex.android.resource2.Language.translate("\u9970\u54c1");
                    }
                    canvas.setColor(colorBrown);
                    canvas.drawString(formatTextWith("<0>\u51fa\u552e\u4e2d", goods), 120.0F, 172.0F, 2);
                } else if (i == 2) {
                    canvas.setColor(colorBrown);
                    if (this.entries.size() == 0) {
                        canvas.drawString("\u73b0\u5728\u6ca1\u6709\u5e0c\u671b\u5165\u4f4f\u7684\u4eba", 120.0F, 172.0F, 2);
                    } else {
                        canvas.drawString(formatText("\u73b0\u5728\u6709<0>\u4eba\u5e0c\u671b\u5165\u4f4f", this.entries.size()), 120.0F, 172.0F, 2);
                    }
                } else if (i == 4) {
                    if (ralrarex.android.resource2.Language.isDefaultLayout()) {
                        setFontSize(canvas, 11);
                        canvas.setColor(colorBlue);
                        canvas.drawString("\u4ef7\u683c", 54.0F, 172.0F);

                        canvas.setColor(colorBrown);
                        canvas.drawString("+" + formatMoney("G", (long) facilityType.effects[0]), 118.0F, 172.0F, 4);

                        canvas.setColor(colorBlue);
                        canvas.drawString("\u54c1\u8d28", 134.0F, 172.0F);

                        canvas.setColor(colorBrown);
                        canvas.drawString("+" + facilityType.effects[1], 187.0F, 172.0F, 4);

                        restoreFontSize(canvas);
                    } else {
                        setFontSize(canvas, 10);
                        canvas.setColor(colorBlue);
                        canvas.drawString("\u4ef7\u683c", 58.0F, 173.0F);

                        canvas.setColor(colorBrown);
                        canvas.drawString("+" + formatMoney("G", (long) facilityType.effects[0]), 108.0F, 173.0F, 4);

                        canvas.setColor(colorBlue);
                        canvas.drawString("\u54c1\u8d28", 128.0F, 173.0F);

                        canvas.setColor(colorBrown);
                        canvas.drawString("+" + facilityType.effects[1], 181.0F, 173.0F, 4);
                        restoreFontSize(canvas);
                    }
                } else if (i == 3) {
                    // Level 5 is treated as the cap: the label replaces the points-to-next
                    // display. Below the cap, the number shown is getNextLevelPoints() minus the
                    // current points.
                    if (facilityType.level == 5) {
                        canvas.setColor(colorBrown);
                        canvas.drawString("\u8fbe\u5230\u6700\u9ad8\u7ea7", 45.0F, 172.0F, 1);
                    } else {
                        canvas.setColor(colorBrown);
                        canvas.drawString("\u8ddd\u4e0b\u4e00\u7b49\u7ea7\u8fd8\u6709", 45.0F, 172.0F, 1);
                        this.gameState.drawNumber(canvas, 16, facilityType.getNextLevelPoints() - facilityType.points, 188, 172, 0, 4);
                        MainGame.drawSprite(canvas, 189, 175, this.gameState.commonImages.frames[12], this.gameState.commonImages.images[103], 18);
                        if (ralrarex.android.resource2.Language.isAltLayout()) {
                            canvas.drawImage(this.gameState.commonImages.images[178], 191.0F, 174.0F);
                        }
                    }
                }
            } else if (this.tabIndex == 1) {
                if (this.activeEntries.size() == 0) {
                    canvas.setColor(colorBrown);
                    canvas.drawString("\u6ca1\u6709\u5956\u52b1", 120.0F, 97.0F, 2);
                }
                // Only a window of at most 5 rows, starting at scrollOffset, is drawn. Row y is 19
                // * row + 97, so the third visible row sits at 135.
                for (int e = this.scrollOffset; e < this.activeEntries.size(); e++) {
                    int row = e - this.scrollOffset;
                    if (row >= 5) {
                        break;
                    }
                    int[] info = (int[]) this.activeEntries.elementAt(e);
                    Card2 rewardType = this.gameState.facilityTypes[info[0]];
                    int y = row * 19 + 97;
                    if (e == this.cursor) {
                        this.gameState.commonImages.frames[21].draw(canvas, 17.0F, y + 8, this.gameState.commonImages.images);
                    }
                    // The touch id packs 2 above bit 16 and the entry index in the low 16 bits,
                    // giving 131072 + index. An index of 65536 or more would spill into the upper
                    // part.
                    BoardScene.addTouchArea(canvas, 11, -1, y - 2, 231, 18, (2 << 16) | e);
                    drawIcon(canvas, 26, y - 2, 9, rewardType.iconIndex);
                    canvas.setColor(colorBrown);
                    if (ralrarex.android.resource2.Language.isDefaultLayout()) {
                        // info[0] is a facility type index and info[1] is a zero-based level,
                        // shown one-based; a stored 0 displays as 1.
                        canvas.drawString(rewardType.name + (info[1] + 1), 44.0F, y);
                    } else {
                        setFontSize(canvas, 10);
                        canvas.drawString(rewardType.name + (info[1] + 1), 44.0F, y + 1);
                        restoreFontSize(canvas);
                    }
                    canvas.setColor(colorBrown);
                    if (ralrarex.android.resource2.Language.isDefaultLayout()) {
                        if (rewardType.kind == 2) {
                            canvas.drawRichString((new StringBuilder("<co=0065FF>")).append(ralrarex.android.resource2.Language.translate("\u4ef7\u683c")).append("</co>+").append(rewardType.effects[0]).toString(), 121.0F, y);
                            canvas.drawRichString((new StringBuilder("<co=0065FF>")).append(ralrarex.android.resource2.Language.translate("\u54c1\u8d28")).append("</co>+").append(rewardType.effects[1]).toString(), 171.0F, y);
                        } else {
                            canvas.drawRichString((new StringBuilder("<co=0065FF>")).append(ralrarex.android.resource2.Language.translate("\u9b45\u529b")).append("</co>+").append(rewardType.effects[0]).toString(), 147.0F, y);
                        }
                    } else {
                        setFontSize(canvas, 9);
                        if (rewardType.kind == 2) {
                            canvas.drawRichString((new StringBuilder("<co=0065FF>")).append(ralrarex.android.resource2.Language.translate("\u4ef7\u683c")).append("</co>+").append(rewardType.effects[0]).toString(), 130.0F, y + 2);
                            canvas.drawRichString((new StringBuilder("<co=0065FF>")).append(ralrarex.android.resource2.Language.translate("\u54c1\u8d28")).append("</co>+").append(rewardType.effects[1]).toString(), 168.0F, y + 2);
                        } else {
                            canvas.drawRichString((new StringBuilder("<co=0065FF>")).append(ralrarex.android.resource2.Language.translate("\u9b45\u529b")).append("</co>+").append(rewardType.effects[0]).toString(), 151.0F, y + 2);
                        }
                        restoreFontSize(canvas);
                    }
                }
                // The scroll bar takes the last index (size - 1) and the 5 visible rows. An empty
                // list passes -1.
                MainGame.drawScrollBar(canvas, 221, 85, 110, this.activeEntries.size() - 1, 5);
            }

            // The footer row appears only in category 0. On tab 1 the row is drawn as not
            // countable.
            if ((this.tabIndex == 0) || (this.tabIndex == 1)) {
                if (this.category == 0) {
                    boolean countable = true;
                    if (this.tabIndex == 1) {
                        countable = false;
                    }
                    // Layouts 0 and 5 have no footer row.
                    if ((i == 0) || (i == 5)) {
                    } else if (i == 1) {
                        drawHeaderRow(canvas, "\u67e5\u770b\u5546\u54c1", 197, true, countable);
                    } else if (i == 2) {
                        drawHeaderRow(canvas, "\u5165\u4f4f\u5e0c\u671b\u8005", 197, true, countable);
                    } else if (i == 4) {
                        canvas.setColor(colorBrown);
                        canvas.drawString("\u4f1a\u7ed9\u5468\u56f4\u5e26\u6765\u597d\u7684\u5f71\u54cd", 120.0F, 199.0F, 2);
                    } else if (i == 3) {
                        if (this.tabIndex == 0) {
                            drawHeaderRow(canvas, "\u4f7f\u7528\u9053\u5177", 197, true, countable);
                        } else if (this.tabIndex == 1) {
                            drawHeaderRow(canvas, "\u5468\u56f4\u8bbe\u65bd\u7684\u5956\u52b1", 197, false, false);
                        }
                    }
                }
            }
            // Category 1 creates the default sprite after everything else is drawn.
            if (this.category == 1) {
                BoardScene.createDefaultSprite(SpriteHint.of(2));
            }
        } else if (this.screenState == 75) {
            this.gameState.drawTitle(canvas, 220, 168, "\u8bbe\u65bd\u5f3a\u5316");
            this.gameState.drawFrame(canvas, 17, 74, 219, 184);
            canvas.setColor(colorBrown);
            canvas.drawString("\u59d3\u540d", 30.0F, 69.0F);
            canvas.drawString("\u5269\u4f59", 185.0F, 69.0F);
            // The upgrade item list uses the same 5-row window as the reward list, with an orange
            // highlight behind the cursor row.
            for (int i = this.scrollOffset; i < this.entries.size(); i++) {
                int row = i - this.scrollOffset;
                if (row >= 5) {
                    break;
                }
                MagicItem item = (MagicItem) this.entries.elementAt(i);
                int y = row * 19 + 97;
                if (i == this.cursor) {
                    canvas.setColor(colorOrange);
                    canvas.fillRect(23.0F, y - 2, 191.0F, 16.0F);
                }
                BoardScene.drawSpriteWithHint(canvas, 11, 23, y - 2, 191, 16, (2 << 16) | i, SpriteHint.of(16).withMargin(29, 29, 0, 0));

                if (i == this.cursor) {
                    this.gameState.commonImages.frames[21].draw(canvas, 21.0F, y + 8, this.gameState.commonImages.images);
                }

                drawIcon(canvas, 30, y - 2, 1, item.rank);

                canvas.setColor(colorBrown);
                canvas.drawString(item.name, 50.0F, y);
                int remaining = item.current;
                this.gameState.drawNumber(canvas, 12, remaining, 210, y + 1, 0, 4);
            }
            MainGame.drawScrollBar(canvas, 221, 85, 110, this.entries.size() - 1, 5);

            // The entry at cursor must exist here. An empty list or a cursor outside it makes
            // elementAt throw.
            MagicItem item = (MagicItem) this.entries.elementAt(this.cursor);
            if (ralrarex.android.resource2.Language.isDefaultLayout()) {
                canvas.setColor(colorBrown);
                canvas.drawString("\u4ef7\u683c", 30.0F, 199.0F);
                // Price bonuses map to a 0..3 rating: 0 gives 0, anything below 50 gives 1
                // (negatives included), 50..99 gives 2 and 100 or more gives 3. For example, 75
                // rates 2.
                int price = (item.bonuses[0] == 0) ? 0 : (item.bonuses[0] < 50) ? 1 : (item.bonuses[0] < 100) ? 2 : 3;
                this.gameState.drawRating(canvas, 56, price);

                canvas.setColor(colorBrown);
                canvas.drawString("\u54c1\u8d28", 94.0F, 199.0F);
                // Quality and charm use smaller bands: 0 gives 0, below 3 gives 1, 3..5 gives 2
                // and 6 or more gives 3.
                int quality = (item.bonuses[1] == 0) ? 0 : (item.bonuses[1] < 3) ? 1 : (item.bonuses[1] < 6) ? 2 : 3;
                this.gameState.drawRating(canvas, 120, quality);

                canvas.setColor(colorBrown);
                canvas.drawString("\u9b45\u529b", 158.0F, 199.0F);
                int attract = (item.bonuses[2] == 0) ? 0 : (item.bonuses[2] < 3) ? 1 : (item.bonuses[2] < 6) ? 2 : 3;
                this.gameState.drawRating(canvas, 184, attract);
            } else {
                canvas.setColor(colorBrown);
                setFontSize(canvas, 8);
                canvas.drawString("\u4ef7\u683c", 30.0F, 201.0F);
                int price = (item.bonuses[0] == 0) ? 0 : (item.bonuses[0] < 50) ? 1 : (item.bonuses[0] < 100) ? 2 : 3;
                this.gameState.drawRating(canvas, 60, price);

                canvas.setColor(colorBrown);
                canvas.drawString("\u54c1\u8d28", 94.0F, 201.0F);
                int quality = (item.bonuses[1] == 0) ? 0 : (item.bonuses[1] < 3) ? 1 : (item.bonuses[1] < 6) ? 2 : 3;
                this.gameState.drawRating(canvas, 124, quality);

                canvas.setColor(colorBrown);
                canvas.drawString("\u9b45\u529b", 158.0F, 201.0F);
                int attract = (item.bonuses[2] == 0) ? 0 : (item.bonuses[2] < 3) ? 1 : (item.bonuses[2] < 6) ? 2 : 3;
                this.gameState.drawRating(canvas, 188, attract);
                restoreFontSize(canvas);
            }

            // With confirmState 0 the two side hints are drawn; any other value switches to the
            // two tile sprites with their offset hints.
            if (this.confirmState == 0) {
                SpriteHint leftHint = SpriteHint.of(2);
                SpriteHint rightHint = SpriteHint.of(2);
                BoardScene.drawSpriteWithHint(canvas, 2, 90, 48, 70, 30, 786632, leftHint);
                BoardScene.drawSpriteWithHint(canvas, 2, 90, 223, 70, 30, 786632, rightHint);
            } else {
                SpriteHint leftHint = SpriteHint.of(2);
                SpriteHint rightHint = SpriteHint.of(2);
                BoardScene.drawTileSprite(canvas, 23, 120, 85, this.gameState.commonImages.frames[3], 0, 17, leftHint.withMargin(40, 40, 45, 0));
                BoardScene.drawTileSprite(canvas, 23, 120, 200, this.gameState.commonImages.frames[3], 1, 19, rightHint.withMargin(40, 40, -15, 60));
            }

        } else if (this.screenState == 76) {
            this.gameState.drawTitle(canvas, 222, 170, "\u8bbe\u65bd\u5f3a\u5316");
            this.gameState.drawFrame(canvas, 15, 139, 224, 202);
            Card2 facilityType = this.facility;
            MagicItem item = this.selected;
            canvas.drawImage(this.gameState.facilityImages.images[14], 30.0F, 68.0F);
            canvas.drawImage(this.gameState.facilityImages.images[16], 77.0F, 71.0F);
            canvas.setClip(80.0F, 74.0F, 80.0F, 64.0F);
            Soldier.drawSlots(canvas, 120, 105, facilityType.graphic);
            canvas.resetClip();

            Hero hero = this.gameState.heroes[0];
            Skill skill = hero.getCurrentSkill();
            // heroFrame: animation frame, heroPose: pose, cx: hero x; iconX and cy place the item icon
            int iconX = 0;
            int cy = 0;
            int heroFrame;
            int heroPose;
            int cx;
            // The hero's pose follows the fadeSteps thresholds. With the current table, frames
            // below 15 use pose 8 at x 198, frames 15..28 use pose 10, and from frame 29 on the
            // pose is 0, still at x 198.
            if (this.animFrame < fadeSteps[0]) {
                heroFrame = 0;
                heroPose = 8;
                cx = 240;
            } else if (this.animFrame < fadeSteps[1]) {
                heroFrame = (this.animFrame % 16) / 4;
                cx = MathUtil.interpolateInt(this.animFrame, fadeSteps[0], fadeSteps[1], 240, 198, true);
                heroPose = 8;
            } else if (this.animFrame < fadeSteps[2]) {
                heroFrame = 0;
                heroPose = 8;
                cx = 198;
            } else if (this.animFrame < fadeSteps[3]) {
                heroFrame = 0;
                heroPose = 10;
                cx = 198;
            } else if (this.animFrame >= fadeSteps[4]) {
                if (this.animFrame < fadeSteps[5]) {
                    // This cycle steps through 0..3 every 3 frames, repeating every 12.
                    heroFrame = (this.animFrame % 12) / 3;
                    heroPose = 0;
                    cx = 198;
                } else {
                    heroFrame = 0;
                    heroPose = 0;
                    cx = 198;
                }
            } else {
                heroFrame = 0;
                heroPose = 0;
                cx = 198;
            }
            // Until fadeSteps[2] the item icon rides with the hero, bouncing by the walk frame.
            // After that, hammerTime counts frames from that point until fadeSteps[6].
            if (this.animFrame < fadeSteps[2]) {
                cy = Battler.getBounceOffset(heroFrame) + 144;
                iconX = cx;
            } else if (this.animFrame < fadeSteps[6]) {
                int hammerTime = this.animFrame - fadeSteps[2];
                if ((hammerTime >= 0) && (hammerTime <= 20)) {
                    // For hammerTime 0..20 the icon travels along an arc on a 26-step scale, from
                    // x 198 toward 90, lifted by up to 28 px. It stops at step 20, before the end
                    // of the scale.
                    iconX = MathUtil.interpolateInt(hammerTime, 0, 26, 198, 90, true);
                    cy = 128 - (int) MathUtil.clampedDisplacement(28.0F, 26, hammerTime);
                }
                if ((hammerTime >= 23) && (hammerTime < 35)) {
                    // Sparks show for hammerTime 23..34, cycling frames 0..2 every 4 ticks. They
                    // are placed where the arc stands at step 20, shifted 6 px right and 2 px up.
                    int sparkFrame = (hammerTime - 23) % 12 / 4;
                    int sparkX = MathUtil.interpolateInt(20, 0, 26, 198, 96, true);
                    int sparkY = 126 - (int) MathUtil.clampedDisplacement(28.0F, 26, 20);
                    MainGame.drawSprite(canvas, sparkX, sparkY, this.gameState.effectImages.frames[6],
                            this.gameState.effectImages.images[6], sparkFrame);
                    // The sound plays only while hammerTime equals 23, so it fires once per pass
                    // as long as animFrame advances between paints.
                    if (hammerTime == 23) {
                        this.gameState.playSound(8);
                    }
                }
            }
            // The hero and item icon are drawn inside the x 30..210 band opened here and closed by
            // the canvas.resetClip() below.
            canvas.setClip(30.0F, 0.0F, 180.0F, 240.0F);
            BattleField.setMainCursor(heroPose, skill.getValue(hero), heroFrame, 2,
                    this.animFrame);
            BattleField.drawSelectedCell(canvas, cx, 144, -1, heroFrame);
            // The icon is shifted by (-8, -16) from the computed point.
            iconX -= 8;
            cy -= 16;
            drawIcon(canvas, iconX, cy, 1, item.rank);
            canvas.resetClip();
            for (int i = 0; i < Card2.statNames.length; i++) {
                int y = i * 18 + 158;
                canvas.setColor(colorBlue);
                if (ralrarex.android.resource2.Language.isDefaultLayout()) {
                    canvas.drawString(Card2.statNames[i], 48.0F, y);
                } else {
                    setFontSize(canvas, 9);

                    canvas.drawString(Card2.statNames[i], 39.0F, y + 1);
                    restoreFontSize(canvas);
                }
                // The displayed values come from preset row 0 rather than from the selected
                // facility. Only the maximum check uses the facility itself.
                int preset = Card2.presetStats[0][i];
                if (preset >= facilityType.getMaxStat(i)) {
                    canvas.drawImage(this.gameState.commonImages.images[129], 72.0F, y + 3);
                }
                // Stat 0 is drawn as money; every other stat is drawn as a plain number.
                if (i == 0) {
                    this.gameState.drawMoney(canvas, 134, y, (long) preset, 15);
                } else {
                    this.gameState.drawNumber(canvas, 15, preset, 134, y, 0, 4);
                }
            }

            BoardScene.createDefaultSprite(SpriteHint.of(2));
        } else if (this.screenState == 77) {
            this.gameState.drawTitle(canvas, 222, 170, "\u8bbe\u65bd\u5f3a\u5316");
            this.gameState.drawFrame(canvas, 15, 139, 224, 202);
            Card2 facilityType = this.facility;
            BattleField session1 = this.session;
            BattleField.drawStatusPanel(canvas, facilityType, this.animFrame, true);
            Hero hero = this.gameState.heroes[0];
            Skill skill = hero.getCurrentSkill();
            BattleField.setMainCursor(0, skill.getValue(hero), 0, 2,
                    this.animFrame);
            BattleField.drawSelectedCell(canvas, 198, 144, -1, 0);

            BoardScene.createDefaultSprite(SpriteHint.of(2));
        } else if (this.screenState == 79) {
            // Categories 1, 4 and 5 share the paged title. Any other category draws no title.
            if (this.category == 1) {
                this.gameState.drawTitle(canvas, 220, 168,
                        formatText("\u5546\u54c1 <0>/2", this.tabIndex + 1));
            } else if (this.category == 4) {
                this.gameState.drawTitle(canvas, 220, 168,
                        formatText("\u5546\u54c1 <0>/2", this.tabIndex + 1));
            } else if (this.category == 5) {
                this.gameState.drawTitle(canvas, 220, 168,
                        formatText("\u5546\u54c1 <0>/2", this.tabIndex + 1));
            }
            this.gameState.drawFrame(canvas, 17, 74, 219, 184);
            drawPanel(canvas, 220, 168);
            canvas.setColor(colorBrown);
            canvas.drawString("\u59d3\u540d", 30.0F, 69.0F);
            if (this.tabIndex == 0) {
                canvas.drawString("\u4ef7\u683c", 193.0F, 69.0F, 2);
            } else if (this.tabIndex == 1) {
                if (this.category == 1) {
                    drawIcon(canvas, 134, 67, 8, 1);
                    drawIcon(canvas, 181, 67, 8, 3);
                } else if (this.category == 4) {
                    drawIcon(canvas, 134, 67, 8, 0);
                    drawIcon(canvas, 181, 67, 8, 2);
                } else if (this.category == 5) {
                    drawIcon(canvas, 134, 67, 8, 0);
                    drawIcon(canvas, 181, 67, 8, 2);
                }
            }
            Warrior weapon = null;
            Amulet armor = null;
            Charm accessory = null;
            // The shop list shows at most 4 rows, spaced 24 px apart from y 98.
            for (int i = this.scrollOffset; i < this.entries.size(); i++) {
                int row = i - this.scrollOffset;
                if (row >= 4) {
                    break;
                }
                // The category decides the element type. Entries must hold Warrior objects for 1,
                // Amulet for 4 and Charm for 5, or the cast throws.
                if (this.category == 1) {
                    weapon = (Warrior) this.entries.elementAt(i);
                } else if (this.category == 4) {
                    armor = (Amulet) this.entries.elementAt(i);
                } else if (this.category == 5) {
                    accessory = (Charm) this.entries.elementAt(i);
                }
                int y = row * 24 + 98;
                if (i == this.cursor) {
                    canvas.setColor(colorOrange);
                }
                BoardScene.addTouchArea(canvas, 11, 1, y - 2, 233, 16, (2 << 16) | i);
                if (this.category == 1) {
                    if (weapon.marked) {
                        canvas.drawImage(this.gameState.commonImages.images[148], 10.0F, y + 2);
                    }
                    drawIcon(canvas, 30, y - 3, 2, weapon.level);
                } else if (this.category == 4) {
                    if (armor.marked) {
                        canvas.drawImage(this.gameState.commonImages.images[148], 10.0F, y + 2);
                    }
                    drawIcon(canvas, 30, y - 3, 3, armor.iconIndex);
                } else if (this.category == 5) {
                    if (accessory.marked) {
                        canvas.drawImage(this.gameState.commonImages.images[148], 10.0F, y + 2);
                    }
                    drawIcon(canvas, 30, y - 3, 4, accessory.iconIndex);
                }

                if (i == this.cursor) {
                    this.gameState.commonImages.frames[21].draw(canvas, 19.0F, y + 8, this.gameState.commonImages.images);
                }

                canvas.setColor(colorBrown);
                if (ralrarex.android.resource2.Language.isDefaultLayout()) {
                    if (this.category == 1) {
                        canvas.drawString(weapon.name, 50.0F, y);
                    } else if (this.category == 4) {
                        canvas.drawString(armor.name, 50.0F, y);
                    } else if (this.category == 5) {
                        canvas.drawString(accessory.name, 50.0F, y);
                    }
                } else {
                    setFontSize(canvas, 10);
                    if (this.category == 1) {
                        canvas.drawString(weapon.name, 50.0F, y + 1);
                    } else if (this.category == 4) {
                        canvas.drawString(armor.name, 50.0F, y + 1);
                    } else if (this.category == 5) {
                        canvas.drawString(accessory.name, 50.0F, y + 1);
                    }
                    restoreFontSize(canvas);
                }

                if (this.tabIndex == 0) {
                    int price = 0;
                    if (this.category == 1) {
                        price = weapon.price;
                    } else if (this.category == 4) {
                        price = armor.price;
                    } else if (this.category == 5) {
                        price = accessory.price;
                    }
                    this.gameState.drawMoney(canvas, 211, y + 1, (long) price, 15);
                } else if (this.tabIndex == 1) {
                    // Weapons show stats 1 and 3, while armor and accessories show stats 0 and 2.
                    // A zero or negative value leaves its column blank.
                    int first = 0;
                    int second = 0;
                    if (this.category == 1) {
                        first = weapon.stats[1];
                        second = weapon.stats[3];
                    } else if (this.category == 4) {
                        first = armor.stats[0];
                        second = armor.stats[2];
                    } else if (this.category == 5) {
                        first = accessory.stats[0];
                        second = accessory.stats[2];
                    }
                    if (first > 0) {
                        this.gameState.drawBonus(canvas, 160, y + 1, (long) first, 12);
                    }
                    if (second > 0) {
                        this.gameState.drawBonus(canvas, 206, y + 1, (long) second, 12);
                    }
                }
            }
            // This scroll bar is sized for 4 visible rows, matching the window above.
            MainGame.drawScrollBar(canvas, 221, 85, 111, this.entries.size() - 1, 4);
            String goods = "";
            if (this.category == 1) {
                goods = ralrarex.android.resource2.Language.translate("\u6b66\u5668");
            } else if (this.category == 4) {
                goods = ralrarex.android.resource2.Language.translate("\u9632\u5177");
            } else if (this.category == 5) {
                goods = ralrarex.android.resource2.Language.translate("\u9970\u54c1");
            }
            // The entry count and the category label are joined with a tab into the single
            // argument passed here.
            drawHeaderRow(canvas, formatTextWith("<0>\u79cd\u7c7b\u7684<1>\u51fa\u552e\u4e2d",
                    (this.entries.size() + "\t") + goods), 197, false, false);
        } else if (this.screenState == 80) {
            this.gameState.drawTitle(canvas, 220, 168, "\u9009\u62e9\u5165\u4f4f\u8005");
            this.gameState.drawFrame(canvas, 17, 74, 219, 184);
            canvas.setColor(colorBrown);
            canvas.drawString("\u59d3\u540d", 30.0F, 69.0F);
            canvas.drawString("\u8d39\u7528", 192.0F, 69.0F, 2);
            for (int i = this.scrollOffset; i < this.entries.size(); i++) {
                int row = i - this.scrollOffset;
                if (row >= 5) {
                    break;
                }
                Hero hero = (Hero) this.entries.elementAt(i);
                Skill skill = this.gameState.skills[hero.currentSkill];
                int y = row * 19 + 97;
                if (i == this.cursor) {
                    canvas.setColor(colorOrange);
                    canvas.fillRect(23.0F, y - 2, 191.0F, 16.0F);
                }
                BoardScene.drawSpriteWithHint(canvas, 11, 23, y - 2, 191, 16, (2 << 16) | i, SpriteHint.of(16).withMargin(29, 29, 0, 0));
                drawSlot(canvas, 29, y - 2);
                drawPortrait(canvas, 29, y - 1, skill.getValue(hero));

                if (i == this.cursor) {
                    this.gameState.commonImages.frames[21].draw(canvas, 21.0F, y + 8, this.gameState.commonImages.images);
                }
                canvas.setColor(colorBrown);
                canvas.drawString(hero.getDisplayName(), 48.0F, y);
                // The fee is drawn in style 15 when it can be afforded and in style 19 when it
                // cannot.
                if (this.gameState.canAfford(hero.baseRate)) {
                    this.gameState.drawMoney(canvas, 212, y + 1, (long) hero.baseRate, 15);
                } else {
                    this.gameState.drawMoney(canvas, 212, y + 1, (long) hero.baseRate, 19);
                }
            }
            MainGame.drawScrollBar(canvas, 221, 85, 111, this.entries.size() - 1, 5);
            canvas.setColor(colorBrown);
            drawHeaderRow(canvas, "\u8bf7\u9009\u62e9\u5165\u4f4f\u8005", 197, false, false);
        } else {
            drawCurrentScreen(canvas);
        }
    }

    /**
     * Applies the item under the cursor to the hero and queues the resulting actions.
     */
    private void onPropagate() {
        Action sub = null;
        selected = null;
        character = null;
        equipment = null;
        armorSlot = null;

        // Result action carrying the chosen item.
        Action op = new Action(66);
        op.bonusInfo = this.bonusInfo;
        op.career = career;

        // Read the selected item from the current tab list.
        int idx;
        if (tabIndex == 4) {
            selected = (MagicItem) categoryLists[tabIndex].elementAt(cursor);
        } else if (tabIndex == 0) {
            character = (Warrior) categoryLists[tabIndex].elementAt(cursor);
        } else if (tabIndex == 1 || tabIndex == 2) {
            equipment = (Amulet) categoryLists[tabIndex].elementAt(cursor);
        } else if (tabIndex == 3) {
            armorSlot = (Charm) categoryLists[tabIndex].elementAt(cursor);
        }

        // Remember the equipment before the change.
        int p;
        int delay_buf;
        int[] c;
        // Only four slots are copied and compared; any slot past index 3 in equipIds is ignored by
        // the change detection below.
        int[] equipBefore = new int[4];
        for (idx = 0; idx < equipBefore.length; idx++) {
            equipBefore[idx] = career.equipIds[idx];
        }
        // Skill range is read once, before any slot changes, so every branch below sees the same
        // pre-change value.
        int effectSum = career.getCurrentSkill().range;

        if (selected != null) {
            op.selected = selected;
            delay_buf = BattleField.reactionFor(career.getCurrentSkill().tags[selected.level], selected.y);
            c = BattleField.reactionGrowth(delay_buf);
            sub = BattleField.createReactionPanel(career, c[0], c[1]);
            if (selected.element == 9) {
                career.keptMagic[selected.type] = true;
            }
        } else {
            delay_buf = 0;
        }

        if (character != null) {
            op.character = character;
            if (career.equipIds[0] != -1) {
                // An equipIds value of -1 means the slot is empty, so the old defense counts as 0.
                p = mainGame.warriors[career.equipIds[0]].defense;
            } else {
                p = 0;
            }
            delay_buf = BattleField.characterFromCategory(p, character.defense,
                effectSum, character.x);
            c = BattleField.reactionGrowth(delay_buf);
            sub = BattleField.createReactionPanel(career, c[0], c[1]);
            Hero.setEquipOverride(this.bonusInfo, career, character.id);
        } else {
            p = 0;
        }

        if (equipment != null) {
            op.equipment = equipment;
            // Amulets of kind 2 go to slot 1; every other kind goes to slot 2.
            int equipSlot = (equipment.kind != 2) ? 2 : 1;
            // If the target slot is empty, p keeps the value from the tab 0 branch, which is 0
            // when no warrior was chosen.
            if (career.equipIds[equipSlot] != -1) {
                p = mainGame.amulets[career.equipIds[equipSlot]].cost;
            }
            delay_buf = BattleField.characterFromCategory(p, equipment.cost,
                effectSum, equipment.rangeX);
            c = BattleField.reactionGrowth(delay_buf);
            sub = BattleField.createReactionPanel(career, c[0], c[1]);
            Hero.setEquipSlot(career, equipSlot, equipment.id);
        }

        if (armorSlot != null) {
            op.armorSlot = armorSlot;
            // As with amulets, an empty charm slot leaves p at the value set earlier.
            if (career.equipIds[3] != -1) {
                p = mainGame.charms[career.equipIds[3]].cost;
            }
            delay_buf = BattleField.characterFromCategory(p, armorSlot.cost,
                effectSum, armorSlot.rangeX);
            c = BattleField.reactionGrowth(delay_buf);
            sub = BattleField.createReactionPanel(career, c[0], c[1]);
            Hero.setEquipSlot(career, 3, armorSlot.id);
        }

        // delay_buf holds the value from the last branch that ran, or 0 when no item was chosen.
        op.costOffset = delay_buf;
        op.resultText = BattleField.describeResult(delay_buf);
        // The result action is queued before the slot-change or training action and before the
        // animation action.
        onOption(op);

        // Detect which equipment slot changed.
        boolean changed = false;
        int diffSlot = 0;
        int itemId = 0;
        // Only the first differing slot is reported; the loop stops at the first mismatch.
        for (idx = 0; idx < equipBefore.length; idx++) {
            if (equipBefore[idx] != career.equipIds[idx]) {
                changed = true;
                diffSlot = idx;
                itemId = career.equipIds[idx];
                break;
            }
        }
        // A slot change takes precedence: a magic item that also altered equipment does not get
        // the training record.
        if (changed) {
            Action emergencyEvac = new Action(68);
            emergencyEvac.career = career;
            emergencyEvac.category = diffSlot;
            emergencyEvac.bagSlots = itemId;

            // Equipment after the change.
            int[] swapPostSteps = new int[4];
            for (idx = 0; idx < swapPostSteps.length; idx++) {
                swapPostSteps[idx] = career.equipIds[idx];
            }
            Hero.recordStatPairs(career, equipBefore, swapPostSteps);
            onOption(emergencyEvac);
        } else if (tabIndex == 4 && selected.element < 6) {
            Action opsRecord = new Action(69);
            opsRecord.selected = selected;
            Hero.recordTrainingDelta(career, selected);
            onOption(opsRecord);
        }

        // sub is the animation from the last branch that ran, so only one animation is queued per
        // call.
        if (sub != null) {
            sub.career = career;
            onOption(sub);
        }

        // Sync the weapon of the battler that belongs to this hero.
        int weaponId;
        Hero ch;
        // Only the first battler whose hero has the same id is updated; its weapon follows slot 0.
        for (int i = 0; i < mainGame.battlers.size(); i++) {
            Battler b = (Battler) mainGame.battlers.elementAt(i);
            ch = b.getHero();
            if (ch.id == career.id) {
                weaponId = ch.equipIds[0];
                b.weaponId = weaponId;
                break;
            }
        }
    }

	private void drawCurrentScreen(Canvas g) {
		Font font = g.getFont();

		// draw main BG
		if (this.screenState == 81) {
			this.gameState.drawWindow(g, 222, 170, "");
			this.gameState.drawPanelFrame(g, 15, 139, 224, 202);
		}

		if (this.screenState == 81) {
			Card2 card = this.facility;

			if (tabIndex == 0) {
				g.setClip(0, 158.0f, 240, MathUtil.easeValue(animFrame, 5, 40, 0,
						48, true));
				
				if (isCjkLocale()) {
					g.setColor(TEXT_COLOR);
					g.drawAlignedString(fillTag("<0>", card.name), 120.0f, 158.0f, 2);
					g.drawAlignedString("", 120 - 35, 158 + 18.0f, 1);
					this.gameState.drawNumber(g, 16, card.amount, 130, 175, 0, 2);
					g.drawAlignedString("", 120 + 21, 158 + 18.0f, 1);
					g.drawAlignedString("", 120.0f, 194.0f, 2);
				} else {
					g.setColor(TEXT_COLOR);
					g.drawAlignedString(fillTag("<0>", card.name), 120.0f, 158 + 8.0f, 2);
					
					String prefix = translate("");
					String suffix = translate("!");
					int prefixWidth = font.stringWidth(prefix);
					int suffixWidth = font.stringWidth(suffix);
					int numberWidth = font.stringWidth(card.amount + "") * 10 / 6;
					int totalWidth = 4 + prefixWidth + numberWidth + 3 + suffixWidth;
					
					g.drawAlignedString(prefix, 120 - totalWidth/2, 184.0f, 1);
					this.gameState.drawNumber(g, 16, card.amount, 120 - totalWidth/2 + prefixWidth + 4, 183, 0, 1);
					g.drawAlignedString(suffix, 120 + totalWidth/2, 184.0f, 4);
				}
				g.resetClip();
				
				if (this.animFrame >= FACILITY_STEPS[1]) {
					renderPanel(g);
				}
				
				BattleField.drawFacility(g, card, - 1, false);
			} else if (tabIndex == 1) {
				
				BattleField.drawFacility(g, card, animFrame, false);
			}

			int cycleFrame = frame % 30;
			int hop = 0;
			boolean jumping = false;
			boolean avatarFlip = false;
			if (cycleFrame < 20) {
				hop = (int) MathUtil.bounceOffset(6.0f, 20, cycleFrame);
				jumping = true;
				avatarFlip = true;
			}

			MainGame.drawAnim(g, 52, 144, gameState.sprites.anims[80],
					gameState.sprites.images[93], avatarFlip ? 1 : 0);

			drawSprite(g, 52, 144 - hop, 5, jumping ? 0x01 : 0x00, 0, 0);
			
			MainGame.drawAnim(g, 188, 144,
					gameState.sprites.anims[80],
					gameState.sprites.images[93], avatarFlip ? 1 : 0);
			drawSprite(g, 188, 144 - hop, 6, jumping ? 0x01 : 0x00, 0, 0);
			
			BoardScene.setTouchFrames(SpriteHint.of(2));
		} else if (this.screenState == 82) {
			BattleField.drawFacilityList(g, this.facility, entries, this.animFrame, this.frame, this.tabIndex);
			
			BoardScene.setTouchFrames(SpriteHint.of(2));
		} else if (this.screenState == 83) {
			this.gameState.drawWindow(g, 220, 168, "");
			this.gameState.drawPanelFrame(g, 17, 74, 219, 184);
			g.drawImage(gameState.sprites.images[38], 181.0f, 74 - 3.0f);
			
			this.gameState.drawNumber(g, 10, session.day + 1, 202, 74 - 5, 0, 1);
			g.setColor(TEXT_COLOR);
			
			g.drawAlignedString("", 120 - 75, 70.0f, 1);
			
			drawSlotFrame(g, 21, 66);
			
			String[] labels = { "", "", "" };
			
			for (int i = 0; i < labels.length; i ++) {
				int y = 101 + 26 * i;
				if (i == cursor) {
					g.drawImageRegion(gameState.sprites.images[19], 120 - 67, y, 0, 0, 134, 26);
				} else {
					g.drawImageRegion(gameState.sprites.images[19], 120 - 67, y, 0, 26, 134, 26);
				}
				
				BoardScene.drawSprite(g, 11, 33, y, 174, 26, 0x20000 | i);
				
				if (isCjkLocale()) {
					g.setColor(TEXT_COLOR);
					g.drawAlignedString(labels[i], 120 + 7, y + 7, 2);
					
					if ((i == 0 && BattleField.isFirstNew()) || i == 2 && session.isThirdNew()) {
						g.drawImage(gameState.sprites.images[147], 164, y + 14);
					}
					
					MainGame.drawAnim(g, 77, y + 4, 
							gameState.icons.anims[1], gameState.icons.images[2], i);
					
					if (i == cursor) {
						this.gameState.sprites.anims[21].draw(g, 120 - 67 + 15, y + 9 + 4, gameState.sprites.images);
					}
				} else {
					setFontSize(g, 11);
					
					g.setColor(TEXT_COLOR);
					g.drawAlignedString(labels[i], 120 + 9, y + 7, 2);
					
					restoreFontSize(g);
					
					if ((i == 0 && BattleField.isFirstNew()) || i == 2 && session.isThirdNew()) {
						g.drawImage(gameState.sprites.images[147], 164, y + 14);
					}
					
					MainGame.drawAnim(g, 75, y + 4, 
							gameState.icons.anims[1], gameState.icons.images[2], i);
					
					if (i == cursor) {
						this.gameState.sprites.anims[21].draw(g, 120 - 67 + 13, y + 9 + 4, gameState.sprites.images);
					}
				}
			}
			
			g.setColor(TEXT_COLOR);
			if (cursor == 0) {
				g.drawAlignedString("", 120, 194+4, 2);
			} else if (cursor == 1) {
				g.drawAlignedString("", 120, 194 + 4, 2);
			} else if (cursor == 2) {
				g.drawAlignedString("", 120, 194 + 4, 2);
			}
		} else if (this.screenState == 84) {
			if (this.category == 0) {
				this.gameState.drawWindow(g, 220, 168, translateWith("", (tabIndex+1)));
			} else {
				this.gameState.drawWindow(g, 220, 168, "");	
			}
			
			this.gameState.drawPanelFrame(g, 17, 74, 219, 184);
			
			if (category == 0) {
				drawPanel(g, 220, 168);
			}
			
			g.setColor(TEXT_COLOR);
			g.drawString("", 30.0f, 74 - 5.0f);

			if (this.category == 0) {
				if (tabIndex == 0) {
					g.drawString("", 120 + 14, 69.0f); 
					if (isCjkLocale()) {
						g.drawString("", 165 + 20, 69.0f);
					} else {
						g.drawString("", 155 + 24, 69.0f);
					}
				} else {
					if (isCjkLocale()) {
						g.drawString("", 165 + 20, 69.0f);
					} else {
						g.drawString("", 155 + 20, 69.0f);
					}
				}
			} else if (this.category == 1) {
				
				if (isCjkLocale()) {
					g.drawString("" , 120 + 14, 69.0f);
					g.drawString("", 165 + 20, 69.0f);
				} else {
					g.drawString("", 120 + 5, 69.0f);
					g.drawString("", 155 + 24, 69.0f);
				}
			}
			
			for (int i = this.scrollOffset; i < this.entries.size(); i++) {
				int row = i - this.scrollOffset;
				if (row >= 5) {
					break;
				}

				MagicItem entry = (MagicItem) this.entries.elementAt(i);
				int y = 97 + row * 19;

				if (i == this.cursor) {
					g.setColor(CURSOR_COLOR);
					g.fillRect(21 + 2.0f, y - 2,
							160 + 31, 16);
				}

				BoardScene.drawSpriteWithHint(g, 11, 21 + 2, y - 2, 160+31, 16, 0x20000 | i, SpriteHint.of(16).withMargin(29, 29, 0, 0));
				
				if (!entry.selected) {
					g.drawImage(gameState.sprites.images[147], 10.0f, y + 2);
				}

				if (i == this.cursor) {
					this.gameState.sprites.anims[21].draw(g, 21.0f, y + 8,
							gameState.sprites.images);
				}

				drawIcon(g, 21 + 9, y - 2, 1, entry.rank);
				
				g.setColor(TEXT_COLOR);
				
				if (isCjkLocale()) {
					g.drawString(entry.name, 50.0f, y + 0.0f);
				} else {
					setFontSize(g, 10);
					g.drawString(entry.name, 50.0f, y + 0.0f + 1);
					restoreFontSize(g);
				}

				if (this.category == 0) {
					if (tabIndex == 0) {
						int hp = entry.maxHp;
						gameState.drawStat(g, 158, y + 1, hp);
					}
				} else if (this.category == 1) {
					int remaining = entry.current;
					gameState.drawStat(g, 158, y + 1, remaining);
				}
				
				int prize = 0;
				if (this.category == 0) {
					prize = entry.stepA;
				} else if (this.category == 1) {
					prize = entry.stepA / 2;
				}
				
				if (this.category == 0 && tabIndex == 1) {
					int weight = entry.current;
					gameState.drawStat(g, 210, y + 1, weight);
				} else {
					if (this.category == 0 && !gameState.canAfford(entry.stepA)) {
						gameState.drawAmount(g, 210, y + 1, (long) prize, 19);
					} else {
						gameState.drawAmount(g, 210, y + 1, (long) prize, 15);
					}
				}
			}
			
			MainGame.drawScrollBar(g, 221, 85, 110, entries.size() - 1, 5);
			
			if (sessionCount > 0) {
				g.setColor(TEXT_COLOR); 
				g.drawAlignedString(pendingText, 54.0f, 94 + 49 + 56.0f, 1);
				
				drawSlotFrame(g, 30, 94 + 46 + 55);
				
				if (this.category == 0) {
					this.gameState.drawPrice(g, 201, 200, bonusValue);
					MainGame.drawAnim(g, 201, 200,
							gameState.sprites.anims[19],
							gameState.sprites.images[109], 20);
				} else if (this.category == 1) {
					this.gameState.drawPoints(g, 201, 200, (long) bonusValue, 12);
					MainGame.drawAnim(g, 201, 200,
							gameState.sprites.anims[12],
							gameState.sprites.images[103], 20);
				}
			} else {
				MagicItem entry = (MagicItem) this.entries.elementAt(this.cursor);
				MagicItem.drawDetail(g, entry);
			}
			
		} else if (this.screenState == 85) {
			this.gameState.drawWindow(g, 220, 168, "");
			this.gameState.drawPanelFrame(g, 17, 74, 219, 184);

			g.setColor(TEXT_COLOR);
			g.drawString("", 51.0f, 74 - 5.0f);

			String label = translate("");
			if (isCjkLocale()) {
				g.drawString(label, 162.0f, 74 - 5.0f);
			} else {
				g.drawString(label, 162.0f - 4, 74 - 5.0f);
			}

			int labelWidth = font.stringWidth(label);
			MainGame.drawAnim(g, 162 + labelWidth + 4, 67,
					gameState.sprites.anims[44],
					gameState.sprites.images[31], 4);

			for (int i = this.scrollOffset; i < this.entries.size(); i++) {
				int row = i - this.scrollOffset;
				if (row >= 3) {
					break;
				}

				Card2 entry = (Card2) this.entries.elementAt(i);
				int y = 89 + row * 34;

				g.setColor(Canvas.rgb(0x0, 0xFF, 0x80));
				g.drawRect(21.0f, y, 68 + 21, 34);
				g.setClip(21 + 1.0f, y + 1, 68 + 20, 33);

				Soldier.drawSlots(g, 65, y + 11, entry.slotCount);

				g.resetClip();

				if (!entry.ready) {
					g.drawImage(gameState.sprites.images[147],
							21 + 1.0f, y + 25);
				}

				g.setColor(Canvas.rgb(0x0, 0xFF, 0x80));
				g.drawRect(110.0f, y, 105, 34);

				if (i == this.cursor) {
					g.setColor(CURSOR_COLOR);
					g.fillRect(110 + 1.0f, y + 1, 104, 33);
				}

				BoardScene.drawSpriteWithHint(g, 11, 110, y, 106, 35, 0x20000 | i, SpriteHint.of(16).withMargin(29, 29, 0, 0));
				
				g.setColor(TEXT_COLOR);
				g.drawString(entry.name, 116.0f, y + 5.0f);

				if (this.session.isAvailable(entry.id)) {
					this.gameState.drawNumber(g, 20, entry.id, 206, y + 20, 0, 4);
				} else {
					this.gameState.drawNumber(g, 19, entry.id, 206, y + 20, 0, 4);
				}
			}

			MainGame.drawScrollBar(g, 221, 85, 110, entries.size() - 1, 3);

			g.setColor(TEXT_COLOR);

			g.drawAlignedString("可用街道点数购买。", 45.0f, 94 + 49 + 56.0f, 1);
			
			drawSlotFrame(g, 21, 94 + 46 + 55);
		} else if (this.screenState == 86) {
			this.gameState.drawWindow(g, 170, 125, "");
			this.gameState.drawPanelFrame(g, 42, 95, 197, 162);

			MagicItem entry = this.selected;

			g.setColor(TEXT_COLOR);

			int rank = entry.rank;
			String name = entry.name;
			
			g.setColor(TEXT_COLOR);
			
			g.drawString("", 47, 95 - 4.0f);

			if (this.category == 0) {
				int gold = entry.stepA;
				
				this.gameState.drawPrice(g, 139 + 45, 95 - 3, gold);

				MainGame.drawAnim(g, 139 + 45 + 1, 95 - 3,
						gameState.sprites.anims[19], gameState.sprites.images[109], 20);
			} else if (this.category == 1) {
				int amount = entry.stepA / 2;
				this.gameState.drawPoints(g, 139 + 45, 95 - 3, (long) amount, 12);
				MainGame.drawAnim(g, 139 + 45 + 1, 95 - 3,
						gameState.sprites.anims[12],
						gameState.sprites.images[103], 20);
			}

			int labelWidth = font.stringWidth(name) + 20;
			int x = 120 - labelWidth / 2;
			drawIcon(g, x - 4, 119, 1, rank);

			g.drawString(name, x - 4 + 18 + 2, 119 + 3.0f);

			if (this.category == 0) {
				g.setColor(TEXT_COLOR);
				g.drawAlignedString("", 120.0f, 123 + 23.0f, 2);
			} else if (this.category == 1) {
				g.setColor(TEXT_COLOR);
				g.drawAlignedString("", 120.0f, 123 + 23.0f, 2);
			}

			drawHeaderRow(g, "", 175, true, true);
		} else if (this.screenState == 87) {
			this.gameState.drawWindow(g, 220, 168, translateWith("", (tabIndex+1)));
			this.gameState.drawPanelFrame(g, 17, 74, 219, 184);
			
			drawPanel(g, 220, 168);

			g.setColor(TEXT_COLOR);

			g.drawString("", 30.0f, 74 - 5.0f);

			if (this.tabIndex == 0) {
				if (isCjkLocale()) {
					g.drawAlignedString("", 127+ 22.0f, 69.0f, 2);
					g.drawAlignedString("", 185 + 11.0f, 69.0f, 2);
				} else {
					setFontSize(g, 10);
					g.drawAlignedString("", 127+ 22.0f, 70.0f, 2);
					g.drawAlignedString("", 185 + 16.0f, 70.0f, 2);
					restoreFontSize(g);
				}
			} else if (this.tabIndex == 1) {
				if (isCjkLocale()) {
					MainGame.drawAnim(g, 128, 67,
						gameState.sprites.anims[44],
						gameState.sprites.images[31], 4);
					g.drawAlignedString("", 128 + 18.0f, 69.0f, 1);
					g.drawAlignedString("", 185 + 11.0f, 69.0f, 2);
				} else {
					setFontSize(g, 10);
					MainGame.drawAnim(g, 128 - 12, 67,
							gameState.sprites.anims[44],
							gameState.sprites.images[31], 4);
					g.drawAlignedString("", 128 + 6.0f, 70.0f, 1);
					g.drawAlignedString("", 185 + 16.0f, 70.0f, 2);
					restoreFontSize(g);
				}
			} else if (this.tabIndex == 2) {
				if (isCjkLocale()) {
					g.drawString("", 128 + 4.0f, 69.0f);
					g.drawAlignedString("", 185 + 11.0f, 69.0f, 2);
				} else {
					setFontSize(g, 10);
					g.drawString("", 128 + 4.0f, 70.0f);
					g.drawAlignedString("", 185 + 11.0f, 70.0f, 2);
					restoreFontSize(g);
				}
			}

			for (int i = this.scrollOffset; i < this.entries.size(); i++) {
				int row = i - this.scrollOffset;
				if (row >= 5) {
					break;
				}

				Hero entry = (Hero) this.entries.elementAt(i);
				Skill skill = this.gameState.skills[entry.currentSkill];

				int y = 97 + row * 19;

				if (i == this.cursor) {
					g.setColor(CURSOR_COLOR);
					g.fillRect(21 + 2.0f, y - 2,
							160 + 31, 16);
				}

				BoardScene.drawSprite(g, 11, 3, y - 2, 157 + 74, 16, 0x20000 | i);
				
				drawBox(g, 21 + 8, y - 2);
				drawFace(g, 21 + 8, y - 1, skill.spriteFor(entry));
				
				if (i == this.cursor) {
					this.gameState.sprites.anims[21].draw(g, 21.0f, y + 8,
							gameState.sprites.images);
				}

				g.setColor(TEXT_COLOR);
				
				setFontSize(g, 11);
				g.drawString(entry.getName(), 48.0f, y + 0.0f);
				
				restoreFontSize(g);
				
				if (tabIndex == 0) {
					this.gameState.drawNumber(g, 12, entry.rating, 95 + 23 + 36, y + 1, 0, 4);
					if (isCjkLocale()) {
						MainGame.drawAnim(g, 155 + 0, y + 0,
								gameState.sprites.anims[13],
								gameState.sprites.images[104], 13);
					} else {
						MainGame.drawAnim(g, 155 + 0, y + 2,
								gameState.sprites.anims[13],
								gameState.sprites.images[104], 13);
					}	
					
					this.gameState.drawNumber(g, 12, entry.level, 212, y + 1, 0, 4);
				} else if (tabIndex == 1) {
					if (isCjkLocale()) {
						this.gameState.drawNumber(g, 20, entry.stats[1],
								154, y + 1, 0, 4);
					} else {
						this.gameState.drawNumber(g, 20, entry.stats[1],
								154 + 4, y + 1, 0, 4);
					}
					
					this.gameState.drawAmount(g, 212, y + 1,
							(long) entry.stats[2], 15);
				} else if (tabIndex == 2) {
					if (entry.buffs[2] == 1) {
						drawIcon(g, 137, y - 2, 9, 5);
					}
					
					gameState.drawSmallNumber(g, 180, y, entry.skillPoints);
				}
			}

			MainGame.drawScrollBar(g, 221, 85, 111, entries.size() - 1, 5);
			
			if (isCjkLocale()) {
				g.setColor(TEXT_COLOR);
				g.drawString("", 54.0f + 27, 200.0f);
				drawIcon(g, 107, 198, 6, 1);
				g.drawAlignedString(translateWith("", session.dataMode),
						122 + 31.0f, 200.0f, 4);
			} else {
				String label = translateWith("", session.dataMode);
				String buttonText = translate("");
				
				int labelWidth = font.stringWidth(label);
				int buttonWidth = font.stringWidth(buttonText);
				int width = 20 + 8 + labelWidth + buttonWidth;
				int startX = 120 - width/2;
				
				g.setColor(TEXT_COLOR);
				drawIcon(g, startX, 198, 6, 1);
				
				g.drawString(label, startX + 20, 200.0f);
				g.drawAlignedString(buttonText, 120 + width/2, 200.0f, 4);
			}
		} else if (this.screenState == 88) {
			this.gameState.drawWindow(g, 222, 170, "");
			this.gameState.drawPanelFrame(g, 15, 139, 224, 202);
			
			int tabFrame = this.animFrame
					- tabIndex * STORY_STEPS[STORY_STEPS.length - 1];

			g.drawImage(gameState.tabs.images[13], 30.0f, 67.0f);
			
			int type = 0;
			if (tabIndex == 0) {
				if (tabFrame < STORY_STEPS[0]) {
					type = 0;
				} else if (tabFrame < STORY_STEPS[1]) {
					type = 3;
				} else if (tabFrame < STORY_STEPS[2]) {
					type = 0;
				} else if (tabFrame < STORY_STEPS[3]) {
					type = 0;
				} else if (tabFrame < STORY_STEPS[4]) {
					type = 1;
				}
			} else {
				type = 1;
			}
			
			drawSprite(g, 108, 139, 0x2, type, 0, this.animFrame);
			
			
			if (tabFrame >= STORY_STEPS[0] && tabFrame < STORY_STEPS[1]) {
				if (tabIndex == 0) {
					gameState.drawBalloon(g, "", 112, 96);
				}
			}
			
			Hero career = this.career;
			Skill skill = career.getSkill();
			int monSprite = 0;
			if (tabIndex == 0) {
				if (tabFrame < STORY_STEPS[0]) {
					monSprite = 0;
				} else if (tabFrame < STORY_STEPS[1]) {
					monSprite = 0;
				} else if (tabFrame < STORY_STEPS[2]) {
					monSprite = 10;
				} else if (tabFrame < STORY_STEPS[3] || tabFrame < STORY_STEPS[4]) {
					monSprite = 4;
				}
			} else {
				monSprite = 4;
			}
			
			BattleField.setupActor(monSprite, skill.spriteFor(career), 0, 2, this.animFrame);
			BattleField.drawActor(g, 136, 139, -0x01, 0x00);
			
			if (tabFrame >= STORY_STEPS[3] && tabFrame < STORY_STEPS[4]) {
				if (tabIndex == 0) {
					gameState.drawBalloon(g, "", 138, 85);
				}
			}
			
			int markerX = 128, markerY = 108;
			
			if (tabIndex == 0) {
				if (tabFrame < STORY_STEPS[0]) {
					markerX = markerY = -0x01;
				} else if (tabFrame < STORY_STEPS[1]) {
					markerX = 111; markerY = 123;
				} else if (tabFrame < STORY_STEPS[2]) {
					markerX = 121; markerY = 123;
				}
			}
			
			if (markerX != -0x01 && markerY != -0x01) {
				drawIcon(g, markerX, markerY, 6, 1);
			}
			
			int[][] points = { };
			int frameShift = 0;
			
			
			if (tabFrame >= STORY_STEPS[3] || tabIndex == 1) {
				frameShift = this.animFrame % 8 / 4;
			}
			
			for (int i = 0; i < points.length; i++) {
				MainGame.drawAnim(g, points[i][0], points[i][1],
						gameState.tabs.anims[6],
						gameState.tabs.images[12], 2 * i + frameShift);
			}
			
			session.drawHeroScene(g, tabIndex, tabFrame, career);
			
			BoardScene.setTouchFrames(SpriteHint.of(2));
		} else if (this.screenState == 89) {
			this.gameState.drawWindow(g, 222, 170, "");
			this.gameState.drawPanelFrame(g, 15, 139, 224, 202);
			
			Card card = this.logData;

			g.drawImageRegion(gameState.sprites.images[39], 30.0f, 67.0f, 0, 0, 91 + 2, 76 + 6);
			g.drawImageRegion(gameState.sprites.images[39], 109.0f, 67.0f, 1, 0, 91, 76 + 6);
			g.drawImageRegion(gameState.sprites.images[39], 189, 67, 1, 0, 20, 82);

			g.setColor(Canvas.rgb(0x94, 0x94, 0x94));
			g.drawRect(30.0f, 67.0f, 179, 81);
			
			MainGame.drawAnim(g, 120, 133, gameState.sprites.anims[25], gameState.sprites.images[3], card.baseFrame);
			
			int f = this.animFrame % 16 / 4;
			
			BattleField.current.kindIndex = card.kind;
			BattleField.current.slotIndex = BattleField.current.kindIndex * 30 + card.row;

			BattleField.setupMonster(BattleField.current.slotIndex, f, 2, this.animFrame);
			BattleField.drawMonster(g, 120, 132);
			
			g.setClip(0, 158.0f, 240, MathUtil.easeValue(animFrame, 5, 40, 0,
					48, true));
			g.setColor(TEXT_COLOR);
			g.drawAlignedString(fillTag("<0>", card.name), 120.0f, 165.0f, 2);
			g.drawAlignedString("", 120.0f, 165.0f + 22, 2);
			g.resetClip();
			
			if (this.animFrame >= 40) {
				drawOverlay(g, this.animFrame - 40);
			}
			
			BoardScene.setTouchFrames(SpriteHint.of(2));
		} else if (this.screenState == 90) {
			this.gameState.drawWindow(g, 220, 168, "");
			this.gameState.drawPanelFrame(g, 17, 74, 219, 184);
			
			if (this.tabIndex == 0) {
				g.setColor(TEXT_COLOR);
				g.drawString("", 30.0f, 69.0f);
				
				g.setColor(TEXT_COLOR);
				if (isCjkLocale()) {
					g.drawString("", 120 + 59.0f, 69.0f);	
				} else {
					g.drawString("", 120 + 34.0f, 69.0f);
				}
				
				this.gameState.sprites.anims[12].drawFrame(g, 120 + 84.0f, 70.0f, this.gameState.sprites.images, 20);
			}
			
			for (int i = this.scrollOffset; i < this.entries.size(); i++) {
				int row = i - this.scrollOffset;
				if (row >= 5) {
					break;
				}

				Hero entry = (Hero) this.entries.elementAt(i);
				Skill skill = entry.getSkill();

				int y = 97 + row * 19;

				if (i == this.cursor) {
					g.setColor(CURSOR_COLOR);
					g.fillRect(21 + 2.0f, y - 3,
							160 + 31, 18);
				}
				
				BoardScene.drawSprite(g, 11, 3, y - 3, 157 + 74, 18, 0x20000 | i);
				
				g.setColor(Canvas.rgb(0xC4, 0xEC, 0xA9));
				g.fillRect(29.0f, y - 2, 16, 16);
				
				g.setColor(Canvas.rgb(0xCC, 0xCC, 0xCC));
				g.drawRect(29.0f, y - 2, 15, 15);
				g.setClip(29.0f, y - 2, 15, 15);
				
				BattleField.setupActor(0, skill.spriteFor(entry), 0, 1, 0);
				BattleField.drawActorAt(g, 33 + 4, y + 20 + 1);
				g.resetClip();
				
				if (i == this.cursor) {
					this.gameState.sprites.anims[21].draw(g, 21.0f, y + 8,
							gameState.sprites.images);
				}

				if (tabIndex == 0) {
					g.setColor(TEXT_COLOR);
					g.drawString(entry.getName(), 48.0f, y + 0.0f);
				}

				if (tabIndex == 0) {
					this.gameState.drawAmount(g, 212, y + 1, (long) entry.fatigue, 15);
				}
			}

			MainGame.drawScrollBar(g, 221, 85, 111, entries.size() - 1, 5);

			int totalFatigue = 0;
			for (int i = 0; i < this.entries.size(); i++) {
				Hero hero = (Hero) this.entries.elementAt(i);
				totalFatigue += hero.fatigue;
			}
			
			g.setColor(TEXT_COLOR);
			g.drawString("", 30.0f, 200.0f);
			
			this.gameState.drawAmount(g, 212, 201, (long) totalFatigue, 12);
			
			BoardScene.setTouchFrames(SpriteHint.of(2));
		} else if (this.screenState == 91) {
			this.gameState.drawWindow(g, 220, 186, "");
			this.gameState.drawPanelFrame(g, 17, 48, 219, 205 - 12);
			
			Hero hero = this.gameState.heroes[0];
			Skill skill = Skill.second;
			
			
			if (skill != null) {
				g.drawImageRegion(gameState.tabs.images[9], 30.0f, 65.0f, 0, 9, 180, 53 + 10);
				

				g.setColor(Canvas.rgb(0x34, 0x85, 0xFF));
				g.drawRect(30.0f, 64 + 1, 179, 53 + 9);
				
				int[][] layout = new int[3][3];
				
				
				int headerShift = isHeaderVisible() ? 1 : 0;
				
				setFontSize(g, 9);
				 
				g.setColor(LABEL_COLOR);
				g.drawString("", layout[0][0], layout[0][1] + headerShift);
				g.drawString("", layout[1][0], layout[1][1] + headerShift);
				g.drawString("", layout[2][0], layout[2][1] + headerShift);
				
				if (hero.classId == 0) {
					g.setColor(TEXT_COLOR);
				} else {
					g.setColor(ALERT_COLOR);
				}
				
				restoreFontSize(g);

				if (isCjkLocale()) {
					g.drawString(Hero.GENDER_NAMES[hero.classId], layout[2][0] + 11 + 24, layout[2][1]);
				} else {
					g.drawString(Hero.GENDER_NAMES[hero.classId], layout[2][0] + 11 + 3 + 24, layout[2][1]);
				}
				
				g.setColor(CURSOR_COLOR);
				if (cursor == 0) {
					g.fillRect(layout[0][0] + 136 - layout[0][2] / 2, layout[0][1] - 2, layout[0][2], 16.0f);
				} else if (cursor == 1) {
					g.fillRect(layout[1][0] + 136 - layout[1][2] / 2, layout[1][1] - 2, layout[1][2], 16.0f);
				}
				
				if (cursor != 3) {
					int x = layout[0][0] + 136 - layout[cursor][2] / 2 - 4;
					if (cursor == 2) {
						x += 18;
					}
					int y = layout[cursor][1] + 8;
					gameState.sprites.anims[21].draw(g, x, y, gameState.sprites.images);
				}
				
				setFontSize(g, 11);
				
				g.setColor(TEXT_COLOR);
				
				g.drawAlignedString(gameState.profile.townName, layout[0][0] + 136, layout[0][1], 2);
				g.drawAlignedString(hero.getName(), layout[1][0] + 136, layout[1][1], 2);
				
				restoreFontSize(g);
				
				int enemyFrame = this.animFrame % 16 / 4;
				
				BattleField.setupActor(0, skill.spriteFor(hero), enemyFrame, 2, this.animFrame);
				BattleField.drawActor(g, layout[2][0] + 136, layout[2][1] + 17, 0, enemyFrame);
				
				if (cursor == 3) {
					drawButton(g, "", 120, 206, true, true, 3);
				} else {
					drawButton(g, "", 120, 206, false, false, 3);
				}
				
				for (int i = 0; i < 3; i++) {
					int x = layout[i][0] + 136 - layout[i][2] / 2;
					
					BoardScene.drawSprite(g, 11,
							x - 10, layout[i][1] - 2 - 5, layout[i][2] + 20, 26, 0x20000 | i);
				}
				
				int cx = layout[0][0] + 136;
				BoardScene.drawSpriteButton(g, 18, cx - 40 - 5, layout[2][1] + 7,
					gameState.sprites.anims[3], 3, 16, SpriteHint.of().withMargin(30, 5, 20, 20));
				BoardScene.drawSpriteButton(g, 18, cx + 40 + 7, layout[2][1] + 7,
						gameState.sprites.anims[3], 0, 18, SpriteHint.of().withMargin(5, 20, 20, 20));
			}
		} else if (this.screenState == 92) {
			
			this.gameState.drawWindow(g, 220, 168, "");
			this.gameState.drawPanelFrame(g, 17, 74, 219, 184);
			
			Card card = this.logData;
			
			g.setColor(TEXT_COLOR);
			g.drawAlignedString(card.name, 26, 69.0f, 1);
			
			

			int power = 0;
			if (BitFlags.has(card.flags, 0x4)) {
				power = Battler.boostedPower(card, 0, 2);
			} else {
				power = Battler.power(card, 0, 2);
			}
			
			if (power >= 2) {
				int afterName = font.stringWidth(card.name) + 26 + 3;
				g.drawImage(gameState.sprites.images[38], afterName + 2, 70.0f);
				this.gameState.drawNumber(g, 12, power, afterName + 20, 70, 0, 1);
			}
			
			if (this.isCjkLocale()) {
				MainGame.drawAnim(g, 142, 67, gameState.sprites.anims[44],
						gameState.sprites.images[31], 4);
				g.drawAlignedString("", 133 + 27.0f, 69.0f, 1);
				this.gameState.drawNumber(g, 12, card.points, 210, 70, 0, 4);
			} else {
				MainGame.drawAnim(g, 166, 67, gameState.sprites.anims[44],
						gameState.sprites.images[31], 4);
				this.gameState.drawPoints(g, 210, 70, (long) card.points, 12);
			}
			
			g.drawImage(gameState.sprites.images[39], 23.0f, 89.0f);
			
			int sprite = card.baseFrame;
			MainGame.drawAnim(g, 70, 158, gameState.sprites.anims[25], gameState.sprites.images[3], sprite);
			
			
			int f = this.animFrame % (Battler.animSpeeds[card.kind] * 4) / Battler.animSpeeds[card.kind];
			BattleField.current.kindIndex = card.kind;
			BattleField.current.slotIndex = BattleField.current.kindIndex * 30 + card.row;

			BattleField.setupMonster(BattleField.current.slotIndex, f, 1, this.animFrame);
			BattleField.drawMonster(g, 70, 157);
			
			if (this.isCjkLocale()) {
				g.setColor(TEXT_COLOR);
				g.drawString("", 125 + 0.0f, 95);
				this.gameState.drawGauge(g, 210, 110, card.firstStat);
				
				g.setColor(TEXT_COLOR);
				g.drawString("", 125 + 0.0f, 95 + 34);
				this.gameState.drawStars(g, 210, 110 + 34, card.secondStat);
			} else {
				setFontSize(g, 10);
				
				String[] firstDesc = StringCodec.split(translate(""), " ");
				String[] secondDesc = StringCodec.split(translate(""), " ");
				
				g.setColor(TEXT_COLOR);
				g.drawString(firstDesc[0], 125 + 0.0f, 98);
				g.drawString(firstDesc[1], 125 + 0.0f, 98 + 14);
				this.gameState.drawGauge(g, 210, 110 - 6, card.firstStat);
				
				g.setColor(TEXT_COLOR);
				g.drawString(secondDesc[0], 125 + 0.0f, 98 + 34);
				g.drawString(secondDesc[1], 125 + 0.0f, 98 + 34 + 14);
				this.gameState.drawStars(g, 210, 110 + 34 - 6, card.secondStat);
				
				restoreFontSize(g);
			}
			
			int num = card.getPriorityA();
			MainGame.drawAnim(g, 48 - 6, 178, gameState.sprites.anims[60],
					gameState.sprites.images[50], 0);
			this.gameState.drawNumber(g, 12, num, 48 + 42 + 5, 177, 0, 4);	
			
			MainGame.drawAnim(g, 147, 189, gameState.icons.anims[0],
					gameState.icons.images[1], 1);
			this.gameState.drawAmount(g, 200, 177, (long) card.getPriorityB(), 12);
			
			
			g.setColor(TEXT_COLOR);
			g.drawAlignedString(card.text, 120.0f, 198, 2);
			
			BoardScene.setTouchFrames(SpriteHint.of(2));
		} else if (this.screenState == 93 || this.screenState == 94 || this.screenState == 95) {
			this.gameState.drawWindow(g, 222, 170, "");
			this.gameState.drawPanelFrame(g, 15, 139, 224, 202);
			
			int imageY;
			g.drawImage(gameState.tabs.images[14], 30.0f, imageY = 67 + 1);
			if (this.currentPage == 5 || this.currentPage == 6 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 10) {
				g.drawImage(gameState.tabs.images[15], 120 - 24.0f, imageY = 67 + 16);
			} else if (this.currentPage == 3 || this.currentPage == 9 || this.currentPage == 11 || this.currentPage == 0 || this.currentPage == 1) {
				g.drawImage(gameState.tabs.images[16], 120 - 43.0f, imageY = 67 + 6);
			}
			
			if (this.currentPage == 0) {
				int amountWidth = font.stringWidth("" + amount) * 8 / 6 + 10;
				this.gameState.drawAmount(g, amountWidth / 2 + 120, imageY + 23, (long) amount, 12);
				drawIcon(g, 112, imageY + 33, 0, 40);
			} else if (this.currentPage == 1) {
				int runWidth = font.stringWidth("" + amount) * 7 / 6 + 20;
				MainGame.drawAnim(g, 120 - runWidth/2, imageY + 28 - 2, gameState.sprites.anims[44],
						gameState.sprites.images[31], 4);
				
				int numberX = 120 + runWidth / 2;
				this.gameState.drawNumber(g, 20, amount, numberX, imageY + 30, 0, 4);
			} else if (this.currentPage == 2) {
				Hero hero = this.gameState.heroes[amount];
				
				int walkFrame = this.animFrame % 16 / 4;
				
				BattleField.setupActor(0, hero.getSkill().spriteFor(hero), walkFrame, 2, this.animFrame);
				BattleField.drawActorAt(g, 120, imageY + 40 + 17);
			} else if (this.currentPage == 3) {
				g.setClip(80.0f, 67 + 9, 80, 64);
				
				Soldier.drawSlots(g, 120, 113, this.gameState.cards2[amount].slotCount);

				g.resetClip();
			} else if (this.currentPage == 4) {
				Skill skill = this.gameState.skills[amount];
				
				MainGame.drawAnim(g, 120, 119, gameState.sprites.anims[25], gameState.sprites.images[3], 0x0);
				
				BattleField.setupActor(0, skill.values[cursorX], 0, 2, this.animFrame);
				BattleField.drawActorAt(g, 120, 119);
			} else if (this.currentPage == 5) {
				drawIcon(g, 120 - 9, 99, 2, this.gameState.warriors[amount].slots);
			} else if (this.currentPage == 6) {
				drawIcon(g, 120 - 9, 99, 3, this.gameState.amulets[amount].level);
			} else if (this.currentPage == 7) {
				drawIcon(g, 120 - 9, 99, 4, this.gameState.charms[amount].level);
			} else if (this.currentPage == 8) {
				drawIcon(g, 120 - 8, 99, 1, this.gameState.magicItems[amount].rank);
			} else if (this.currentPage == 9) {
				g.drawImage(gameState.sprites.images[119], 89.0f, 93.0f);
			} else if (this.currentPage == 10) {
				drawIcon(g, 120 - 7, 100, 6, 1);
			} else if (this.currentPage == 11) {
				drawIcon(g, 120 - 20, 80, 13, this.gameState.spells[amount].slots);
			}
			
			if (this.screenState == 94) {
				Hero hero = this.career;
				
				int figureX = 175, figureY = 145;
				
				MainGame.drawAnim(g, figureX, figureY, gameState.sprites.anims[25], gameState.sprites.images[3], 0x0);

				BattleField.setupActor(0x00, hero.getSkill().spriteFor(hero), 0,
						2, this.animFrame);
				BattleField.drawActorAt(g, figureX, figureY);

				if (this.animFrame >= 40) {
					if (this.currentPage == 4) {
						this.gameState.drawBalloon(g, "", 175, 102);
					} else {
						this.gameState.drawBalloon(g, "", 175, 102);
					}
				}
			} else if (this.screenState == 95) {	
				int figureX = 175, figureY = 145;
				
				MainGame.drawAnim(g, figureX, figureY, gameState.sprites.anims[25], gameState.sprites.images[3], 0x0);

				drawSprite(g, figureX, figureY, 4, 0x00, 0x1, this.animFrame);

				if (this.animFrame >= 40) {
					this.gameState.drawBalloon(g, "", 175, 102);
				}
			}
			
			g.clipArea(0, 152, 240,
					MathUtil.easeValue(this.animFrame, 5, 40, 0,
							58, true));
			
			if (this.currentPage == 0) {
				String text = formatMoney("", (long) amount);
				
				g.setColor(TEXT_COLOR);
				
				g.drawBoldString(fillTag("", text), 120, 166, 2);
				g.drawAlignedString("", 120, 184, 2);
			} else if (this.currentPage == 1) {
				g.setColor(TEXT_COLOR);
				g.drawBoldString(translateWith("", amount), 120, 166, 2);
				g.drawAlignedString("", 120, 184, 2);
			} else if (this.currentPage == 2) {
				Hero hero = this.gameState.heroes[amount];
				
				g.setColor(TEXT_COLOR);
				
				if (this.screenState == 93) {
					g.drawAlignedString("", 120, 158, 2);
					g.drawBoldString(fillTag("", hero.getName()), 120, 175, 2);
					g.drawAlignedString("可以到访了。", 120, 192, 2);
				} else if (this.screenState == 94) {
					g.setColor(TEXT_COLOR);
					g.drawBoldString(fillTag("", hero.getName()), 120, 166, 2);
					g.drawAlignedString("", 120, 184, 2);
				}
			} else if (this.currentPage == 3) {
				Card2 card = this.gameState.cards2[amount];
				g.setColor(TEXT_COLOR);
				
				if (this.screenState == 93 || this.screenState == 95) {
					g.drawAlignedString("", 120, 158, 2);
					g.drawBoldString(fillTag("", card.name), 120, 175, 2);
					g.drawAlignedString("可以建设了。", 120, 192, 2);
				} else if (this.screenState == 94) {
					g.setColor(TEXT_COLOR);
					g.drawBoldString(fillTag("", card.name), 120, 166, 2);
					g.drawAlignedString("", 120, 184, 2);
				}
			} else if (this.currentPage == 4) {
				Skill skill = this.gameState.skills[amount];
				
				g.setColor(TEXT_COLOR);
				
				if (this.screenState == 93 || this.screenState == 95) {
					
					g.drawAlignedString("", 120, 158, 2);
					g.drawBoldString(fillTag("", skill.name), 120, 175, 2);
					g.drawAlignedString("", 120, 192, 2);
				} else if (this.screenState == 94) {
					g.drawAlignedString(fillTag("", career.getName()), 120, 158, 2);
					g.drawBoldString(fillTag("", skill.name), 120, 175, 2);
					g.drawAlignedString("", 120, 192, 2);
				}
			} else if (this.currentPage == 5) {
				Warrior warrior = this.gameState.warriors[amount];

				g.setColor(TEXT_COLOR);

				g.drawBoldString(fillTag("", warrior.name), 120, 166, 2);
				g.drawAlignedString("", 120, 184, 2);
			} else if (this.currentPage == 6) {
				Amulet item = this.gameState.amulets[amount];

				g.setColor(TEXT_COLOR);
				g.drawBoldString(fillTag("", item.name), 120, 166, 2);
				g.drawAlignedString("", 120, 184, 2);
			} else if (this.currentPage == 7) {
				Charm item = this.gameState.charms[amount];

				g.setColor(TEXT_COLOR);
				g.drawBoldString(fillTag("", item.name), 120, 166, 2);
				g.drawAlignedString("", 120, 184, 2);
			} else if (this.currentPage == 8) {
				MagicItem magic = this.gameState.magicItems[amount];

				g.setColor(TEXT_COLOR);
				g.drawBoldString(fillTag("", magic.name), 120, 166, 2);
				g.drawAlignedString("", 120, 184, 2);
			} else if (this.currentPage == 9) {
				g.setColor(TEXT_COLOR);
				g.drawBoldString("" + translate("") + "", 120, 166, 2);
				g.drawAlignedString("", 120, 184, 2);
			} else if (this.currentPage == 10) {
				g.setColor(TEXT_COLOR);
				if (isCjkLocale()) {
					g.drawBoldString("", 120, 166, 2);
					g.drawAlignedString("", 120, 184, 2);
				} else {
					g.drawBoldString("" + translate("") + "" + translate(""), 120, 176, 2);
				}
			} else if (this.currentPage == 11) {
				Spell spell = this.gameState.spells[amount];

				g.setColor(TEXT_COLOR);
				g.drawBoldString(fillTag("", spell.name), 120, 166, 2);
				if (!BitFlags.has(spell.flags, 0x8)) {
					g.drawAlignedString("可以开展了。", 120, 184, 2);
				} else {
					g.drawAlignedString("", 120, 184, 2);				
				}
			}
			g.resetClip();
			
			if (this.animFrame >= 40) {
				renderPanel(g);
			}
			
			BoardScene.setTouchFrames(SpriteHint.of(2));
		} else if (this.screenState == 96) {

			this.gameState.drawWindow(g, 222, 170, "");
			this.gameState.drawPanelFrame(g, 15, 139, 224, 202);
			if (this.tabIndex == 0) {
				g.setClip(0, 158.0f, 240, MathUtil.easeValue(
						this.animFrame, 5, 40, 0, 48, true));

				Hero hero = this.career;
				g.setColor(TEXT_COLOR);
				g.drawBoldString(fillTag("", hero.getName()), 120.0f, 165.0f, 2);
				g.drawAlignedString("", 120.0f, 187.0f, 2);
				g.resetClip();

				if (this.animFrame >= RECOMMEND_STEPS[RECOMMEND_STEPS.length - 1]) {
					renderPanel(g);
				}
			} else {
				session.drawHeroScene(g, this.tabIndex, this.animFrame,
						this.career);
			}

			g.drawImageRegion(gameState.sprites.images[39], 30.0f, 66.0f, 0, 0, 91 + 2, 76 + 6);
			g.drawImageRegion(gameState.sprites.images[39], 109.0f, 66.0f, 1, 0, 91, 76 + 6);
			g.drawImageRegion(gameState.sprites.images[39], 189.0f, 66.0f, 1, 0, 20, 82);
			
			g.setColor(Canvas.rgb(0x94, 0x94, 0x94));
			g.drawRect(30.0f, 66.0f, 179.0f, 81.0f);
			
			Soldier.drawSlots(g, 120, 113, this.facility.slotCount);
			
			Hero hero = this.career;
			
			MainGame.drawAnim(g, 175, 142, gameState.sprites.anims[25],
					gameState.sprites.images[3], 0x0);
			
			int cycleFrame = this.frame % 26;
			int sprite = 0;
			int heroY = 0;
			
			// hop up after a short pause
			if (cycleFrame < 10) {
				sprite = 0;
			} else {
				sprite = 6;
				heroY = - (int) MathUtil.arcOffset(8.0f, 16, cycleFrame - 10 );
			}
			
			BattleField.setupActor(sprite, hero.getSkill().spriteFor(hero), 0,
					2, this.frame);
			
			heroY += 142;
			
			BattleField.drawActorAt(g, 175, heroY);
			BoardScene.setTouchFrames(SpriteHint.of(2));
		} else if (this.screenState == 99) {
			this.gameState.drawWindow(g, 222, 170, "");
			this.gameState.drawPanelFrame(g, 15, 139, 224, 202);
			
			Card card = this.logData;
			
			g.drawImageRegion(gameState.sprites.images[39], 30.0f, 66, 0, 0, 91 + 2, 76 + 6);
			g.drawImageRegion(gameState.sprites.images[39], 109.0f, 66, 1, 0, 91, 76 + 6);
			g.drawImageRegion(gameState.sprites.images[39], 189, 66, 1, 0, 20, 82);
			
			g.setColor(Canvas.rgb(0x94, 0x94, 0x94));
			g.drawRect(30, 66, 179, 81);			
			
			BattleField.drawCardScene(g, card, this.animFrame);
			
			g.setClip(0, 158.0f, 240, MathUtil.easeValue(
					this.animFrame, 5, 40, 0, 48, true));

			g.setColor(TEXT_COLOR);
			g.drawAlignedString(fillTag("<0>", card.name), 120, 158+6.0f, 2);
			g.drawAlignedString("", 120, 188.0f, 2);
			
			g.resetClip();
			if (this.animFrame >= 40) {
				drawOverlay(g, this.animFrame - 40);
			}
			
			BoardScene.setTouchFrames(SpriteHint.of(2));
		} else if (this.screenState == 100) {
			this.session.drawCardResult(g, this.logData, this.animFrame);
			
			BoardScene.setTouchFrames(SpriteHint.of(2));
		}
	}

    private void renderPanel(Canvas canvas)
    {
        drawEffectFrame(canvas);
    }

    private void drawEffectFrame(Canvas canvas)
    {
        if(animFrame % 25 < 15)
        	MainGame.drawStatus(canvas, 212, 204, gameState.assets.panels[2], gameState.assets.images[72], 0);
    }

    private void drawOptionRows(Canvas canvas)
    {
        final int[] frame = layoutDialog(canvas, 210, 186, "设定",4,4,39);
        
        int x = frame[7] + 10;
        int y = frame[4] + 10;
        int nextX = x + 65;
        int maxX = frame[5] - 15;

        for (int optIndex = 0; optIndex < optionLabels.length; optIndex++)
        {
            int rowHeight;

            // Rows 2 and 3 are the volume rows and are drawn as a numeric slider instead of choice
            // columns.
            if ((optIndex != 2) && (optIndex != 3))
            {
                rowHeight = 36;
                
                if (optIndex == 4) {
					rowHeight = 48;
				}
            }
            else
            {
                rowHeight = 54;
            }

            if (cursor == optIndex)
            {
                canvas.setColor(159, 189, 255);

                // With label widths enabled the highlight width comes from rowHeight, which holds
                // a per-row width here: 36, 48 or 54 plus 2.
                if (Language.useLabelWidth())
                {
                    rowHeight += 2;

                    canvas.fillRect(x - 1, y - 1, rowHeight, 14.0f);
                }
                else
                {
                    canvas.fillRect(x - 1, y - 1, 56.0f, 14.0f);
                }
            }

            int nx = x + 30;

            BoardScene.drawSprite(canvas, 6, -120, y - 6, nx + 120, 24, 0x00020000 | optIndex);

            canvas.setColor(30, 30, 30);

            canvas.drawString(Language.translate(optionLabels[optIndex]), x, y);

            // Settings values are read through getField with keys from bonusTable; the row's own
            // index is not part of the key.
            final int rawValue = getOption(bonusTable[ optIndex ], 0);
            int value = rawValue;

            // For rows flagged in settingToggles the stored value is flipped between 0 and 1, so a
            // stored 0 selects the second column; a stored 1 becomes 0, a stored 0 becomes 1.
            if (settingToggles[optIndex])
            {
                value++;
                value %= 2;
            }

            if ((optIndex != 2) && (optIndex != 3))
            {
                for (int opt = 0; opt < tabOptions[optIndex].length; opt++)
                {
                    int[] bounds = gameState.columnBounds(nextX, maxX, opt);
                    boolean selected = false;

                    // The rotation row holds -1 for automatic and any other value for fixed, so
                    // column 1 is selected for every non-negative value rather than only when it
                    // equals 1.
                    if (optIndex == 4)
                    {
                        if ((opt == 0) && (value == -1))
                        {
                            selected = true;
                        }

                        if ((opt == 1) && (value != -1))
                        {
                            selected = true;
                        }
                    }
                    else if (value == opt)
                    {
                        selected = true;
                    }

                    if (selected)
                    {
                        canvas.setColor(159, 189, 255);

                        // The highlight is 54 wide and centred on the column: midpoint minus 27.
                        canvas.fillRect(bounds[0] + ((bounds[1] - bounds[0]) / 2) - 26 - 1, y - 1, 54.0f, 14.0f);
                    }

                    canvas.setColor(30, 30, 30);

                    if ((optIndex == 1) && (opt == 0) && (gameState.progress.flags[9] == 0))
                    {
                        canvas.setColor(128, 128, 128);
                    }

                    canvas.drawStringAnchored(Language.translate(tabOptions[ optIndex ][ opt ]),
                    bounds[0] + ((bounds[1] - bounds[0]) / 2), y, 2);

                    // The first speed column stays grey and gets no touch target until flags[9] is
                    // set, so it cannot be chosen before then.
                    if ((optIndex == 1) && (opt == 0) && (gameState.progress.flags[9] == 0))
                    {
                        continue;
                    }

                    int modified;

                    if (optIndex == 4)
                    {
                        if (opt == 0)
                        {
                            modified = -1;
                        }
                        else
                        {
                            // Choosing the fixed rotation stores the current orientation, so the
                            // screen stays as it is when the setting is written.
                            modified = application.getOrientation();
                        }
                    }
                    else
                    {
                        // Targets store the value already flipped back, matching the flip applied
                        // on read, so choosing column 0 writes 1 for toggled rows.
                        if (settingToggles[optIndex])
                        {
                            modified = ((opt + 1) % 2);
                        }
                        else
                        {
                            modified = opt;
                        }
                    }

                    // The first column's target starts at nx and reaches just past its own column,
                    // so it also covers the label area.
                    if (opt == 0)
                    {
                        // The low 16 bits of the target key carry the value to write; the short
                        // cast and mask make -1 become 0xFFFF, leaving the group bits in the upper
                        // half untouched.
                        BoardScene.drawSpriteWithHint(canvas, 6, nx, y - 6, bounds[1] + 2 - nx, 24, bonusTable[ optIndex ]|
                            ((short)modified & 0xFFFF), SpriteHint.of().withKey(0x00020000 | optIndex));
                    }
                    else
                    {
                        BoardScene.drawSpriteWithHint(canvas, 6, bounds[0] - 2, y - 6, 240, 24, bonusTable[ optIndex ]|
                            ((short)modified & 0xFFFF), SpriteHint.of().withKey(0x00020000 | optIndex));
                    }
                }
            }
            else
            {
                canvas.setColorValue(Canvas.rgb(30, 30, 30));

                canvas.drawNumber(value, nextX - 12, y);

                // The arrows on each side of a volume row are touch targets keyed by the row; the
                // hint keys mark left and right.
                BoardScene.drawSpriteWithHint(canvas, 0x15, nx, y - 6, nextX + 20 - nx, 24, 0x00020000 | optIndex, SpriteHint.of().withKey(0x00010010));
                BoardScene.drawSpriteWithHint(canvas, 0x14, maxX - 20, y - 6, 240, 24, 0x00020000 | optIndex, SpriteHint.of().withKey(0x00010012));

                // The slider hint uses the canvas translation so touch positions map onto the
                // slider's screen span, which is nextX + 25 to maxX - 25.
                BoardScene.drawSpriteWithHint(canvas, 0x13, nextX + 25, y - 6, (maxX - nextX) - 50, 24, bonusTable[ optIndex ],
                    SpriteHint.at(canvas.getTranslateX() + (nextX + 25), canvas.getTranslateY(), (maxX - nextX) - 50)
						.withSteps(4).withKey(
                        0x00020000 | optIndex));
            }

            // Each row is 24 pixels below the previous one.
            y += 0x18;
        }

        // The help text under the list depends on which row the cursor is on.
        y = frame[6] + 4;

        if (cursor == 0)
        {
            canvas.setColorValue(Canvas.rgb(30, 30, 30));

            canvas.drawStringAnchored(Language.translate("选择速度优先的话一部分的演出"), frame[7] + 15, y, 17);
            canvas.drawStringAnchored(Language.translate("和显示将被删除"), frame[7] + 15, y += 18, 17);
        }
        else if (cursor == 1)
        {
            canvas.setColorValue(Canvas.rgb(30, 30, 30));

            canvas.drawStringAnchored("变更游戏速度", frame[7] + 15, y, 17);

            canvas.setColorValue(Canvas.rgb(200, 0, 0));

            canvas.drawString("通关后即可变更", frame[7] + 15, y += 18);
        }
        else if ((cursor == 2) || (cursor == 3))
        {
            canvas.setColorValue(Canvas.rgb(30, 30, 30));

            canvas.drawStringAnchored("设置游戏中的", frame[7] + 15, y, 17);
            canvas.drawStringAnchored("音量", frame[7] + 15, y += 18, 17);
        }
        else if (cursor == 4)
        {
            canvas.setColorValue(Canvas.rgb(30, 30, 30));

            canvas.drawStringAnchored("横竖屏", frame[7] + 15, y, 17);

            canvas.drawStringAnchored("设定画面是否旋转", frame[7] + 15, y += 18, 17);
        }
    }

    /**
     * Draws the same settings dialog using the alt tables; the volume slider still takes its key
     * from bonusTable.
     */
    private void drawOptionRowsAlt(Canvas canvas) {
		int[] frame = layoutDialog(canvas, 210, 186, Language.translate("\u8bbe\u5b9a"),
				4, 4, 39);
		int x = frame[7] + 10;
		int y = frame[4] + 10;
		int nextX = x + 65;
		int maxX = frame[5] - 15;

		int rowHeight;
		for (int optIndex = 0; optIndex < altOptionLabels.length; optIndex++) {
			if (optIndex != 2 && optIndex != 3) {
				rowHeight = 36;
				if (optIndex == 4) {
					rowHeight = 48;
				}
			} else {
				rowHeight = 54;
			}

			if (cursor == optIndex) {
				canvas.setColor(159, 189, 255);
				if (Language.useLabelWidth()) {
					rowHeight += 2;
					canvas.fillRect((float) (x - 1), (float) (y - 1),
							(float) rowHeight, 14.0F);
				} else {
					canvas.fillRect((float) (x - 1), (float) (y - 1),
							56.0F, 14.0F);
				}
			}

			int nx = x + 30;
			BoardScene.drawSprite(canvas, 6, -120, y - 6, nx + 120, 24, 131072 | optIndex);
			canvas.setColor(30, 30, 30);
			canvas.drawString(Language.translate(altOptionLabels[optIndex]), (float) x, (float) y);
			int value = getOption(altOptionKeys[optIndex], 0);
			if (altOptionToggles[optIndex]) {
				value = (value + 1) % 2;
			}

			if (optIndex != 2 && optIndex != 3) {
				for (int opt = 0; opt < defaultOptions[optIndex].length; ++opt) {
					int[] bounds = this.gameState.columnBounds(nextX, maxX, opt);
					int selected = 0;
					if (optIndex == 4) {
						if (opt == 0 && value == -1) {
							selected = 1;
						}

						if (opt == 1 && value != -1) {
							selected = 1;
						}
					} else if (value == opt) {
						selected = 1;
					}

					if (selected != 0) {
						canvas.setColor(159, 189, 255);
						canvas.fillRect((float) (bounds[0] + (bounds[1] - bounds[0]) / 2 - 26 - 1),
								(float) (y - 1), 54.0F, 14.0F);
					}

					canvas.setColor(30, 30, 30);
					if (optIndex == 1 && opt == 0 && this.gameState.progress.flags[9] == 0) {
						canvas.setColor(128, 128, 128);
					}

					canvas.drawStringAnchored(Language.translate(defaultOptions[optIndex][opt]),
							(float) (bounds[0] + (bounds[1] - bounds[0]) / 2), (float) y, 2);
					if (optIndex != 1 || opt != 0 || this.gameState.progress.flags[9] != 0) {
						int optionValue;
						if (optIndex == 4) {
							if (opt == 0) {
								optionValue = -1;
							} else {
								optionValue = application.getOrientation();
							}
						} else if (altOptionToggles[optIndex]) {
							optionValue = (opt + 1) % 2;
						} else {
							optionValue = opt;
						}

						if (opt == 0) {
							BoardScene.drawSpriteWithHint(canvas, 6, nx, y - 6,
									bounds[1] + 2 - nx, 24, altOptionKeys[optIndex]
											| (short) optionValue & '\uffff',
									 SpriteHint.of().withKey(131072 | optIndex));
						} else {
							BoardScene.drawSpriteWithHint(canvas, 6, bounds[0] - 2,
									y - 6, 240, 24, altOptionKeys[optIndex] | (short) optionValue
											& '\uffff',
									 SpriteHint.of().withKey(131072 | optIndex));
						}
					}
				}
			} else {
				canvas.setColorValue(Canvas.rgb(30, 30, 30));
				canvas.drawNumber(value, nextX - 12, y);
				BoardScene.drawSpriteWithHint(canvas, 21, nx, y - 6, nextX + 20 - nx, 24, 131072 | optIndex,	 SpriteHint.of().withKey(65552));
				BoardScene.drawSpriteWithHint(canvas, 20, maxX - 20, y - 6, 240, 24, 131072 | optIndex, SpriteHint.of().withKey(65554));
				// The slider key is taken from bonusTable, not altOptionKeys, though both hold the
				// same values.
				int key = bonusTable[optIndex];
				int sliderX = nextX + 25;
				int sliderWidth = maxX - nextX - 50;
				SpriteHint hint = SpriteHint.at(canvas.getTranslateX() + sliderX, canvas.getTranslateY(), sliderWidth);
				BoardScene.drawSpriteWithHint(canvas, 0x13, sliderX, y - 6,
						sliderWidth, 24, key, hint.withSteps(4).withKey(0x00020000 | optIndex));
			}

			y += 24;
		}

		int textY = frame[6] + 4;
		if (cursor == 0) {
			canvas.setColorValue(Canvas.rgb(30, 30, 30));
			canvas.drawStringAnchored(Language.translate("\u9009\u62e9\u901f\u5ea6\u4f18\u5148\u7684\u8bdd\u4e00\u90e8\u5206\u7684\u6f14\u51fa"),
					(float) (frame[7] + 15), (float) textY, 17);
			canvas.drawStringAnchored(Language.translate("\u548c\u663e\u793a\u5c06\u88ab\u5220\u9664"),
					(float) (frame[7] + 15), (float) (textY += 18), 17);
		} else if (cursor == 1) {
			canvas.setColorValue(Canvas.rgb(30, 30, 30));
			canvas.drawStringAnchored("\u53d8\u66f4\u6e38\u620f\u901f\u5ea6",
					(float) (frame[7] + 15), (float) textY, 17);
			canvas.setColorValue(Canvas.rgb(200, 0, 0));
			canvas.drawString("\u901a\u5173\u540e\u5373\u53ef\u53d8\u66f4", (float) (frame[7] + 15),
					(float) (textY += 18));
		} else if (cursor == 2 || cursor == 3) {
			canvas.setColorValue(Canvas.rgb(30, 30, 30));
			canvas.drawStringAnchored("\u8bbe\u7f6e\u6e38\u620f\u4e2d\u7684", (float) (frame[7] + 15),
					(float) textY, 17);
			canvas.drawStringAnchored("\u97f3\u91cf", (float) (frame[7] + 15), (float) (textY += 18),
					17);
		} else if (cursor == 4) {
			canvas.setColorValue(Canvas.rgb(30, 30, 30));
			canvas.drawStringAnchored("\u6a2a\u7ad6\u5c4f", (float) (frame[7] + 15), (float) textY, 17);
			canvas.drawStringAnchored("\u8bbe\u5b9a\u753b\u9762\u662f\u5426\u65cb\u8f6c", (float) (frame[7] + 15),
					(float) (textY += 18), 17);
		}
	}

    /**
     * Refills entries from session.partyIds and then adds -1 as a final entry, so the list is never
     * empty after this runs.
     */
    private void rebuildOptionList()
    {
        if (entries.size() > 0)
        {
            entries.removeAllElements();
        }

        for (int i = 0; i < session.partyIds.size(); i++)
        {
            // Each element is expected to be an Integer; anything else throws on the cast.
            final int id = (Integer) session.partyIds.elementAt(i);
            entries.addElement(new Integer(id));
        }
        entries.addElement(new Integer(-1));
    }

	// Returns true when no spell can be selected.
	private boolean buildSelectableList() {
		// Replaces entries with a new list, so any earlier reference to the old list no longer
		// follows updates.
		this.entries = new Vector<>();
		for (int index = 0; index < this.gameState.spells.length; ++index) {
			Spell spell = this.gameState.spells[index];
			// Index 27 is always left out; a spell is listed when its status is 1, flag 4 is not
			// set, and either flag 2 is not set or its amount is not positive.
			if (index != 27 && spell.state == 1 && (!BitFlags.has(spell.flags, 2) || spell.amount <= 0)
					&& !BitFlags.has(spell.flags, 4)) {
				this.entries.addElement(spell);
			}
		}

		// On an empty list cursor and scrollOffset are left as they were.
		if (this.entries.size() == 0) {
			return true;
		} else {
			// A cursor past the end goes back to the top instead of being clamped to the last
			// entry.
			if (this.cursor >= this.entries.size()) {
				this.cursor = 0;
			}

			// Scrolling keeps the cursor inside a five-row window; for example cursor 7 with
			// offset 0 moves the offset to 3.
			if (this.scrollOffset > this.cursor) {
				this.scrollOffset = this.cursor;
			}

			if (this.scrollOffset + 5 <= this.cursor) {
				this.scrollOffset = this.cursor - 5 + 1;
			}

			// With fewer than five entries the offset is pinned to 0; the later clamp keeps the
			// cursor inside the list.
			if (this.scrollOffset > this.entries.size() - 5) {
				this.scrollOffset = MainGame.maxInt(this.entries.size() - 5, 0);
				this.cursor = MainGame.clampInt(this.cursor, 0, this.entries.size() - 1);
			}

			return false;
		}
	}

    private static boolean isHeaderVisible()
    {
        return Language.useFixedFontSize();
    }

    /**
     * Reads a value by key; only the upper 16 bits choose the group, so 0x20000 | n reads the
     * cursor for any n, and the low half is ignored here.
     */
    @Override
    public final int getOption(int key, int defaultValue) {
        // The upper 16 bits of the key select which value is read.
        int group = -65536 & key;
        int result;
        switch (group) {
            case 131072:
                result = this.cursor;
                break;
            case 262144:
                result = this.scrollOffset;
                break;
            case 327680:
                result = this.tabIndex;
                break;
            default:
                result = super.getOption(group, defaultValue);
        }

        return result;
    }

    @Override
    public final void paint(Canvas canvas) {
        int offsetX;
        int offsetY;
        offsetX = this.offsetX;
        offsetY = this.offsetY;
        // Center the 240x240 layout on larger displays.
        if ((display.getWidth() > 240 || display.getHeight() > 240) && (controller.getForm(0).getId() != 9 || !isListForm())) {
            offsetX += (display.getWidth() - 240) / 2;
            offsetY += (display.getHeight() - 240) / 2;
        }
        canvas.translate(offsetX, offsetY);
        try {
            this.currentStep = "_draw()";
            if (!this.active && this.actionCount <= 0) {
                controller.getCurrent().getId();
                if (!isListForm()) {
                    MainGame gameState = this.gameState;
                    if (!MainGame.isCurrentForm(this)) {
                        return;
                    }
                }
                if (isListForm()) {
                    MainGame gameState = this.gameState;
                    if (!MainGame.isCurrentForm(this)) {
                        Form current = controller.getCurrent();
                        if (current.getId() == 4 && !((Action) current).isListForm()) {
                            return;
                        }
                    }
                }
                Font textMetrics = canvas.getFont();
                if (this.screenState == 1 || this.screenState == 14 || this.screenState == 19) {
                    this.drawStep = 205;
                    this.gameState.drawWindow(canvas, 210, 110, "");
                    this.gameState.drawPanel(canvas, 26, 90, 213, 148);
                    if (this.caption != null) {
                        TextBox.drawWrapped(canvas, this.caption, 26.0f, 115.0f, 187.0f, 32.0f, colorBrown, 34);
                    }
                    this.drawStep = 206;
                    if ((this.screenState != 14 || this.saveStep == 2) && this.labels != null && textMetrics != null) {
                        // The widest label decides the width of the highlight.
                        float maxWidth = 0.0f;
                        this.drawStep = 2061;
                        int index = 0;
                        while (index < this.labels.length) {
                            float width;
                            if (this.labels[index] != null && maxWidth < (width = textMetrics.measureWidth(this.labels[index]))) {
                                maxWidth = width;
                            }
                            ++index;
                        }
                        maxWidth += 2.0f;
                        this.drawStep = 2062;
                        int labelIndex = 0;
                        while (labelIndex < this.labels.length) {
                            if (this.labels[labelIndex] != null) {
                                int labelX = 120 - (this.labels.length - 1) * 72 / 2 + labelIndex * 72;
                                if (labelIndex == this.cursor) {
                                    canvas.setColor(colorOrange);
                                    canvas.fillRect(labelX - maxWidth / 2.0f - 5.0f, 164.0f, 10.0f + maxWidth, 17.0f);
                                }
                                canvas.setColor(colorBrown);
                                canvas.drawString(this.labels[labelIndex], labelX, 167.0f, 2);
                                BoardScene.addTouchArea(canvas, 3, (int) (labelX - maxWidth / 2.0f - 5.0f - 100.0f), 64, (int) (10.0f + maxWidth + 200.0f), 217, 0x20000 | labelIndex);
                            }
                            ++labelIndex;
                        }
                    }
                    this.drawStep = 207;
                } else if (this.screenState == 3) {
                    drawEntries(canvas, 0);
                    BoardScene.markSpriteDirty(4, 22, SpriteHint.of(2));
                } else if (this.screenState == 4 || this.screenState == 5 || this.screenState == 7 || this.screenState == 8 || this.screenState == 9 || this.screenState == 10 || this.screenState == 20) {
                    drawEntries(canvas, 1);
                    BoardScene.markSpriteDirty(4, 22, SpriteHint.of(2));
                } else if (this.screenState == 0) {
                    this.gameState.drawWindow(canvas, 202, 122, "");
                    this.gameState.drawPanel(canvas, 27, 82, 214, 159);
                    canvas.drawImage(this.gameState.commonRes.images[143], 174.0f, 169.0f);
                    canvas.setColor(colorBrown);
                    this.dialogWindow.draw(canvas, 37.0f, 100.0f);
                    boolean smallFont = false;
                    if (Language.isSecondary()) {
                        setFontSize(canvas, 10);
                        smallFont = true;
                    }
                    if (this.dataMode == 0) {
                        if (this.count == -1) {
                            MainGame gameState = this.gameState;
                            MainGame.drawSprite(canvas, 193, 189, this.gameState.commonRes.sprites[87], this.gameState.commonRes.images[126], 1);
                            canvas.setColor(colorBrown);
                            canvas.drawString("", 84.0f, 174 + (smallFont ? 1 : 0));
                        } else if (this.count == 2) {
                            MainGame gameState = this.gameState;
                            MainGame.drawSprite(canvas, 193, 189, this.gameState.commonRes.sprites[38], this.gameState.commonRes.images[173], 1);
                            canvas.setColor(colorBrown);
                            canvas.drawString("", 84.0f, 174 + (smallFont ? 1 : 0));
                        } else if (this.count == 3) {
                            MainGame gameState = this.gameState;
                            MainGame.drawSprite(canvas, 193, 189, this.gameState.commonRes.sprites[95], this.gameState.commonRes.images[176], 1);
                            canvas.setColor(colorBrown);
                            if (Language.isPrimary()) {
                                canvas.drawString("\u8857\u9053\u534f\u4f1a\u5927\u81e3", 84.0f, 174 + (smallFont ? 1 : 0));
                            } else {
                                canvas.drawString("\u8857\u9053\u534f\u4f1a\u5927\u81e3", 64.0f, 174 + (smallFont ? 1 : 0));
                            }
                        }
                    } else if (this.dataMode == 1) {
                        if (this.count >= 0) {
                            Hero hero = this.gameState.heroes[this.count];
                            Skill skill = hero.getCurrentSkill();
                            Warrior weapon = hero.getWeapon();
                            BattleField.prepareCharacter(0, skill.getValue(hero), 0, 2, this.animFrame);
                            BattleField.drawCharacter(canvas, 193, 189, weapon.spriteId, 0);
                            canvas.setColor(colorBrown);
                            canvas.drawString(hero.getDisplayName(), 84.0f, 174 + (smallFont ? 1 : 0));
                        }
                    } else if (this.dataMode == 2) {
                        Card card = this.gameState.monsters[this.count];
                        if (BitFlags.has(card.flags, 4)) {
                            drawItemIcon(canvas, 188, 188, this.count, 2);
                        } else {
                            drawItemIcon(canvas, 177, 188, this.count, 2);
                        }
                        canvas.setColor(colorBrown);
                        canvas.drawString(card.name, 84.0f, 174 + (smallFont ? 1 : 0));
                    }
                    if (Language.isSecondary()) {
                        resetFont(canvas);
                    }
                    BoardScene.createPreviewSprite();
                } else if (this.screenState == 11) {
                    int itemId = this.itemIds[this.tabIndex];
                    this.gameState.drawWindow(canvas, 222, 170, "");
                    this.gameState.drawPanel(canvas, 15, 139, 224, 202);
                    if (itemId == 0) {
                        canvas.drawImage(this.gameState.eventRes.images[9], 30.0f, 67.0f);
                    } else {
                        canvas.drawImage(this.gameState.eventRes.images[10], 30.0f, 67.0f);
                    }
                    canvas.pushClip(0.0f, 159.0f, 240.0f, MathUtil.interpolateInt(this.animFrame, 5, 40, 0, 48, true));
                    if (Language.isPrimary()) {
                        TextBox.drawWrapped(canvas, this.itemNames[this.tabIndex], 28.0f, 159.0f, 182.0f, 49.0f, colorBrown, 2);
                    } else {
                        TextBox.drawWrapped(canvas, this.itemNames[this.tabIndex], 28.0f, 159.0f, 182.0f, 46.0f, colorBrown, 34);
                    }
                    canvas.popClip();
                    if (this.animFrame >= 40 && this.animFrame % 40 > 20) {
                        MainGame gameState = this.gameState;
                        MainGame.drawSprite(canvas, 213, 204, this.gameState.commonRes.sprites[2], this.gameState.commonRes.images[72], 0);
                    }
                    canvas.pushClip(0.0f, 67.0f, 240.0f, 79.0f);
                    int step = this.animFrame / 2;
                    int[] columns = new int[3];
                    if (itemId == 0) {
                        step = step > this.xOffsets.length - 1 ? this.xOffsets.length - 1 : step;
                        int rowY = this.xOffsets[step] + 148;
                        MainGame gameState = this.gameState;
                        MainGame.drawSprite(canvas, columns[0], rowY, this.gameState.eventRes.sprites[0], this.gameState.eventRes.images[1], 0);
                        MainGame gameState2 = this.gameState;
                        MainGame.drawSprite(canvas, columns[1], rowY, this.gameState.eventRes.sprites[1], this.gameState.eventRes.images[2], 0);
                        MainGame gameState3 = this.gameState;
                        MainGame.drawSprite(canvas, columns[2], rowY, this.gameState.eventRes.sprites[2], this.gameState.eventRes.images[3], 0);
                    } else if (itemId == 1) {
                        step = step > this.xOffsetsB.length - 1 ? this.xOffsetsB.length - 1 : step;
                        int rowY = this.xOffsetsB[step] + 148 - 3;
                        MainGame gameState = this.gameState;
                        MainGame.drawSprite(canvas, columns[0], rowY, this.gameState.eventRes.sprites[3], this.gameState.eventRes.images[4], 0);
                        MainGame gameState4 = this.gameState;
                        MainGame.drawSprite(canvas, columns[1], rowY, this.gameState.eventRes.sprites[4], this.gameState.eventRes.images[5], 0);
                        MainGame gameState5 = this.gameState;
                        MainGame.drawSprite(canvas, columns[2], rowY, this.gameState.eventRes.sprites[5], this.gameState.eventRes.images[6], 0);
                    }
                    if (itemId == 0) {
                        if (this.animFrame % 20 / 10 == 0) {
                            canvas.drawRegion(this.gameState.eventRes.images[7], 30.0f, 67.0f, 0, 0, 180, 24);
                        } else {
                            canvas.drawRegion(this.gameState.eventRes.images[7], 30.0f, 67.0f, 0, 24, 180, 24);
                        }
                    }
                    canvas.popClip();
                    BoardScene.createPreviewSprite();
                } else if (this.screenState == 12) {
                    if (Language.isPrimary()) {
                        drawOptionRows(canvas);
                    } else if (Language.isSecondary()) {
                        drawOptionRowsAlt(canvas);
                    }
                } else if (this.screenState == 13) {
                    int shift = 0;
                    if (!Language.isPrimary()) {
                        shift = 40;
                    }
                    if (Language.isPrimary()) {
                        this.gameState.drawWindow(canvas, shift + 180, 166, "" + (this.tabIndex + 1) + "/" + (this.gameState.guidePages.length + 1));
                    } else if (Language.isSecondary()) {
                        this.gameState.drawWindow(canvas, shift + 180, 166, Language.translate("") + " " + (this.tabIndex + 1) + "/" + (this.gameState.guidePages.length + 1));
                    }
                    BoardScene.drawArrow(canvas, 44 - this.animFrame % 20 / 5 - shift / 2, 56, this.gameState.commonRes.sprites[3], 3, 16);
                    BoardScene.drawArrow(canvas, 193 + this.animFrame % 20 / 5 + shift / 2, 56, this.gameState.commonRes.sprites[3], 0, 18);
                    this.gameState.drawPanel(canvas, 37 - shift / 2, 60, 203 + shift / 2, 197);
                    // The last page shows the party instead of text.
                    if (this.tabIndex == this.gameState.guidePages.length + 1 - 1) {
                        canvas.setColor(Canvas.rgb(30, 30, 30));
                        canvas.drawString("", 120.0f, 80.0f, 2);
                        canvas.drawString("", 120.0f, 166.0f, 2);
                        canvas.drawString("", 120.0f, 182.0f, 2);
                        canvas.pushClip(43.0f, 101.0f, 154.0f, 56.0f);
                        canvas.drawRegion(this.gameState.commonRes.images[39], 30.0f, 90.0f, 0, 0, 93, 82);
                        canvas.drawRegion(this.gameState.commonRes.images[39], 109.0f, 90.0f, 1, 0, 91, 82);
                        canvas.drawRegion(this.gameState.commonRes.images[39], 189.0f, 90.0f, 1, 0, 20, 82);
                        int shown = MainGame.minInt(4, this.entries.size());
                        int index = 0;
                        while (index < shown) {
                            int heroX = MathUtil.interpolateInt(index, 0, 3, 80, 160, true);
                            Hero hero = (Hero) this.entries.elementAt(index);
                            Warrior weapon = hero.getWeapon();
                            Skill skill = hero.getCurrentSkill();
                            int pose = this.animFrame % 16 / 4;
                            BattleField.prepareCharacter(0, skill.getValue(hero), pose, 2, this.animFrame);
                            BattleField.drawCharacter(canvas, heroX, 148, weapon.spriteId, pose);
                            ++index;
                        }
                        canvas.popClip();
                        canvas.setColor(Canvas.rgb(43, 116, 190));
                        canvas.drawRect(43.0f, 101.0f, 153.0f, 55.0f);
                    } else {
                        this.dialogWindow.draw(canvas, 48 - shift / 2, 80.0f);
                    }
                    BoardScene.registerTouch(SpriteHint.of(2));
                } else if (this.screenState == 15) {
                    if (Language.isPrimary()) {
                        this.gameState.drawWindow(canvas, 194, 186, "\u5927\u5bb6\u7684\u5192\u9669\u901a\u4fe1 " + (this.tabIndex + 1) + "/" + this.itemCount);
                    } else if (Language.isSecondary()) {
                        this.gameState.drawWindow(canvas, 194, 186, Language.translate("\u5927\u5bb6\u7684\u5192\u9669\u901a\u4fe1") + " " + (this.tabIndex + 1) + "/" + this.itemCount);
                    }
                    canvas.drawImage(this.gameState.commonRes.images[125], 29.0f, 62.0f);
                    canvas.setColor(colorBlue);
                    if (Language.isPrimary()) {
                        canvas.drawString(this.message, 120.0f, 69.0f, 2);
                    } else {
                        setFontSize(canvas, 11);
                        canvas.drawString(this.message, 120.0f, 69.0f, 2);
                        resetFont(canvas);
                    }
                    if (this.itemCount > 1) {
                        BoardScene.drawArrow(canvas, 44 - this.animFrame % 20 / 5, 46, this.gameState.commonRes.sprites[3], 3, 16);
                        BoardScene.drawArrow(canvas, 193 + this.animFrame % 20 / 5, 46, this.gameState.commonRes.sprites[3], 0, 18);
                    }
                    this.gameState.drawPanel(canvas, 31, 82, 210, 209);
                    this.dialogWindow.draw(canvas, 41.0f, 106.0f, this.tabIndex * 18 * 6);
                    BoardScene.registerTouch(SpriteHint.of(2));
                } else if (this.screenState == 16) {
                } else if (this.screenState == 17) {
                    Font metrics = canvas.getFont();
                    this.gameState.drawWindow(canvas, 222, 155, "\u901a\u5173\u70b9\u6570\u53d1\u8868");
                    this.gameState.drawPanel(canvas, 17, 81, 224, 177);
                    canvas.drawImage(this.gameState.eventRes.images[13], 30.0f, 105.0f);
                    this.gameState.drawPanel(canvas, 21, 85, 218, 137);
                    if (this.delay == 4) {
                        drawSprite(canvas, 190, 181, 2, 1, 1, this.animFrame);
                        drawSprite(canvas, 51, 181, 1, 1, 0, this.animFrame);
                    } else {
                        drawSprite(canvas, 190, 181, 2, 0, 1, this.animFrame);
                        drawSprite(canvas, 51, 181, 1, 0, 0, this.animFrame);
                    }
                    if (this.delay == 0) {
                        if (this.cooldown >= 15) {
                            canvas.setColor(colorBrown);
                            canvas.drawString("\u90a3\u4e48\u8d76\u7d27\u5f00\u59cb\u8ba1\u7b97", 120.0f, 105.0f, 2);
                            if (this.cooldown >= (layoutSizes[this.delay] + 15) / 2) {
                                canvas.drawString("", 120.0f, 127.0f, 2);
                            }
                        }
                        if (this.cooldown == layoutSizes[this.delay] && this.animFrame % 40 > 20) {
                            MainGame gameState = this.gameState;
                            MainGame.drawSprite(canvas, 213, 179, this.gameState.commonRes.sprites[2], this.gameState.commonRes.images[72], 0);
                        }
                    } else {
                        if (this.delay == 1) {
                            if (this.cooldown >= 15) {
                                canvas.setColor(colorBrown);
                                canvas.drawString(BattleField.rankTexts[this.selectedRow][0], 120.0f, 105.0f, 2);
                                if (this.cooldown >= (layoutSizes[this.delay] + 15) / 2) {
                                    String value = MainGame.formatNumber(this.session.statTable[this.selectedRow][0]);
                                    String unit = Language.translate(BattleField.rankTexts[this.selectedRow][1]);
                                    canvas.drawString(formatText("<0><1>", value + "\t" + unit), 120.0f, 127.0f, 2);
                                }
                            }
                        } else if (this.delay == 2) {
                            if (this.cooldown >= 15) {
                                canvas.setColor(colorBrown);
                                canvas.drawString("", 120.0f, 117.0f, 2);
                            }
                        } else if (this.delay == 3) {
                            if (this.cooldown >= 15) {
                                String value = MainGame.formatNumber(this.session.statTable[this.selectedRow][1]);
                                int valueX = 120 - (metrics.stringWidth(value) + 48) / 2;
                                canvas.setColor(colorBlue);
                                canvas.drawString(value, valueX, 117.0f);
                                int suffixX = metrics.stringWidth(value) + valueX;
                                canvas.setColor(colorBrown);
                                canvas.drawString("", suffixX, 117.0f);
                            }
                            if (this.cooldown == layoutSizes[this.delay] && this.animFrame % 40 > 20) {
                                MainGame gameState = this.gameState;
                                MainGame.drawSprite(canvas, 213, 179, this.gameState.commonRes.sprites[2], this.gameState.commonRes.images[72], 0);
                            }
                        } else if (this.delay == 4) {
                            canvas.setColor(colorBlue);
                            canvas.drawString("\u6392\u884c\u699c\u66f4\u65b0\uff01", 120.0f, 117.0f, 2);
                        } else if (this.delay == 5) {
                            if (this.cooldown >= 15) {
                                canvas.setColor(colorBrown);
                                canvas.drawString("", 120.0f, 117.0f, 2);
                            }
                        } else if (this.delay == 6) {
                            if (this.cooldown >= 15) {
                                canvas.setColor(colorBrown);
                                canvas.drawString("\u901a\u5173\u70b9\u6570\u7684\u8ba1\u7b97", 120.0f, 105.0f, 2);
                                if (this.cooldown >= (layoutSizes[this.delay] + 15) / 2) {
                                    canvas.drawString("", 120.0f, 127.0f, 2);
                                }
                            }
                            if (this.cooldown == layoutSizes[this.delay] && this.animFrame % 40 > 20) {
                                MainGame gameState = this.gameState;
                                MainGame.drawSprite(canvas, 213, 167, this.gameState.commonRes.sprites[2], this.gameState.commonRes.images[72], 0);
                            }
                        }
                    }
                    canvas.setColor(colorBrown);
                    if (!Language.isSecondary()) {
                        canvas.drawString("", 93.0f, 78.0f, 4);
                    } else {
                        canvas.drawString("", 33.0f, 78.0f, 1);
                    }
                    canvas.drawString(formatText("", MainGame.formatNumber(this.earnings)), 213.0f, 78.0f, 4);
                    canvas.setColor(colorBlue);
                    canvas.drawString("", 93.0f, 192.0f, 4);
                    canvas.drawString(formatText("", MainGame.formatNumber(this.totalEarnings)), 213.0f, 192.0f, 4);
                    BoardScene.registerTouch(SpriteHint.of(2));
                } else if (this.screenState == 18) {
                } else if (this.screenState == 21) {
                    this.animFrame++;
                    if (this.animFrame > 3) {
                        this.animFrame = 3;
                    }
                    int left = display.getWidth() / 2 - 175 / 2 - canvas.getTranslateX();
                    int top = display.getHeight() / 2 - 208 / 2 - canvas.getTranslateY();
                    canvas.setColor(Canvas.rgb(79, 72, 48));
                    canvas.drawRect(left + 0, top + 0, 175.0f, 210.0f);
                    canvas.setColor(Canvas.rgb(193, 234, 94));
                    canvas.drawRect(left + 1, top + 1, 173.0f, 208.0f);
                    canvas.setColor(Canvas.rgb(235, 241, 132));
                    canvas.drawLine(left + 2, top + 2, left + 2, top + 208);
                    // Tabs along the top.
                    String[] tabNames = new String[]{"", "", ""};
                    int tab = 0;
                    while (tab < 3) {
                        int tabX = left + 3 + tab * 57;
                        int tabY = top + 2;
                        if (tab == this.tabIndex) {
                            canvas.setColor(Canvas.rgb(59, 119, 0));
                            canvas.drawRect(tabX, tabY, 56.0f, 16.0f);
                            canvas.setColor(Canvas.rgb(3, 255, 133));
                            canvas.fillRect(tabX + 1, tabY + 1, 55.0f, 15.0f);
                        } else {
                            canvas.setColor(Canvas.rgb(60, 109, 0));
                            canvas.drawRect(tabX, tabY, 56.0f, 16.0f);
                            canvas.setColor(Canvas.rgb(223, 255, 67));
                            canvas.fillRect(tabX + 1, tabY + 1, 55.0f, 15.0f);
                        }
                        if (tab == this.tabIndex) {
                            canvas.setColor(colorGreen);
                        } else {
                            canvas.setColor(colorDeepGreen);
                        }
                        if (Language.isPrimary()) {
                            canvas.drawString(tabNames[tab], tabX + 28, tabY + 3, 2);
                        } else {
                            setFontSize(canvas, 9);
                            canvas.drawString(tabNames[tab], tabX + 28, tabY + 3 + 1, 2);
                            resetFont(canvas);
                        }
                        if (BattleField.newInTab[tab]) {
                            Image badge = this.gameState.commonRes.images[147];
                            tabX += 36;
                            tabY += 7;
                            canvas.drawImage(badge, tabX, tabY);
                        }
                        ++tab;
                    }
                    int lineX = left + 2;
                    int lineY = top + 16 + 4;
                    canvas.setColor(Canvas.rgb(232, 237, 166));
                    canvas.drawLine(lineX, lineY - 1, lineX + 171, lineY - 1);
                    canvas.drawLine(lineX, lineY + 1, lineX + 171, lineY + 1);
                    canvas.setColor(Canvas.rgb(100, 135, 71));
                    canvas.drawLine(lineX, lineY, lineX + 171, lineY);
                    int listX = left + 2;
                    int listY = top + 16 + 6;
                    canvas.setColor(Canvas.rgb(235, 241, 132));
                    canvas.drawRect(listX, listY, 165.0f, 186.0f);
                    canvas.setColor(Canvas.rgb(5, 184, 2));
                    canvas.drawRect(listX + 1, listY, 163.0f, 185.0f);
                    canvas.setColor(Canvas.rgb(251, 253, 249));
                    canvas.fillRect(listX + 2, listY + 1, 162.0f, 184.0f);
                    canvas.setColor(Canvas.rgb(5, 184, 2));
                    int separator = 0;
                    while (separator < 4) {
                        int separatorY = 37 * (separator + 1);
                        canvas.drawLine(listX + 2, listY + separatorY, listX + 2 + 162, listY + separatorY);
                        ++separator;
                    }
                    // Up to five visible item rows.
                    int cursorRow = this.cursor - this.scrollOffset;
                    for (int row = 0; row < 5; row++) {
                        int itemIndex = this.scrollOffset + row;
                        if (itemIndex >= this.itemLists[this.tabIndex].size()) {
                            break;
                        }
                        int cellX = left + 2 + 8;
                        int cellY = top + 16 + 6 + 3 + row * 37;
                        canvas.setColor(Canvas.rgb(190, 242, 230));
                        canvas.fillRect(cellX, cellY, 64.0f, 32.0f);
                        canvas.setClip(cellX, cellY, 64.0f, 32.0f);
                        int itemId = (Integer) this.itemLists[this.tabIndex].elementAt(itemIndex);
                        if (itemId == -1) {
                            canvas.drawImage(this.gameState.commonRes.images[17], cellX + 4, cellY + 3);
                        } else if (itemId == -2) {
                            canvas.drawImage(this.gameState.commonRes.images[119], cellX + 1, cellY + 0);
                        } else {
                            Card2 card = this.gameState.shopItems[itemId];
                            Effect.draw(canvas, cellX + 2, cellY + 10, this.gameState.itemTypes[card.typeIndex].spriteId, 0);
                            if (card.category == 12) {
                                this.gameState.drawBadge(canvas, cellX + 2 + 63, cellY + 10 + 12, card.level);
                            } else if (!card.owned && (card.category == 3 || card.category == 2)) {
                                canvas.drawImage(this.gameState.commonRes.images[147], cellX, cellY + 23);
                            }
                            if (card.category == 13) {
                                boolean anyHighlighted = false;
                                for (int other = 0; other < this.gameState.shopItems.length; other++) {
                                    if (this.gameState.shopItems[other].highlighted) {
                                        anyHighlighted = true;
                                        break;
                                    }
                                }
                                if (anyHighlighted) {
                                    this.gameState.commonRes.sprites[81].draw(canvas, cellX + 2 + 30, cellY + 10 + 5, this.gameState.commonRes.images, 0);
                                }
                            }
                        }
                        canvas.clearClip();
                        String name;
                        int price;
                        if (itemId == -1) {
                            name = "";
                            price = 0;
                        } else if (itemId == -2) {
                            name = "";
                            price = 300;
                        } else {
                            Card2 card = this.gameState.shopItems[itemId];
                            name = card.name;
                            price = card.getPrice();
                        }
                        if (Language.isPrimary()) {
                            if (cursorRow == row) {
                                canvas.setColor(Canvas.rgb(248, 193, 108));
                                canvas.fillRect(cellX + 64 + 13 - 8, cellY + 2 - 2, canvas.getFont().stringWidth(name) + 20 - 1, 15.0f);
                            }
                            canvas.setColor(colorNavy);
                            canvas.drawString(name, cellX + 64 + 13, cellY + 2);
                        } else {
                            setFontSize(canvas, 10);
                            if (cursorRow == row) {
                                canvas.setColor(Canvas.rgb(248, 193, 108));
                                canvas.fillRect(cellX + 64 + 9 - 4, cellY + 2 - 2, canvas.getFont().stringWidth(name) + 8 + 1, 15.0f);
                            }
                            canvas.setColor(colorNavy);
                            canvas.drawString(name, cellX + 64 + 9, cellY + 2 + 1);
                            resetFont(canvas);
                        }
                        if (price != 0) {
                            if (price > this.gameState.player.money[0]) {
                                canvas.setColor(colorAlert);
                            } else {
                                canvas.setColor(colorScore);
                            }
                            canvas.drawString(formatMoney("", (long) price), cellX + 167 - 13, cellY + 18, 4);
                        } else {
                            canvas.setColor(colorScore);
                            canvas.drawString(formatMoney("", (long) price), cellX + 167 - 13, cellY + 18, 4);
                        }
                    }
                    for (int row = 0; row < 5; row++) {
                        int scrollOffset = this.scrollOffset;
                        BoardScene.addTouchArea(canvas, 11, left + 2 + 8 - 8, top + 16 + 6 + 3 + row * 37 - 3, 165, 37, this.scrollOffset + row | 0x20000, SpriteHint.of(16).withMargin(10, 10, 0, 0));
                    }
                    int barX = left + 170;
                    int barY = top + 21;
                    canvas.setColor(Canvas.rgb(235, 241, 132));
                    canvas.drawLine(barX - 1, barY, barX - 1, barY + 187);
                    canvas.setColor(Canvas.rgb(235, 241, 132));
                    canvas.drawLine(barX - 2, barY, barX - 2, barY + 187);
                    MainGame gameState = this.gameState;
                    int scrollOffset = this.scrollOffset;
                    MainGame.drawScrollBar(canvas, barX, barY, 189, this.itemLists[this.tabIndex].size() - 1, 5);
                    int tabArea = 0;
                    while (tabArea < 3) {
                        BoardScene.addTouchArea(canvas, 3, left + 3 + tabArea * 57, top + 2, 54, 20, 0x50000 | tabArea, SpriteHint.of().withMargin(0, 0, 30, 0));
                        ++tabArea;
                    }
                    BoardScene.drawArrowButton(canvas, 18, 37 - this.frame % 20 / 5, top + 9, this.gameState.commonRes.sprites[3], 3, 16, SpriteHint.of().withMargin(40, 5, 20, 20));
                    BoardScene.drawArrowButton(canvas, 18, 200 + this.frame % 20 / 5, top + 9, this.gameState.commonRes.sprites[3], 0, 18, SpriteHint.of().withMargin(5, 40, 20, 20));
                    int markerRow = this.cursor - this.scrollOffset;
                    this.gameState.commonRes.sprites[21].draw(canvas, left + 2 + 8 + 64 - 3, markerRow * 37 + (top + 33), this.gameState.commonRes.images);
                } else if (this.screenState == 22) {
                    this.gameState.drawWindow(canvas, 220, 168, "");
                    this.gameState.drawPanel(canvas, 17, 74, 219, 184);
                    canvas.setColor(colorBrown);
                    canvas.drawString("", 30.0f, 69.0f);
                    canvas.drawString("", 185.0f, 69.0f);
                    int index = this.scrollOffset;
                    while (index < this.entries.size()) {
                        int row = index - this.scrollOffset;
                        if (row >= 5) break;
                        Enemy enemy = (Enemy) this.entries.elementAt(index);
                        Facility facility = enemy.getDefinition();
                        int rowY = 97 + row * 19;
                        if (index == this.cursor) {
                            canvas.setColor(colorOrange);
                            canvas.fillRect(23.0f, rowY - 2, 191.0f, 16.0f);
                        }
                        BoardScene.addTouchArea(canvas, 11, 10, rowY, 230, 16, 0x20000 | index);
                        if (enemy.active) {
                            canvas.drawImage(this.gameState.commonRes.images[147], 10.0f, rowY + 2);
                        }
                        if (index == this.cursor) {
                            this.gameState.commonRes.sprites[21].draw(canvas, 21.0f, rowY + 8, this.gameState.commonRes.images);
                        }
                        String name = facility.getName();
                        canvas.setColor(colorBrown);
                        if (Language.isPrimary()) {
                            canvas.drawString(name, 29.0f, rowY + 1);
                        } else {
                            setFontSize(canvas, 9);
                            canvas.drawString(name, 29.0f, rowY + 1 + 1);
                            resetFont(canvas);
                        }
                        if (facility.kind == 0) {
                            MainGame gameState = this.gameState;
                            MainGame.drawSprite(canvas, 136, rowY + 12, this.gameState.commonRes.sprites[27], this.gameState.commonRes.images[6], 2);
                            this.gameState.drawTile(canvas, 11, enemy.startTile, 156, rowY, 0, 4);
                        }
                        if (this.gameState.canAfford(facility.price)) {
                            MainGame gameState2 = this.gameState;
                            rowY++;
                            gameState2.drawPrice(canvas, 214, rowY, (long) facility.price, 15);
                        } else {
                            MainGame gameState3 = this.gameState;
                            rowY++;
                            gameState3.drawPrice(canvas, 214, rowY, (long) facility.price, 19);
                        }
                        ++index;
                    }
                    MainGame gameState = this.gameState;
                    int scrollOffset = this.scrollOffset;
                    MainGame.drawScrollBar(canvas, 221, 85, 111, this.entries.size() - 1, 5);
                    drawHeaderRow(canvas, "", 197, false, false);
                } else {
                    drawPanel(canvas);
                }
            }
        }
        catch (Exception exception) {
            throw exception;
        }
        finally {
            canvas.translate(0, 0);
            if (this.startTime != 0L && System.currentTimeMillis() - this.startTime < 500L) {
                BoardScene.getScreen().invalidate();
            }
        }
    }

    @Override
    public final boolean init() throws IOException {
        currentStep="init()";
        super.init();
        session = BattleField.instance();
        KeyInput.reset();

        pendingSound = -1;
        animFrame = 0;
        setTitle(
                MainGame.texts[costTable[screenState][0]],
                MainGame.texts[costTable[screenState][1]]);
        if (screenState == 3) {
            session.markOccupiedSlots();
            entries2 = null;
            addEntry(0);
            addEntry(1);
            addEntry(2);
            if (session.isFlagSet(1)) {
                addEntry(3);
            }
            addEntry(5);
            addEntry(6);
        } else if (screenState == 4) {
            if (session.isFlagSet(4)) {
                addEntry(7);
            }

            if (session.hasActiveTask()) {
                addEntry(8);
            }
            addEntry(9);
        } else if (screenState == 7) {
            if (session.isFlagSet(8)) {
                addEntry(10);
            }
            if (session.isFlagSet(16)) {
                addEntry(11);
            }
            addEntry(12);
        } else if (screenState == 5) {
            addEntry(13);
        } else if (screenState == 9) {
            addEntry(15);
            addEntry(14);
            addEntry(16);
            addEntry(17);
            addEntry(18);
        } else if (screenState == 10) {
            addEntry(20);
            addEntry(21);
            addEntry(22);
            addEntry(23);
            addEntry(28);
        } else if (screenState == 11) {
        } else if (screenState == 13) {
            dialogWindow = new TextBox(false);
            if (ralrarex.android.resource2.Language.isCompact()) {
                dialogWindow.setSize(146.0F, 124.0F);
                dialogWindow.setFontSize(6);
            } else {
                dialogWindow.setSize(186.0F, 124.0F);
                dialogWindow.setFontSize(8);
                dialogWindow.setLineSpacing(10);
            }
            dialogWindow.setColor(Canvas.rgb(0x1e, 0x1e, 0x1e));
            dialogWindow.setText(mainGame.tabMessages[tabIndex]);
            dialogWindow.layout();

            Vector living = new Vector();
            for (int y = 0; y < mainGame.heroes.length; y += 1) {
                Hero hero = mainGame.heroes[y];
                if (hero.state != 0) {
                    living.addElement(hero);
                }
            }

            // 随机化
            for (int i = 0; i < living.size(); i += 1) {
                Object held = living.elementAt(i);
                int rnd = MathUtil.randomIndex(living.size());
                if (rnd != i) {
                    living.setElementAt(living.elementAt(rnd), i);
                    living.setElementAt(held, rnd);
                }
            }

            entries = new Vector();
            for (int y = living.size() - 1; y >= 0; y -= 1) {
                Hero hero = (Hero) living.elementAt(y);
                entries.addElement(hero);
                living.removeElementAt(y);
                if (entries.size() >= 4) {
                    break;
                }
            }

            return true;
        } else if (screenState == 14) {
            setTitleAndLines("", "");
        } else if (screenState == 17) {
            mainGame.prepare(0);
            totalEarnings = mainGame.getClearPoints();
            timestamp = mainGame.currentTime();
            session.updateStatistics();
        } else if (screenState == 12) {
            category = mainGame.playData.values[12];
        } else if (screenState == 20) {
            addEntry(25);
            addEntry(26);
            addEntry(27);
        } else if (screenState == 21) {

            itemLists = new Vector[3];
            for (int x = 0; x < itemLists.length; x += 1) {
                itemLists[x] = new Vector();
            }

            for (int x = 0; x < mainGame.cards.length; x += 1) {
                Card2 card = mainGame.cards[x];
                if (card.state == 0
                        || !ralrarex.android.resource2.BitFlags.has(card.flags, 4)
                        || (card.type == 12 && card.amount < 1)) {
                    continue;
                }

                int flag = card.group;
                itemLists[flag].addElement(new Integer(card.id));

            }

            itemLists[0].insertElementAt(new Integer(-1), 1);
            if (session.isFlagSet(32)) {
                itemLists[0].insertElementAt(new Integer(-2), 2);
            }

            session.updateTurn(false);
            showEventResult((
                    (Integer) itemLists[tabIndex].elementAt(cursor))
                    .intValue());
        } else if (screenState == 22) {

            entries = new Vector();
            for (int x = 0; x < mainGame.enemies.size(); x += 1) {
                Enemy enemy = (Enemy) mainGame.enemies.elementAt(x);
                entries.addElement(enemy);
            }

            if (entries.size() == 0) {
                mainGame.showEvent(
                        29, null, null);
                return close();
            }
        } else if (screenState == 24) {

            Vector picked = new Vector();

            Vector living = new Vector();
            for (int y = 0; y < mainGame.heroes.length; y += 1) {
                Hero hero = mainGame.heroes[y];
                if (hero.state != 0) {
                    living.addElement(hero);
                }
            }

            // 随机化
            for (int i = 0; i < living.size(); i += 1) {
                Object held = living.elementAt(i);
                int rnd = MathUtil.randomIndex(living.size());
                if (rnd != i) {
                    living.setElementAt(living.elementAt(rnd), i);
                    living.setElementAt(held, rnd);
                }
            }

            // 先取3个英雄
            for (int y = living.size() - 1; y >= 0; y -= 1) {
                Hero hero = (Hero) living.elementAt(y);
                picked.addElement(hero);
                living.removeElementAt(y);
                if (picked.size() >= 3) {
                    break;
                }
            }

            for (int y = living.size() - 1; y >= 0; y -= 1) {
                Hero hero = (Hero) living.elementAt(y);

                int levelChance = MathUtil.interpolateInt(
                        hero.level, 0, 100, 15, 40, true);
                int skillChance = MathUtil.interpolateInt(
                        hero.skillPoints, 0, 3, 0, 20, true);
                int crowdChance = MathUtil.interpolateInt(
                        picked.size(), 3, 8, 0, -50, true);

                if (MathUtil.randomIndex(100) < levelChance
                        + skillChance + crowdChance) {
                    picked.addElement(hero);
                    living.removeElementAt(y);
                    if (picked.size() >= 9) {
                        break;
                    }
                }
            }

            pageOffset = MathUtil.interpolateInt(
                    picked.size(), 0, 20, 100, 200, true);
            actionPoints = pageOffset;
            pageOffset += capacityLimits[capacityLimits.length - 1];

            entries = new Vector();

            int walkDistance = MainGame.maxInt(
                    actionPoints / (picked.size() + 1), 3);
            int randRange = MainGame.maxInt(walkDistance - 3, 1);

            int bonus = -1;
            for (int i = 0; i < picked.size(); i += 1) {
                Hero hero = (Hero) picked.elementAt(i);
                int offset = (i + 1) * walkDistance
                        + MathUtil.randomIndex(randRange)
                        - (randRange / 2);

                if (bonus == -1) {
                    if (MathUtil.randomIndex(100) < 35) {
                        bonus = MathUtil.randomIndex(BattleField.cardMessages.length);
                    } else {
                        bonus = -1;
                    }
                } else {
                    bonus = -1;
                }

                // {英雄id, 起始偏移, 奖励编号}
                entries.addElement(new int[] {
                        hero.id,
                        -offset,
                        bonus});
            }

            activeEntries = new Vector();
            flashTimer = 0;
            columnCount = 0;

            return true;
        } else if (screenState == 25 || screenState == 26) {

            entries = new Vector();
            rebuildOptionList();
        } else if (screenState == 27) {
            entries = new Vector();
            for (int y = 0; y < mainGame.heroes.length; y += 1) {
                Hero hero = mainGame.heroes[y];
                if (hero.state == 0) {
                    continue;
                }

                boolean found = false;
                for (int i = 0; i < session.partyIds.size(); i += 1) {
                    int heroId = ((Integer) session.partyIds.elementAt(i))
                            .intValue();
                    if (heroId == hero.id) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    hero.computeLoyalty();
                    entries.addElement(new Integer(hero.id));
                }
            }

            // 没有可选的英雄时直接关闭
            if (entries.size() == 0) {
                mainGame.showEvent(63, null, null);
                close();
                return false;
            }
        } else if (screenState == 28) {
            category = session.categoryOf(armorRef);
        } else if (screenState == 31) {
            entries = new Vector();
            for (int i = 0; i < session.partyIds.size(); i += 1) {
                entries.addElement(session.partyIds.elementAt(i));
            }

            if (armorRef != null && ralrarex.android.resource2.BitFlags.has(armorRef.flags, 2)) {
                int row = 0;
                // 只让一个英雄保留hits，且至多为1
                for (int y = 0; y < session.partyIds.size(); y += 1) {
                    int heroId = ((Integer) session.partyIds.elementAt(y))
                            .intValue();

                    Hero hero = mainGame.heroes[heroId];
                    if (row > 0 && hero.hits != 0) {
                        hero.hits = 0;
                    } else {
                        if (hero.hits > 1) {
                            hero.hits = 1;
                        }
                        row += hero.hits;
                    }
                }
            }
        } else if (screenState == 33) {
            periodIndex = session.periodIndexOf(player, armorRef);
        } else if (screenState == 40 || screenState == 35) {
            entries = new Vector();
            for (int y = 0; y < mainGame.heroes.length; y += 1) {
                Hero hero = mainGame.heroes[y];
                if (hero.state == 0) {
                    continue;
                }
                entries.addElement(hero);
            }
            if (screenState == 35) {
                Hero.balanceGains();
            }

            if (screenState == 40) {
                if (!mainGame.isEventShown(98)) {
                    mainGame.showEvent(98, null, null);
                }
            }
        } else if (screenState == 37) {
            entries = new Vector();
            for (int y = 0; y < mainGame.magicItems.length; y += 1) {
                MagicItem item = mainGame.magicItems[y];
                if (item.current > 0) {
                    entries.addElement(item);
                }
            }

            if (entries.size() == 0) {
                mainGame.showEvent(15, null, null);
                return close();
            }
        } else if (screenState == 38) {

            categoryLists = new Vector[4];
            for (int x = 0; x < categoryLists.length; x += 1) {
                categoryLists[x] = new Vector();
                if (x == 4) {
                    for (int y = 0; y < mainGame.magicItems.length; y += 1) {
                        MagicItem item = mainGame.magicItems[y];
                        if (item.current > 0) {
                            categoryLists[x].addElement(item);
                        }
                    }
                } else if (x == 0) {
                    for (int y = 0; y < mainGame.warriors.length; y += 1) {
                        Warrior warrior = mainGame.warriors[y];
                        categoryLists[x].addElement(warrior);
                    }
                } else if (x == 1) {
                    for (int y = 0; y < mainGame.amulets.length; y += 1) {
                        Amulet amulet = mainGame.amulets[y];
                        if (amulet.kind != 2) {
                            continue;
                        }
                        categoryLists[x].addElement(amulet);
                    }
                } else if (x == 2) {
                    for (int y = 0; y < mainGame.amulets.length; y += 1) {
                        Amulet amulet = mainGame.amulets[y];
                        if (amulet.kind == 2) {
                            continue;
                        }
                        categoryLists[x].addElement(amulet);
                    }

                } else if (x == 3) {
                    for (int y = 0; y < mainGame.charms.length; y += 1) {
                        Charm charm = mainGame.charms[y];
                        categoryLists[x].addElement(charm);
                    }
                }
            }

            // 排序

            for (int i = 0; i < categoryLists[0].size() - 1; i += 1) {
                for (int y = categoryLists[0].size() - 1; y > i; y -= 1) {
                    Warrior warrior1 = (Warrior) categoryLists[0]
                            .elementAt(i);
                    Warrior warrior2 = (Warrior) categoryLists[0]
                            .elementAt(y);
                    if (warrior2.y < warrior1.y) {
                        categoryLists[0].setElementAt(warrior2, i);
                        categoryLists[0].setElementAt(warrior1, y);
                    }
                }
            }
            for (int i = 0; i < categoryLists[1].size() - 1; i += 1) {
                for (int y = categoryLists[1].size() - 1; y > i; y -= 1) {
                    Amulet item1 = (Amulet) categoryLists[1].elementAt(i);
                    Amulet item2 = (Amulet) categoryLists[1].elementAt(y);
                    if (item2.rangeY < item1.rangeY) {
                        categoryLists[1].setElementAt(item2, i);
                        categoryLists[1].setElementAt(item1, y);
                    }
                }
            }
            for (int i = 0; i < categoryLists[2].size() - 1; i += 1) {
                for (int y = categoryLists[2].size() - 1; y > i; y -= 1) {
                    Amulet decoration1 = (Amulet) categoryLists[2]
                            .elementAt(i);
                    Amulet decoration2 = (Amulet) categoryLists[2]
                            .elementAt(y);
                    if (decoration2.rangeY < decoration1.rangeY) {
                        categoryLists[2].setElementAt(decoration2, i);
                        categoryLists[2].setElementAt(decoration1, y);
                    }
                }
            }
            for (int i = 0; i < categoryLists[3].size() - 1; i += 1) {
                for (int y = categoryLists[3].size() - 1; y > i; y -= 1) {
                    Charm charm1 = (Charm) categoryLists[3].elementAt(i);
                    Charm charm2 = (Charm) categoryLists[3].elementAt(y);
                    if (charm2.rangeY < charm1.rangeY) {
                        categoryLists[3].setElementAt(charm2, i);
                        categoryLists[3].setElementAt(charm1, y);
                    }
                }
            }
        } else if (screenState == 42) {
            entries = new Vector();
            for (int y = 0; y < mainGame.magicItems.length; y += 1) {
                MagicItem item = mainGame.magicItems[y];
                if (item.current > 0) {
                    entries.addElement(item);
                }
            }

            if (entries.size() == 0) {
                mainGame.showEvent(15, null, null);
                return close();
            }
        } else if (screenState == 43) {
            entries = new Vector();
            for (int y = 0; y < mainGame.tools.length; y += 1) {
                Tool tool = mainGame.tools[y];
                if (ralrarex.android.resource2.BitFlags.has(tool.flags, 2)) {
                    entries.addElement(tool);
                }
            }

        } else if (screenState == 39) {
            entries = new Vector();
            for (int y = 0; y < (mainGame.cards.length); y += 1) {
                Card2 card = mainGame.cards[y];
                card.counter = 0;
            }
            for (int y = 0; y < session.buildings.size(); y += 1) {
                BattleUnit baseBattler = (BattleUnit) session.buildings
                        .elementAt(y);

                Card2 card = baseBattler.getRegion();
                if (card.type == 3) {
                    card.counter += 1;
                    baseBattler.spawnCount = card.counter;
                    entries.addElement(baseBattler);
                }
            }

            if (entries.size() == 0) {
                mainGame.showEvent(17, null, null);
                return close();
            }
         } else if (screenState == 41) {
            if (!mainGame.isEventShown(101)) {
                mainGame.showEvent(101, null, null);
            }
        } else {
            return performAction();
        }

        return true;
    }

    @Override
    public final boolean onOption(SpriteEvent event) {
        boolean ret = true;
        boolean changed = false;
        ralrarex.android.sprite.Sprite opt = event.sprite;
        if (screenState == 21) {
            if (opt.type == 18) {
                if (event.action == 5) {
                    ret = false;
                    Particle e = board.createObject(0, opt.x, opt.y,
                            opt.value == 16 ? 2 : 3, opt);
                    int delta;
                    if (opt.value == 16) {
                        e.velocityX = -10.0F;
                        changed = true;
                        delta = -1;
                    } else {
                        changed = true;
                        e.velocityX = 10.0F;
                        delta = 1;
                    }
                    tabIndex = (tabIndex + delta + 3) % 3;
                    // 清零
                    scrollOffset = 0;
                    cursor = 0;
                    ralrarex.android.sprite.Sprite guildMainOption = board.findOption(
                            3, 0x50000 | tabIndex);
                    if (guildMainOption != null) {
                        board.createObject(1,
                                guildMainOption.x,
                                guildMainOption.y, -1, guildMainOption);
                    }

                }
            } else if (opt.type == 3) {
                if ((opt.value & 0xFFFF0000) == 0x50000) {
                    ret = false;
                    int val = (event.action == 1 || event.action == 2)
                            ? ((opt.value & 0xFFFF) - tabIndex)
                            : 0;
                    if (val != 0) {
                        changed = true;
                        tabIndex = (tabIndex + val + 3) % 3;
                        // 清零
                        scrollOffset = 0;
                        cursor = 0;
                        ralrarex.android.sprite.Sprite guildMainOption = board.findOption(
                                3, 0x50000 | tabIndex);
                        if (guildMainOption != null) {
                            board.createObject(1,
                                    guildMainOption.x,
                                    guildMainOption.y, -1, guildMainOption);
                        }
                    }
                }
            }

            if (category != cursor || changed) {
                showEventResult(
                        cursor < itemLists[tabIndex].size()
                                ? ((Integer) itemLists[tabIndex]
                                        .elementAt(cursor))
                                        .intValue()
                                : -99);
            }
        }
        return ret;
    }

    @Override
    public final void setOption(int attr, int value) {
        switch ((attr) & 0xFFFF0000) {
            case 0x20000: {
                cursor = value;
            }
                break;
            case 0x40000: {
                scrollOffset = value;
            }
                break;
            case 0x50000: {
                tabIndex = value;
            }
                break;
            case 0xc0000: {
                confirmState = value;
            }
                break;
            default: {
                super.setOption(attr & 0xFFFF0000, value);
            }
                break;
        }
    }

    public final void drawPanel(Canvas graphics, int width, int height) {
        BoardScene
                .drawTileSpriteAt(
                        graphics,
                        120 - width / 2 + 16
                                - animFrame % 16 / 8 * 3,
                        120 - height / 2 + 19,
                        mainGame.sprites.values[3], 3, 16);
        BoardScene.drawTileSpriteAt(
                graphics,
                120 + width / 2 - 16
                        + animFrame % 16 / 8 * 3,
                120 - height / 2 + 19,
                mainGame.sprites.values[3], 0, 18);
    }

   @Override
   public final boolean update() {
      this.currentStep = "update()";
      // Wrapping at Integer.MAX_VALUE keeps the counter non-negative, so a long-lived form never
      // sees a negative frame number.
      this.animFrame = (this.animFrame + 1) % Integer.MAX_VALUE;
      this.frame = (this.frame + 1) % Integer.MAX_VALUE;
      FrameLimiter limiter = FrameLimiter.getInstance();
      this.active = false;
      // While actionCount is above zero the form only refreshes and counts down. It returns before
      // any input is read, so pending input waits until the count reaches zero.
      if (this.actionCount > 0) {
         controller.refresh();
         --this.actionCount;
         if (this.actionCount > 0) {
            return true;
         }
      }

      if (this.confirmState > 0) {
         this.confirmState--;
         if (this.confirmState == 0) {
            controller.refresh();
         }
      }

      this.tickCount = (this.tickCount + 1) % Integer.MAX_VALUE;
      // A sound queued in pendingSound plays one frame later and is then cleared to -1, so it plays at
      // most once.
      if (this.pendingSound != -1) {
         this.gameState.playSound(this.pendingSound);
      }

      this.pendingSound = -1;
      // These three panel buttons are reset every frame, before any mode runs, so their state
      // never carries over from the previous frame.
      this.gameState.panel.buttons[22].reset();
      this.gameState.panel.buttons[21].reset();
      this.gameState.panel.buttons[23].reset();
      // Modes 1, 2 and 19 only move the cursor over the labels (handled at the end)
      if (this.screenState != 1 && this.screenState != 19 && this.screenState != 2) {
         if (this.screenState == 3) {
            if (this.nextPanel != null) {
               // A result of -1 from the child panel makes this frame end early.
               int result = this.nextPanel.choice;
               this.nextPanel = null;
               if (result == -1) {
                  return MainGame.openPendingForms();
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
                     return this.onOption(new Action(4, menuX + this.offsetX, this.offsetY + this.cursor * 28));
                  }

                  if (id == 2) {
                     return this.onOption(new Action(7, menuX + this.offsetX, this.offsetY + this.cursor * 28));
                  }

                  if (id == 4) {
                     return this.onOption(new Action(83));
                  }

                  if (id == 3) {
                     this.session.sortParty();
                     this.session.refreshForgeList();
                     return this.onOption(new Action(41));
                  }

                  if (id == 5) {
                     return this.onOption(new Action(9, menuX + this.offsetX, this.offsetY + this.cursor * 28));
                  }

                  if (id == 6) {
                     return this.onOption(new Action(10, menuX + this.offsetX, this.offsetY + this.cursor * 28));
                  }
               }

               return MainGame.openPendingForms();
            }

            if (MainGame.checkFlag(3)) {
               limiter.finish();
               return this.onOption(new Action(14));
            }

            if (MainGame.checkFlag(5)) {
               DialogHelper.show(PathNormalizer.mode);
            }
         } else if (this.screenState == 4) {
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
                  return MainGame.openPendingForms();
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

               return MainGame.openPendingForms();
            }
         } else if (this.screenState == 7) {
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

               return MainGame.openPendingForms();
            }
         } else if (this.screenState == 5) {
            int[] selection = this.currentShape();
            if (selection != null) {
               if (selection[0] == 13) {
                  this.session.refreshForgeList();
                  this.onOption(new Action(41));
               }

               return MainGame.openPendingForms();
            }
         } else if (this.screenState == 8) {
            if (this.nextPanel != null) {
               if (this.nextPanel.choice == 0) {
                  limiter.finish();
               }

               this.nextPanel = null;
               return false;
            }

            if (this.currentShape() != null) {
               return MainGame.openPendingForms();
            }
         } else if (this.screenState == 9) {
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

               return MainGame.openPendingForms();
            }
         } else if (this.screenState == 10) {
            if (this.nextPanel != null) {
               if (this.nextPanel.choice == 0) {
                  // hoverIndex 99 on the child panel keeps the app running and shows the ending
                  // dialog instead.
                  if (this.nextPanel.hoverIndex != 99) {
                     return controller.markAllDone();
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
                     return controller.switchTo(this.gameState.titleScreen);
                  }
               }

               return MainGame.openPendingForms();
            }

            if (MainGame.checkFlag(5)) {
               DialogHelper.show(PathNormalizer.mode);
            }
         } else if (this.screenState == 20) {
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
         } else if (this.screenState == 0) {
            this.dialogWindow.update();
            if (KeyInput.isDown(FLAG_CONFIRM)) {
               if (this.dialogWindow.isComplete()) {
                  this.index++;
                  // When the lines run out, nextStage chains to the next stage text. Its entry is
                  // tab-separated: field 1 is the next index and the rest are the lines. -1 ends
                  // the chain.
                  if (this.index < this.pageTexts.length) {
                     this.dialogWindow.setText(this.pageTexts[this.index]);
                  } else {
                     if (this.nextStage == -1) {
                        return limiter.finish();
                     }

                     String entry = MainGame.talkMessages[this.nextStage];
                     String[] parts = StringCodec.split(this.dialogText != null ? StringCodec.join(entry, this.dialogText) : entry, "\t");
                     this.nextStage = Integer.parseInt(parts[1]);
                     this.pageTexts = new String[parts.length - 2];
                     System.arraycopy(parts, 2, this.pageTexts, 0, parts.length - 2);
                     this.index = 0;
                     this.dialogWindow.setText(this.pageTexts[this.index]);
                  }
               } else {
                  this.dialogWindow.showAll();
               }
            }
         } else if (this.screenState == 11) {
            int kind = this.itemIds[this.tabIndex];
            // The sound plays once, on frame 1. Its id depends on the entry kind.
            if (this.animFrame == 1) {
               if (kind == 0) {
                  this.gameState.playSound(4);
               } else if (kind == 1) {
                  this.gameState.playSound(6);
               }
            }

            if (KeyInput.isDown(FLAG_CONFIRM)) {
               // The first confirm skips to frame 40. A later confirm closes the form.
               if (this.animFrame < 40) {
                  this.animFrame = 40;
               } else if (this.animFrame >= 40) {
                  limiter.finish();
               }
            } else if (MainGame.checkFlag(2)) {
               limiter.finish();
            }
         } else if (this.screenState == 12) {
            this.animFrame = (this.animFrame + 1) % 20;
            if (this.isCjkLocale()) {
               if (KeyInput.wasPressed(131072)) {
                  this.cursor = (this.cursor - 1 + OPTION_LABELS.length) % OPTION_LABELS.length;
               }

               if (KeyInput.wasPressed(524288)) {
                  this.cursor = (this.cursor + 1) % OPTION_LABELS.length;
               }

               int current = getOption(OPTION_KEYS[this.cursor], 0);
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
                        next = this.application.getResources().getConfiguration().orientation;
                     }
                  }

                  setOption(OPTION_KEYS[this.cursor], next);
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

               int stored = getOption(ALT_OPTION_KEYS[this.cursor], 0);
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
                        next = this.application.getResources().getConfiguration().orientation;
                     }
                  }

                  setOption(ALT_OPTION_KEYS[this.cursor], next);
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
         } else if (this.screenState == 13) {
            int previous = this.tabIndex;
            // The help pages have one extra position past the last text. Nothing is loaded there,
            // so the window keeps the previous text.
            int count = this.gameState.helpTexts.length + 1;
            if (KeyInput.isDown(FLAG_CONFIRM) || KeyInput.wasPressed(262144)) {
               this.tabIndex = (this.tabIndex + 1) % count;
            }

            if (KeyInput.wasPressed(65536)) {
               this.tabIndex = (this.tabIndex - 1 + count) % count;
            }

            if (previous != this.tabIndex && this.tabIndex != count - 1) {
               this.dialogWindow.setText(this.gameState.helpTexts[this.tabIndex]);
               this.dialogWindow.showAll();
            }

            if (MainGame.checkFlag(2)) {
               return limiter.finish();
            }
         } else if (this.screenState == 14) {
            // Step 1 gives one frame before saving, so the screen can draw first.
            if (this.saveStep == 0) {
               this.saveStep = 1;
            } else if (this.saveStep == 1) {
               try {
                  this.gameState.saveGame();
                  this.caption = "\u6e38\u620f\u4fdd\u5b58\u5b8c\u6bd5";
               } catch (Exception e1) {
                  this.caption = formatTextWith("\u4fdd\u5b58\u5931\u8d25\u3010<0>\u3011", this.gameState.saveLabel) + e1;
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
                  return limiter.finish();
               }
            }
         } else if (this.screenState == 15) {
            this.animFrame = (this.animFrame + 1) % 20;
            if (KeyInput.wasPressed(65536)) {
               // Adding itemCount keeps the index non-negative. Confirm steps forward and closes the
               // form after the last item.
               this.tabIndex = (this.tabIndex - 1 + this.itemCount) % this.itemCount;
            }

            if (KeyInput.wasPressed(262144)) {
               this.tabIndex = (this.tabIndex + 1 + this.itemCount) % this.itemCount;
            }

            if (KeyInput.isDown(FLAG_CONFIRM)) {
               this.tabIndex++;
               if (this.tabIndex >= this.itemCount) {
                  return limiter.finish();
               }
            }

            if (MainGame.checkFlag(2)) {
               return limiter.finish();
            }
         } else if (this.screenState == 16) {
            // category acts as a frame countdown. The form closes when it reaches zero.
            this.category--;
            if (this.category <= 0) {
               return limiter.finish();
            }
         } else if (this.screenState == 17) {
            this.party();
         } else if (this.screenState == 21) {
            controller.refresh();
            if (this.animFrame >= 3) {
               // The selected id is read before the cursor moves and again after it moves.
               // previewItem then runs only when the id under the cursor actually changes. -99
               // marks a cursor past the end of the list.
               int previousId = this.cursor < this.itemLists[this.tabIndex].size() ? ((Integer) this.itemLists[this.tabIndex].elementAt(this.cursor)).intValue() : -99;
               // The cursor always cycles over at least five rows (0..4), even when the tab holds
               // fewer items. Rows past the list end read as -99 and cannot be bought. Example: a
               // tab with 2 items still wraps at 4, while one with 8 items wraps at 7.
               int last = 4;
               if (this.itemLists[this.tabIndex].size() - 1 > 4) {
                  last = this.itemLists[this.tabIndex].size() - 1;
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
                  this.scrollOffset = this.cursor % last;
               } else if (this.cursor == last + 1) {
                  this.cursor = 0;
                  this.scrollOffset = 0;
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
                  this.tabIndex = (direction + this.tabIndex + 3) % 3;
                  this.scrollOffset = 0;
                  this.cursor = 0;
               }

               int position = this.cursor;
               // This keeps a five-row window around the cursor. Example: with the cursor at 7 and
               // the scroll at 2, the scroll moves to 3 so rows 3..7 are shown.
               if (position >= this.scrollOffset + 5) {
                  this.scrollOffset = position - 4;
               }

               if (position < this.scrollOffset) {
                  this.scrollOffset = position;
               }

               int selectedId;
               if (this.cursor < this.itemLists[this.tabIndex].size()) {
                  selectedId = (Integer) this.itemLists[this.tabIndex].elementAt(this.cursor);
               } else {
                  selectedId = -99;
               }

               if (previousId != selectedId) {
                  this.showCardMessage(selectedId);
               }

               if (KeyInput.isDown(FLAG_CONFIRM)) {
                  if (this.cursor < this.itemLists[this.tabIndex].size()) {
                     int price;
                     // -1 and -2 are special entries with fixed prices of 0 and 300. Any other id
                     // indexes gameState.resources.
                     if (selectedId == -1) {
                        price = 0;
                     } else if (selectedId == -2) {
                        price = 300;
                     } else {
                        price = this.gameState.tenants[selectedId].getPrice();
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
                        controller.switchTo(this.gameState.sessionState);
                        // Only entry -1 scrolls the session view after opening it. The target uses
                        // the first main column offset and a column chosen by regionOffsets.
                        this.gameState.sessionState.scrollTo(MainGame.columnOffsetsMain[0], MainGame.columnOffsetsMain[GameForm.regionOffsets[1][1]]);
                     } else if (selectedId == -2) {
                        Card2.setPlacementMode(6);
                        this.gameState.sessionState.setMode(1);
                        controller.switchTo(this.gameState.sessionState);
                     } else {
                        Card2 card = this.gameState.tenants[selectedId];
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
                        controller.switchTo(this.gameState.sessionState);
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
                  Card2 card = this.gameState.tenants[selectedId];
                  Action detail = new Action(74);
                  detail.category = 1;
                  detail.facility = card;
                  this.onOption(detail);
               }
            }
         } else if (this.screenState == 22) {
            int size = this.entries.size();
            if (KeyInput.wasPressed(131072)) {
               this.cursor = (this.cursor - 1 + size) % size;
            }

            if (KeyInput.wasPressed(524288)) {
               this.cursor = (this.cursor + 1) % size;
            }

            if (this.scrollOffset > this.cursor) {
               this.scrollOffset = this.cursor;
            }

            if (this.scrollOffset + 5 <= this.cursor) {
               this.scrollOffset = this.cursor - 5 + 1;
            }

            if (KeyInput.isDown(FLAG_CONFIRM)) {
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
               controller.switchTo(this.gameState.sessionState);
            }
         } else if (this.screenState == 23) {
            if (KeyInput.wasPressed(65536)) {
               this.cursor = (this.cursor - 1 + 2) % 2;
            }

            if (KeyInput.wasPressed(262144)) {
               this.cursor = (this.cursor + 1) % 2;
            }

            if (KeyInput.isDown(FLAG_CONFIRM)) {
               Enemy target = this.player;
               Facility info = target.getFacility();
               // The cost is checked before any money is spent. A form that cannot be afforded
               // leaves the state unchanged.
               if (!this.gameState.canAfford(info.workers)) {
                  this.gameState.showMessage(11, null, null);
                  return false;
               }

               this.gameState.spend(info.workers, 4);
               this.gameState.sessionState.setMode(0);
               Action next = new Action(24);
               next.player = target;
               this.onOption(next);
               this.goBack();
            } else if (MainGame.checkFlag(2)) {
               this.goBack();
            }
         } else if (this.screenState == 24) {
            boolean fast = KeyInput.isHeld(FLAG_CONFIRM);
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
                  // columnCount and flashTimer are static, so this roll state is shared by every form. The
                  // first arrival starts a ten-frame display timer.
                  if (columnCount == 0) {
                     columnCount++;
                     flashTimer = 10;
                  }
               }
            }

            if (flashTimer > 0) {
               flashTimer--;
               if (fast) {
                  flashTimer--;
               }

               // When the timer runs out, the oldest shown hero is dropped only if another is
               // waiting behind it. The timer restarts while more than one remains, so the last
               // hero stays on screen.
               if (flashTimer <= 0) {
                  if (this.activeEntries.size() > 1) {
                     this.activeEntries.removeElementAt(0);
                     columnCount++;
                  }

                  if (this.activeEntries.size() > 1) {
                     flashTimer = 10;
                  }
               }
            } else if (this.activeEntries.size() > 1) {
               flashTimer = 10;
            }

            // Once pageOffset frames have passed, the party is rebuilt from every entry in
            // order, including heroes whose countdown never finished. columnCount is passed as the count
            // shown in the message.
            if (this.animFrame >= pageOffset) {
               if (!this.gameState.isMessageSeen(9)) {
                  this.gameState.showMessage(9, "" + columnCount, null);
               } else {
                  this.gameState.showMessage(8, "" + columnCount, null);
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
         } else if (this.screenState != 25 && this.screenState != 26) {
            if (this.screenState == 27) {
               int size = this.entries.size();
               if (KeyInput.wasPressed(131072)) {
                  this.cursor = (this.cursor - 1 + size) % size;
               }

               if (KeyInput.wasPressed(524288)) {
                  this.cursor = (this.cursor + 1) % size;
               }

               if (KeyInput.wasPressed(65536)) {
                  this.tabIndex = (this.tabIndex - 1 + 2) % 2;
               }

               if (KeyInput.wasPressed(262144)) {
                  this.tabIndex = (this.tabIndex + 1) % 2;
               }

               if (this.scrollOffset > this.cursor) {
                  this.scrollOffset = this.cursor;
               }

               if (this.scrollOffset + 5 <= this.cursor) {
                  this.scrollOffset = this.cursor - 5 + 1;
               }

               if (KeyInput.isDown(FLAG_CONFIRM)) {
                  int heroId = (Integer) this.entries.elementAt(this.cursor);
                  Hero hero = this.gameState.heroes[heroId];
                  // Hiring spends the cost, resets the hero and marks it with flag 2 before the
                  // notice opens. choice 0 tells the parent that a hero was added.
                  if (!this.gameState.canAfford(hero.power)) {
                     this.gameState.showMessage(11, null, null);
                     return false;
                  }

                  this.gameState.spend(hero.power, 4);
                  hero.reset();
                  this.session.partyIds.addElement(new Integer(heroId));
                  hero.flags = BitFlags.setFlag(hero.flags, 2);
                  Action notice = this.gameState.showMessage(64, null, null);
                  notice.dataMode = 1;
                  notice.count = heroId;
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
            } else if (this.screenState == 28) {
               if (KeyInput.wasPressed(65536)) {
                  this.cursor = (this.cursor - 1 + 2) % 2;
               }

               if (KeyInput.wasPressed(262144)) {
                  this.cursor = (this.cursor + 1) % 2;
               }

               // After the player confirms departure (bagSlots 1), the animation runs five frames
               // per tick until it reaches the second-to-last step. It then continues at normal
               // speed.
               if (this.bagSlots == 1 && this.animFrame < DEPART_STEPS[DEPART_STEPS.length - 2]) {
                  this.animFrame += 5;
               }

               // The mission starts only when the last departure step is reached. At that point
               // every hero loses flag 2 and only the current party members get it back with
               // status 0.
               if (this.tabIndex == 1 && this.animFrame >= DEPART_STEPS[DEPART_STEPS.length - 1]) {
                  Enemy target = this.player;
                  Facility info = target.getFacility();
                  controller.switchTo(this.gameState.sessionState);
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

               if (KeyInput.isDown(FLAG_CONFIRM)) {
                  if (this.tabIndex == 0) {
                     if (this.cursor != 0) {
                        return this.goBack();
                     }

                     this.tabIndex = 1;
                     this.animFrame = 0;
                  } else if (this.tabIndex == 1 && this.animFrame >= DEPART_STEPS[1]) {
                     this.bagSlots = 1;
                  }
               } else if (MainGame.checkFlag(2) && this.tabIndex == 0) {
                  return this.goBack();
               }
            } else if (this.screenState == 29) {
               if (!KeyInput.isDown(FLAG_CONFIRM) && !MainGame.checkFlag(2)) {
                  return true;
               }

               this.goBack();
            } else if (this.screenState == 30) {
               if (this.animFrame == 1 && this.tabIndex == 0) {
                  this.gameState.playSound(4);
               }

               if (!KeyInput.isDown(FLAG_CONFIRM) && !MainGame.checkFlag(2)) {
                  return true;
               }

               if (this.animFrame < 40) {
                  this.animFrame = 40;
               } else if (this.tabIndex == 0) {
                  this.tabIndex = 1;
                  this.animFrame = 0;
               } else {
                  this.goBack();
               }
            } else if (this.screenState == 31) {
               int size = this.entries.size();
               if (KeyInput.wasPressed(131072)) {
                  this.cursor = (this.cursor - 1 + size) % size;
               }

               if (KeyInput.wasPressed(524288)) {
                  this.cursor = (this.cursor + 1) % size;
               }

               if (this.scrollOffset > this.cursor) {
                  this.scrollOffset = this.cursor;
               }

               if (this.scrollOffset + 5 <= this.cursor) {
                  this.scrollOffset = this.cursor - 5 + 1;
               }

               if (KeyInput.isDown(FLAG_CONFIRM)) {
                  this.goBack();
               } else if (MainGame.checkFlag(2)) {
                  this.goBack();
               }
            } else if (this.screenState == 32) {
               // pages is the number of possible scroll positions for a five-row window, clamped
               // by clampInt. With fewer than five entries, pages is not positive and scrolling is
               // skipped, which avoids a modulo by zero.
               int pages = MainGame.clampInt(this.entries.size() - 5 + 1, 0);
               if (pages > 0) {
                  if (KeyInput.wasPressed(131072)) {
                     this.scrollOffset = (this.scrollOffset - 1 + pages) % pages;
                  }

                  if (KeyInput.wasPressed(524288)) {
                     this.scrollOffset = (this.scrollOffset + 1) % pages;
                  }
               }

               if (KeyInput.isDown(FLAG_CONFIRM)) {
                  this.goBack();
               } else if (MainGame.checkFlag(2)) {
                  this.goBack();
               }
            } else if (this.screenState == 33) {
               if (this.tabIndex == 0) {
                  if (KeyInput.wasPressed(65536)) {
                     this.cursor = (this.cursor - 1 + 2) % 2;
                  }

                  if (KeyInput.wasPressed(262144)) {
                     this.cursor = (this.cursor + 1) % 2;
                  }
               } else if (this.tabIndex == 1 && this.animFrame >= 血范围[血范围.length - 1]) {
                  return this.goBack();
               }

               if (KeyInput.isDown(FLAG_CONFIRM)) {
                  int cost = this.category;
                  if (this.tabIndex == 0) {
                     // Affordability is checked only for option 0. Option 1 can be chosen without
                     // money.
                     if (this.cursor == 0 && !this.gameState.canAfford(cost)) {
                        this.gameState.showMessage(11, null, null);
                        return false;
                     }

                     this.choice = this.cursor;
                     this.outcome = this.cursor;
                     this.tabIndex = 1;
                     this.animFrame = 0;
                  } else {
                     this.animFrame = 血范围[血范围.length - 1];
                  }
               }
            } else if (this.screenState == 34) {
               if (KeyInput.isDown(FLAG_CONFIRM)) {
                  return this.onOption(new Action(39));
               }

               if (MainGame.checkFlag(2)) {
                  return this.goBack();
               }
            } else if (this.screenState != 40 && this.screenState != 35) {
               if (this.screenState == 36) {
                  if (KeyInput.wasPressed(65536)) {
                     this.tabIndex = (this.tabIndex - 1 + 2) % 2;
                  }

                  if (KeyInput.wasPressed(262144)) {
                     this.tabIndex = (this.tabIndex + 1) % 2;
                  }

                  if (KeyInput.isDown(FLAG_CONFIRM)) {
                     return this.goBack();
                  }

                  if (MainGame.checkFlag(2)) {
                     return this.goBack();
                  }
               } else if (this.screenState == 37) {
                  int size = this.entries.size();
                  if (KeyInput.wasPressed(131072)) {
                     this.cursor = (this.cursor - 1 + size) % size;
                  }

                  if (KeyInput.wasPressed(524288)) {
                     this.cursor = (this.cursor + 1) % size;
                  }

                  if (this.scrollOffset > this.cursor) {
                     this.scrollOffset = this.cursor;
                  }

                  if (this.scrollOffset + 5 <= this.cursor) {
                     this.scrollOffset = this.cursor - 5 + 1;
                  }

                  if (KeyInput.isDown(FLAG_CONFIRM)) {
                     BattleField.resetRoles();
                     this.goBack();
                  } else if (MainGame.checkFlag(2)) {
                     BattleField.resetRoles();
                     this.goBack();
                  }
               } else if (this.screenState == 38) {
                  int previous = this.tabIndex;
                  if (KeyInput.wasPressed(65536)) {
                     // Changing the catalog tab resets the cursor and the scroll. The cursor moves
                     // only when the tab has entries.
                     this.tabIndex = (this.tabIndex - 1 + this.categoryLists.length) % this.categoryLists.length;
                  }

                  if (KeyInput.wasPressed(262144)) {
                     this.tabIndex = (this.tabIndex + 1) % this.categoryLists.length;
                  }

                  if (previous != this.tabIndex) {
                     this.cursor = 0;
                     this.scrollOffset = 0;
                  }

                  int size = this.categoryLists[this.tabIndex].size();
                  if (size > 0) {
                     if (KeyInput.wasPressed(131072)) {
                        this.cursor = (this.cursor - 1 + size) % size;
                     }

                     if (KeyInput.wasPressed(524288)) {
                        this.cursor = (this.cursor + 1) % size;
                     }
                  }

                  if (this.scrollOffset > this.cursor) {
                     this.scrollOffset = this.cursor;
                  }

                  // The catalog shows four rows instead of five.
                  if (this.scrollOffset + 4 <= this.cursor) {
                     this.scrollOffset = this.cursor - 4 + 1;
                  }

                  if (KeyInput.isDown(FLAG_CONFIRM)) {
                     this.goBack();
                  } else {
                     if (MainGame.checkFlag(2)) {
                        return this.goBack();
                     }

                     if (MainGame.checkFlag(7) && size > 0) {
                        // Tab 0 holds Warrior entries, tabs 1 and 2 hold Amulet entries, and tab 3
                        // holds Charm entries. The tab number is passed on as the detail category.
                        if (this.tabIndex == 0) {
                           Warrior warrior = (Warrior) this.categoryLists[this.tabIndex].elementAt(this.cursor);
                           Action detail = new Action(73);
                           detail.category = 0;
                           detail.bagSlots = warrior.id;
                           return this.onOption(detail);
                        }

                        if (this.tabIndex == 1 || this.tabIndex == 2) {
                           Amulet amulet = (Amulet) this.categoryLists[this.tabIndex].elementAt(this.cursor);
                           Action detail = new Action(73);
                           if (this.tabIndex == 1) {
                              detail.category = 1;
                           } else {
                              detail.category = 2;
                           }

                           detail.bagSlots = amulet.id;
                           return this.onOption(detail);
                        }

                        if (this.tabIndex == 3) {
                           Charm charm = (Charm) this.categoryLists[this.tabIndex].elementAt(this.cursor);
                           Action detail = new Action(73);
                           detail.category = 3;
                           detail.bagSlots = charm.id;
                           return this.onOption(detail);
                        }
                     }
                  }
               } else if (this.screenState == 39) {
                  int size = this.entries.size();
                  if (KeyInput.wasPressed(131072)) {
                     this.cursor = (this.cursor - 1 + size) % size;
                  }

                  if (KeyInput.wasPressed(524288)) {
                     this.cursor = (this.cursor + 1) % size;
                  }

                  if (this.scrollOffset > this.cursor) {
                     this.scrollOffset = this.cursor;
                  }

                  if (this.scrollOffset + 5 <= this.cursor) {
                     this.scrollOffset = this.cursor - 5 + 1;
                  }

                  if (KeyInput.isDown(FLAG_CONFIRM)) {
                     controller.switchTo(this.gameState.sessionState);
                     BattleUnit picked = (BattleUnit) this.entries.elementAt(this.cursor);
                     this.gameState.sessionState.setMode(7);
                     this.gameState.battleView.unit = picked;
                     this.gameState.battleView.setMode(0);
                  } else if (MainGame.checkFlag(2)) {
                     return this.goBack();
                  }
               } else if (this.screenState == 41) {
                  if (KeyInput.wasPressed(65536)) {
                     this.cursor = (this.cursor - 1 + 2) % 2;
                  }

                  if (KeyInput.wasPressed(262144)) {
                     this.cursor = (this.cursor + 1) % 2;
                  }

                  if (KeyInput.isDown(FLAG_CONFIRM)) {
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
               } else if (this.screenState == 42) {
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

                  if (this.scrollOffset > this.cursor) {
                     this.scrollOffset = this.cursor;
                  }

                  if (this.scrollOffset + 5 <= this.cursor) {
                     this.scrollOffset = this.cursor - 5 + 1;
                  }

                  if (KeyInput.isDown(FLAG_CONFIRM)) {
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

                     if (this.scrollOffset > this.cursor) {
                        this.scrollOffset = this.cursor;
                     }

                     if (this.scrollOffset + 5 <= this.cursor) {
                        this.scrollOffset = this.cursor - 5 + 1;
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
               } else if (this.screenState == 43) {
                  int size = this.entries.size();
                  if (KeyInput.wasPressed(131072)) {
                     this.cursor = (this.cursor - 1 + size) % size;
                  }

                  if (KeyInput.wasPressed(524288)) {
                     this.cursor = (this.cursor + 1) % size;
                  }

                  if (this.scrollOffset > this.cursor) {
                     this.scrollOffset = this.cursor;
                  }

                  if (this.scrollOffset + 5 <= this.cursor) {
                     this.scrollOffset = this.cursor - 5 + 1;
                  }

                  if (KeyInput.wasPressed(65536)) {
                     this.tabIndex = (this.tabIndex - 1 + 2) % 2;
                  }

                  if (KeyInput.wasPressed(262144)) {
                     this.tabIndex = (this.tabIndex + 1) % 2;
                  }

                  if (KeyInput.isDown(FLAG_CONFIRM)) {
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
                              Card2 card = this.gameState.tenants[itemIndex];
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
               } else if (this.screenState == 44) {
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

                  if (KeyInput.isDown(FLAG_CONFIRM)) {
                     if (this.animFrame >= 血坐标[血坐标.length - 1]) {
                        this.session.revealRecipe();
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
                     this.session.revealRecipe();
                     this.goBack();
                  }
               } else if (this.screenState == 45) {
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

                  if (KeyInput.isDown(FLAG_CONFIRM)) {
                     // The first confirm jumps to the second-to-last message step. Confirm closes
                     // the form only after the last step.
                     if (this.animFrame < 消息坐标[消息坐标.length - 2]) {
                        this.animFrame = 消息坐标[消息坐标.length - 2];
                     } else if (this.animFrame >= 消息坐标[消息坐标.length - 1]) {
                        this.session.revealRecipe();
                        this.goBack();
                     }
                  }
               } else {
                  if (this.screenState != 46 && this.screenState != 47) {
                     // Every mode not matched above is handled here.
                     return this.updatePanel();
                  }

                  if (KeyInput.isDown(FLAG_CONFIRM)) {
                     if (this.screenState == 46) {
                        // Confirm is ignored for the first six frames, so a key press carried over
                        // from the previous screen cannot trigger the action.
                        if (this.animFrame > 6) {
                           this.eventData.use();
                           return this.goBack();
                        }
                     } else if (this.screenState == 47 && this.animFrame > 6) {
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
                           Card2 card = this.gameState.tenants[itemIndex];
                           Action view = new Action(93);
                           view.currentPage = 3;
                           view.amount = card.id;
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

               if (this.scrollOffset > this.cursor) {
                  this.scrollOffset = this.cursor;
               }

               if (this.scrollOffset + 5 <= this.cursor) {
                  this.scrollOffset = this.cursor - 5 + 1;
               }

               // Mode 35 has four tabs and mode 40 has three. The modulo keeps tabIndex inside
               // that count.
               int tabCount = 3;
               if (this.screenState == 35) {
                  tabCount = 4;
               }

               if (KeyInput.wasPressed(65536)) {
                  this.tabIndex = (this.tabIndex - 1 + tabCount) % tabCount;
               }

               if (KeyInput.wasPressed(262144)) {
                  this.tabIndex = (this.tabIndex + 1) % tabCount;
               }

               if (KeyInput.isDown(FLAG_CONFIRM)) {
                  Hero hero = (Hero) this.entries.elementAt(this.cursor);
                  // All entries lose their new mark on confirm or cancel, not only the selected
                  // one.
                  for (int j = 0; j < this.entries.size(); j++) {
                     ((Hero) this.entries.elementAt(j)).isNew = false;
                  }

                  if (this.screenState == 40) {
                     Action next = new Action(64);
                     next.career = hero;
                     return this.onOption(next);
                  }

                  if (this.screenState == 35) {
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

            if (this.scrollOffset > this.cursor) {
               this.scrollOffset = this.cursor;
            }

            if (this.scrollOffset + 5 <= this.cursor) {
               this.scrollOffset = this.cursor - 5 + 1;
            }

            boolean confirm = KeyInput.isDown(FLAG_CONFIRM);
            boolean cancel = MainGame.checkFlag(2);
            // Flag 12 starts departure from any row, without going through a member.
            boolean depart = MainGame.checkFlag(12);
            if (confirm) {
               // Rows below partyIds.size() are members. The row at size is the add-member row.
               if (this.cursor < this.session.partyIds.size()) {
                  if (this.screenState == 26) {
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
      } else if (KeyInput.isDown(FLAG_CONFIRM)) {
         this.choice = this.cursor;
         limiter.finish();
         if (this.screenState == 19 && this.choice == 0) {
            DialogHelper.show(MainGame.游戏大结束);
         }
      } else if (MainGame.checkFlag(2)) {
         limiter.finish();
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
      return this.screenState == 3 || this.screenState == 4 || this.screenState == 5 || this.screenState == 7 || this.screenState == 10 || this.screenState == 20 || this.screenState == 9 || this.screenState == 8;
   }

   @Override
   public final String toString() {
      // currentStep records the last method entered, which helps identify the form in logs.
      return "SubForm:" + this.screenState + "," + this.currentStep + "," + this.drawStep;
   }


    private boolean popPanel() {
        return close();
    }

    private boolean goBack() {
        return close();
    }

    private boolean finish() {
        return close();
    }

    private static void drawLabel(Canvas canvas, String text, int y, boolean enable, boolean withMarker) {
        drawHeaderRow(canvas, text, y, enable, withMarker);
    }

    private static void drawTitledText(Canvas canvas, String text, int x, int y, boolean enable, boolean withMarker) {
        drawLabel(canvas, text, x, y, enable, withMarker);
    }

    private static void drawButton(Canvas canvas, String text, int y, boolean enable, boolean withMarker) {
        drawHeaderRow(canvas, text, y, enable, withMarker);
    }

    private static void drawButton(Canvas canvas, String text, int x, int y, boolean enable, boolean withMarker, int mode) {
        drawLabel(canvas, text, x, y, enable, withMarker, mode);
    }

    private static void drawChoice(Canvas canvas, String text, int x, int y, boolean enable, boolean withMarker, int mode) {
        drawLabel(canvas, text, x, y, enable, withMarker, mode);
    }

    private static void drawButtonWithHandler(Canvas canvas, String text, int x, int y, boolean enable, boolean withMarker, int mode, SpriteHint hint) {
        drawLabel(canvas, text, x, y, enable, withMarker, mode, hint);
    }

    private static void drawSprite(Canvas canvas, int x, int y, int type, int state, int frame, int tick) {
        drawCharacter(canvas, x, y, type, state, frame, tick);
    }

    private static void drawSlot(Canvas canvas, int x, int y) {
        drawBox(canvas, x, y);
    }

    private static void drawSlotFrame(Canvas canvas, int x, int y) {
        drawBox(canvas, x, y);
    }

    private static void drawIcon(Canvas canvas, int x, int y, int id) {
        drawClippedIcon(canvas, x, y, id);
    }

    private static void drawJobIcon(Canvas canvas, int x, int y, int id) {
        drawClippedIcon(canvas, x, y, id);
    }

    private static void drawFace(Canvas canvas, int x, int y, int id) {
        drawClippedIcon(canvas, x, y, id);
    }

    /** A character's face at (x, y), as BattleUnit draws it. */
    public static void drawPortrait(Canvas canvas, int x, int y, int id) {
        drawClippedIcon(canvas, x, y, id);
    }

    private static void drawSmallIcon(Canvas canvas, int x, int y, int kind, int id) {
        drawIcon(canvas, x, y, kind, id);
    }

    private static void drawSymbol(Canvas canvas, int x, int y, int kind, int id) {
        drawIcon(canvas, x, y, kind, id);
    }

    private static void drawCategoryIcon(Canvas canvas, int x, int y, int kind, int id) {
        drawIcon(canvas, x, y, kind, id);
    }

    private void drawPageArrows(Canvas canvas, int width, int height) {
        drawPanel(canvas, width, height);
    }

    private void drawOverlay(Canvas canvas, int tick) {
        drawBlinkingMarker(canvas, tick);
    }

    private static void restoreFont(Canvas canvas) {
        restoreFontSize(canvas);
    }

    private static String format(String text, String arg) {
        return formatTextWith(text, arg);
    }

    private static String format(String text, int arg) {
        return formatText(text, arg);
    }

    private static String formatText(String text, String arg) {
        return formatTextWith(text, arg);
    }

    private static String fillTag(String text, String arg) {
        return formatTextWith(text, arg);
    }

    private static String translateWith(String text, int arg) {
        return formatText(text, arg);
    }

    private void showEventResult(int index) {
        showCardMessage(index);
    }

    private void showMessage(String left, String right) {
        setTitle(left, right);
    }

    private void showColumns(String left, String right) {
        setTitle(left, right);
    }

    /** The view's key state. */
    private static final class KeyInput {
        static boolean isDown(int mask) {
            return DialogHelper.getInstance().isDown(mask);
        }

        static boolean wasPressed(int mask) {
            return DialogHelper.getInstance().isPressed(mask);
        }

        static boolean isHeld(int mask) {
            return DialogHelper.getInstance().isRepeated(mask);
        }

        static void reset() {
            DialogHelper.getInstance().resetInput();
        }
    }
}
