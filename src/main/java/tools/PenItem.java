package tools;

/**
 * One glitter pen: its name, and the brush frames it draws with, the assets prefix + 1..count
 * (a pen with a colour tag also gets fix1 and fix2).
 */
public class PenItem {

    private final String name;
    private final String prefix;
    private final int count;
    private final String colorTag;

    public PenItem(String name, String prefix, int count, String colorTag) {
        this.name = name;
        this.prefix = prefix;
        this.count = count;
        this.colorTag = colorTag;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getCount() {
        return count;
    }

    public String getColorTag() {
        return colorTag;
    }
}
