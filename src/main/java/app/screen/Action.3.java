package app.screen;

import app.battle.BattleField;
import app.battle.BattleUnit;
import app.battle.Battler;
import app.battle.Enemy;
import app.battle.MathUtil;
import app.data.Amulet;
import app.data.Charm;
import app.data.Facility;
import app.data.Hero;
import app.data.MagicItem;
import app.data.Skill;
import app.data.Warrior;
import app.game.MainGame;
import app.ui.BoardScene;

import java.util.Vector;

import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;

public final class Action extends GameForm2 {
	public static int columnCount;

	public static int sessionCount;

	protected static final String[] altOptionLabels = { "画面", "速度", "BGM", "效果音", "画面旋转" };

	protected static final boolean[] altOptionToggles = { true, true, false, false, false };

	protected static final int[] altOptionCounts = { 2, 2, 6, 6, 2 };

	public static final int colorBrown = Canvas.rgb(92, 51, 31);

	public static final int colorBlue = Canvas.rgb(0, 100, 255);

	public static final int colorOrange = Canvas.rgb(255, 153, 55);

	public static final int[] costs = { 3000, 500, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0 };

	public static final int[] capacityLimits = { 80, 110, 130 };

	/**
	 * A permutation of 0..9; each value appears once.
	 */
	public static final int[] order = { 6, 3, 0, 4, 7, 8, 1, 2, 5, 9 };

	public static final int[] frameOffsets = { 6, 10, 16, 20, 34, 38 };

	/**
	 * Cumulative frame marks for the departure: 2, then 2 + 38 = 40, 50, 90 and 96. Each later
	 * mark adds one more phase length after the last frame offset.
	 */
	public static final int[] frameSpans = { 2, frameOffsets[frameOffsets.length - 1] + 2,
			frameOffsets[frameOffsets.length - 1] + 2 + 10,
			frameOffsets[frameOffsets.length - 1] + 2 + 10 + 40,
			frameOffsets[frameOffsets.length - 1] + 2 + 10 + 40 + 6 };

	public static final int[][] buttonOffsets2 = { { -20, -20, 40, 40 }, { -20, -20, 40, 40 }, { -20, -20, 40, 40 },
			{ -20, -20, 40, 40 }, { -20, -20, 40, 40 }, { -20, -20, 40, 40 } };

	public static String pendingText = "";

	public Vector entries;
	public Vector activeEntries;

	public Enemy player;

	private BattleField session;

	private int scrollOffset;
	public long timestamp;

	public int animFrame;

	public int frame;

	public int category;

	public int bagSlots;

	public String[] labels2;

	public int tabIndex;

	public int count;

	public Battler bonusInfo;

	public Hero career;

	public BattleUnit context;

	public Skill appearance;

	public Facility armorRef;

	public int cursorX;

	public int costOffset;

	public String caption2;

	public boolean confirmed;

	public int screenState;

	public int cursor;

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
				canvas.drawStringAligned(ralrarex.android.resource2.TextUtil.shortenName(hero.getName()), 69.0F, 191.0F,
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
			BoardScene.createSprite(5, 20, ralrarex.android.touch.TouchOption.of(2));
		} else if (this.screenState == 25 || this.screenState == 26) {
			this.gameState.drawTitleWindow(canvas, 220, 168, "参加者名单");
			this.gameState.drawInnerBox(canvas, 17, 74, 219, 184);
			canvas.setColor(colorBrown);
			canvas.drawStringAligned(formatText("<0>名参加", this.session.itemList.size()), 74.0F, 69.0F, 2);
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
					Skill skill = this.gameState.skills[hero.skillId];
					this.drawSlot(canvas, 29, y - 2);
					this.drawHeaderIcon(canvas, 29, y - 1 + 1, skill.getSpriteIndex(hero));
					if (row == this.cursor) {
						this.gameState.commonImages.frames[21].draw(canvas, 21.0F, y + 8,
								this.gameState.commonImages.images);
					}

					canvas.setColor(colorBrown);
					canvas.drawString(ralrarex.android.resource2.TextUtil.shortenName(hero.getName()), 48.0F, y);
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
							formatTextWith("<0>实施中", this.session.currentTask.getQuest().getTitle()), 120.0F,
							200.0F, 2);
				}
				return;
			}

			canvas.drawStringAligned("点[开始]出发！", 120.0F, 200.0F, 2);
		} else if (this.screenState == 27) {
			this.gameState.drawTitleWindow(canvas, 220, 168, formatText("参加委托 <0>/2", this.tabIndex + 1));
			this.gameState.drawInnerBox(canvas, 17, 74, 219, 184);
			this.drawTitleButtons(canvas, 220, 168);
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
						ralrarex.android.touch.TouchOption.of(16).withOffset(29, 29, 0, 0));
				Hero hero = this.gameState.heroes[heroIndex];
				Skill skill = this.gameState.skills[hero.skillId];
				this.drawSlot(canvas, 29, y - 2);
				this.drawIcon(canvas, 29, y - 1, skill.getSpriteIndex(hero));
				if (row == this.cursor) {
					this.gameState.commonImages.frames[21].draw(canvas, 21.0F, y + 8,
							this.gameState.commonImages.images);
				}

				if (this.tabIndex == 0) {
					canvas.setColor(colorBrown);
					canvas.drawString(ralrarex.android.resource2.TextUtil.shortenName(hero.getName()), 48.0F, y);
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
			int leftX = MathUtil.interpolateInt(this.session.itemList.size(), 3, 10, 80, 50, true);
			int rightX = MathUtil.interpolateInt(this.session.itemList.size(), 3, 10, 160, 190, true);

			for (int index = 0; index < this.session.itemList.size(); ++index) {
				int heroIndex = (Integer) this.session.itemList.elementAt(index);
				Hero hero = this.gameState.heroes[heroIndex];
				// Members are spaced evenly between leftX and rightX. With a single member the
				// range 0..0 is degenerate, so its x depends on how interpolateInt handles that
				// case.
				int baseX = MathUtil.interpolateInt(index, 0, this.session.itemList.size() - 1, leftX, rightX, true);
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
				BattleField.drawSelectedCell(canvas, baseX + offsetX, 134, hero.sprites[0], pose);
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
				BoardScene.createDefaultSprite(ralrarex.android.touch.TouchOption.of(2));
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
			int leftX = MathUtil.interpolateInt(this.session.itemList.size(), 3, 10, 80, 50, true);
			int rightX = MathUtil.interpolateInt(this.session.itemList.size(), 3, 10, 160, 190, true);

			for (int index = 0; index < this.session.itemList.size(); ++index) {
				int heroIndex = (Integer) this.session.itemList.elementAt(index);
				Hero hero = this.gameState.heroes[heroIndex];
				int baseX = MathUtil.interpolateInt(index, 0, this.session.itemList.size() - 1, leftX, rightX, true);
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

			BoardScene.createDefaultSprite(ralrarex.android.touch.TouchOption.of(2));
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
			if (ralrarex.android.resource2.TextUtil.isCompactLayout()) {
				this.drawHeaderRow(canvas, formatTextWith("<0>完成!", armor.displayName(true)), 197,
						false, false);
			} else {
				canvas.setColor(colorBrown);
				this.setFontSize(canvas, 10);
				canvas.drawStringAligned(formatTextWith("<0>完成!", armor.displayName(true)), 120.0F, 200.0F, 2);
				this.drawHeader(canvas);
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
			BoardScene.createDefaultSprite(ralrarex.android.touch.TouchOption.of(2));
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
			BoardScene.createDefaultSprite(ralrarex.android.touch.TouchOption.of(2));
		} else {
			this.drawPanel2(canvas);
		}
	}
}
