/*
 * Ranking screen with two tabs: tab 0 shows clear points and tab 1 shows the highest funds. init
 * picks up to five heroes in random order to show, and paint draws the dialog, the animated
 * arrows, those heroes and the score for the current tab. update advances the animation tick,
 * moves between the tabs with the left and right keys, and closes the form on button 2.
 */
package app.screen;

import java.io.IOException;
import java.util.Vector;

import app.battle.BattleField;
import app.battle.MathUtil;
import app.data.Hero;
import app.game.MainGame;
import app.ui.BoardScene;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.resource2.Language;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Popup;

// 排行榜页面
public final class RankForm extends GameForm2 {

	private Popup dialog;
	/**
	 * Indexed by viewMode; each row holds the two indices into MainGame.texts used for the title.
	 */
	private static final int[][] viewSoftKeys = { { 0, 2 } };
	private int tabIndex;
	private int tickCount;
	private int viewMode;
	/**
	 * Filled by init with at most five Hero objects, which paint then lays out.
	 */
	private Vector topEntries;

	// 构造函数
	public RankForm() {
		super(3);
		this.topEntries = new Vector();
	}

	@Override
	public final int getOption(int action, int index) {
		return 0;
	}

	@Override
	public final void paint(Canvas g) {
		// Shifts the origin so a 240×240 area is centred on the board and moved down by 13; the
		// finally block resets it even if drawing throws.
		g.setOrigin((this.board.getPercentX() - 240) / 2 + 0, (this.board.getPercentY() - 240) / 2
				+ 13);
		try {
			Font font = g.getFont();

			// Clear points are always computed; on tab 1 the score is replaced by the highest
			// funds.
			this.gameState.calcClearPoints();
			long score = this.gameState.getClearPoints();
			if (this.tabIndex == 1) {
				this.gameState.calcMaxFunds();
				score = this.gameState.getMaxFunds();
			}
			
			if (this.viewMode == 0) {
				String heading;
				
				if (Language.needsTranslation()) {
					this.gameState.drawDialog(g, 200, 170, 0, Language.translate("排行榜") + " "
							+ (this.tabIndex + 1) + "/2", -12);
				} else {
					this.gameState.drawDialog(g, 200, 170, 0, "排行榜" + " " + (this.tabIndex + 1)
							+ "/2", -12);
				}

				if (this.tabIndex == 1) {
					heading = formatText("<0>年为止的最高资金", 16);
				} else {
					heading = "最高通关点数";

				}
				this.gameState.drawDialog(g, 200, 170, 0, Language.translate("排行榜") + " "
						+ (this.tabIndex + 1) + "/2", -12);
				// 左右箭头动画
				BoardScene.drawArrow(g, 44 - this.tickCount % 20 / 5, 
						42, this.gameState.sprites.values[3],
						3, 16);
				// tickCount % 20 / 5 runs through 0 to 3, so the two arrows move in opposite
				// directions by up to 3 pixels.
				BoardScene.drawArrow(g, (this.tickCount % 20 / 5) + 193,
						42, this.gameState.sprites.values[3],
						0, 18);
				// 排行榜目标标题
				g.setColor(Canvas.rgb(60, 100, 200));
				g.drawString(heading, 120 - font.stringWidth(heading) / 2, 59.0F);
				g.drawString(this.gameState.extraTexts[9], 30.0F, 78.0F);
				String recordName = this.gameState.systemData.names[this.tabIndex + 0];
				int shown = MainGame.minInt(this.topEntries.size(), 5);
				// Gives animation frames 0 to 3, each lasting four ticks.
				int frame = this.tickCount % 16 / 4;
				int i = 0;
				// Loops over all entries; init caps the list at five.
				while (i < this.topEntries.size()) {
					Hero hero = (Hero) this.topEntries.elementAt(i);
					// Centres the row at x=120 with 26-pixel spacing; for example five entries sit
					// at 68, 94, 120, 146 and 172.
					int x = 120 - (shown - 1) * 26 / 2 + i *26;
					BattleField.setMainCursor(0,
							hero.getSprite().frameOf(hero),
							frame, 1, this.tickCount);
					BattleField.drawSelectedCell(g, x, 153,
							hero.getWeapon().iconId, frame);
					i++;
				}
				g.setColor(Canvas.rgb(0, 0, 60));
				g.drawString(recordName, 120.0F - font.measureText(recordName) / 2.0F, 166.0F);
				// 分数显示
				String scoreText;
				// The two language branches differ only in the x positions of the label and the
				// score.
				if (Language.isCjk()) {
					g.setColor(Canvas.rgb(60, 100, 200));
					g.drawString("排行榜", 58.0F, 186.0F);
					scoreText = "";
					if (this.tabIndex == 0) {
						scoreText = formatMoneyShort("P", score);
					} else if (this.tabIndex == 1) {
						scoreText = formatMoney("Ｇ", score);
					}
					g.setColor(Canvas.rgb(200, 100, 60));
					g.drawString(scoreText, 186 - font.stringWidth(scoreText), 186.0F);
				} else {
					g.setColor(Canvas.rgb(60, 100, 200));
					g.drawString("排行榜", 46.0F, 186.0F);
					scoreText = "";
					if (this.tabIndex == 0) {
						scoreText = formatMoneyShort("P", score);
					} else if (this.tabIndex == 1) {
						scoreText = formatMoney("Ｇ", score);
					}
					g.setColor(Canvas.rgb(200, 100, 60));
					g.drawString(scoreText, 186 - font.stringWidth(scoreText) + 12, 186.0F);
				}
			}
		} finally {
			g.setOrigin(0, 0);
		}
	}

	// 初始化
	@Override
	public final boolean init() throws IOException {
		super.init();
		// Clears entries left from an earlier init so they do not build up when the form is
		// reopened.
		if (this.topEntries.size() > 0) {
			this.topEntries.removeAllElements();
		}
		Vector heroList = new Vector();
		for (int j = 0; j < this.gameState.heroes.length; j++) {
			Hero hero = this.gameState.heroes[j];
			if (hero.state == 1) {
				heroList.addElement(hero);
			}
		}
		// Each position is swapped with a random index anywhere in the list, so the order is
		// shuffled before the first five are taken.
		for (int j = 0; j < heroList.size(); j++) {
			Hero current = (Hero) heroList.elementAt(j);
			int swapIndex = MathUtil.randomIndex(heroList
					.size());
			if (swapIndex != j) {
				heroList.setElementAt(heroList.elementAt(swapIndex), j);
				heroList.setElementAt(current, swapIndex);
			}
		}
		// Copies entries until five are taken; the check comes after adding, so the list stops at
		// exactly five.
		for (int k = 0; k < heroList.size(); k++) {
			this.topEntries.addElement(heroList.elementAt(k));
			if (this.topEntries.size() >= 5) {
				break;
			}
		}
		// With no hero in state 1, the first five heroes with flag bit 1 are used.
		if (this.topEntries.size() == 0) {
			for (int m = 0; m < this.gameState.heroes.length && this.topEntries.size() < 5; m++) {
				Hero hero = this.gameState.heroes[m];
				if (BitFlags.hasFlag(hero.flags, 1)) {
					this.topEntries.addElement(hero);
				}
			}
		}
		this.viewMode = 0;
		// viewSoftKeys has only one row, so any viewMode other than 0 would go out of bounds.
		int[] keys = viewSoftKeys[this.viewMode];
		if (keys != null) {
			int left = keys[0];
			int right = keys[1];
			this.setTitle(MainGame.texts[left],
					MainGame.texts[right]);
		}
		return true;
	}

	@Override
	public final boolean pause() {
		return true;
	}

	// 销毁函数
	@Override
	public final boolean dispose() {
		if (this.dialog != null) {
			this.dialog.close();
		}
		this.dialog = null;
		return true;
	}

	@Override
	public final String toString() {
		return "RankForm:" + this.viewMode;
	}

	@Override
	public final void setOption(int param, int value) {
	}

	// 更新（tab 切换 + 关闭）
	@Override
	public final boolean update() {
		// Wraps to 0 instead of overflowing, which keeps the modulo results used by paint
		// non-negative.
		this.tickCount = (this.tickCount + 1) % Integer.MAX_VALUE;
		if (this.viewMode == 0) {
			// (tabIndex - 1 + 2) % 2 keeps the index non-negative, so pressing left on tab 0 moves
			// to tab 1.
			if (this.uiManager.isKeyPressed(65536)) {
				// 左tab
				this.tabIndex = (this.tabIndex - 1 + 2) % 2;
			} else if (this.uiManager.isKeyPressed(262144)) {
				// 右tab
				this.tabIndex = (this.tabIndex + 1) % 2;
			} else if (MainGame.isButtonPressed(2)) {
				// 关闭
				return this.controller.closeCurrent();
			}
		}
		return true;
	}
}
