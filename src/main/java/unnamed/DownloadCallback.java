package unnamed;

/** Hears of one download. Methods are called on the download's worker thread. */
public interface DownloadCallback {
    void onStart();

    void onProgress(long currentBytes, long totalBytes, int percent);

    void onComplete(String filePath);

    default void onFailure() {
    }

    /** Downloads here run to their end: neither pause nor cancel is raised. */
    default void onPause() {
    }

    void onCancel();
}
