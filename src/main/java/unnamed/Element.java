package unnamed;

/** Marks what a Menu may be handed as its listener. */
public interface Element
{
}
