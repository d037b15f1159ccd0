/*
 * Layout reads a five-column table row (id, title, count, two grids) and supplies parseGrid, which
 * Card also uses for its grid column.
 */
package app.data;

import ralrarex.android.resource2.StringCodec;

public final class Layout extends Entity {
    public static String[] NAMES;
    public String title;
    public int count;
    public int[][] slotsA;
    public int[][] slotsB;

    public Layout() {
    }

    public Layout(String dataString) {
        String[] parts = StringCodec.split(dataString, "\t", true, false);
        this.id = Integer.parseInt(parts[0]);
        this.title = parts[1];
        this.count = Integer.parseInt(parts[2]);
        this.slotsA = parseGrid(parts[3]);
        this.slotsB = parseGrid(parts[4]);
    }

    /**
     * Rows are split on "&" and cells on ",", and each row keeps its own length. Example: "1,2&3"
     * gives {{1,2},{3}}. Null or empty input returns an empty array rather than null, and a
     * non-numeric cell throws NumberFormatException.
     */
    public static int[][] parseGrid(String data) {
        if (data != null && data.length() != 0) {
            String[] rows = StringCodec.split(data, "&", true, false);
            int[][] grid = new int[rows.length][];
            for (int i = 0; i < rows.length; i++) {
                String[] cells = StringCodec.split(rows[i], ",", true, false);
                grid[i] = new int[cells.length];
                for (int j = 0; j < cells.length; j++) {
                    grid[i][j] = Integer.parseInt(cells[j]);
                }
            }
            return grid;
        }
        return new int[0][];
    }
}
