// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: the host plans no paths.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    private boolean done = true;

    /** stop. */
    public void m_26573_() {
        done = true;
    }

    public boolean isDone() {
        return done;
    }
}
