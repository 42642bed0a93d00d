// Stand-in for the JSR-120 (Wireless Messaging) type that MicroEmulator 2.0.4 lacks. The host has no
// "sms://" connection, so opening one fails and the client takes its own unpaid path.
package javax.wireless.messaging;

/**
 * The JSR-120 Message declares getAddress, setAddress and getTimestamp; this stub declares none of
 * them.
 */
public interface Message
{
}
