/*
 * Holds the ids, name and image path of one category as mutable strings set one at a time; only
 * the sub-folder id and image path have getters, so the other fields are written but not read back
 * here.
 */
package unnamed;

/** An online theme category, as the category feed lists it. */
public class Category {
    private String mainFolderId;
    private String subFolderId;
    private String subFolderName;
    private String subImagePath;

    public void setMainFolderId(String mainFolderId) {
        this.mainFolderId = mainFolderId;
    }

    public void setSubFolderId(String subFolderId) {
        this.subFolderId = subFolderId;
    }

    public String getSubFolderId() {
        return subFolderId;
    }

    public void setSubFolderName(String subFolderName) {
        this.subFolderName = subFolderName;
    }

    public void setSubImagePath(String subImagePath) {
        this.subImagePath = subImagePath;
    }

    public String getSubImagePath() {
        return subImagePath;
    }
}
