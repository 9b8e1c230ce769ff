/*
 * Holds one device song's details as strings, filled by setters; only the file name, artist and
 * path can be read back.
 */
package unnamed;

/** A song on the device, as MediaStore lists it. */
public class LocalAudio {
    /**
     * Every field stays null until its setter runs.
     */
    private String fileName;
    private String album;
    private String artist;
    /**
     * Size, duration and year are kept as text, not numbers, so no parsing happens here.
     */
    private String size;
    private String duration;
    private String year;
    private String path;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
