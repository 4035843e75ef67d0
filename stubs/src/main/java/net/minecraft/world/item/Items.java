// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items the mod and the host use, registered as minecraft:<name>.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    /** ARROW. */
    public static final Item f_42412_ = register("arrow", new ArrowItem(new Item.Properties()));
    public static final Item BEEF = register("beef", new Item(new Item.Properties().food()));
    public static final Item BREAD = register("bread", new Item(new Item.Properties().food()));

    private static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }

    /** Registers the vanilla items above, once, by loading this class. */
    public static void bootstrap() {
    }
}
