package app.bluetooth;

/**
 * Last connect state reported by the GATT receiver, shared by the screens.
 */
public final class BtStateControl {
    public int connectState;

    public BtStateControl(int connectState) {
        this.connectState = connectState;
    }
}
