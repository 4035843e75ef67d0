/*
 * Describes one Ying Jie ascension strike for the client to draw, as a type, start and end points,
 * colour, seed, style profile and duration. toBytes and the buffer constructor use the same field
 * order, with each Vec3 written as its three doubles. handle queues
 * ClientYingJieAscensionState.addStrike on the client's main thread.
 */
package com.example.mymod.networking;

import com.example.mymod.YingJie.ascension.client.ClientYingJieAscensionState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: one short Ying Jie ascension strike from start to end, drawn for duration
 * ticks. color is 0xRRGGBB and appearanceProfile the style number.
 */
public record YingJieAscensionVisualPacket(Type type, Vec3 start, Vec3 end, int color, long seed,
                                           int appearanceProfile, int duration) {
    /**
     * Both ends decode this field with Type.class, so the client and the server must share this
     * exact list of constants.
     */
    public enum Type {
        DOMAIN_FORMED,
        SPEAR_IMPACT,
        TRIBULATION,
        DIRECT,
        CLOUD_RAIN,
        RETURN_TO_TRUTH,
        TRAVERSE_DASH,
        SPEAR_UPROOT
    }

    /**
     * Read order matches toBytes: type, start, end, colour, seed, profile, duration.
     */
    public YingJieAscensionVisualPacket(FriendlyByteBuf buffer) {
        // Each Vec3 is rebuilt from three doubles in the order toBytes writes its components, and
        // all of start comes before end.
        this(buffer.m_130066_(Type.class),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                buffer.readInt(), buffer.readLong(), buffer.m_130242_(), buffer.m_130242_());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130068_(type);
        buffer.writeDouble(start.f_82479_);
        buffer.writeDouble(start.f_82480_);
        buffer.writeDouble(start.f_82481_);
        buffer.writeDouble(end.f_82479_);
        buffer.writeDouble(end.f_82480_);
        buffer.writeDouble(end.f_82481_);
        // The colour uses a fixed-width int write, which matches the readInt in the constructor,
        // rather than the variable-width write used for profile and duration.
        buffer.writeInt(color);
        buffer.writeLong(seed);
        buffer.m_130130_(appearanceProfile);
        buffer.m_130130_(duration);
    }

    /**
     * Runs on the client only, after being queued onto the main thread, so the strike is added
     * from the render thread and not from the network thread.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientYingJieAscensionState.addStrike(this)));
        context.setPacketHandled(true);
        return true;
    }
}
