/*
 * Describes one download: the URL, target folder and file name, plus a title and an extra object
 * that have no getters, so DownloadManager reads only the first three.
 */
package unnamed;

/** One file to fetch: url into folder + fileName. */
public class DownloadRequest {
    private final String url;
    private final String folder;
    private final String fileName;
    private final String title;
    private final Object extra;

    public DownloadRequest(String url, String folder, String fileName, String title, Object extra) {
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
        this.title = title;
        this.extra = extra;
    }

    public String getUrl() {
        return url;
    }

    public String getFolder() {
        return folder;
    }

    public String getFileName() {
        return fileName;
    }
}
