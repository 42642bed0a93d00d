package unnamed;

public final class MenuItem extends ColorCycleScreen
{
    private Main.Record record;
    
    public final Main.Record selectedOffset() {
        return this.record;
    }
    
    public MenuItem(final Main.Record record) {
        this.record = record;
    }
    
    public final int getValue() {
        if (this.record != null) {
            return this.record.owner;
        }
        return 0;
    }
    
    public final String toString() {
        return this.record.name;
    }
}
