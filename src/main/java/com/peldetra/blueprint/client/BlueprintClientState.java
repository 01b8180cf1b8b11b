/*
 * Holds the local player's profession data on the client in static fields, which the key handler
 * and the profession screens read. setProfessionState replaces all of it at once, and
 * clearChosenProfession resets it to the no-profession state. hasChosenProfession is what decides
 * which screen the K key opens.
 */
package com.peldetra.blueprint.client;

import com.peldetra.blueprint.player.ProfessionManager;
import com.peldetra.blueprint.player.ProfessionStatManager;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BlueprintClientState {
    private static ProfessionManager.Profession chosenProfession;
    private static int professionLevel;
    private static int unspentPoints;
    private static final Map<String, Integer> allocatedStats = new LinkedHashMap<>();

    private BlueprintClientState() {
    }

    public static ProfessionManager.Profession getChosenProfession() {
        return chosenProfession;
    }

    public static boolean hasChosenProfession() {
        return chosenProfession != null;
    }

    public static void setChosenProfession(ProfessionManager.Profession profession) {
        chosenProfession = profession;
    }

    public static int getProfessionLevel() {
        return professionLevel;
    }

    public static int getUnspentPoints() {
        return unspentPoints;
    }

    public static int getAllocatedStat(ProfessionStatManager.ProfessionStat stat) {
        return allocatedStats.getOrDefault(stat.id(), 0);
    }

    public static Map<String, Integer> getAllocatedStats() {
        // Returns the live map, so a caller that changes it changes the stored state.
        return allocatedStats;
    }

    public static void setProfessionState(ProfessionManager.Profession profession, int level, int points, Map<String, Integer> stats) {
        chosenProfession = profession;
        // A negative level or point count is stored as 0, so the screens never show values below
        // zero.
        professionLevel = Math.max(0, level);
        unspentPoints = Math.max(0, points);
        // Clearing first drops any stats missing from the new map. A null map makes putAll throw
        // after the other fields have already been set.
        allocatedStats.clear();
        allocatedStats.putAll(stats);
    }

    public static void clearChosenProfession() {
        chosenProfession = null;
        professionLevel = 0;
        unspentPoints = 0;
        allocatedStats.clear();
    }
}
