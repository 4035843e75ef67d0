package com.example.mymod.networking;

/**
 * The Tianshu sword's combat inputs. The server side that would receive them is not part of the
 * mod yet, so the client only predicts its own hand actions from them and sends nothing.
 */
public final class TianshuInputPacket {
    public enum Input {
        /** Attack: the L1/L2 thrusts. */
        LEFT,
        /** Use: the R1..R4 slash combo. */
        RIGHT
    }

    private TianshuInputPacket() {
    }
}
