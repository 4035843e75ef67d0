package com.example.mymod;

import com.example.mymod.networking.ModMessages;
import com.example.mymod.tianshu.TianshuEdictSwordItem;

import net.minecraft.world.item.Item;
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
    public static final String MOD_ID = "fantasyweapons";

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);

    /** Boots, worn in the FEET slot. */
    public static final RegistryObject<Item> YUKONG_BOOTS = ITEMS.register("yukong_boots",
            () -> new Item(new Item.Properties().stacksTo(1)));
    public static final RegistryObject<Item> Ochokochi = ITEMS.register("ochokochi",
            () -> new Item(new Item.Properties().stacksTo(1)));
    public static final RegistryObject<Item> SUPER_LIGHT = ITEMS.register("super_light",
            () -> new Item(new Item.Properties().stacksTo(1)));
    public static final RegistryObject<Item> TIANSHU_EDICT_SWORD = ITEMS.register("tianshu_edict_sword",
            () -> new TianshuEdictSwordItem(new Item.Properties().stacksTo(1)));
    public static final RegistryObject<Item> VICTORY = ITEMS.register("victory",
            () -> new Item(new Item.Properties().stacksTo(1)));
    public static final RegistryObject<Item> YING_JIE = ITEMS.register("ying_jie",
            () -> new Item(new Item.Properties().stacksTo(1)));

    public MyMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ITEMS.register(modEventBus);
        modEventBus.register(this);
    }

    @SubscribeEvent
    public void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(ModMessages::register);
    }
}
