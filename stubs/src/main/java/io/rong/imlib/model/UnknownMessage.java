// Stand-in for the RongCloud IM SDK (not served by Maven Central; its server can't be had here): a content of a type this app doesn't know.
package io.rong.imlib.model;

/** Keeps the bytes it was made from, and gives them back unchanged. */
public class UnknownMessage extends MessageContent {
    private byte[] data = new byte[0];

    public UnknownMessage() {
    }

    public UnknownMessage(byte[] data) {
        if (data != null) {
            this.data = data.clone();
        }
    }

    @Override
    public byte[] encode() {
        return data.clone();
    }
}
