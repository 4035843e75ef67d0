// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance: a sound the sound manager plays.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    /** Host-facing: the sound event it plays. */
    SoundEvent sound();
}
