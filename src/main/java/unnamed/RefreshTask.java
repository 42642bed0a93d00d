/*
 * Timer task that asks its TabStrip to clamp its scroll each time the timer fires.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {

    private final TabStrip tabStrip;

    RefreshTask(final TabStrip tabStrip) {
        super();
        this.tabStrip = tabStrip;
    }

    @Override
    public final void run() {
        tabStrip.clampScroll();
    }

}
