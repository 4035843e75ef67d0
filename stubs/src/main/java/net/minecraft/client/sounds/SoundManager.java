// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: a sound played is recorded in host.Output and
// counts as playing until it is stopped.
package net.minecraft.client.sounds;

import host.Output;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    /** play(sound). */
    public void m_120367_(SoundInstance sound) {
        playing.add(sound);
        Output.sounds.add(sound.sound().toString());
    }

    /** stop(sound). */
    public void m_120399_(SoundInstance sound) {
        playing.remove(sound);
    }

    /** Host-facing: the sounds played and not stopped. */
    public List<SoundInstance> playing() {
        return List.copyOf(playing);
    }
}
