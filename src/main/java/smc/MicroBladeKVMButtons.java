/*
 * Builds the column for one blade: a name label on top and one numbered button per node below it.
 * Hovering over the label or a button looks up the blade's current data in the shared info manager
 * by bladeIndex and passes node IP text to the mediator's showSelectedInfo. Moving the mouse off
 * clears that text. Clicking a button hands the node's info to mediator.switchKVM. An Observer
 * update turns all node buttons on or off according to whether the blade is present.
 */
package smc;

import com.supermicro.ipmi.microblade.BladeRemoteInfo;
import com.supermicro.ipmi.microblade.MicroBladeInfoManager;
import com.supermicro.ipmi.microblade.NodeRemoteInfo;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import tw.com.obterel.ikvm.ui.RemoteVideo;

public class MicroBladeKVMButtons extends JPanel implements ActionListener,
        MouseListener, Observer {
    /**
     * Sets the length of kvmButtons and the bound of every loop over it.
     */
    int nodeSize;
    int bladeIndex;
    JButton[] kvmButtons;
    JLabel bladeModelNamelabel;
    RemoteVideo remoteVideo;
    /**
     * The manager is asked again on each event, so hover text and switching follow the latest
     * blade data.
     */
    MicroBladeInfoManager infoManager = MicroBladeInfoManager.getInstance();

    MicroBladeKVMMediator mediator;

    public MicroBladeKVMButtons(RemoteVideo remoteVideo,
            MicroBladeKVMMediator mediator, String bladeLabel, int bladeIndex,
            int nodeSize, int width, int height) {
        this.remoteVideo = remoteVideo;
        this.mediator = mediator;

        this.bladeIndex = bladeIndex;
        this.nodeSize = nodeSize;
        // One column with as many rows as there are children, stacked in the order they are added:
        // the label first, then the buttons. With nodeSize 4 this gives five equal rows.
        this.setLayout(new GridLayout(0, 1, 0, 0));

        bladeModelNamelabel = new JLabel(bladeLabel);
        bladeModelNamelabel.setHorizontalAlignment(SwingConstants.CENTER);
        bladeModelNamelabel.addMouseListener(this);
        this.add(bladeModelNamelabel);

        kvmButtons = new JButton[nodeSize];

        for (int i = 0; i < nodeSize; i++) {
            // Captions start at 1, so array index 0 shows "1" and node i is labelled i+1 in every
            // text built below.
            kvmButtons[i] = new JButton("" + (i + 1));
            kvmButtons[i].addActionListener(this);
            kvmButtons[i].addMouseListener(this);
            this.add(kvmButtons[i]);
        }

        this.setPreferredSize(new Dimension(width, height));

    }

    /**
     * Searches the buttons in order and returns -1 when the given button is not one of this
     * panel's.
     */
    private int getKVMButtonIndex(JButton button) {
        for (int i = 0; i < nodeSize; i++) {
            if (kvmButtons[i].equals(button))
                return i;
        }
        return -1;
    }

    public JButton getKVMButton(int index) {
        return kvmButtons[index];
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // With no blade present, hovering shows nothing.
        if (!infoManager.getBladeRemoteInfo(bladeIndex).isPresent())
            return;

        if (e.getSource() instanceof JLabel) {

            String text = "";
            NodeRemoteInfo nodeRemoteInfo;
            // Builds one entry per node. For label "B1" and nodeSize 2 the text is " B1-1:<ip>
            // B1-2:<ip>    ".
            for (int i = 0; i < nodeSize; i++) {
                nodeRemoteInfo = infoManager.getBladeRemoteInfo(bladeIndex)
                        .getNodeRemoteInfo(i);
                text += " " + bladeModelNamelabel.getText() + "-" + (i + 1) + ":"
                        + nodeRemoteInfo.getBMCPIP() + "    ";
            }
            mediator.showSelectedInfo(text);
        } else if (e.getSource() instanceof JButton) {
            int nodeIndex = getKVMButtonIndex((JButton) e.getSource());
            NodeRemoteInfo nodeRemoteInfo = infoManager.getBladeRemoteInfo(
                    bladeIndex).getNodeRemoteInfo(nodeIndex);

            // For the second button of blade "B1" this gives " B1-2 IP:<ip>".
            String text = " " + bladeModelNamelabel.getText() + "-"
                    + (nodeIndex + 1) + " IP:" + nodeRemoteInfo.getBMCPIP();
            mediator.showSelectedInfo(text);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (!infoManager.getBladeRemoteInfo(bladeIndex).isPresent())
            return;

        // Clears the shared status text on leaving either the label or a button.
        mediator.showSelectedInfo("");

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int nodeIndex = getKVMButtonIndex((JButton) e.getSource());
        NodeRemoteInfo nodeRemoteInfo = infoManager.getBladeRemoteInfo(
                bladeIndex).getNodeRemoteInfo(nodeIndex);

        // Only the name and the node number go here. The mediator adds the IP when it builds the
        // title for remoteVideo.switchKVM.
        String text = " " + bladeModelNamelabel.getText() + "-" + (nodeIndex + 1);
        mediator.switchKVM(text, nodeRemoteInfo);

    }

    @Override
    public void update(Observable o, Object arg) {
        BladeRemoteInfo bladeRemoteInfo = infoManager
                .getBladeRemoteInfo(bladeIndex);
        // Buttons stay enabled only while the blade is present. The label keeps listening either
        // way.
        setButtonsEnabled(bladeRemoteInfo.isPresent());


    }

    /**
     * Public, so callers can force the state directly without waiting for an update.
     */
    public void setButtonsEnabled(boolean isEnable) {
        for (int i = 0; i < kvmButtons.length; i++)
            kvmButtons[i].setEnabled(isEnable);
    }

}
