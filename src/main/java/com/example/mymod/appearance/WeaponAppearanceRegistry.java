package com.example.mymod.appearance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The appearance definitions of the weapons that have an appearance resolver, by item id. Each slot
 * holds what one resolver member reads (the slot numbers are the resolvers' own), and its options
 * are the ids those readers switch on. An option is MING unless its reader names a higher tier.
 * Where a resolver reads fewer than five things, the remaining slots are reserved: fixed, with no
 * option.
 */
public final class WeaponAppearanceRegistry {
    private static final String FAMILIES_SUPERLIGHT = "star_string golden_crow purple_polaris imperial_chariot";
    private static final String FAMILIES_YING_JIE = "cultivator arcanist stargazer white_jade_capital shangqing";
    private static final AppearanceSlotDefinition RESERVED =
            new AppearanceSlotDefinition("reserved", "appearance.fantasyweapons.slot.reserved", false, List.of());

    private static final Map<String, WeaponAppearanceDefinition> DEFINITIONS = Map.of(
            "fantasyweapons:victory", weapon("victory",
                    slot("victory", "core_tint", true, "court_gold ivory_gold sun_gold crown_gold royal eclipse blood_sun"),
                    slot("victory", "blade_trace", true, "level_sever heavy_edge judgment_arc judgment_light heaven_sunder"
                            + " divine_judgment sun_splitter holy_judgment immaculate"),
                    // The flowing-light renderer draws each style only in its own tier.
                    slot("victory", "flowing_light", true, "afterglow quiet_breath gold_dust",
                            "holy_fire laurel_rain triumphal_song", "myriad_victory royal_procession"),
                    slot("victory", "triumphal_instrument", true,
                            "laurel royal_banner holy_fire war_tally victory_stele campaign_line"),
                    slot("victory", "divine_aspect", true, "eclipse blood_sun sun_wheel court_afterlight victor_mark"
                            + " battle_oath coronation royal_authority")),
            "fantasyweapons:super_light", weapon("super_light",
                    family("super_light", "scanner", FAMILIES_SUPERLIGHT),
                    family("super_light", "mark", FAMILIES_SUPERLIGHT),
                    family("super_light", "trace", FAMILIES_SUPERLIGHT),
                    family("super_light", "passage", FAMILIES_SUPERLIGHT),
                    RESERVED),
            "fantasyweapons:ochokochi", weapon("ochokochi",
                    slot("ochokochi", "hud", true, "hunting_scar blood_pact beast_rite"),
                    slot("ochokochi", "shockwave", true, "dust_ring ragefire thunder_rift flower_lord buried_mountain"),
                    slot("ochokochi", "breath", true, "barren_dust ghost_breath war_smoke thunder_mane"),
                    // A single aspect: once unlocked there is nothing to reforge it into.
                    slot("ochokochi", "divine_aspect", false, "beast_god"),
                    RESERVED),
            // Slots 1..5 of the Ying Jie drawers' sigil tables are slots 0..4 here.
            "fantasyweapons:ying_jie", weapon("ying_jie",
                    family("ying_jie", "martial", FAMILIES_YING_JIE),
                    RESERVED,
                    RESERVED,
                    family("ying_jie", "qi", FAMILIES_YING_JIE),
                    family("ying_jie", "daluo", FAMILIES_YING_JIE)));

    private WeaponAppearanceRegistry() {
    }

    public static Optional<WeaponAppearanceDefinition> get(final String entryId) {
        return Optional.ofNullable(DEFINITIONS.get(entryId));
    }

    private static WeaponAppearanceDefinition weapon(final String weapon, final AppearanceSlotDefinition... slots) {
        return new WeaponAppearanceDefinition("fantasyweapons:" + weapon, "appearance.fantasyweapons." + weapon + ".title",
                List.of(slots));
    }

    /**
     * tiers[0] lists the MING option ids, tiers[1] the YAO ones and tiers[2] the JI ones, each
     * separated by spaces. The slot is named appearance.fantasyweapons.WEAPON.SLOT and each option
     * that key followed by .OPTION.
     */
    private static AppearanceSlotDefinition slot(final String weapon, final String slot, final boolean reforgeable,
            final String... tiers) {
        return slot(weapon, slot, slot, reforgeable, tiers);
    }

    /** A slot choosing one of the weapon's style families, named appearance.fantasyweapons.WEAPON.family.OPTION. */
    private static AppearanceSlotDefinition family(final String weapon, final String slot, final String families) {
        return slot(weapon, slot, "family", true, families);
    }

    private static AppearanceSlotDefinition slot(final String weapon, final String slot, final String optionGroup,
            final boolean reforgeable, final String... tiers) {
        String prefix = "appearance.fantasyweapons." + weapon + ".";
        List<AppearanceOption> options = new ArrayList<>();
        for (int tier = 0; tier < tiers.length; tier++) {
            for (String id : tiers[tier].split(" ")) {
                options.add(new AppearanceOption(id, AppearanceRarity.values()[tier], prefix + optionGroup + "." + id));
            }
        }
        return new AppearanceSlotDefinition(slot, prefix + slot, reforgeable, List.copyOf(options));
    }
}
