/*
 * Tracks each online player's AFK status and shows it by moving AFK players into a gray scoreboard
 * team. onServerStarted must run first, because every appearance helper returns early until it has
 * set the team and the server reference. Each tick, tick compares every player's block position.
 * Five minutes in one block starts automatic AFK, and any block change ends automatic or manual
 * AFK. Staff AFK saves position and game mode, switches to spectator, and shows other players the
 * saved game mode. restoreStaffState undoes this, and previousTeams gives back the team a player
 * had before going AFK.
 */
package dev.dravevo;

import dev.dravevo.mixin.ClientboundPlayerInfoUpdatePacketAccessor;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.TeamColor;

public final class AfkManager {
    private static final String AFK_TEAM_NAME = "dravevo_afk";
    /**
     * 5 * 60 * 1,000,000,000 = 300,000,000,000 ns, which is five minutes; the long literals keep
     * the product from overflowing int.
     */
    private static final long AUTO_AFK_DELAY_NANOS = 5L * 60L * 1_000_000_000L;
    /**
     * Scoreboard names of players currently shown as AFK; static so the static isAppearanceLocked
     * queries can answer without an AfkManager instance.
     */
    private static final Set<String> APPEARANCE_LOCKED_PLAYERS = ConcurrentHashMap.newKeySet();

    /**
     * Keyed by UUID; tick creates a NORMAL entry for any online player missing one.
     */
    private final Map<UUID, PlayerState> playerStates = new HashMap<>();
    /**
     * Holds an entry only while a player is in staff AFK, giving where and in which game mode to
     * put them back; refreshStaffTabListFor also uses it to find staff AFK players.
     */
    private final Map<UUID, StaffReturnState> staffReturnStates = new HashMap<>();
    /**
     * Keyed by scoreboard name; the value is null when the player had no team, and restoring a
     * null value adds them to nothing.
     */
    private final Map<String, PlayerTeam> previousTeams = new HashMap<>();
    private PlayerTeam afkTeam;
    /**
     * Null before onServerStarted and after onServerStopping; the helpers that need it return
     * early while it is null.
     */
    private MinecraftServer server;

    public void onServerStarted(MinecraftServer server) {
        this.server = server;
        APPEARANCE_LOCKED_PLAYERS.clear();

        Scoreboard scoreboard = server.getScoreboard();
        // Reuses a team of this name if the scoreboard already has one instead of adding another.
        afkTeam = scoreboard.getPlayerTeam(AFK_TEAM_NAME);
        if (afkTeam == null) {
            afkTeam = scoreboard.addPlayerTeam(AFK_TEAM_NAME);
        }

        afkTeam.setColor(Optional.of(TeamColor.GRAY));
        // Copies the members to an array first because each removal changes the team's member
        // collection; emptying it means nobody starts out marked AFK.
        for (String playerName : afkTeam.getPlayers().toArray(String[]::new)) {
            scoreboard.removePlayerFromTeam(playerName, afkTeam);
        }
    }

    public void onServerStopping(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Staff must be teleported back and given their game mode before the maps are cleared,
            // or their saved return state would be lost.
            restoreStaffState(player);
        }

        playerStates.clear();
        staffReturnStates.clear();
        APPEARANCE_LOCKED_PLAYERS.clear();
        // Removes everyone from the AFK team and gives each their saved previous team.
        clearAfkTeam(server.getScoreboard());
        this.server = null;
    }

    public void trackPlayer(ServerPlayer player) {
        // A joining player starts out not AFK, so any lock or AFK team membership left under the
        // same name is dropped before a fresh NORMAL state at their current block is stored.
        APPEARANCE_LOCKED_PLAYERS.remove(player.getScoreboardName());
        removeAfkAppearance(player);
        playerStates.put(player.getUUID(), PlayerState.normal(player));
        // Sends the new viewer the masked game mode of every staff AFK player already online.
        refreshStaffTabListFor(player);
    }

    public void untrackPlayer(ServerPlayer player) {
        // Restores staff first, so the player leaves at their saved position and game mode rather
        // than in spectator at the AFK spot.
        restoreStaffState(player);
        playerStates.remove(player.getUUID());
        APPEARANCE_LOCKED_PLAYERS.remove(player.getScoreboardName());
        removeAfkAppearance(player);
    }

    public static boolean isAppearanceLocked(String playerName) {
        return APPEARANCE_LOCKED_PLAYERS.contains(playerName);
    }

    public static boolean isAfkTeam(PlayerTeam team) {
        return AFK_TEAM_NAME.equals(team.getName());
    }

    public static boolean isAppearanceLocked(ServerPlayer player) {
        return isAppearanceLocked(player.getScoreboardName());
    }

    public void tick(MinecraftServer server) {
        // One timestamp is shared by every player checked in this tick.
        long now = System.nanoTime();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID playerId = player.getUUID();
            PlayerState state = playerStates.get(playerId);
            if (state == null) {
                state = PlayerState.normal(player);
                playerStates.put(playerId, state);
            }

            // Positions are compared as block coordinates, so moving from x 10.2 to 10.9 stays in
            // block 10 and does not count as moving.
            if (!state.isAt(player)) {
                // Stores the new block and restarts the timer while keeping the mode, so a STAFF
                // player flying as a spectator stays in STAFF.
                playerStates.put(playerId, state.movedTo(player, now));
                if (state.mode().cancelsWhenMoving()) {
                    // AUTO and MANUAL end here; setNormal replaces the state just stored with a
                    // NORMAL one.
                    setNormal(player);
                }

                continue;
            }

            // Only NORMAL players become AFK automatically. The timer counts from when they
            // entered the current block or were last set normal, so the first tick after
            // 300,000,000,000 ns in one block switches them.
            if (state.mode() == AfkMode.NORMAL && now - state.lastBlockChangeNanos() >= AUTO_AFK_DELAY_NANOS) {
                setAutoAfk(player, state);
            }
        }
    }

    public void setManualAfk(ServerPlayer player) {
        // Leaving staff AFK first puts the player back before the manual state is taken at that
        // restored position.
        restoreStaffState(player);
        playerStates.put(player.getUUID(), PlayerState.manual(player));
        addAfkAppearance(player);
    }

    /**
     * Returns true when staff AFK was switched on and false when switched off, so the caller can
     * pick its message.
     */
    public boolean toggleStaffAfk(ServerPlayer player) {
        PlayerState previousState = playerStates.get(player.getUUID());
        if (previousState != null && previousState.mode() == AfkMode.STAFF) {
            restoreStaffState(player);
            setNormal(player);
            return false;
        }

        // Captured before the switch to spectator, so it records the game mode to show others and
        // to restore later.
        staffReturnStates.put(player.getUUID(), StaffReturnState.capture(player));
        playerStates.put(player.getUUID(), PlayerState.staff(player));
        player.setGameMode(GameType.SPECTATOR);
        // Other players are sent the saved game mode, so their tab list keeps showing it while the
        // server has the player in spectator.
        updateStaffTabListGameMode(player, staffReturnStates.get(player.getUUID()).gameMode());
        addAfkAppearance(player);
        return true;
    }

    private void setAutoAfk(ServerPlayer player, PlayerState state) {
        // Keeps the stored block and timestamp and changes only the mode.
        playerStates.put(player.getUUID(), state.withMode(AfkMode.AUTO));
        addAfkAppearance(player);
        player.sendSystemMessage(Component.literal("You are now AFK \ue33c").withStyle(ChatFormatting.AQUA));
    }

    private void setNormal(ServerPlayer player) {
        playerStates.put(player.getUUID(), PlayerState.normal(player));
        removeAfkAppearance(player);
    }

    private void restoreStaffState(ServerPlayer player) {
        StaffReturnState returnState = staffReturnStates.remove(player.getUUID());
        if (returnState == null) {
            return;
        }

        // An empty relative-movement set makes the coordinates absolute, returning the player to
        // the exact saved level, position and rotation.
        player.teleportTo(returnState.level(), returnState.x(), returnState.y(), returnState.z(), Set.of(), returnState.yaw(), returnState.pitch(), false);
        player.setGameMode(returnState.gameMode());
    }

    private void updateStaffTabListGameMode(ServerPlayer staff, GameType visibleGameMode) {
        if (server == null) {
            return;
        }

        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            sendTabListGameMode(viewer, staff, visibleGameMode);
        }
    }

    private static void sendTabListGameMode(ServerPlayer viewer, ServerPlayer staff, GameType visibleGameMode) {
        // The staff player's own client is left with the real spectator game mode.
        if (viewer == staff) {
            return;
        }

        // Builds a normal game-mode update for the staff player, then replaces its single entry
        // with a copy that differs only in game mode, written back through the mixin accessor.
        ClientboundPlayerInfoUpdatePacket sourcePacket = new ClientboundPlayerInfoUpdatePacket(
            ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE,
            staff
        );
        ClientboundPlayerInfoUpdatePacket.Entry sourceEntry = sourcePacket.entries().get(0);
        ClientboundPlayerInfoUpdatePacket.Entry visibleEntry = new ClientboundPlayerInfoUpdatePacket.Entry(
            sourceEntry.profileId(),
            sourceEntry.profile(),
            sourceEntry.listed(),
            sourceEntry.latency(),
            visibleGameMode,
            sourceEntry.displayName(),
            sourceEntry.showHat(),
            sourceEntry.listOrder(),
            sourceEntry.chatSession()
        );
        ((ClientboundPlayerInfoUpdatePacketAccessor) sourcePacket).dravevo$setEntries(List.of(visibleEntry));

        // Sent only to this viewer rather than broadcast.
        viewer.connection.send(sourcePacket);
    }

    /**
     * Called for a joining viewer; staffReturnStates holds exactly the players in staff AFK, so
     * each of them gets its masked game mode sent.
     */
    private void refreshStaffTabListFor(ServerPlayer viewer) {
        if (server == null) {
            return;
        }

        for (ServerPlayer staff : server.getPlayerList().getPlayers()) {
            StaffReturnState returnState = staffReturnStates.get(staff.getUUID());
            if (returnState != null) {
                sendTabListGameMode(viewer, staff, returnState.gameMode());
            }
        }
    }

    private void addAfkAppearance(ServerPlayer player) {
        if (afkTeam == null) {
            return;
        }

        if (server == null) {
            return;
        }

        APPEARANCE_LOCKED_PLAYERS.add(player.getScoreboardName());
        Scoreboard scoreboard = server.getScoreboard();
        // Saves the current team only when the player is not yet in the AFK team, so a repeat call
        // for an AFK player does not overwrite the saved team with the AFK team itself.
        if (scoreboard.getPlayersTeam(player.getScoreboardName()) != afkTeam) {
            previousTeams.put(player.getScoreboardName(), scoreboard.getPlayersTeam(player.getScoreboardName()));
            scoreboard.addPlayerToTeam(player.getScoreboardName(), afkTeam);
        }
        // Sends the updated tab entry so every client redraws the player's name.
        refreshAfkPlayerInfo(player);
    }

    private void removeAfkAppearance(ServerPlayer player) {
        if (afkTeam == null || server == null) {
            return;
        }

        APPEARANCE_LOCKED_PLAYERS.remove(player.getScoreboardName());
        Scoreboard scoreboard = server.getScoreboard();
        PlayerTeam currentTeam = scoreboard.getPlayersTeam(player.getScoreboardName());
        // Only a player actually in the AFK team is removed and given back their old team; a
        // player whose team changed meanwhile keeps it.
        if (currentTeam == afkTeam) {
            scoreboard.removePlayerFromTeam(player.getScoreboardName(), afkTeam);
            restorePreviousTeam(scoreboard, player.getScoreboardName());
        }

        refreshAfkPlayerInfo(player);
    }

    private void refreshAfkPlayerInfo(ServerPlayer player) {
        if (server == null || player.connection == null) {
            return;
        }

        // Sends every online player a display-name and listed update for this one player.
        server.getPlayerList().broadcastAll(new ClientboundPlayerInfoUpdatePacket(
            EnumSet.of(
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED
            ),
            List.of(player)
        ));
    }

    private void clearAfkTeam(Scoreboard scoreboard) {
        if (afkTeam == null) {
            return;
        }

        // Copies to an array because each removal changes the team's member collection.
        for (String playerName : afkTeam.getPlayers().toArray(String[]::new)) {
            scoreboard.removePlayerFromTeam(playerName, afkTeam);
            restorePreviousTeam(scoreboard, playerName);
        }
    }

    private void restorePreviousTeam(Scoreboard scoreboard, String playerName) {
        // Removing the entry means a later AFK period records a fresh previous team.
        PlayerTeam previousTeam = previousTeams.remove(playerName);
        if (previousTeam != null) {
            scoreboard.addPlayerToTeam(playerName, previousTeam);
        }
    }

    /**
     * cancelsWhenMoving is true only for AUTO and MANUAL, the modes that tick ends when the player
     * changes block.
     */
    private enum AfkMode {
        NORMAL(false),
        AUTO(true),
        MANUAL(true),
        STAFF(false);

        private final boolean cancelsWhenMoving;

        AfkMode(boolean cancelsWhenMoving) {
            this.cancelsWhenMoving = cancelsWhenMoving;
        }

        boolean cancelsWhenMoving() {
            return this.cancelsWhenMoving;
        }
    }

    /**
     * Immutable snapshot of a player's block position, when they entered that block, and their AFK
     * mode; tick replaces it rather than changing it.
     */
    private record PlayerState(int blockX, int blockY, int blockZ, long lastBlockChangeNanos, AfkMode mode) {
        static PlayerState normal(ServerPlayer player) {
            return fromPlayer(player, System.nanoTime(), AfkMode.NORMAL);
        }

        static PlayerState manual(ServerPlayer player) {
            return fromPlayer(player, System.nanoTime(), AfkMode.MANUAL);
        }

        static PlayerState staff(ServerPlayer player) {
            return fromPlayer(player, System.nanoTime(), AfkMode.STAFF);
        }

        private static PlayerState fromPlayer(ServerPlayer player, long now, AfkMode mode) {
            return new PlayerState(
                player.getBlockX(),
                player.getBlockY(),
                player.getBlockZ(),
                now,
                mode
            );
        }

        boolean isAt(ServerPlayer player) {
            return this.blockX == player.getBlockX()
                && this.blockY == player.getBlockY()
                && this.blockZ == player.getBlockZ();
        }

        PlayerState movedTo(ServerPlayer player, long now) {
            return fromPlayer(player, now, this.mode);
        }

        PlayerState withMode(AfkMode newMode) {
            return new PlayerState(this.blockX, this.blockY, this.blockZ, this.lastBlockChangeNanos, newMode);
        }
    }

    /**
     * Everything restoreStaffState needs to put a staff player back: level, exact coordinates,
     * rotation and game mode.
     */
    private record StaffReturnState(
        ServerLevel level,
        double x,
        double y,
        double z,
        float yaw,
        float pitch,
        GameType gameMode
    ) {
        static StaffReturnState capture(ServerPlayer player) {
            return new StaffReturnState(
                player.level(),
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot(),
                player.gameMode()
            );
        }
    }
}
