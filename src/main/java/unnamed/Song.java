/*
 * Holds one feed song's details as strings set one by one; title, song name, path and lyrics can
 * be read back, while lyrics id, create date and delay are only stored.
 */
package unnamed;

/** An online song, as the song feed lists it. */
public class Song {
    /**
     * Every field is null until its setter runs.
     */
    private String lyricsId;
    private String title;
    private String songName;
    private String songPath;
    private String songLyrics;
    private String createDate;
    /**
     * Delay is held as text; nothing here converts it to a number.
     */
    private String delay;

    public void setLyricsId(String lyricsId) {
        this.lyricsId = lyricsId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public String getSongPath() {
        return songPath;
    }

    public void setSongLyrics(String songLyrics) {
        this.songLyrics = songLyrics;
    }

    public String getSongLyrics() {
        return songLyrics;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }
}
