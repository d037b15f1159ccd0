package app.screen;

import app.battle.BattleField;
import app.battle.Battler;
import app.data.Facility;
import app.data.Skill;
import app.data.Spell;
import app.game.MainGame;
import java.util.Vector;
import ralrarex.android.hint.Hint;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;
import ralrarex.android.util.Bits;
import ralrarex.android.util.TextUtil;
import app.ui.BoardScene;

public final class Action extends GameForm2
{
    protected static final String[] optionLabels         = { "画面", "速度", "BGM", "效果音", "画面旋转" };
    protected static final String[][] tabOptions            = { { "画质优先", "速度优先" }, { "高速", "普通" }, new String[0], new String[0],
            { "自动", "固定" } };
    protected static final int[] bonusTable               = {
        0x60000,             0x70000, 0x80000, 0x90000, 0xB0000 };          // 选项;
    protected static final boolean[] settingToggles        = { true, true, false, false, false, false };
    protected static final String[] altOptionLabels      = { "画面", "速度", "BGM", "效果音", "画面旋转" };
    protected static final String[][]          defaultOptions          = { { "画质优先", "速度优先" }, { "高速", "普通" }, new String[0], new String[0],
            { "自动", "固定" } };
    protected static final int[] altOptionKeys                 = { 0x60000,
        0x70000, 0x80000, 0x90000, 0xB0000 };      // 选项;
    protected static final boolean[] altOptionToggles         = { true, true, false, false, false };

    private static int        fontSize            = 12;

    public int                animFrame;

    public int                tabIndex;

    public int                count;

    public Battler        bonusInfo;

    public Skill          appearance;

    public Facility        armorRef;

    private BattleField               session;
    public Vector                entries;
    private int                 scrollOffset;
    public int         cursor;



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
                if (TextUtil.useLabelWidth())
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

            canvas.drawString(TextUtil.translate(optionLabels[optIndex]), x, y);

            // Settings values are read through getField with keys from bonusTable; the row's own
            // index is not part of the key.
            final int rawValue = getField(bonusTable[ optIndex ], 0);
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

                    canvas.drawStringAnchored(TextUtil.translate(tabOptions[ optIndex ][ opt ]),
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
                            ((short)modified & 0xFFFF), Hint.of().withKey(0x00020000 | optIndex));
                    }
                    else
                    {
                        BoardScene.drawSpriteWithHint(canvas, 6, bounds[0] - 2, y - 6, 240, 24, bonusTable[ optIndex ]|
                            ((short)modified & 0xFFFF), Hint.of().withKey(0x00020000 | optIndex));
                    }
                }
            }
            else
            {
                canvas.setColorValue(Canvas.rgb(30, 30, 30));

                canvas.drawNumber(value, nextX - 12, y);

                // The arrows on each side of a volume row are touch targets keyed by the row; the
                // hint keys mark left and right.
                BoardScene.drawSpriteWithHint(canvas, 0x15, nx, y - 6, nextX + 20 - nx, 24, 0x00020000 | optIndex, Hint.of().withKey(0x00010010));
                BoardScene.drawSpriteWithHint(canvas, 0x14, maxX - 20, y - 6, 240, 24, 0x00020000 | optIndex, Hint.of().withKey(0x00010012));

                // The slider hint uses the canvas translation so touch positions map onto the
                // slider's screen span, which is nextX + 25 to maxX - 25.
                BoardScene.drawSpriteWithHint(canvas, 0x13, nextX + 25, y - 6, (maxX - nextX) - 50, 24, bonusTable[ optIndex ],
                    Hint.at(canvas.getTranslateX() + (nextX + 25), canvas.getTranslateY(), (maxX - nextX) - 50)
						.withMode(4).withKey(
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

            canvas.drawStringAnchored(TextUtil.translate("选择速度优先的话一部分的演出"), frame[7] + 15, y, 17);
            canvas.drawStringAnchored(TextUtil.translate("和显示将被删除"), frame[7] + 15, y += 18, 17);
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
		int[] frame = layoutDialog(canvas, 210, 186, TextUtil.translate("\u8bbe\u5b9a"),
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
				if (TextUtil.useLabelWidth()) {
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
			canvas.drawString(TextUtil.translate(altOptionLabels[optIndex]), (float) x, (float) y);
			int value = getField(altOptionKeys[optIndex], 0);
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

					canvas.drawStringAnchored(TextUtil.translate(defaultOptions[optIndex][opt]),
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
									 Hint.of().withKey(131072 | optIndex));
						} else {
							BoardScene.drawSpriteWithHint(canvas, 6, bounds[0] - 2,
									y - 6, 240, 24, altOptionKeys[optIndex] | (short) optionValue
											& '\uffff',
									 Hint.of().withKey(131072 | optIndex));
						}
					}
				}
			} else {
				canvas.setColorValue(Canvas.rgb(30, 30, 30));
				canvas.drawNumber(value, nextX - 12, y);
				BoardScene.drawSpriteWithHint(canvas, 21, nx, y - 6, nextX + 20 - nx, 24, 131072 | optIndex,	 Hint.of().withKey(65552));
				BoardScene.drawSpriteWithHint(canvas, 20, maxX - 20, y - 6, 240, 24, 131072 | optIndex, Hint.of().withKey(65554));
				// The slider key is taken from bonusTable, not altOptionKeys, though both hold the
				// same values.
				int key = bonusTable[optIndex];
				int sliderX = nextX + 25;
				int sliderWidth = maxX - nextX - 50;
				Hint hint = Hint.at(canvas.getTranslateX() + sliderX, canvas.getTranslateY(), sliderWidth);
				BoardScene.drawSpriteWithHint(canvas, 0x13, sliderX, y - 6,
						sliderWidth, 24, key, hint.withMode(4).withKey(0x00020000 | optIndex));
			}

			y += 24;
		}

		int textY = frame[6] + 4;
		if (cursor == 0) {
			canvas.setColorValue(Canvas.rgb(30, 30, 30));
			canvas.drawStringAnchored(TextUtil.translate("\u9009\u62e9\u901f\u5ea6\u4f18\u5148\u7684\u8bdd\u4e00\u90e8\u5206\u7684\u6f14\u51fa"),
					(float) (frame[7] + 15), (float) textY, 17);
			canvas.drawStringAnchored(TextUtil.translate("\u548c\u663e\u793a\u5c06\u88ab\u5220\u9664"),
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
     * Refills entries from session.career and then adds -1 as a final entry, so the list is never
     * empty after this runs.
     */
    private void rebuildOptionList()
    {
        if (entries.size() > 0)
        {
            entries.removeAllElements();
        }

        for (int i = 0; i < session.career.size(); i++)
        {
            // Each career element is expected to be an Integer; anything else throws on the cast.
            final int id = (Integer) session.career.elementAt(i);
            entries.addElement(new Integer(id));
        }
        entries.addElement(new Integer(-1));
    }

    /**
     * Applies the stored font size only when TextUtil asks for a fixed font size.
     */
    private static void drawHeader(Canvas canvas)
    {
        if (TextUtil.useFixedFontSize())
        {
            final Font font = canvas.getFont();
            font.setSize(fontSize);
            canvas.setFont(font);
        }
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
			if (index != 27 && spell.status == 1 && (!Bits.has(spell.flags, 2) || spell.amount <= 0)
					&& !Bits.has(spell.flags, 4)) {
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
        return TextUtil.useFixedFontSize();
    }

    /**
     * Reads a value by key; only the upper 16 bits choose the group, so 0x20000 | n reads the
     * cursor for any n, and the low half is ignored here.
     */
    @Override
    public final int getField(int key, int defaultValue) {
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
                result = super.getField(group, defaultValue);
        }

        return result;
    }
}
