package com.example.mymod.YingJie;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class YingJieHelper {
    /**
     * The dao-body layers a Ying Jie stack holds, an int in its tag.
     */
    public static final String DAO_BODY_LAYERS_KEY = "fantasyweapons:dao_body_layers";

    private YingJieHelper() {
    }

    /**
     * 0 for a stack with no tag.
     */
    public static int getDaoBodyLayers(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.m_128451_(DAO_BODY_LAYERS_KEY);
    }
}
