/*
 * Downloads a URL to a file on a pool of three worker threads. A caller registers a callback for a
 * request, then calls start, which takes that callback out of the map and queues the transfer; the
 * worker reports start, progress, completion or failure and deletes the partial file on any error.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs downloads on worker threads. Register a callback for a request, then start it.
 */
public class DownloadManager {
    private static DownloadManager instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * DownloadRequest does not override equals or hashCode, so only the same request object given
     * to register finds its callback.
     */
    private final Map<DownloadRequest, DownloadCallback> callbacks = new ConcurrentHashMap<>();

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void register(DownloadRequest request, DownloadCallback callback) {
        callbacks.put(request, callback);
    }

    public void start(final DownloadRequest request) {
        // Removing means each registration serves a single start; a request started without one
        // runs with a null callback and reports nothing.
        final DownloadCallback callback = callbacks.remove(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(request, callback);
            }
        });
    }

    private void download(DownloadRequest request, DownloadCallback callback) {
        File folder = new File(request.getFolder());
        File file = new File(folder, request.getFileName());
        HttpURLConnection connection = null;
        try {
            if (callback != null) {
                callback.onStart();
            }
            folder.mkdirs();
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length, and the percent then stays 0; otherwise
            // 8192 of 32768 bytes gives 25.
            long total = connection.getContentLengthLong();
            long current = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                if (callback != null) {
                    callback.onProgress(current, total, total > 0 ? (int) (current * 100 / total) : 0);
                }
            }
            out.close();
            in.close();
            if (callback != null) {
                callback.onComplete(file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a non-200 status, deletes what was written so no truncated
            // file stays under the final name.
            file.delete();
            if (callback != null) {
                callback.onFailure();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
