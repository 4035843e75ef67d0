package com.example.mymod.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Client key state for tooltips, safe to call from common item code: without a client there is no
 * shift key, so it is false there.
 */
public final class ClientTooltipContext {
    private ClientTooltipContext() {
    }

    public static boolean hasShiftDown() {
        return Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> Screen::m_96638_));
    }
}
