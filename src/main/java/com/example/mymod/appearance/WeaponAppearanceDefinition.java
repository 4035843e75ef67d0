package com.example.mymod.appearance;

import java.util.List;

/**
 * The appearance of one weapon, under its item id (the codex entry id, e.g. "fantasyweapons:victory"):
 * always five slots, 0..4.
 */
public record WeaponAppearanceDefinition(String entryId, String titleKey, List<AppearanceSlotDefinition> slots) {

    public AppearanceSlotDefinition slot(final int index) {
        return slots.get(index);
    }
}
