package com.example.mymod.appearance;

/**
 * One choice a slot can hold. The id is what the weapon's appearance resolver reads from the stack.
 */
public record AppearanceOption(String id, AppearanceRarity rarity, String nameKey) {
}
