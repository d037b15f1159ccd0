package app.screen;

import app.battle.BattleField;
import app.battle.BattleUnit;
import app.battle.Enemy;
import battle.MathUtil;
import app.data.Card;
import app.data.Card2;
import data.Effect;
import app.data.Facility;
import data.Hero;
import app.data.Skill;
import app.data.Warrior;
import app.game.MainGame;
import app.ui.BoardScene;
import java.util.Vector;

import ralrarex.android.form.Form;
import ralrarex.android.input.TouchArea;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.TextBox;
import ralrarex.android.util.Bits;
import ralrarex.android.util.Lang;

public final class Action extends GameForm2 {
    public static int sharedIndex;
    public static int sharedMode;
    protected static final boolean[] defaultFlags = {true, true, false, false, false};
    public static final int colorPale = Canvas.rgb(247, 253, 247);
    public static final int colorBrown = Canvas.rgb(92, 51, 31);
    public static final int colorOlive = Canvas.rgb(68, 58, 21);
    public static final int colorBlue = Canvas.rgb(0, 100, 255);
    public static final int colorOrange = Canvas.rgb(255, 153, 55);
    public static final int[] waitFrames = {40, 50};
    public static final int[] endFrames = {Action.stepFrames[Action.stepFrames.length - 1], Action.stepFrames[Action.stepFrames.length - 1] + 10};
    public static final int[] extraSizes = {};
    public static final int[] layoutSizes = {};

	public int tabIndex;
	public int cursorX;
	public Card2 facility;
    public Skill appearance;
    public Facility currentFacility;

    private int offsetX;
    private int offsetY;
    public int delay = 0;
    public int actionCount;
    public int dataMode;
    public int count;

    public int cooldown;
    public boolean active;
    public long startTime;

    private final int colorGreen = Canvas.rgb(42, 98, 4);
    private final int colorDeepGreen = Canvas.rgb(76, 126, 66);
    private final int colorNavy = Canvas.rgb(33, 36, 51);
    private final int colorScore = Canvas.rgb(99, 101, 112);
    private final int colorAlert = Canvas.rgb(210, 0, 0);

    public int selectedRow;
	public Vector[] itemLists;
	private int[] itemIds;
	public BattleUnit context;
    private int scrollOffset;

    public int animFrame;
    public int blinkFrame;

    private BattleField session;

    public long earnings;
    public long totalEarnings;

	public int screenState;

	private int drawStep;
	
	private String message;

    public Vector entries;

	private TextBox dialogWindow;
	public String caption2;
	private String caption;
	private final int[] xOffsets = {};
	private final int[] xOffsetsB = {};
	private String[] labels;
    private String[] itemNames;
    private String currentStep = "";
    private int itemCount;
    private int itemLimit;

    public int firstParam;
    public int secondParam;
    public int thirdParam;

    @Override
    public final void draw(Canvas canvas) {
        int offsetX;
        int offsetY;
        offsetX = this.offsetX;
        offsetY = this.offsetY;
        // Center the 240x240 layout on larger displays.
        if ((Display.getWidth() > 240 || Display.getHeight() > 240) && (Game.formAt(0).getId() != 9 || !isListForm())) {
            offsetX += (Display.getWidth() - 240) / 2;
            offsetY += (Display.getHeight() - 240) / 2;
        }
        canvas.translate(offsetX, offsetY);
        try {
            this.currentStep = "_draw()";
            if (!this.active && this.actionCount <= 0) {
                Game.current().getId();
                if (!isListForm()) {
                    MainGame gameState = this.gameState;
                    if (!MainGame.isCurrentForm(this)) {
                        return;
                    }
                }
                if (isListForm()) {
                    MainGame gameState = this.gameState;
                    if (!MainGame.isCurrentForm(this)) {
                        Form current = Game.current();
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
                    if (this.screenState != 14 || this.itemLimit == 2 && this.labels != null && textMetrics != null) {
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
                                if (labelIndex == this.cursorX) {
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
                    BoardScene.markSpriteDirty(4, 22, TouchArea.of(2));
                } else if (this.screenState == 4 || this.screenState == 5 || this.screenState == 7 || this.screenState == 8 || this.screenState == 9 || this.screenState == 10 || this.screenState == 20) {
                    drawEntries(canvas, 1);
                    BoardScene.markSpriteDirty(4, 22, TouchArea.of(2));
                } else if (this.screenState == 0) {
                    this.gameState.drawWindow(canvas, 202, 122, "");
                    this.gameState.drawPanel(canvas, 27, 82, 214, 159);
                    canvas.drawImage(this.gameState.commonRes.images[143], 174.0f, 169.0f);
                    canvas.setColor(colorBrown);
                    this.dialogWindow.draw(canvas, 37.0f, 100.0f);
                    boolean smallFont = false;
                    if (Lang.isSecondary()) {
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
                            if (Lang.isPrimary()) {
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
                        Card card = this.gameState.cards[this.count];
                        if (Bits.has(card.flags, 4)) {
                            drawItemIcon(canvas, 188, 188, this.count, 2);
                        } else {
                            drawItemIcon(canvas, 177, 188, this.count, 2);
                        }
                        canvas.setColor(colorBrown);
                        canvas.drawString(card.name, 84.0f, 174 + (smallFont ? 1 : 0));
                    }
                    if (Lang.isSecondary()) {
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
                    if (Lang.isPrimary()) {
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
                    int[] columns = {};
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
                    if (Lang.isPrimary()) {
                        drawInfoPrimary(canvas);
                    } else if (Lang.isSecondary()) {
                        drawInfoSecondary(canvas);
                    }
                } else if (this.screenState == 13) {
                    int shift = 0;
                    if (!Lang.isPrimary()) {
                        shift = 40;
                    }
                    if (Lang.isPrimary()) {
                        this.gameState.drawWindow(canvas, shift + 180, 166, "" + (this.tabIndex + 1) + "/" + (this.gameState.guidePages.length + 1));
                    } else if (Lang.isSecondary()) {
                        this.gameState.drawWindow(canvas, shift + 180, 166, Lang.translate("") + " " + (this.tabIndex + 1) + "/" + (this.gameState.guidePages.length + 1));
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
                    BoardScene.registerTouch(TouchArea.of(2));
                } else if (this.screenState == 15) {
                    if (Lang.isPrimary()) {
                        this.gameState.drawWindow(canvas, 194, 186, "\u5927\u5bb6\u7684\u5192\u9669\u901a\u4fe1 " + (this.tabIndex + 1) + "/" + this.itemCount);
                    } else if (Lang.isSecondary()) {
                        this.gameState.drawWindow(canvas, 194, 186, Lang.translate("\u5927\u5bb6\u7684\u5192\u9669\u901a\u4fe1") + " " + (this.tabIndex + 1) + "/" + this.itemCount);
                    }
                    canvas.drawImage(this.gameState.commonRes.images[125], 29.0f, 62.0f);
                    canvas.setColor(colorBlue);
                    if (Lang.isPrimary()) {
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
                    BoardScene.registerTouch(TouchArea.of(2));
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
                                    String unit = Lang.translate(BattleField.rankTexts[this.selectedRow][1]);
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
                    if (!Lang.isSecondary()) {
                        canvas.drawString("", 93.0f, 78.0f, 4);
                    } else {
                        canvas.drawString("", 33.0f, 78.0f, 1);
                    }
                    canvas.drawString(formatText("", MainGame.formatNumber(this.earnings)), 213.0f, 78.0f, 4);
                    canvas.setColor(colorBlue);
                    canvas.drawString("", 93.0f, 192.0f, 4);
                    canvas.drawString(formatText("", MainGame.formatNumber(this.totalEarnings)), 213.0f, 192.0f, 4);
                    BoardScene.registerTouch(TouchArea.of(2));
                } else if (this.screenState == 18) {
                } else if (this.screenState == 21) {
                    this.animFrame++;
                    if (this.animFrame > 3) {
                        this.animFrame = 3;
                    }
                    int left = (Viewport.left + Viewport.right) / 2 - 175 / 2 - canvas.getTranslateX();
                    int top = (Viewport.top + Viewport.bottom) / 2 - 208 / 2 - canvas.getTranslateY();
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
                        if (Lang.isPrimary()) {
                            canvas.drawString(tabNames[tab], tabX + 28, tabY + 3, 2);
                        } else {
                            setFontSize(canvas, 9);
                            canvas.drawString(tabNames[tab], tabX + 28, tabY + 3 + 1, 2);
                            resetFont(canvas);
                        }
                        if (BattleField.flags2[tab]) {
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
                    int cursorRow = this.cursorX - this.scrollOffset;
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
                        if (Lang.isPrimary()) {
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
                        BoardScene.addTouchArea(canvas, 11, left + 2 + 8 - 8, top + 16 + 6 + 3 + row * 37 - 3, 165, 37, this.scrollOffset + row | 0x20000, TouchArea.of(16).withMargin(10, 10, 0, 0));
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
                        BoardScene.addTouchArea(canvas, 3, left + 3 + tabArea * 57, top + 2, 54, 20, 0x50000 | tabArea, TouchArea.of().withMargin(0, 0, 30, 0));
                        ++tabArea;
                    }
                    BoardScene.drawArrowButton(canvas, 18, 37 - this.blinkFrame % 20 / 5, top + 9, this.gameState.commonRes.sprites[3], 3, 16, TouchArea.of().withMargin(40, 5, 20, 20));
                    BoardScene.drawArrowButton(canvas, 18, 200 + this.blinkFrame % 20 / 5, top + 9, this.gameState.commonRes.sprites[3], 0, 18, TouchArea.of().withMargin(5, 40, 20, 20));
                    int markerRow = this.cursorX - this.scrollOffset;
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
                        if (index == this.cursorX) {
                            canvas.setColor(colorOrange);
                            canvas.fillRect(23.0f, rowY - 2, 191.0f, 16.0f);
                        }
                        BoardScene.addTouchArea(canvas, 11, 10, rowY, 230, 16, 0x20000 | index);
                        if (enemy.active) {
                            canvas.drawImage(this.gameState.commonRes.images[147], 10.0f, rowY + 2);
                        }
                        if (index == this.cursorX) {
                            this.gameState.commonRes.sprites[21].draw(canvas, 21.0f, rowY + 8, this.gameState.commonRes.images);
                        }
                        String name = facility.getName();
                        canvas.setColor(colorBrown);
                        if (Lang.isPrimary()) {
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
                    drawFooter(canvas, "", 197, false, false);
                } else {
                    drawDefault(canvas);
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
}
