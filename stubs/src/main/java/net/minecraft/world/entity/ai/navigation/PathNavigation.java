// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: the host plans no paths.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    /** stop: there is no path to stop. */
    public void m_26573_() {
    }
}
