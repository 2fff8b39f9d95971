package com.example.jean.jcplayer;

/**
 * Exceptions thrown by {@link JcAudioPlayer}.
 */
public final class JcPlayerExceptions {

  private JcPlayerExceptions() {
  }

  /**
   * Thrown when there is nothing to play: the playlist is null or empty. It is unchecked, so
   * callers such as JcPlayerView's onCompletedAudio may call nextAudio without a try.
   */
  public static class AudioListNullPointerException extends NullPointerException {

    private static final long serialVersionUID = 1L;

    public AudioListNullPointerException() {
      super("The playlist is null or empty");
    }
  }
}
