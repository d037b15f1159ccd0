package app.screen;

import app.battle.BattleField;
import app.battle.BattleUnit;
import app.battle.Battler;
import app.battle.Enemy;
import app.battle.MathUtil;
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
import app.ui.BoardScene;
import app.ui.Particle;

import java.io.IOException;
import java.util.Vector;

import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.TextBox;

public final class Action extends GameForm2 {
    public int                  frame                       = 0;
    private int                 itemCount2;
    public long                 timestamp;
    public int                  category;
    public int                  tabIndex                    = 0;
    public int                  cursor;
    public Hero                 career;
    public int                  bagSlots;
    private int[][]             entries2;
    private TextBox             dialogResource;
    public Card2                facility;

    public Vector               entries;

    public int                  count;

    public Vector               activeEntries;

    public Battler              bonusInfo;

    public Skill          appearance;

    public Enemy                player;

    public int                  animFrame;

    public static int           flashTimer                  = 0;

    public static int           columnCount                 = 0;

    public static int           sessionCount;

    public static int           actionPoints;

    public static int           pageOffset;

    public Vector[]             itemLists;

    public Vector[]             categoryLists;

    protected static final String[] optionLabels            = new String[] {
        "", "", "", "", ""};
    protected static final int[]    bonusTable              = new int[] {393216,
                                                                458752, 524288,
                                                                589824, 720896};
    protected static final int[]    columnOffsets          = new int[] {

    };
    protected static final String[] altOptionLabels         = new String[] {"",
                                                                "",
                                                                "",
                                                                "",
                                                                ""};
    protected static final boolean[] altOptionToggles       = new boolean[] {
                                                                true, true,
                                                                false, false,
                                                                false};

    public static final int colorOlive = Canvas.rgb(0x44, 0x3a, 0x15);
    public static final int colorPink  = Canvas.rgb(255, 227, 217);

    public static final int[]       capacityLimits         = new int[] {80, 110,
                                                                130};
    public static final int[]       layoutSizes            = new int[] {

    };

    public int                      screenState;
    private int                     scrollOffset;
    public int                      costOffset;
    public boolean                  confirmed;
    private BattleField             session;
    public BattleUnit               context;
    public Facility          armorRef;
    public int                      selectedRow;
    public int                      confirmState           = 0;

    public int periodIndex;

    private String currentStep="";

    @Override
    public final boolean onInit() throws IOException {
        currentStep="init()";
        super.onInit();
        session = BattleField.instance();
        KeyInput.reset();

        itemCount2 = -1;
        animFrame = 0;
        setCaptions(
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
            dialogResource = new TextBox(false);
            if (ralrarex.android.resource2.Screen.isCompact()) {
                dialogResource.setSize(146.0F, 124.0F);
                dialogResource.setFontSize(6);
            } else {
                dialogResource.setSize(186.0F, 124.0F);
                dialogResource.setFontSize(8);
                dialogResource.setLineSpacing(10);
            }
            dialogResource.setColor(Canvas.rgb(0x1e, 0x1e, 0x1e));
            dialogResource.setText(BattleData.tabMessages[tabIndex]);
            dialogResource.layout();

            Vector tmp = new Vector();
            for (int y = 0; y < BattleData.heroes.length; y += 1) {
                Hero hero = BattleData.heroes[y];
                if (hero.state != 0) {
                    tmp.addElement(hero);
                }
            }

            // 随机化
            for (int i = 0; i < tmp.size(); i += 1) {
                Object obj = tmp.elementAt(i);
                int rnd = MathUtil.randomIndex(tmp.size());
                if (rnd != i) {
                    tmp.setElementAt(tmp.elementAt(rnd), i);
                    tmp.setElementAt(obj, rnd);
                }
            }

            entries = new Vector();
            for (int y = tmp.size() - 1; y >= 0; y -= 1) {
                Hero hero = (Hero) tmp.elementAt(y);
                entries.addElement(hero);
                tmp.removeElementAt(y);
                if (entries.size() >= 4) {
                    break;
                }
            }

            return true;
        } else if (screenState == 14) {
            setTitleAndLines("", "");
        } else if (screenState == 17) {
            BattleData.prepare(0);
            timestamp = BattleData.currentTime();
            session.updateStatistics();
        } else if (screenState == 12) {
            category = BattleData.stats.values[12];
        } else if (screenState == 20) {
            addEntry(25);
            addEntry(26);
            addEntry(27);
        } else if (screenState == 21) {

            itemLists = new Vector[3];
            for (int x = 0; x < itemLists.length; x += 1) {
                itemLists[x] = new Vector();
            }

            for (int x = 0; x < BattleData.cards.length; x += 1) {
                Card2 card = BattleData.cards[x];
                if (card.state == 0
                        || !ralrarex.android.resource2.Flags.has(card.flags, 4)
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
            for (int x = 0; x < BattleData.enemies.size(); x += 1) {
                Enemy enemy = (Enemy) BattleData.enemies.elementAt(x);
                entries.addElement(enemy);
            }

            if (entries.size() == 0) {
                BattleData.showEvent(
                        29, null, null);
                return close();
            }
        } else if (screenState == 24) {

            Vector list2 = new Vector();

            Vector tmp = new Vector();
            for (int y = 0; y < BattleData.heroes.length; y += 1) {
                Hero hero = BattleData.heroes[y];
                if (hero.state != 0) {
                    tmp.addElement(hero);
                }
            }

            // 随机化
            for (int i = 0; i < tmp.size(); i += 1) {
                Object obj = tmp.elementAt(i);
                int rnd = MathUtil.randomIndex(tmp.size());
                if (rnd != i) {
                    tmp.setElementAt(tmp.elementAt(rnd), i);
                    tmp.setElementAt(obj, rnd);
                }
            }

            // 先取3个英雄
            for (int y = tmp.size() - 1; y >= 0; y -= 1) {
                Hero hero = (Hero) tmp.elementAt(y);
                list2.addElement(hero);
                tmp.removeElementAt(y);
                if (list2.size() >= 3) {
                    break;
                }
            }

            for (int y = tmp.size() - 1; y >= 0; y -= 1) {
                Hero hero = (Hero) tmp.elementAt(y);

                int val1 = MathUtil.interpolateInt(
                        hero.level, 0, 100, 15, 40, true);
                int val2 = MathUtil.interpolateInt(
                        hero.skillPoints, 0, 3, 0, 20, true);
                int val3 = MathUtil.interpolateInt(
                        list2.size(), 3, 8, 0, -50, true);

                if (MathUtil.randomIndex(100) < val1
                        + val2 + val3) {
                    list2.addElement(hero);
                    tmp.removeElementAt(y);
                    if (list2.size() >= 9) {
                        break;
                    }
                }
            }

            pageOffset = MathUtil.interpolateInt(
                    list2.size(), 0, 20, 100, 200, true);
            actionPoints = pageOffset;
            pageOffset += capacityLimits[capacityLimits.length - 1];

            entries = new Vector();

            int walkDistance = MainGame.maxInt(
                    actionPoints / (list2.size() + 1), 3);
            int randRange = MainGame.maxInt(walkDistance - 3, 1);

            int bonus = -1;
            for (int i = 0; i < list2.size(); i += 1) {
                Hero hero = (Hero) list2.elementAt(i);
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
            for (int y = 0; y < BattleData.heroes.length; y += 1) {
                Hero hero = BattleData.heroes[y];
                if (hero.state == 0) {
                    continue;
                }

                boolean found = false;
                for (int i = 0; i < session.itemList.size(); i += 1) {
                    int tmpid = ((Integer) session.itemList.elementAt(i))
                            .intValue();
                    if (tmpid == hero.id) {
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
                BattleData.showEvent(63, null, null);
                close();
                return false;
            }
        } else if (screenState == 28) {
            category = session.categoryOf(armorRef);
        } else if (screenState == 31) {
            entries = new Vector();
            for (int i = 0; i < session.itemList.size(); i += 1) {
                entries.addElement(session.itemList.elementAt(i));
            }

            if (armorRef != null && ralrarex.android.resource2.Flags.has(armorRef.flags, 2)) {
                int row = 0;
                // 只让一个英雄保留hits，且至多为1
                for (int y = 0; y < session.itemList.size(); y += 1) {
                    int tmpid = ((Integer) session.itemList.elementAt(y))
                            .intValue();

                    Hero hero = BattleData.heroes[tmpid];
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
            for (int y = 0; y < BattleData.heroes.length; y += 1) {
                Hero hero = BattleData.heroes[y];
                if (hero.state == 0) {
                    continue;
                }
                entries.addElement(hero);
            }
            if (screenState == 35) {
                Hero.balanceGains();
            }

            if (screenState == 40) {
                if (!BattleData.isEventShown(98)) {
                    BattleData.showEvent(98, null, null);
                }
            }
        } else if (screenState == 37) {
            entries = new Vector();
            for (int y = 0; y < BattleData.magicItems.length; y += 1) {
                MagicItem item = BattleData.magicItems[y];
                if (item.current > 0) {
                    entries.addElement(item);
                }
            }

            if (entries.size() == 0) {
                BattleData.showEvent(15, null, null);
                return close();
            }
        } else if (screenState == 38) {

            categoryLists = new Vector[4];
            for (int x = 0; x < categoryLists.length; x += 1) {
                categoryLists[x] = new Vector();
                if (x == 4) {
                    for (int y = 0; y < BattleData.magicItems.length; y += 1) {
                        MagicItem item = BattleData.magicItems[y];
                        if (item.current > 0) {
                            categoryLists[x].addElement(item);
                        }
                    }
                } else if (x == 0) {
                    for (int y = 0; y < BattleData.warriors.length; y += 1) {
                        Warrior warrior = BattleData.warriors[y];
                        categoryLists[x].addElement(warrior);
                    }
                } else if (x == 1) {
                    for (int y = 0; y < BattleData.amulets.length; y += 1) {
                        Amulet amulet = BattleData.amulets[y];
                        if (amulet.kind != 2) {
                            continue;
                        }
                        categoryLists[x].addElement(amulet);
                    }
                } else if (x == 2) {
                    for (int y = 0; y < BattleData.amulets.length; y += 1) {
                        Amulet amulet = BattleData.amulets[y];
                        if (amulet.kind == 2) {
                            continue;
                        }
                        categoryLists[x].addElement(amulet);
                    }

                } else if (x == 3) {
                    for (int y = 0; y < BattleData.charms.length; y += 1) {
                        Charm charm = BattleData.charms[y];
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
            for (int y = 0; y < BattleData.magicItems.length; y += 1) {
                MagicItem item = BattleData.magicItems[y];
                if (item.current > 0) {
                    entries.addElement(item);
                }
            }

            if (entries.size() == 0) {
                BattleData.showEvent(15, null, null);
                return close();
            }
        } else if (screenState == 43) {
            entries = new Vector();
            for (int y = 0; y < BattleData.tools.length; y += 1) {
                Tool tool = BattleData.tools[y];
                if (ralrarex.android.resource2.Flags.has(tool.flags, 2)) {
                    entries.addElement(tool);
                }
            }

        } else if (screenState == 39) {
            entries = new Vector();
            for (int y = 0; y < (BattleData.cards.length); y += 1) {
                Card2 card = BattleData.cards[y];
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
                BattleData.showEvent(17, null, null);
                return close();
            }
         } else if (screenState == 41) {
            if (!BattleData.isEventShown(101)) {
                BattleData.showEvent(101, null, null);
            }
        } else {
            return performAction();
        }

        return true;
    }

    @Override
    public final boolean onOption(ralrarex.android.input.InputEvent event) {
        boolean ret = true;
        boolean changed = false;
        ralrarex.android.input.UiOption opt = event.option;
        if (screenState == 21) {
            if (opt.kind == 18) {
                if (event.action == 5) {
                    ret = false;
                    Particle e = Display.spawnEffect(0, opt.x, opt.y,
                            opt.id == 16 ? 2 : 3, opt);
                    int d;
                    if (opt.id == 16) {
                        e.velocityX = -10.0F;
                        changed = true;
                        d = -1;
                    } else {
                        changed = true;
                        e.velocityX = 10.0F;
                        d = 1;
                    }
                    tabIndex = (tabIndex + d + 3) % 3;
                    // 清零
                    scrollOffset = 0;
                    cursor = 0;
                    ralrarex.android.input.UiOption guildMainOption = Display.findOption(
                            3, 0x50000 | tabIndex);
                    if (guildMainOption != null) {
                        Display.spawnEffect(1,
                                guildMainOption.x,
                                guildMainOption.y, -1, guildMainOption);
                    }

                }
            } else if (opt.kind == 3) {
                if ((opt.id & 0xFFFF0000) == 0x50000) {
                    ret = false;
                    int val = (event.action == 1 || event.action == 2)
                            ? ((opt.id & 0xFFFF) - tabIndex)
                            : 0;
                    if (val != 0) {
                        changed = true;
                        tabIndex = (tabIndex + val + 3) % 3;
                        // 清零
                        scrollOffset = 0;
                        cursor = 0;
                        ralrarex.android.input.UiOption guildMainOption = Display.findOption(
                                3, 0x50000 | tabIndex);
                        if (guildMainOption != null) {
                            Display.spawnEffect(1,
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
    public final void setAttribute(int attr, int value) {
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
                super.setAttribute(attr & 0xFFFF0000, value);
            }
                break;
        }
    }
    public final void drawPanel(Canvas graphics, int width, int height) {
        BoardScene
                .drawSprite(
                        graphics,
                        120 - width / 2 + 16
                                - animFrame % 16 / 8 * 3,
                        120 - height / 2 + 19,
                        BattleData.sprites.values[3], 3, 16);
        BoardScene.drawSprite(
                graphics,
                120 + width / 2 - 16
                        + animFrame % 16 / 8 * 3,
                120 - height / 2 + 19,
                BattleData.sprites.values[3], 0, 18);
    }
}
