/*
 * Reads and writes plain text on the system clipboard and registers itself as the owner of what it
 * writes. Losing ownership triggers no action.
 */
package smc;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

public class SMCClipboard implements ClipboardOwner {
    private Clipboard clipboard;

    public SMCClipboard() {
        initialize();
    }

    private void initialize() {
        // The clipboard is looked up once, when the object is constructed.
        clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    public void setContents(String str) {
        StringSelection contents = new StringSelection(str);
        clipboard.setContents(contents, this);
    }

    public String getContents() throws Exception {
        Transferable content = clipboard.getContents(this);
        try {
            return (String) content.getTransferData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            // Every failure, including a clipboard with no text flavour or no content, becomes
            // this fixed message, and the original cause is not kept.
            throw new Exception("Syntax Error: Non-ASCII character.");
        }
    }


    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
