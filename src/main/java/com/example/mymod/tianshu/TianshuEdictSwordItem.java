package com.example.mymod.tianshu;

import net.minecraft.world.item.Item;

/**
 * The Tianshu Edict Sword. Its combat runs through the client's input prediction and the
 * server's visual and state packets; the client checks for this class in the main hand.
 */
public class TianshuEdictSwordItem extends Item {
    public TianshuEdictSwordItem(Properties properties) {
        super(properties);
    }
}
