package unnamed;

public final class MenuItem extends ColorCycleScreen
{
    private Main.Item record;
    
    public final Main.Item selectedOffset() {
        return this.record;
    }
    
    public MenuItem(final Main.Item record) {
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
