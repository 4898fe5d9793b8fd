// Stand-in for Minecraft.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

public final class PlayerTeam {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Optional<TeamColor> color = Optional.empty();

    PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Set<String> getPlayers() {
        return players;
    }

    public Optional<TeamColor> getColor() {
        return color;
    }

    public void setColor(Optional<TeamColor> color) {
        this.color = color;
    }
}
