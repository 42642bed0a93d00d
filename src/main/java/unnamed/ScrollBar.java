/*
 * Tracks a scroll offset within a content length and a viewport, and draws the matching scroll
 * bar. Each update call adds a key-driven velocity to the position: holding down or up changes the
 * velocity by step per call, and releasing decays it by thirds. Every update keeps the position
 * between 0 and length minus viewport, and zeroes the velocity at either end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar {
    private int length;
    private int viewport;
    private int x;
    private int y;
    private int style;
    private int velocity;
    private int step;
    private int position;

    public ScrollBar() {
        this.length = 0;
        this.viewport = 0;
        
        this.x = 0;
        this.y = 0;
        this.style = 0;
        
        this.velocity = 0;
        this.step = 1;
        
        this.position = 0;
    }
    
    public ScrollBar(int aBarWidth, int aLength, int aViewport, int left, int top) {
        this.length = 0;
        this.viewport = 0;
        
        this.x = 0;
        this.y = 0;
        this.style = 0;
        
        this.velocity = 0;
        this.step = 1;
        
        this.position = 0;
        
        this.style = 0;
        this.length = aLength;
    
        this.viewport = aViewport;
        this.x = left;
        
        this.y = top;
    }
    
    public final void setViewport(int aValue) {
        this.viewport = aValue;
    }
    
    public final void setLength(int aValue) {
        this.length = aValue;
    }
    
    public final void setAlternateStyle(int aValue) {
        this.style = 1;
    }
    
    public final void setX(int aValue) {
        this.x = aValue;
    }
    
    public final void setY(int aValue) {
        this.y = aValue;
    }
    
    public final int computePosition(int aValue) {
        // When the content fits the viewport, no scrolling is needed. The method returns 0 and
        // leaves the position untouched.
        if (this.viewport >= this.length) {
            return 0;
        }
        // Starts from the caller's value rather than the stored position, then applies the same
        // motion as updatePosition.
        this.position = aValue;
        
        if (KeyState.isDown()) {
            // Holding down for three calls gives velocities 1, 2 and 3, so the position moves by
            // 1, then 3 in total, then 6.
            this.velocity += this.step;
        } else if (KeyState.isUp()) {
            this.velocity -= this.step;
        } else if (KeyState.isIdle() && this.velocity != 0) {
            // Integer division decays the velocity as 3, then 1, then 0, so coasting stops within
            // a few frames.
            this.velocity /= 3;
        }
        this.position += this.velocity;
        
        if (this.position < 0) {
            this.position = 0;
            this.velocity = 0;
        }
        // The upper bound is the last offset at which the viewport still shows content. Hitting it
        // zeroes the velocity, as the lower bound does.
        if (this.position > this.length - this.viewport) {
            this.position = this.length - this.viewport;
            this.velocity = 0;
        }
        return this.position;
    }
    
    public final int updatePosition() {
        if (this.viewport >= this.length) {
            return 0;
        }
        
        if (KeyState.isDown()) {
            this.velocity += this.step;
        } else if (KeyState.isUp()) {
            this.velocity -= this.step;
        } else if (KeyState.isIdle() && this.velocity != 0) {
            this.velocity /= 3;
        }
        this.position += this.velocity;
        
        if (this.position < 0) {
            this.position = 0;
            this.velocity = 0;
        }
        if (this.position > this.length - this.viewport) {
            this.position = this.length - this.viewport;
            this.velocity = 0;
        }
        
        return this.position;
    }
    
    public final void paint(Graphics g) {
        ScreenLayout.drawScrollBar(g, this.style, this.x, this.y, this.viewport, this.length, this.position);
    }
    
    public final void setPosition(int aValue) {
        this.position = aValue;
        // The upper clamp runs first and the lower one second. When the content is shorter than
        // the viewport the position ends at 0.
        if (this.position > this.length - this.viewport) {
            this.position = this.length - this.viewport;
        }
        if (this.position < 0) {
            this.position = 0;
        }
    }
    
    /**
     * Clears the motion, the position and the length. The viewport, the bar location and the style
     * are kept.
     */
    public final void reset() {
        this.velocity = 0;
        this.step = 1;
        
        this.position = 0;
        
        this.length = 0;
    }
}
