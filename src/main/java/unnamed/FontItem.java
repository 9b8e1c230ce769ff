package unnamed;

/** A font in assets/font: the name shown and its file name. */
public class FontItem {
    private final String name;
    private final String fileName;

    public FontItem(String name, String fileName) {
        this.name = name;
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }
}
