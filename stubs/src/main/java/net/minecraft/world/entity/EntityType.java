// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: how to make an entity and its size.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * create throws here, the factory being null; the game's player type gives null instead.
     */
    public static final EntityType<Player> PLAYER = new EntityType<>(null, 0.6F, 1.8F);
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>(Zombie::new, 0.6F, 1.95F);

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final EntityType<net.minecraft.world.entity.projectile.AbstractArrow> ARROW =
            new EntityType<>(net.minecraft.world.entity.projectile.AbstractArrow::new, 0.5F, 0.5F);
    /**
     * The game keeps default attributes apart from entity types; here each type holds them, null
     * until set.
     */
    private AttributeSupplier defaultAttributes;

    /** The attribute values a living entity of this type starts with, as EntityAttributeCreationEvent gives them. */
    public AttributeSupplier defaultAttributes() {
        return defaultAttributes;
    }

    public void setDefaultAttributes(AttributeSupplier defaultAttributes) {
        this.defaultAttributes = defaultAttributes;
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * The id is ignored here.
         */
        public EntityType<T> build(String id) {
            return new EntityType<>(factory, width, height);
        }
    }
}
