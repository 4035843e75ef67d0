package com.example.mymod.appearance;

/**
 * The three tiers of an appearance option, lowest first. JI is the top tier, the one whose misses
 * the per-slot pity count tracks. VictoryFlowingLightRenderer switches over exactly these three.
 */
public enum AppearanceRarity {
    MING("appearance.fantasyweapons.rarity.ming", 0xFFB9D3E6),
    YAO("appearance.fantasyweapons.rarity.yao", 0xFFB98CF2),
    JI("appearance.fantasyweapons.rarity.ji", 0xFFF0C861);

    private final String translationKey;
    private final int color;

    AppearanceRarity(final String translationKey, final int color) {
        this.translationKey = translationKey;
        this.color = color;
    }

    public String translationKey() {
        return translationKey;
    }

    /** The text colour, ARGB, used for the tier's name and option. */
    public int color() {
        return color;
    }
}
