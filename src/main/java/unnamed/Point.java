/*
 * Holds a mutable pair of integer x and y coordinates, zero by default.
 */
package unnamed;

public final class Point {

    private int x;
    private int y;

    public Point() {
        x = 0;
        y = 0;
    }

    public Point(int newX, int newY) {
        x = newX;
        y = newY;
    }

    public final int getX() {
        return x;
    }

    public final void setX(final int newX) {
        x = newX;
    }

    public final int getY() {
        return y;
    }

    public final void setY(final int newY) {
        y = newY;
    }

}
