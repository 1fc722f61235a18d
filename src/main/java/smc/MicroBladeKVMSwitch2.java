/*
 * Builds the top-level switch panel, with the button rows in the centre and a blue status label at
 * the bottom. It creates the mediator with itself as the target, so the mediator can write hover
 * text into selectedLabel. It observes the MicroBladeInfoManager singleton and passes each
 * notification on to buttonRows unchanged.
 */
package smc;

import com.supermicro.ipmi.microblade.MicroBladeInfoManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tw.com.obterel.ikvm.ui.RemoteVideo;

public class MicroBladeKVMSwitch2 extends JPanel implements Observer {
    JDialog parent;
    RemoteVideo remoteVideo;

    /**
     * Public because the mediator sets this label's text directly.
     */
    public JLabel selectedLabel = new JLabel("");

    MicroBladeInfoManager infoManager;

    MicroBladeKVMButtonRows buttonRows;
    MicroBladeKVMMediator mediator;

    boolean isFirstInitialize = true;

    public MicroBladeKVMSwitch2(JDialog dialog, RemoteVideo remoteVideo) {
        this.parent = dialog;
        this.remoteVideo = remoteVideo;
        // The mediator is created first because buttonRows receives it in its constructor.
        mediator = new MicroBladeKVMMediator(dialog, remoteVideo, this);

        this.setPreferredSize(new Dimension(612, 213));
        setLayout(new BorderLayout(0, 0));

        JPanel centerPanel = new JPanel();
        this.add(centerPanel, BorderLayout.CENTER);

        JPanel southPanel = new JPanel();
        add(southPanel, BorderLayout.SOUTH);
        southPanel.setLayout(new GridLayout(2, 1, 0, 0));
        selectedLabel.setForeground(Color.BLUE);
        southPanel.add(selectedLabel);

        buttonRows = new MicroBladeKVMButtonRows(remoteVideo, mediator);
        centerPanel.add(buttonRows);

        // Registered once buttonRows is assigned, so a notification never finds it null.
        MicroBladeInfoManager.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // The panel keeps no state of its own for updates. Enabling and disabling is left to the
        // rows.
        buttonRows.update(o, arg);
    }
}
