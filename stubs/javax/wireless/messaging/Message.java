/*
 * Stand-in for the phone's SMS service (Wireless Messaging API, JSR 120), which MicroEmulator
 * 2.0.4 lacks: only what SmsSender uses. The sending is done by org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

public interface Message {
}
