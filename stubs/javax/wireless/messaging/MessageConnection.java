// Stand-in for the JSR-120 (Wireless Messaging) type that MicroEmulator 2.0.4 lacks.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection
{
    /**
     * The JSR-120 interface also has the message type constants, receive, and a newMessage taking
     * an address; this stub has none of them.
     */
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
