// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: this client's player, moved by its own input and velocity.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

public class LocalPlayer extends AbstractClientPlayer {
    /** input. */
    public final Input f_108618_ = new Input();

    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    /** The client tick: the keys are read into the input, then the player moves. */
    @Override
    public void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        f_108618_.f_108572_ = minecraft.f_91066_.f_92089_.m_90857_();
        f_108618_.shiftKeyDown = minecraft.f_91066_.keyShift.m_90857_();
        f_20900_ = f_108618_.f_108566_;
        f_20902_ = f_108618_.f_108567_;
        super.tick();
    }

    /** Walks by the input, jumps from the ground, then moves by the velocity with gravity and drag. */
    @Override
    protected void aiStep() {
        if (!m_6084_()) {
            return;
        }
        Vec3 motion = m_20184_();
        if (f_108618_.f_108572_ && m_20096_()) {
            motion = new Vec3(motion.f_82479_, 0.42, motion.f_82481_);
        }
        float forward = f_20902_, strafe = f_20900_;
        if (forward != 0.0F || strafe != 0.0F) {
            double speed = getAttributeValue(Attributes.MOVEMENT_SPEED) * (m_20096_() ? 1.0 : 0.2);
            double yaw = Math.toRadians(m_146908_());
            double sin = Math.sin(yaw), cos = Math.cos(yaw);
            motion = motion.m_82520_((strafe * cos - forward * sin) * speed, 0.0, (forward * cos + strafe * sin) * speed);
        }
        m_20256_(motion);
        m_6478_(MoverType.SELF, m_20184_());
        motion = m_20184_();
        double gravity = m_20068_() ? 0.0 : getAttributeValue(ForgeMod.ENTITY_GRAVITY.get());
        double friction = m_20096_() ? 0.6 * 0.91 : 0.91;
        m_20334_(motion.f_82479_ * friction, m_20068_() ? motion.f_82480_ * 0.98 : (motion.f_82480_ - gravity) * 0.98, motion.f_82481_ * friction);
    }

    /** playSound: this client's own player hears its sounds at once, without the server. */
    @Override
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        m_9236_().m_7785_(m_20185_(), m_20186_(), m_20189_(), sound, getSoundSource(), volume, pitch, false);
    }
}
