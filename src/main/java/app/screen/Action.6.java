package app.screen;

import app.battle.BattleField;
import app.battle.BattleUnit;
import app.data.Amulet;
import app.data.Card2;
import app.data.Charm;
import app.data.Hero;
import app.data.MagicItem;
import app.data.Skill;
import app.data.Tool;
import app.data.Warrior;
import app.game.MainGame;
import app.ui.BoardScene;
import java.util.Vector;
import ralrarex.android.graphics.DrawParam;
import ralrarex.android.text.Lang;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;

public final class Action extends GameForm2 {
	protected static final String[] OPTION_LABELS = { "画面", "速度", "BGM", "效果音", "画面旋转" };
	public static final int COLOR_TEXT = Canvas.rgb(92, 51, 31);
	public static final int COLOR_ALERT = Canvas.rgb(255, 14, 1);
	public static final int COLOR_INFO = Canvas.rgb(0, 100, 255);
	public static final int COLOR_CURSOR = Canvas.rgb(255, 153, 55);
	public static final int COLOR_DISABLED = Canvas.rgb(156, 155, 155);
	public Vector list;
	public Vector[] equipLists;
	public MagicItem potItem;
	private BattleField battleField;
	private int scrollTop;
	public int potFrame;
	public int potStep;
	public int page;
	public Skill skill;
	public int arrowState = 0;
	public int mode;
	public int cursor;

	// Draws the list panels: items, equipment, facilities, the magic pot, recipes and the research report.
	private void drawListScreen(Canvas canvas) {
		Font font = canvas.getFont();
		if (this.mode == 37) {
			this.game.drawPanelTitle(canvas, 220, 168, "持有道具");
			this.game.drawBorder(canvas, 17, 74, 219, 184);
			canvas.setColor(COLOR_TEXT);
			canvas.drawString("姓名", 30.0f, 69.0f);
			if (Lang.isDefaultLanguage()) {
				canvas.drawString("持有", 185.0f, 69.0f);
			} else {
				canvas.drawString("持有", 175.0f, 69.0f);
			}
			// A window of at most five rows starting at scrollTop is drawn, each 19 pixels apart;
			// for example, row 2 sits at y = 2*19 + 97 = 135.
			for (int index = this.scrollTop; index < this.list.size(); index++) {
				int row = index - this.scrollTop;
				if (row >= 5) {
					break;
				}
				MagicItem magicItem = (MagicItem) this.list.elementAt(index);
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
			MainGame.drawScrollBar(canvas, 221, 85, 110, this.list.size() - 1, 5);
			canvas.setColor(COLOR_TEXT);
			// The cursor is used as a list index with no bounds check here, so the list must be
			// non-empty and cursor must be a valid index when this mode is drawn.
			canvas.drawStringAligned(((MagicItem) this.list.elementAt(this.cursor)).label, 120.0f, 200.0f, 2);
			return;
		}
		if (this.mode == 38) {
			// The title is built as one tab-separated argument string, filling <0> with the
			// 1-based page and <1> with the page count; for example, page 0 of 5 lists shows
			// "1/5".
			this.game.drawPanelTitle(canvas, 220, 168, formatTextWith("装备一览 <0>/<1>", new StringBuilder().append(this.page + 1).append("\t").append(this.equipLists.length).toString()));
			this.game.drawBorder(canvas, 17, 74, 219, 184);
			drawPanel(canvas, 220, 168);
			canvas.setColor(COLOR_TEXT);
			MainGame.drawTypeTag(canvas, 25, 66, this.game.resources.sprites[88], this.game.resources.bitmaps[128], Hero.SKILL_TYPES[this.page]);
			// Page 0 shows a different pair of header icons (ids 1 and 3) than the other pages
			// (ids 0 and 2), matching the stats[1]/stats[3] columns drawn for warriors versus
			// slots[0]/slots[2] for the rest.
			if (this.page == 0) {
				drawIcon(canvas, 137, 67, 8, 1);
				drawIcon(canvas, 180, 67, 8, 3);
			} else {
				drawIcon(canvas, 137, 67, 8, 0);
				drawIcon(canvas, 180, 67, 8, 2);
			}
			if (this.equipLists[this.page].size() == 0) {
				canvas.setColor(COLOR_TEXT);
				canvas.drawStringAligned("没有道具", 120.0f, 97.0f, 2);
			}
			// Equipment rows are 24 pixels tall, so only four fit in the panel, against five rows
			// of 19 pixels in the other lists; the scroll bar below is given 4 to match.
			for (int index = this.scrollTop; index < this.equipLists[this.page].size(); index++) {
				int row = index - this.scrollTop;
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
				if (this.page == 4) {
					MagicItem magicItem = (MagicItem) this.equipLists[this.page].elementAt(index);
					if (magicItem.done) {
						canvas.drawImage(this.game.resources.bitmaps[147], 10.0f, y + 2);
					}
					drawIcon(canvas, 30, y - 3, 1, magicItem.rank);
					canvas.setColor(COLOR_TEXT);
					canvas.drawString(magicItem.name, 50.0f, y);
					int current = magicItem.current;
					this.game.drawCount(canvas, 210, y + 1, current);
				} else if (this.page == 0) {
					Warrior warrior = (Warrior) this.equipLists[this.page].elementAt(index);
					// Only entries with state 1 reveal their icon, name and numbers; any other
					// state shows a placeholder in the disabled color.
					if (warrior.state == 1) {
						if (warrior.done) {
							canvas.drawImage(this.game.resources.bitmaps[148], 10.0f, y + 2);
						}
						drawIcon(canvas, 30, y - 3, 2, warrior.level);
						canvas.setColor(COLOR_TEXT);
						if (Lang.isDefaultLanguage()) {
							canvas.drawString(warrior.label, 50.0f, y);
						} else {
							// Outside the default language the name is drawn at font size 11 to
							// fit the column, and drawHeader is then called to restore the font
							// for the numbers that follow.
							setFontSize(canvas, 11);
							canvas.drawString(warrior.label, 50.0f, y);
							drawHeader(canvas);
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
				} else if (this.page == 1 || this.page == 2) {
					Amulet amulet = (Amulet) this.equipLists[this.page].elementAt(index);
					if (amulet.state == 1) {
						if (amulet.done) {
							canvas.drawImage(this.game.resources.bitmaps[148], 10.0f, y + 2);
						}
						drawIcon(canvas, 30, y - 3, 3, amulet.level);
						canvas.setColor(COLOR_TEXT);
						if (Lang.isDefaultLanguage()) {
							canvas.drawString(amulet.name, 50.0f, y);
						} else {
							setFontSize(canvas, 11);
							canvas.drawString(amulet.name, 50.0f, y);
							drawHeader(canvas);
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
				} else if (this.page == 3) {
					Charm charm = (Charm) this.equipLists[this.page].elementAt(index);
					if (charm.state == 1) {
						if (charm.done) {
							canvas.drawImage(this.game.resources.bitmaps[148], 10.0f, y + 2);
						}
						drawIcon(canvas, 30, y - 3, 4, charm.level);
						canvas.setColor(COLOR_TEXT);
						if (Lang.isDefaultLanguage()) {
							canvas.drawString(charm.name, 50.0f, y);
						} else {
							setFontSize(canvas, 11);
							canvas.drawString(charm.name, 50.0f, y);
							drawHeader(canvas);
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
			MainGame.drawScrollBar(canvas, 221, 85, 110, this.equipLists[this.page].size() - 1, 4);
			// The footer counts entries with state 1 across the whole page, not just the visible
			// rows. Page 4 matches none of these branches, so its count is always 0.
			int ownedCount = 0;
			for (int index = 0; index < this.equipLists[this.page].size(); index++) {
				if (this.page == 0) {
					Warrior warrior = (Warrior) this.equipLists[this.page].elementAt(index);
					if (warrior.state == 1) {
						ownedCount++;
					}
				} else if (this.page == 1 || this.page == 2) {
					Amulet amulet = (Amulet) this.equipLists[this.page].elementAt(index);
					if (amulet.state == 1) {
						ownedCount++;
					}
				} else if (this.page == 3) {
					Charm charm = (Charm) this.equipLists[this.page].elementAt(index);
					if (charm.state == 1) {
						ownedCount++;
					}
				}
			}
			canvas.setColor(COLOR_TEXT);
			canvas.drawRichString(formatText("现在持有 <co=0064FF><0></co> 种", ownedCount), 120.0f, 200.0f, 2);
			return;
		}
		if (this.mode == 39) {
			this.game.drawPanelTitle(canvas, 220, 168, "设施一览");
			this.game.drawBorder(canvas, 17, 74, 219, 184);
			canvas.setColor(COLOR_TEXT);
			if (Lang.isDefaultLanguage()) {
				canvas.drawString("姓名", 26.0f, 69.0f);
				canvas.drawString("利润", 185.0f, 69.0f);
			} else {
				canvas.drawString("姓名", 28.0f, 69.0f);
				canvas.drawString("利润", 179.0f, 69.0f);
			}
			for (int index = this.scrollTop; index < this.list.size(); index++) {
				int row = index - this.scrollTop;
				if (row >= 5) {
					break;
				}
				BattleUnit battleUnit = (BattleUnit) this.list.elementAt(index);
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
			MainGame.drawScrollBar(canvas, 221, 85, 110, this.list.size() - 1, 5);
			canvas.setColor(COLOR_INFO);
			canvas.drawStringAligned("点击进店", 120.0f, 198.0f, 2);
			return;
		}
		if (this.mode == 41) {
			this.game.drawPanelTitle(canvas, 220, 168, "魔法壶");
			this.game.drawBorder(canvas, 17, 74, 219, 184);
			canvas.setColor(COLOR_TEXT);
			if (Lang.isDefaultLanguage()) {
				canvas.drawString("素材", 26.0f, 70.0f);
				this.game.drawNumberPair(canvas, this.battleField.stats[1], BattleField.elementDamage[this.battleField.stats[11]]);
			} else {
				setFontSize(canvas, 10);
				canvas.drawString("素材", 23.0f, 71.0f);
				drawHeader(canvas);
				int count = this.battleField.stats[1];
				int max = BattleField.elementDamage[this.battleField.stats[11]];
				String text = new StringBuilder().append(max).toString();
				// The number width is estimated by scaling the current font width of the digits by
				// 8/6, since the digits are drawn as icons and not in this font. The count and the
				// separator are then placed to the left of the max value by that width.
				int textWidth = canvas.getFont().stringWidth(text) / 6 * 8;
				this.game.drawIconNumber(canvas, 12, max, 120, 71);
				this.game.resources.sprites[76].drawFrame(canvas, (122 - textWidth - 10) - 1, 71.0f, this.game.resources.bitmaps, 3);
				this.game.drawIconNumber(canvas, 12, count, (122 - textWidth) - 10, 71);
			}
			canvas.setColor(COLOR_TEXT);
			if (Lang.isDefaultLanguage()) {
				canvas.drawString("知识", 148.0f, 70.0f);
				this.game.drawIconValue(canvas, 16, this.battleField.stats[0], 208, 69, 0, 4);
			} else {
				setFontSize(canvas, 10);
				canvas.drawString("知识", 126.0f, 71.0f);
				drawHeader(canvas);
				this.game.drawIconValue(canvas, 16, this.battleField.stats[0], 210, 69, 0, 4);
			}
			BattleField.drawPieceLevel(canvas, 21, 88, this.battleField.stats[11], this.potFrame, 0);
			canvas.drawImage(this.game.resources.bitmaps[38], 23.0f, 158.0f);
			this.game.drawIconValue(canvas, 12, this.battleField.stats[11], 50, 158, 0, 4);
			this.game.drawHud(canvas);
			// Element rows read stats[3] through stats[6]; stats index = element + 3.
			for (int element = 0; element < 4; element++) {
				int y = (element * 18) + 97;
				if (Lang.isDefaultLanguage()) {
					drawIcon(canvas, 127, y - 2, 14, element);
					canvas.setColor(COLOR_INFO);
					canvas.drawString(BattleField.elementNames[element], 146.0f, y);
					this.game.drawIconValue(canvas, 12, this.battleField.stats[element + 3], 205, y + 1, 0, 4);
				} else {
					drawIcon(canvas, 124, y - 2, 14, element);
					canvas.setColor(COLOR_INFO);
					setFontSize(canvas, 10);
					canvas.drawString(BattleField.elementNames[element], 143.0f, y + 1);
					drawHeader(canvas);
					this.game.drawIconValue(canvas, 12, this.battleField.stats[element + 3], 207, y + 1, 0, 4);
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
		if (this.mode == 42) {
			this.game.drawPanelTitle(canvas, 220, 168, "魔法壶");
			this.game.drawBorder(canvas, 17, 74, 219, 184);
			if (Lang.isDefaultLanguage()) {
				canvas.setColor(COLOR_TEXT);
				canvas.drawString("姓名", 26.0f, 69.0f);
				canvas.setColor(COLOR_TEXT);
				canvas.drawString("素材", 85.0f, 69.0f);
				this.game.drawIconNumber(canvas, 12, this.battleField.stats[1], 126, 70);
				this.game.resources.sprites[76].drawFrame(canvas, 129.0f, 70.0f, this.game.resources.bitmaps, 3);
				this.game.drawIconNumber(canvas, 12, BattleField.elementDamage[this.battleField.stats[11]], 156, 70);
				canvas.drawString("剩余", 185.0f, 69.0f);
			} else {
				setFontSize(canvas, 10);
				canvas.setColor(COLOR_TEXT);
				canvas.drawString("姓名", 26.0f, 70.0f);
				drawHeader(canvas);
				setFontSize(canvas, 10);
				canvas.setColor(COLOR_TEXT);
				canvas.drawString(Lang.translate("素材") + " Left", 77.0f, 70.0f);
				drawHeader(canvas);
				int count = this.battleField.stats[1];
				int max = BattleField.elementDamage[this.battleField.stats[11]];
				this.game.drawIconNumber(canvas, 12, count, 180, 70);
				this.game.resources.sprites[76].drawFrame(canvas, 181.0f, 70.0f, this.game.resources.bitmaps, 3);
				this.game.drawIconNumber(canvas, 12, max, 207, 70);
			}
			for (int index = this.scrollTop; index < this.list.size(); index++) {
				int row = index - this.scrollTop;
				if (row >= 5) {
					break;
				}
				MagicItem magicItem = (MagicItem) this.list.elementAt(index);
				int y = row * 19 + 97;
				if (index == this.cursor) {
					canvas.setColor(COLOR_CURSOR);
					canvas.fillRect(23.0f, y - 2, 191.0f, 16.0f);
				}
				BoardScene.drawSpriteWithHint(canvas, 11, 23, y - 2, 191, 16, 0x20000 | index, DrawParam.of(16).transform(29, 29, 0, 0));
				if (index == this.cursor) {
					this.game.resources.sprites[21].draw(canvas, 21.0f, y + 8, this.game.resources.bitmaps);
				}
				drawIcon(canvas, 30, y - 3, 1, magicItem.rank);
				canvas.setColor(COLOR_TEXT);
				canvas.drawString(magicItem.name, 50.0f, y);
				int current = magicItem.current;
				this.game.drawValue(canvas, 210, y + 1, current);
			}
			MainGame.drawScrollBar(canvas, 221, 85, 110, this.list.size() - 1, 5);
			canvas.setColor(COLOR_TEXT);
			// The selected item must exist, so the list must be non-empty here, the same as in
			// mode 37.
			MagicItem selected = (MagicItem) this.list.elementAt(this.cursor);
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
			// When arrowState is 0, the same sprite id is drawn at y 48 and y 223 as left and
			// right markers. Any other arrowState draws two tile sprites with different transforms
			// instead.
			if (this.arrowState == 0) {
				DrawParam leftParam = DrawParam.obtain();
				DrawParam rightParam = DrawParam.obtain();
				BoardScene.drawSpriteWithHint(canvas, 2, 90, 48, 70, 30, 786632, leftParam);
				BoardScene.drawSpriteWithHint(canvas, 2, 90, 223, 70, 30, 786632, rightParam);
				return;
			}
			DrawParam upperParam = DrawParam.obtain();
			DrawParam lowerParam = DrawParam.obtain();
			BoardScene.drawTileSprite(canvas, 23, 120, 85, this.game.resources.sprites[3], 0, 17, upperParam.transform(40, 40, 45, 0));
			BoardScene.drawTileSprite(canvas, 23, 120, 200, this.game.resources.sprites[3], 1, 19, lowerParam.transform(40, 40, -15, 60));
			return;
		}
		if (this.mode == 43) {
			this.game.drawPanelTitle(canvas, 220, 168, formatText("选择调和书 <0>/2", this.page + 1));
			this.game.drawBorder(canvas, 17, 74, 219, 184);
			drawPanel(canvas, 220, 168);
			canvas.setColor(COLOR_TEXT);
			setFontSize(canvas, 11);
			canvas.drawString("作成物", 26.0f, 69.0f);
			drawHeader(canvas);
			if (this.page == 0) {
				setFontSize(canvas, 11);
				canvas.drawString("持有数", 168.0f, 69.0f);
				drawHeader(canvas);
			} else if (this.page == 1) {
				for (int element = 0; element < 4; element++) {
					drawIcon(canvas, ((element * 28) + 115) - 8, 67, 14, element);
				}
			}
			for (int index = this.scrollTop; index < this.list.size(); index++) {
				int row = index - this.scrollTop;
				if (row >= 5) {
					break;
				}
				Tool tool = (Tool) this.list.elementAt(index);
				int kind = tool.kind;
				int level = tool.level;
				int y = (row * 19) + 97;
				if (index == this.cursor) {
					canvas.setColor(COLOR_CURSOR);
					if (Lang.isDefaultLanguage()) {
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
					if (this.page == 0) {
						// The name turns red only when the requirement is not met and the product
						// is not owned, so an owned product is never flagged.
						if (!this.battleField.meetsRequirement(tool) && owned != 1) {
							canvas.setColor(COLOR_ALERT);
						} else {
							canvas.setColor(COLOR_TEXT);
						}
						canvas.drawString(name, 46.0f, y);
						if (kind == 0) {
							this.game.drawCount(canvas, 206, y + 1, owned);
						} else if (Lang.isDefaultLanguage()) {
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
							drawHeader(canvas);
						} else {
							canvas.setColor(COLOR_TEXT);
							setFontSize(canvas, 10);
							canvas.drawStringAligned("获得", 183.0f, y, 2);
							drawHeader(canvas);
						}
					} else if (this.page == 1) {
						for (int element = 0; element < tool.values.length; element++) {
							int x = element * 28 + 123;
							// Each required value is compared with the matching element stat
							// (stats[element + 3]); style 15 is used when the stat covers it and
							// style 19 when it falls short.
							if (this.battleField.stats[element + 3] >= tool.values[element]) {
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
			MainGame.drawScrollBar(canvas, 221, 85, 110, this.list.size() - 1, 5);
			for (int element = 0; element < 4; element++) {
				int x = element * 50 + 27;
				drawIcon(canvas, x - 8, 197, 14, element);
				this.game.drawIconValue(canvas, 15, this.battleField.stats[element + 3], x + 34, 201, 0, 4);
			}
			return;
		}
		if (this.mode == 44) {
			this.battleField.drawStage(canvas, this.potItem, this.potFrame, this.potStep);
			BoardScene.createDefaultSprite(DrawParam.of(2));
			return;
		}
		if (this.mode == 45) {
			this.game.drawPanelTitle(canvas, 220, 168, "研究报告");
			this.game.drawBorder(canvas, 17, 74, 219, 184);
			if (Lang.isDefaultLanguage()) {
				canvas.setColor(COLOR_TEXT);
				canvas.drawStringAligned("素材", 94.0f, 70.0f, 2);
				canvas.setColor(COLOR_TEXT);
				canvas.drawStringAligned("消费", 146.0f, 70.0f, 2);
				this.game.drawIconValue(canvas, 19, this.battleField.stats[2], 120, 71, 0, 2);
			} else {
				int cost = this.battleField.stats[2];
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
				drawHeader(canvas);
			}
			BattleField.drawPieceLevel(canvas, 21, 88, this.battleField.stats[11], this.potFrame, 0);
			canvas.drawImage(this.game.resources.bitmaps[38], 23.0f, 158.0f);
			this.game.drawIconValue(canvas, 12, this.battleField.stats[11], 50, 158, 0, 4);
			this.game.drawBorder(canvas, 117, 77, 215, 159);
			BattleField.drawElementRows(canvas, this.potFrame);
			canvas.setColor(COLOR_TEXT);
			canvas.drawStringAligned("好好煮一煮", 120.0f, 199.0f, 2);
			BoardScene.createDefaultSprite(DrawParam.of(2));
			return;
		}
		drawScreen(canvas);
	}
}
