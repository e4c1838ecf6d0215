/*
 * Remembers which players are in selection mode, in which right-clicking a villager without the
 * editor tool opens its main menu. The command switches the mode and VillagerSelectListener reads
 * it; both share the one instance the plugin builds. Nothing is saved, so the mode ends with the
 * plugin.
 */
package com.telrero.villagertradeeditor.session;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class SelectionManager {

    private final Set<UUID> selecting = new HashSet<>();

    public boolean isSelecting(UUID playerId) {
        return selecting.contains(playerId);
    }

    /**
     * Turns the mode off for a player who has it on and on for one who has not; returns true when
     * it is now on.
     */
    public boolean toggle(UUID playerId) {
        if (selecting.remove(playerId)) {
            return false;
        }
        selecting.add(playerId);
        return true;
    }

    public void disable(UUID playerId) {
        selecting.remove(playerId);
    }

    public void clear() {
        selecting.clear();
    }
}
