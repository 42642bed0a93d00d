/*
 * Saves and restores Graphics clip rectangles in a ring of 20 slots, held as four parallel arrays
 * for x, y, width and height and indexed by the shared top counter. Each popClip restores the
 * rectangle saved by the matching earlier pushClip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClipStack {

    private static int depth = 20;
    private static int top;
    private static int[][] clipStack;

    static {
        top = 0;
        clipStack = new int[4][];
        for (int i = 0; i < 4; i++) {
            clipStack[i] = new int[depth];
        }
    }

    public static void pushClip(final Graphics g) {

        clipStack[0][top] = g.getClipX();
        clipStack[1][top] = g.getClipY();
        clipStack[2][top] = g.getClipWidth();
        clipStack[3][top] = g.getClipHeight();

        // Filling the last slot wraps top back to 0, so further pushes overwrite the oldest saved
        // clips.
        if (top < depth - 1) {
            top++;
        } else {
            top = 0;
            new StringBuffer("Clipper.pushClip: clip buffer is full (depth ").append(
                            depth).append(")")
                    .toString();
        }
    }

    public static void popClip(final Graphics g) {
        // Popping at slot 0 wraps to the last slot, mirroring the wrap in pushClip.
        if (top > 0) {
            top--;
        } else {
            top = depth - 1;
        }

        g.setClip(
                clipStack[0][top],
                clipStack[1][top],
                clipStack[2][top],
                clipStack[3][top]);
    }
}
