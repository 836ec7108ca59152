package unnamed;

/** The activity that a screen change comes from. */
public final class ScreenActivityInfo {
    public final int id;
    public final String className;

    public ScreenActivityInfo(int id, String className) {
        this.id = id;
        this.className = className;
    }
}
