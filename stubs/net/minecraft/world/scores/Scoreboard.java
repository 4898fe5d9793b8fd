// Stand-in for Minecraft.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public final class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> playerTeams = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    public PlayerTeam addPlayerTeam(String name) {
        // A reused name returns the existing team, whereas Minecraft's throws
        // IllegalArgumentException.
        return teams.computeIfAbsent(name, PlayerTeam::new);
    }

    public PlayerTeam getPlayersTeam(String player) {
        return playerTeams.get(player);
    }

    public void addPlayerToTeam(String player, PlayerTeam team) {
        PlayerTeam previous = playerTeams.put(player, team);
        if (previous != null) {
            previous.getPlayers().remove(player);
        }
        team.getPlayers().add(player);
    }

    public void removePlayerFromTeam(String player, PlayerTeam team) {
        playerTeams.remove(player, team);
        team.getPlayers().remove(player);
    }
}
