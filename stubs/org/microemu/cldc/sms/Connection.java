/*
 * Stand-in for the phone's SMS network, not a messaging stack: MicroEmulator's Connector opens
 * "sms://NUMBER" through this class, and send() appends "NUMBER: TEXT" to outbox.txt in the
 * working folder, one line a message, and prints the same line.
 */
package org.microemu.cldc.sms;

import java.io.FileWriter;
import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        number = name.substring("sms://".length());
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        String line = number + ": " + ((Text) message).payload;
        FileWriter outbox = new FileWriter("outbox.txt", true);
        try {
            outbox.write(line + "\n");
        } finally {
            outbox.close();
        }
        System.out.println("SMS sent to " + line);
    }

    public void close() {
    }

    private static class Text implements TextMessage {
        private String payload = "";

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
