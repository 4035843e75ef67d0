// Stand-in for Minecraft's net.minecraft.world.item.BowItem: a drawn item whose power grows with the time held.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }

    /** getPowerForTime: the draw's power from the ticks held, rising to 1 at 20 ticks. */
    public static float m_40661_(int ticks) {
        float seconds = ticks / 20.0F;
        float power = (seconds * seconds + seconds * 2.0F) / 3.0F;
        return Math.min(power, 1.0F);
    }

    /** getUseDuration: a bow can be held drawn for an hour. */
    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }
}
