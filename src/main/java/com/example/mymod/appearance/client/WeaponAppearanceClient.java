package com.example.mymod.appearance.client;

import com.example.mymod.appearance.WeaponAppearanceRegistry;
import com.example.mymod.appearance.WeaponAppearanceService;
import com.example.mymod.networking.ModMessages;
import com.example.mymod.networking.WeaponAppearanceActionPacket;
import com.example.mymod.networking.WeaponAppearanceSnapshotPacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

/**
 * Opens the appearance screens: the key asks the server for the held weapon's stacks, and each
 * snapshot the server answers with goes to the open screen or opens the next one.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WeaponAppearanceClient {
    public static final KeyMapping OPEN_KEY = new KeyMapping("key.fantasyweapons.weapon_appearance", GLFW.GLFW_KEY_K,
            "key.categories.fantasyweapons");

    private WeaponAppearanceClient() {
    }

    /** A press of the key, with no screen open, sends OPEN for the main-hand weapon if it has an appearance. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        while (OPEN_KEY.consumeClick()) {
            if (minecraft.f_91074_ == null || minecraft.f_91080_ != null || minecraft.f_91074_.m_21205_().m_41619_()) {
                continue;
            }
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(minecraft.f_91074_.m_21205_().m_41720_());
            if (id != null && WeaponAppearanceRegistry.get(id.toString()).isPresent()) {
                ModMessages.sendToServer(new WeaponAppearanceActionPacket(id.toString(), WeaponAppearanceService.Action.OPEN));
            }
        }
    }

    /**
     * The open screen takes the snapshot when it shows that entry (the reforge screen only for its
     * instance); otherwise a snapshot of one instance opens the reforge screen and one without opens
     * the selection screen, each over the current screen.
     */
    public static void accept(WeaponAppearanceSnapshotPacket snapshot) {
        Minecraft minecraft = Minecraft.m_91087_();
        Screen current = minecraft.f_91080_;
        if (snapshot.instanceId() == null) {
            if (current instanceof WeaponAppearanceSelectionScreen selection) {
                selection.applySnapshot(snapshot);
            } else {
                minecraft.m_91152_(new WeaponAppearanceSelectionScreen(current, snapshot));
            }
        } else if (current instanceof WeaponAppearanceScreen reforge && reforge.matches(snapshot.entryId(), snapshot.instanceId())) {
            reforge.applySnapshot(snapshot);
        } else {
            minecraft.m_91152_(new WeaponAppearanceScreen(current, snapshot));
        }
    }

    @Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class KeyRegistration {
        private KeyRegistration() {
        }

        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(OPEN_KEY);
        }
    }
}
