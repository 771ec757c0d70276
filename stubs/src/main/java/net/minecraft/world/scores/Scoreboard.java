// Stand-in for Minecraft's scoreboard (not rebuilt here): objective and team names, none until added.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Scoreboard {
    private final Set<String> objectives = new LinkedHashSet<>();
    private final Set<String> teams = new LinkedHashSet<>();

    public Collection<String> getObjectiveNames() {
        return objectives;
    }

    public Collection<String> getTeamNames() {
        return teams;
    }
}
