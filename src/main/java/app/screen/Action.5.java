package app.screen;

import app.battle.BattleField;
import app.battle.BattleUnit;
import app.battle.Battler;
import app.battle.Enemy;
import battle.MathUtil;
import app.data.Amulet;
import app.data.Card;
import app.data.Card2;
import app.data.Charm;
import app.data.Facility;
import data.Hero;
import app.data.Skill;
import app.data.Soldier;
import app.data.Warrior;
import app.game.MainGame;
import java.util.Vector;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;
import ralrarex.android.util.StringUtil;
import ralrarex.android.util.TextConfig;
import app.ui.BoardScene;

public final class Action extends GameForm2
{
    public static int lastCursor;
    public static int lastPage;
    protected static final String[] optionNames = {"\u753b\u9762", "\u901f\u5ea6", "BGM", "\u6548\u679c\u97f3",
            "\u753b\u9762\u65cb\u8f6c"};
    protected static final int[] optionIds = {393216, 458752, 524288, 589824, 720896};
    protected static final boolean[] optionFlags = {true, true, false, false, false, false};
    protected static final int[] optionCounts = {2, 2, 6, 6, 2};
    protected static final String[] optionTitles = {"\u753b\u9762", "\u901f\u5ea6", "BGM", "\u6548\u679c\u97f3",
            "\u753b\u9762\u65cb\u8f6c"};
    protected static final String[][] optionValues = {{"\u753b\u8d28\u4f18\u5148", "\u901f\u5ea6\u4f18\u5148"},
            {"\u9ad8\u901f", "\u666e\u901a"}, new String[0], new String[0], {"\u81ea\u52a8", "\u56fa\u5b9a"}};
    protected static final int[] optionSteps = {2, 2, 6, 6, 2};
    public static final int colorBrown = Canvas.rgb(92, 51, 31);
    public static final int colorDarkBrown = Canvas.rgb(68, 58, 21);
    public static final int colorRed = Canvas.rgb(255, 14, 1);
    public static final int colorBlue = Canvas.rgb(0, 100, 255);
    public static final int colorOrange = Canvas.rgb(255, 153, 55);
    public static final int colorGray = Canvas.rgb(156, 155, 155);
    public static final int[] frameOffsets = {6, 10, 16, 20, 34, 38};
    /**
     * Each entry builds on the last offset plus a running sum. With 38 as the last offset this
     * gives {2, 40, 50, 90, 96}.
     */
    public static final int[] frameSpans = {2, Action.frameOffsets[Action.frameOffsets.length - 1] + 2,
            Action.frameOffsets[Action.frameOffsets.length - 1] + 2 + 10,
            Action.frameOffsets[Action.frameOffsets.length - 1] + 2 + 10 + 40,
            Action.frameOffsets[Action.frameOffsets.length - 1] + 2 + 10 + 40 + 6};
    /**
     * These are the first three entries of frameSpans, so they give {2, 40, 50}.
     */
    public static final int[] frameTotals = {2, Action.frameOffsets[Action.frameOffsets.length - 1] + 2,
            Action.frameOffsets[Action.frameOffsets.length - 1] + 2 + 10};
    private static final String[] statLabels = {"\u5192\u9669\u8005\u6570", "\u5c45\u6c11\u6570", "\u8bbe\u65bd\u6570",
            "\u5b8c\u6210\u4efb\u52a1", "\u4e3e\u529e\u6d3b\u52a8"};
    private static final String[] statUnits = {"\u4eba", "", "", "", "\u6b21"};
    public static final int[][] buttonOffsets2 = {{-20, -20, 40, 40}, {-20, -20, 40, 40}, {-20, -20, 40, 40},
            {-20, -20, 40, 40}, {-20, -20, 40, 40}, {-20, -20, 40, 40}};
    public static final int[] stepDelays = {75, 75, 45, 45, 65, 45, 65, 9999};
    private static int savedFontSize = 12;
    public int counter;
    public Vector entries;
    public Enemy enemyRef;
    public Charm charm;
    public int periodIndex;
    private BattleField session;
    private int scrollOffset;
    private int[] itemIds;
    public long time;
    private String[] itemTexts;
    public int animFrame;
    public int subState;
    public int category;
    public int selectedIndex;
    public String[] lines;
    public int choice;
    public int itemCount;
    public Hero hero;
    public BattleUnit unit;
    public Skill skill;
    public Facility armorRef;
    public int rowCount;
    public int amount;
    public String message;
    public boolean waiting;
    /**
     * Starts at -1, so neither the cheer nor the regret balloon shows until a result of 0 or 1 is
     * set.
     */
    public int outcome = -1;
    public int frameCount = 0;
    public int screenState;
    public int cursor;
    private int listTop;
    private int listOffset;

    /**
     * Draws the dialog for screen states 33, 34, 35, 40 and 36. Any other state falls through to
     * drawContent.
     */
    private void drawPanel2(Canvas colors)
    {
        Font font = colors.getFont();

        if (screenState == 33)
        {
            gameState.drawWindow(colors, 220, 168, "\u4efb\u52a1\u7ee7\u7eed\u786e\u8ba4");
            gameState.drawInnerPanel(colors, 17, 74, 202 + 17, 184);
            Enemy player = enemyRef;
            Facility armorRef = this.armorRef;

            int funds = category;
            colors.setColor(colorBrown);
            if(TextConfig.isDefaultFont()) {
                // The default font draws at y 69. The compact path shrinks the font, moves down 2
                // px, and restores the size with drawHeader afterwards.
                colors.drawString(armorRef.shortName(), 22.0F, 69.0F, 1);
            }else {
                setFontSize(colors, 9);
                colors.drawString(armorRef.shortName(), 22.0F, 71.0F, 1);
                drawHeader(colors);
            }

            colors.setColor(colorBlue);
            if(TextConfig.isDefaultFont())
                colors.drawString("费用", 139.0F, 69.0F);
            else {
                setFontSize(colors, 11);
                colors.drawString("费用", 139.0F, 69.0F);
                drawHeader(colors);
            }

            // The colour argument switches from 15 to 19 when the cost cannot be paid.
            if( gameState.canAfford(funds) )
                gameState.drawMoney(colors, 215, 70, (long)funds, 15);
            else
                gameState.drawMoney(colors, 215, 70, (long)funds, 19);

            int count = 0;
            // Shows at most three party members, 20 px apart starting at x 49. The loop stops
            // early when itemList is shorter.
            for(int i = 0; i < 3; i++)
            {
                final int x = i*20 + 49;

                if(i >= session.itemList.size())
                {
                    break;
                }

                int heroIndex = (Integer)session.itemList.elementAt(i);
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
                BattleField.drawSelectedCell(colors, x, 145, soldier.getWeapon().graphic, count);

                // blinking warning when the unit's health is at 30% or less
                if( ( unit != null ) && (animFrame % 12)/6 == 0 && (unit.status[3] *100)/ unit.maxHp() <= 30 )
                    gameState.drawSprite(colors, x + Battler.iconOffsets[0][0], Battler.iconOffsets[0][1] + 145, gameState.res.sprites[39], gameState.res.images[22], 0);
            }
            int cost = 0;
            // Sums the descent count of every member in itemList, not just the three drawn above.
            for(int i =0; i < session.itemList.size(); i++)
            {
                int index = (Integer)session.itemList.elementAt(i);
                cost += gameState.heroes[index].descentCount;

            }

            int textWidth = font.stringWidth("" + cost);
            // The label sits left of x 69 and the number sits right of it, each by half this
            // width. For example, a text width of 12 gives 16 + 60 = 76, so the label is at 31 and
            // the number at 107.
            int costWidth = (textWidth*8)/6 + 52 + 8;
            colors.setColor(colorBrown);

            colors.drawString("下降次数", 69-costWidth/2, 157.0F);
            gameState.drawCount(colors, costWidth/2 + 69, 158, cost);

            if(choice == 1)
            {
                if( outcome == 0 )
                    gameState.drawBalloon(colors, "加油哦!", 69, 96);
                else if( outcome == 1 )
                    gameState.drawBalloon(colors, "遗憾…", 69, 96);
            }

            if(armorRef.tier == 0)
            {
                // For tier 0, only the first requirement region is drawn. It is clipped to the
                // inner panel so the row cannot spill outside.
                int count2 = armorRef.requirements.length;
                if( count2 > 0)
                {
                    Card2 card = gameState.regions[ armorRef.requirements[0] ];
                    colors.setClip(17.0F, 85.0F, 202.0F, 110.0F);
                    Soldier.drawRow(colors, 130, 121, card.frame, 0);
                    colors.resetClip();
                }

                gameState.drawSprite(colors, 129, 154, gameState.res.sprites[75], gameState.res.images[84], 0);
                int n = 0;
                if( player != null ) {
                    // With no enemy, 70 is shown instead of the scaled level.
                    n = BattleUnit.scaleToCap( player.x.level );
                } else {
                    n = 70;
                }
                gameState.drawNumber(colors, 10, n, 178, 155, 0, 4);
                gameState.drawSprite(colors, 180, 157, gameState.res.sprites[76], gameState.res.images[85], 0);
            }
            else if(armorRef.tier == 1)
            {

                gameState.drawSprite(colors, 130, 154, gameState.res.sprites[75], gameState.res.images[84], 1);
                int startCol = 0;
                if( player != null ) {
                    if( player.blocker != null )
                        startCol = armorRef.bonusValue() - ( player.blocker.capacity - player.blocker.filled );
                    else
                        startCol = armorRef.bonusValue();
                }
                else
                    startCol = MainGame.minInt(3, armorRef.bonusValue() );

                gameState.drawNumber(colors, 10, startCol, 187, 155, 0, 4);
                gameState.drawSprite(colors, 189, 158, gameState.res.sprites[76], gameState.res.images[85], 1);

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
                            card = gameState.cards[armorRef.index];
                        } else if( cols == 1 ) {
                            card = gameState.cards[armorRef.adjacency[0]];
                        } else if( cols == 2 ) {
                            // When only one neighbour exists, column 2 repeats adjacency[0].
                            if( armorRef.adjacency.length >= 2) {
                                card = gameState.cards[armorRef.adjacency[1]];
                            } else {
                                card = gameState.cards[armorRef.adjacency[0]];
                            }
                        }

                        if( cols == 0 ) {
                            // Column 0 is centred at 165, and columns 1 and 2 sit symmetrically at
                            // 165 ∓ (kind*3 + 15). For example, kind 2 gives x 144, 165 and 186.
                            colX = baseX + 96;
                        } else if( cols == 1 ) {
                            colX = baseX + 96;
                            colX -= (gameState.cards[armorRef.index].kind*3 + 15);
                        } else if( cols == 2 ) {
                            colX = gameState.cards[armorRef.index].kind*3 + 15;
                            colX += baseX + 96;
                        }

                        gameState.drawSprite(colors, colX, 146, gameState.res.sprites[25], gameState.res.images[3], card.col);
                        // This writes into the shared BattleField.current state, so drawCurrent
                        // renders this card. activeNode packs kind and row as kind*30 + row.
                        BattleField.current.buildings = card.kind;
                        BattleField.current.activeNode = BattleField.current.buildings*30 + card.row;
                        BattleField.setSideCursor( BattleField.current.activeNode, count, 2, animFrame);
                        BattleField.drawCurrent(colors, colX , 72 + 73);
                    }

                }
            }


            int textWidth1 = font.stringWidth( BattleField.failLines[periodIndex] );
            int dayx = textWidth1 + 20;
            // Centres a box of text width + 20 around x 120. The icon starts 5 px to the left of
            // it.
            final int titleX = 120-dayx/2;
            final int adY = 5;
            drawSlot(colors, titleX - adY, 173);
            colors.drawRegion(gameState.res.images[126] , titleX - adY, 173.0F, 0, 0, 16, 5+11);
            colors.setColor(colorBrown);
            colors.drawString(BattleField.failLines[periodIndex], (dayx/2 + 120), 176.0F, 4 );
            boolean bOk = true;
            boolean bCancel = true;
            // Cursor 1 moves both highlight flags onto the second button.
            if(cursor == 1) {
                bOk = false;
                bCancel = false;
            }

            drawTitledText(colors, "继续", 80, 197, bOk, bCancel );
            drawTitledText(colors, "中止", 160, 197, !bOk, !bCancel);
            for(int i = 0; i < 2; i++)
            {
                int dportX = 51;
                // Buttons sit at x 51 and 141. The offsets grow each 58x16 button by 20 px on
                // every side, giving a 98x56 area. The id 0x20000 | i tells them apart.
                BoardScene.drawSprite(colors, 3, dportX + i*(58+32) + buttonOffsets2[i][0], 195+buttonOffsets2[i][1], 58+ buttonOffsets2[i][2], 16+ buttonOffsets2[i][3], 0x20000 | i);
            }
        }
        else if(screenState == 34)
        {
            gameState.drawWindow(colors, 220, 168, "街道信息");
            gameState.drawInnerPanel(colors, 17, 74, 202 + 17, 184);
            colors.setColor(colorBrown);
            colors.drawString( gameState.status.labels[0], 30.0F, 69.0F);
            gameState.drawDate( colors, session.day);

            int days = session.exp;
            int buff = session.bonusA;
            int tradeQuantity = session.statF;
            int j3 = 0;
            // Counts heroes whose present flag is exactly 1.
            for(int j5 = 0; j5 < gameState.heroes.length; j5++)
                j3 = ((gameState.heroes[j5].present==1)?j3+1:j3);

            int j5 = 0;
            // Counts heroes whose buff slot 2 is exactly 1.
            for(int j6 = 0; j6 < gameState.heroes.length; j6++)
                j5 = ((gameState.heroes[j6].buffs[2]==1)?j5+1:j5);

            int count =0;
            for(int c = 0; c < session.buildings.size(); c++){
                Card2 region = ((BattleUnit)session.buildings.elementAt(c)).getRegion();
                // Only buildings whose region type is 3 or 9 count toward the facility total.
                if( region.type == 3 || region.type == 9 )
                    count ++;
            }


            for(int i = 0; i < statLabels.length; i++)
            {
                final int l2 = i* 20 + 95;
                colors.setColor(colorBlue);

                if(TextConfig.isDefaultFont())
                {
                    colors.drawString(statLabels[i], 27.0F, l2);
                } else {
                    // subfix nudges the smaller compact text down so it lines up with the numbers.
                    // Row 3 needs 2 px and the others need 1 px.
                    int subfix = 1;
                    if( i == 0  ) {
                        setFontSize(colors, 9);
                    } else if (i == 3){
                        setFontSize(colors, 8);
                        subfix = 2;
                    }
                    else
                        setFontSize(colors, 10);
                    colors.drawString(statLabels[i], 27.0F, l2+subfix);
                    drawHeader(colors);
                }

                int data = 0;
                if( i == 0 ) {
                    data = j3;
                } else if( i == 1 ) {
                    data = j5;
                } else if( i == 2 ) {
                    data = count;
                } else if( i == 3 ) {
                    data = buff;
                }else if( i == 4 )
                    data = tradeQuantity;

                // Only the first stat carries a unit suffix, and only in the default font. The
                // others are always drawn as plain numbers.
                if( i == 0 ) {
                    if (TextConfig.isDefaultFont()) {
                        colors.setColor(colorBrown);
                        colors.drawString(data + TextConfig.localize(statUnits[i]), 109.0F, l2, 4);
                    } else {
                        gameState.drawNumber(colors, 12, data, 109, l2+1, 0, 4);
                    }
                }else if( i == 1 || i == 2 || i == 3 || i == 4 )
                    gameState.drawNumber(colors, 12, data, 109, l2+1, 0, 4);
            }

            int t5 = 0;
            for(int j10 = 0; j10 < gameState.weaponTypes.length; j10++)
                t5 = ((gameState.weaponTypes[j10].owned==1)?t5+1:t5);


            int shop = 0, roomCount = 0;
            // Owned gear in group 2 counts as rooms, and every other owned gear counts as shops.
            for(int i = 0; i < gameState.gearTypes.length; i++)
            {
                if( gameState.gearTypes[i].owned == 1 ) {
                    if( gameState.gearTypes[i].group == 2) {
                        roomCount ++;
                    } else {
                        shop ++;
                    }
                }
            }

            int carriCount = 0;
            for(int j10 = 0; j10 < gameState.itemTypes.length; j10++)
                carriCount = ((gameState.itemTypes[j10].owned==1)?carriCount+1:carriCount);

            // There are four rows at y 91, 111, 131 and 151. The order is weapon types, rooms,
            // shops, items, matching Hero.SKILL_TYPES[h].
            for(int h = 0; h < 4; h++) {

                final int y =  0x5b + h*20;
                if( TextConfig.isDefaultFont() )
                    gameState.drawSprite(colors, 122, y, gameState.res.sprites[88], gameState.res.images[128], Hero.SKILL_TYPES[h]);
                else
                    gameState.drawSprite(colors, 121, y, gameState.res.sprites[88], gameState.res.images[128], Hero.SKILL_TYPES[h]);

                int count0 =0;
                if( h == 0 ) {
                    count0 = t5;
                } else if( h == 1 ) {
                    count0 = roomCount;
                } else if( h == 2 ) {
                    count0 = shop;
                } else if( h == 3 ) {
                    count0 = carriCount;
                }

                colors.setColor(colorBrown);
                if( TextConfig.isDefaultFont() ) {
                    String fmt = formatText("<0>种", count0);
                    colors.drawString( fmt, 211.0F, y+2, 4);
                } else {
                    setFontSize(colors, 11);
                    String fmt = formatText("<0>", count0);
                    colors.drawString( fmt, 213.0F, y+2+1, 4);
                    drawHeader(colors);
                }
            }

            drawHeaderRow(colors, "设施收支一览", 197, true, true);
        }


        else if (screenState == 35)
        {
            final int boxX = 30;
            final int boxY = 69;
            // The title shows the page as choice + 1 of 4. The tab joins the two format arguments.
            gameState.drawWindow(colors, 220, 168, formatTextWith("\u5192\u9669\u8005\u540d\u5355 <0>/<1>", (choice + 1) + "\t4"));
            gameState.drawInnerPanel(colors, 17, 74, 202 + 17, 184);

            drawPanel(colors, 220, 168);
            if(choice == 0)
            {
                colors.setColor(colorBrown);
                colors.drawString("姓名", boxX, boxY);
                colors.drawImage(gameState.res.images[38], 133.0F, 70.0F);
                gameState.drawSprite(colors, 179, 72, gameState.res.sprites[60], gameState.res.images[50], 0);
            }
            else if(choice == 1)
            {
                colors.setColor(colorBrown);
                colors.drawString("满足", 67.0F, boxY, 2);
                colors.drawString("努力", 115.0F, boxY, 2);
                colors.setColor(colorBrown);
                colors.drawString("装备", 172.0F, boxY, 2);
            }
            else if(choice == 2)
            {
                int vX = 53;
                if( TextConfig.isCompactFont() ) {
                    vX = 53-5;
                }
                for(int i = 0; i < Hero.COMBAT_NAMES.length; i++)
                    drawIcon(colors, i * 36 + vX, 67, 8, i);

                drawIcon(colors, 199, 67, 6, 1);

            }
            else if(choice == 3)
            {

                if(TextConfig.isDefaultFont())
                {
                    colors.setColor(colorBrown);
                    colors.drawString("贡献", 82.0F, boxY, 2);
                    gameState.drawSprite(colors, 116, 67, gameState.res.sprites[44], gameState.res.images[31], 4);
                    colors.setColor(colorBrown);
                    colors.drawString("获得", 136.0F, boxY, 1);
                    colors.drawString("消费", 196.0F, boxY, 2);
                }
                else
                {
                    setFontSize(colors, 10);
                    colors.setColor(colorBrown);
                    colors.drawString("贡献", 78.0F, boxY+1, 2);
                    gameState.drawSprite(colors, 114, 67, gameState.res.sprites[44], gameState.res.images[31], 4);
                    colors.setColor(colorBrown);
                    colors.drawString("获得", 132.0F, boxY+1, 1);
                    colors.drawString("消费", 199.0F, boxY+1, 2);
                    drawHeader(colors);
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
                Skill sk = soldier.getCurrentSkill();
                final int startY = row*19 + 97;

                if(i == cursor)
                {
                    colors.setColor(colorOrange);
                    colors.fillRect(23.0F, startY - 3, 191.0F, 18.0F);
                }

                // The touch id uses the absolute list index i, not the visible row, so a hit maps
                // straight to an entries index.
                BoardScene.drawSprite( colors, 11 , 3, startY - 3, 231, 18, 0x20000 | i);

                colors.setColor(Canvas.rgb(196, 236, 169));
                colors.fillRect(29.0F, startY - 2, 16.0F, 16.0F);
                colors.setColor(Canvas.rgb(204, 204, 204));
                colors.drawRect(29.0F, startY - 2, 15.0F, 15.0F);
                // The portrait is clipped to the 15x15 frame so the larger battle sprite is cut to
                // fit.
                colors.setClip(29.0F, startY - 2, 15.0F, 15.0F);
                BattleField.setMainCursor(0, sk.getValue(soldier), 0, 1, 0);
                BattleField.drawPanel(colors, 37, startY + 20 + 1);
                colors.resetClip();
                if(soldier.done)
                {
                    colors.drawImage(gameState.res.images[147], 10.0F, startY + 2);
                }
                if(i == cursor) {
                    gameState.res.sprites[21].draw(colors, 21.0F, startY + 8, gameState.res.images);
                }

                if(choice == 0)
                {
                    colors.setColor(colorBrown);
                    colors.drawString(soldier.getDisplayName(), 48.0F, startY);
                }

                if (choice == 0) {
                    // Level 10 shows an image in place of a number and is treated as the cap.
                    if( soldier.getSkillLevel() == 10 )
                        colors.drawImage(gameState.res.images[129], 132.0F, startY + 2);
                    else
                        gameState.drawNumber(colors,  11, soldier.getSkillLevel(), 147, startY, 0, 4);

                    // experience bar towards the next skill level
                    int barTop = startY - 10;
                    colors.drawRegion(gameState.res.images[87], 164.0F, barTop + 14, 0, 0, 44, 5);
                    colors.drawRegion(gameState.res.images[87], 164.0F, barTop + 14, 82, 0, 1, 5);
                    int needed = Hero.requiredExperience(soldier.getSkillLevel(), soldier.getCurrentSkill());
                    // Experience is scaled onto a 42 px bar. At level 10 the bar is forced full
                    // whatever the experience value.
                    int barWidth = MathUtil.scale(soldier.experience, 0, needed, 0, 42, true);
                    if( soldier.getSkillLevel() == 10 )
                        barWidth = 42;
                    colors.drawRegion(gameState.res.images[87], 165.0F, barTop + 14 + 1, 2, 5, barWidth, 3);
                } else if (choice == 1) {
                    gameState.drawNumber(colors,  12, soldier.morale, 80, startY+1, 0, 4);
                    gameState.drawNumber(colors,  12, soldier.level, 119, startY+1, 0, 4);

                    Warrior weapon = soldier.getWeapon();
                    Amulet[] devices = soldier.getAccessories();
                    Charm protection = soldier.getArmor();
                    // Slot 0 is the weapon, slots 1 and 2 are accessories 0 and 1, and slot 3 is
                    // armour. An empty slot shows icon 5/7.
                    for (int l2 = 0; l2 < 4; l2++) {
                        int Xx = l2 * 18 + 141;
                        int Yy = startY - 3;
                        if( l2 == 0 ) {
                            drawIcon(colors, Xx, Yy, 2, weapon.level);
                        }
                        else if (l2 == 1 || l2 == 2) {
                            Amulet a = devices[l2-1];
                            if (a == null)
                                drawIcon(colors, Xx, Yy, 5, 7);
                            else
                                drawIcon(colors, Xx, Yy, 3, a.level);
                        } else {
                            if (protection == null)
                                drawIcon(colors, Xx, Yy, 5, 7);
                            else
                                drawIcon(colors, Xx, Yy, 4, protection.level);
                        }
                    }
                } else if (choice == 2) {
                    for(int i2 = 0; i2 < Hero.COMBAT_NAMES.length; i2++)
                        gameState.drawNumber(colors,  15, soldier.finalStats[i2], i2*36 + 80, startY+1+1, 0, 4);
                    gameState.drawNumber(colors,  12, soldier.skillPoints, 211, startY+1, 0, 4);

                }
                else if (choice == 3) {
                    gameState.drawNumber(colors,  12, soldier.rating, 83, startY+1, 0, 4);
                    if( TextConfig.isDefaultFont() ) {
                        gameState.drawSprite(colors, 84, startY, gameState.res.sprites[13], gameState.res.images[104], 13);
                    } else {
                        gameState.drawSprite(colors, 84, startY + 2, gameState.res.sprites[13], gameState.res.images[104], 13);
                    }
                    gameState.drawNumber(colors, 20, soldier.stats[1], 152, startY + 1, 0, 4);
                    gameState.drawMoney(colors, 212, startY+1, (long)soldier.stats[2], 15);
                }

            }

            // The scrollbar is given the last index, entries.size() - 1, with five rows per view.
            gameState.drawScrollBar(colors,  221, 85, 111, entries.size()-1, 5);

            colors.setColor(colorBrown);
            colors.drawRichString( formatText("现在有 <co=0064FF><0></co> 名冒险者到访", entries.size()), 120.0F, 200.0F, 2);
        }


        else if(screenState == 40)
        {
            final int sheetX = 54;
            final int boxX = 30;
            final int boxY = 69;
            // This list has three pages, unlike the four-page variant above, though choices 0 to 3
            // are all handled.
            gameState.drawWindow(colors, 220, 168, formatTextWith("\u5192\u9669\u8005\u540d\u5355 <0>/<1>", (choice+1) + "\t3"));
            gameState.drawInnerPanel(colors, 17, 74, 202 + 17, 184);

            drawPanel(colors, 220, 168);
            if(choice == 0)
            {
                colors.setColor(colorBrown);
                colors.drawString("姓名", boxX, boxY);
                colors.setColor(colorBrown);
                colors.drawString("装备", 172.0F, boxY, 2);
            }
            else if(choice == 1)
            {

                colors.drawImage(gameState.res.images[38], sheetX, 70.0F);
                if( TextConfig.isDefaultFont() ) {
                    colors.setColor(colorBrown);
                    colors.drawString("居住", 88.0F, boxY);
                    colors.setColor(colorBrown);
                    colors.drawString("满足", 140.0F, boxY, 2);
                    colors.drawString("努力", 187.0F, boxY, 2);
                } else {
                    setFontSize(colors, 10);
                    colors.setColor(colorBrown);
                    colors.drawString("居住", 88.0F, boxY+2);
                    colors.setColor(colorBrown);
                    colors.drawString("满足", 142.0F, boxY+2, 2);
                    colors.drawString("努力", 187.0F, boxY+2, 2);
                    drawHeader(colors);
                }

            }
            else if(choice == 2)
            {
                int vX = 53;
                if( TextConfig.isCompactFont() ) {
                    vX = 53-5;
                }
                for(int i = 0; i < Hero.COMBAT_NAMES.length; i++)
                    drawIcon(colors, i * 36 + vX, 67, 8, i);

                drawIcon(colors, 199, 67, 6, 1);

            }
            else if(choice == 3)
            {
                colors.setColor(colorBrown);
                colors.drawString("贡献", 109.0F, boxY, 2);
                gameState.drawSprite(colors, 138, 67, gameState.res.sprites[44], gameState.res.images[31], 4);
                colors.drawString("消费", 196.0F, boxY, 2);
            }

            for(int i = scrollOffset; i < entries.size(); i++)
            {
                int row = i - scrollOffset;
                if( row >= 5 )
                    break;

                Hero soldier = (Hero) entries.elementAt(i);
                Skill sk = soldier.getCurrentSkill();
                final int startY = row*19 + 97;

                if(i == cursor)
                {
                    colors.setColor(colorOrange);
                    colors.fillRect(23.0F, startY - 3, 191.0F, 18.0F);
                }

                BoardScene.drawSprite( colors, 11 , 3, startY - 3, 231, 18, 0x20000 | i);

                colors.setColor(Canvas.rgb(196, 236, 169));
                colors.fillRect(29.0F, startY - 2, 16.0F, 16.0F);
                colors.setColor(Canvas.rgb(204, 204, 204));
                colors.drawRect(29.0F, startY - 2, 15.0F, 15.0F);
                colors.setClip(29.0F, startY - 2, 15.0F, 15.0F);
                BattleField.setMainCursor(0, sk.getValue(soldier), 0, 1, 0);
                BattleField.drawPanel(colors, 37, startY + 20 + 1);
                colors.resetClip();
                if(soldier.done)
                {
                    colors.drawImage(gameState.res.images[147], 10.0F, startY + 2);
                }
                if(i == cursor) {
                    gameState.res.sprites[21].draw(colors, 21.0F, startY + 8, gameState.res.images);
                }

                if(choice == 0)
                {
                    colors.setColor(colorBrown);
                    colors.drawString(soldier.getDisplayName(), 48.0F, startY);
                }

                if(choice == 0)
                {
                    Warrior wep = soldier.getWeapon();
                    Amulet[] da = soldier.getAccessories();
                    Charm arm = soldier.getArmor();
                    for (int l2 = 0; l2 < 4; l2++) {
                        int Xx = l2 * 18 + 141;
                        int Yy = startY - 3;
                        if (l2 == 0)
                            drawIcon(colors, Xx, Yy, 2, wep.level);
                        else if (l2 == 1 || l2 == 2) {
                            Amulet a = da[l2 - 1];
                            if (a == null)
                                drawIcon(colors, Xx, Yy, 5, 7);
                            else
                                drawIcon(colors, Xx, Yy, 3, a.level);
                        } else {
                            if (arm == null)
                                drawIcon(colors, Xx, Yy, 5, 7);
                            else
                                drawIcon(colors, Xx, Yy, 4, arm.level);

                        }
                    }
                } else if(choice == 1) {


                    if(soldier.getSkillLevel() == 10)
                        colors.drawImage(gameState.res.images[129], 52.0F, startY + 2);
                    else
                        gameState.drawNumber(colors,  11, soldier.getSkillLevel(), 67, startY, 0, 4);

                    if(soldier.buffs[2] == 1)
                    {
                        drawIcon(colors, 91, startY-2, 9, 5);
                    }

                    gameState.drawNumber(colors,  12, soldier.morale, 151, startY+1, 0, 4);
                    gameState.drawNumber(colors,  12, soldier.level, 193, startY+1, 0, 4);
                }
                else if(choice == 2)
                {
                    for(int i2 = 0; i2 < Hero.COMBAT_NAMES.length; i2++)
                        gameState.drawNumber(colors,  15, soldier.finalStats[i2], i2*36 + 80, startY+1+1, 0, 4);
                    gameState.drawNumber(colors,  12, soldier.skillPoints, 211, startY+1, 0, 4);
                }
                else if(choice == 3)
                {
                    gameState.drawNumber(colors,  12, soldier.rating, 102, startY+1, 0, 4);
                    gameState.drawNumber(colors, 20, soldier.stats[1], 154, startY + 1, 0, 4);
                    gameState.drawMoney(colors, 212, startY+1, (long)soldier.stats[2], 15);
                }

            }

            gameState.drawScrollBar(colors,  221, 85, 111, entries.size()-1, 5);

            colors.setColor(colorBrown);
            colors.drawString("请选择冒险者", 120.0F, 200.0F, 2);
        }
        else if( screenState == 36 )
        {
            final int boxX = 22;
            final int w = 228;
            // The width of 228 is wider than the other dialogs, so the panel and separators use w
            // and x 220.
            gameState.drawWindow(colors, w, 176, formatText("收支情报 <0>/2", choice+1));
            gameState.drawInnerPanel(colors, 12, 69, w-1, 190);

            drawPanel(colors, w, 176);
            colors.setColor(colorBrown);
            if( TextConfig.isDefaultFont() ) {
                if( choice == 0 ) {
                    colors.drawString("月", 28.0F, 65.0F);
                } else {
                    colors.drawString("年", 28.0F, 65.0F);
                }
                colors.setColor(colorGray);
                colors.drawString("收入", 121.0F, 65.0F);
                colors.drawString("支出", 194.0F, 65.0F);
            } else {
                if( choice == 0 ) {
                    colors.drawString("月", 26.0F, 65.0F);
                } else {
                    colors.drawString("年", 26.0F, 65.0F);
                }
                colors.setColor(colorGray);
                setFontSize(colors, 10);
                colors.drawString("收入", 108.0F, 65.0F);
                colors.drawString("支出", 178.0F, 65.0F);
                drawHeader(colors);
            }

            int total = 0;
            for(int i = 0; i < BattleField.categoryNames.length; i++) {
                int y = i*18 + 90;
                colors.setColor(colorBrown);
                colors.drawString(BattleField.categoryNames[i], boxX, y);

                // separator under every row except the last one
                if( i != 4 )
                {
                    colors.setColor(Canvas.rgb(199, 223, 148));
                    colors.drawLine(boxX, y+12+2, 220.0F, y+12+2);
                }

                colors.setColor(colorBlue);
                int gainned;
                if( choice == 0 )
                {
                    // The monthly view reads the month index from status.values[2]. The yearly
                    // view sums all 12 months. Slot [0] holds income and slot [1] holds expense.
                    gainned = session.cellData[gameState.status.values[2]][i][0];
                } else {
                    gainned = 0;
                    for(int ii = 0; ii < 12; ii++){
                        gainned = session.cellData[ii][i][0] + gainned;
                    }
                }
                colors.drawString(formatMoney( "\uff27", (long) gainned ), 143.0F, y, 4);
                colors.setColor(colorRed);
                int spent;
                if( choice == 0 ){
                    spent = session.cellData[gameState.status.values[2]][i][1];
                } else {
                    spent = 0;
                    for(int ii = 0; ii < 12; ii++){
                        spent = session.cellData[ii][i][1] + spent;
                    }
                }
                colors.drawString(formatMoney( "\uff27", (long) spent ), 216.0F, y, 4);
                // Profit is income minus expense summed in int. A negative total is drawn in red
                // below.
                total += gainned - spent;
            }

            colors.setColor(Canvas.rgb(146, 184, 247));
            colors.drawLine(boxX, 180.0F, 220.0F, 180.0F);
            colors.setColor(colorBrown);
            colors.drawString("利润", boxX, 184.0F);
            if( total >= 0)
                colors.setColor(colorBlue);
            else
                colors.setColor(colorRed);
            colors.drawString(formatMoney( "\uff27", (long) total), 216.0F, 184.0F, 4);
            if( choice == 0 ) {
                drawTitledText(colors, "月收支情报", 120, 202, false, false);
            } else {
                drawTitledText(colors, "年收支情报", 120, 202, false, false);
            }
        }else
            drawContent(colors);
    }

    // switches to a smaller font size where the compact font mode is active
    private static void setFontSize(Canvas colors, int size)
    {
        if (TextConfig.isCompactFont())
        {
            Font font = colors.getFont();
            savedFontSize = font.getSize();
            font.setSize(size);
            colors.setFont(font);
        }
    }

    // builds a menu screen from tab separated "id&text" entries
    public static Action fromMenuText(String text, String key)
    {
        String[] items = StringUtil.split(StringUtil.combine(text, key), "\t", true, false);
        Action action = new Action();
        action.itemIds = new int[items.length];
        action.itemTexts = new String[items.length];
        for (int i = 0; i < items.length; i++)
        {
            String[] parts = StringUtil.split(items[i], "&", false, false);
            action.itemIds[i] = Integer.parseInt(parts[0]);
            action.itemTexts[i] = parts[1];
        }
        // State 11 is the menu list state. The cursor and scroll start at the top.
        action.screenState = 11;
        action.listTop = 0;
        action.listOffset = 0;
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
}
