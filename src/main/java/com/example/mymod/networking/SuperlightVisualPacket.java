/*
 * Sends one Superlight visual event, chosen by the type constants, with an owner UUID, a target
 * entity id, two positions, an appearance profile and a seed. The buffer constructor reads fields
 * in the order toBytes writes them: byte type, UUID, varint target, six doubles, varint profile,
 * long seed. handle checks the decoded values on the client thread and forwards them to
 * SuperlightVisualRenderer.accept only on the client.
 */
package com.example.mymod.networking;

import com.example.mymod.Superlight.appearance.SuperlightAppearanceResolver;
import com.example.mymod.Superlight.client.SuperlightVisualRenderer;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SuperlightVisualPacket {
    /**
     * Type codes 0 to 4; handle drops any value outside this range.
     */
    public static final int MARK_SYNC = 0;
    public static final int MARK_CLEAR = 1;
    public static final int CHAIN = 2;
    public static final int TELEPORT = 3;
    public static final int IMPACT = 4;

    private final int type;
    private final UUID ownerId;
    private final int targetId;
    private final Vec3 start;
    private final Vec3 end;
    private final int profile;
    private final long seed;

    public SuperlightVisualPacket(int type, UUID ownerId, int targetId, Vec3 start, Vec3 end, int profile, long seed) {
        this.type = type;
        this.ownerId = ownerId;
        this.targetId = targetId;
        this.start = start;
        this.end = end;
        this.profile = profile;
        this.seed = seed;
    }

    /**
     * type is read as an unsigned byte, so it always decodes to 0..255 before the range check.
     */
    public SuperlightVisualPacket(FriendlyByteBuf buffer) {
        this(buffer.readUnsignedByte(), buffer.m_130259_(), buffer.m_130242_(),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                buffer.m_130242_(), buffer.readLong());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeByte(type);
        buffer.m_130077_(ownerId);
        buffer.m_130130_(targetId);
        buffer.writeDouble(start.f_82479_);
        buffer.writeDouble(start.f_82480_);
        buffer.writeDouble(start.f_82481_);
        buffer.writeDouble(end.f_82479_);
        buffer.writeDouble(end.f_82480_);
        buffer.writeDouble(end.f_82481_);
        buffer.m_130130_(profile);
        buffer.writeLong(seed);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // Stops malformed data before it reaches the renderer: an unknown type, a target id
            // below -1 (-1 itself passes), any NaN or infinite coordinate, or a profile the
            // resolver does not accept.
            if (type < MARK_SYNC || type > IMPACT || targetId < -1 || !finite(start)
                    || !finite(end) || !SuperlightAppearanceResolver.validProfile(profile)) {
                return;
            }
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> SuperlightVisualRenderer.accept(type, ownerId, targetId, start, end, profile, seed));
        });
        context.setPacketHandled(true);
        return true;
    }

    /**
     * True only when none of the three coordinates is NaN or infinite.
     */
    private static boolean finite(Vec3 value) {
        return Double.isFinite(value.f_82479_) && Double.isFinite(value.f_82480_) && Double.isFinite(value.f_82481_);
    }
}
