package app.screen;

import app.battle.BattleField;
import app.battle.HeroInfo;
import app.battle.MathUtil;
import app.data.Amulet;
import app.data.Card2;
import app.data.Charm;
import app.data.Hero;
import app.data.MagicItem;
import app.data.Mission;
import app.data.Skill;
import app.data.Warrior;
import app.game.MainGame;
import java.util.Vector;
import ralrarex.android.resource2.ResourceStrings;
import ralrarex.android.resource2.StringCodec;

/**
 * Form whose lists are built from the game data according to the current screen state.
 */
public final class Action extends GameForm2 {

	public Vector entries;
	public Vector activeEntries;
	public Vector[] categoryLists;
	public MagicItem selected;
	public int firstPickId;
	public int secondPickId;
	private BattleField session;
	private String[] labels;
	private String caption;
	public int category;
	public int bagSlots;
	public int tabIndex;
	public Hero career;
	public HeroInfo context;
	public Card2 facility;
	public Skill appearance;
	public int subIndex;
	public boolean confirmed;
	public int costLevel = 0;
	public int screenState;
	public int cursor;
	private int offsetX;
	private int offsetY;

	/**
	 * Prepares the content of the form for the current screen state.
	 * Returns the result of finish() when there is nothing to show.
	 */
	private boolean performAction() {
		int i, j;
		switch (this.screenState) {
		default:
			break;
		case 48:
		case 49:
			// From day 5 on, states 48 and 49 show dialog 48 and close instead of starting a
			// mission.
			if (this.session.day >= 5) {
				BattleData.showDialog(48, null, null);
				return this.finish();
			}
			Mission.start(this.session.day);
			break;
		case 50:
			Vector candidates = new Vector();
			for (i = 0; i < BattleData.heroes.length; i++) {
				Hero hero = BattleData.heroes[i];
				if (hero.state == 1) {
					candidates.addElement(hero);
				}
			}
			// shuffle the candidates
			for (i = 0; i < candidates.size(); i++) {
				Hero hero = (Hero) candidates.elementAt(i);
				int swap = MathUtil.randomIndex(candidates.size());
				if (swap != i) {
					candidates.setElementAt(candidates.elementAt(swap), i);
					candidates.setElementAt(hero, swap);
				}
			}
			this.entries = new Vector();
			for (i = 0; i < candidates.size(); i++) {
				Hero hero = (Hero) candidates.elementAt(i);
				int[] position = null;
				for (j = 0; j < POSITIONS.length; j++) {
					// Column 2 of a POSITIONS row holds the list index that the row is placed for.
					if (POSITIONS[j][2] == i) {
						position = POSITIONS[j];
						break;
					}
				}
				// An entry is {hero id, x + 150, y, POSITIONS[j][3], POSITIONS[j][4]}. The row is
				// the one whose column 2 equals the hero's place in the shuffled list.
				this.entries.addElement(new int[]{hero.id, position[0] + 150, position[1], position[3], position[4]});
				// Stops once every row of POSITIONS has been used, so surplus candidates are never
				// shown.
				if (this.entries.size() >= POSITIONS.length) {
					break;
				}
			}
			return true;
		case 51:
			refreshEntries();
			if (this.entries.size() == 0) {
				BattleData.showDialog(49, null, null);
				return this.finish();
			}
			// The introduction dialog is shown only while flag 100 is not set; the list is built
			// either way.
			if (!BattleData.hasFlag(100)) {
				BattleData.showDialog(100, null, null);
			}
			// Cleared first so that a previous visit's picks never survive when no hero is active.
			this.firstPickId = 0;
			this.secondPickId = 0;
			this.activeEntries = new Vector();
			for (i = 0; i < BattleData.heroes.length; i++) {
				Hero hero = BattleData.heroes[i];
				if (hero.state != 0) {
					this.activeEntries.addElement(hero);
				}
			}
			// Both picks are drawn independently from the same list, so they may name the same
			// hero. With no active hero both stay 0.
			if (this.activeEntries.size() > 0) {
				int first = MathUtil.randomIndex(this.activeEntries.size());
				this.firstPickId = ((Hero) this.activeEntries.elementAt(first)).id;
				int second = MathUtil.randomIndex(this.activeEntries.size());
				this.secondPickId = ((Hero) this.activeEntries.elementAt(second)).id;
			}
			break;
		case 54:
			this.entries = new Vector();
			for (i = 0; i < BattleData.heroes.length; i++) {
				Hero hero = BattleData.heroes[i];
				if (hero.state != 0) {
					this.entries.addElement(hero);
				}
			}
			break;
		case 59:
			this.entries = new Vector();
			// category is used here as an index into heroes.
			this.entries.addElement(BattleData.heroes[this.category]);
			break;
		case 60:
			if (!BattleData.hasFlag(111)) {
				BattleData.showDialog(111, null, null);
			}
			// A costLevel of 0 means no cost has been chosen, so the defaults from MainGame are
			// applied before stats are refreshed.
			if (this.costLevel == 0) {
				this.applyDefault(MainGame.defaultValues[0], MainGame.defaultValues[2]);
			}
			if (this.career != null) {
				this.career.refreshStats();
			}
			break;
		case 61:
			this.entries = new Vector();
			for (j = 0; j < BattleData.skills.length; j++) {
				Skill skill = BattleData.skills[j];
				if (skill.state != 0 &&
						(skill.cost == -1 ||
								skill.cost == this.career.classId)) {
					this.entries.addElement(skill);
				}
			}

			if (this.entries.size() == 0) {
				this.onOption(createWithTitle("没有职业"));
				return this.finish();
			}

			// Exchange sort, ascending by kind. Equal kinds are not swapped.
			for (i = 0; i < this.entries.size() - 1; i++) {
				for (j = this.entries.size() - 1; j > i; j--) {
					Skill thirdClass = (Skill) this.entries.elementAt(i);
					Skill thirdClass2 = (Skill) this.entries.elementAt(j);
					if (thirdClass2.kind < thirdClass.kind) {
						this.entries.setElementAt(thirdClass2, i);
						this.entries.setElementAt(thirdClass, j);
					}
				}
			}
			break;
		case 62:
			this.entries = new Vector();
			for (j = 0; j < BattleData.skills.length; j++) {
				Skill skill = BattleData.skills[j];
				if (skill.state != 0 &&
						(skill.cost == -1 ||
								skill.cost == this.career.classId)) {
					this.entries.addElement(skill);
				}
			}

			if (this.entries.size() == 0) {
				this.onOption(createWithTitle("没有职业"));
				return this.finish();
			}

			for (i = 0; i < this.entries.size() - 1; i++) {
				for (j = this.entries.size() - 1; j > i; j--) {
					Skill thirdClass = (Skill) this.entries.elementAt(i);
					Skill thirdClass2 = (Skill) this.entries.elementAt(j);
					if (thirdClass2.kind < thirdClass.kind) {
						this.entries.setElementAt(thirdClass2, i);
						this.entries.setElementAt(thirdClass, j);
					}
				}
			}
			// indexOf gives -1 when appearance is not among the listed skills, and tabIndex takes
			// that value as it is.
			this.tabIndex = this.entries.indexOf(this.appearance);
			Hero.recordStatDelta(this.career, this.appearance);
			break;
		case 63:
			BattleField.thanksMessage = ResourceStrings.lookup(BattleField.thanksPhrases[MathUtil.randomIndex(BattleField.thanksPhrases.length)]);
			break;
		case 64:
			if (!BattleData.hasFlag(99)) {
				BattleData.showDialog(99, null, null);
			}
			// Tabs are 0 warriors, 1 amulets of kind 2, 2 all other amulets, 3 charms, and 4 magic
			// items with a positive count.
			this.categoryLists = new Vector[5];
			for (i = 0; i < this.categoryLists.length; i++) {
				this.categoryLists[i] = new Vector();
				if (i == 4) {
					for (j = 0; j < BattleData.magicItems.length; j++) {
						MagicItem item = BattleData.magicItems[j];
						if (item.current > 0) {
							this.categoryLists[i].addElement(item);
						}
					}
				} else if (i == 0) {
					for (j = 0; j < BattleData.warriors.length; j++) {
						Warrior warrior = BattleData.warriors[j];
						if (warrior.state != 0) {
							this.categoryLists[i].addElement(warrior);
						}
					}
				} else if (i == 1) {
					for (j = 0; j < BattleData.amulets.length; j++) {
						Amulet amulet = BattleData.amulets[j];
						if (amulet.state != 0 && amulet.kind == 2) {
							this.categoryLists[i].addElement(amulet);
						}
					}
				} else if (i == 2) {
					for (j = 0; j < BattleData.amulets.length; j++) {
						Amulet amulet = BattleData.amulets[j];
						if (amulet.state != 0 && amulet.kind != 2) {
							this.categoryLists[i].addElement(amulet);
						}
					}
				} else if (i == 3) {
					for (j = 0; j < BattleData.charms.length; j++) {
						Charm charm2 = BattleData.charms[j];
						if (charm2.state != 0) {
							this.categoryLists[i].addElement(charm2);
						}
					}
				}
			}
			// Each tab is exchange-sorted ascending: warriors by rank, amulets and charms by
			// rangeY.
			for (i = 0; i < this.categoryLists[0].size() - 1; i++) {
				for (j = this.categoryLists[0].size() - 1; j > i; j--) {
					Warrior obj = (Warrior) this.categoryLists[0].elementAt(i);
					Warrior obj2 = (Warrior) this.categoryLists[0].elementAt(j);
					if (obj2.rank < obj.rank) {
						this.categoryLists[0].setElementAt(obj2, i);
						this.categoryLists[0].setElementAt(obj, j);
					}
				}
			}
			for (i = 0; i < this.categoryLists[1].size() - 1; i++) {
				for (j = this.categoryLists[1].size() - 1; j > i; j--) {
					Amulet obj = (Amulet) this.categoryLists[1].elementAt(i);
					Amulet obj2 = (Amulet) this.categoryLists[1].elementAt(j);
					if (obj2.rangeY < obj.rangeY) {
						this.categoryLists[1].setElementAt(obj2, i);
						this.categoryLists[1].setElementAt(obj, j);
					}
				}
			}
			for (i = 0; i < this.categoryLists[2].size() - 1; i++) {
				for (j = this.categoryLists[2].size() - 1; j > i; j--) {
					Amulet obj = (Amulet) this.categoryLists[2].elementAt(i);
					Amulet obj2 = (Amulet) this.categoryLists[2].elementAt(j);
					if (obj2.rangeY < obj.rangeY) {
						this.categoryLists[2].setElementAt(obj2, i);
						this.categoryLists[2].setElementAt(obj, j);
					}
				}
			}
			for (i = 0; i < this.categoryLists[3].size() - 1; i++) {
				for (j = this.categoryLists[3].size() - 1; j > i; j--) {
					Charm charm = (Charm) this.categoryLists[3].elementAt(i);
					Charm charm2 = (Charm) this.categoryLists[3].elementAt(j);
					if (charm2.rangeY < charm.rangeY) {
						this.categoryLists[3].setElementAt(charm2, i);
						this.categoryLists[3].setElementAt(charm, j);
					}
				}
			}
			break;
		case 71:
			this.entries = new Vector();
			Hero owner = this.career;
			Warrior weapon = owner.getWeapon();
			Amulet[] amulets = owner.getAccessories();
			Charm armor = owner.getArmor();
			if (weapon != null) {
				// Entries are {slot, id} with slot 0 weapon, 1 and 2 accessories, 3 armor. Empty
				// slots are skipped, so list positions need not equal slot numbers.
				this.entries.addElement(new int[]{0, weapon.id});
			}
			if (amulets[0] != null) {
				this.entries.addElement(new int[]{1, amulets[0].id});
			}
			if (amulets[1] != null) {
				this.entries.addElement(new int[]{2, amulets[1].id});
			}
			if (armor != null) {
				this.entries.addElement(new int[]{3, armor.id});
			}

			// tabIndex is left unchanged when no equipped slot matches category.
			for (i = 0; i < this.entries.size(); i++) {
				int[] objs = (int[]) this.entries.elementAt(i);
				if (objs[0] == this.category) {
					this.tabIndex = i;
					break;
				}
			}
			return true;
		case 72:
		case 73:
			this.entries = new Vector();
			if (this.category == 0) {
				for (i = 0; i < BattleData.warriors.length; i++) {
					if (BattleData.warriors[i].state != 0) {
						this.entries.addElement(new int[]{this.category, i});
					}
				}
			} else if (this.category == 1 || this.category == 2) {
				// State 72 lists every owned amulet for both accessory slots. State 73 lists only
				// kind 2 for category 1 and every other kind for category 2.
				if (this.screenState == 72) {
					for (i = 0; i < BattleData.amulets.length; i++) {
						if (BattleData.amulets[i].state != 0) {
							this.entries.addElement(new int[]{this.category, i});
						}
					}
				} else {
					for (i = 0; i < BattleData.amulets.length; i++) {
						Amulet amulet = BattleData.amulets[i];
						if (amulet.state != 0 &&
								(this.category == 1 ? amulet.kind == 2 : amulet.kind != 2)) {
							this.entries.addElement(new int[]{this.category, i});
						}
					}
				}
			} else if (this.category == 3) {
				for (i = 0; i < BattleData.charms.length; i++) {
					if (BattleData.charms[i].state != 0) {
						this.entries.addElement(new int[]{this.category, i});
					}
				}
			}

			// Entries here are {category, index into the source array}, not ids, so the sort and
			// the selection below look items up by array position.
			if (this.category == 0) {
				for (i = 0; i < this.entries.size() - 1; i++) {
					for (j = this.entries.size() - 1; j > i; j--) {
						int[] objs = (int[]) this.entries.elementAt(i);
						int[] objs2 = (int[]) this.entries.elementAt(j);
						int level = BattleData.warriors[objs[1]].rank;
						if (BattleData.warriors[objs2[1]].rank < level) {
							this.entries.setElementAt(objs2, i);
							this.entries.setElementAt(objs, j);
						}
					}
				}
			} else if (this.category == 1 || this.category == 2) {
				for (i = 0; i < this.entries.size() - 1; i++) {
					for (j = this.entries.size() - 1; j > i; j--) {
						int[] objs = (int[]) this.entries.elementAt(i);
						int[] objs2 = (int[]) this.entries.elementAt(j);
						int level = BattleData.amulets[objs[1]].rangeY;
						if (BattleData.amulets[objs2[1]].rangeY < level) {
							this.entries.setElementAt(objs2, i);
							this.entries.setElementAt(objs, j);
						}
					}
				}
			} else if (this.category == 3) {
				for (i = 0; i < this.entries.size() - 1; i++) {
					for (j = this.entries.size() - 1; j > i; j--) {
						int[] objs = (int[]) this.entries.elementAt(i);
						int[] objs2 = (int[]) this.entries.elementAt(j);
						int level = BattleData.charms[objs[1]].rangeY;
						if (BattleData.charms[objs2[1]].rangeY < level) {
							this.entries.setElementAt(objs2, i);
							this.entries.setElementAt(objs, j);
						}
					}
				}
			}

			// select the current item, or the first one if it is not listed
			for (i = 0; i < this.entries.size(); i++) {
				int[] objs = (int[]) this.entries.elementAt(i);
				// bagSlots is compared with an array index, not an item id.
				if (objs[1] == this.bagSlots) {
					break;
				}
			}
			// If the current item is not listed, which includes an empty list, the cursor falls
			// back to 0.
			if (i >= this.entries.size()) {
				i = 0;
			}
			this.tabIndex = i;
			return true;
		case 74:
			this.entries = new Vector();
			Card2 card = this.facility;
			if (card.type == 1 || card.type == 4 || card.type == 5) {
				if (card.type == 1) {
					for (i = 0; i < BattleData.warriors.length; i++) {
						if (BattleData.warriors[i].state != 0) {
							this.entries.addElement(BattleData.warriors[i]);
						}
					}
				} else if (card.type == 4) {
					for (i = 0; i < BattleData.amulets.length; i++) {
						if (BattleData.amulets[i].state != 0) {
							this.entries.addElement(BattleData.amulets[i]);
						}
					}
				} else if (card.type == 5) {
					for (i = 0; i < BattleData.charms.length; i++) {
						if (BattleData.charms[i].state != 0) {
							this.entries.addElement(BattleData.charms[i]);
						}
					}
				}
			} else if (card.type == 6) {
				// Type 6 fills entries through Card2. Types 1, 4 and 5 list owned warriors,
				// amulets or charms.
				Card2.fillEntries(this.entries);
			}

			HeroInfo info = this.context;
			if (info != null) {
				this.activeEntries = new Vector();
				// The casts are copied one by one into a new Vector, so activeEntries is not the
				// same object as info.skillCasts. The arrays themselves are shared.
				for (i = 0; i < info.skillCasts.size(); i++) {
					int[] magic = (int[]) info.skillCasts.elementAt(i);
					this.activeEntries.addElement(magic);
				}
			}
			break;
		case 75:
			this.entries = new Vector();
			for (i = 0; i < BattleData.magicItems.length; i++) {
				MagicItem item = BattleData.magicItems[i];
				if (item.current > 0) {
					this.entries.addElement(item);
				}
			}
			if (this.entries.size() == 0) {
				BattleData.showDialog(15, null, null);
				return this.finish();
			}
			break;
		case 76:
			Card2.applyItem(this.facility, this.selected, this.context);
			break;
		case 79:
			this.entries = new Vector();
			if (this.category == 1) {
				for (i = 0; i < BattleData.warriors.length; i++) {
					if (BattleData.warriors[i].state != 0) {
						this.entries.addElement(BattleData.warriors[i]);
					}
				}
			} else if (this.category == 4) {
				for (i = 0; i < BattleData.amulets.length; i++) {
					if (BattleData.amulets[i].state != 0) {
						this.entries.addElement(BattleData.amulets[i]);
					}
				}
			} else if (this.category == 5) {
				for (i = 0; i < BattleData.charms.length; i++) {
					if (BattleData.charms[i].state != 0) {
						this.entries.addElement(BattleData.charms[i]);
					}
				}
			}
			if (this.category == 1) {
				for (i = 0; i < this.entries.size() - 1; i++) {
					for (j = this.entries.size() - 1; j > i; j--) {
						Warrior obj = (Warrior) this.entries.elementAt(i);
						Warrior obj2 = (Warrior) this.entries.elementAt(j);
						if (obj2.rank < obj.rank) {
							this.entries.setElementAt(obj2, i);
							this.entries.setElementAt(obj, j);
						}
					}
				}
			} else if (this.category == 4) {
				for (i = 0; i < this.entries.size() - 1; i++) {
					for (j = this.entries.size() - 1; j > i; j--) {
						Amulet obj = (Amulet) this.entries.elementAt(i);
						Amulet obj2 = (Amulet) this.entries.elementAt(j);
						if (obj2.rangeY < obj.rangeY) {
							this.entries.setElementAt(obj2, i);
							this.entries.setElementAt(obj, j);
						}
					}
				}
			} else if (this.category == 5) {
				for (i = 0; i < this.entries.size() - 1; i++) {
					for (j = this.entries.size() - 1; j > i; j--) {
						Charm obj = (Charm) this.entries.elementAt(i);
						Charm obj2 = (Charm) this.entries.elementAt(j);
						if (obj2.rangeY < obj.rangeY) {
							this.entries.setElementAt(obj2, i);
							this.entries.setElementAt(obj, j);
						}
					}
				}
			}
			break;
		case 80:
			this.entries = new Vector();
			Card2.fillEntries(this.entries);
			if (this.entries.size() == 0) {
				BattleData.showDialog(16, null, null);
				return this.finish();
			}
			break;
		case 81:
			Card2.applyTo(this.facility, this.context);
			break;
		case 82:
			this.entries = new Vector();
			if (this.category == 0) {
				for (i = 0; i < BattleData.heroes.length; i++) {
					Hero hero = BattleData.heroes[i];
					if (hero.state != 0) {
						if (hero.getCurrentSkill().target == 1) {
							this.entries.addElement(hero);
						}
						// The cap is checked after each active hero, whether or not it was added,
						// so at most 3 entries are collected.
						if (this.entries.size() >= 3) {
							break;
						}
					}
				}
				// With no matching hero, heroes[0] is shown, so the list for categories 0 and 1 is
				// never empty.
				if (this.entries.size() == 0) {
					this.entries.addElement(BattleData.heroes[0]);
				}
			} else if (this.category == 1) {
				for (i = 0; i < BattleData.heroes.length; i++) {
					Hero hero = BattleData.heroes[i];
					if (hero.state != 0) {
						if (hero.getCurrentSkill().target == 0) {
							this.entries.addElement(hero);
						}
						if (this.entries.size() >= 3) {
							break;
						}
					}
				}
				if (this.entries.size() == 0) {
					this.entries.addElement(BattleData.heroes[0]);
				}
			}
			// Only reachable for a category other than 0 or 1, where nothing is listed.
			if (this.entries.size() == 0) {
				return this.finish();
			}
			break;
		case 84:
			this.entries = new Vector();
			if (this.category == 0) {
				for (i = 0; i < BattleData.magicItems.length; i++) {
					MagicItem item = BattleData.magicItems[i];
					// Category 0 lists items with a positive maxHp, and category 1 items with a
					// positive current count. Each case has its own empty-list dialog.
					if (item.maxHp > 0) {
						this.entries.addElement(item);
					}
				}
			} else if (this.category == 1) {
				for (i = 0; i < BattleData.magicItems.length; i++) {
					MagicItem item = BattleData.magicItems[i];
					if (item.current > 0) {
						this.entries.addElement(item);
					}
				}
			}
			if (this.entries.size() == 0) {
				if (this.category == 0) {
					BattleData.showDialog(13, null, null);
				} else if (this.category == 1) {
					BattleData.showDialog(15, null, null);
				}
				return this.finish();
			}
			// Reached only with at least one entry, because an empty list has already closed the
			// form.
			showPromptChoice(this.category);
			break;
		case 85:
			this.entries = new Vector();
			for (i = 0; i < BattleData.cards.length; i++) {
				Card2 entry = BattleData.cards[i];
				// Lists cards not in state 2 whose expiry day is set (not -1) and already reached.
				if (entry.state != 2 &&
						entry.expiryDay != -1 &&
						entry.expiryDay <= this.session.day) {
					this.entries.addElement(entry);
				}
			}
			if (this.entries.size() == 0) {
				BattleData.showDialog(13, null, null);
				return this.finish();
			}
			break;
		case 87:
			this.entries = new Vector();
			for (i = 0; i < BattleData.heroes.length; i++) {
				Hero hero = BattleData.heroes[i];
				if (hero.state != 0) {
					this.entries.addElement(hero);
				}
			}
			// The turn counter and gain balancing run each time this state is prepared, before the
			// ranking below.
			this.session.turnCount++;
			Hero.balanceGains();
			// highest rating first
			for (i = 0; i < this.entries.size() - 1; i++) {
				for (j = this.entries.size() - 1; j > i; j--) {
					Hero hero = (Hero) this.entries.elementAt(i);
					Hero hero2 = (Hero) this.entries.elementAt(j);
					if (hero2.rating > hero.rating) {
						this.entries.setElementAt(hero2, i);
						this.entries.setElementAt(hero, j);
					}
				}
			}
			// Reset so that the ranking screen always starts unconfirmed.
			this.confirmed = false;
			break;
		case 90:
			this.entries = new Vector();
			for (i = 0; i < BattleData.heroes.length; i++) {
				Hero hero = BattleData.heroes[i];
				if (hero.state != 0 && hero.conditions[2] == 1) {
					this.entries.addElement(hero);
				}
			}
			break;
		case 100:
			BattleField.refresh();
			break;
		}

		return true;
	}

	private void setTitleAndLines(String title, String lines) {
		// Scroll offsets and the cursor are reset so that new text starts at its top.
		this.offsetX = 0;
		this.offsetY = 0;
		this.cursor = 0;
		this.caption = title;
		// Empty lines fall back to a single default label, so labels always has at least one
		// element. Lines are split on tabs.
		this.labels = StringCodec.split(lines.length() == 0 ? "了解" : lines, "\t", true, false);
	}
}
