package com.example.mymod.victory.client;

import com.example.mymod.appearance.WeaponAppearanceData;
import com.example.mymod.networking.ModMessages;
import com.example.mymod.networking.VictoryVisualPacket;

import host.ExampleHost;
import host.Output;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** The Victory tests' shared steps: the stack's stored look, the server's visual packets, one frame's quads. */
public final class VictoryTestSupport {
    public static final String SLASH = "entity_translucent_emissive[fantasyweapons:textures/effect/victory_slash.png]";

    private VictoryTestSupport() {
    }

    /** Wears the option in the slot (all five slots unlocked), as the appearance service stores it. */
    public static ItemStack wear(ItemStack stack, int slot, String option) {
        CompoundTag data = stack.m_41784_().m_128469_(WeaponAppearanceData.TAG);
        data.m_128405_("unlocked", 5);
        CompoundTag slots = data.m_128469_("slots");
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("option", option);
        slots.m_128365_(Integer.toString(slot), entry);
        data.m_128365_("slots", slots);
        stack.m_41784_().m_128365_(WeaponAppearanceData.TAG, data);
        return stack;
    }

    /** The server sends one Victory visual of the player at (0.5, 64, 0.5) facing +Z; it arrives on the next tick. */
    static void send(ExampleHost host, int type, int duration, float strength, long seed) {
        ModMessages.sendToPlayer(new VictoryVisualPacket((byte) type, host.serverPlayer.m_19879_(), 0.5, 64.0, 0.5, 0.0, 1.0,
                duration, strength, seed), host.serverPlayer);
    }

    /** The quads of the next tick's frame, by render type. */
    public static Map<String, Integer> frame(ExampleHost host) {
        Output.clear();
        host.tick();
        return new LinkedHashMap<>(Output.quads);
    }

    static int glow(ExampleHost host) {
        return frame(host).getOrDefault("lightning", 0);
    }
}
