package com.example.mymod.appearance;

import java.util.List;
import java.util.Optional;

/**
 * One of a weapon's five appearance slots. A slot that is not reforgeable keeps what it has once
 * unlocked; the screen labels it as fixed and gives it no lock.
 */
public record AppearanceSlotDefinition(String id, String nameKey, boolean reforgeable, List<AppearanceOption> options) {

    /** The option with this id; empty for an id the slot does not know, including "". */
    public Optional<AppearanceOption> option(final String optionId) {
        return options.stream().filter(option -> option.id().equals(optionId)).findFirst();
    }
}
