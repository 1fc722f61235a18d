package smc;

import com.supermicro.ipmi.microblade.NodeRemoteInfo;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import tw.com.obterel.ikvm.ui.RemoteVideo;

/**
 * Links the button panels to the status label and to the video view. Hover text goes to the label,
 * and node switches go to RemoteVideo.
 */
public class MicroBladeKVMMediator {
    JDialog parent;
    RemoteVideo remoteVideo;
    MicroBladeKVMSwitch2 microBladeKVMSwitch;

    public MicroBladeKVMMediator(JDialog dialog, RemoteVideo remoteVideo,
            MicroBladeKVMSwitch2 microBladeKVMSwitch) {
        this.parent = dialog;
        this.remoteVideo = remoteVideo;
        this.microBladeKVMSwitch = microBladeKVMSwitch;
    }

    public void showSelectedInfo(String text) {
        microBladeKVMSwitch.selectedLabel.setText(text);
    }

    /**
     * The queued Runnable reads this call's own node data, so a second switchKVM call before it
     * runs does not change where the earlier request connects.
     */
    public void switchKVM(final String label, NodeRemoteInfo node) {
        final KVMInfo kvmInfo = createBladeKVMInfo(node.getBMCPIP());

        // The switch is queued on the Swing event thread instead of running inside the button's
        // action handler.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                remoteVideo.switchKVM(kvmInfo.ip, kvmInfo.username,
                        kvmInfo.password, kvmInfo.port, kvmInfo.vmPort,
                        label + " " + kvmInfo.ip);
            }
        });
    }

    /**
     * Every node gets the session's account and port 5900, with only the IP differing.
     */
    private KVMInfo createBladeKVMInfo(String ip) {
        String username = remoteVideo.getInfoRepository().getUserInfo().getUserName();
        String password = remoteVideo.getInfoRepository().getUserInfo().getPassword();
        String port = "5900";

        return createKVMInfo(ip, username, password, port);
    }

    private KVMInfo createKVMInfo(String ip, String username, String password,
            String port) {
        KVMInfo kvmInfo = new KVMInfo();
        kvmInfo.ip = ip;
        kvmInfo.port = port;
        // The virtual media port is always "623", whatever port is passed in.
        kvmInfo.vmPort = "623";
        kvmInfo.username = username;
        kvmInfo.password = password;

        return kvmInfo;
    }
}
