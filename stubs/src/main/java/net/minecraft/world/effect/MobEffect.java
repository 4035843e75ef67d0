// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: an effect kind, by id.
package net.minecraft.world.effect;

public class MobEffect {
    private final String id;
    private final boolean beneficial;

    public MobEffect(String id, boolean beneficial) {
        this.id = id;
        this.beneficial = beneficial;
    }

    public String id() {
        return id;
    }

    public boolean m_19486_() {
        return beneficial;
    }

    @Override
    public String toString() {
        return id;
    }
}
