package smc;

/**
 * What a blade switch window offers to the parts that drive it.
 */
public interface MicroBladeKVMSwitchInterface {
    /**
     * Enabling and disabling the window's KVM buttons are separate calls.
     */
    void setKVMButtonEnable();

    void setKVMButtonDisable();

    void setMessage(String message);
}
