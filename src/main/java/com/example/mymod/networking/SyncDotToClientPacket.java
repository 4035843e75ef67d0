/*
 * Carries HUD values (a dot value, rage stacks, a rage reduction and a HUD style) from the server
 * to the client, where handle queues OchokochiHudRenderer.setClientHudData on the main thread.
 */
package com.example.mymod.networking;

import com.example.mymod.HUD.OchokochiHudRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncDotToClientPacket {
    private final int dotValue;
    private final int rageStacks;
    private final float rageReduction;
    private final int hudStyle;

    /**
     * The three-argument form sends HUD style 0.
     */
    public SyncDotToClientPacket(int dotValue, int rageStacks, float rageReduction) {
        this(dotValue, rageStacks, rageReduction, 0);
    }

    public SyncDotToClientPacket(int dotValue, int rageStacks, float rageReduction, int hudStyle) {
        this.dotValue = dotValue;
        this.rageStacks = rageStacks;
        this.rageReduction = rageReduction;
        this.hudStyle = hudStyle;
    }

    /**
     * Reads four fixed-width fields, int, int, float, int, in the order toBytes writes them, so
     * both sides must keep that order.
     */
    public SyncDotToClientPacket(FriendlyByteBuf buf) {
        this.dotValue = buf.readInt();
        this.rageStacks = buf.readInt();
        this.rageReduction = buf.readFloat();
        this.hudStyle = buf.readInt();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(dotValue);
        buf.writeInt(rageStacks);
        buf.writeFloat(rageReduction);
        buf.writeInt(hudStyle);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // Esta lógica roda no cliente e chama o método para atualizar os dados do HUD.
            OchokochiHudRenderer.setClientHudData(dotValue, rageStacks, rageReduction, hudStyle);
        });
        return true;
    }
}
