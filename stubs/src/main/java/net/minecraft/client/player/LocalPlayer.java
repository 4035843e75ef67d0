// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: this client's player, moved by its own input and velocity.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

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
        super.tick();
    }

    /** Jumps from the ground, then moves by the velocity with gravity and drag. */
    @Override
    protected void aiStep() {
        if (!m_6084_()) {
            return;
        }
        if (f_108618_.f_108572_ && m_20096_()) {
            m_20334_(m_20184_().f_82479_, 0.42, m_20184_().f_82481_);
        }
        super.aiStep();
    }

    /** playSound: this client's own player hears its sounds at once, without the server. */
    @Override
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        m_9236_().m_7785_(m_20185_(), m_20186_(), m_20189_(), sound, getSoundSource(), volume, pitch, false);
    }
}
