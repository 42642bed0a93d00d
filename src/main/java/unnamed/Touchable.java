package unnamed;

/** What GameCanvas hands the pointer to: a hit test, then press, drag and release. */
public interface Touchable
{
    boolean containsPoint(int x, int y);

    /**
     * SmileyGrid leaves press and drag empty and acts on release only.
     */
    void onPress(int x, int y);

    void onRelease(int x, int y);

    void onDrag(int x, int y);
}
