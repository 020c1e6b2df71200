// Stand-in for the RongCloud IM SDK (not served by Maven Central; its server can't be had here): a message's read-receipt state.
package io.rong.imlib.model;

public class ReadReceiptInfo {
}
