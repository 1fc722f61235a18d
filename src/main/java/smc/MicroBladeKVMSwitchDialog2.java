/*
 * Places the MicroBlade switch panel in a dialog that cannot be resized, centred on its owner
 * frame. The interface calls for enabling, disabling and messages each queue work on the Swing
 * event thread, and setMessage also keeps the latest message in a field.
 */
package smc;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import tw.com.obterel.ikvm.ui.RemoteVideo;

public class MicroBladeKVMSwitchDialog2 extends JDialog implements
        MicroBladeKVMSwitchInterface {

    MicroBladeKVMSwitch2 microBladeKVMSwitch;
    String messageString;

    /**
     * Create the dialog.
     */
    public MicroBladeKVMSwitchDialog2(Frame owner, RemoteVideo remoteVideo) {
        // The panel receives this dialog as its parent, and the panel passes it on to the
        // mediator.
        microBladeKVMSwitch = new MicroBladeKVMSwitch2(this, remoteVideo);
        getContentPane().add(microBladeKVMSwitch);
        setTitle("MicroBlade KVM Switch");
        pack();
        // Comes after pack(), so the centring uses the final size set by the panel's 612x213
        // preferred size.
        setLocationRelativeTo(owner);
        setResizable(false);


    }

    @Override
    public void setKVMButtonEnable() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void setKVMButtonDisable() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    @Override
    public void setMessage(String message) {
        // Holds the latest message even though nothing shown reads it back.
        messageString = message;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
            }
        });

    }
}
