// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: the data-driven registries of a level; here only damage types.
package net.minecraft.core;

import com.google.gson.JsonObject;
import host.Data;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public class RegistryAccess {
    /** The vanilla damage types, as the game's own data defines them. */
    private static final Set<String> VANILLA_DAMAGE = Set.of("generic", "magic", "fall", "player_attack", "mob_attack", "arrow");

    private final Registry<DamageType> damageTypes = new Registry<>(RegistryAccess::loadDamageType);

    /** registryOrThrow. */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        if (key.equals(Registries.f_268580_)) {
            return (Registry<T>) damageTypes;
        }
        throw new IllegalStateException("Missing registry: " + key);
    }

    private static Holder<DamageType> loadDamageType(ResourceKey<DamageType> key) {
        String namespace = key.m_135782_().m_135827_();
        // Path as message id and fixed 0.1 exhaustion, unlike the game's data, where
        // player_attack's id is "player" and fall's exhaustion is 0.
        if (namespace.equals("minecraft") && VANILLA_DAMAGE.contains(key.m_135782_().m_135815_())) {
            return new Holder<>(key, new DamageType(key.m_135782_().m_135815_(), 0.1F));
        }
        JsonObject json = Data.read("damage_type", key.m_135782_());
        if (json == null) {
            return null;
        }
        return new Holder<>(key, new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
    }
}
