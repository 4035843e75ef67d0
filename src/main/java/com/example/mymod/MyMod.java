/*
 * Entry point of the mod. It declares the items and one boss entity type in deferred registers and
 * hooks them and itself to the mod event bus. It queues network registration during common setup
 * and supplies the boss's attributes. The registry objects hold suppliers that are resolved only
 * when registration fires, so their get() calls must wait until then.
 */
package com.example.mymod;

import com.example.mymod.Ochokochi.ochokochi;
import com.example.mymod.charm.GuardianCharm;
import com.example.mymod.celestial.CelestialDownfallBowItem;
import com.example.mymod.kingarmor.boss.NewKingBossEntity;
import com.example.mymod.networking.ModMessages;
import com.example.mymod.tianshu.TianshuEdictSwordItem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(MyMod.MOD_ID)
public class MyMod {
    /**
     * Namespace for every registry entry and resource key here; it matches the "fantasyweapons"
     * modid in the event subscriber annotations.
     */
    public static final String MOD_ID = "fantasyweapons";

    /**
     * register stores only a supplier; each item is built when the item registry event fires.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);

    /** Boots, worn in the FEET slot. */
    public static final RegistryObject<Item> YUKONG_BOOTS = ITEMS.register("yukong_boots",
            () -> new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS, new Item.Properties().stacksTo(1)));
    public static final RegistryObject<Item> Ochokochi = ITEMS.register("ochokochi",
            () -> new ochokochi(new Item.Properties().stacksTo(1)));
    public static final RegistryObject<Item> SUPER_LIGHT = ITEMS.register("super_light",
            () -> new Item(new Item.Properties().stacksTo(1)));
    public static final RegistryObject<Item> TIANSHU_EDICT_SWORD = ITEMS.register("tianshu_edict_sword",
            () -> new TianshuEdictSwordItem(new Item.Properties().stacksTo(1)));
    public static final RegistryObject<Item> VICTORY = ITEMS.register("victory",
            () -> new Item(new Item.Properties().stacksTo(1)));
    public static final RegistryObject<Item> YING_JIE = ITEMS.register("ying_jie",
            () -> new Item(new Item.Properties().stacksTo(1)));
    public static final RegistryObject<Item> GUARDIAN_CHARM = ITEMS.register("guardian_charm",
            () -> new GuardianCharm(new Item.Properties().stacksTo(1)));
    public static final RegistryObject<Item> CELESTIAL_DOWNFALL_BOW = ITEMS.register("celestial_downfall_bow",
            () -> new CelestialDownfallBowItem(new Item.Properties().durability(384)));
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);
    /**
     * The hitbox is 1.4 blocks wide and 3.2 tall, built under the same id it is registered with.
     */
    public static final RegistryObject<EntityType<NewKingBossEntity>> NEW_KING = ENTITY_TYPES.register("new_king",
            () -> EntityType.Builder.of(NewKingBossEntity::new, MobCategory.MONSTER).sized(1.4F, 3.2F).build("new_king"));

    public MyMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ITEMS.register(modEventBus);
        // Without this, commonSetup and entityAttributes would never run, and the boss would get
        // no attributes.
        modEventBus.register(this);
        ENTITY_TYPES.register(modEventBus);
    }

    @SubscribeEvent
    public void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the network registration on the main thread after the parallel setup
        // stage.
        event.enqueueWork(ModMessages::register);
    }

    @SubscribeEvent
    public void entityAttributes(EntityAttributeCreationEvent event) {
        // Forge requires attributes for each living entity type through this event; NEW_KING.get()
        // is valid here because entity registration has already run.
        event.put(NEW_KING.get(), NewKingBossEntity.createAttributes());
    }
}
