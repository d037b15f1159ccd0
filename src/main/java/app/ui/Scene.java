package app.ui;

/** A layer that forms draw themselves into. */
public interface Scene {
}
