/*
 * Base screen form: init gathers the shared singletons, and subclasses build on it and call
 * super.init() first, as RankForm does. getOption and setOption map the high 16 bits of an option
 * key to slots in playData and systemData; setOption also pushes changes to sound, screen
 * orientation, the money display and the input helper. Static helpers handle font colour and size
 * switching and format numbers and money for the active language. layoutDialog draws a centred
 * dialog and returns its edges. The instance fields stay null until init runs, so init must come
 * before setOption or layoutDialog.
 */
package app.screen;

import java.io.IOException;

import app.battle.BattleField;
import app.game.MainGame;
import app.ui.BoardScene;
import app.ui.EffectPool;
import app.ui.Scene;
import app.ui.Scenes;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.form.Form;
import ralrarex.android.resource2.Language;
import ralrarex.android.resource2.StringCodec;
import ralrarex.android.sprite.SpriteEvent;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.DialogHelper;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.SoundPlayer;

public class GameForm2 extends Form {

	// 读取设置值
	@Override
	public int getOption(int param, int value) {
		// The low 16 bits of param are ignored; any key not listed, including 65536, which only
		// setOption handles, returns 0.
		int setting = 0;
		BattleField.instance();
		// Each case reads the same slot that the matching case in setOption writes.
		switch (param & 0xffff0000) {
		case 393216: {
			setting = this.gameState.playData.values[12];
			break;
		}
		case 458752: {
			setting = this.gameState.playData.values[13];
			break;
		}
		case 524288: {
			setting = this.gameState.systemData.values[3];
			break;
		}
		case 589824: {
			setting = this.gameState.systemData.values[4];
			break;
		}
		case 655360: {
			setting = this.gameState.systemData.values[14];
			break;
		}
		case 720896: {
			setting = this.gameState.systemData.values[13];
			break;
		}
		}
		return setting;
	}
	
	
	/**
	 * Holds one saved colour only: a second pushColor before popColor overwrites it, so calls
	 * must pair and not nest.
	 */
	private static int savedColor;
	/** 压入颜色 */
	public static void pushColor(Canvas g, int color) {
		// Only switches colour when translated text is in use; otherwise popColor also does
		// nothing, so the pair stays balanced.
		if (Language.needsTranslation()) {
			Font font = g.getFont();
			savedColor = font.getColor();
			font.setColor(color);
			g.setFont(font);
		}
	}
	/** 弹出颜色 */
	public static void popColor(Canvas g) {
		if (Language.needsTranslation()) {
			Font font = g.getFont();
			font.setColor(savedColor);
			g.setFont(font);
		}
	}

	/**
	 * Shared by every form: the size that setFontSize replaced and that restoreFontSize puts back.
	 */
	private static int fontSize = 12;

	// switches to a smaller font size where the compact font mode is active
	protected static void setFontSize(Canvas canvas, int size)
	{
		if (Language.isCompactFont())
		{
			Font font = canvas.getFont();
			// The old size is saved before it is overwritten so restoreFontSize can return to it.
			fontSize = font.getSize();
			font.setSize(size);
			canvas.setFont(font);
		}
	}

	protected static void restoreFontSize(Canvas canvas)
	{
		// Restores only when useFixedFontSize holds, and this test is separate from the
		// isCompactFont test in setFontSize.
		if (Language.useFixedFontSize())
		{
			final Font font = canvas.getFont();
			font.setSize(fontSize);
			canvas.setFont(font);
		}
	}

	/** Puts the font size back after setFontSize. */
	protected static void resetFont(Canvas canvas) {
		restoreFontSize(canvas);
	}
	
	
	

	// 绘制
	@Override
	public void paint(Canvas g) {
		
		// The modulo wraps the counter to 0 when it would reach Integer.MAX_VALUE, so it never
		// turns negative.
		this.paintCount = (this.paintCount + 1) % Integer.MAX_VALUE;
	}

	// 绘制计数
	protected int paintCount;
	// 构造函数
	protected GameForm2(int type) {
		super(type);
	}

	// 初始化
	@Override
	public boolean init() throws IOException {
		// Fetches the singletons on every init rather than in the constructor; every method that
		// uses these fields depends on init having run.
		this.application = IApplication.getInstance();
		this.gameState = MainGame.getInstance();
		this.uiManager = DialogHelper.getInstance();
		this.controller = FrameLimiter.getInstance();
		this.board = Scenes.board;
		this.defaultScene = Scenes.defaultScene;
		// A value of -1 means no row is selected yet.
		this.selectedIndex = -1;
		this.uiManager.resetInput();
		// Clears effects left on the shared board by an earlier form before this one starts.
		EffectPool.getInstance().removeFor(board);
		return true;
	}

	@Override
	public boolean pause() {
		return true;
	}

	/** 钩子：点击操作按钮后调用 */
	protected final boolean selectOption(String type, String option) {
			// The choice is kept in pendingOption before the hook runs, so subclasses can read it
			// later.
			this.pendingOption = Action.createFromPair(type, option);
			return this.onOption(pendingOption);
	}
	public boolean onOption(SpriteEvent action) {
		return true;
	}

	/** Opens the panel above this form on the form stack. */
	public boolean onOption(GameForm2 panel) {
		// The controller's push call adds the panel as the new current form.
		return this.controller.push(null, panel);
	}

	// 销毁
	@Override
	public boolean dispose() {
		// Effects tied to board are removed on dispose as well, so they do not outlive the
		// form.
		EffectPool.getInstance().removeFor(board);
		return true;
	}

	/** 数字转三位分隔字符串 */
	private static String formatNumber(long value) {
		// Formats the digits of the absolute value, then adds the sign; for example -1234567 gives
		// "1,234,567" and then "-1,234,567".
		boolean negative = value < 0;
		String digits = String.valueOf(Math.abs(value));
		int length = digits.length();
		String result = "";
		// Walks from the last digit, putting a comma before every third digit counted from the
		// right.
		for (int i = length - 1, digit = 0; i >= 0; i--, digit++) {
			if (digit > 0 && digit % 3 == 0) {
				result = "," + result;
			}
			result = digits.charAt(i) + result;
		}
		if (negative) {
			result = "-" + result;
		}
		return result;
	}

	/** 语言翻译 */
	public static String translate(String text) {
		return Language.translate(text);
	}

	/** 翻译并替换整数参数 */
	public static String formatText(String textId, int intVal) {
		return StringCodec.format(Language.translate(textId), String.valueOf(intVal));
	}

	/** 格式化货币 Ｇ 万元 元 */
	public static String formatMoney(String label, long value) {
		// systemData slot 14 is the value written by option key 655360, so changing that option
		// changes every later result.
		boolean useDollar = MainGame.getInstance().systemData.values[14] == 1;
		String result;
		if (label.equals("Ｇ") || label.equals("G")) {
			result = formatNumber(value) + label;
		} else if (label.equals("万元") || label.equals("万")) {
			if (useDollar) {
				// Shows tens of the unit with one decimal; for example 12345 becomes "$1,234" +
				// "." + "5" + "K", that is "$1,234.5K".
				result = "$" + formatNumber(value / 10) + "."
						+ Math.abs(value) % 10 + "K";
			} else if (!Language.isCjk()) {
				// For non-CJK languages the amount is multiplied by 10 and shown in K; for example
				// 12345 gives "¥123,450K".
				result = "¥" + formatNumber(value * 10) + "K";
			} else {
				result = formatNumber(value) + label;
			}
		} else if (label.equals("元")) {
			if (useDollar) {
				// In dollar mode the value is divided by 100 and the remainder is dropped; for
				// example 12345 gives "$123".
				result = "$" + formatNumber(value / 100);
			} else if (!Language.isCjk()) {
				result = "¥" + formatNumber(value);
			} else {
				result = formatNumber(value) + label;
			}
		} else if (label.equals("\\")) {
			if (useDollar) {
				result = "$" + formatNumber(value / 100);
			} else if (!Language.isCjk()) {
				result = "¥" + formatNumber(value);
			} else {
				result = "\\" + formatNumber(value);
			}
		} else {
			// Any other label keeps its text as a suffix, and dollar mode still divides by 100.
			result = useDollar ? formatNumber(value / 100) + label : formatNumber(value) + label;
		}
		return result;
	}

	/** 格式化货币（短版，万单位乘10） */
	public static String formatMoneyShort(String label, long value) {
		String result;
		if (Language.isCjk()) {
			result = formatNumber(value) + label;
		} else {
			// For non-CJK languages a label containing 万 is turned into k after multiplying by 10;
			// any other label is dropped, so ("P", 5000) gives "5,000".
			if (label.contains("万")) {
				result = formatNumber(value * 10) + "k";
			} else {
				result = String.valueOf(formatNumber(value));
			}
		}
		return result;
	}

	/** 翻译并替换字符串参数 */
	public static String formatTextWith(String textId, String arg) {
		return StringCodec.format(Language.translate(textId), arg);
	}

	@Override
	public void setOption(int param, int value) {
		SoundPlayer sound = SoundPlayer.getInstance();
		BattleField.instance();
		// The option keys match the ones in getOption, with one more: 65536, which writes no save
		// data.
		switch (param & 0xffff0000) {
		case 393216: {
			this.gameState.playData.values[12] = value;
			this.uiManager.setAltMode(value == 1);
			this.controller.refreshAll();
			break;
		}
		case 458752: {
			this.gameState.playData.values[13] = value;
			break;
		}
		case 524288: {
			if (this.gameState.systemData.values[3] != value) {
				this.gameState.systemData.values[3] = value;
				// Scales the stored level by 51; for example level 5 gives 255.
				sound.setVolume(0,
						this.gameState.systemData.values[3] * 51);
				// The enabled argument is true only when the stored value is 0.
				sound.setEnabled(0, this.gameState.systemData.values[3] == 0);
				sound.reapplySettings();
			}
			break;
		}
		case 589824: {
			if (this.gameState.systemData.values[4] != value) {
				this.gameState.systemData.values[4] = value;
				sound.setVolume(1,
						this.gameState.systemData.values[4] * 51);
				sound.setEnabled(1, this.gameState.systemData.values[4] == 0);
				sound.reapplySettings();
				// This call is made only for channel 1, the one set by key 589824, with tracks[7]
				// of the game audio.
				sound.applySettings(this.gameState.audio.tracks[7]);
			}
			break;
		}
		case 655360: {
			this.gameState.systemData.values[14] = value;
			// formatMoney reads systemData slot 14, which was just changed, so every cached field
			// of moneyView is set to -1 before refresh.
			this.gameState.moneyView.lastIndex = -1;
			this.gameState.moneyView.lastCount = -1;
			this.gameState.moneyView.lastWidth = -1;
			this.gameState.moneyView.lastValue = -1;
			this.gameState.moneyView.lastFrame = -1;
			this.controller.refreshAll();
			this.gameState.moneyView.refresh();
			break;
		}
		case 720896: {
			this.gameState.systemData.values[13] = value;
			// -1 is passed straight to setOrientation; any other value uses the application's
			// default orientation.
			if (value == -1) {
				this.application.setOrientation(-1);
			} else {
				this.application.setOrientation(this.application.getDefaultOrientation());
			}
			this.controller.refreshAll();
			if (this.uiManager.getSurface() != null) {
				this.uiManager.getSurface().setChanged(true);
			}
			break;
		}
		case 65536: {
			// Sets one bit from the value; for example value 3 gives flags 8.
			this.uiManager.setEffectFlags(1 << value);
			break;
		}
		}
	}

	/** 绘制对话框内容区域，返回4方向padding的累加区域 */
	protected final int[] layoutDialog(Canvas g, int dialogWidth, int dialogHeight,
			String title, int paddingLeftRight, int paddingTop, int paddingBottom) {
		// One array is made per form and reused, so each call overwrites the results of the last
		// one.
		if (this.layoutBounds == null) {
			this.layoutBounds = new int[8];
		}
		// Centres on a 240×240 area, putting the centre at (120,120).
		int centerX = 240 >> 1;
		int centerY = 240 >> 1;
		this.gameState.drawDialog(g, dialogWidth, dialogHeight, 0, title,
				-12);
		// dialogFrames advances only while MainGame.isTapped holds for this form.
		if (MainGame.isTapped(this)) {
			this.dialogFrames = (this.dialogFrames + 1) % Integer.MAX_VALUE;
		}
		// Slots 0–3 hold the top, right, bottom and left edges of the outer box; for example a
		// 200×170 box gives top 51, left 20, right 220 and bottom 205.
		this.layoutBounds[0] = centerY - dialogHeight / 2 + 16;
		this.layoutBounds[3] = centerX - dialogWidth / 2;
		this.layoutBounds[1] = this.layoutBounds[3] + dialogWidth;
		this.layoutBounds[2] = this.layoutBounds[0] + dialogHeight
				- 16;
		// Slots 4–7 hold the top, right, bottom and left edges inset by the paddings; with
		// left/right padding 8, top 4 and bottom 4 on the box above they are 55, 212, 201 and 28.
		this.layoutBounds[7] = this.layoutBounds[3] + paddingLeftRight;
		this.layoutBounds[5] = this.layoutBounds[1] - paddingLeftRight;
		this.layoutBounds[4] = this.layoutBounds[0] + paddingTop;
		this.layoutBounds[6] = this.layoutBounds[2] - paddingBottom;
		// The inner frame is drawn shifted up by 12 and only when flag 4 is set in the value 4.
		if (BitFlags.hasFlag(4, 4)) {
			this.gameState.drawInnerFrame(g,
				this.layoutBounds[7],
				this.layoutBounds[4] - 12 + 0,
				this.layoutBounds[5],
				this.layoutBounds[6] - 12 + 0);
		}
		// The returned array is the form's own field, not a copy.
		return this.layoutBounds;
	}

	/** layoutDialog under the name SaveForm calls it by. */
	protected final int[] drawWindow(Canvas g, int dialogWidth, int dialogHeight,
			String title, int paddingLeftRight, int paddingTop, int paddingBottom) {
		return layoutDialog(g, dialogWidth, dialogHeight, title, paddingLeftRight, paddingTop, paddingBottom);
	}

	/** Asks with a choice dialog (see selectOption); the answer is left in pendingOption. */
	protected final boolean showOptions(String message, String options) {
		return selectOption(message, options);
	}

	/** Closes this form; SaveForm returns it from update when it is done. */
	protected final boolean finishAndExit() {
		return close();
	}

	/** Called by SaveForm for its selected row; it draws nothing (it gets no canvas). */
	protected final void drawSelection() {
	}

	// 更新
	@Override
	public boolean update() throws IOException, InterruptedException {
		// Wraps the same way as paintCount, so it stays non-negative.
		this.updateCount = (this.updateCount + 1) % Integer.MAX_VALUE;
		return true;
	}

	protected int dialogFrames;
	private int[] layoutBounds;
	protected IApplication application;
	protected MainGame gameState;
	protected int selectedIndex;
	protected Action pendingOption;
	protected BoardScene board;
	protected Scene defaultScene;
	protected FrameLimiter controller;
	protected int updateCount;
	protected DialogHelper uiManager;

	/** 当前页面是否处于活动状态（FrameLimiter 上 + Activity 前台）。 */
	protected final boolean isActive() {
		// True only when this form is the controller's current form and the application is in the
		// foreground.
		return this == FrameLimiter.getInstance().getCurrent()
		    && this.application.isForeground();
	}

	protected static boolean isCjkLocale() {
		return Language.isCjk();
	}
}
