package app.screen;

import app.data.Card2;
import app.data.Facility;
import app.data.Hero;
import app.data.MagicItem;
import app.data.Skill;
import app.data.Soldier;
import app.data.Warrior;
import app.data.Amulet;
import app.data.Charm;
import app.battle.Battler;
import app.battle.BattleField;
import app.battle.BattleUnit;
import app.battle.MathUtil;
import app.game.MainGame;
import app.ui.BoardScene;
import java.util.Vector;
import ralrarex.android.ui.o;

public final class Action extends GameForm2 {
    public static int actionPoints;
    public static int sessionCount;
    protected static final String[] optionLabels = {
        "\u753b\u9762",
        "\u901f\u5ea6",
        "BGM",
        "\u6548\u679c\u97f3",
        "\u753b\u9762\u65cb\u8f6c"
    };
    protected static final String[][] tabOptions = {
        {
            "\u753b\u8d28\u4f18\u5148",
            "\u901f\u5ea6\u4f18\u5148"
        },
        {
            "\u9ad8\u901f",
            "\u666e\u901a"
        },
        {},
        {},
        {
            "\u81ea\u52a8",
            "\u56fa\u5b9a"
        }
    };
    protected static final int[] altOptionKeys = {
        393216,
        458752,
        524288,
        589824,
        720896
    };
    public static final int colorBrown = o.a(92, 51, 31);
    public static final int colorBlue = o.a(0, 100, 255);
    public static final int colorOrange = o.a(255, 153, 55);
    public static final int[] costs = {
        3000,
        500,
        0,
        30,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0
    };
    public static final int[] fadeSteps = {
        0,
        0,
        15,
        29,
        39,
        39,
        49
    };
    public static final int[] layoutSizes = { 75, 75, 45, 45, 65, 45, 65, 9999 };
    public static String pendingText = "";
    public Vector entries;
    public Vector activeEntries;
    public MagicItem selected;
    private BattleField session;
    private int scrollOffset;
    public int animFrame;
    public int frame;
    public int category;
    public int bagSlots;
    public String[] labels2;
    public int tabIndex;
    public int count;
    public Hero career;
    public BattleUnit context;
    public Card2 facility;
    public Skill appearance;
    public Facility armorRef;
    public int currentPage;
    public int amount;
    public int cursorX;
    public boolean confirmed;
    public int costLevel = 0;
    public int choice = -1;
    public int confirmState = 0;
    public int screenState;
    public int cursor;

    // Draws the facility info, facility upgrade, shop item and tenant selection screens;
    // any other screen state is left to drawCurrentScreen.
    private void paintScreen(o canvas) {
        canvas.h();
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
                canvas.a(colorBrown);
                // Each text block has two coordinate sets chosen by ralrarex.android.i.h.a(). The
                // other branch sets a font size before drawing and calls drawHeader afterwards;
                // keep that pairing when adding text.
                if (ralrarex.android.i.h.a()) {
                    canvas.a(facilityType.name, 41.0F, 69.0F, 1);
                } else {
                    setFontSize(canvas, 11);
                    canvas.a(facilityType.name, 41.0F, 69.0F, 1);
                    drawHeader(canvas);
                }

                if (i == 3) {
                    canvas.a(colorBlue);
                    if (ralrarex.android.i.h.a()) {
                        canvas.a("\u4ef7\u683c", 136.0F, 69.0F);
                    } else {
                        setFontSize(canvas, 10);
                        canvas.a("\u4ef7\u683c", 133.0F, 70.0F);
                        drawHeader(canvas);
                    }

                    int i2 = 0;
                    // Category 0 shows the live stat computed for the current unit and marks it
                    // once it reaches the maximum. Other categories show the base stat with no
                    // marker.
                    if (this.category == 0) {
                        i2 = facilityType.getStat(0, unit);
                        if (i2 >= facilityType.getMaxStat(0)) {
                            canvas.a(this.gameState.commonImages.a[129], 160.0F, 72.0F);
                        }
                    } else {
                        i2 = facilityType.getBaseStat(0);
                    }
                    this.gameState.drawMoney(canvas, 223, 70, (long) i2, 15);
                } else if (i == 1) {
                    canvas.a(colorBlue);
                    canvas.a("\u79cd\u7c7b", 140.0F, 69.0F);
                    this.gameState.drawNumber(canvas, 15, this.entries.size(), 214, 70, 0, 4);
                }
            } else if (this.tabIndex == 1) {
                canvas.a(colorBrown);
                canvas.a("\u8bbe\u65bd\u5956\u52b1", 27.0F, 69.0F, 1);
                canvas.a(colorBlue);
                canvas.a("\u7ef4\u62a4\u8d39", 132.0F, 69.0F);

                int i2 = facilityType.getStat(3, unit);
                this.gameState.drawMoney(canvas, 214, 70, (long) i2, 15);
            }

            if (this.tabIndex == 0) {
                // The portrait box sits at x 23 for layout 3 and at 71 otherwise. The figure is
                // drawn 49 px right of the box edge, so at 71 it lands at x 120.
                int i2 = 23;
                if ((i == 0) || (i == 1) || (i == 2) || (i == 4) || (i == 5)) {
                    i2 = 71;
                }
                canvas.a(o.a(181, 219, 166));
                canvas.d(i2, 88.0F, 97.0F, 74.0F);
                canvas.a(o.a(219, 249, 207));
                canvas.f(i2 + 1, 89.0F, 96.0F, 73.0F);
                // The slot drawing is bracketed by canvas.b(x, y, w, h) and canvas.b(); keep the
                // two calls paired.
                canvas.b(i2, 88.0F, 98.0F, 75.0F);
                int faceXoffset = i2 + 49;
                Soldier.drawSlots(canvas, faceXoffset, 125, facilityType.graphic);
                canvas.b();
                if (i == 3) {
                    canvas.a(this.gameState.commonImages.a[38], 25.0F, 151.0F);
                    if (ralrarex.android.i.h.a()) {
                        if (facilityType.level == 5) {
                            canvas.a(this.gameState.commonImages.a[129], 44.0F, 154.0F);
                        } else {
                            this.gameState.drawNumber(canvas, 12, facilityType.level, 53, 151, 0, 4);
                        }
                    } else if (facilityType.level == 5) {
                        canvas.a(this.gameState.commonImages.a[129], 46.0F, 154.0F);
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
                    int i3 = (this.animFrame % 16) / 4;
                    BattleField.setMainCursor(0, hero.getCurrentSkill().getValue(hero), i3, 1, this.animFrame);
                    BattleField.drawSelectedCell(canvas, 145, 155, hero.getWeapon().graphicId, i3);
                }
                if (i == 3) {
                    canvas.a(o.a(255, 207, 99));
                    canvas.d(123.0F, 88.0F, 90.0F, 34.0F);
                    canvas.a(o.a(255, 250, 213));
                    canvas.f(124.0F, 89.0F, 89.0F, 33.0F);
                    canvas.a(o.a(255, 207, 99));
                    canvas.d(123.0F, 124.0F, 90.0F, 38.0F);
                    canvas.a(o.a(255, 250, 213));
                    canvas.f(124.0F, 125.0F, 89.0F, 37.0F);
                    String[] info = { "\u54c1\u8d28", "\u9b45\u529b" };
                    for (int i3 = 0; i3 < info.length; i3++) {
                        int y = i3 * 15 + 93;
                        canvas.a(colorBlue);
                        if (ralrarex.android.i.h.a()) {
                            canvas.a(info[i3], 136.0F, y);
                        } else {
                            setFontSize(canvas, 8);
                            canvas.a(info[i3], 130.0F, y + 2);
                            drawHeader(canvas);
                        }

                        // Category 0 reads stats computed for the unit, category 1 reads base
                        // stats, and any other category leaves the value at 0.
                        int value = 0;
                        if (this.category == 0) {
                            if (i3 == 0) {
                                value = facilityType.getStat(1, unit);
                            } else if (i3 == 1) {
                                value = facilityType.getStat(2, unit);
                            }
                        } else if (this.category == 1) {
                            if (i3 == 0) {
                                value = facilityType.getBaseStat(1);
                            } else if (i3 == 1) {
                                value = facilityType.getBaseStat(2);
                            }
                        }
                        if (this.category == 0) {
                            int i4 = 0;
                            if (i3 == 0) {
                                i4 = facilityType.getMaxStat(1);
                            } else if (i3 == 1) {
                                i4 = facilityType.getMaxStat(2);
                            }
                            if (value >= i4)
                                canvas.a(this.gameState.commonImages.a[129], 160.0F, y + 3);
                        }
                        if (ralrarex.android.i.h.a()) {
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
                            this.gameState.commonImages.b[15].a(canvas, 200 - l * 8 - 8,
                                    y + 3, this.gameState.commonImages.a, 14);
                        }
                    }
                }
                if (i == 0) {
                    Hero hero = this.gameState.heroes[unit.targetIndex];
                    canvas.a(colorBrown);
                    canvas.a(formatTextWith("<0>\u7684\u4f4f\u5b85",
                            hero.getDisplayName()), 120.0F, 172.0F, 2);
                } else if (i == 5) {
                    canvas.a(colorBrown);
                    canvas.a("\u5192\u9669\u8005\u7684\u4f11\u606f\u5730", 120.0F, 172.0F, 2);
                } else if (i == 1) {
                    String strTmp = "";
                    if (facilityType.shopType == 1) {
                        strTmp = ralrarex.android.i.h.b("\u6b66\u5668");
                    } else if (facilityType.shopType == 4) {
                        strTmp = ralrarex.android.i.h.b("\u9632\u5177");
                    } else if (facilityType.shopType == 5) {
                        strTmp = ralrarex.android.i.h.b("\u9970\u54c1");
                    }
                    canvas.a(colorBrown);
                    canvas.a(formatTextWith("<0>\u51fa\u552e\u4e2d", strTmp), 120.0F, 172.0F, 2);
                } else if (i == 2) {
                    canvas.a(colorBrown);
                    if (this.entries.size() == 0) {
                        canvas.a("\u73b0\u5728\u6ca1\u6709\u5e0c\u671b\u5165\u4f4f\u7684\u4eba", 120.0F, 172.0F, 2);
                    } else {
                        canvas.a(formatText("\u73b0\u5728\u6709<0>\u4eba\u5e0c\u671b\u5165\u4f4f", this.entries.size()), 120.0F, 172.0F, 2);
                    }
                } else if (i == 4) {
                    if (ralrarex.android.i.h.a()) {
                        setFontSize(canvas, 11);
                        canvas.a(colorBlue);
                        canvas.a("\u4ef7\u683c", 54.0F, 172.0F);

                        canvas.a(colorBrown);
                        canvas.a("+" + formatMoney("G", (long) facilityType.effects[0]), 118.0F, 172.0F, 4);

                        canvas.a(colorBlue);
                        canvas.a("\u54c1\u8d28", 134.0F, 172.0F);

                        canvas.a(colorBrown);
                        canvas.a("+" + facilityType.effects[1], 187.0F, 172.0F, 4);

                        drawHeader(canvas);
                    } else {
                        setFontSize(canvas, 10);
                        canvas.a(colorBlue);
                        canvas.a("\u4ef7\u683c", 58.0F, 173.0F);

                        canvas.a(colorBrown);
                        canvas.a("+" + formatMoney("G", (long) facilityType.effects[0]), 108.0F, 173.0F, 4);

                        canvas.a(colorBlue);
                        canvas.a("\u54c1\u8d28", 128.0F, 173.0F);

                        canvas.a(colorBrown);
                        canvas.a("+" + facilityType.effects[1], 181.0F, 173.0F, 4);
                        drawHeader(canvas);
                    }
                } else if (i == 3) {
                    // Level 5 is treated as the cap: the label replaces the points-to-next
                    // display. Below the cap, the number shown is getNextLevelPoints() minus the
                    // current points.
                    if (facilityType.level == 5) {
                        canvas.a(colorBrown);
                        canvas.a("\u8fbe\u5230\u6700\u9ad8\u7ea7", 45.0F, 172.0F, 1);
                    } else {
                        canvas.a(colorBrown);
                        canvas.a("\u8ddd\u4e0b\u4e00\u7b49\u7ea7\u8fd8\u6709", 45.0F, 172.0F, 1);
                        this.gameState.drawNumber(canvas, 16, facilityType.getNextLevelPoints() - facilityType.points, 188, 172, 0, 4);
                        MainGame.drawSprite(canvas, 189, 175, this.gameState.commonImages.b[12], this.gameState.commonImages.a[103], 18);
                        if (ralrarex.android.i.h.b()) {
                            canvas.a(this.gameState.commonImages.a[178], 191.0F, 174.0F);
                        }
                    }
                }
            } else if (this.tabIndex == 1) {
                if (this.activeEntries.size() == 0) {
                    canvas.a(colorBrown);
                    canvas.a("\u6ca1\u6709\u5956\u52b1", 120.0F, 97.0F, 2);
                }
                // Only a window of at most 5 rows, starting at scrollOffset, is drawn. Row y is 19
                // * row + 97, so the third visible row sits at 135.
                for (int i3 = this.scrollOffset; i3 < this.activeEntries.size(); i3++) {
                    int i2 = i3 - this.scrollOffset;
                    if (i2 >= 5) {
                        break;
                    }
                    int[] info = (int[]) this.activeEntries.elementAt(i3);
                    Card2 rewardType = this.gameState.facilityTypes[info[0]];
                    int y = i2 * 19 + 97;
                    if (i3 == this.cursor) {
                        this.gameState.commonImages.b[21].a(canvas, 17.0F, y + 8, this.gameState.commonImages.a);
                    }
                    // The touch id packs 2 above bit 16 and the entry index in the low 16 bits,
                    // giving 131072 + index. An index of 65536 or more would spill into the upper
                    // part.
                    BoardScene.addTouchArea(canvas, 11, -1, y - 2, 231, 18, (2 << 16) | i3);
                    drawIcon(canvas, 26, y - 2, 9, rewardType.iconIndex);
                    canvas.a(colorBrown);
                    if (ralrarex.android.i.h.a()) {
                        // info[0] is a facility type index and info[1] is a zero-based level,
                        // shown one-based; a stored 0 displays as 1.
                        canvas.a(rewardType.name + (info[1] + 1), 44.0F, y);
                    } else {
                        setFontSize(canvas, 10);
                        canvas.a(rewardType.name + (info[1] + 1), 44.0F, y + 1);
                        drawHeader(canvas);
                    }
                    canvas.a(colorBrown);
                    if (ralrarex.android.i.h.a()) {
                        if (rewardType.kind == 2) {
                            canvas.b((new StringBuilder("<co=0065FF>")).append(ralrarex.android.i.h.b("\u4ef7\u683c")).append("</co>+").append(rewardType.effects[0]).toString(), 121.0F, y);
                            canvas.b((new StringBuilder("<co=0065FF>")).append(ralrarex.android.i.h.b("\u54c1\u8d28")).append("</co>+").append(rewardType.effects[1]).toString(), 171.0F, y);
                        } else {
                            canvas.b((new StringBuilder("<co=0065FF>")).append(ralrarex.android.i.h.b("\u9b45\u529b")).append("</co>+").append(rewardType.effects[0]).toString(), 147.0F, y);
                        }
                    } else {
                        setFontSize(canvas, 9);
                        if (rewardType.kind == 2) {
                            canvas.b((new StringBuilder("<co=0065FF>")).append(ralrarex.android.i.h.b("\u4ef7\u683c")).append("</co>+").append(rewardType.effects[0]).toString(), 130.0F, y + 2);
                            canvas.b((new StringBuilder("<co=0065FF>")).append(ralrarex.android.i.h.b("\u54c1\u8d28")).append("</co>+").append(rewardType.effects[1]).toString(), 168.0F, y + 2);
                        } else {
                            canvas.b((new StringBuilder("<co=0065FF>")).append(ralrarex.android.i.h.b("\u9b45\u529b")).append("</co>+").append(rewardType.effects[0]).toString(), 151.0F, y + 2);
                        }
                        drawHeader(canvas);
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
                        canvas.a(colorBrown);
                        canvas.a("\u4f1a\u7ed9\u5468\u56f4\u5e26\u6765\u597d\u7684\u5f71\u54cd", 120.0F, 199.0F, 2);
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
                BoardScene.createDefaultSprite(ralrarex.android.h.h.a(2));
            }
        } else if (this.screenState == 75) {
            this.gameState.drawTitle(canvas, 220, 168, "\u8bbe\u65bd\u5f3a\u5316");
            this.gameState.drawFrame(canvas, 17, 74, 219, 184);
            canvas.a(colorBrown);
            canvas.a("\u59d3\u540d", 30.0F, 69.0F);
            canvas.a("\u5269\u4f59", 185.0F, 69.0F);
            // The upgrade item list uses the same 5-row window as the reward list, with an orange
            // highlight behind the cursor row.
            for (int i = this.scrollOffset; i < this.entries.size(); i++) {
                int i2 = i - this.scrollOffset;
                if (i2 >= 5) {
                    break;
                }
                MagicItem item = (MagicItem) this.entries.elementAt(i);
                int y = i2 * 19 + 97;
                if (i == this.cursor) {
                    canvas.a(colorOrange);
                    canvas.f(23.0F, y - 2, 191.0F, 16.0F);
                }
                BoardScene.drawSpriteWithHint(canvas, 11, 23, y - 2, 191, 16, (2 << 16) | i, ralrarex.android.h.h.a(16).a(29, 29, 0, 0));

                if (i == this.cursor) {
                    this.gameState.commonImages.b[21].a(canvas, 21.0F, y + 8, this.gameState.commonImages.a);
                }

                drawIcon(canvas, 30, y - 2, 1, item.rank);

                canvas.a(colorBrown);
                canvas.a(item.name, 50.0F, y);
                int i3 = item.current;
                this.gameState.drawNumber(canvas, 12, i3, 210, y + 1, 0, 4);
            }
            MainGame.drawScrollBar(canvas, 221, 85, 110, this.entries.size() - 1, 5);

            // The entry at cursor must exist here. An empty list or a cursor outside it makes
            // elementAt throw.
            MagicItem item = (MagicItem) this.entries.elementAt(this.cursor);
            if (ralrarex.android.i.h.a()) {
                canvas.a(colorBrown);
                canvas.a("\u4ef7\u683c", 30.0F, 199.0F);
                // Price bonuses map to a 0..3 rating: 0 gives 0, anything below 50 gives 1
                // (negatives included), 50..99 gives 2 and 100 or more gives 3. For example, 75
                // rates 2.
                int price = (item.bonuses[0] == 0) ? 0 : (item.bonuses[0] < 50) ? 1 : (item.bonuses[0] < 100) ? 2 : 3;
                this.gameState.drawRating(canvas, 56, price);

                canvas.a(colorBrown);
                canvas.a("\u54c1\u8d28", 94.0F, 199.0F);
                // Quality and charm use smaller bands: 0 gives 0, below 3 gives 1, 3..5 gives 2
                // and 6 or more gives 3.
                int quality = (item.bonuses[1] == 0) ? 0 : (item.bonuses[1] < 3) ? 1 : (item.bonuses[1] < 6) ? 2 : 3;
                this.gameState.drawRating(canvas, 120, quality);

                canvas.a(colorBrown);
                canvas.a("\u9b45\u529b", 158.0F, 199.0F);
                int attract = (item.bonuses[2] == 0) ? 0 : (item.bonuses[2] < 3) ? 1 : (item.bonuses[2] < 6) ? 2 : 3;
                this.gameState.drawRating(canvas, 184, attract);
            } else {
                canvas.a(colorBrown);
                setFontSize(canvas, 8);
                canvas.a("\u4ef7\u683c", 30.0F, 201.0F);
                int price = (item.bonuses[0] == 0) ? 0 : (item.bonuses[0] < 50) ? 1 : (item.bonuses[0] < 100) ? 2 : 3;
                this.gameState.drawRating(canvas, 60, price);

                canvas.a(colorBrown);
                canvas.a("\u54c1\u8d28", 94.0F, 201.0F);
                int quality = (item.bonuses[1] == 0) ? 0 : (item.bonuses[1] < 3) ? 1 : (item.bonuses[1] < 6) ? 2 : 3;
                this.gameState.drawRating(canvas, 124, quality);

                canvas.a(colorBrown);
                canvas.a("\u9b45\u529b", 158.0F, 201.0F);
                int attract = (item.bonuses[2] == 0) ? 0 : (item.bonuses[2] < 3) ? 1 : (item.bonuses[2] < 6) ? 2 : 3;
                this.gameState.drawRating(canvas, 188, attract);
                drawHeader(canvas);
            }

            // With confirmState 0 the two side hints are drawn; any other value switches to the
            // two tile sprites with their offset hints.
            if (this.confirmState == 0) {
                ralrarex.android.h.h leftHint = ralrarex.android.h.h.a(2);
                ralrarex.android.h.h rightHint = ralrarex.android.h.h.a(2);
                BoardScene.drawSpriteWithHint(canvas, 2, 90, 48, 70, 30, 786632, leftHint);
                BoardScene.drawSpriteWithHint(canvas, 2, 90, 223, 70, 30, 786632, rightHint);
            } else {
                ralrarex.android.h.h leftHint = ralrarex.android.h.h.a(2);
                ralrarex.android.h.h rightHint = ralrarex.android.h.h.a(2);
                BoardScene.drawTileSprite(canvas, 23, 120, 85, this.gameState.commonImages.b[3], 0, 17, leftHint.a(40, 40, 45, 0));
                BoardScene.drawTileSprite(canvas, 23, 120, 200, this.gameState.commonImages.b[3], 1, 19, rightHint.a(40, 40, -15, 60));
            }

        } else if (this.screenState == 76) {
            this.gameState.drawTitle(canvas, 222, 170, "\u8bbe\u65bd\u5f3a\u5316");
            this.gameState.drawFrame(canvas, 15, 139, 224, 202);
            Card2 facilityType = this.facility;
            MagicItem item = this.selected;
            canvas.a(this.gameState.facilityImages.a[14], 30.0F, 68.0F);
            canvas.a(this.gameState.facilityImages.a[16], 77.0F, 71.0F);
            canvas.b(80.0F, 74.0F, 80.0F, 64.0F);
            Soldier.drawSlots(canvas, 120, 105, facilityType.graphic);
            canvas.b();

            Hero hero = this.gameState.heroes[0];
            Skill skill = hero.getCurrentSkill();
            // cw: animation frame, cn: pose, cx: hero x; iconX and cy place the item icon
            int iconX = 0;
            int cy = 0;
            int cw;
            int cn;
            int cx;
            // The hero's pose follows the fadeSteps thresholds. With the current table, frames
            // below 15 use pose 8 at x 198, frames 15..28 use pose 10, and from frame 29 on the
            // pose is 0, still at x 198.
            if (this.animFrame < fadeSteps[0]) {
                cw = 0;
                cn = 8;
                cx = 240;
            } else if (this.animFrame < fadeSteps[1]) {
                cw = (this.animFrame % 16) / 4;
                cx = MathUtil.interpolateInt(this.animFrame, fadeSteps[0], fadeSteps[1], 240, 198, true);
                cn = 8;
            } else if (this.animFrame < fadeSteps[2]) {
                cw = 0;
                cn = 8;
                cx = 198;
            } else if (this.animFrame < fadeSteps[3]) {
                cw = 0;
                cn = 10;
                cx = 198;
            } else if (this.animFrame >= fadeSteps[4]) {
                if (this.animFrame < fadeSteps[5]) {
                    // This cycle steps through 0..3 every 3 frames, repeating every 12.
                    cw = (this.animFrame % 12) / 3;
                    cn = 0;
                    cx = 198;
                } else {
                    cw = 0;
                    cn = 0;
                    cx = 198;
                }
            } else {
                cw = 0;
                cn = 0;
                cx = 198;
            }
            // Until fadeSteps[2] the item icon rides with the hero, bouncing by the walk frame.
            // After that, hammerTime counts frames from that point until fadeSteps[6].
            if (this.animFrame < fadeSteps[2]) {
                cy = Battler.getBounceOffset(cw) + 144;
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
                    MainGame.drawSprite(canvas, sparkX, sparkY, this.gameState.effectImages.b[6],
                            this.gameState.effectImages.a[6], sparkFrame);
                    // The sound plays only while hammerTime equals 23, so it fires once per pass
                    // as long as animFrame advances between paints.
                    if (hammerTime == 23) {
                        this.gameState.playSound(8);
                    }
                }
            }
            // The hero and item icon are drawn inside the x 30..210 band opened here and closed by
            // the canvas.b() below.
            canvas.b(30.0F, 0.0F, 180.0F, 240.0F);
            BattleField.setMainCursor(cn, skill.getValue(hero), cw, 2,
                    this.animFrame);
            BattleField.drawSelectedCell(canvas, cx, 144, -1, cw);
            // The icon is shifted by (-8, -16) from the computed point.
            iconX -= 8;
            cy -= 16;
            drawIcon(canvas, iconX, cy, 1, item.rank);
            canvas.b();
            for (int i = 0; i < Card2.statNames.length; i++) {
                int y = i * 18 + 158;
                canvas.a(colorBlue);
                if (ralrarex.android.i.h.a()) {
                    canvas.a(Card2.statNames[i], 48.0F, y);
                } else {
                    setFontSize(canvas, 9);

                    canvas.a(Card2.statNames[i], 39.0F, y + 1);
                    drawHeader(canvas);
                }
                // The displayed values come from preset row 0 rather than from the selected
                // facility. Only the maximum check uses the facility itself.
                int i2 = Card2.presetStats[0][i];
                if (i2 >= facilityType.getMaxStat(i)) {
                    canvas.a(this.gameState.commonImages.a[129], 72.0F, y + 3);
                }
                // Stat 0 is drawn as money; every other stat is drawn as a plain number.
                if (i == 0) {
                    this.gameState.drawMoney(canvas, 134, y, (long) i2, 15);
                } else {
                    this.gameState.drawNumber(canvas, 15, i2, 134, y, 0, 4);
                }
            }

            BoardScene.createDefaultSprite(ralrarex.android.h.h.a(2));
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

            BoardScene.createDefaultSprite(ralrarex.android.h.h.a(2));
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
            canvas.a(colorBrown);
            canvas.a("\u59d3\u540d", 30.0F, 69.0F);
            if (this.tabIndex == 0) {
                canvas.a("\u4ef7\u683c", 193.0F, 69.0F, 2);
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
                int i2 = i - this.scrollOffset;
                if (i2 >= 4) {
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
                int y = i2 * 24 + 98;
                if (i == this.cursor) {
                    canvas.a(colorOrange);
                }
                BoardScene.addTouchArea(canvas, 11, 1, y - 2, 233, 16, (2 << 16) | i);
                if (this.category == 1) {
                    if (weapon.marked) {
                        canvas.a(this.gameState.commonImages.a[148], 10.0F, y + 2);
                    }
                    drawIcon(canvas, 30, y - 3, 2, weapon.level);
                } else if (this.category == 4) {
                    if (armor.marked) {
                        canvas.a(this.gameState.commonImages.a[148], 10.0F, y + 2);
                    }
                    drawIcon(canvas, 30, y - 3, 3, armor.iconIndex);
                } else if (this.category == 5) {
                    if (accessory.marked) {
                        canvas.a(this.gameState.commonImages.a[148], 10.0F, y + 2);
                    }
                    drawIcon(canvas, 30, y - 3, 4, accessory.iconIndex);
                }

                if (i == this.cursor) {
                    this.gameState.commonImages.b[21].a(canvas, 19.0F, y + 8, this.gameState.commonImages.a);
                }

                canvas.a(colorBrown);
                if (ralrarex.android.i.h.a()) {
                    if (this.category == 1) {
                        canvas.a(weapon.name, 50.0F, y);
                    } else if (this.category == 4) {
                        canvas.a(armor.name, 50.0F, y);
                    } else if (this.category == 5) {
                        canvas.a(accessory.name, 50.0F, y);
                    }
                } else {
                    setFontSize(canvas, 10);
                    if (this.category == 1) {
                        canvas.a(weapon.name, 50.0F, y + 1);
                    } else if (this.category == 4) {
                        canvas.a(armor.name, 50.0F, y + 1);
                    } else if (this.category == 5) {
                        canvas.a(accessory.name, 50.0F, y + 1);
                    }
                    drawHeader(canvas);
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
            String strTmp = "";
            if (this.category == 1) {
                strTmp = ralrarex.android.i.h.b("\u6b66\u5668");
            } else if (this.category == 4) {
                strTmp = ralrarex.android.i.h.b("\u9632\u5177");
            } else if (this.category == 5) {
                strTmp = ralrarex.android.i.h.b("\u9970\u54c1");
            }
            // The entry count and the category label are joined with a tab into the single
            // argument passed here.
            drawHeaderRow(canvas, formatTextWith("<0>\u79cd\u7c7b\u7684<1>\u51fa\u552e\u4e2d",
                    (this.entries.size() + "\t") + strTmp), 197, false, false);
        } else if (this.screenState == 80) {
            this.gameState.drawTitle(canvas, 220, 168, "\u9009\u62e9\u5165\u4f4f\u8005");
            this.gameState.drawFrame(canvas, 17, 74, 219, 184);
            canvas.a(colorBrown);
            canvas.a("\u59d3\u540d", 30.0F, 69.0F);
            canvas.a("\u8d39\u7528", 192.0F, 69.0F, 2);
            for (int i = this.scrollOffset; i < this.entries.size(); i++) {
                int i2 = i - this.scrollOffset;
                if (i2 >= 5) {
                    break;
                }
                Hero hero = (Hero) this.entries.elementAt(i);
                Skill skill = this.gameState.skills[hero.currentSkill];
                int y = i2 * 19 + 97;
                if (i == this.cursor) {
                    canvas.a(colorOrange);
                    canvas.f(23.0F, y - 2, 191.0F, 16.0F);
                }
                BoardScene.drawSpriteWithHint(canvas, 11, 23, y - 2, 191, 16, (2 << 16) | i, ralrarex.android.h.h.a(16).a(29, 29, 0, 0));
                drawSlot(canvas, 29, y - 2);
                drawPortrait(canvas, 29, y - 1, skill.getValue(hero));

                if (i == this.cursor) {
                    this.gameState.commonImages.b[21].a(canvas, 21.0F, y + 8, this.gameState.commonImages.a);
                }
                canvas.a(colorBrown);
                canvas.a(hero.getDisplayName(), 48.0F, y);
                // The fee is drawn in style 15 when it can be afforded and in style 19 when it
                // cannot.
                if (this.gameState.canAfford(hero.baseRate)) {
                    this.gameState.drawMoney(canvas, 212, y + 1, (long) hero.baseRate, 15);
                } else {
                    this.gameState.drawMoney(canvas, 212, y + 1, (long) hero.baseRate, 19);
                }
            }
            MainGame.drawScrollBar(canvas, 221, 85, 111, this.entries.size() - 1, 5);
            canvas.a(colorBrown);
            drawHeaderRow(canvas, "\u8bf7\u9009\u62e9\u5165\u4f4f\u8005", 197, false, false);
        } else {
            drawCurrentScreen(canvas);
        }
    }
}
