package app.screen;

import app.battle.Battler;
import app.battle.BattleField;
import app.battle.BattleUnit;
import app.data.Amulet;
import app.data.Charm;
import app.data.Hero;
import app.data.MagicItem;
import app.data.Skill;
import app.data.Warrior;
import java.util.Vector;

public final class Action extends GameForm2 {
    private BattleField session;

    public long timestamp;

    /** Hero whose equipment is being changed. */
    public Hero career;
    /** Selected magic item (tab 4). */
    public MagicItem selected;

    public int animFrame;
    public int frame;
    /** Index of the selected entry in the current tab list. */
    public int cursor;
    /** Active item tab. */
    public int tabIndex;
    /** Item lists, one per tab. */
    public Vector[] categoryLists;
    public String[] labels2;

    public Battler bonusInfo;
    public BattleUnit context;
    /** Equipment slot index that changed. */
    public int category;
    /** Item id now equipped in that slot. */
    public int amount;

    public Skill appearance;
    public int cursorX;
    public int confirmState;
    /** Selected item of tab 0. */
    public Warrior character;
    /** Selected item of tabs 1 and 2. */
    public Amulet equipment;
    /** Selected item of tab 3. */
    public Charm armorSlot;

    /** Result value computed for the chosen item. */
    public int resultCode;
    /** Text describing the result value. */
    public String resultText;
    public int step = 0;

    /**
     * Applies the item under the cursor to the hero and queues the resulting actions.
     */
    private void onPropagate() {
        Action sub = null;
        selected = null;
        character = null;
        equipment = null;
        armorSlot = null;

        // Result action carrying the chosen item.
        Action op = new Action(66);
        op.bonusInfo = this.bonusInfo;
        op.career = career;

        // Read the selected item from the current tab list.
        int idx;
        if (tabIndex == 4) {
            selected = (MagicItem) categoryLists[tabIndex].elementAt(cursor);
        } else if (tabIndex == 0) {
            character = (Warrior) categoryLists[tabIndex].elementAt(cursor);
        } else if (tabIndex == 1 || tabIndex == 2) {
            equipment = (Amulet) categoryLists[tabIndex].elementAt(cursor);
        } else if (tabIndex == 3) {
            armorSlot = (Charm) categoryLists[tabIndex].elementAt(cursor);
        }

        // Remember the equipment before the change.
        int p;
        int delay_buf;
        int[] c;
        // Only four slots are copied and compared; any slot past index 3 in equipIds is ignored by
        // the change detection below.
        int[] equipBefore = new int[4];
        for (idx = 0; idx < equipBefore.length; idx++) {
            equipBefore[idx] = career.equipIds[idx];
        }
        // Skill range is read once, before any slot changes, so every branch below sees the same
        // pre-change value.
        int effectSum = career.getCurrentSkill().range;

        if (selected != null) {
            op.selected = selected;
            delay_buf = BattleField.byte10RowPattern(career.getCurrentSkill().tags[selected.level], selected.y);
            c = BattleField.deriveRowSelectMode(delay_buf);
            sub = BattleField.animateMagic2(career, c[0], c[1]);
            if (selected.element == 9) {
                career.flags3[selected.type] = true;
            }
        } else {
            delay_buf = 0;
        }

        if (character != null) {
            op.character = character;
            if (career.equipIds[0] != -1) {
                // An equipIds value of -1 means the slot is empty, so the old defense counts as 0.
                p = BattleData.warriors[career.equipIds[0]].defense;
            } else {
                p = 0;
            }
            delay_buf = BattleField.characterFromCategory(p, character.defense,
                effectSum, character.x);
            c = BattleField.deriveRowSelectMode(delay_buf);
            sub = BattleField.animateMagic2(career, c[0], c[1]);
            Hero.setEquipOverride(this.bonusInfo, career, character.id);
        } else {
            p = 0;
        }

        if (equipment != null) {
            op.equipment = equipment;
            // Amulets of kind 2 go to slot 1; every other kind goes to slot 2.
            int equipSlot = (equipment.kind != 2) ? 2 : 1;
            // If the target slot is empty, p keeps the value from the tab 0 branch, which is 0
            // when no warrior was chosen.
            if (career.equipIds[equipSlot] != -1) {
                p = BattleData.amulets[career.equipIds[equipSlot]].cost;
            }
            delay_buf = BattleField.characterFromCategory(p, equipment.cost,
                effectSum, equipment.rangeX);
            c = BattleField.deriveRowSelectMode(delay_buf);
            sub = BattleField.animateMagic2(career, c[0], c[1]);
            Hero.setEquipSlot(career, equipSlot, equipment.id);
        }

        if (armorSlot != null) {
            op.armorSlot = armorSlot;
            // As with amulets, an empty charm slot leaves p at the value set earlier.
            if (career.equipIds[3] != -1) {
                p = BattleData.charms[career.equipIds[3]].cost;
            }
            delay_buf = BattleField.characterFromCategory(p, armorSlot.cost,
                effectSum, armorSlot.rangeX);
            c = BattleField.deriveRowSelectMode(delay_buf);
            sub = BattleField.animateMagic2(career, c[0], c[1]);
            Hero.setEquipSlot(career, 3, armorSlot.id);
        }

        // delay_buf holds the value from the last branch that ran, or 0 when no item was chosen.
        op.resultCode = delay_buf;
        op.resultText = BattleField.describeResult(delay_buf);
        // The result action is queued before the slot-change or training action and before the
        // animation action.
        onOption(op);

        // Detect which equipment slot changed.
        boolean changed = false;
        int diffSlot = 0;
        int itemId = 0;
        // Only the first differing slot is reported; the loop stops at the first mismatch.
        for (idx = 0; idx < equipBefore.length; idx++) {
            if (equipBefore[idx] != career.equipIds[idx]) {
                changed = true;
                diffSlot = idx;
                itemId = career.equipIds[idx];
                break;
            }
        }
        // A slot change takes precedence: a magic item that also altered equipment does not get
        // the training record.
        if (changed) {
            Action emergencyEvac = new Action(68);
            emergencyEvac.career = career;
            emergencyEvac.category = diffSlot;
            emergencyEvac.amount = itemId;

            // Equipment after the change.
            int[] swapPostSteps = new int[4];
            for (idx = 0; idx < swapPostSteps.length; idx++) {
                swapPostSteps[idx] = career.equipIds[idx];
            }
            Hero.recordStatPairs(career, equipBefore, swapPostSteps);
            onOption(emergencyEvac);
        } else if (tabIndex == 4 && selected.element < 6) {
            Action opsRecord = new Action(69);
            opsRecord.selected = selected;
            Hero.recordTrainingDelta(career, selected);
            onOption(opsRecord);
        }

        // sub is the animation from the last branch that ran, so only one animation is queued per
        // call.
        if (sub != null) {
            sub.career = career;
            onOption(sub);
        }

        // Sync the weapon of the battler that belongs to this hero.
        int effSid;
        Hero ch;
        // Only the first battler whose hero has the same id is updated; its weapon follows slot 0.
        for (int i = 0; i < BattleData.battlers.size(); i++) {
            Battler b = (Battler) BattleData.battlers.elementAt(i);
            ch = b.getHero();
            if (ch.id == career.id) {
                effSid = ch.equipIds[0];
                b.weaponId = effSid;
                break;
            }
        }
    }
}
