package com.example.mymod.yukong;

/**
 * Whether a press during a stride queues an extra stride. The server and the client's prediction
 * ask the same rule with the same values.
 */
public final class YukongExtraInputPolicy {
    private YukongExtraInputPolicy() {}

    /**
     * An extra can follow only the third base stride (index 2) or an extra, so the press is
     * buffered only in the last EXTRA_INPUT_BUFFER_TICKS ticks of such a stride, with an extra
     * left and none queued yet.
     */
    public static boolean canQueue(int stepIndex, int ticksIntoStride, int strideDuration,
            int remainingExtras, boolean alreadyQueued) {
        return !alreadyQueued && remainingExtras > 0 && stepIndex >= 2
                && ticksIntoStride >= strideDuration - YukongTuning.EXTRA_INPUT_BUFFER_TICKS
                && ticksIntoStride < strideDuration;
    }
}
