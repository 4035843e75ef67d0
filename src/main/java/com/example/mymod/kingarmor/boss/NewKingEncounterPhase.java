package com.example.mymod.kingarmor.boss;

/** The stages of a New King encounter. It opens on the unsteady throne; at half health the king fights alone. */
public enum NewKingEncounterPhase {
    THRONE_UNSTEADY(true),
    LONE_KING(true);

    private final boolean combatActive;

    NewKingEncounterPhase(boolean combatActive) {
        this.combatActive = combatActive;
    }

    public boolean isCombatActive() {
        return combatActive;
    }
}
