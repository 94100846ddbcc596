package com.alvitia.rentaren.utopic.Communication;

/**
 * Receives the connection events and the messages that DataCommunicationManager gets from the
 * knob. The id names the handler: adding a handler replaces the one registered under the same id.
 */
public abstract class CommunicationEventHandler {

    /**
     * AddEventHandler compares ids with equals, so two handlers with equal ids are never
     * registered together.
     */
    private final String id;

    public CommunicationEventHandler(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public abstract void onConnected();

    public abstract void onDisconnected();

    /**
     * A parsed message: the text of a "<...>" frame, "*" or "DEV_KEY:" plus the device key.
     */
    public abstract void onDataReceived(String data);

    /**
     * A raw frame received in firmware update mode.
     */
    public void onDataReceived(byte[] data) {
    }
}
