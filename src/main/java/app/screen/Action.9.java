package app.screen;

import app.battle.BattleField;
import app.battle.BattleUnit;
import app.battle.MathUtil;
import app.battle.Battler;
import app.data.Amulet;
import app.data.Charm;
import app.data.Hero;
import app.data.Job;
import app.data.Facility;
import app.data.Warrior;
import app.data.Weapon;
import app.game.MainGame;
import app.ui.BoardScene;
import java.util.Vector;

import ralrarex.android.device.Device;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;

/**
 * Settings labels, per-option value counts, equipment bonuses and the three hero-panel screens
 * (states 60, 61, 62) drawn by drawDialogPanel.
 */
public final class Action extends GameForm2 {
	protected static final String[] optionLabels = {"画面", "速度", "BGM", "效果音", "画面旋转" };
	protected static final boolean settingToggles[] = {true, true, false, false, false, false };
	protected static final int columnOffsets[] = {2, 2, 6, 6, 2 };
	protected static final String[] altOptionLabels = {"画面", "速度", "BGM", "效果音", "画面旋转" };
	protected static final int altOptionCounts[] = {2, 2, 6, 6, 2 };
	public static final int colorLight = Canvas.rgb(247, 253, 247);
	public static final int colorBrown = Canvas.rgb(92, 51, 31);
	public static final int colorPink = Canvas.rgb(255, 227, 217);
	public static final int colorBlue = Canvas.rgb(0, 100, 255);
	public static final int colorOrange = Canvas.rgb(255, 153, 55);
	public static final int[] rankThresholds = {5, 40, 48, 60, 80 };
	public Vector entries;
	public Job selected;
	public Warrior character;
	public Vector[] categoryLists;
	public int currentPage;
	public int tabIndex;
	private int scrollOffset;
	public int costOffset;
	public int cursorX;
	public int amount;
	public int cursor;
	public static int sessionCount;
	private BattleField session;
	public int screenState;
	public int frame;
	public int animFrame;
	public Weapon weapon;
	public Amulet equipment;
	public Hero career;
	public Facility armorRef;
	public int actionCount;
	public Battler context;
	public boolean confirmed;
	public boolean active2;
	public static String pendingText = "";

	private void drawDialogPanel(Canvas c) {
		Font font = c.getFont();

		if (screenState == 60) {
			gameState.drawWindow(c, 220, 175, "冒险者情报");
			gameState.drawFrame(c, 17, 52, 219, 190);
			Hero hero = this.career;
			Job job = gameState.jobs[hero.jobIndex];
			Weapon weapon = hero.getWeapon();
			Amulet[] equipped = hero.getAmulets();
			Charm armor = hero.getCharm();
			BattleUnit unit = BattleField.findUnit(hero);

			c.setColor(colorBrown);
			c.drawString(hero.getName(), 124, 71, 1);

			c.setColor(Canvas.rgb(215, 249, 214));
			c.fillRect(119, 84, 91, 25);
			c.setColor(Canvas.rgb(172, 235, 169));
			c.fillRect(119, 109, 91, 13);

			c.setColor(colorBrown);

			if (Device.isDefaultLayout()) {
				c.drawString(job.name, 123, 87);
			} else {
				// shrink the font for long job names
				int i1 = 1;
				int i2 = 9;

				// Long job names step down from size 9 to 8, lowering the baseline by one extra
				// pixel; the width is measured again with the font that is still current, so a
				// name still at least 53 wide is marked for size 7.
				if (font.stringWidth(job.name) >= 53) {
					i2 = 8;
					i1 = 2;
					if (font.stringWidth(job.name) >= 53) {
						i2 = 7;
					}
				}

				// drawHeader after drawing restores the font used by the rest of the panel, so
				// every setFontSize here is paired with it.
				this.setFontSize(c, i2);
				c.drawString(job.name, 123, i1 + 87);
				this.drawHeader(c);
			}

			int i3 = hero.getJobLevel();
			if (Device.isDefaultLayout()) {
				c.drawImage(this.gameState.assets.images[38], 172, 88);

				if (i3 == 10) {
					c.drawImage(this.gameState.assets.images[129], 191, 90);
				} else {
					gameState.drawNumber(c, 12, hero.getJobLevel(), 206, 88, 0, 4);
				}
			} else {
				c.drawImage(this.gameState.assets.images[38], 177, 88);

				if (i3 == 10) {
					c.drawImage(this.gameState.assets.images[129], 195, 90);
				} else {
					gameState.drawNumber(c, 12, hero.getJobLevel(), 208, 88, 0, 4);
				}
			}

			c.drawImage(this.gameState.assets.images[87], 123, 102, 1, 0, 81, 5);

			int i4 = Hero.getRequiredExp(hero.getJobLevel(), hero.getJob());
			// Maps the hero's experience onto a bar 0..79 pixels wide against the amount needed
			// for the next job level; with 30 of 120 exp the bar is about 20 pixels.
			int i5 = MathUtil.scale(hero.exp, 0, i4, 0, 79, true);
			// Job level 10 is treated as the cap: the bar is drawn full and the remaining-exp
			// number below is skipped.
			if (i3 == 10) {
				i5 = 79;
			}

			c.drawImage(this.gameState.assets.images[87], 124, 103, 2, 5, i5, 3);
			MainGame.drawSprite((c), 130, 112, this.gameState.assets.sprites[60], this.gameState.assets.images[50], 0);
			if (Device.isDefaultLayout()) {
				c.drawImage(this.gameState.assets.images[88], 148, 112);
			} else {
				c.drawImage(this.gameState.assets.images[88], 149, 113);
			}

			if (i3 != 10) {
				gameState.drawNumber((c), 15, i4 - hero.exp, 201, 110, 0, 4);
			}

			c.drawImage(this.gameState.assets.images[39], 25, 69, 0, 5, 90, 57);
			c.setColor(Canvas.rgb(148, 148, 148));
			c.drawRect(25, 69, 89, 56);
			if (hero.statusFlags[2] == 1) {
				c.drawImage(this.gameState.assets.images[94], 27, 82);
			}

			gameState.drawRankBadge(c, 83, 70, hero.rank);

			// A unit in state 7 is drawn as a fixed sprite with a label instead of its animated
			// battle figure.
			if ((unit != null) && (unit.state == 7)) {
				BattleField.prepareSprite(7, job.getIcon(hero), 0, 1, 0);
				BattleField.drawSprite(c, 75, 121);
				gameState.drawLabel(c, "下降中", 75, 79);
			} else {
				BattleField.drawUnit(c, unit, hero, animFrame);
			}

			if (tabIndex == 0) {
				c.setColor(Canvas.rgb(193, 238, 247));

				c.fillRect(25, 153, 89, 36);

				c.setColor(colorBrown);
				c.drawString("满足", 30, 157);
				if (Device.isDefaultLayout()) {
					MainGame.drawSprite((c), 68, 169, this.gameState.assets.sprites[84], this.gameState.assets.images[115], 0);
				} else {
					MainGame.drawSprite((c), 60, 169, this.gameState.assets.sprites[84], this.gameState.assets.images[115], 0);
				}

				gameState.drawNumber(c, 12, hero.satisfaction, 108, 158, 0, 4);

				c.setColor(colorBrown);
				c.drawString("努力", 30, 175);
				gameState.drawNumber(c, 12, hero.effort, 108, 176, 0, 4);

				// Four equipment slots: 0 is the weapon, which is always read from the hero, 1 and
				// 2 are the two amulet slots, and 3 is the charm; empty amulet or charm slots show
				// the placeholder icon (group 5, index 7).
				for (int j = 0; j < 4; j++) {
					int k1 = 32 + (j * 18);

					if (j == 0) {
						drawSmallIcon(c, k1, 129, 2, weapon.level);
					} else if ((j == 1) || (j == 2)) {
						Amulet amulet = equipped[j - 1];

						if (amulet == null) {
							drawSmallIcon(c, k1, 129, 5, 7);
						} else {
							drawSmallIcon(c, k1, 129, 3, amulet.iconIndex);
						}
					} else if (armor == null) {
						drawSmallIcon(c, k1, 129, 5, 7);
					} else {
						drawSmallIcon(c, k1, 129, 4, armor.iconIndex);
					}
				}

				for (int k = 0; k < Hero.statNames.length; k++) {
					int k1 = 125 + (k * 18);
					c.setColor(Canvas.rgb(173, 209, 221));
					c.drawRect(119, k1 - 2, 47, 18);
					c.drawRect(166, k1 - 2, 40, 18);

					drawSmallIcon(c, 128, k1, 8, k);

					gameState.drawNumber((c), 15, hero.stats[k], 203, k1 + 3, 0, 4);
				}
			} else if (tabIndex == 1) {
				for (int l = 0; l < Hero.abilityNames.length; l++) {
					// Abilities are laid out three per column: index l goes to column l / 3 and
					// row l % 3, e.g. ability 4 sits at column 1, row 1.
					int l1 = 29 + (l / 3 * 92);
					int i2 = 134 + (l % 3 * 19);

					c.setColor(Canvas.rgb(208, 242, 249));
					c.fillRect(l1 - 4, i2 - 2, 93, 20);

					c.setColor(Canvas.rgb(149, 206, 217));

					c.drawRect(l1 - 4, i2 - 2, 92, 19);

					drawSmallIcon(c, l1, i2, 7, l);

					c.setColor(colorBlue);
					c.drawString(Hero.abilityNames[l], l1 + 18, i2 + 2);

					gameState.drawNumber(c, 15, hero.abilities[l], l1 + 83, i2 + 3, 0, 4);
				}
			} else if (tabIndex == 2) {
				for (int i1 = 0; i1 < 4; i1++) {
					int i2 = 128 + (i1 * 17);

					c.setColor(Canvas.rgb(208, 242, 249));
					c.fillRect(25, i2, 185, 18);

					c.setColor(Canvas.rgb(149, 206, 217));
					c.drawRect(25, i2, 184, 17);

					// The button id carries the slot index in its low bits under the 0x20000 flag,
					// so a touch can be mapped back to a row.
					BoardScene.addButton(c, 10, 5, i2, 225, 18, 0x20000 | i1);

					c.setColor(colorBlue);
					if (Device.isDefaultLayout()) {
						c.drawString(Hero.slotNames[i1], 37, i2 + 3);
					} else {
						this.setFontSize(c, 10);
						c.drawString(Hero.slotNames[i1], 29, i2 + 4);
						this.drawHeader(c);
					}

					if (i1 == 0) {
						drawSmallIcon(c, 79, i2, 2, weapon.level);
						c.setColor(colorBrown);
						c.drawString(weapon.label, 112, i2 + 3);
					} else if ((i1 == 1) || (i1 == 2)) {
						Amulet amulet = equipped[i1 - 1];

						if (amulet == null) {
							drawSmallIcon(c, 79, i2, 5, 7);
							c.setColor(colorBrown);
							c.drawString("没有装备", 112, i2 + 3);
						} else {
							drawSmallIcon(c, 79, i2, 3, amulet.iconIndex);
							c.setColor(colorBrown);
							c.drawString(amulet.name, 112, i2 + 3);
						}
					} else if (armor == null) {
						drawSmallIcon(c, 79, i2, 5, 7);
						c.setColor(colorBrown);
						c.drawString("没有装备", 112, i2 + 3);
					} else {
						drawSmallIcon(c, 79, i2, 4, armor.iconIndex);
						c.setColor(colorBrown);
						c.drawString(armor.name, 112, i2 + 3);
					}
				}
			} else if (tabIndex == 3) {
				c.setColor(colorBrown);
				c.drawString("学会魔法", 120, 134, 2);
				for (int j1 = 0; j1 < Hero.magicNames.length; j1++) {
					// Magic entries are laid out two per column; entry 3 uses icon 4 instead of 3.
					int l1 = 29 + (j1 / 2 * 92);
					int j2 = 153 + (j1 % 2 * 19);

					c.setColor(Canvas.rgb(208, 242, 249));
					c.fillRect(l1 - 4, j2 - 2, 93, 20);
					c.setColor(Canvas.rgb(149, 206, 217));
					c.drawRect(l1 - 4, j2 - 2, 92, 19);

					if (hero.learnedMagic[j1]) {
						drawSmallIcon(c, l1, j2, 14, j1 == 3 ? 4 : j1);

						c.setColor(colorBlue);
						if (Device.isDefaultLayout()) {
							c.drawString(Hero.magicNames[j1], l1 + 18, j2 + 2);
						} else {
							this.setFontSize(c, 9);
							c.drawString(Hero.magicNames[j1], l1 + 18, j2 + 3);
							this.drawHeader(c);
						}
					}
				}
			}

			if ((tabIndex == 0) || (tabIndex == 1) || (tabIndex == 3)) {
				if (tabIndex == 0) {
					if (unit != null) {
						// During battle, a hero below half HP or in state 7 is offered recovery
						// items instead of an ordinary gift.
						if ((BattleField.isBattleActive()) && ((unit.getHp() < (unit.getMaxHp() / 2)) || (unit.state == 7))) {
							this.drawHeaderRow(c, "赠送回复道具", 202, true, true);
						} else {
							this.drawHeaderRow(c, "礼物", 202, true, true);
						}
					} else {
						this.drawHeaderRow(c, "礼物", 202, true, true);
					}
				} else if (tabIndex == 1) {
					this.drawHeaderRow(c, "转职", 202, true, true);
				} else if (tabIndex == 3) {
					int k1 = 0;

					// The number of learned spells picks the summary text, so magicSummaries needs
					// an entry for every count from 0 up to learnedMagic.length.
					for (int i2 = 0; i2 < hero.learnedMagic.length; i2++) {
						if (hero.learnedMagic[i2]) {
							k1++;
						}
					}

					if (k1 == 0) {
						this.drawHeaderRow(c, Hero.magicSummaries[0], 202, false, false);
					} else {
						c.setColor(colorBrown);
						c.drawString(Hero.magicSummaries[k1], 120, 204, 2);
					}
				}
			} else if (tabIndex == 2) {
				int k;
				int j1;

				k = (Device.isAlternateLayout()) ? 21 : 24;

				// The cursor arrow tracks the selected slot row, 17 pixels per row, starting 10
				// pixels below the first row's top.
				j1 = 138 + (this.cursor * 17);

				this.gameState.assets.sprites[21].draw(c, k, j1, this.gameState.assets.images);

				// bonus values of the slot under the cursor; -1 for both means the slot is empty
				int j2 = 0;
				int ind1 = 0;
				// The weapon shows stats 1 and 3 while amulets and charms show stats 0 and 2, each
				// with matching icons.
				if (this.cursor == 0) {
					drawSmallIcon(c, 31, 202, 8, 1);
					drawSmallIcon(c, 132, 202, 8, 3);

					var weap = hero.getWeapon();

					j2 = weap.stats[1];
					ind1 = weap.stats[3];
				} else if ((this.cursor == 1) || (this.cursor == 2)) {
					Amulet[] amulets = hero.getAmulets();

					Amulet amulet = (this.cursor == 1) ? amulets[0] : amulets[1];

					if (amulet != null) {
						drawSmallIcon(c, 31, 202, 8, 0);
						drawSmallIcon(c, 132, 202, 8, 2);

						j2 = amulet.stats[0];
						ind1 = amulet.stats[2];
					} else {
						j2 = -1;
						ind1 = -1;
					}
				} else if (this.cursor == 3) {
					var charm = hero.getCharm();

					if (charm != null) {
						drawSmallIcon(c, 31, 202, 8, 0);
						drawSmallIcon(c, 132, 202, 8, 2);

						j2 = charm.stats[0];
						ind1 = charm.stats[2];
					} else {
						j2 = -1;
						ind1 = -1;
					}
				}

				// Both values at -1 means the selected amulet or charm slot is empty, so a hint is
				// shown instead of bonus numbers.
				if ((j2 == -1) && (ind1 == -1)) {
					this.drawHeaderRow(c, "点击就可送出", 202, false, false);
				} else {
					// Only positive bonuses are printed; a zero or negative stat leaves its column
					// blank.
					if (j2 > 0) {
						this.gameState.drawPlusNumber(c, 108, 205, j2, 12);
					}

					if (ind1 > 0) {
						this.gameState.drawPlusNumber(c, 209, 205, ind1, 12);
					}
				}
			}

			MainGame.drawScrollBar(c, 221, 69, 127, 3, 1);
		} else if (screenState == 61) {
			this.gameState.drawWindow(c, 220, 168, this.format("职业一览 <0>/2", this.tabIndex + 1));
			this.gameState.drawFrame(c, 17, 74, 219, 184);
			Hero hero = this.career;
			c.setColor(colorBrown);
			this.drawSlot(c, 29, 67);
			this.drawIcon(c, 29, 69, hero.getJob().getIcon(hero));
			c.setColor(colorBrown);
			c.drawString(hero.getJob().name, 50, 69);
			if (this.tabIndex == 0) {
				c.drawImage(this.gameState.assets.images[38], 137, 70);
				c.setColor(colorBrown);
				c.drawString("费用", 167, 69);
				MainGame.drawSprite(c, 195, 67, this.gameState.assets.sprites[44], this.gameState.assets.images[31], 4);
			} else if (this.tabIndex == 1) {
				c.setColor(colorBrown);
				if (Device.isDefaultLayout()) {
					c.drawString("人数", 153, 69, 4);
					c.drawString("工资/月", 213, 69, 4);
				} else {
					this.setFontSize(c, 10);
					c.drawString("人数", 153, 70, 4);
					this.drawHeader(c);
					this.setFontSize(c, 9);
					c.drawString("工资/月", 217, 69 + 2, 4);
					this.drawHeader(c);
				}
			}

			this.drawPanel(c, 220, 168);
			// Shows at most five job rows starting at scrollOffset; the list index i, not the
			// visible row, is the cursor and button id.
			for (int i = this.scrollOffset; this.entries.size() > i; ++i) {
				int i1 = i - this.scrollOffset;
				if (i1 >= 5) break;
				Job job = (Job) this.entries.elementAt(i);
				int i2 = 97 + i1 * 19;
				if (i == this.cursor) {
					c.setColor(colorOrange);
					c.fillRect(23, i2 - 2, 191, 16);
				}

				BoardScene.addButton(c, 11, 3, i2 - 2, 231, 18, 0x20000 | i);
				if (job.highlighted) {
					c.drawImage(this.gameState.assets.images[147], 10, i2 + 2);
				}

				if (i == this.cursor) {
					this.gameState.assets.sprites[21].draw(c, 21.0F, i2 + 8, this.gameState.assets.images);
				}

				this.drawSlot(c, 29, i2 - 2);
				this.drawIcon(c, 29, i2 - 1 + 1, job.getIcon(hero));
				c.setColor(colorBrown);
				if (Device.isDefaultLayout()) {
					c.drawString(job.name, 48, i2);
				} else {
					this.setFontSize(c, 11);
					c.drawString(job.name, 48, i2);
					this.drawHeader(c);
				}

				if (this.tabIndex == 0) {
					// Level 10 shows the cap image in place of a number.
					if (hero.jobLevels[job.id] == 10) {
						c.drawImage(this.gameState.assets.images[129], 138, i2 + 2);
					} else {
						this.gameState.drawNumber((c), 11, hero.jobLevels[job.id], 153, i2, 0, 4);
					}

					// Affordability only chooses the number style, 20 or 19; the cost is shown
					// either way.
					if (this.session.canAfford(job.cost)) {
						this.gameState.drawNumber((c), 20, job.cost, 212, i2 + 1, 0, 4);
					} else {
						this.gameState.drawNumber((c), 19, job.cost, 212, i2 + 1, 0, 4);
					}
				} else if (this.tabIndex == 1) {
					int extra = 0;

					// Counts heroes whose state is not 0 who currently hold this job.
					for (int i4 = 0; i4 < this.gameState.heroes.length; i4++) {
						final Hero em = this.gameState.heroes[i4];

						if ((em.state != 0) && (em.getJob().id == job.id)) {
							extra++;
						}
					}

					this.gameState.drawCount(c, 153, i2 + 1, extra);

					final int[] cons = job.salaryRange;
					int ind0 = hero.jobLevels[job.id];

					// Monthly pay grows across job levels 1..10 from salaryRange[0] to
					// salaryRange[1]; with a range of 100..1000, level 1 pays 100 and level 10
					// pays 1000.
					final int pay = MathUtil.scale(ind0, 1, 10, cons[0], cons[1], true);

					this.gameState.drawMoney(c, 212, i2 + 1, pay, 15);
				}
			}

			MainGame.drawScrollBar(c, 221, 85, 110, this.entries.size() - 1, 5);
			// The bonus line describes the job under the cursor, so cursor must be a valid index
			// into entries.
			Job job = (Job) this.entries.elementAt(this.cursor);
			if (Device.isDefaultLayout()) {
				c.setColor(colorBlue);
				c.drawString("职业奖励", 24, 199);
				// Bonus types 0 and 1 show a shop or restaurant price icon and text; any other
				// type shows the job's own bonusText.
				if ((job.bonusType == 0) || (job.bonusType == 1)) {
					if (job.bonusType == 0) {
						this.drawSmallIcon(c, 87, 197, 9, 3);
						c.setColor(colorBrown);
						c.drawString("商店价格UP", 105, 199, 1);
					} else if (job.bonusType == 1) {
						this.drawSmallIcon(c, 87, 197, 9, 2);
						c.setColor(colorBrown);
						c.drawString("饭店价格UP", 105, 199, 1);
					}
				} else {
					c.setColor(colorBrown);
					c.drawString(job.bonusText, 87, 199, 1);
				}
			} else {
				this.setFontSize(c, 10);
				c.setColor(colorBlue);
				c.drawString("职业奖励", 24, 200);
				if ((job.bonusType == 0) || (job.bonusType == 1)) {
					if (job.bonusType == 0) {
						this.drawSmallIcon(c, 84, 197, 9, 3);
						c.setColor(colorBrown);
						c.drawString("商店价格UP", 102, 200, 1);
					} else if (job.bonusType == 1) {
						this.drawSmallIcon(c, 84, 197, 9, 2);
						c.setColor(colorBrown);
						c.drawString("饭店价格UP", 102, 200, 1);
					}
				} else {
					c.setColor(colorBrown);
					c.drawString(job.bonusText, 84, 200, 1);
				}

				this.drawHeader(c);
			}
		} else if (screenState == 62) {
			this.gameState.drawWindow(c, 220, 168, this.formatArgs("职业一览 <0>/<1>", (this.tabIndex + 1) + "\t" + this.entries.size()));
			this.gameState.drawFrame(c, 17, 74, 219, 184);
			this.drawPanel(c, 220, 168);
			Hero hero = this.career;
			Job currentJob = hero.getJob();
			// On this screen tabIndex is the index of the target job in entries, and the title
			// shows it one-based out of entries.size().
			Job targetJob = (Job) this.entries.elementAt(this.tabIndex);
			this.drawSlot(c, 38, 67);
			this.drawJobIcon(c, 38, 68, currentJob.getIcon(hero));
			c.setColor(colorBrown);
			if (Device.isDefaultLayout()) {
				c.drawString(currentJob.name, 59, 70, 1);
			} else {
				this.setFontSize(c, 9);
				c.drawString(currentJob.name, 59, 71, 1);
				this.drawHeader(c);
			}

			this.drawSlot(c, 139, 67);
			this.drawJobIcon(c, 139, 68, targetJob.getIcon(hero));
			c.setColor(colorBrown);
			if (Device.isDefaultLayout()) {
				c.drawString(targetJob.name, 160, 70, 1);
			} else {
				this.setFontSize(c, 9);
				c.drawString(targetJob.name, 160, 71, 1);
				this.drawHeader(c);
			}

			BattleField.prepareSprite(0, currentJob.getIcon(hero), 0, 1, this.animFrame);
			BattleField.drawSprite((c), 67, 115, -1, 0);
			c.drawImage(this.gameState.assets.images[38], 51, 116);
			if (hero.getJobLevel() == 10) {
				c.drawImage(this.gameState.assets.images[129], 70, 118);
			} else {
				this.gameState.drawNumber((c), 12, hero.getJobLevel(), 85, 116, 0, 4);
			}

			BattleField.prepareSprite(0, targetJob.getIcon(hero), 0, 1, this.animFrame);
			BattleField.drawSprite((c), 168, 115, -1, 0);
			c.drawImage(this.gameState.assets.images[38], 152, 116);
			if (hero.jobLevels[targetJob.id] == 10) {
				c.drawImage(this.gameState.assets.images[129], 171, 118);
			} else {
				this.gameState.drawNumber((c), 12, hero.jobLevels[targetJob.id], 186, 116, 0, 4);
			}

			// animated arrow between the two jobs
			int xStart;
			// animFrame cycles through 48 frames, lighting one of three arrow pips for 16 frames
			// each; at frame 20, (20 % 48) / 16 = 1, so the middle pip uses variant 3 and the
			// others variant 1.
			int activeIdx = (this.animFrame % 48) / 16;
			for (int i = 0; i < 3; i++) {
				xStart = 109 + (i * 7);
				if (activeIdx == i) {
					this.gameState.assets.sprites[3].draw(c, xStart, 109.0F, this.gameState.assets.images, 3);
				} else {
					this.gameState.assets.sprites[3].draw(c, xStart, 109.0F, this.gameState.assets.images, 1);
				}
			}

			for (int j = 0; j < Hero.abilityNames.length; j++) {
				xStart = 29 + (j / 3 * 92);
				int l1 = 134 + (j % 3 * 19);

				c.setColor(Canvas.rgb(208, 242, 249));
				c.fillRect(xStart - 4, l1 - 2, 93, 20);
				c.setColor(Canvas.rgb(149, 206, 217));
				c.drawRect(xStart - 4, l1 - 2, 92, 19);

				drawSmallIcon(c, xStart, l1, 7, j);

				c.setColor(colorBlue);
				c.drawString(Hero.abilityNames[j], xStart + 18, l1 + 2);

				// The ability changes shown all come from row 2 of abilityModifiers, not from
				// either job; negative values are negated and drawn by the minus routine.
				int i3 = Hero.abilityModifiers[2][j];

				if (i3 >= 0) {
					gameState.drawPlusNumber(c, xStart + 83, l1 + 3, i3, 12);
				} else {
					gameState.drawMinusNumber(c, xStart + 83, l1 + 3, -i3);
				}
			}

			// The rank requirement is drawn as met or unmet by comparing the hero's rank with the
			// target job's requiredRank.
			if (hero.rank >= targetJob.requiredRank) {
				this.gameState.drawRankRequirement(c, targetJob.requiredRank, true);
			} else {
				this.gameState.drawRankRequirement(c, targetJob.requiredRank, false);
			}

			targetJob = (Job) this.entries.elementAt(this.tabIndex);
			// The action row is withheld when the target is the current job, and replaced by a
			// shortage notice when the cost can't be paid.
			if (hero.getJob().id == targetJob.id) {
				this.drawHeaderRow(c, "现在的职业", 197, false, false);
			} else if (!this.session.canAfford(targetJob.cost)) {
				int i1 = 0;
				if (Device.isAlternateLayout()) {
					i1 = 2;
				}

				// Centers the sprite and text pair around x = 120: the sprite starts half the
				// combined width left of center, and the text is right-aligned (anchor 4) half
				// that width right of it.
				int i2 = font.stringWidth("街道点数不足") + 18;
				int child4 = 120 - i2 / 2;
				MainGame.drawSprite(c, child4, 195 + i1, this.gameState.assets.sprites[44], this.gameState.assets.images[31], 4);
				c.setColor(colorBrown);
				c.drawString("街道点数不足", 120 + i2 / 2, 197 + i1, 4);
			} else {
				this.drawHeaderRow(c, "转职", 197, true, true);
			}
		} else {
			// Any screen state other than 60, 61 or 62 falls through to the ordinary panel.
			this.paintPanel(c);
		}

	}

}
