/*
 * Eases a pair of integers, a position and an extra value, toward their targets by halving the
 * remaining distance on each moveTo call. jumpTo sets both at once. A current position of -1
 * stands for unset, both at start and after reset.
 */
package unnamed;

public final class SmoothScroller {

    private int currentPos;
    private int targetPos;
    
    private int currentExtra;
    private int targetExtra;
    
    public SmoothScroller() {
        this.currentPos = -1;
        this.targetPos = 0;
        this.currentExtra = -1;
        this.targetExtra = 0;
    }
    
    public final int getCurrentPos() {
        return this.currentPos;
    }
    
    public final int getCurrentExtra() {
        return this.currentExtra;
    }
    
    public final void jumpTo(int pos, int extra) {
        this.targetPos = pos;
        this.currentPos = pos;
        
        this.targetExtra = extra;
        this.currentExtra = extra;
    }
    
    public final void moveTo(int pos, int extra) {
        this.targetExtra = extra;
        this.targetPos = pos;
        
        // A target position of -1 clears the current position and moves nothing else.
        if (this.targetPos == -1) {
            this.currentPos = -1;
            return;
        }
        
        if (this.currentPos == this.targetPos && this.currentExtra == this.targetExtra) {
            return;
        }
        
        
        int d = this.currentPos - this.targetPos;
        if (d < 0) {
            d = -d;
        }
        
        // Within 1 of the target both values snap, so halving always ends. For example, from 0
        // toward 10 the steps are 5, 7, 8, 9 and then 10.
        if (d < 2) {
            this.currentPos = this.targetPos;
            this.currentExtra = this.targetExtra;
            return;
        }
        
        this.currentPos = (this.targetPos + this.currentPos) / 2;
        // The extra value moves in step with the position. Convergence is judged only on the
        // position.
        this.currentExtra = (this.targetExtra + this.currentExtra) / 2;
    }
    
    public final void reset() {
        this.currentPos = -1;
        this.targetPos = 0;
        
        this.currentExtra = -1;
        this.targetExtra = 0;
    }
    

}
