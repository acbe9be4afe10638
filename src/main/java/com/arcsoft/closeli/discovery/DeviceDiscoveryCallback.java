package com.arcsoft.closeli.discovery;

/**
 * Hears a LAN search of {@link DeviceSearcher}; calls come on the searcher's thread.
 */
public interface DeviceDiscoveryCallback {

    /** A camera answered the search. */
    void onDeviceFound(PeerEvent peerEvent);

    /** A network storage device answered a storage search. */
    void onNasFound(PeerEvent peerEvent);

    /** The search is over. */
    void onSearchFinished();

    /** A camera's snapshot has been saved to path. */
    void onDeviceImageReady(String srcId, String path);
}
