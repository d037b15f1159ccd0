/*
 * Soldier reads a seven-column row and keeps flags and rank under the names the map uses. The
 * first row built becomes edgeTile. drawSlots and drawRow look up the soldier by index, follow its
 * unitIndex to a Card2, and draw the sheet at the soldier's slot once per cell of that card's
 * shape. Cells are placed with an isometric projection of 30 px per unit across and 15 px up or
 * down.
 */
package app.data;

import app.battle.BattleField;
import app.game.MainGame;
import ralrarex.android.resource2.StringCodec;
import ralrarex.android.ui.Canvas;

public final class Soldier extends Entity {
    public static MainGame context;
    public static BattleField resources;
    public static Soldier first;
    public String name;
    public int kind;
    public int slot;
    public int rank;
    public int unitIndex;
    /** The chip drawn along the map's edge: the first row. */
    public static Soldier edgeTile;
    /** Flags and depth offset under the names the map reads them by. */
    public int spriteFlags;
    public int offsetY;

    public Soldier() {
        context = MainGame.getInstance();
        resources = BattleField.instance();
    }

    public Soldier(String dataString) {
        context = MainGame.getInstance();
        resources = BattleField.instance();
        String[] parts = StringCodec.split(dataString, "\t", true, false);
        this.id = Integer.parseInt(parts[0]);
        this.name = parts[1];
        this.kind = Integer.parseInt(parts[2]);
        this.slot = Integer.parseInt(parts[3]);
        this.rank = Integer.parseInt(parts[4]);
        this.unitIndex = Integer.parseInt(parts[5]);
        this.flags = Integer.parseInt(parts[6]);
        this.spriteFlags = this.flags;
        this.offsetY = this.rank;
        // Only the first row constructed is kept; edgeTile stays set, so later rows do not replace
        // it.
        if (edgeTile == null) {
            edgeTile = this;
        }
    }

    public static void drawSlots(Canvas canvas, int baseX, int baseY, int unitIndex) {
        MainGame game = MainGame.getInstance();
        // Two lookups: unitIndex picks the soldier, and the soldier's own unitIndex picks the
        // card.
        Soldier soldier = game.soldiers[unitIndex];
        Card2 card = game.cards[soldier.unitIndex];
        int anim = 0;
        // Draws only row 0 of the shape. cellFrames[shape][0] needs at least as many entries as
        // there are cells.
        for (int i = 0; i < Card2.cellPositions[card.shape][0].length; i++) {
            int worldX = Card2.cellPositions[card.shape][0][i][0];
            int worldY = Card2.cellPositions[card.shape][0][i][1];
            int offsetX = 0;
            int offsetY = 0;
            // Shape 0 shifts by (-30, 0), shape 1 by (-45, 7), and any other shape by (-30, 15).
            if (card.shape == 0) {
                offsetX = -30;
                offsetY = 0;
            } else if (card.shape == 1) {
                offsetX = -45;
                offsetY = 7;
            } else {
                offsetX = -30;
                offsetY = 15;
            }
            // Isometric projection of the cell offset
            int screenX = offsetX + (worldX * 30 + baseX + worldY * 30);
            // Example: cell (1, 2) at base (100, 200) with shape 0 gives screenX = -30 + 30 + 100
            // + 60 = 160 and screenY = 200 - (-15 + 30) + 0 = 185.
            int screenY = baseY - (-worldX * 15 + worldY * 15) + offsetY;
            game.tileSet.sheets[soldier.slot].draw(canvas, screenX, screenY, game.tileSet.texture, Card2.cellFrames[card.shape][0][anim]);
            // anim moves with the cell index, so each cell gets its own frame.
            anim++;
        }
    }

    /**
     * Like drawSlots but for a caller-chosen row and with no per-shape shift.
     */
    public static void drawRow(Canvas canvas, int baseX, int baseY, int unitIndex, int row) {
        MainGame game = MainGame.getInstance();
        Soldier soldier = game.soldiers[unitIndex];
        Card2 card = game.cards[soldier.unitIndex];
        int anim = 0;
        for (int i = 0; i < Card2.cellPositions[card.shape][row].length; i++) {
            int worldX = Card2.cellPositions[card.shape][row][i][0];
            int worldY = Card2.cellPositions[card.shape][row][i][1];
            // Example: cell (2, 0) at base (50, 80) gives (110, 110).
            int screenX = worldX * 30 + baseX + worldY * 30;
            int screenY = baseY - (-worldX * 15 + worldY * 15);
            // Category 6 ignores cellFrames: row 1 uses frame 1, every other row uses frame 11.
            if (card.category == 6) {
                int frame = 11;
                if (row == 1) {
                    frame = 1;
                }
                game.tileSet.sheets[soldier.slot].draw(canvas, screenX, screenY, game.tileSet.texture, frame);
            } else {
                game.tileSet.sheets[soldier.slot].draw(canvas, screenX, screenY, game.tileSet.texture, Card2.cellFrames[card.shape][row][anim]);
            }
            anim++;
        }
    }
}
