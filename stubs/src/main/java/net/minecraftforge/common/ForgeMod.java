// Stand-in for Forge's net.minecraftforge.common.ForgeMod: the attributes Forge adds.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    /**
     * Present from the start here, while Forge fills it at registration.
     */
    public static final RegistryObject<Attribute> ENTITY_GRAVITY = RegistryObject.of(new ResourceLocation("forge", "entity_gravity"),
            new Attribute(0.08, -8.0, 8.0));
    public static final RegistryObject<Attribute> STEP_HEIGHT_ADDITION = RegistryObject.of(new ResourceLocation("forge", "step_height_addition"),
            new Attribute(0.0, -512.0, 512.0));
}
