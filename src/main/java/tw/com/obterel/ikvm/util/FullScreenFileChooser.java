package tw.com.obterel.ikvm.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.LinkedList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * This class opens the used file chooser, open or save, inside the full screen
 * window.
 */
public class FullScreenFileChooser {
	
	/**
	 * Walks the chooser's component tree breadth first and returns the text of the last JTextField
	 * reached, or null if there is none. Used to read the file name typed into the chooser when no
	 * file is selected.
	 */
	private static String getFileName(JFileChooser file_chooser){
		String name=null;
        LinkedList list=new LinkedList();
        list.add(file_chooser);
        
        while(list.size()!=0){
            Container c=(Container)list.removeFirst();
            Component items[]=c.getComponents();
            for(int i=0; i<items.length; i++){
                list.add(items[i]);
                if(items[i] instanceof JTextField){
                    JTextField item=(JTextField)items[i];
                    name=item.getText();
                }
            }
        }
		
		return name;
	}
    /**
     * Shows the open file dialog of the file chooser.
     * 
     * @param aMainFrame The normal mode main frame as parent of the dialogue,
     *            if not runs in full screen mode.
     * @param aFullFrame The full screen main frame as parent of the dialogue,
     *            if runs in full screen mode.
     * @return The path and the name of the selected file.
     * @return Null if there's no file selected or the selected file has invalid
     *         format.
     */
    public static String showOpenDialog (JFrame aMainFrame, JFrame aFullFrame) {
        return showOpenDialog(aMainFrame, aFullFrame, null);
    }

    /**
     * Shows the open file dialog of the filer chooser.
     * 
     * @param aMainFrame The normal mode main frame as parent of the dialogue,
     *            if not runs in full screen mode.
     * @param aFullFrame The full screen main frame as parent of the dialogue,
     *            if runs in full screen mode.
     * @param aFilter The filter set to the file chooser.
     * @return The path and the name of the selected file.
     * @return Null if there's no file selected or the selected file has invalid
     *         format.
     */
    public static String showOpenDialog (JFrame aMainFrame, JFrame aFullFrame, FileFilter aFilter) {
        String fileName = null;

        // Get the current screen device.
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();

        // This is a global UIManager default, so it stays in effect for every JFileChooser created
        // later in the JVM, including those from showSaveDialog.
        UIManager.put("FileChooser.readOnly", Boolean.TRUE);
        JFileChooser fc = new JFileChooser();
        if (aFilter != null) {
            fc.setFileFilter(aFilter);
        }

        // Without a main frame nothing is shown and null is returned.
        if (aMainFrame == null)
            return fileName;

        // Check if a window is currently in full-screen mode.
        if (null == gd.getFullScreenWindow()) {
            int returnVal = fc.showOpenDialog(aMainFrame);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File f = fc.getSelectedFile();
                // The search starts at index 2 so a drive colon is accepted: "C:\a\b.txt" passes,
                // "C:\a:b.txt" is rejected.
                if (f.getAbsolutePath().indexOf(":", 2) != -1) {
                    // The message is shown without a parent frame, and null is returned.
                    JOptionPane.showMessageDialog(null, "Invalid path or file name", null,
                                                  JOptionPane.ERROR_MESSAGE);
                    fileName = null;
                } else
                    fileName = f.getPath();
            }
        } else {
            // Hide the chooser's own buttons; the option pane provides OK and Cancel.
            fc.setControlButtonsAreShown(false);
            // Wrap the file chooser in a JOptionPane.
            int returnVal = JOptionPane.showInternalConfirmDialog(aFullFrame.getContentPane(), fc,
                                                                  "Open File",
                                                                  JOptionPane.OK_CANCEL_OPTION,
                                                                  JOptionPane.PLAIN_MESSAGE);

            File f;
            // Cancel, closing the pane and any other result all leave fileName null.
            switch (returnVal) {
            case JOptionPane.CANCEL_OPTION:
                break;
            case JOptionPane.OK_OPTION:
                f = fc.getSelectedFile();
                if (f != null) {
                    if (f.getAbsolutePath().indexOf(":", 2) != -1) {
                        JOptionPane.showInternalMessageDialog(aFullFrame.getContentPane(),
                                                              "Invalid path or file name", null,
                                                              JOptionPane.ERROR_MESSAGE);
                        fileName = null;
                    } else
                        fileName = f.getPath();
                } else {
                    // When no file is selected, the name is rebuilt from the current directory and
                    // the name field, e.g. "/home/u" + "/" + "a.txt". If the field is empty the
                    // result ends with the separator.
                    fileName = fc.getCurrentDirectory() + System.getProperty("file.separator")
                            + getFileName(fc);
                }
                break;
            default:
                break;
            }
        }
        return fileName;
    }

    /**
     * Shows the save file dialog of the file chooser.
     * 
     * @param aMainFrame The normal mode main frame as parent of the dialogue,
     *            if not runs in full screen mode.
     * @param aFullFrame The full screen main frame as parent of the dialogue,
     *            if runs in full screen mode.
     * @return The path and the name of the selected file.
     * @return Null if there's no file selected or the selected file has invalid
     *         format.
     */
    public static String showSaveDialog (JFrame aMainFrame, JFrame aFullFrame) {
        return showSaveDialog(aMainFrame, aFullFrame, null);
    }

    /**
     * Shows the save file dialog of the file chooser.
     * 
     * @param aMainFrame The normal mode main frame as parent of the dialogue,
     *            if not runs in full screen mode.
     * @param aFullFrame The full screen main frame as parent of the dialogue,
     *            if runs in full screen mode.
     * @param aFilter The filter set to the file chooser.
     * @return The path and the name of the selected file.
     * @return Null if there's no file selected or the selected file has invalid
     *         format.
     */
    public static String showSaveDialog (JFrame aMainFrame, JFrame aFullFrame, FileFilter aFilter) {
        String fileName = null;

        // Get the current screen device.
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();

        // Unlike showOpenDialog this does not set FileChooser.readOnly, but a value set there
        // earlier still applies.
        JFileChooser fc = new JFileChooser();
        if (aFilter != null) {
            fc.setFileFilter(aFilter);
        }

        if (aMainFrame == null)
            return fileName;

        // Check if a window is currently in full-screen mode.
        if (null == gd.getFullScreenWindow()) {
            int returnVal = fc.showSaveDialog(aMainFrame);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File f = fc.getSelectedFile();
                // Same colon rule as in showOpenDialog: only a colon at index 0 or 1 is allowed.
                if (f.getAbsolutePath().indexOf(":", 2) != -1) {
                    JOptionPane.showMessageDialog(null, "Invalid path or file name", null,
                                                  JOptionPane.ERROR_MESSAGE);
                    fileName = null;
                } else
                    fileName = f.getPath();
            }
        } else {
            // Hide the chooser's own buttons; the option pane provides OK and Cancel.
            fc.setControlButtonsAreShown(false);
            // The chooser is shown through JOptionPane rather than showSaveDialog, so the dialog
            // type must be set here to get the save-mode layout.
            fc.setDialogType(JFileChooser.SAVE_DIALOG);

            // Wrap the file chooser in a JOptionPane.
            int returnVal = JOptionPane.showInternalConfirmDialog(aFullFrame.getContentPane(), fc,
                                                                  "Save",
                                                                  JOptionPane.OK_CANCEL_OPTION,
                                                                  JOptionPane.PLAIN_MESSAGE);

            File f;
            switch (returnVal) {
            case JOptionPane.CANCEL_OPTION:
                break;
            case JOptionPane.OK_OPTION:
                f = fc.getSelectedFile();
                if (f != null) {
                    if (f.getAbsolutePath().indexOf(":", 2) != -1) {
                        JOptionPane.showInternalMessageDialog(aFullFrame.getContentPane(),
                                                              "Invalid path or file name", null,
                                                              JOptionPane.ERROR_MESSAGE);
                        fileName = null;
                    } else
                        fileName = f.getPath();
                } else {
                    // As in showOpenDialog, a name typed but not selected is rebuilt from the
                    // current directory and the name field.
                    fileName = fc.getCurrentDirectory() + System.getProperty("file.separator")
                            + getFileName(fc);
                }
                break;
            default:
                break;
            }

        }
        return fileName;
    }
}
