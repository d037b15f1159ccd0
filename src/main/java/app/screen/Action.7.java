package app.screen;

import app.battle.BattleField;
import app.battle.BattleUnit;
import app.battle.Battler;
import battle.MathUtil;
import app.data.Amulet;
import app.data.Card2;
import app.data.Charm;
import app.data.Facility;
import data.Hero;
import app.data.MagicItem;
import app.data.Mission;
import app.data.Skill;
import app.data.Spell;
import app.data.Tool;
import app.data.Warrior;
import app.game.MainGame;
import java.util.Vector;
import ralrarex.android.hint.Hint;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;
import ralrarex.android.util.Flags;
import ralrarex.android.util.Lang;
import ralrarex.android.util.TextFormat;
import app.ui.BoardScene;

public final class Action extends GameForm2 {
    public static int sessionCount;
    public static int bonusIndex;
    protected static final String[] optionLabels =
            {"\u753b\u9762", "\u901f\u5ea6", "BGM", "\u6548\u679c\u97f3", "\u753b\u9762\u65cb\u8f6c"};

    protected static final boolean[] settingToggles =
            {true, true, false, false, false, false};
    public static final int colorBrown = Canvas.rgb(92, 51, 31);
    public static final int colorDarkBrown = Canvas.rgb(68, 58, 21);
    public static final int colorRed = Canvas.rgb(255, 14, 1);
    public static final int colorBlue = Canvas.rgb(0, 100, 255);
    public static final int colorOrange = Canvas.rgb(255, 153, 55);
    public static final int[] FADE_OFS = {80, 110, 130};
    public static final int[] BTN_OFS = {60, 70};
    public static final int[] BAR_OFS = {60, 70, 110, 120};
    public static final int[] TITLE_OFS = {75, 75, 45, 45, 65, 45, 65, 9999};
    public static String pendingText = "";
    public Vector entries;
    public Vector[] scrollLists;
    public Spell buildingData;
    public Tool eventData;
    public int panelX;
    public int panelY;
    private BattleField session;
    private int scrollOffset;
    public long timestamp;
    public int animFrame;
    public int currentPage;
    public int category;
    public int bagSlots;
    public int screenMode;
    public int actionPoints;
    public Battler bonusInfo;
    public BattleUnit battleUnit;
    public Card2 card;
    public Skill skill;
    public Facility facility;
    public int frame;
    public int cursorX;
    public boolean active2;
    public int confirmState = 0;
    public int screenState;
    public int cursor;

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
                MagicItem mi = gameState.magicItems[tool.level];
                iconCat = 1;
                iconLevel = mi.rank;
                iconName = mi.name;
            } else if (tool.kind == 1) {
                Warrior w = gameState.warriors[tool.level];
                iconCat = 10;
                iconLevel = w.level;
                iconName = w.name;
            } else if (tool.kind == 2) {
                Amulet am = gameState.amulets[tool.level];
                iconCat = 11;
                iconLevel = am.level;
                iconName = am.name;
            } else if (tool.kind == 3) {
                Charm ch = gameState.charms[tool.level];
                iconCat = 12;
                iconLevel = ch.level;
                iconName = ch.name;
            } else if (tool.kind == 4) {
                Card2 cd = gameState.cards[tool.level];
                iconCat = 9;
                iconLevel = cd.kind;
                iconName = cd.name;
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
            if (Flags.has(buildingData.flags, 8)) {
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
            if (Lang.isAltLayout()) {
                canvas.drawString("\u8fd8\u6709", 79, 69);
                gameState.drawIconValue(canvas, 16, session.remainingEvents, 105, 68, 0, 1);
                canvas.drawString("\u6b21", 118, 69);
                canvas.drawString("\u4ef7\u683c", 162, 69);
                gameState.drawImageFrame(canvas, 190, 67, gameState.stats.sprites[44], gameState.stats.images[31], 4);
            } else {
                canvas.drawString("\u8fd8\u6709", 114, 69);
                gameState.drawIconValue(canvas, 16, session.remainingEvents, 100, 68, 0, 1);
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
                    int w1 = metrics.stringWidth("\u5192\u9669\u8005\u7684");
                    int total = metrics.stringWidth("\u4e0a\u5347")
                            + (w1 + 2 + 16 + 2 + metrics.stringWidth(Hero.STAT_NAMES[spell.cost]) + 2);
                    int x = 120 - total / 2;
                    canvas.drawString("\u5192\u9669\u8005\u7684", x, 199);
                    x += w1 + 2;
                    drawIcon(canvas, x, 197, 7, spell.cost);
                    x += 16 + 2;
                    canvas.drawRichString(formatTextWith("<co=0065FF><0></co>", Hero.STAT_NAMES[spell.cost]), x, 199, 1);
                    canvas.setColor(colorBrown);
                    canvas.drawAlignedString("\u4e0a\u5347", total / 2 + 120, 199, 4);
                }
                drawHeader(canvas);
            } else {
                canvas.setColor(colorBrown);
                canvas.drawAlignedString(spell.iconName, 120, 199, 2);
            }
            session.drawComparison(canvas, panelX, panelY);
            // confirmState 0 draws the two side arrows. Any other value draws the up and down
            // scroll sprites.
            if (confirmState == 0) {
                Hint horizontalBounce = Hint.get(2);
                Hint verticalBounce = Hint.get(2);
                BoardScene.drawSpriteWithHint(canvas, 2, 90, 48, 70, 30, 786632, horizontalBounce);
                BoardScene.drawSpriteWithHint(canvas, 2, 90, 223, 70, 30, 786632, verticalBounce);
            } else {
                Hint hintBright = Hint.get(2);
                Hint hintDim = Hint.get(2);
                BoardScene.drawTileSprite(canvas, 23, 120, 85, gameState.stats.sprites[3], 0, 17, hintBright.shift(40, 40, 45, 0));
                BoardScene.drawTileSprite(canvas, 23, 120, 200, gameState.stats.sprites[3], 1, 19, hintDim.shift(40, 40, -15, 60));
            }
            return;
        }
        if (screenState == 50) {
            session.drawOverview(canvas, animFrame, currentPage, screenMode, entries);
            BoardScene.createDefaultSprite(Hint.get(2));
            return;
        }
        if (screenState == 54) {
            gameState.drawTitleBar(canvas, 220, 168, "\u6d3b\u52a8\u7ed3\u675f");
            gameState.drawWindow(canvas, 17, 74, 219, 184);
            Spell spell = buildingData;
            // The column headings are drawn only in screenMode 0. The same mode also controls
            // whether hero names appear in the rows.
            if (screenMode == 0) {
                if (Lang.isAltLayout()) {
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
                    // pixel. drawHeader afterwards restores the font.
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
                    drawHeader(canvas);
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
            BoardScene.createDefaultSprite(Hint.get(2));
            return;
        }
        if (screenState == 59) {
            gameState.drawTitleBar(canvas, 222, 170, "\u6d3b\u52a8");
            gameState.drawWindow(canvas, 15, 139, 224, 202);
            canvas.drawImage(gameState.texts.images[9], 30, 67);
            canvas.setClip(30, 67, 180, 80);
            for (int i = 0; i < entries.size(); i++) {
                // Each figure sits 16 pixels to the right of the one before. The whole row slides
                // from x 220 to 120 over frames 0 to BTN_OFS[0].
                int ofsX = i * 16 + MathUtil.interpolateInt(animFrame, 0, BTN_OFS[0], 220, 120, true);
                Hero hero = (Hero) entries.elementAt(i);
                Skill skill = gameState.skills[hero.currentSkill];
                // Steps through four animation cells, each held for 4 frames, repeating every 16
                // frames.
                int cycle = (animFrame % 16) / 4;
                BattleField.setMainCursor(0, skill.getValue(hero), cycle, 2, animFrame);
                BattleField.drawSelectedCell(canvas, ofsX, 144, hero.getAppearance().id, cycle);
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
            BoardScene.createDefaultSprite(Hint.get(2));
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
                    if (Lang.isAltLayout()) {
                        canvas.setColor(colorBrown);
                        int w1 = metrics.stringWidth("\u5192\u9669\u8005\u4eec\u7684");
                        int total = w1 + 2 + 16 + 2 + metrics.stringWidth(Hero.STAT_NAMES[buildingData.cost]) + 2 + 12;
                        int x = 120 - total / 2;
                        canvas.drawAlignedString("\u5192\u9669\u8005\u4eec\u7684", x, 164, 1);
                        drawIcon(canvas, x + (w1 + 2), 162, 7, buildingData.cost);
                        canvas.drawString(Hero.STAT_NAMES[buildingData.cost], w1 + 2 + 16 + 2 + x, 164);
                        canvas.drawString("", total / 2 + 120 - 12, 164);
                        canvas.drawAlignedString("\u4e0a\u5347\u4e86", 120, 188, 2);
                    } else {
                        canvas.setColor(colorBrown);
                        int w1 = metrics.stringWidth("\u5192\u9669\u8005\u4eec\u7684");
                        int total = w1 + 2 + 16 + 2 + metrics.stringWidth(Hero.STAT_NAMES[buildingData.cost]) + 2
                                + metrics.stringWidth("") - 2;
                        int x = 120 - total / 2;
                        canvas.drawAlignedString("\u5192\u9669\u8005\u4eec\u7684", x, 164, 1);
                        drawIcon(canvas, x + (w1 + 2), 162, 7, buildingData.cost);
                        canvas.drawString(Hero.STAT_NAMES[buildingData.cost], w1 + 2 + 16 + 2 + x, 164);
                        canvas.drawString("", total / 2 + 120 - 12, 164);
                        canvas.drawAlignedString("\u4e0a\u5347\u4e86", 120, 188, 2);
                    }
                } else if (buildingData.target == 2) {
                    canvas.setColor(colorBrown);
                    canvas.drawAlignedString("\u8857\u9053\u7684\u4eba\u6c14", 120, 164, 2);
                    // The width of the number's digits is scaled by 10/6, which matches the wider
                    // icon digits. For example, a 12-pixel string counts as 20. This keeps the
                    // number and the suffix centred together.
                    int w1 = metrics.stringWidth("" + buildingData.rangeX) / 6 * 10 + 2
                            + metrics.stringWidth("\u4e0a\u5347\u4e86!");
                    gameState.drawIconValue(canvas, 16, buildingData.rangeX, 120 - w1 / 2, 188, 0, 1);
                    canvas.drawAlignedString("\u4e0a\u5347\u4e86!",
                            120 - w1 / 2 + metrics.stringWidth("" + buildingData.rangeX) / 6 * 10 + 2, 188, 1);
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
            int y0 = 0;
            // The two figures hop during the first 20 frames of every 30-frame cycle.
            if (animFrame >= BAR_OFS[1]) {
                // Measured from the end of the bar, so both figures hop in step with the result
                // reveal.
                int t1 = (animFrame - BAR_OFS[1]) % 30;
                if (t1 < 20) {
                    isEffect = true;
                    isSelected = true;
                    y0 = (int) MathUtil.clampedDisplacement(6.0F, 20, t1);
                }
            }
            gameState.drawImageFrame(canvas, 48, 140, gameState.stats.sprites[80], gameState.stats.images[93], isSelected ? 1 : 0);
            drawSprite(canvas, 48, 140 - y0, 5, isEffect ? 1 : 0, 0, 0);
            gameState.drawImageFrame(canvas, 192, 140, gameState.stats.sprites[80], gameState.stats.images[93], isSelected ? 1 : 0);
            drawSprite(canvas, 192, 140 - y0, 6, isEffect ? 1 : 0, 0, 0);
            BoardScene.createDefaultSprite(Hint.get(2));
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
                String t1 = Lang.get(Mission.titles[kind][0]);
                t1 = TextFormat.apply(t1, name);
                String t2 = MainGame.formatNumber((long) limit) + Mission.titles[kind][1];
                if (kind == 0) {
                    t2 = formatMoney("\uff27", (long) limit);
                } else if (kind == 3) {
                    t2 = "";
                }
                canvas.setColor(colorBlue);
                setFontSize(canvas, 11);
                canvas.drawAlignedString(t1, 26, y, 1);
                drawHeader(canvas);
                if (kind == 2) {
                    if (Lang.isAltLayout()) {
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
                    canvas.drawAlignedString(t2, 196, y, 4);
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
                if (Mission.done2[i]) {
                    canvas.setColor(colorBlue);
                    canvas.drawAlignedString("\u25cb", 208, y, 2);
                } else {
                    canvas.setColor(colorRed);
                    canvas.drawAlignedString("\u00d7", 208, y, 2);
                }
            }
            boolean canLevel = true;
            // Levelling is allowed when every condition is done, or in any case while
            // BattleField.cardBest is non-zero.
            for (boolean element : Mission.done2) {
                if ((!element && BattleField.cardBest == 0)) {
                    canLevel = false;
                    break;
                }
            }
            boolean rowHighlight = cursor == 0;
            if (canLevel) {
                // State 48 offers the level-up button, or the apply button when the conditions are
                // not met. State 49 only acknowledges.
                if (screenState == 48) {
                    drawButtonWithHandler(canvas, "\u5347\u7ea7!", 120, 197, rowHighlight, rowHighlight, 0, Hint.get().shift(0, 0, -20, 0));
                } else if (screenState == 49) {
                    drawHeaderRow(canvas, "\u4e86\u89e3", 197, rowHighlight, rowHighlight);
                }
            } else if (screenState == 48) {
                drawButtonWithHandler(canvas, "\u7533\u8bf7", 120, 197, rowHighlight, rowHighlight, 0, Hint.get().shift(0, 0, -10, 0));
            } else if (screenState == 49) {
                drawHeaderRow(canvas, "\u4e86\u89e3", 197, rowHighlight, rowHighlight);
            }
            return;
        }
        // All other states fall through to the shared dialog panel.
        drawDialogPanel(canvas);
    }
}
