/*
 * Common base: table id and flags, saved state/done, and timer.
 */
package app.data;

public class Entity {
    public int id;
    public int state;
    public boolean done;
    public int timer;
    public int flags;
}
