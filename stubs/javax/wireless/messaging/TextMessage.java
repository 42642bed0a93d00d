// Stand-in for the JSR-120 (Wireless Messaging) type that MicroEmulator 2.0.4 lacks.
package javax.wireless.messaging;

public interface TextMessage extends Message
{
    /**
     * The JSR-120 TextMessage also declares getPayloadText; this stub lacks it.
     */
    void setPayloadText(String text);
}
