package com.example.jean.jcplayer;

/**
 * One playlist entry: a title, the file path or URL to play, and the dua id it belongs to.
 * Equality is identity, which is what List.contains in JcPlayerView relies on.
 */
public class JcAudio {

  /**
   * Marks an entry that has not been numbered yet; JcPlayerView numbers a playlist whose first
   * entry still has it.
   */
  private static final int NO_POSITION = -1;

  private final String title;
  private final String path;
  private final String idDua;
  /**
   * True for an entry made by createFromFilePath: the player then checks that the file exists
   * before trying to play it.
   */
  private final boolean fromFile;
  private int id = NO_POSITION;
  private int position = NO_POSITION;

  private JcAudio(String title, String path, String idDua, boolean fromFile) {
    this.title = title;
    this.path = path;
    this.idDua = idDua;
    this.fromFile = fromFile;
  }

  /**
   * An entry that plays a local file, for example "/files/dua12.mp3".
   */
  public static JcAudio createFromFilePath(String title, String filePath, String idDua) {
    return new JcAudio(title, filePath, idDua, true);
  }

  /**
   * An entry that streams a URL. The url may be null (a dua without audio); playing such an
   * entry ends in the invalid-path listener.
   */
  public static JcAudio createFromURL(String title, String url, String idDua) {
    return new JcAudio(title, url, idDua, false);
  }

  /**
   * The file path for a file entry, the URL for a URL entry (possibly null).
   */
  public String getPath() {
    return path;
  }

  public String getIdDua() {
    return idDua;
  }

  public void setId(int id) {
    this.id = id;
  }

  /**
   * -1 until the playlist is numbered, then the entry's index in the playlist.
   */
  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  String getTitle() {
    return title;
  }

  boolean isFromFile() {
    return fromFile;
  }
}
