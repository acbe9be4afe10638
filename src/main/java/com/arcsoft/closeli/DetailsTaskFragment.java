package com.arcsoft.closeli;

/**
 * Told by a {@link com.arcsoft.closeli.player.VideoPlayer} how the playback session it opened
 * goes. Every call comes on the main thread.
 */
public interface DetailsTaskFragment {

    /** The stream has been reached. */
    void onOpened(PlaybackSession session);

    /** The stream is ready; start() plays it. */
    void onPrepared(PlaybackSession session);

    /** The stream has ended. */
    void onCompleted(PlaybackSession session);

    /** The session went to another state (one of the PlaybackSession.STATE_ values). */
    void onStateChanged(PlaybackSession session, int action);

    /** what 0: the stream could not be opened or was lost; error holds the cause. */
    void onError(PlaybackSession session, int what, int error);

    void onBufferingChanged(PlaybackSession session, boolean video);

    /** The first picture (video true) or sound (false) has arrived. */
    void onFirstFrame(PlaybackSession session, boolean video);

    void onBufferingProgress(int percentage);
}
