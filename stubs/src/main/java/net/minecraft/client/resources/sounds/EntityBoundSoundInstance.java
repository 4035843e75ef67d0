// Stand-in for Minecraft's net.minecraft.client.resources.sounds.EntityBoundSoundInstance: a sound that follows an entity.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

public class EntityBoundSoundInstance implements SoundInstance {
    private final SoundEvent sound;

    /**
     * Keeps only the sound; Minecraft's class also follows the entity.
     */
    public EntityBoundSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, Entity entity, long seed) {
        this.sound = sound;
    }

    @Override
    public SoundEvent sound() {
        return sound;
    }
}
