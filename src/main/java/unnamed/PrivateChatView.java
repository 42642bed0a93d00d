/*
 * Wraps one Main.Item as a chat view: the partner id is the item's owner, or 0 when no item is
 * held, and toString returns its name.
 */
package unnamed;

public final class PrivateChatView extends ChatView
{
    private Main.Item record;
    
    public final Main.Item getRecord() {
        return this.record;
    }
    
    public PrivateChatView(final Main.Item record) {
        this.record = record;
    }
    
    public final int getPartnerId() {
        if (this.record != null) {
            return this.record.owner;
        }
        return 0;
    }
    
    public final String toString() {
        return this.record.name;
    }
}
