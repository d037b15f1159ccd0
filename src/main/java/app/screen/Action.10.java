package app.screen;

import app.battle.BattleField;
import app.battle.Battler;
import app.battle.Camera;
import app.battle.Enemy;
import app.battle.GameMap;
import battle.MathUtil;
import battle.Troop;
import app.data.Amulet;
import app.data.Card2;
import app.data.Charm;
import data.Hero;
import app.data.MagicItem;
import app.data.Mission;
import data.Plan;
import app.data.Skill;
import app.data.Spell;
import app.data.Warrior;
import app.game.MainGame;
import java.util.Vector;
import ralrarex.android.math.vector.Vector3;
import ralrarex.android.resource2.Bits;
import ralrarex.android.resource2.StringCodec;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.TextBox;

/**
 * Menu and dialog panel. The panel kind is chosen by {@link #screenState}.
 */
public final class Action extends GameForm2 {
	public static int menuMode;
	public static int menuCursor;
	// When above zero, the next decision in a shop list rebuilds the list instead of trading.
	public static int pendingReload;

	protected static final String optionLabels[] = new String[] {
		"\u753b\u9762",
		"\u901f\u5ea6",
		"BGM",
		"\u6548\u679c\u97f3",
		"\u753b\u9762\u65cb\u8f6c"
	};

	protected static final String tabOptions[][] = {
		new String[] {
			"\u753b\u8d28\u4f18\u5148",
			"\u901f\u5ea6\u4f18\u5148"
		},
		new String[] {
			"\u9ad8\u901f",
			"\u666e\u901a"
		},
		new String[0],
		new String[0],
		new String[] {
			"\u81ea\u52a8",
			"\u56fa\u5b9a"
		}
	};

	protected static final int bonusTable[] = new int[] {
		0x60000, 0x70000, 0x80000, 0x90000, 0xb0000
	};

	protected static final int columnOffsets[] = {
		2, 2, 6, 6, 2
	};

	protected static final String altOptionLabels[] = new String[] {
		"\u753b\u9762",
		"\u901f\u5ea6",
		"BGM",
		"\u6548\u679c\u97f3",
		"\u753b\u9762\u65cb\u8f6c"
	};

	protected static final String defaultOptions[][] = new String[][] {
		{
			"\u753b\u8d28\u4f18\u5148",
			"\u901f\u5ea6\u4f18\u5148"
		},
		{
			"\u9ad8\u901f",
			"\u666e\u901a"
		},
		new String[0],
		new String[0],
		{
			"\u81ea\u52a8",
			"\u56fa\u5b9a"
		}
	};

	protected static final int altOptionKeys[] = {
		0x60000, 0x70000, 0x80000, 0x90000, 0xb0000
	};
	protected static final int altOptionCounts[] = {
		2, 2, 6, 6, 2
	};
	public static final int COLOR_BLUE_GRAY = Canvas.rgb(44, 54, 105);
	public static final int colorBrown = Canvas.rgb(92, 51, 31);
	public static final int colorOlive = Canvas.rgb(68, 58, 21);
	public static final int colorRed = Canvas.rgb(255, 14, 1);
	public static int goldLimit = 12;

	// Frame marks of the timed panel animations.
	public static final int[] phaseStarts = {
		30, 60, 75, 95, 135
	};

	public static final int[] phaseWidths = {
		10, 37, 47, 67, 77
	};

	public static final int fadeSteps[] = new int[] {
		0, 0, 15, 29, 39, 39, 49
	};

	public static final int rowSlots[] = new int[] {
		2, 32, 34, 49, 55
	};

	public static final int[] introSteps = {
		40, 50
	};

	public static final int[] introEnd = {
		Action.rowSlots[Action.rowSlots.length - 1], Action.rowSlots[Action.rowSlots.length - 1] + 10
	};

	public static final int[] buttonOffsets = {
		60, 70
	};

	public static final int listOffsets[] = new int[] {
		10, 40, 75
	};

	public static final int listWidths[] = new int[] {
		Action.listOffsets[Action.listOffsets.length - 1], Action.listOffsets[Action.listOffsets.length - 1] + 10,
		Action.listOffsets[Action.listOffsets.length - 1] + 10 + Action.phaseWidths[Action.phaseWidths.length - 1]
	};

	public static final int[] equipStages = new int[] {
		Action.equipTimes[Action.equipTimes.length - 1], Action.equipTimes[Action.equipTimes.length - 1] + 10,
		Action.equipTimes[Action.equipTimes.length - 1] + 10 + Action.phaseWidths[Action.phaseWidths.length - 1]
	};

	public static final int dealSteps[] = new int[] {
		2, 42, 52, 67, 73
	};

	public static final int iconSizes[] = new int[] {
		2, 14, 24, 39, 45
	};

	public static final int[] iconGaps = {
		12, 52, 62, 77, 83
	};

	public static final int[] barOffsets = {
		60, 70, 110, 120
	};

	public static final int[] closeSteps = {
		40, 50
	};

	public static final int[] closeEnd = new int[] {
		Action.phaseWidths[Action.phaseWidths.length - 1], Action.phaseWidths[Action.phaseWidths.length - 1] + 10
	};

	public static final int[][] cursorLimits = new int[][] {
		{
			Action.emptyRecords[Action.emptyRecords.length - 1]
		}, {
			10, 20
		}, {
			Action.hudWidths[Action.hudWidths.length - 1]
		}
	};

	public static final int[] frameSpans = {
		2, Action.frameOffsets[Action.frameOffsets.length - 1] + 2, Action.frameOffsets[Action.frameOffsets.length - 1] + 2 + 10,
		Action.frameOffsets[Action.frameOffsets.length - 1] + 2 + 10 + 40,
		Action.frameOffsets[Action.frameOffsets.length - 1] + 2 + 10 + 40 + 6
	};

	public static final int[] frameTotals = {
		2, Action.frameOffsets[Action.frameOffsets.length - 1] + 2, Action.frameOffsets[Action.frameOffsets.length - 1] + 2 + 10
	};

	public static int defaultGold = 3000;
	public static final int[] layoutSizes = {
		75, 75, 45, 45, 65, 45, 65, 9999
	};

	public static String pendingText = "";
	public static final String promptTexts[] = new String[] {
		"\u8981\u4e70\u4ec0\u4e48\u5462",
		"\u8981\u5356\u4ec0\u4e48\u5462"
	};

	public int lineCount;
	public Vector entries;
	public Vector options;
	public Vector[] categoryLists;
	public MagicItem selectedItem;
	public Spell spell;
	private BattleField session;
	private int scrollOffset;
	private TextBox dialogWindow;
	private int dialogState;
	private Action cancelPanel;
	private Action confirmPanel;
	private Action childPanel;
	private String dialogText;
	private int dialogSelection;
	public long timestamp;
	public int actionCount;
	public long startTime;
	public int animFrame;
	public int kind;
	public int category;
	public int targetId;
	public String[] lines;
	public int tabIndex;
	public int dataMode;
	public int refId;
	public Battler unit;
	public Hero hero;
	public Troop troop;
	public Card2 card;
	public Skill skill;
	public Plan plan;
	public int rewardType;
	public int rewardId;
	public int timer;
	public int level;
	public String caption;
	public boolean visited;
	public boolean nameEdited;
	public int entryMode = 0;
	public int choice = -1;
	public int result = 0;
	public boolean enabled;
	public int screenState;
	public int cursor;
	private int offsetX;
	private int offsetY;

	/**
	 * Handles input and timing of the panel for the current screen state.
	 */
	private boolean update2()
	{
		// Each branch handles one panel kind and returns true when the panel stays open, or the
		// result of popPanel or onOption when the panel stack changes.
		if(this.screenState == 48 || this.screenState == 49)
		{
			if(this.screenState == 48)
			{
				if(keyInput.isRepeated(0x20000))
				{
					if(this.cursor == 0)
						this.cursor = 4;
					else
						this.cursor--;
				}
				if(keyInput.isRepeated(0x80000))
				{
					if(this.cursor == 4)
						this.cursor = 0;
					else
						this.cursor++;
				}
			}
			if(keyInput.isPressed(0x100000))
			{
				if(this.cursor != 0)
				{
					// Cursor 0 is the confirm row. Rows 1 to 4 show the stage requirement at index
					// cursor - 1, offset by 154 into the message ids.
					int messageId = this.gameState.stages[this.session.stage].requirements[this.cursor - 1];
					this.gameState.showMessage(messageId + 154, null, null);
					return false;
				}
				if(!Bits.has(this.session.flags, 8))
					this.session.setFlag(8);
				int clearedCount = 0;
				boolean allCleared = true;
				// Cleared missions are counted only at difficulty 0. At any other difficulty
				// allCleared stays true, so the stage advances without checking missions.
				if(BattleField.difficulty == 0)
				{
					for(int i2 = 0; i2 < Mission.cleared.length; i2++)
					{
						if(!Mission.cleared[i2])
							allCleared = false;
						else
							clearedCount++;
					}
				}
				// State 49 never advances the stage. It only closes.
				if(allCleared && this.screenState == 48)
				{
					if(this.category == 1)
						this.gameState.showMessage(37, null, null);
					Mission.advance();
					for(int i2 = 0; i2 < this.gameState.bosses.length; i2++)
					{
						if(this.gameState.bosses[i2].stage == this.session.stage)
						{
							this.gameState.addLog(18, null);
							break;
						}
					}
					for(int i2 = 0; i2 < this.gameState.spells.length; i2++)
					{
						Spell stageSpell = this.gameState.spells[i2];
						if(stageSpell.stage == this.session.stage)
						{
							stageSpell.unlock();
							this.gameState.addLog(6, stageSpell.name);
						}
					}
					onOption(new Action(50));
					// Message ids are offset by stage. Stage 1 shows message 53 and, further down,
					// 42 and 206.
					this.gameState.showMessage(this.session.stage - 1 + 53, null, null);
					if(this.session.stage == 5)
						this.gameState.showMessage(47, null, null);
					if(this.session.stage < 5)
					{
						this.gameState.showMessage(this.session.stage - 1 + 42, this.gameState.saveData.names[0] + "\t" + this.session.stage, null);
						this.gameState.showMessage(41, null, null);
					}
					else if(this.session.stage == 5)
						this.gameState.showMessage(46, null, null);
					if(this.session.stage == 1 || this.session.stage == 3 || this.session.stage == 5)
						this.gameState.showMessage(this.session.stage - 1 + 206, null, null);
					popPanel();
					return true;
				}
				if(this.screenState == 48)
				{
					// Exactly 3 cleared missions picks a different hint message than any other
					// count.
					if(clearedCount == 3)
						this.gameState.showMessage(39, null, null);
					else
						this.gameState.showMessage(38, null, null);
				}
				else if(this.screenState == 49)
					popPanel();
			}
			else if(MainGame.isCommand(2))
				popPanel();
		}
		else if(this.screenState == 50)
		{
			if(this.tabIndex == 0 && this.animFrame == 1)
				this.gameState.playJingle(3);
			if(this.tabIndex == 0)
			{
				// The intro runs in three timed phases. Tab 0 and tab 1 each advance when their
				// last cursorLimits mark is reached, resetting the frame to 0. Only tab 2 accepts
				// the closing press.
				if(this.animFrame >= cursorLimits[0][cursorLimits[0].length - 1])
				{
					this.tabIndex = 1;
					this.animFrame = 0;
				}
			}
			else if(this.tabIndex == 1 && this.animFrame >= cursorLimits[1][cursorLimits[1].length - 1])
			{
				this.tabIndex = 2;
				this.animFrame = 0;
			}
			if(keyInput.isPressed(0x100000) && this.tabIndex == 2 && this.animFrame >= cursorLimits[2][cursorLimits[2].length - 1])
			{
				this.gameState.endJingle();
				return popPanel();
			}
		}
		else if(this.screenState == 51)
		{
			if(this.childPanel != null)
			{
				// A choice of 0 from the child confirm panel means the purchase went through, so
				// the list is rebuilt to drop or update entries.
				if(this.childPanel.choice == 0)
					buildSelectableList();
				this.childPanel = null;
			}
			if(entries.size() == 0)
				return popPanel();
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			// The list shows 5 rows. For example, cursor 7 gives scrollOffset 3, so rows 3 to 7
			// are visible with the cursor on the last one.
			if(this.scrollOffset + 5 <= this.cursor)
				this.scrollOffset = (this.cursor - 5) + 1;
			if(keyInput.isPressed(0x100000))
			{
				if(this.session.spellCharges <= 0)
				{
					this.gameState.showMessage(50, null, null);
					return false;
				}
				Spell chosen = (Spell)entries.elementAt(this.cursor);
				// The charge check comes before the funds check, so with no charges left the funds
				// message is never shown.
				if(!this.session.hasFunds(chosen.price))
				{
					this.gameState.showMessage(12, null, null);
					return false;
				}
				this.childPanel = new Action(52);
				this.childPanel.spell = chosen;
				onOption(this.childPanel);
				// The new mark is cleared only after the confirm panel is pushed, whatever the
				// confirm answer turns out to be.
				chosen.isNew = false;
			}
			else if(MainGame.isCommand(2))
				popPanel();
		}
		else if(this.screenState == 52)
		{
			// This is a two-way yes/no toggle. The scroll clamp below can never move for a cursor
			// of only 0 or 1.
			if(keyInput.isRepeated(0x10000))
				this.cursor = ((this.cursor - 1) + 2) % 2;
			if(keyInput.isRepeated(0x40000))
				this.cursor = (this.cursor + 1) % 2;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 5 <= this.cursor)
				this.scrollOffset = (this.cursor - 5) + 1;
			if(keyInput.isPressed(0x100000))
			{
				if(this.cursor == 0)
				{
					Spell chosen = this.spell;
					// Money is spent here on confirm. The effect itself is applied in state 53
					// after the animation.
					this.session.spend(chosen.price);
					Action panel = new Action(53);
					panel.spell = chosen;
					onOption(panel);
					chosen.useCount++;
					chosen.flags = Bits.set(chosen.flags, 4);
					this.session.spellsCast++;
					this.choice = 0;
				}
				else
				{
					this.choice = 1;
				}
				return popPanel();
			}
			if(MainGame.isCommand(2))
			{
				this.choice = 1;
				popPanel();
			}
		}
		else if(this.screenState == 53)
		{
			if(this.animFrame == barOffsets[1])
				this.gameState.playEffect(5);
			// The effect is applied only after the last barOffsets mark, 120 frames. A press
			// before that is ignored.
			if(keyInput.isPressed(0x100000) && this.animFrame >= barOffsets[barOffsets.length - 1])
			{
				// One charge is used per cast, whatever the target kind.
				this.session.spellCharges--;
				Spell chosen = this.spell;
				if(chosen.target == 0)
				{
					for(int i3 = 0; i3 < this.gameState.heroes.length; i3++)
					{
						Hero member = this.gameState.heroes[i3];
						if(member.state != 0)
							chosen.apply(member);
					}
					this.session.addEvent(chosen.amount, true, 4);
				}
				else if(chosen.target == 1)
				{
					for(int i3 = 0; i3 < this.gameState.heroes.length; i3++)
					{
						Hero member = this.gameState.heroes[i3];
						if(member.state != 0)
							chosen.apply(member);
					}
				}
				else if(chosen.target == 2)
					this.session.addEvent(chosen.amount, true, 5);
				else if(chosen.target == 3)
					this.gameState.world.refresh();
				else if(chosen.target == 5)
				{
					// This upgrade slot is capped at 3.
					this.session.upgrades[11] = MainGame.min(this.session.upgrades[11] + 1, 3);
				}
				else if(chosen.target == 6)
				{
					this.session.setFlag(1);
					this.session.setFlag(2);
					this.gameState.showMessage(104, null, null);
					if(!this.gameState.hasShown(219))
						this.gameState.showMessage(219, null, null);
				}
				if(chosen.target == 0 || chosen.target == 1)
				{
					// The entries list is replaced with the living heroes. Two random picks
					// follow, and they may be the same hero. At least one hero must have a
					// non-zero state, or the random index has no range.
					this.entries = new Vector();
					for(int i2 = 0; i2 < this.gameState.heroes.length; i2++)
					{
						Hero member = this.gameState.heroes[i2];
						if(member.state != 0)
							entries.addElement(member);
					}
					Hero first = (Hero)entries.elementAt(MathUtil.randomIndex(entries.size()));
					Hero second = (Hero)entries.elementAt(MathUtil.randomIndex(entries.size()));
					Action panel = new Action(54);
					panel.spell = chosen;
					panel.category = first.id;
					panel.targetId = second.id;
					onOption(panel);
				}
				return popPanel();
			}
		}
		else if(this.screenState == 54)
		{
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 5 <= this.cursor)
				this.scrollOffset = (this.cursor - 5) + 1;
			if(keyInput.isPressed(0x100000))
				return popPanel();
			if(MainGame.isCommand(2))
				return popPanel();
		}
		else if(this.screenState == 55)
		{
			game.clearInput();
			int[] goal = this.gameState.mapScene.focusPoint;
			Vector3 scroll = Camera.scrollPos;
			Vector3 step = this.gameState.cameraControl.velocity;
			// The camera glide is shared by states 55 to 58. Distance is the straight-line gap
			// between the scroll position and the goal. For a goal offset of (30, 40) the distance
			// is 50.
			float distance = (float)Math.sqrt((goal[0] - scroll.x) * (goal[0] - scroll.x) + (goal[1] - scroll.y) * (goal[1] - scroll.y));
			// Speed is mapped from a distance range of 10 to 150 onto a speed range of 5 to 26 by
			// MathUtil.interpolate.
			float speed = MathUtil.interpolate(distance, 10.0F, 150.0F, 5.0F, 26.0F, true);
			// When less than one step remains, the camera snaps to the goal and the panel closes.
			// Without the snap the last step would overshoot and the glide could oscillate around
			// the goal.
			if(distance < speed)
			{
				Camera.scrollPos.x = goal[0];
				Camera.scrollPos.y = goal[1];
				Camera.targetPos.x = goal[0];
				Camera.targetPos.y = goal[1];
				return popPanel();
			}
			// The step is the unit direction times speed. For an offset of (30, 40) at distance
			// 50, the step is (0.6 * speed, 0.8 * speed). Distance cannot be zero here, because
			// the snap above already returned.
			step.x = (goal[0] - scroll.x) * speed / distance;
			step.y = speed * (goal[1] - scroll.y) / distance;
			// Scroll and target move together, so the camera does not pull back toward an old
			// target while gliding.
			Camera.scrollPos.add(step);
			Camera.targetPos.add(step);
		}
		else if(this.screenState == 56)
		{
			game.clearInput();
			Battler first;
			int[] goal;
			if(this.gameState.targets.size() > 0)
			{
				first = (Battler)this.gameState.targets.elementAt(0);
				goal = first.position;
			}
			else
			{
				first = null;
				goal = null;
			}
			// With no target in the list there is nothing to glide to, so the panel closes on the
			// same frame.
			if(first == null)
				return popPanel();
			Vector3 scroll = Camera.scrollPos;
			Vector3 step = this.gameState.cameraControl.velocity;
			float distance = (float)Math.sqrt((goal[0] - scroll.x) * (goal[0] - scroll.x) + (goal[1] - scroll.y) * (goal[1] - scroll.y));
			float speed = MathUtil.interpolate(distance, 10.0F, 150.0F, 5.0F, 26.0F, true);
			if(distance < speed)
			{
				Camera.scrollPos.x = goal[0];
				Camera.scrollPos.y = goal[1];
				Camera.targetPos.x = goal[0];
				Camera.targetPos.y = goal[1];
				return popPanel();
			}
			step.x = (goal[0] - scroll.x) * speed / distance;
			step.y = speed * (goal[1] - scroll.y) / distance;
			Camera.scrollPos.add(step);
			Camera.targetPos.add(step);
		}
		else if(this.screenState == 57 || this.screenState == 58)
		{
			game.clearInput();
			int[] goal;
			if(this.screenState == 57)
			{
				Troop found = null;
				if(this.gameState.enemies.size() > 0)
				{
					Enemy enemy = (Enemy)this.gameState.enemies.elementAt(0);
					if(enemy.troop != null)
						found = enemy.getTroop();
				}
				if(found == null)
					return popPanel();
				goal = found.getCenter();
			}
			else
			{
				Enemy enemy = this.session.targetEnemy;
				if(enemy == null)
					return popPanel();
				// The goal is the enemy cell's screen position shifted by +30 x and -15 y.
				goal = new int[] {
					GameMap.cellPositions[enemy.cell[1]][enemy.cell[0]][0] + 30, GameMap.cellPositions[enemy.cell[1]][enemy.cell[0]][1] - 15
				};
			}
			Vector3 scroll = Camera.scrollPos;
			Vector3 step = this.gameState.cameraControl.velocity;
			float distance = (float)Math.sqrt((goal[0] - scroll.x) * (goal[0] - scroll.x) + (goal[1] - scroll.y) * (goal[1] - scroll.y));
			float speed = MathUtil.interpolate(distance, 10.0F, 150.0F, 5.0F, 26.0F, true);
			if(distance < speed)
			{
				Camera.scrollPos.x = goal[0];
				Camera.scrollPos.y = goal[1];
				Camera.targetPos.x = goal[0];
				Camera.targetPos.y = goal[1];
				return popPanel();
			}
			step.x = (goal[0] - scroll.x) * speed / distance;
			step.y = speed * (goal[1] - scroll.y) / distance;
			Camera.scrollPos.add(step);
			Camera.targetPos.add(step);
		}
		else if(this.screenState == 59)
		{
			if(this.animFrame == 1)
				this.gameState.playEffect(5);
			if(keyInput.isPressed(0x100000) && this.animFrame >= buttonOffsets[buttonOffsets.length - 1])
			{
				((Hero)entries.elementAt(0)).emotion = 10;
				popPanel();
			}
		}
		else if(this.screenState == 60)
		{
			int previousTab = this.tabIndex;
			// Between frames the tab is kept in scrollOffset and written back below. This line
			// restores it and detects a tab change made elsewhere.
			this.tabIndex = this.scrollOffset;
			// Entering tab 2 from tab 1 puts the cursor on its left end (0), and entering from tab
			// 3 puts it on its right end (3). The row therefore reads as one continuous strip.
			if(this.tabIndex == 2 && this.tabIndex != previousTab)
			{
				if(previousTab == 1)
					this.cursor = 0;
				else if(previousTab == 3)
					this.cursor = 3;
			}
			if(this.tabIndex == 0 || this.tabIndex == 1 || this.tabIndex == 3)
			{
				int oldTab = this.tabIndex;
				if(keyInput.isRepeated(0x20000))
					this.tabIndex = (this.tabIndex - 1 + 4) % 4;
				if(keyInput.isRepeated(0x80000))
					this.tabIndex = (this.tabIndex + 1) % 4;
				if(oldTab != this.tabIndex && this.tabIndex == 2)
				{
					if(oldTab == 1)
						this.cursor = 0;
					else if(oldTab == 3)
						this.cursor = 3;
				}
			}
			else if(this.tabIndex == 2)
			{
				// Inside tab 2, moving past either end leaves for the neighbouring tab instead of
				// wrapping.
				if(keyInput.isRepeated(0x20000))
				{
					if(this.cursor == 0)
						this.tabIndex = 1;
					else
						this.cursor--;
				}
				if(keyInput.isRepeated(0x80000))
				{
					if(this.cursor == 3)
						this.tabIndex = 3;
					else
						this.cursor++;
				}
			}
			this.scrollOffset = this.tabIndex;
			if(keyInput.isPressed(0x100000))
			{
				if(this.tabIndex == 0)
				{
					Battler battler = BattleField.findUnit(this.hero);
					// A unit below half health, or in state 7, opens the item tab (4) with the
					// cursor placed on the first healing item.
					if(battler != null && BattleField.hasActiveShop() && (battler.getHp() < battler.getMaxHp() / 2 || battler.state == 7))
					{
						Action panel = new Action(64);
						panel.hero = this.hero;
						panel.tabIndex = 4;
						int usableCount = 0;
						// The loop counts the in-stock items that come before the first item with
						// a heal amount. That count is the position of that item in the list of
						// in-stock items.
						for(int i2 = 0; i2 < this.gameState.items.length; i2++)
						{
							MagicItem item = this.gameState.items[i2];
							if(item.healAmount > 0)
								break;
							if(item.count > 0)
								usableCount++;
						}
						panel.cursor = usableCount;
						return onOption(panel);
					}
					Action panel = new Action(64);
					panel.hero = this.hero;
					return onOption(panel);
				}
				if(this.tabIndex == 1)
				{
					if(!this.gameState.hasShown(112))
						this.gameState.showMessage(112, null, null);
					Action panel = new Action(61);
					panel.hero = this.hero;
					return onOption(panel);
				}
				if(this.tabIndex == 2)
				{
					Action panel = new Action(64);
					panel.hero = this.hero;
					if(this.tabIndex == 2)
						panel.tabIndex = this.cursor;
					return onOption(panel);
				}
			}
			else
			{
				if(MainGame.isCommand(2))
					return popPanel();
				if(MainGame.isCommand(11))
				{
					if(!this.gameState.hasShown(112))
						this.gameState.showMessage(112, null, null);
					Action panel = new Action(61);
					panel.hero = this.hero;
					return onOption(panel);
				}
				if(MainGame.isCommand(8) && entryMode == 1)
					this.session.focusHero(this.hero);
			}
		}
		else if(this.screenState == 61)
		{
			if(this.childPanel != null)
			{
				if(this.childPanel.choice == 0)
				{
					this.childPanel = null;
					return popPanel();
				}
				this.childPanel = null;
			}
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 5 <= this.cursor)
				this.scrollOffset = (this.cursor - 5) + 1;
			if(keyInput.isRepeated(0x10000))
				this.tabIndex = ((this.tabIndex - 1) + 2) % 2;
			if(keyInput.isRepeated(0x40000))
				this.tabIndex = (this.tabIndex + 1) % 2;
			if(keyInput.isPressed(0x100000))
			{
				Skill chosen = (Skill)entries.elementAt(this.cursor);
				// The skill already held is refused before the funds check.
				if(chosen.id == this.hero.getCurrentSkill().id)
				{
					this.gameState.showMessage(20, chosen.name, null);
					return false;
				}
				if(!this.session.hasFunds(chosen.price))
				{
					this.gameState.showMessage(12, null, null);
					return false;
				}
				// New marks are cleared only once a purchase proceeds or the panel is cancelled,
				// not when a purchase is refused.
				for(int i3 = 0; i3 < entries.size(); i3++)
					((Skill)entries.elementAt(i3)).isNew = false;
				this.childPanel = new Action(62);
				this.childPanel.hero = this.hero;
				this.childPanel.skill = chosen;
				return onOption(this.childPanel);
			}
			if(MainGame.isCommand(2))
			{
				for(int i3 = 0; i3 < entries.size(); i3++)
					((Skill)entries.elementAt(i3)).isNew = false;
				return popPanel();
			}
		}
		else if(this.screenState == 62)
		{
			int size = entries.size();
			int previousTab = this.tabIndex;
			if(keyInput.isRepeated(0x10000))
				this.tabIndex = (this.tabIndex - 1 + size) % size;
			if(keyInput.isRepeated(0x40000))
				this.tabIndex = (this.tabIndex + 1) % size;
			if(previousTab != this.tabIndex)
			{
				Skill shown = (Skill)entries.elementAt(this.tabIndex);
				// The stat preview is refreshed only when the shown skill actually changes.
				Hero.recordStatDelta(this.hero, shown);
			}
			if(keyInput.isPressed(0x100000))
			{
				Skill chosen = (Skill)entries.elementAt(this.tabIndex);
				if(this.hero.skillPoints < chosen.requiredPoints)
				{
					this.gameState.showMessage(27, "" + chosen.requiredPoints, null);
					return false;
				}
				// Choice 0 is set before the remaining refusals. A refused purchase here still
				// reports choice 0 to the parent, which then closes.
				this.choice = 0;
				if(chosen.id == this.hero.getCurrentSkill().id)
				{
					this.gameState.showMessage(20, chosen.name, null);
					return false;
				}
				if(!this.session.hasFunds(chosen.price))
				{
					this.gameState.showMessage(12, null, null);
					return false;
				}
				this.session.spend(chosen.price);
				Action panel = new Action(63);
				panel.hero = this.hero;
				panel.skill = chosen;
				onOption(panel);
				// The first purchase of a job uses the growth pair from BattleField.skillGrowth.
				// The second gives (2, 1). Any later purchase gives (1, 0).
				int jobCount = this.hero.jobCounts[chosen.id];
				int growthA = 2;
				int growthB = 0;
				if(jobCount == 0)
				{
					growthA = BattleField.skillGrowth[0];
					growthB = BattleField.skillGrowth[1];
				}
				else if(jobCount == 1)
					growthB = 1;
				else
					growthA = 1;
				Action growthPanel = BattleField.createGrowthPanel(this.hero, growthA, growthB);
				if(growthPanel != null)
				{
					growthPanel.hero = this.hero;
					onOption(growthPanel);
				}
				// The count is raised after the growth panel is built, so the growth is chosen
				// from the count before this purchase.
				this.hero.jobCounts[chosen.id]++;
				popPanel();
			}
			else if(MainGame.isCommand(2))
			{
				this.choice = 1;
				return popPanel();
			}
		}
		else if(this.screenState == 63)
		{
			// The skill is switched on the single frame at half of the first equipStages mark. If
			// that frame is skipped, the switch does not happen.
			if(this.animFrame == equipStages[0] / 2)
				Hero.setSkill(this.hero, this.skill.id);
			if(keyInput.isPressed(0x100000) && this.animFrame >= equipStages[equipStages.length - 1])
			{
				this.hero.recalc();
				Card2.refreshAll();
				popPanel();
				// Carryover and training ticks are cleared after the panel closes and the hero is
				// recalculated.
				this.hero.carryover = 0;
				this.hero.trainTicks = 0;
			}
		}
		else if(this.screenState == 64)
		{
			if(this.childPanel != null)
			{
				if(this.childPanel.choice == 0)
				{
					int price;
					if(this.tabIndex == 0)
						price = ((Warrior)categoryLists[this.tabIndex].elementAt(this.cursor)).getPrice();
					else if(this.tabIndex == 1 || this.tabIndex == 2)
						price = ((Amulet)categoryLists[this.tabIndex].elementAt(this.cursor)).getPrice();
					else if(this.tabIndex == 3)
						price = ((Charm)categoryLists[this.tabIndex].elementAt(this.cursor)).getPrice();
					else
						price = 0;
					// A price of -1 marks a stock-based entry. Confirming takes one from stock,
					// never below zero, instead of money.
					if(price == -1)
					{
						if(this.tabIndex == 0)
						{
							Warrior warrior = (Warrior)categoryLists[this.tabIndex].elementAt(this.cursor);
							if(warrior.stock > 0)
								warrior.stock--;
						}
						else if(this.tabIndex == 1 || this.tabIndex == 2)
						{
							Amulet amulet = (Amulet)categoryLists[this.tabIndex].elementAt(this.cursor);
							if(amulet.stock > 0)
								amulet.stock--;
						}
						else if(this.tabIndex == 3)
						{
							Charm charm = (Charm)categoryLists[this.tabIndex].elementAt(this.cursor);
							if(charm.stock > 0)
								charm.stock--;
						}
					}
					else
					{
						this.gameState.spendMoney(price, 2);
					}
					// After a trade, the counts and group flags are rebuilt before the next input
					// is read.
					buildableNum();
					BattleField.clearGroupFlags();
					this.childPanel = null;
					return false;
				}
				this.childPanel = null;
			}
			int previousTab = this.tabIndex;
			if(keyInput.isRepeated(0x10000))
				this.tabIndex = ((this.tabIndex - 1) + categoryLists.length) % categoryLists.length;
			if(keyInput.isRepeated(0x40000))
				this.tabIndex = (this.tabIndex + 1) % categoryLists.length;
			if(previousTab != this.tabIndex)
			{
				this.cursor = 0;
				this.scrollOffset = 0;
				// The item tab (4) uses different column widths from the equipment tabs.
				if(this.tabIndex == 4)
					showColumns(MainGame.columnWidths[0], MainGame.columnWidths[2]);
				else
					showColumns(MainGame.columnWidths[7], MainGame.columnWidths[2]);
			}
			int size = categoryLists[this.tabIndex].size();
			if(size > 0)
			{
				if(keyInput.isRepeated(0x20000))
					this.cursor = ((this.cursor - 1) + size) % size;
				if(keyInput.isRepeated(0x80000))
					this.cursor = (this.cursor + 1) % size;
			}
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			// The equipment lists show 4 rows instead of 5.
			if(this.scrollOffset + 4 <= this.cursor)
				this.scrollOffset = (this.cursor - 4) + 1;
			if(keyInput.isPressed(0x100000))
			{
				// A decision on an empty list, or with the cursor past the end, does nothing.
				if(categoryLists[this.tabIndex].size() == 0 || categoryLists[this.tabIndex].size() <= this.cursor)
					return false;
				if(this.tabIndex == 4)
				{
					buildableNum();
					MagicItem item = (MagicItem)categoryLists[this.tabIndex].elementAt(this.cursor);
					// Using an item can shrink the list. The cursor and scroll are pulled back
					// inside the new size. For example, with 3 items left and scroll 2, scroll
					// becomes 0.
					BattleField.useItem(item, categoryLists[this.tabIndex]);
					if(categoryLists[this.tabIndex].size() > 0)
					{
						if(this.cursor >= categoryLists[this.tabIndex].size())
							this.cursor = 0;
						if(this.scrollOffset > this.cursor)
							this.scrollOffset = this.cursor;
						if(this.scrollOffset + 4 <= this.cursor)
							this.scrollOffset = (this.cursor - 4) + 1;
						if(this.cursor >= categoryLists[this.tabIndex].size())
							this.cursor = 0;
						if(this.scrollOffset > categoryLists[this.tabIndex].size() - 4)
						{
							this.scrollOffset = MainGame.max(categoryLists[this.tabIndex].size() - 4, 0);
							this.cursor = MainGame.clamp(this.cursor, 0, categoryLists[this.tabIndex].size() - 1);
						}
					}
					BattleField.clearGroupFlags();
				}
				else
				{
					int price = 0;
					int id = 0;
					Warrior warrior = null;
					Amulet amulet = null;
					Charm charm = null;
					if(this.tabIndex == 0)
					{
						warrior = (Warrior)categoryLists[this.tabIndex].elementAt(this.cursor);
						price = warrior.getPrice();
						id = warrior.id;
					}
					else if(this.tabIndex == 1 || this.tabIndex == 2)
					{
						amulet = (Amulet)categoryLists[this.tabIndex].elementAt(this.cursor);
						price = amulet.getPrice();
						id = amulet.id;
					}
					else if(this.tabIndex == 3)
					{
						charm = (Charm)categoryLists[this.tabIndex].elementAt(this.cursor);
						price = charm.getPrice();
						id = charm.id;
					}
					// A stock entry (price -1) skips the money check.
					if(price != -1 && !this.gameState.canAfford(price))
					{
						this.gameState.showMessage(11, null, null);
						return false;
					}
					if(this.tabIndex != 4)
					{
						if(warrior != null)
							warrior.isNew = false;
						if(amulet != null)
							amulet.isNew = false;
						if(charm != null)
							charm.isNew = false;
						this.childPanel = new Action(65);
						this.childPanel.hero = this.hero;
						this.childPanel.category = this.tabIndex;
						this.childPanel.targetId = id;
						return onOption(this.childPanel);
					}
				}
			}
			else
			{
				if(MainGame.isCommand(2))
				{
					BattleField.clearGroupFlags();
					return popPanel();
				}
				if(MainGame.isCommand(7))
				{
					if(this.tabIndex == 0)
					{
						Warrior warrior = (Warrior)categoryLists[this.tabIndex].elementAt(this.cursor);
						Action panel = new Action(73);
						panel.category = 0;
						panel.targetId = warrior.id;
						return onOption(panel);
					}
					if(this.tabIndex == 1 || this.tabIndex == 2)
					{
						Amulet amulet = (Amulet)categoryLists[this.tabIndex].elementAt(this.cursor);
						Action panel = new Action(73);
						if(this.tabIndex == 1)
							panel.category = 1;
						else
							panel.category = 2;
						panel.targetId = amulet.id;
						return onOption(panel);
					}
					if(this.tabIndex == 3)
					{
						Charm charm = (Charm)categoryLists[this.tabIndex].elementAt(this.cursor);
						Action panel = new Action(73);
						panel.category = 3;
						panel.targetId = charm.id;
						return onOption(panel);
					}
				}
			}
		}
		else if(this.screenState == 65)
		{
			if(keyInput.isPressed(0x100000))
			{
				this.choice = 0;
				return popPanel();
			}
			if(MainGame.isCommand(2))
			{
				this.choice = 1;
				return popPanel();
			}
		}
		else if(this.screenState == 66)
		{
			// Elapsed counts from listWidths[1], which is 85. listWidths works out to {75, 85,
			// 162}.
			int elapsed = this.animFrame - listWidths[1];
			if(this.tabIndex == 0 && this.animFrame >= phaseStarts[phaseStarts.length - 1])
				this.tabIndex = 1;
			if(this.selectedItem != null && this.selectedItem.healAmount > 0 && this.animFrame >= listWidths[0])
			{
				Hero target = this.hero;
				Battler battler = null;
				for(int i4 = 0; i4 < this.gameState.battlers.size(); i4++)
				{
					Battler candidate = (Battler)this.gameState.battlers.elementAt(i4);
					if(candidate.getHero().id == target.id)
					{
						battler = candidate;
						break;
					}
				}
				if(battler != null)
				{
					// Healing and revival happen only on the exact frame 75. The effect keeps
					// showing on later frames.
					if(this.animFrame == listWidths[0])
					{
						if(battler.state == 7 && battler.action == null)
						{
							// A downed unit with no pending action is revived with timer 900
							// before it is healed.
							battler.timer = 900;
							battler.setState(0);
							battler.reset();
						}
						battler.heal(this.selectedItem.healAmount);
					}
					battler.showEffect();
				}
			}
			if(keyInput.isPressed(0x100000))
			{
				// The first press jumps to frame 40.
				if(this.animFrame < listOffsets[2] && this.animFrame < listOffsets[1])
					this.animFrame = listOffsets[1];
				if(elapsed >= 0)
				{
					// A later press jumps to elapsed 66 (phaseWidths[3] - 1). The panel closes on
					// a press once elapsed reaches 67 and tab 1 is active.
					if(elapsed < phaseWidths[3])
						this.animFrame += (phaseWidths[3] - elapsed) - 1;
					if(this.animFrame - listWidths[1] >= phaseWidths[3] && this.tabIndex == 1)
						popPanel();
				}
			}
		}
		else if(this.screenState == 67)
		{
			if(this.animFrame >= dealSteps[0] && this.animFrame < dealSteps[1])
			{
				int elapsed = this.animFrame - dealSteps[0];
				boolean showing = false;
				// The four shapes start 6 frames apart and each shows for 12 frames. When no shape
				// is visible at this frame, the animation skips 6 frames ahead to pass the empty
				// gap.
				for(int i4 = 0; i4 < 4; i4++)
				{
					int shape = Hero.shapeTables[0][2][i4];
					if(elapsed >= i4 * 6 && elapsed < (i4 * 6) + 12 && shape != 0)
					{
						showing = true;
						break;
					}
				}
				if(!showing)
					this.animFrame += 6;
			}
			if(keyInput.isPressed(0x100000))
			{
				// The first press jumps to frame 67. A press at frame 73 or later closes.
				if(this.animFrame < dealSteps[dealSteps.length - 2])
					this.animFrame = dealSteps[dealSteps.length - 2];
				else if(this.animFrame >= dealSteps[dealSteps.length - 1])
					popPanel();
			}
		}
		else if(this.screenState == 68)
		{
			if(this.animFrame >= dealSteps[0] && this.animFrame < dealSteps[1])
			{
				int elapsed = this.animFrame - dealSteps[0];
				boolean showing = false;
				for(int i4 = 0; i4 < 4; i4++)
				{
					if(elapsed >= i4 * 6 && elapsed < (i4 * 6) + 12 && Hero.shapeTables[1][2][i4] != 0)
					{
						showing = true;
						break;
					}
				}
				if(!showing)
					this.animFrame += 6;
			}
			if(keyInput.isPressed(0x100000))
			{
				if(this.animFrame < dealSteps[dealSteps.length - 2])
					this.animFrame = dealSteps[dealSteps.length - 2];
				else if(this.animFrame >= dealSteps[dealSteps.length - 1])
					popPanel();
			}
		}
		else if(this.screenState == 69)
		{
			if(keyInput.isPressed(0x100000))
			{
				if(this.animFrame < iconSizes[iconSizes.length - 2])
					this.animFrame = iconSizes[iconSizes.length - 2];
				else if(this.animFrame >= iconSizes[iconSizes.length - 1])
					popPanel();
			}
		}
		else if(this.screenState == 70)
		{
			if(this.tabIndex == 2)
			{
				if(keyInput.isRepeated(0x10000))
					this.cursor = ((this.cursor - 1) + 2) % 2;
				// Adding 2 before % 2 gives the same result as + 1, so both keys flip the cursor.
				if(keyInput.isRepeated(0x40000))
					this.cursor = ((this.cursor + 1) + 2) % 2;
			}
			if(!keyInput.isPressed(0x100000))
			{
				if(!MainGame.isCommand(2))
					return true;
			}
			// The first press only skips to frame 40. The next presses step through the tabs, and
			// the last press applies the training.
			if(this.animFrame < 40)
				this.animFrame = 40;
			else if(this.tabIndex == 0)
			{
				this.tabIndex = 1;
				this.animFrame = 0;
			}
			else if(this.tabIndex == 1)
			{
				this.tabIndex = 2;
				this.animFrame = 0;
				if(!this.gameState.hasShown(119))
				{
					Skill current = this.hero.getCurrentSkill();
					this.gameState.showMessage(119, current.name, null);
				}
			}
			else
			{
				Hero trainee = this.hero;
				Skill current = trainee.getCurrentSkill();
				// Learning stops at grade 10. Recalc still runs.
				if(current.grade < 10)
					trainee.learn(current.grade, current.bonus);
				trainee.recalc();
				// Cursor 0 opens the skill list right after closing.
				if(this.cursor == 0)
				{
					Action panel = new Action(61);
					panel.hero = this.hero;
					onOption(panel);
					popPanel();
				}
				else
				{
					popPanel();
				}
			}
		}
		else if(this.screenState == 71 || this.screenState == 72 || this.screenState == 73)
		{
			if(keyInput.isRepeated(0x10000))
				this.tabIndex = ((this.tabIndex - 1) + entries.size()) % entries.size();
			if(keyInput.isRepeated(0x40000))
				this.tabIndex = (this.tabIndex + 1) % entries.size();
			if(keyInput.isPressed(0x100000))
			{
				popPanel();
			}
			else if(MainGame.isCommand(2))
				return popPanel();
		}
		else if(this.screenState == 74)
		{
			if(this.tabIndex == 1 && options.size() > 0)
			{
				int size = options.size();
				if(keyInput.isRepeated(0x20000))
					this.cursor = ((this.cursor - 1) + size) % size;
				if(keyInput.isRepeated(0x80000))
					this.cursor = (this.cursor + 1) % size;
				if(this.scrollOffset > this.cursor)
					this.scrollOffset = this.cursor;
				if(this.scrollOffset + 5 <= this.cursor)
					this.scrollOffset = (this.cursor - 5) + 1;
			}
			Troop currentTroop = this.troop;
			Card2 currentCard = this.card;
			int cardMode;
			// The card mode decides whether left and right toggle the tab. Only mode 3 on the
			// category-0 view does so.
			if(currentCard.category == 12)
				cardMode = 0;
			else if(currentCard.effect == 1 || currentCard.effect == 4 || currentCard.effect == 5)
				cardMode = 1;
			else if(currentCard.effect == 6)
				cardMode = 2;
			else if(currentCard.category == 2)
				cardMode = 4;
			else
				cardMode = 3;
			if(cardMode == 3 && this.category == 0)
			{
				if(keyInput.isRepeated(0x10000))
					this.tabIndex = ((this.tabIndex - 1 + 2) % 2);
				if(keyInput.isRepeated(0x40000))
					this.tabIndex = (this.tabIndex + 1) % 2;
			}
			if(keyInput.isPressed(0x100000))
			{
				// Category 1 is a view-only entry, so a decision just closes.
				if(this.category == 1)
					return popPanel();
				if(this.tabIndex == 1)
					return false;
				if(currentCard.category == 12)
				{
					for(int i2 = 0; i2 < this.gameState.battlers.size(); i2++)
					{
						Battler battler = (Battler)this.gameState.battlers.elementAt(i2);
						Hero member = battler.getHero();
						if(currentTroop.heroId == member.id)
						{
							this.gameState.cameraControl.focusUnit = battler;
							this.gameState.cameraControl.focusTarget = null;
							this.gameState.mapScene.setMode(6);
							this.gameState.cameraControl.setMode(1);
							return popPanel();
						}
					}
					return popPanel();
				}
				if(currentCard.effect == 1 || currentCard.effect == 4 || currentCard.effect == 5)
				{
					Action panel = new Action(79);
					panel.category = currentCard.effect;
					return onOption(panel);
				}
				if(currentCard.effect == 6)
				{
					Action panel = new Action(80);
					panel.troop = this.troop;
					panel.card = this.card;
					return onOption(panel);
				}
				if(currentCard.category != 2)
				{
					Action panel = new Action(75);
					panel.troop = this.troop;
					panel.card = this.card;
					return onOption(panel);
				}
			}
			else if(MainGame.isCommand(2))
			{
				return popPanel();
			}
		}
		else if(this.screenState == 75)
		{
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 5 <= this.cursor)
				this.scrollOffset = (this.cursor - 5) + 1;
			if(keyInput.isPressed(0x100000))
			{
				MagicItem item = (MagicItem)entries.elementAt(this.cursor);
				BattleField.useItem(item, entries);
				clampScroll(entries);
				Action panel = new Action(76);
				panel.troop = this.troop;
				panel.card = this.card;
				panel.selectedItem = item;
				onOption(panel);
				// Each use counts toward the troop trigger. When the trigger fires, all counters
				// start again from 0.
				this.troop.counters[0]++;
				if(BattleField.checkTrigger(this.troop))
				{
					for(int i3 = 0; i3 < this.troop.counters.length; i3++)
						this.troop.counters[i3] = 0;
				}
				// When the last item has been used, the panel closes after the animation panel has
				// been pushed.
				if(entries.size() == 0)
					return popPanel();
			}
			else if(MainGame.isCommand(2))
				return popPanel();
		}
		else if(this.screenState == 76)
		{
			// The result panel follows once the last fadeSteps mark, 49 frames, is reached.
			if(this.animFrame >= fadeSteps[fadeSteps.length - 1])
			{
				Action panel = new Action(77);
				panel.card = this.card;
				panel.selectedItem = this.selectedItem;
				onOption(panel);
				return popPanel();
			}
		}
		else if(this.screenState == 77)
		{
			if(keyInput.isPressed(0x100000))
			{
				// The first press jumps to frame 49. A press at frame 55 or later closes.
				if(this.animFrame < rowSlots[rowSlots.length - 2])
					this.animFrame = rowSlots[rowSlots.length - 2];
				else if(this.animFrame >= rowSlots[rowSlots.length - 1])
					return popPanel();
			}
		}
		else if(this.screenState == 79)
		{
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 4 <= this.cursor)
				this.scrollOffset = (this.cursor - 4) + 1;
			if(keyInput.isRepeated(0x10000))
				this.tabIndex = ((this.tabIndex - 1 + 2) % 2);
			if(keyInput.isRepeated(0x40000))
				this.tabIndex = (this.tabIndex + 1) % 2;
			if(keyInput.isPressed(0x100000))
			{
				// New marks for the category are cleared on both confirm and cancel.
				BattleField.clearNewFlags(this.category);
				popPanel();
			}
			else if(MainGame.isCommand(2))
			{
				BattleField.clearNewFlags(this.category);
				popPanel();
			}
			else if(MainGame.isCommand(7))
			{
				Action panel = new Action(72);
				if(this.category == 1)
				{
					panel.category = 0;
					panel.targetId = ((Warrior)entries.elementAt(this.cursor)).id;
				}
				else if(this.category == 4)
				{
					panel.category = 1;
					panel.targetId = ((Amulet)entries.elementAt(this.cursor)).id;
				}
				else if(this.category == 5)
				{
					panel.category = 3;
					panel.targetId = ((Charm)entries.elementAt(this.cursor)).id;
				}
				onOption(panel);
			}
		}
		else if(this.screenState == 80)
		{
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 4 <= this.cursor)
				this.scrollOffset = (this.cursor - 4) + 1;
			if(keyInput.isPressed(0x100000))
			{
				Hero recruit = (Hero)entries.elementAt(this.cursor);
				if(!this.gameState.canAfford(recruit.hireCost))
				{
					this.gameState.showMessage(11, null, null);
					return false;
				}
				this.gameState.spendMoney(recruit.hireCost, 2);
				Troop currentTroop = this.troop;
				// The troop's cell is cleared before the new troop is spawned on the same
				// position.
				Card2.clearArea(new int[] {currentTroop.position[0], currentTroop.position[1]}, false);
				Card2 first = (Card2)Card2.active.elementAt(0);
				Troop spawned = Card2.spawnTroop(currentTroop.position, first.id, 0, true, true);
				spawned.autoTarget = 1;
				Card2.assign(spawned, recruit);
				this.session.refresh(false);
				game.changeScene(this.gameState.mapScene);
			}
			else if(MainGame.isCommand(2))
				popPanel();
		}
		else if(this.screenState == 81)
		{
			if(this.tabIndex == 0 && this.animFrame == 1)
				this.gameState.playEffect(20);
			if(keyInput.isPressed(0x100000))
			{
				if(this.tabIndex == 0)
				{
					// The first press skips to frame 40. The second press moves to tab 1. In tab
					// 1, a press jumps to frame 55, and a press at 55 or later closes. introEnd
					// works out to {55, 65}.
					if(this.animFrame < introSteps[0])
						this.animFrame = introSteps[0];
					else
					{
						this.tabIndex = 1;
						this.animFrame = 0;
					}
				}
				else if(this.tabIndex == 1)
				{
					if(this.animFrame >= introEnd[0])
					{
						this.card.highlighted = false;
						return popPanel();
					}
					this.animFrame = introEnd[0];
				}
			}
		}
		else if(this.screenState == 82)
		{
			if(this.animFrame == 1 && this.tabIndex == 0)
				this.gameState.playEffect(4);
			if(!keyInput.isPressed(0x100000))
			{
				if(!MainGame.isCommand(2))
					return true;
			}
			if(this.animFrame < 40)
				this.animFrame = 40;
			else if(this.tabIndex == 0)
			{
				this.tabIndex = 1;
				this.animFrame = 0;
			}
			else
			{
				this.session.addEvent(20, true, 6);
				popPanel();
			}
		}
		else if(this.screenState == 83)
		{
			if(keyInput.isRepeated(0x20000))
				this.cursor = (this.cursor - 1 + 3) % 3;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % 3;
			if(keyInput.isPressed(0x100000))
			{
				if(this.cursor == 0)
				{
					Action panel = new Action(84);
					panel.category = 0;
					return onOption(panel);
				}
				if(this.cursor == 1)
				{
					Action panel = new Action(84);
					panel.category = 1;
					return onOption(panel);
				}
				if(this.cursor == 2)
				{
					return onOption(new Action(85));
				}
			}
			else if(MainGame.isCommand(2))
			{
				return popPanel();
			}
		}
		else if(this.screenState == 84)
		{
			updatePrompt(this.category);
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.category == 0)
			{
				if(keyInput.isRepeated(0x10000))
					this.tabIndex = ((this.tabIndex - 1 + 2) % 2);
				if(keyInput.isRepeated(0x40000))
					this.tabIndex = (this.tabIndex + 1) % 2;
			}
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 5 <= this.cursor)
				this.scrollOffset = (this.cursor - 5) + 1;
			if(keyInput.isPressed(0x100000))
			{
				// While a reload is pending, the decision rebuilds the prompt list and clears the
				// flag instead of trading.
				if(pendingReload > 0)
				{
					pendingReload = 0;
					showPromptChoice(this.category);
					return false;
				}
				MagicItem item = (MagicItem)entries.elementAt(this.cursor);
				// Buying (category 0) checks money. Selling (category 1) does not.
				if(this.category == 0 && !this.gameState.canAfford(item.price))
				{
					this.gameState.showMessage(11, null, null);
					return false;
				}
				if(this.category == 0)
				{
					BattleField.buyItem(item, entries);
				}
				else if(this.category == 1)
				{
					BattleField.sellItem(item, entries);
				}
				if(this.cursor >= entries.size())
					this.cursor = 0;
				if(this.scrollOffset > this.cursor)
					this.scrollOffset = this.cursor;
				if(this.scrollOffset + 5 <= this.cursor)
					this.scrollOffset = (this.cursor - 5) + 1;
				// After the list shrinks, the scroll is pulled back so the 5-row window stays
				// full. For example, with 6 entries and scroll 3, scroll becomes 1.
				if(this.scrollOffset > entries.size() - 5)
				{
					this.scrollOffset = MainGame.max(entries.size() - 5, 0);
					this.cursor = MainGame.clamp(this.cursor, 0, entries.size() - 1);
				}
				Action panel = new Action(86);
				panel.selectedItem = item;
				panel.category = this.category;
				onOption(panel);
				this.gameState.playSound(MainGame.soundTable[this.gameState.soundMode]);
				if(entries.size() == 0)
				{
					if(this.category == 0)
						this.gameState.showMessage(13, null, null);
					else if(this.category == 1)
						this.gameState.showMessage(14, null, null);
					for(int i3 = 0; i3 < entries.size(); i3++)
						((MagicItem)entries.elementAt(i3)).seen = true;
					return popPanel();
				}
				int price = item.price;
				// A sale shows half the item price. For example, a price of 300 shows 150.
				showAmountMessage("\u591a\u8c22\u60e0\u987e!", this.category == 1 ? price / 2 : price);
			}
			else if(MainGame.isCommand(2))
			{
				for(int i3 = 0; i3 < entries.size(); i3++)
					((MagicItem)entries.elementAt(i3)).seen = true;
				popPanel();
			}
		}
		else if(this.screenState == 85)
		{
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 3 <= this.cursor)
				this.scrollOffset = (this.cursor - 3) + 1;
			if(keyInput.isPressed(0x100000))
			{
				Card2 chosen = (Card2)entries.elementAt(this.cursor);
				if(!this.session.hasFunds(chosen.price))
				{
					this.gameState.showMessage(12, null, null);
					return false;
				}
				this.session.spend(chosen.price);
				Action panel = new Action(93);
				panel.rewardType = 3;
				panel.rewardId = chosen.id;
				onOption(panel);
				popPanel();
				for(int i3 = 0; i3 < entries.size(); i3++)
					((Card2)entries.elementAt(i3)).seen = true;
			}
			else
			{
				if(MainGame.isCommand(2))
				{
					for(int i3 = 0; i3 < entries.size(); i3++)
						((Card2)entries.elementAt(i3)).seen = true;
					return popPanel();
				}
				if(MainGame.isCommand(7))
				{
					Action panel = new Action(74);
					panel.category = 1;
					panel.card = (Card2)entries.elementAt(this.cursor);
					return onOption(panel);
				}
			}
		}
		else if(this.screenState == 86)
		{
			return popPanel();
		}
		else if(this.screenState == 87)
		{
			if(this.animFrame == 1)
			{
				this.gameState.playJingle(3);
				// Re-entering with medals left shows the remaining count and waits a frame.
				if(this.session.medals > 0 && this.visited)
				{
					this.gameState.showMessage(23, "" + this.session.medals, null);
					return false;
				}
				this.visited = true;
			}
			// A choice of 0 on the cancel confirm ends the ceremony.
			if(this.cancelPanel != null)
			{
				if(this.cancelPanel.choice == 0)
				{
					this.gameState.showMessage(22, null, null);
					this.gameState.endJingle();
					return popPanel();
				}
				this.cancelPanel = null;
			}
			if(this.confirmPanel != null)
			{
				if(this.confirmPanel.choice == 0)
				{
					Hero awarded = (Hero)entries.elementAt(this.cursor);
					this.session.medals--;
					// The growth panel is built before the award panel but pushed after it, so it
					// opens on top.
					Action growthPanel = BattleField.createMedalPanel(awarded, BattleField.medalGrowth[0], BattleField.medalGrowth[1], true);
					Action panel = new Action(88);
					panel.hero = awarded;
					onOption(panel);
					if(growthPanel != null)
					{
						growthPanel.hero = awarded;
						onOption(growthPanel);
					}
					this.animFrame = 0;
					this.confirmPanel = null;
					return false;
				}
				this.confirmPanel = null;
			}
			// The panel closes itself once no medals remain.
			if(this.session.medals <= 0)
			{
				this.gameState.endJingle();
				this.gameState.showMessage(22, null, null);
				return popPanel();
			}
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 5 <= this.cursor)
				this.scrollOffset = (this.cursor - 5) + 1;
			if(keyInput.isRepeated(0x10000))
				this.tabIndex = ((this.tabIndex - 1 + 3) % 3);
			if(keyInput.isRepeated(0x40000))
				this.tabIndex = (this.tabIndex + 1) % 3;
			if(keyInput.isPressed(0x100000))
			{
				this.confirmPanel = createFromPair(formatText("\u6388\u4e88<0><br>\u52cb\u7ae0\u3002", ((Hero)entries.elementAt(this.cursor)).getName()),
						"\u662f\t\u5426");
				onOption(this.confirmPanel);
			}
			else
			{
				if(MainGame.isCommand(10))
				{
					this.cancelPanel = createConfirm("\u7ec8\u6b62\u6388\u52cb\u4eea\u5f0f", "\u662f\t\u5426");
					return onOption(this.cancelPanel);
				}
				if(MainGame.isCommand(7))
				{
					Action panel = new Action(60);
					panel.hero = (Hero)entries.elementAt(this.cursor);
					panel.entryMode = 0;
					return onOption(panel);
				}
			}
		}
		else if(this.screenState == 88)
		{
			// Elapsed is measured from the start of the current tab. Each tab is 135 frames
			// (phaseStarts last).
			int elapsed = this.animFrame - this.tabIndex * phaseStarts[phaseStarts.length - 1];
			if(this.tabIndex == 0 && this.animFrame >= phaseStarts[phaseStarts.length - 1])
				this.tabIndex = 1;
			if(this.tabIndex == 1 && keyInput.isPressed(0x100000))
			{
				// A press before elapsed 67 jumps to frame 202. A later press jumps to frame 212.
				// The close check uses the elapsed value from before the jump, so it takes another
				// press once 77 is reached.
				if(elapsed < phaseWidths[phaseWidths.length - 2])
					this.animFrame = phaseWidths[phaseWidths.length - 2] + phaseStarts[phaseStarts.length - 1];
				else
					this.animFrame = phaseWidths[phaseWidths.length - 1] + phaseStarts[phaseStarts.length - 1];
				if(elapsed >= phaseWidths[phaseWidths.length - 1] && this.tabIndex == 1)
				{
					// The message id is 24 plus MathUtil.randomIndex(2).
					int messageId = MathUtil.randomIndex(2) + 24;
					Action message = this.gameState.showMessage(messageId, null, null);
					message.dataMode = 1;
					message.refId = this.hero.id;
					popPanel();
				}
			}
		}
		else if(this.screenState == 89)
		{
			if(keyInput.isPressed(0x100000))
			{
				if(this.animFrame >= 40)
					popPanel();
				else
					this.animFrame = 40;
			}
		}
		else if(this.screenState == 90)
		{
			int size = entries.size();
			if(keyInput.isRepeated(0x20000))
				this.cursor = ((this.cursor - 1) + size) % size;
			if(keyInput.isRepeated(0x80000))
				this.cursor = (this.cursor + 1) % size;
			if(this.scrollOffset > this.cursor)
				this.scrollOffset = this.cursor;
			if(this.scrollOffset + 5 <= this.cursor)
				this.scrollOffset = (this.cursor - 5) + 1;
			if(keyInput.isPressed(0x100000))
				popPanel();
		}
		else if(this.screenState == 91)
		{
			// Presses of these keys are swallowed on this screen.
			if(keyInput.isPressed(2) || keyInput.isPressed(8) || keyInput.isPressed(128) || keyInput.isPressed(512))
				return false;
			if(keyInput.isPressed(0x20000))
				this.cursor = (this.cursor - 1 + 4) % 4;
			if(keyInput.isPressed(0x80000))
				this.cursor = (this.cursor + 1) % 4;
			Hero leader = this.gameState.heroes[0];
			int previousClass = leader.classId;
			if(keyInput.isRepeated(0x10000))
				leader.classId = ((leader.classId - 1 + 2) % 2);
			if(keyInput.isRepeated(0x40000))
				leader.classId = ((leader.classId + 1) + 2) % 2;
			// Switching class renames the leader only until a name has been typed in.
			if(previousClass != leader.classId && !nameEdited)
				leader.setName(Hero.CLASS_NAMES[leader.classId]);
			if(keyInput.isPressed(0x100000))
			{
				if(this.cursor == 0)
				{
					// The town name input is limited to 14. The leader name input below is limited
					// to 12.
					String input = this.gameState.profile.inputText("\u8857\u9053\u540d(\u5168\u89d2\uff17\u6587\u5b57)",
							this.gameState.profile.townName, 14);
					if(input != null)
						this.gameState.profile.townName = new String(input);
					game.clearInput();
				}
				else if(this.cursor == 1)
				{
					String input = this.gameState.profile.inputText("\u5192\u9669\u8005\u59d3\u540d(\u5168\u89d2\uff16\u6587\u5b57)",
							leader.getName(), 12);
					if(input != null)
					{
						leader.setName(input);
						nameEdited = true;
					}
					game.clearInput();
				}
				else if(this.cursor == 3)
				{
					// If starting fails, the save data is dropped and a message panel is shown
					// instead of changing scene.
					try
					{
						this.gameState.startGame(this.gameState.profile.slot, this.gameState.profile.townName);
						game.changeScene(this.gameState.mapScene);
					}
					catch(Exception ex)
					{
						this.gameState.saveData = null;
						this.gameState.saveData = null;
						onOption(createMessage("\u6e38\u620f\u5f00\u59cb\u5931\u8d25"));
					}
				}
			}
			else if(MainGame.isCommand(2))
			{
				choice = -1;
				return popPanel();
			}
		}
		else if(this.screenState == 92)
		{
			if(keyInput.isPressed(0x100000))
				return popPanel();
			if(MainGame.isCommand(2))
				return popPanel();
		}
		else if(this.screenState == 93)
		{
			if(this.animFrame == 1)
				this.gameState.playEffect(5);
			if(keyInput.isPressed(0x100000))
			{
				if(this.animFrame < 40)
					this.animFrame = 40;
				else if(this.animFrame >= 40)
				{
					// rewardType selects what rewardId indexes. Type 0 adds rewardId as money.
					// Types 94 and 95 below add flag 32, medals and spells as types 9 to 11.
					if(this.rewardType == 0)
						this.gameState.addMoney(this.rewardId, 4);
					else if(this.rewardType == 1)
						this.session.addReward(this.rewardId);
					else if(this.rewardType == 2)
						this.gameState.heroes[this.rewardId].unlock();
					else if(this.rewardType == 3)
						Card2.unlock(this.rewardId);
					else if(this.rewardType == 4)
						this.gameState.facilities[this.rewardId].unlock();
					else if(this.rewardType == 5)
						this.gameState.tools[this.rewardId].unlock();
					else if(this.rewardType == 6)
						this.gameState.recipes[this.rewardId].unlock();
					else if(this.rewardType == 7)
						this.gameState.areas[this.rewardId].unlock();
					else if(this.rewardType == 8)
						this.gameState.items[this.rewardId].unlock();
					return popPanel();
				}
			}
		}
		else if(this.screenState == 94 || this.screenState == 95)
		{
			if(this.animFrame == 1)
				this.gameState.playEffect(5);
			if(keyInput.isPressed(0x100000))
			{
				if(this.animFrame < 40)
					this.animFrame = 40;
				else if(this.animFrame >= 40)
				{
					if(this.rewardType == 0)
						this.gameState.addMoney(this.rewardId, 4);
					else if(this.rewardType == 1)
						this.session.addReward(this.rewardId);
					else if(this.rewardType == 2)
						this.gameState.heroes[this.rewardId].unlock();
					else if(this.rewardType == 3)
						Card2.unlock(this.rewardId);
					else if(this.rewardType == 4)
						this.gameState.facilities[this.rewardId].unlock();
					else if(this.rewardType == 5)
						this.gameState.tools[this.rewardId].unlock();
					else if(this.rewardType == 6)
						this.gameState.recipes[this.rewardId].unlock();
					else if(this.rewardType == 7)
						this.gameState.areas[this.rewardId].unlock();
					else if(this.rewardType == 8)
						this.gameState.items[this.rewardId].unlock();
					else if(this.rewardType == 9)
						this.session.setFlag(32);
					else if(this.rewardType == 10)
						this.session.medals++;
					else if(this.rewardType == 11)
						this.gameState.spells[this.rewardId].unlock();
					return popPanel();
				}
			}
		}
		else if(this.screenState == 96)
		{
			if(this.animFrame == 1 && this.tabIndex == 0)
				this.gameState.playEffect(5);
			if(keyInput.isPressed(0x100000))
			{
				if(this.tabIndex == 0)
				{
					if(this.animFrame < closeSteps[0])
						this.animFrame = closeSteps[0];
					else
					{
						this.tabIndex = 1;
						this.animFrame = 0;
					}
				}
				else if(this.tabIndex == 1)
				{
					if(this.animFrame >= closeEnd[0])
						return popPanel();
					this.animFrame = closeEnd[0];
				}
			}
		}
		else if(this.screenState == 97)
		{
			this.session.noticePending = false;
			return popPanel();
		}
		else if(this.screenState == 98)
		{
			// Income is added and logged, then loyalty and fatigue are reset for every hero.
			int income = BattleField.totalIncome();
			this.gameState.addMoney(income, 4);
			this.gameState.addLog(28, formatAmount("G", (long)income));
			for(int i3 = 0; i3 < this.gameState.heroes.length; i3++)
			{
				Hero member = this.gameState.heroes[i3];
				member.loyalty = 0;
				member.fatigue = 0;
			}
			return popPanel();
		}
		else if(this.screenState == 99)
		{
			if(keyInput.isPressed(0x100000) && this.animFrame >= 40)
				return popPanel();
		}
		else if(this.screenState == 100)
		{
			// The districts tick on every frame this panel is open, not just once.
			BattleField.tickDistricts();
			if(keyInput.isPressed(0x100000) && this.animFrame >= 40)
				return popPanel();
		}
		return true;
	}

	/**
	 * Builds a message panel; a non-null argument is first substituted into the text.
	 */
	private static Action createDialog(String title, String defaultConfirmText)
	{
		// A non-null second argument is substituted into the title before it is split, so both the
		// text box and the tab-separated lines see the substituted text.
		if(defaultConfirmText != null)
			title = StringCodec.format(title, defaultConfirmText);
		Action panel = new Action();
		panel.dialogText = defaultConfirmText;
		panel.screenState = 0;
		panel.offsetX = 0;
		panel.offsetY = 0;
		panel.cursor = 0;
		panel.refId = -1;
		panel.dialogSelection = -1;
		// Tabs separate the lines of the panel, so a title with no tab yields a single line.
		panel.lines = StringCodec.split(title, "\t", true, false);
		panel.dialogState = 0;
		panel.dialogWindow = new TextBox(true);
		panel.dialogWindow.setSize(172.0F, 60.0F);
		// The text box duration is read from the mutable static defaultGold, so changing that
		// field changes every dialog built after it.
		panel.dialogWindow.setDuration(defaultGold);
		panel.dialogWindow.setColor(Canvas.rgb(37, 35, 54));
		panel.dialogWindow.setPadding(4);
		panel.dialogWindow.setText(title);
		return panel;
	}
}
