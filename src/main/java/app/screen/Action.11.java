package app.screen;

import app.battle.BattleField;
import app.battle.Battler;
import app.battle.MathUtil;
import app.data.Amulet;
import app.data.Charm;
import app.data.Hero;
import app.data.MagicItem;
import app.data.Skill;
import app.data.Warrior;
import app.game.MainGame;
import app.ui.BoardScene;
import java.util.Vector;

import ralrarex.android.graphics.Textures;
import ralrarex.android.resource2.Language;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;

public final class Action extends GameForm2 {
    protected static final String[] settingNames = {"\u753b\u9762", "\u901f\u5ea6", "BGM", "\u6548\u679c\u97f3",
            "\u753b\u9762\u65cb\u8f6c"};
    protected static final String[] settingLabels = {"\u753b\u9762", "\u901f\u5ea6", "BGM", "\u6548\u679c\u97f3",
            "\u753b\u9762\u65cb\u8f6c"};
    public static final int colorBrown = Canvas.rgb(92, 51, 31);
    public static final int colorBlue = Canvas.rgb(0, 100, 255);
    public static final int[] listOffsets = {10, 40, 75};
    /**
     * Boundaries of the gift sequence. Each starts where listOffsets ends (75), so they are 75,
     * then 85, then 85 plus the last phaseLengths entry. Frames before the first value show the
     * gift animation. The next two ranges show stat-gain stages 0 and 1.
     */
    public static final int[] listWidths = {Action.listOffsets[Action.listOffsets.length - 1],
            Action.listOffsets[Action.listOffsets.length - 1] + 10,
            Action.listOffsets[Action.listOffsets.length - 1] + 10 + Action.phaseLengths[Action.phaseLengths.length - 1]};
    public static final int[] equipTimes = {26, 30, 80, 84, 110};
    /**
     * Boundaries of the job-change sequence, built the same way from the last equipTimes entry:
     * 110, then 120, then 120 plus the last phaseLengths entry.
     */
    public static final int[] equipStages = {Action.equipTimes[Action.equipTimes.length - 1],
            Action.equipTimes[Action.equipTimes.length - 1] + 10,
            Action.equipTimes[Action.equipTimes.length - 1] + 10 + Action.phaseLengths[Action.phaseLengths.length - 1]};

    public Vector entries;
    public Vector[] categoryLists;
    public MagicItem selected;
    public Warrior character;
    public Amulet equipment;
    public Charm armorSlot;
    private BattleField session;
    private int scrollOffset;
    public int animFrame;
    public int frame;
    public int category;
    public int bagSlots;
    public int tabIndex;
    public Battler bonusInfo;
    public Hero career;
    public Skill appearance;
    public int costOffset;
    public String caption2;
    public boolean confirmed;
    public int screenState;
    public int cursor;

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
            int enableOption1 = 0;
            // On tab 0 the character plays option 3 only during frames 10 to 19, the moment the
            // gift is handed over.
            if (tabIndex == 0) {
                if (animFrame >= listOffsets[0] && animFrame < listOffsets[0] + 10) {
                    enableOption1 = 3;
                }
            } else {
                enableOption1 = 0;
            }

            drawCharacter(g, 134, 139, 2, enableOption1, 1, animFrame);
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
                // caption2.
                if (selected != null && selected.element == 9) {
                    gameState.drawMessage(g, format("\u5b66\u4f1a<0>", Language.translate(MagicItem.ELEMENT_NAMES[selected.type])), 108, 90);
                } else {
                    gameState.drawMessage(g, caption2, 108, 90);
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
                giftX = MathUtil.interpolate(elapsed, 0, 20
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
                int iconY = MathUtil.interpolate(animFrame, listOffsets[1] + 5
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
            drawFaceFrame(g, 30, 67);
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
                        int riseWidth = font.stringWidth("" + bonus) / 6 * 10 + 2 + font.stringWidth("\u4e0a\u5347\u4e86!");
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
                    drawNextArrow(g);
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
}
