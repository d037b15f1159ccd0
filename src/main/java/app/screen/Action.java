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
import ralrarex.android.event.EventHandler;
import ralrarex.android.resource2.StringCodec;

import java.util.Vector;

import ralrarex.android.ui.MessageWindow;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Sprite;

public final class Action extends GameForm2 {
    public int actionCount;
    public Vector[] itemLists;
    public Vector entries;
    public Vector subEntries;
    public Vector[] subLists;
    public Battler battler;
    public Warrior warrior;
    public Spell spell;
    public MagicItem magicItem;
    public Amulet amulet;
    public Charm charm;
    public Skill skill;
    public Facility facility;
    
    public int periodIndex;
    public int frame;
    public int category;
    private int costOffset;
    private BattleField battleField;
    private int baseOffset;
    private int cursorX;
    private String message;
    private MessageWindow dialogWindow;
    private int[][] layout;
    private String[] choices;
    private String title;
    private int context;
    private int totalItems;
    private Action prevScreen;
    private Action subScreen;
    private Action nextScreen;
    private String caption;
    private int itemCount;
    private int[] slotIndices;
    
    public long earnings;
    public int tabIndex;
    public int bagSlots;
    public long timestamp;
    public long startTime;
    private String[] labels2;
    private int scrollOffset;
    private int lineCount;
    
    public int cooldown;
    public int selectedRow;
    public int resultCode;
    public int costLevel;
    public String[] labels;
    public int lineIndex;
    public int dataMode;
    public int count;
    public BattleUnit battleUnit;
    public Card card;
    public Enemy enemy;
    public Hero hero;
    public Tool tool;
    public Card2 card2;
    public int cursorY;
    public int rowCount;
    public int columnCount;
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
    
    public static final int[] hudWidthsCopy = new int[]{75, 75, 45, 45, 65, 45, 65, 9999};
    
    private static final int[] iconIds = {31, 31, 38};
    private static final int[] iconIdsAlt = {172, 172, 173};
    
    public static String pendingText = "";
    
    public static final String[] promptTexts = {"要买什么呢", "要卖什么呢"};
    
    private static int fontSize = 12;
    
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
    
    public Action(int i) {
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
        this.screenState = i;
        this.cursor = 0;
        this.active = true;
        this.confirmState = 200;
        BattleField.eventTick = 6;
    }
    
    public Action(int i, int i2, int i3) {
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
        this.screenState = i;
        this.offsetX = i2;
        this.offsetY = i3;
        this.cursor = 0;
        this.active = true;
        this.confirmState = 200;
        BattleField.eventTick = 6;
    }
    
    public static Action createForAction(int i) {
        // A 16 passed to the constructor becomes screenState, and the action count is stored
        // separately.
        Action scr = new Action(16);
        scr.actionCount = i;
        return scr;
    }
    
    public static Action createMessage(int i, String str) {
        return createMessage(i, str, -1, -1);
    }
    
    /**
     * Builds a message screen from a tab-separated stage string. Field 1 gives the data mode,
     * field 2 the count, field 3 the item count, and every later field is one label page. If i2 or
     * i3 is -1, the parsed mode or count is kept; any other value overrides it.
     */
    public static Action createMessage(int i, String str, int i2, int i3) {
        // If str is non-null, it is formatted into the stage template first. A null str leaves the
        // template text unchanged.
        String str2 = MainGame.stageNames[i];
        if (str != null) {
            str2 = StringCodec.format(str2, str);
        }
        // The text needs at least five fields. Fields 1 to 3 must parse as ints, or parseInt
        // throws NumberFormatException. At least one label must follow, because labels[context] is
        // shown straight away.
        String[] texts = StringCodec.split(str2, "\t", true, false);
        int mode = Integer.parseInt(texts[1]);
        int count = Integer.parseInt(texts[2]);
        if (i2 != -1) {
            mode = i2;
        }
        if (i3 != -1) {
            count = i3;
        }
        Action scr = new Action();
        scr.caption = str;
        scr.screenState = 0;
        scr.offsetX = 0;
        scr.offsetY = 0;
        scr.cursor = 0;
        scr.dataMode = mode;
        scr.count = count;
        scr.itemCount = Integer.parseInt(texts[3]);
        // Labels are fields 4 and up. For example, 7 fields give 3 labels, copied from index 4.
        scr.labels = new String[texts.length - 4];
        System.arraycopy(texts, 4, scr.labels, 0, texts.length - 4);
        // context indexes the label page being shown, so it must stay below labels.length.
        scr.context = 0;
        scr.dialogWindow = new MessageWindow(true);
        scr.dialogWindow.setSize(172.0f, 60.0f);
        // The wait time reuses defaultGold (3000), so changing defaultGold also changes how long
        // this window waits.
        scr.dialogWindow.setWaitTime(defaultGold);
        scr.dialogWindow.setTextColor(Canvas.rgb(37, 35, 54));
        scr.dialogWindow.setMargin(4);
        scr.dialogWindow.setText(scr.labels[scr.context]);
        return scr;
    }
    
    // Keeps the cursor inside the list and the five visible rows around the cursor.
    private void clampScroll(Vector v) {
        // A cursor past the end wraps to the first row instead of stopping at the last one.
        if (this.cursor >= v.size()) {
            this.cursor = 0;
        }
        if (this.baseOffset > this.cursor) {
            this.baseOffset = this.cursor;
        }
        // Scrolls down so the cursor becomes the bottom of the five visible rows. For example,
        // cursor 8 with baseOffset 2 gives 2+5<=8, so baseOffset becomes 4 and rows 4 to 8 are
        // shown.
        if (this.baseOffset + 5 <= this.cursor) {
            this.baseOffset = (this.cursor - 5) + 1;
        }
        // Short lists pin the window to the end without going negative. For example, a 7-item list
        // allows a baseOffset of at most 2. A list of 5 or fewer items always gets baseOffset 0.
        if (this.baseOffset > v.size() - 5) {
            this.baseOffset = MainGame.maxInt(v.size() - 5, 0);
            this.cursor = MainGame.clampInt(this.cursor, 0, v.size() - 1);
        }
    }
    
    
    public static void drawBox(Canvas canvas, int x, int y) {
        drawBox(canvas, x, y, Canvas.rgb(196, 236, 169), Canvas.rgb(204, 204, 204));
    }
    
    public static void drawClippedIcon(Canvas canvas, int i, int i2, int i3) {
        // The clip limits the panel to a 15x14 window at (i, i2). The panel itself is drawn offset
        // by (+8, +21), so only part of it shows. resetClip must follow, or later drawing stays
        // clipped.
        canvas.clipRect(i, i2, 15.0F, 14.0F);
        // This changes BattleField's shared cursor state before the draw, so it affects whatever
        // reads that cursor next.
        BattleField.setMainCursor(0, i3, 0, 1, 0);
        BattleField.drawPanel(canvas, i + 8, i2 + 21);
        canvas.resetClip();
    }
    
    public static void drawBox(Canvas canvas, int i, int i2, int i3, int i4) {
        canvas.setColor(i3);
        // The fill is 16x16 but the outline is 15x15, so the border's right and bottom edges land
        // on the last filled pixel instead of one pixel outside it.
        canvas.fillRect(i, i2, 16.0F, 16.0F);
        canvas.setColor(i4);
        canvas.drawRect(i, i2, 15.0F, 15.0F);
    }
    
    // Picks the sprite, image and frame for a character type (i3) in a given state (i4).
    public static void drawCharacter(Canvas canvas, int i, int i2, int i3, int i4, int i5, int i6) {
        int tmp = 0;
        int id = 0;
        int flip = 0;
        if (i3 == 0) {
            tmp = i5 + 0;
            id = 31;
            flip = 126;
        } else if (i3 == 1) {
            if (i4 == 0) {
                tmp = 0;
            } else if (i4 == 2) {
                // Alternates frame 0 and 2 every 6 ticks. For example, i6=7 gives (7%12)/6*2 = 2,
                // and i6=13 gives 0.
                tmp = ((i6 % 12) / 6) * 2;
            } else if (i4 == 1) {
                // Alternates frame 4 and 6 every 4 ticks. For example, i6=5 gives (5%8)/4*2+4 = 6.
                tmp = (((i6 % 8) / 4) * 2) + 4;
            } else if (i4 == 3) {
                tmp = 8;
            }
            tmp += i5;
            id = 31;
            flip = 172;
        } else if (i3 == 2) {
            if (i4 == 0) {
                tmp = 0;
            } else if (i4 == 2) {
                tmp = ((i6 % 12) / 6) * 2;
            } else if (i4 == 1) {
                tmp = (((i6 % 8) / 4) * 2) + 4;
            } else if (i4 == 3) {
                tmp = 8;
            }
            tmp += i5;
            id = 46;
            flip = 171;
        } else if (i3 == 3) {
            tmp = i5 + 0;
            id = 38;
            flip = 173;
        } else if (i3 == 4) {
            if (i4 == 0) {
                tmp = 0;
            } else if (i4 == 1) {
                tmp = (((i6 % 8) / 4) * 2) + 4;
            } else if (i4 == 3) {
                tmp = 2;
            } else if (i4 == 4) {
                // This is a 16-tick cycle in four 4-tick steps, which show frames 0, 8, 0 and 10
                // in turn. For example, i6=6 gives t=1 and frame 8.
                int t = (i6 % 16) / 4;
                if (t == 0 || t == 2) {
                    tmp = 0;
                } else if (t == 1) {
                    tmp = 8;
                } else if (t == 3) {
                    tmp = 10;
                }
            }
            tmp += i5;
            id = 72;
            flip = 174;
        } else if (i3 == 5 || i3 == 6) {
            // Types 5 and 6 share sprite 80 and image 93. They differ only in frame parity: type 5
            // uses odd frames 3, 5 and 7, and type 6 uses even frames 2, 4 and 6. Any other state
            // shows frame 0.
            if (i3 == 5) {
                if (i4 == 0) {
                    tmp = 3;
                } else if (i4 == 1) {
                    tmp = 5;
                } else if (i4 == 2) {
                    tmp = 7;
                } else {
                    tmp = 0;
                }
                id = 80;
                flip = 93;
            } else if (i3 == 6) {
                if (i4 == 0) {
                    tmp = 2;
                } else if (i4 == 1) {
                    tmp = 4;
                } else if (i4 == 2) {
                    tmp = 6;
                } else {
                    tmp = 0;
                }
                id = 80;
                flip = 93;
            }
        }
        MainGame game = MainGame.getInstance();
        MainGame.drawSprite(canvas, i, i2, game.resources.sprites[id], game.resources.images[flip], tmp);
    }
    
    private static void drawLabel(Canvas canvas, String text, int x) {
        drawLabel(canvas, text, x, true, true);
    }
    
    private static void drawLabel(Canvas canvas, String text, int x, int y, boolean enable, boolean b2) {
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
        if (b2) {
            Sprite id = game.resources.sprites[21];
            // The marker sprite sits 4 px left of the box edge, vertically near its middle (y+9).
            id.draw(canvas, x - (w + 16) / 2 - 4, y + 9, game.resources.images);
        }
    }
    
    private static void drawLabel(Canvas canvas, String text, int x, int y, boolean enable, boolean b2, int mode) {
        drawLabel(canvas, text, x, y, enable, b2, mode, null);
    }
    
    private static void drawLabel(Canvas canvas, String text, int x, int y, boolean enable, boolean b2, int mode, EventHandler obj) {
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
        BoardScene.drawSpriteWithHint(canvas, 3, buttonOffsets2[mode][0] + (x - (w + 16) / 2), y + buttonOffsets2[mode][1], buttonOffsets2[mode][2] + (w + 16), buttonOffsets2[mode][3] + 16, 0x020000 | mode, obj);
        canvas.setColor(colorBrown);
        canvas.drawString(text, x, y + 2, 2);
        if (b2) {
            Sprite id = game.resources.sprites[21];
            id.draw(canvas, x - (w + 16) / 2 - 4, y + 9, game.resources.images);
        }
    }
}
