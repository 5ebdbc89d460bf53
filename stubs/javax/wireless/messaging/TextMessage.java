/*
 * Stand-in for the phone's SMS service (Wireless Messaging API, JSR 120), which MicroEmulator
 * 2.0.4 lacks: only what SmsSender uses.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
