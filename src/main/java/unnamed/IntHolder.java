/*
 * Wraps a mutable int, zero by default, in a public field.
 */
package unnamed;

final class IntHolder
{
    public int value;

    public IntHolder()
    {
    }

    public IntHolder(int value)
    {
        this.value = value;
    }
}
