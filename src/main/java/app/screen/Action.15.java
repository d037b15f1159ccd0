package app.screen;

import app.battle.BattleField;
import app.battle.Battler;
import app.battle.MathUtil;
import app.data.Amulet;
import app.data.Card;
import app.data.Card2;
import app.data.Charm;
import app.data.Facility;
import app.data.Hero;
import app.data.MagicItem;
import app.data.Skill;
import app.data.Soldier;
import app.data.Spell;
import app.data.Warrior;
import app.game.MainGame;
import app.ui.BoardScene;
import java.util.Vector;
import ralrarex.android.touch.Frames;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;
import ralrarex.android.util.Flags;
import ralrarex.android.resource2.StringCodec;

public final class Action extends GameForm2 {
	public static final int TEXT_COLOR = Canvas.rgb(92, 51, 31);

	public static final int ALERT_COLOR = Canvas.rgb(255, 14, 1);

	public static final int LABEL_COLOR = Canvas.rgb(0, 100, 255);

	public static final int CURSOR_COLOR = Canvas.rgb(255, 153, 55);

	public static final int[] STORY_STEPS = { 30, 60, 75, 95, 135 };

	public static final int[] FACILITY_STEPS = { 40, 50 };

	public static final int[] RECOMMEND_STEPS = { 40, 50 };

	public static String bonusLabel = "";

	public static int sessionCount;

	public static int bonusValue;

	private BattleField session;

	public Vector entries;
	
	public MagicItem selected;

	public Card logData;

	private int scrollOffset;

	public int animFrame;

	public int frame;

	public int category;

	public int bagSlots;

	public int tabIndex;

	public int count;

	public Battler bonusInfo;

	public Hero career;

	public Card2 facility;

	public Skill appearance;

	public Facility armorRef;

	public int currentPage;

	public int amount;

	public int cursorX;

	public int costOffset;

	public int screenState;

	public int cursor;

	protected static final String[] MESSAGES = { "", "", "", "", "" };

	private void drawCurrentScreen(Canvas g) {
		Font font = g.getFont();

		// draw main BG
		if (this.screenState == 81) {
			this.gameState.drawWindow(g, 222, 170, "");
			this.gameState.drawPanelFrame(g, 15, 139, 224, 202);
		}

		if (this.screenState == 81) {
			Card2 card = this.facility;

			if (tabIndex == 0) {
				g.setClip(0, 158.0f, 240, MathUtil.easeValue(animFrame, 5, 40, 0,
						48, true));
				
				if (isCjkLocale()) {
					g.setColor(TEXT_COLOR);
					g.drawAlignedString(fillTag("<0>", card.name), 120.0f, 158.0f, 2);
					g.drawAlignedString("", 120 - 35, 158 + 18.0f, 1);
					this.gameState.drawNumber(g, 16, card.amount, 130, 175, 0, 2);
					g.drawAlignedString("", 120 + 21, 158 + 18.0f, 1);
					g.drawAlignedString("", 120.0f, 194.0f, 2);
				} else {
					g.setColor(TEXT_COLOR);
					g.drawAlignedString(fillTag("<0>", card.name), 120.0f, 158 + 8.0f, 2);
					
					String prefix = translate("");
					String suffix = translate("!");
					int aw = font.stringWidth(prefix);
					int bw = font.stringWidth(suffix);
					int numw = font.stringWidth(card.amount + "") * 10 / 6;
					int totalw = 4 + aw + numw + 3 + bw;
					
					g.drawAlignedString(prefix, 120 - totalw/2, 184.0f, 1);
					this.gameState.drawNumber(g, 16, card.amount, 120 - totalw/2 + aw + 4, 183, 0, 1);
					g.drawAlignedString(suffix, 120 + totalw/2, 184.0f, 4);
				}
				g.resetClip();
				
				if (this.animFrame >= FACILITY_STEPS[1]) {
					renderPanel(g);
				}
				
				BattleField.drawFacility(g, card, - 1, false);
			} else if (tabIndex == 1) {
				
				BattleField.drawFacility(g, card, animFrame, false);
			}

			int frameT = frame % 30;
			int ap = 0;
			boolean flipply = false;
			boolean avatarFlip = false;
			if (frameT < 20) {
				ap = (int) MathUtil.bounceOffset(6.0f, 20, frameT);
				flipply = true;
				avatarFlip = true;
			}

			MainGame.drawAnim(g, 52, 144, gameState.sprites.anims[80],
					gameState.sprites.frames[93], avatarFlip ? 1 : 0);

			drawSprite(g, 52, 144 - ap, 5, flipply ? 0x01 : 0x00, 0, 0);
			
			MainGame.drawAnim(g, 188, 144,
					gameState.sprites.anims[80],
					gameState.sprites.frames[93], avatarFlip ? 1 : 0);
			drawSprite(g, 188, 144 - ap, 6, flipply ? 0x01 : 0x00, 0, 0);
			
			BoardScene.setTouchFrames(Frames.of(2));
		} else if (this.screenState == 82) {
			BattleField.drawFacilityList(g, this.facility, entries, this.animFrame, this.frame, this.tabIndex);
			
			BoardScene.setTouchFrames(Frames.of(2));
		} else if (this.screenState == 83) {
			this.gameState.drawWindow(g, 220, 168, "");
			this.gameState.drawPanelFrame(g, 17, 74, 219, 184);
			g.drawImage(gameState.sprites.frames[38], 181.0f, 74 - 3.0f);
			
			this.gameState.drawNumber(g, 10, session.day + 1, 202, 74 - 5, 0, 1);
			g.setColor(TEXT_COLOR);
			
			g.drawAlignedString("", 120 - 75, 70.0f, 1);
			
			drawSlotFrame(g, 21, 66);
			
			String[] str = { "", "", "" };
			
			for (int i = 0; i < str.length; i ++) {
				int y = 101 + 26 * i;
				if (i == cursor) {
					g.drawImageRegion(gameState.sprites.frames[19], 120 - 67, y, 0, 0, 134, 26);
				} else {
					g.drawImageRegion(gameState.sprites.frames[19], 120 - 67, y, 0, 26, 134, 26);
				}
				
				BoardScene.drawSprite(g, 11, 33, y, 174, 26, 0x20000 | i);
				
				if (isCjkLocale()) {
					g.setColor(TEXT_COLOR);
					g.drawAlignedString(str[i], 120 + 7, y + 7, 2);
					
					if ((i == 0 && BattleField.isFirstNew()) || i == 2 && session.isThirdNew()) {
						g.drawImage(gameState.sprites.frames[147], 164, y + 14);
					}
					
					MainGame.drawAnim(g, 77, y + 4, 
							gameState.icons.anims[1], gameState.icons.frames[2], i);
					
					if (i == cursor) {
						this.gameState.sprites.anims[21].draw(g, 120 - 67 + 15, y + 9 + 4, gameState.sprites.frames);
					}
				} else {
					setFontSize(g, 11);
					
					g.setColor(TEXT_COLOR);
					g.drawAlignedString(str[i], 120 + 9, y + 7, 2);
					
					drawHeader(g);
					
					if ((i == 0 && BattleField.isFirstNew()) || i == 2 && session.isThirdNew()) {
						g.drawImage(gameState.sprites.frames[147], 164, y + 14);
					}
					
					MainGame.drawAnim(g, 75, y + 4, 
							gameState.icons.anims[1], gameState.icons.frames[2], i);
					
					if (i == cursor) {
						this.gameState.sprites.anims[21].draw(g, 120 - 67 + 13, y + 9 + 4, gameState.sprites.frames);
					}
				}
			}
			
			g.setColor(TEXT_COLOR);
			if (cursor == 0) {
				g.drawAlignedString("", 120, 194+4, 2);
			} else if (cursor == 1) {
				g.drawAlignedString("", 120, 194 + 4, 2);
			} else if (cursor == 2) {
				g.drawAlignedString("", 120, 194 + 4, 2);
			}
		} else if (this.screenState == 84) {
			if (this.category == 0) {
				this.gameState.drawWindow(g, 220, 168, translateWith("", (tabIndex+1)));
			} else {
				this.gameState.drawWindow(g, 220, 168, "");	
			}
			
			this.gameState.drawPanelFrame(g, 17, 74, 219, 184);
			
			if (category == 0) {
				drawPanel(g, 220, 168);
			}
			
			g.setColor(TEXT_COLOR);
			g.drawString("", 30.0f, 74 - 5.0f);

			if (this.category == 0) {
				if (tabIndex == 0) {
					g.drawString("", 120 + 14, 69.0f); 
					if (isCjkLocale()) {
						g.drawString("", 165 + 20, 69.0f);
					} else {
						g.drawString("", 155 + 24, 69.0f);
					}
				} else {
					if (isCjkLocale()) {
						g.drawString("", 165 + 20, 69.0f);
					} else {
						g.drawString("", 155 + 20, 69.0f);
					}
				}
			} else if (this.category == 1) {
				
				if (isCjkLocale()) {
					g.drawString("" , 120 + 14, 69.0f);
					g.drawString("", 165 + 20, 69.0f);
				} else {
					g.drawString("", 120 + 5, 69.0f);
					g.drawString("", 155 + 24, 69.0f);
				}
			}
			
			for (int i = this.scrollOffset; i < this.entries.size(); i++) {
				int pp = i - this.scrollOffset;
				if (pp >= 5) {
					break;
				}

				MagicItem po = (MagicItem) this.entries.elementAt(i);
				int y = 97 + pp * 19;

				if (i == this.cursor) {
					g.setColor(CURSOR_COLOR);
					g.fillRect(21 + 2.0f, y - 2,
							160 + 31, 16);
				}

				BoardScene.drawSpriteWithHint(g, 11, 21 + 2, y - 2, 160+31, 16, 0x20000 | i, Frames.of(16).inset(29, 29, 0, 0));
				
				if (!po.selected) {
					g.drawImage(gameState.sprites.frames[147], 10.0f, y + 2);
				}

				if (i == this.cursor) {
					this.gameState.sprites.anims[21].draw(g, 21.0f, y + 8,
							gameState.sprites.frames);
				}

				drawIcon(g, 21 + 9, y - 2, 1, po.rank);
				
				g.setColor(TEXT_COLOR);
				
				if (isCjkLocale()) {
					g.drawString(po.name, 50.0f, y + 0.0f);
				} else {
					setFontSize(g, 10);
					g.drawString(po.name, 50.0f, y + 0.0f + 1);
					drawHeader(g);
				}

				if (this.category == 0) {
					if (tabIndex == 0) {
						int hp = po.maxHp;
						gameState.drawStat(g, 158, y + 1, hp);
					}
				} else if (this.category == 1) {
					int mp = po.current;
					gameState.drawStat(g, 158, y + 1, mp);
				}
				
				int prize = 0;
				if (this.category == 0) {
					prize = po.stepA;
				} else if (this.category == 1) {
					prize = po.stepA / 2;
				}
				
				if (this.category == 0 && tabIndex == 1) {
					int weight = po.current;
					gameState.drawStat(g, 210, y + 1, weight);
				} else {
					if (this.category == 0 && !gameState.canAfford(po.stepA)) {
						gameState.drawAmount(g, 210, y + 1, (long) prize, 19);
					} else {
						gameState.drawAmount(g, 210, y + 1, (long) prize, 15);
					}
				}
			}
			
			MainGame.drawScrollBar(g, 221, 85, 110, entries.size() - 1, 5);
			
			if (sessionCount > 0) {
				g.setColor(TEXT_COLOR); 
				g.drawAlignedString(bonusLabel, 54.0f, 94 + 49 + 56.0f, 1);
				
				drawSlotFrame(g, 30, 94 + 46 + 55);
				
				if (this.category == 0) {
					this.gameState.drawPrice(g, 201, 200, bonusValue);
					MainGame.drawAnim(g, 201, 200,
							gameState.sprites.anims[19],
							gameState.sprites.frames[109], 20);
				} else if (this.category == 1) {
					this.gameState.drawPoints(g, 201, 200, (long) bonusValue, 12);
					MainGame.drawAnim(g, 201, 200,
							gameState.sprites.anims[12],
							gameState.sprites.frames[103], 20);
				}
			} else {
				MagicItem po = (MagicItem) this.entries.elementAt(this.cursor);
				MagicItem.drawDetail(g, po);
			}
			
		} else if (this.screenState == 85) {
			this.gameState.drawWindow(g, 220, 168, "");
			this.gameState.drawPanelFrame(g, 17, 74, 219, 184);

			g.setColor(TEXT_COLOR);
			g.drawString("", 51.0f, 74 - 5.0f);

			String str = translate("");
			if (isCjkLocale()) {
				g.drawString(str, 162.0f, 74 - 5.0f);
			} else {
				g.drawString(str, 162.0f - 4, 74 - 5.0f);
			}

			int aw = font.stringWidth(str);
			MainGame.drawAnim(g, 162 + aw + 4, 67,
					gameState.sprites.anims[44],
					gameState.sprites.frames[31], 4);

			for (int i = this.scrollOffset; i < this.entries.size(); i++) {
				int pp = i - this.scrollOffset;
				if (pp >= 3) {
					break;
				}

				Card2 po = (Card2) this.entries.elementAt(i);
				int y = 89 + pp * 34;

				g.setColor(Canvas.rgb(0x0, 0xFF, 0x80));
				g.drawRect(21.0f, y, 68 + 21, 34);
				g.setClip(21 + 1.0f, y + 1, 68 + 20, 33);

				Soldier.drawSlots(g, 65, y + 11, po.slotCount);

				g.resetClip();

				if (!po.ready) {
					g.drawImage(gameState.sprites.frames[147],
							21 + 1.0f, y + 25);
				}

				g.setColor(Canvas.rgb(0x0, 0xFF, 0x80));
				g.drawRect(110.0f, y, 105, 34);

				if (i == this.cursor) {
					g.setColor(CURSOR_COLOR);
					g.fillRect(110 + 1.0f, y + 1, 104, 33);
				}

				BoardScene.drawSpriteWithHint(g, 11, 110, y, 106, 35, 0x20000 | i, Frames.of(16).inset(29, 29, 0, 0));
				
				g.setColor(TEXT_COLOR);
				g.drawString(po.name, 116.0f, y + 5.0f);

				if (this.session.isAvailable(po.id)) {
					this.gameState.drawNumber(g, 20, po.id, 206, y + 20, 0, 4);
				} else {
					this.gameState.drawNumber(g, 19, po.id, 206, y + 20, 0, 4);
				}
			}

			MainGame.drawScrollBar(g, 221, 85, 110, entries.size() - 1, 3);

			g.setColor(TEXT_COLOR);

			g.drawAlignedString("可用街道点数购买。", 45.0f, 94 + 49 + 56.0f, 1);
			
			drawSlotFrame(g, 21, 94 + 46 + 55);
		} else if (this.screenState == 86) {
			this.gameState.drawWindow(g, 170, 125, "");
			this.gameState.drawPanelFrame(g, 42, 95, 197, 162);

			MagicItem po = this.selected;

			g.setColor(TEXT_COLOR);

			int rank = po.rank;
			String name = po.name;
			
			g.setColor(TEXT_COLOR);
			
			g.drawString("", 47, 95 - 4.0f);

			if (this.category == 0) {
				int gold = po.stepA;
				
				this.gameState.drawPrice(g, 139 + 45, 95 - 3, gold);

				MainGame.drawAnim(g, 139 + 45 + 1, 95 - 3,
						gameState.sprites.anims[19], gameState.sprites.frames[109], 20);
			} else if (this.category == 1) {
				int amount = po.stepA / 2;
				this.gameState.drawPoints(g, 139 + 45, 95 - 3, (long) amount, 12);
				MainGame.drawAnim(g, 139 + 45 + 1, 95 - 3,
						gameState.sprites.anims[12],
						gameState.sprites.frames[103], 20);
			}

			int labelWidth = font.stringWidth(name) + 20;
			int x = 120 - labelWidth / 2;
			drawIcon(g, x - 4, 119, 1, rank);

			g.drawString(name, x - 4 + 18 + 2, 119 + 3.0f);

			if (this.category == 0) {
				g.setColor(TEXT_COLOR);
				g.drawAlignedString("", 120.0f, 123 + 23.0f, 2);
			} else if (this.category == 1) {
				g.setColor(TEXT_COLOR);
				g.drawAlignedString("", 120.0f, 123 + 23.0f, 2);
			}

			drawHeaderRow(g, "", 175, true, true);
		} else if (this.screenState == 87) {
			this.gameState.drawWindow(g, 220, 168, translateWith("", (tabIndex+1)));
			this.gameState.drawPanelFrame(g, 17, 74, 219, 184);
			
			drawPanel(g, 220, 168);

			g.setColor(TEXT_COLOR);

			g.drawString("", 30.0f, 74 - 5.0f);

			if (this.tabIndex == 0) {
				if (isCjkLocale()) {
					g.drawAlignedString("", 127+ 22.0f, 69.0f, 2);
					g.drawAlignedString("", 185 + 11.0f, 69.0f, 2);
				} else {
					setFontSize(g, 10);
					g.drawAlignedString("", 127+ 22.0f, 70.0f, 2);
					g.drawAlignedString("", 185 + 16.0f, 70.0f, 2);
					drawHeader(g);
				}
			} else if (this.tabIndex == 1) {
				if (isCjkLocale()) {
					MainGame.drawAnim(g, 128, 67,
						gameState.sprites.anims[44],
						gameState.sprites.frames[31], 4);
					g.drawAlignedString("", 128 + 18.0f, 69.0f, 1);
					g.drawAlignedString("", 185 + 11.0f, 69.0f, 2);
				} else {
					setFontSize(g, 10);
					MainGame.drawAnim(g, 128 - 12, 67,
							gameState.sprites.anims[44],
							gameState.sprites.frames[31], 4);
					g.drawAlignedString("", 128 + 6.0f, 70.0f, 1);
					g.drawAlignedString("", 185 + 16.0f, 70.0f, 2);
					drawHeader(g);
				}
			} else if (this.tabIndex == 2) {
				if (isCjkLocale()) {
					g.drawString("", 128 + 4.0f, 69.0f);
					g.drawAlignedString("", 185 + 11.0f, 69.0f, 2);
				} else {
					setFontSize(g, 10);
					g.drawString("", 128 + 4.0f, 70.0f);
					g.drawAlignedString("", 185 + 11.0f, 70.0f, 2);
					drawHeader(g);
				}
			}

			for (int i = this.scrollOffset; i < this.entries.size(); i++) {
				int pp = i - this.scrollOffset;
				if (pp >= 5) {
					break;
				}

				Hero po = (Hero) this.entries.elementAt(i);
				Skill skill = this.gameState.skills[po.currentSkill];

				int y = 97 + pp * 19;

				if (i == this.cursor) {
					g.setColor(CURSOR_COLOR);
					g.fillRect(21 + 2.0f, y - 2,
							160 + 31, 16);
				}

				BoardScene.drawSprite(g, 11, 3, y - 2, 157 + 74, 16, 0x20000 | i);
				
				drawIconBack(g, 21 + 8, y - 2);
				drawFace(g, 21 + 8, y - 1, skill.spriteFor(po));
				
				if (i == this.cursor) {
					this.gameState.sprites.anims[21].draw(g, 21.0f, y + 8,
							gameState.sprites.frames);
				}

				g.setColor(TEXT_COLOR);
				
				setFontSize(g, 11);
				g.drawString(po.getName(), 48.0f, y + 0.0f);
				
				drawHeader(g);
				
				if (tabIndex == 0) {
					this.gameState.drawNumber(g, 12, po.rating, 95 + 23 + 36, y + 1, 0, 4);
					if (isCjkLocale()) {
						MainGame.drawAnim(g, 155 + 0, y + 0,
								gameState.sprites.anims[13],
								gameState.sprites.frames[104], 13);
					} else {
						MainGame.drawAnim(g, 155 + 0, y + 2,
								gameState.sprites.anims[13],
								gameState.sprites.frames[104], 13);
					}	
					
					this.gameState.drawNumber(g, 12, po.level, 212, y + 1, 0, 4);
				} else if (tabIndex == 1) {
					if (isCjkLocale()) {
						this.gameState.drawNumber(g, 20, po.stats[1],
								154, y + 1, 0, 4);
					} else {
						this.gameState.drawNumber(g, 20, po.stats[1],
								154 + 4, y + 1, 0, 4);
					}
					
					this.gameState.drawAmount(g, 212, y + 1,
							(long) po.stats[2], 15);
				} else if (tabIndex == 2) {
					if (po.buffs[2] == 1) {
						drawIcon(g, 137, y - 2, 9, 5);
					}
					
					gameState.drawSmallNumber(g, 180, y, po.skillPoints);
				}
			}

			MainGame.drawScrollBar(g, 221, 85, 111, entries.size() - 1, 5);
			
			if (isCjkLocale()) {
				g.setColor(TEXT_COLOR);
				g.drawString("", 54.0f + 27, 200.0f);
				drawIcon(g, 107, 198, 6, 1);
				g.drawAlignedString(translateWith("", session.dataMode),
						122 + 31.0f, 200.0f, 4);
			} else {
				String layTxt = translateWith("", session.dataMode);
				String btnTxt = translate("");
				
				int saf = font.stringWidth(layTxt);
				int sbf = font.stringWidth(btnTxt);
				int sw = 20 + 8 + saf + sbf;
				int sx = 120 - sw/2;
				
				g.setColor(TEXT_COLOR);
				drawIcon(g, sx, 198, 6, 1);
				
				g.drawString(layTxt, sx + 20, 200.0f);
				g.drawAlignedString(btnTxt, 120 + sw/2, 200.0f, 4);
			}
		} else if (this.screenState == 88) {
			this.gameState.drawWindow(g, 222, 170, "");
			this.gameState.drawPanelFrame(g, 15, 139, 224, 202);
			
			int animv = this.animFrame
					- tabIndex * STORY_STEPS[STORY_STEPS.length - 1];

			g.drawImage(gameState.tabs.frames[13], 30.0f, 67.0f);
			
			int type = 0;
			if (tabIndex == 0) {
				if (animv < STORY_STEPS[0]) {
					type = 0;
				} else if (animv < STORY_STEPS[1]) {
					type = 3;
				} else if (animv < STORY_STEPS[2]) {
					type = 0;
				} else if (animv < STORY_STEPS[3]) {
					type = 0;
				} else if (animv < STORY_STEPS[4]) {
					type = 1;
				}
			} else {
				type = 1;
			}
			
			drawSprite(g, 108, 139, 0x2, type, 0, this.animFrame);
			
			
			if (animv >= STORY_STEPS[0] && animv < STORY_STEPS[1]) {
				if (tabIndex == 0) {
					gameState.drawBalloon(g, "", 112, 96);
				}
			}
			
			Hero career = this.career;
			Skill skill = career.getSkill();
			int monSprite = 0;
			if (tabIndex == 0) {
				if (animv < STORY_STEPS[0]) {
					monSprite = 0;
				} else if (animv < STORY_STEPS[1]) {
					monSprite = 0;
				} else if (animv < STORY_STEPS[2]) {
					monSprite = 10;
				} else if (animv < STORY_STEPS[3] || animv < STORY_STEPS[4]) {
					monSprite = 4;
				}
			} else {
				monSprite = 4;
			}
			
			BattleField.setupActor(monSprite, skill.spriteFor(career), 0, 2, this.animFrame);
			BattleField.drawActor(g, 136, 139, -0x01, 0x00);
			
			if (animv >= STORY_STEPS[3] && animv < STORY_STEPS[4]) {
				if (tabIndex == 0) {
					gameState.drawBalloon(g, "", 138, 85);
				}
			}
			
			int mx = 128, my = 108;
			
			if (tabIndex == 0) {
				if (animv < STORY_STEPS[0]) {
					mx = my = -0x01;
				} else if (animv < STORY_STEPS[1]) {
					mx = 111; my = 123;
				} else if (animv < STORY_STEPS[2]) {
					mx = 121; my = 123;
				}
			}
			
			if (mx != -0x01 && my != -0x01) {
				drawIcon(g, mx, my, 6, 1);
			}
			
			int[][] points = { };
			int d = 0;
			
			
			if (animv >= STORY_STEPS[3] || tabIndex == 1) {
				d = this.animFrame % 8 / 4;
			}
			
			for (int i = 0; i < points.length; i++) {
				MainGame.drawAnim(g, points[i][0], points[i][1],
						gameState.tabs.anims[6],
						gameState.tabs.frames[12], 2 * i + d);
			}
			
			session.drawHeroScene(g, tabIndex, animv, career);
			
			BoardScene.setTouchFrames(Frames.of(2));
		} else if (this.screenState == 89) {
			this.gameState.drawWindow(g, 222, 170, "");
			this.gameState.drawPanelFrame(g, 15, 139, 224, 202);
			
			Card card = this.logData;

			g.drawImageRegion(gameState.sprites.frames[39], 30.0f, 67.0f, 0, 0, 91 + 2, 76 + 6);
			g.drawImageRegion(gameState.sprites.frames[39], 109.0f, 67.0f, 1, 0, 91, 76 + 6);
			g.drawImageRegion(gameState.sprites.frames[39], 189, 67, 1, 0, 20, 82);

			g.setColor(Canvas.rgb(0x94, 0x94, 0x94));
			g.drawRect(30.0f, 67.0f, 179, 81);
			
			MainGame.drawAnim(g, 120, 133, gameState.sprites.anims[25], gameState.sprites.frames[3], card.baseFrame);
			
			int f = this.animFrame % 16 / 4;
			
			BattleField.current.kindIndex = card.kind;
			BattleField.current.slotIndex = BattleField.current.kindIndex * 30 + card.row;

			BattleField.setupMonster(BattleField.current.slotIndex, f, 2, this.animFrame);
			BattleField.drawMonster(g, 120, 132);
			
			g.setClip(0, 158.0f, 240, MathUtil.easeValue(animFrame, 5, 40, 0,
					48, true));
			g.setColor(TEXT_COLOR);
			g.drawAlignedString(fillTag("<0>", card.name), 120.0f, 165.0f, 2);
			g.drawAlignedString("", 120.0f, 165.0f + 22, 2);
			g.resetClip();
			
			if (this.animFrame >= 40) {
				drawOverlay(g, this.animFrame - 40);
			}
			
			BoardScene.setTouchFrames(Frames.of(2));
		} else if (this.screenState == 90) {
			this.gameState.drawWindow(g, 220, 168, "");
			this.gameState.drawPanelFrame(g, 17, 74, 219, 184);
			
			if (this.tabIndex == 0) {
				g.setColor(TEXT_COLOR);
				g.drawString("", 30.0f, 69.0f);
				
				g.setColor(TEXT_COLOR);
				if (isCjkLocale()) {
					g.drawString("", 120 + 59.0f, 69.0f);	
				} else {
					g.drawString("", 120 + 34.0f, 69.0f);
				}
				
				this.gameState.sprites.anims[12].drawFrame(g, 120 + 84.0f, 70.0f, this.gameState.sprites.frames, 20);
			}
			
			for (int i = this.scrollOffset; i < this.entries.size(); i++) {
				int pp = i - this.scrollOffset;
				if (pp >= 5) {
					break;
				}

				Hero po = (Hero) this.entries.elementAt(i);
				Skill skill = po.getSkill();

				int y = 97 + pp * 19;

				if (i == this.cursor) {
					g.setColor(CURSOR_COLOR);
					g.fillRect(21 + 2.0f, y - 3,
							160 + 31, 18);
				}
				
				BoardScene.drawSprite(g, 11, 3, y - 3, 157 + 74, 18, 0x20000 | i);
				
				g.setColor(Canvas.rgb(0xC4, 0xEC, 0xA9));
				g.fillRect(29.0f, y - 2, 16, 16);
				
				g.setColor(Canvas.rgb(0xCC, 0xCC, 0xCC));
				g.drawRect(29.0f, y - 2, 15, 15);
				g.setClip(29.0f, y - 2, 15, 15);
				
				BattleField.setupActor(0, skill.spriteFor(po), 0, 1, 0);
				BattleField.drawActorAt(g, 33 + 4, y + 20 + 1);
				g.resetClip();
				
				if (i == this.cursor) {
					this.gameState.sprites.anims[21].draw(g, 21.0f, y + 8,
							gameState.sprites.frames);
				}

				if (tabIndex == 0) {
					g.setColor(TEXT_COLOR);
					g.drawString(po.getName(), 48.0f, y + 0.0f);
				}

				if (tabIndex == 0) {
					this.gameState.drawAmount(g, 212, y + 1, (long) po.fatigue, 15);
				}
			}

			MainGame.drawScrollBar(g, 221, 85, 111, entries.size() - 1, 5);

			int totalFatigue = 0;
			for (int i = 0; i < this.entries.size(); i++) {
				Hero hero = (Hero) this.entries.elementAt(i);
				totalFatigue += hero.fatigue;
			}
			
			g.setColor(TEXT_COLOR);
			g.drawString("", 30.0f, 200.0f);
			
			this.gameState.drawAmount(g, 212, 201, (long) totalFatigue, 12);
			
			BoardScene.setTouchFrames(Frames.of(2));
		} else if (this.screenState == 91) {
			this.gameState.drawWindow(g, 220, 186, "");
			this.gameState.drawPanelFrame(g, 17, 48, 219, 205 - 12);
			
			Hero hero = this.gameState.heroes[0];
			Skill skill = Skill.second;
			
			
			if (skill != null) {
				g.drawImageRegion(gameState.tabs.frames[9], 30.0f, 65.0f, 0, 9, 180, 53 + 10);
				

				g.setColor(Canvas.rgb(0x34, 0x85, 0xFF));
				g.drawRect(30.0f, 64 + 1, 179, 53 + 9);
				
				int[][] layout = { };
				
				
				int extrW = isHeaderVisible() ? 1 : 0;
				
				setFontSize(g, 9);
				 
				g.setColor(LABEL_COLOR);
				g.drawString("", layout[0][0], layout[0][1] + extrW);
				g.drawString("", layout[1][0], layout[1][1] + extrW);
				g.drawString("", layout[2][0], layout[2][1] + extrW);
				
				if (hero.classId == 0) {
					g.setColor(TEXT_COLOR);
				} else {
					g.setColor(ALERT_COLOR);
				}
				
				drawHeader(g);

				if (isCjkLocale()) {
					g.drawString(Hero.GENDER_NAMES[hero.classId], layout[2][0] + 11 + 24, layout[2][1]);
				} else {
					g.drawString(Hero.GENDER_NAMES[hero.classId], layout[2][0] + 11 + 3 + 24, layout[2][1]);
				}
				
				g.setColor(CURSOR_COLOR);
				if (cursor == 0) {
					g.fillRect(layout[0][0] + 136 - layout[0][2] / 2, layout[0][1] - 2, layout[0][2], 16.0f);
				} else if (cursor == 1) {
					g.fillRect(layout[1][0] + 136 - layout[1][2] / 2, layout[1][1] - 2, layout[1][2], 16.0f);
				}
				
				if (cursor != 3) {
					int x = layout[0][0] + 136 - layout[cursor][2] / 2 - 4;
					if (cursor == 2) {
						x += 18;
					}
					int y = layout[cursor][1] + 8;
					gameState.sprites.anims[21].draw(g, x, y, gameState.sprites.frames);
				}
				
				setFontSize(g, 11);
				
				g.setColor(TEXT_COLOR);
				
				g.drawAlignedString(gameState.leader.name, layout[0][0] + 136, layout[0][1], 2);
				g.drawAlignedString(hero.getName(), layout[1][0] + 136, layout[1][1], 2);
				
				drawHeader(g);
				
				int enemyFrame = this.animFrame % 16 / 4;
				
				BattleField.setupActor(0, skill.spriteFor(hero), enemyFrame, 2, this.animFrame);
				BattleField.drawActor(g, layout[2][0] + 136, layout[2][1] + 17, 0, enemyFrame);
				
				if (cursor == 3) {
					drawButton(g, "", 120, 206, true, true, 3);
				} else {
					drawButton(g, "", 120, 206, false, false, 3);
				}
				
				for (int i = 0; i < 3; i++) {
					int x = layout[i][0] + 136 - layout[i][2] / 2;
					
					BoardScene.drawSprite(g, 11,
							x - 10, layout[i][1] - 2 - 5, layout[i][2] + 20, 26, 0x20000 | i);
				}
				
				int cx = layout[0][0] + 136;
				BoardScene.drawSpriteButton(g, 18, cx - 40 - 5, layout[2][1] + 7,
					gameState.sprites.anims[3], 3, 16, Frames.create().inset(30, 5, 20, 20));
				BoardScene.drawSpriteButton(g, 18, cx + 40 + 7, layout[2][1] + 7,
						gameState.sprites.anims[3], 0, 18, Frames.create().inset(5, 20, 20, 20));
			}
		} else if (this.screenState == 92) {
			
			this.gameState.drawWindow(g, 220, 168, "");
			this.gameState.drawPanelFrame(g, 17, 74, 219, 184);
			
			Card card = this.logData;
			
			g.setColor(TEXT_COLOR);
			g.drawAlignedString(card.name, 26, 69.0f, 1);
			
			

			int power = 0;
			if (Flags.has(card.flags, 0x4)) {
				power = Battler.boostedPower(card, 0, 2);
			} else {
				power = Battler.power(card, 0, 2);
			}
			
			if (power >= 2) {
				int nm = font.stringWidth(card.name) + 26 + 3;
				g.drawImage(gameState.sprites.frames[38], nm + 2, 70.0f);
				this.gameState.drawNumber(g, 12, power, nm + 20, 70, 0, 1);
			}
			
			if (this.isCjkLocale()) {
				MainGame.drawAnim(g, 142, 67, gameState.sprites.anims[44],
						gameState.sprites.frames[31], 4);
				g.drawAlignedString("", 133 + 27.0f, 69.0f, 1);
				this.gameState.drawNumber(g, 12, card.points, 210, 70, 0, 4);
			} else {
				MainGame.drawAnim(g, 166, 67, gameState.sprites.anims[44],
						gameState.sprites.frames[31], 4);
				this.gameState.drawPoints(g, 210, 70, (long) card.points, 12);
			}
			
			g.drawImage(gameState.sprites.frames[39], 23.0f, 89.0f);
			
			int sprite = card.baseFrame;
			MainGame.drawAnim(g, 70, 158, gameState.sprites.anims[25], gameState.sprites.frames[3], sprite);
			
			
			int f = this.animFrame % (Battler.animSpeeds[card.kind] * 4) / Battler.animSpeeds[card.kind];
			BattleField.current.kindIndex = card.kind;
			BattleField.current.slotIndex = BattleField.current.kindIndex * 30 + card.row;

			BattleField.setupMonster(BattleField.current.slotIndex, f, 1, this.animFrame);
			BattleField.drawMonster(g, 70, 157);
			
			if (this.isCjkLocale()) {
				g.setColor(TEXT_COLOR);
				g.drawString("", 125 + 0.0f, 95);
				this.gameState.drawGauge(g, 210, 110, card.firstStat);
				
				g.setColor(TEXT_COLOR);
				g.drawString("", 125 + 0.0f, 95 + 34);
				this.gameState.drawStars(g, 210, 110 + 34, card.secondStat);
			} else {
				setFontSize(g, 10);
				
				String[] des = StringCodec.split(translate(""), " ");
				String[] ndes = StringCodec.split(translate(""), " ");
				
				g.setColor(TEXT_COLOR);
				g.drawString(des[0], 125 + 0.0f, 98);
				g.drawString(des[1], 125 + 0.0f, 98 + 14);
				this.gameState.drawGauge(g, 210, 110 - 6, card.firstStat);
				
				g.setColor(TEXT_COLOR);
				g.drawString(ndes[0], 125 + 0.0f, 98 + 34);
				g.drawString(ndes[1], 125 + 0.0f, 98 + 34 + 14);
				this.gameState.drawStars(g, 210, 110 + 34 - 6, card.secondStat);
				
				drawHeader(g);
			}
			
			int num = card.getPriorityA();
			MainGame.drawAnim(g, 48 - 6, 178, gameState.sprites.anims[60],
					gameState.sprites.frames[50], 0);
			this.gameState.drawNumber(g, 12, num, 48 + 42 + 5, 177, 0, 4);	
			
			MainGame.drawAnim(g, 147, 189, gameState.icons.anims[0],
					gameState.icons.frames[1], 1);
			this.gameState.drawAmount(g, 200, 177, (long) card.getPriorityB(), 12);
			
			
			g.setColor(TEXT_COLOR);
			g.drawAlignedString(card.text, 120.0f, 198, 2);
			
			BoardScene.setTouchFrames(Frames.of(2));
		} else if (this.screenState == 93 || this.screenState == 94 || this.screenState == 95) {
			this.gameState.drawWindow(g, 222, 170, "");
			this.gameState.drawPanelFrame(g, 15, 139, 224, 202);
			
			int hxy;
			g.drawImage(gameState.tabs.frames[14], 30.0f, hxy = 67 + 1);
			if (this.currentPage == 5 || this.currentPage == 6 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 10) {
				g.drawImage(gameState.tabs.frames[15], 120 - 24.0f, hxy = 67 + 16);
			} else if (this.currentPage == 3 || this.currentPage == 9 || this.currentPage == 11 || this.currentPage == 0 || this.currentPage == 1) {
				g.drawImage(gameState.tabs.frames[16], 120 - 43.0f, hxy = 67 + 6);
			}
			
			if (this.currentPage == 0) {
				int aw = font.stringWidth("" + amount) * 8 / 6 + 10;
				this.gameState.drawAmount(g, aw / 2 + 120, hxy + 23, (long) amount, 12);
				drawIcon(g, 112, hxy + 33, 0, 40);
			} else if (this.currentPage == 1) {
				int swid = font.stringWidth("" + amount) * 7 / 6 + 20;
				MainGame.drawAnim(g, 120 - swid/2, hxy + 28 - 2, gameState.sprites.anims[44],
						gameState.sprites.frames[31], 4);
				
				int nx = 120 + swid / 2;
				this.gameState.drawNumber(g, 20, amount, nx, hxy + 30, 0, 4);
			} else if (this.currentPage == 2) {
				Hero hero = this.gameState.heroes[amount];
				
				int f = this.animFrame % 16 / 4;
				
				BattleField.setupActor(0, hero.getSkill().spriteFor(hero), f, 2, this.animFrame);
				BattleField.drawActorAt(g, 120, hxy + 40 + 17);
			} else if (this.currentPage == 3) {
				g.setClip(80.0f, 67 + 9, 80, 64);
				
				Soldier.drawSlots(g, 120, 113, this.gameState.cards2[amount].slotCount);

				g.resetClip();
			} else if (this.currentPage == 4) {
				Skill skill = this.gameState.skills[amount];
				
				MainGame.drawAnim(g, 120, 119, gameState.sprites.anims[25], gameState.sprites.frames[3], 0x0);
				
				BattleField.setupActor(0, skill.values[cursorX], 0, 2, this.animFrame);
				BattleField.drawActorAt(g, 120, 119);
			} else if (this.currentPage == 5) {
				drawIcon(g, 120 - 9, 99, 2, this.gameState.warriors[amount].slots);
			} else if (this.currentPage == 6) {
				drawIcon(g, 120 - 9, 99, 3, this.gameState.amulets[amount].level);
			} else if (this.currentPage == 7) {
				drawIcon(g, 120 - 9, 99, 4, this.gameState.charms[amount].level);
			} else if (this.currentPage == 8) {
				drawIcon(g, 120 - 8, 99, 1, this.gameState.magicItems[amount].rank);
			} else if (this.currentPage == 9) {
				g.drawImage(gameState.sprites.frames[119], 89.0f, 93.0f);
			} else if (this.currentPage == 10) {
				drawIcon(g, 120 - 7, 100, 6, 1);
			} else if (this.currentPage == 11) {
				drawIcon(g, 120 - 20, 80, 13, this.gameState.spells[amount].slots);
			}
			
			if (this.screenState == 94) {
				Hero hero = this.career;
				
				int xx = 175, yy = 145;
				
				MainGame.drawAnim(g, xx, yy, gameState.sprites.anims[25], gameState.sprites.frames[3], 0x0);

				BattleField.setupActor(0x00, hero.getSkill().spriteFor(hero), 0,
						2, this.animFrame);
				BattleField.drawActorAt(g, xx, yy);

				if (this.animFrame >= 40) {
					if (this.currentPage == 4) {
						this.gameState.drawBalloon(g, "", 175, 102);
					} else {
						this.gameState.drawBalloon(g, "", 175, 102);
					}
				}
			} else if (this.screenState == 95) {	
				int xx = 175, yy = 145;
				
				MainGame.drawAnim(g, xx, yy, gameState.sprites.anims[25], gameState.sprites.frames[3], 0x0);

				drawSprite(g, xx, yy, 4, 0x00, 0x1, this.animFrame);

				if (this.animFrame >= 40) {
					this.gameState.drawBalloon(g, "", 175, 102);
				}
			}
			
			g.clipArea(0, 152, 240,
					MathUtil.easeValue(this.animFrame, 5, 40, 0,
							58, true));
			
			if (this.currentPage == 0) {
				String text = translateNumber("", (long) amount);
				
				g.setColor(TEXT_COLOR);
				
				g.drawBoldString(fillTag("", text), 120, 166, 2);
				g.drawAlignedString("", 120, 184, 2);
			} else if (this.currentPage == 1) {
				g.setColor(TEXT_COLOR);
				g.drawBoldString(translateWith("", amount), 120, 166, 2);
				g.drawAlignedString("", 120, 184, 2);
			} else if (this.currentPage == 2) {
				Hero hero = this.gameState.heroes[amount];
				
				g.setColor(TEXT_COLOR);
				
				if (this.screenState == 93) {
					g.drawAlignedString("", 120, 158, 2);
					g.drawBoldString(fillTag("", hero.getName()), 120, 175, 2);
					g.drawAlignedString("可以到访了。", 120, 192, 2);
				} else if (this.screenState == 94) {
					g.setColor(TEXT_COLOR);
					g.drawBoldString(fillTag("", hero.getName()), 120, 166, 2);
					g.drawAlignedString("", 120, 184, 2);
				}
			} else if (this.currentPage == 3) {
				Card2 card = this.gameState.cards2[amount];
				g.setColor(TEXT_COLOR);
				
				if (this.screenState == 93 || this.screenState == 95) {
					g.drawAlignedString("", 120, 158, 2);
					g.drawBoldString(fillTag("", card.name), 120, 175, 2);
					g.drawAlignedString("可以建设了。", 120, 192, 2);
				} else if (this.screenState == 94) {
					g.setColor(TEXT_COLOR);
					g.drawBoldString(fillTag("", card.name), 120, 166, 2);
					g.drawAlignedString("", 120, 184, 2);
				}
			} else if (this.currentPage == 4) {
				Skill skill = this.gameState.skills[amount];
				
				g.setColor(TEXT_COLOR);
				
				if (this.screenState == 93 || this.screenState == 95) {
					
					g.drawAlignedString("", 120, 158, 2);
					g.drawBoldString(fillTag("", skill.name), 120, 175, 2);
					g.drawAlignedString("", 120, 192, 2);
				} else if (this.screenState == 94) {
					g.drawAlignedString(fillTag("", career.getName()), 120, 158, 2);
					g.drawBoldString(fillTag("", skill.name), 120, 175, 2);
					g.drawAlignedString("", 120, 192, 2);
				}
			} else if (this.currentPage == 5) {
				Warrior war = this.gameState.warriors[amount];

				g.setColor(TEXT_COLOR);

				g.drawBoldString(fillTag("", war.name), 120, 166, 2);
				g.drawAlignedString("", 120, 184, 2);
			} else if (this.currentPage == 6) {
				Amulet item = this.gameState.amulets[amount];

				g.setColor(TEXT_COLOR);
				g.drawBoldString(fillTag("", item.name), 120, 166, 2);
				g.drawAlignedString("", 120, 184, 2);
			} else if (this.currentPage == 7) {
				Charm item = this.gameState.charms[amount];

				g.setColor(TEXT_COLOR);
				g.drawBoldString(fillTag("", item.name), 120, 166, 2);
				g.drawAlignedString("", 120, 184, 2);
			} else if (this.currentPage == 8) {
				MagicItem ity = this.gameState.magicItems[amount];

				g.setColor(TEXT_COLOR);
				g.drawBoldString(fillTag("", ity.name), 120, 166, 2);
				g.drawAlignedString("", 120, 184, 2);
			} else if (this.currentPage == 9) {
				g.setColor(TEXT_COLOR);
				g.drawBoldString("" + translate("") + "", 120, 166, 2);
				g.drawAlignedString("", 120, 184, 2);
			} else if (this.currentPage == 10) {
				g.setColor(TEXT_COLOR);
				if (isCjkLocale()) {
					g.drawBoldString("", 120, 166, 2);
					g.drawAlignedString("", 120, 184, 2);
				} else {
					g.drawBoldString("" + translate("") + "" + translate(""), 120, 176, 2);
				}
			} else if (this.currentPage == 11) {
				Spell mag = this.gameState.spells[amount];

				g.setColor(TEXT_COLOR);
				g.drawBoldString(fillTag("", mag.name), 120, 166, 2);
				if (!Flags.has(mag.flags, 0x8)) {
					g.drawAlignedString("可以开展了。", 120, 184, 2);
				} else {
					g.drawAlignedString("", 120, 184, 2);				
				}
			}
			g.resetClip();
			
			if (this.animFrame >= 40) {
				renderPanel(g);
			}
			
			BoardScene.setTouchFrames(Frames.of(2));
		} else if (this.screenState == 96) {

			this.gameState.drawWindow(g, 222, 170, "");
			this.gameState.drawPanelFrame(g, 15, 139, 224, 202);
			if (this.tabIndex == 0) {
				g.setClip(0, 158.0f, 240, MathUtil.easeValue(
						this.animFrame, 5, 40, 0, 48, true));

				Hero hero = this.career;
				g.setColor(TEXT_COLOR);
				g.drawBoldString(fillTag("", hero.getName()), 120.0f, 165.0f, 2);
				g.drawAlignedString("", 120.0f, 187.0f, 2);
				g.resetClip();

				if (this.animFrame >= RECOMMEND_STEPS[RECOMMEND_STEPS.length - 1]) {
					renderPanel(g);
				}
			} else {
				session.drawHeroScene(g, this.tabIndex, this.animFrame,
						this.career);
			}

			g.drawImageRegion(gameState.sprites.frames[39], 30.0f, 66.0f, 0, 0, 91 + 2, 76 + 6);
			g.drawImageRegion(gameState.sprites.frames[39], 109.0f, 66.0f, 1, 0, 91, 76 + 6);
			g.drawImageRegion(gameState.sprites.frames[39], 189.0f, 66.0f, 1, 0, 20, 82);
			
			g.setColor(Canvas.rgb(0x94, 0x94, 0x94));
			g.drawRect(30.0f, 66.0f, 179.0f, 81.0f);
			
			Soldier.drawSlots(g, 120, 113, this.facility.slotCount);
			
			Hero hero = this.career;
			
			MainGame.drawAnim(g, 175, 142, gameState.sprites.anims[25],
					gameState.sprites.frames[3], 0x0);
			
			int f = this.frame % 26;
			int sprite = 0;
			int offy = 0;
			
			// hop up after a short pause
			if (f < 10) {
				sprite = 0;
			} else {
				sprite = 6;
				offy = - (int) MathUtil.arcOffset(8.0f, 16, f - 10 );
			}
			
			BattleField.setupActor(sprite, hero.getSkill().spriteFor(hero), 0,
					2, this.frame);
			
			offy += 142;
			
			BattleField.drawActorAt(g, 175, offy);
			BoardScene.setTouchFrames(Frames.of(2));
		} else if (this.screenState == 99) {
			this.gameState.drawWindow(g, 222, 170, "");
			this.gameState.drawPanelFrame(g, 15, 139, 224, 202);
			
			Card card = this.logData;
			
			g.drawImageRegion(gameState.sprites.frames[39], 30.0f, 66, 0, 0, 91 + 2, 76 + 6);
			g.drawImageRegion(gameState.sprites.frames[39], 109.0f, 66, 1, 0, 91, 76 + 6);
			g.drawImageRegion(gameState.sprites.frames[39], 189, 66, 1, 0, 20, 82);
			
			g.setColor(Canvas.rgb(0x94, 0x94, 0x94));
			g.drawRect(30, 66, 179, 81);			
			
			BattleField.drawCardScene(g, card, this.animFrame);
			
			g.setClip(0, 158.0f, 240, MathUtil.easeValue(
					this.animFrame, 5, 40, 0, 48, true));

			g.setColor(TEXT_COLOR);
			g.drawAlignedString(fillTag("<0>", card.name), 120, 158+6.0f, 2);
			g.drawAlignedString("", 120, 188.0f, 2);
			
			g.resetClip();
			if (this.animFrame >= 40) {
				drawOverlay(g, this.animFrame - 40);
			}
			
			BoardScene.setTouchFrames(Frames.of(2));
		} else if (this.screenState == 100) {
			this.session.drawCardResult(g, this.logData, this.animFrame);
			
			BoardScene.setTouchFrames(Frames.of(2));
		}
	}

}
