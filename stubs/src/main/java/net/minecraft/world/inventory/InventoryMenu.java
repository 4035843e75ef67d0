// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: the player's own inventory screen.
package net.minecraft.world.inventory;

public class InventoryMenu {
    /** broadcastChanges: the server sends changed slots to the client; the host copies stacks every tick anyway. */
    public void m_38946_() {
    }
}
