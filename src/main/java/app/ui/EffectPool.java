/*
 * Keeps reusable Particle objects in two lists. spawn looks through pool for a particle not in
 * active, creates and pools a new one only when every pooled particle is active, then
 * re-initialises it and appends it to active. removeFor takes an owner's particles out of active
 * only, so they stay pooled for reuse, and pool never shrinks.
 */
package app.ui;

import ralrarex.android.layer.Animation;
import ralrarex.android.layer.Layer;
import ralrarex.android.resource2.ItemList;

public final class EffectPool {

  public ItemList active = new ItemList();
  private ItemList pool = new ItemList();
  protected static EffectPool instance;

  private EffectPool() {
  }

  public static EffectPool getInstance() {
    if (instance != null) {
      return instance;
    }
    return instance = new EffectPool();
  }

  public final Particle spawn(Layer owner, int kind, float x, float y, Animation template, Object data) {

    Particle particle = null;
    for (int i = 0; i < pool.count; i++) {
      particle = (Particle) pool.items[i];
      if (!active.contains(particle)) {
        break;
      }
      // Reset so that, when every pooled particle is active, the loop ends with null and a new one
      // is made.
      particle = null;
    }
    if (particle == null) {
      pool.add(particle = new Particle());
    }

    particle.init(owner, kind, x, y, template, data);
    active.add(particle);

    return particle;
  }

  /** The board asks for particles under this name. */
  public final Particle create(Layer owner, int kind, float x, float y, Animation template, Object data) {
    return spawn(owner, kind, x, y, template, data);
  }

  public final void removeFor(Layer owner) {
    // Runs from the end so removeAt never shifts an entry not yet checked.
    for (int i = active.count - 1; i >= 0; i--) {
      Particle particle = (Particle) active.items[i];
      if (particle.owner == owner) {
        active.removeAt(i);
      }
    }
  }
}
