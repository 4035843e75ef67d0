/*
 * Tells the client to play one of several visual effects, chosen by EffectType, using two
 * positions, a direction and a size that each effect reads in its own way. The server builds it
 * through the constructors or static factories; toBytes and the buffer constructor move the enum,
 * nine doubles and a float in a fixed order; handle queues work on the client thread and
 * dispatches to the matching renderer or effect manager. Several effects reuse these slots for
 * integer parameters rather than positions.
 */
package com.example.mymod.networking;

import com.example.mymod.client.ClientEffectManager;
import com.example.mymod.kingarmor.relic.client.MoonRiteVisualRenderer;
import com.example.mymod.kingarmor.relic.client.RelicAccentRenderer;
import com.example.mymod.kingarmor.relic.client.SpiritFoxAmbushRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class PlayEffectPacket {
    private final EffectType type;
    /**
     * For MOON_RITE_SLASH, pos2 carries slash index and tier in its x and y instead of a position.
     */
    private final Vec3 pos1, pos2;
    private final float size; // Pode ser usado para vários efeitos
    private final Vec3 direction; // Pode ser usado para vários efeitos

    public enum EffectType {
        SUPERLIGHT_TELEPORT_IMPACT,
        CHAIN_LIGHTNING,
        SONIC_BOOM,
        JUDGMENTFALL_IMPACT,
        MOON_RITE_SLASH,
        MOON_RITE_CHARGE,
        SPIRIT_FOX_STRIKE
    }

    public PlayEffectPacket(EffectType type, Vec3 pos1, Vec3 pos2, Vec3 direction, float size) {
        this.type = type;
        this.pos1 = pos1;
        this.pos2 = pos2;
        this.size = size;
        this.direction = direction;
    }

    /**
     * Unused vectors default to zero and size to 1.
     */
    public PlayEffectPacket(EffectType type, Vec3 pos1) {
        this(type, pos1, Vec3.f_82478_, Vec3.f_82478_, 1.0f);
    }
     public PlayEffectPacket(EffectType type, Vec3 pos1, Vec3 pos2) {
        this(type, pos1, pos2, Vec3.f_82478_, 1.0f);
    }

    // Métodos estáticos para criar pacote de efeitos específicos com parâmetros
    public static PlayEffectPacket createSonicBoom(Vec3 position, Vec3 direction, float scale) {
        return new PlayEffectPacket(EffectType.SONIC_BOOM, position, Vec3.f_82478_, direction, scale);
    }

    public static PlayEffectPacket createJudgmentfallImpact(Vec3 position, Vec3 forwardDirection) {
        return new PlayEffectPacket(EffectType.JUDGMENTFALL_IMPACT, position, Vec3.f_82478_, forwardDirection, 1.0f);
    }

    public static PlayEffectPacket createMoonRiteSlash(Vec3 position, Vec3 direction, int slashIndex, int tier) {
        // slashIndex and tier travel as doubles in pos2's x and y; handle floors them back to
        // ints.
        return new PlayEffectPacket(EffectType.MOON_RITE_SLASH, position, new Vec3(slashIndex, tier, 0), direction, 1.0f);
    }

    /**
     * Must read in exactly the order toBytes writes: enum, pos1, pos2, direction, then size.
     */
    public PlayEffectPacket(FriendlyByteBuf buf) {
        this.type = buf.m_130066_(EffectType.class);
        this.pos1 = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        this.pos2 = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        this.direction = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        this.size = buf.readFloat();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130068_(type);
        buf.writeDouble(pos1.f_82479_); buf.writeDouble(pos1.f_82480_); buf.writeDouble(pos1.f_82481_);
        buf.writeDouble(pos2.f_82479_); buf.writeDouble(pos2.f_82480_); buf.writeDouble(pos2.f_82481_);
        buf.writeDouble(direction.f_82479_); buf.writeDouble(direction.f_82480_); buf.writeDouble(direction.f_82481_);
        buf.writeFloat(size);
    }

    public boolean handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            switch (type) {
                case SUPERLIGHT_TELEPORT_IMPACT:
                    ClientEffectManager.playTeleportImpact(pos1);
                    break;
                case CHAIN_LIGHTNING:
                    ClientEffectManager.playChainLightning(pos1, pos2);
                    break;
                case SONIC_BOOM:
                    ClientEffectManager.createSonicBoom(pos1, direction, size);
                    break;
                case JUDGMENTFALL_IMPACT:
                    ClientEffectManager.createJudgmentfallImpact(pos1, direction);
                    break;
                case MOON_RITE_SLASH:
                    // Floors pos2's x and y back to slash index and tier; addSlash clamps them
                    // again to 0..2 and 1..3.
                    MoonRiteVisualRenderer.addSlash(pos1, direction, Mth.m_14107_(pos2.f_82479_), Mth.m_14107_(pos2.f_82480_));
                    break;
                case MOON_RITE_CHARGE:
                    // size carries the tier here: 2.7 truncates to 2, and values outside 1..3 are
                    // clamped.
                    RelicAccentRenderer.add(pos1, direction, Mth.m_14045_((int) size, 1, 3), false);
                    break;
                case SPIRIT_FOX_STRIKE:
                    // The x of direction carries an integer parameter and is truncated toward
                    // zero.
                    SpiritFoxAmbushRenderer.add(pos1, pos2, (int) direction.f_82479_);
                    break;
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
