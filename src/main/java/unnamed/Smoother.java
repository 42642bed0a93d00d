/*
 * Simulates one-dimensional kinetic scrolling in integer math. push applies a drag delta. Each
 * step call decays velocity by the friction percentage, rebounds off the bounds by the bounce
 * percentage, and eases an out-of-range position back to a bound. When minBound equals maxBound,
 * push and step do nothing, so setMaxBound must be called before any motion works.
 */
package unnamed;

public final class Smoother {
    
    private int           position;
    private int           minBound;
    private int           maxBound;
    private int           velocity;
    private boolean       locked        = false;
    private boolean       settling      = false;
    private int           settleTarget  = -1;
    /**
     * friction and bounce are percentages applied to velocity on each step.
     */
    private int           friction;
    private int           bounce;

    public Smoother() {
        friction = 90;
        bounce   = 0;
    }

    /**
     * Only bounce is stored; minBound is 0 and the upper bound comes from setMaxBound.
     */
    public Smoother(final int min, final int max, final int bounce) {
        minBound    = 0;
        friction    = 90;
        this.bounce = bounce;
    }

    public final void setPosition(final int newPosition) {
        if (minBound == 0 && maxBound == 0) {
            return;    // Smoother has not been initialized
        }

        velocity = 0;
        position = newPosition;
    }

    public final void push(int deltaPosition) {
        if (minBound == maxBound) {
            return;    // Smoother has not been initialized
        }

        // Dragging further outside the range moves at half speed. For example, at -10 with
        // minBound 0, a push of -8 moves only -4.
        if (position < minBound && deltaPosition < 0 ||
            position > maxBound && deltaPosition > 0) {
            deltaPosition /= 2;
        }
        velocity = deltaPosition;
        position += deltaPosition;
    }

    public final void step() {
        if (locked) {
            return;
        }

        if (minBound == maxBound) {
            return;
        }
        // If we are within normal bounds
        if (position > minBound && position < maxBound && velocity != 0) {
            // With friction 90, velocity 20 becomes 18, then 16, and so on; it is zeroed once its
            // magnitude falls to 2 or less.
            velocity = (velocity * friction) / 100;

            if (position + velocity < minBound) {
                // Overshooting a bound places the position near that bound, scaled by bounce. With
                // bounce 0, the position lands exactly on the bound and velocity drops to 0.
                position = (minBound + (velocity * bounce * (1 - ((position - minBound) /
                        Math.abs(velocity)))) / 100);
                velocity = (velocity * bounce) / 100;
            } else if (position + velocity > maxBound) {
                position = (maxBound + (velocity * bounce * (1 - ((maxBound -
                        position) / Math.abs(velocity)))) / 100);

                velocity = (velocity * bounce) / 100;
            } else {
                position += velocity;
            }

            if (Math.abs(velocity) <= 2) {
                velocity = 0;
            }
        } else if (position < minBound || position > maxBound || settling) {

            // We have hit the walls
            if (settling) {
                // A settleTarget of -1 means no target was given, so the exceeded bound is chosen.
                if ((position < minBound) && (settleTarget < 0)) {
                    settleTarget = minBound;
                }

                if ((position > maxBound) && (settleTarget < 0)) {
                    settleTarget = maxBound;
                }

                if (Math.abs(position - settleTarget) <= 2) {
                    position = settleTarget;
                    settling = false;
                    settleTarget = -1;
                } else {
                    // Halves the remaining distance on each step. For example, from -20 toward 0
                    // the position goes -10, -5, -3, -2, then snaps to 0.
                    int d = (position - settleTarget) / 2;
                    position -= d;
                }
                return;

            }
            // Outside the range without settling, velocity shrinks by the bounce percentage. Once
            // it dies out, settling starts if the position is still out of range.
            velocity = (velocity * bounce) / 100;
            position += velocity;

            if (Math.abs(velocity) <= 2) {
                velocity = 0;
                settling = position < minBound || position > maxBound;
            }
        }
    }

    public final int getPosition() {
        return position;
    }

    public final boolean isLocked() {
        return locked;
    }

    public final void setLocked(final boolean newLocked) {
        // Locking zeroes velocity; unlocking keeps whatever velocity remains.
        locked = newLocked;

        // Locking stops any current motion
        if (!newLocked) {
            velocity = velocity;
        } else {
            velocity = 0;
        }
    }

    public final void setMaxBound(final int newMaxBound) {
        maxBound = newMaxBound;
    }

    public final int getMaxBound() {
        return maxBound;
    }

    public final int getMinBound() {
        return minBound;
    }

    public final void settleAt(final int target) {
        settleTarget = target;
        settling     = true;
    }

    public final boolean isMoving() {
        // A settling smoother counts as not moving even when its velocity is nonzero.
        if (velocity != 0 && !settling) {
            return true;
        }
        return false;
    }
}
