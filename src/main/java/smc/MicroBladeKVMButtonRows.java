package smc;

import com.supermicro.ipmi.microblade.BladeRemoteInfo;
import com.supermicro.ipmi.microblade.MicroBladeInfoManager;

import java.awt.GridLayout;
import java.util.Observable;

import javax.swing.JPanel;

import tw.com.obterel.ikvm.ui.RemoteVideo;

/**
 * One column of node buttons per blade of the chassis, side by side. A blade that is not present
 * has its buttons disabled; chassis updates are passed on to every column.
 */
public class MicroBladeKVMButtonRows extends JPanel {
    MicroBladeKVMButtons[] columns;

    public MicroBladeKVMButtonRows(RemoteVideo remoteVideo, MicroBladeKVMMediator mediator) {
        MicroBladeInfoManager infoManager = MicroBladeInfoManager.getInstance();
        // One row with as many columns as are added, 4 px apart.
        setLayout(new GridLayout(1, 0, 4, 0));
        columns = new MicroBladeKVMButtons[infoManager.getBladeCount()];
        for (int i = 0; i < columns.length; i++) {
            BladeRemoteInfo blade = infoManager.getBladeRemoteInfo(i);
            // Blade index 0 is labelled "B1".
            columns[i] = new MicroBladeKVMButtons(remoteVideo, mediator, "B" + (i + 1), i,
                    blade.getNodeCount(), 60, 170);
            // An absent blade still gets a column, but its buttons are disabled.
            columns[i].setButtonsEnabled(blade.isPresent());
            add(columns[i]);
        }
    }

    /**
     * The columns are built once, so a later change in the blade count is not reflected here.
     */
    public void update(Observable o, Object arg) {
        for (MicroBladeKVMButtons column : columns)
            column.update(o, arg);
    }
}
