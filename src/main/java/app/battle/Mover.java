/*
 * Holds the state of one map cell: its coordinates, the card on it, a numbered state with a timer,
 * an action type, an owning unit and drawing extras such as chips, markers and overlay bits.
 * assign, applyCard, tryApplyCard, startSkill and startItem map a card type or request to a state
 * and action type, and release and setIdle return the cell to state 4 on the default card. Every
 * state change goes through setState, which restarts stateTimer. getCardInState returns the
 * current card only while the cell is in the requested state.
 */
package app.battle;

import app.data.Card2;
import app.game.MainGame;

public final class Mover
{
    public MainGame           game;
    private BattleField       battle;
    private BattleUnit        owner;
    public static final boolean[][] blockMask = new boolean[][] {
        { false, false, false, false, false }, { true, true, true, false, true }, { true, true, true, false, true }, { false, false, false, false, false }, { true, true, true, false, true } };
    public static int[][]     offsets = new int[][] { { 13, 22 }, { 16, 22 }, { 13, 21 }, { 42, 22 }, { 15, 23 }, { 16, 9 } };
    public static int[]       frameOrder = new int[] { 0, 1, 2, 3, 4, 5 };
    public static int[][]     anchors = new int[][] { { 15, 24 }, { 26, 19 }, { 15, 18 }, { 28, 24 } };
    public int                cardIndex;
    public int                state;
    public int                stateTimer;
    public int                actionType;
    public int                direction;
    public int                targetIndex;
    public int                offsetX;
    public int                offsetY;
    public int                skillIndex;
    public int                frame;
    public boolean            flipped;
    public int                delay;
    public Mover              linked;
    public int[]              tile;
    public boolean            locked;
    public boolean            toggled;
    public int                itemIndex;
    // The map's names for the tables above: zone-edge markers and the two gate cells.
    public static int[][]     limitOffsets = offsets;
    public static int[]       limitFrames = frameOrder;
    public static int[][]     pendingOffsets = anchors;
    /** Map chip shown on the cell (-1 none) and its frame. */
    public int                hold = -1;
    public int                moveIndex;
    /** Zone-edge marker (index into limitOffsets) and gate part (into pendingOffsets), -1 none. */
    public int                limit = -1;
    public int                pendingFrame = -1;
    /** Bit 1 shows the cell's hint, bit 2 its shield. */
    public int                ownerId;
    /** Same array as tile. */
    public int[]              position;
    /** Road neighbours as bits, and the overlay marks of road blocks and road edges. */
    public int                hits;
    public boolean            flagA;
    public boolean            flagB;
    /** Ground types 0 and 3 take no light; -1 while unknown. */
    public int                groundType = -1;
    
    /**
     * Other fields keep Java defaults, so cardIndex and state are 0 until a caller sets them.
     */
    public Mover() {
        this.game = MainGame.getInstance();
        this.battle = BattleField.instance();
        this.owner = null;
        this.tile = new int[2];
        this.position = this.tile;
    }
    
    /**
     * Item is cleared to -1, and setState(4) also sets actionType to 2.
     */
    public Mover(final int x, final int y) {
        this();
        this.tile[0] = x;
        this.tile[1] = y;
        this.locked = false;
        this.toggled = false;
        this.itemIndex = -1;
        // A new cell lies idle on the default card (cardIndex 0), in the state setIdle gives it.
        this.setState(4);
    }
    
    public final void setIdle() {
        this.cardIndex = Card2.defaultCard.index;
        this.actionType = 2;
        this.setState(4);
    }
    
    /**
     * Every call restarts stateTimer, even when the state does not change. Entering state 4
     * overwrites actionType with 2, so callers that set a different action type set it after this
     * call.
     */
    public final void setState(final int state) {
        this.state = state;
        this.stateTimer = 0;
        if (state == 4) {
            this.actionType = 2;
        }
    }
    
    /**
     * Owner and target are stored first. Card types 3, 12 and 13 give state 1, type 1 gives state
     * 8, type 8 gives 9 and type 9 gives 10, all with action 0. Type 4 gives state 6 with action
     * 4, type 5 goes through startItem with the card's itemId, and any other type gives state 2
     * with action 3.
     */
    public final void assign(final BattleUnit owner, final int cardIndex, final int targetIndex) {
        this.owner = owner;
        this.cardIndex = cardIndex;
        this.targetIndex = targetIndex;
        final Card2 card = this.game.cards[cardIndex];
        if (card.type == 3 || card.type == 12 || card.type == 13) {
            this.setState(1);
            this.actionType = 0;
        }
        else if (card.type == 1) {
            this.setState(8);
            this.actionType = 0;
        }
        else if (card.type == 8) {
            this.setState(9);
            this.actionType = 0;
        }
        else if (card.type == 9) {
            this.setState(10);
            this.actionType = 0;
        }
        else if (card.type == 4) {
            this.setState(6);
            this.actionType = 4;
        }
        else if (card.type == 5) {
            this.startItem(card.itemId);
        }
        else {
            this.setState(2);
            this.actionType = 3;
        }
    }
    
    /**
     * Drops the owner, item and skill and returns the cell to state 4 on the default card.
     * tileScreenPos is indexed [y][x], and the effect is placed 30 right of and 15 above that
     * point.
     */
    public final void release(final boolean showEffect) {
        this.owner = null;
        this.cardIndex = Card2.defaultCard.index;
        this.actionType = 2;
        this.itemIndex = -1;
        this.skillIndex = -1;
        this.setState(4);
        if (showEffect) {
            final int[] pos = GameMap.tileScreenPos[this.tile[1]][this.tile[0]];
            this.game.addEffect(0, pos[0] + 30, pos[1] - 15);
        }
    }
    
    /**
     * Only stores the marker index; nothing else changes.
     */
    public final void startCountdown(final int limit) {
        this.limit = limit;
    }
    
    public final void startTimer(final int part) {
        this.pendingFrame = part;
    }
    
    public final Card2 tileAt(final int requiredState) {
        return this.getCardInState(requiredState);
    }
    
    public final void reset() {
        this.setIdle();
    }
    
    public final void resetAt(final boolean showEffect) {
        this.release(showEffect);
    }
    
    public final Card2 getCard() {
        return this.getCardInState(-1);
    }
    
    /**
     * Type 6 gives state 3 with action 1, and type 10 gives state 11 with action 3. Any other type
     * goes idle in state 4 but keeps the given cardIndex, unlike setIdle. The owner is left
     * untouched.
     */
    public final void applyCard(final int cardIndex) {
        this.cardIndex = cardIndex;
        final Card2 card = this.game.cards[cardIndex];
        if (card.type == 6) {
            this.actionType = 1;
            this.setState(3);
        }
        else if (card.type == 10) {
            this.actionType = 3;
            this.setState(11);
        }
        else {
            this.actionType = 2;
            this.setState(4);
        }
    }
    
    public final BattleUnit getOwner() {
        return this.owner;
    }
    
    /**
     * cardIndex is always overwritten, but state and action type only change for card type 11.
     */
    public final void tryApplyCard(final int cardIndex) {
        this.cardIndex = cardIndex;
        if (this.game.cards[cardIndex].type == 11) {
            this.actionType = 3;
            this.setState(12);
        }
    }
    
    // -1 returns the current card regardless of state
    public final Card2 getCardInState(final int requiredState) {
        if (requiredState == -1) {
            return this.game.cards[this.cardIndex];
        }
        // A mover in state 7 asked for state 4 returns null.
        if (this.state != requiredState) {
            return null;
        }
        return this.game.cards[this.cardIndex];
    }
    
    public final void startSkill(final int skillIndex) {
        this.skillIndex = skillIndex;
        this.actionType = 3;
        this.setState(5);
    }
    
    /**
     * Sets skillIndex to -1 and moves the cell to state 7 with action 4.
     */
    public final void startItem(final int itemIndex) {
        this.itemIndex = itemIndex;
        this.skillIndex = -1;
        this.actionType = 4;
        this.setState(7);
    }
}
