package app.screen;

import app.battle.BattleField;
import app.game.MainGame;

import ralrarex.android.ui.DialogHelper;
import ralrarex.core.res.Messages;

public final class Action extends GameForm2
{

    public static final String gradeNames[] = {
        "", "\u94DC\u5236", "\u94F6\u5236", "\u91D1\u5236", "\u91D1\u5236\u5F00\u7F57"
    };
    // Number of frames each phase lasts
    public static final int maxClockCount[] = {
        75, 75, 45, 45, 65, 45, 65, 0x270f
    };
    private BattleField session;
    private int table[][];
    public int count;
    public int round;
    public long totalDamage;
    public long targetDamage;
    public int timer;
    public int index;
    public int button = -1;
    public int phase = 0;
    public int unlocked;
    public int cursor;
    private static final int FLAG_LEFT = 0x00020000; // Arrow left
    private static final int FLAG_RIGHT = 0x00080000; // Arrow right
    private static final int FLAG_FIRE = 0x00040000; // Action key
    private static final int FLAG_CANCEL = 0x00010000; // Cancel
    private static final int FLAG_CONFIRM = 0x00100000; // Enter

    private int[] currentShape(){
        timer++;
        if(timer > 3)
            timer = 3;
        game.currentShape();

        // Left wraps backward with + length - 1, so cursor 0 of 4 entries goes to 3.
        if(keyInput.isRepeated(FLAG_LEFT))
            cursor = (cursor + table.length - 1) % table.length;
        else
        if(keyInput.isRepeated(FLAG_RIGHT))
            cursor = (cursor + 1) % table.length;
        else
        {
            if(keyInput.isPressed(FLAG_CONFIRM) || (unlocked == 3 || unlocked == 4 || unlocked == 5 || unlocked == 7 || unlocked == 10 || unlocked == 9 || unlocked == 8) && keyInput.isPressed(FLAG_FIRE))
            {
                // Confirm locks the timer at its cap of 3 and returns the chosen row; null means
                // nothing was chosen this frame.
                timer = 3;
                game.currentShape();
                return table[cursor];
            }
            if(MainGame.isUnlocked(2) || (unlocked == 3 || unlocked == 4 || unlocked == 5 || unlocked == 7 || unlocked == 10 || unlocked == 9 || unlocked == 8) && keyInput.isPressed(FLAG_CANCEL))
            {
                button = -1;
                game.performAction();
            } else
            if(MainGame.isUnlocked(5))
                DialogHelper.show(Messages.menu);
        }

        return null;
    }


    private void party()
    {
        // The modulo keeps the counter from overflowing to a negative value.
        timer = (timer + 1) % Integer.MAX_VALUE;
        // Advance the tick only while the phase is still running; the frame that reaches the limit
        // adds this round's score once, and only when phase 3 ends, so a held phase never adds it
        // twice.
        if(count < maxClockCount[phase])
        {
            count++;
            if(count == maxClockCount[phase])
            {
                if(phase == 3)
                    totalDamage += session.roundScores[round][1];
            }
        }
        // A phase acts only once its frame count is used up; phase 7's 0x270f limit keeps the
        // screen idle after the result.
        if(count < maxClockCount[phase])
            return;

        switch(phase)
        {


        case 0: // '\0'
            if(keyInput.isPressed(FLAG_CONFIRM))
            {
                count = 0;
                phase = 1;
            }
            break;

        case 1: // '\001'
            count = 0;
            phase = 2;
            break;

        case 2: // '\002'
            count = 0;
            phase = 3;
            break;

        case 3: // '\003'
            if(keyInput.isPressed(FLAG_CONFIRM))
            {
                count = 0;
                round++;
                phase = 5;
                // Six rounds in all: before that the flow loops 5 -> 1 -> 2 -> 3; after it, a
                // total above the target passes through phase 4 before 6, otherwise it goes
                // straight to 6.
                if(round < 6)
                    phase = 5;
                else
                if(totalDamage > targetDamage)
                    phase = 4;
                else
                    phase = 6;
            }
            break;

        case 4: // '\004'
            count = 0;
            phase = 6;
            break;

        case 5: // '\005'
            count = 0;
            phase = 1;
            break;

        case 6: // '\006'
            game.performAction();
            gameState.resetMessages();
            gameState.showMessage(6, null, null);


            // Record values are written only when the target is strictly beaten; an equal total
            // shows message 5.
            if(totalDamage > targetDamage)
            {
                // The grade index 1..4 picks from gradeNames, whose slot 0 is empty; 75000 scores
                // grade 3, 49999 scores grade 1.
                if(totalDamage >= 100000L)
                    gameState.record.values[10] = 4;
                else
                if(totalDamage >= 75000L)
                    gameState.record.values[10] = 3;
                else
                if(totalDamage >= 50000L)
                    gameState.record.values[10] = 2;
                else
                    gameState.record.values[10] = 1;
                gameState.showMessage(4, MainGame.formatNumber(totalDamage) + "\t" + gradeNames[gameState.record.values[10]], null);
                gameState.record.scores[0] = totalDamage;
                gameState.record.times[0] = gameState.progress.times[0];
            } else
            {
                gameState.showMessage(5, MainGame.formatNumber(totalDamage), null);
            }
            count = 0;
            phase = 7;

            // A failed save is printed and skipped, so the result screen still moves on to phase
            // 7.
            try
            {
                gameState.save();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            break;
        }
    }

}
