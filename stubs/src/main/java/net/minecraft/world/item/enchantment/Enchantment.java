// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment: an enchantment, by id.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    private final String id;

    public Enchantment(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
