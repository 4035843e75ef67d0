package com.example.mymod.YingJie;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The local player's Ying Jie state as the client knows it: a full MengZhao and whether the
 * weapon is ascended. Whatever syncs it sets it here; it is reset on logout.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientSideYingJieData {
    private static boolean mengZhao;
    private static boolean ascended;

    private ClientSideYingJieData() {
    }

    public static boolean hasMengZhao() {
        return mengZhao;
    }

    public static boolean isAscended() {
        return ascended;
    }

    public static void setMengZhao(boolean value) {
        mengZhao = value;
    }

    public static void setAscended(boolean value) {
        ascended = value;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        mengZhao = false;
        ascended = false;
    }
}
