/*
 * A WebSocketClient whose four callbacks do nothing, so it can be used alone without side effects.
 * JWebSocketClientService builds an anonymous subclass that overrides onMessage.
 */
package com.branolix.poomc.im;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Map;

/** The chat socket; JWebSocketClientService handles what arrives. */
public class JWebSocketClient extends WebSocketClient {

    public JWebSocketClient(URI uri, Map<String, String> headers) {
        super(uri, headers);
        // Daemon, so the socket's thread does not keep the process alive by itself.
        setDaemon(true);
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
