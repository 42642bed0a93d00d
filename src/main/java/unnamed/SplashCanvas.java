/*
 * Shows a full-screen splash with a logo and an animated loader while the application prepares,
 * and then restores the previous screen. start launches its own thread, which advances a frame
 * counter and repaints about every frameDelay milliseconds until stop clears running. One instance
 * is reused, and each getInstance call rebinds it to the given midlet and return screen.
 */
package unnamed;

import Main.MOMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class SplashCanvas extends Canvas implements Drawable, Runnable {
    private static SplashCanvas instance = null;

    private Displayable previous = null;

    private MOMidlet midlet = null;

    private Thread thread = null;

    private int frame;

    private int frameDelay;
    private long lastFrameTime;
    private boolean running = false;
    
    private SplashCanvas() {
        this.frame = 0;
        // Target time between frames, in milliseconds.
        this.frameDelay = 100;
        this.lastFrameTime = 0;
    }

    public static SplashCanvas getInstance(MOMidlet aMidlet, Displayable aPreviousScreen) {
        if (instance == null) {
            instance = new SplashCanvas();
        }
        instance.midlet = aMidlet;
        instance.previous = aPreviousScreen;

        return instance;
    }

    public final void paint(Graphics g) {
        // Nothing is drawn once the splash has stopped.
        if (!this.running) return;

        g.setColor(0xDF5800);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.drawImage(Main.Resources.images[18], getWidth()/2, getHeight() / 4, Graphics.VCENTER | Graphics.HCENTER);

        int h = Main.Resources.images[18].getHeight();
        // The loader goes at half the screen height when the logo and a 20-pixel gap fit above
        // that point, and otherwise just below the logo. For example, height 200 with a 100-pixel
        // logo gives y = 120.
        ScreenLayout.drawLoader(g, getWidth() / 2, getHeight() / 2 - h - 20 > 0 ? getHeight() / 2 : h + 20, this.frame);
    }

    public final void run() {
        while (this.running) {
            try {
                if (System.currentTimeMillis() - this.lastFrameTime < this.frameDelay) {
                    // Sleeps only for the rest of the frame time. For example, 30 ms elapsed gives
                    // a 70 ms sleep.
                    Thread.sleep(this.frameDelay - (System.currentTimeMillis() - this.lastFrameTime));
                }
                this.lastFrameTime = System.currentTimeMillis();
                this.frame = this.frame + 1;
                repaint();

                serviceRepaints();
            } catch (Exception e) {
                "Loader.run: ".concat(e.toString());
            }
        }
    }

    public final void start() {
        this.thread = new Thread(this);
        // running is set before the thread starts, so the loop does not exit at once.
        running = true;
        this.thread.start();
        midlet.display.setCurrent(this);
        this.lastFrameTime = System.currentTimeMillis();
        this.setFullScreenMode(true);
    }

    public final void stop() {
        // Clearing running ends the loop after its current pass, and paint then draws nothing.
        this.running = false;
        this.thread = null;
        this.midlet.display.setCurrent(this.previous);
        
        new StringBuffer().append("Loader.stop(), display = ").append(this.previous).toString();
    }

}
