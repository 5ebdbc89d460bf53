/*
 * Stand-in for the phone's SMS service (Wireless Messaging API, JSR 120), which MicroEmulator
 * 2.0.4 lacks: only what SmsSender uses.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
