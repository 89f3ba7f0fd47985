package com.wellebex.armo.sdk.interfaces.event;

/** One reply frame from the trade server. */
public interface INetworkEvent {

    /** The function id of the reply. */
    int k();

    /** The packet body: the UTF-8 JSON of the frame. */
    byte[] l();
}
