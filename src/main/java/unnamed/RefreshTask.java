package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {

    private final TabStrip base;

    RefreshTask(final TabStrip base) {
        super();
        this.base = base;
    }

    @Override
    public final void run() {
        base.clampScroll();
    }

}
