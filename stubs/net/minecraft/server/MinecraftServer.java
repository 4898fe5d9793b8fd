// Stand-in for Minecraft's dedicated server, run from console lines.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public final class MinecraftServer {
    private final Scoreboard scoreboard = new Scoreboard();
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel level = new ServerLevel();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<String, ServerPlayer> players = new HashMap<>();
    private final Map<ServerPlayer, PermissionLevel> levels = new HashMap<>();
    private final PrintStream out;

    private MinecraftServer(PrintStream out) {
        this.out = out;
    }

    public static void run(BufferedReader in, PrintStream out) throws IOException, InterruptedException {
        MinecraftServer server = new MinecraftServer(out);
        // Passes null registry access and environment, where Fabric supplies real values.
        CommandRegistrationCallback.EVENT.invoke(callback -> callback.register(server.dispatcher, null, null));
        ServerLifecycleEvents.SERVER_STARTED.invoke(listener -> listener.accept(server));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            server.handle(line);
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoke(listener -> listener.accept(server));
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    private void handle(String line) throws InterruptedException {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "leave" -> leave(players.get(words[1]));
            case "move" -> players.get(words[1]).teleportTo(level, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                Double.parseDouble(words[4]), Set.of(), 0, 0, false);
            case "team" -> scoreboard.addPlayerToTeam(words[1], scoreboard.addPlayerTeam(words[2]));
            case "wait" -> tick(Long.parseLong(words[1]));
            case "list" -> playerList.getPlayers().forEach(this::list);
            default -> command(players.get(words[0]), line.substring(line.indexOf('/') + 1));
        }
    }

    private void join(String name, boolean op) {
        // Entries stay after leave, so a rejoin reuses the same ServerPlayer with its position and
        // game mode, whereas Minecraft creates a new player object on each login.
        ServerPlayer player = players.computeIfAbsent(name, newName -> new ServerPlayer(this, level, newName));
        levels.put(player, op ? PermissionLevel.GAMEMASTERS : PermissionLevel.ALL);
        player.connection = new ServerGamePacketListenerImpl(player, out);
        playerList.getPlayers().add(player);
        // Passes null for the packet sender, which Fabric supplies.
        ServerPlayConnectionEvents.JOIN.invoke(listener -> listener.onPlayReady(player.connection, null, this));
    }

    private void leave(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoke(listener -> listener.accept(player.connection, this));
        playerList.getPlayers().remove(player);
    }

    private void tick(long seconds) throws InterruptedException {
        // Sleeps real seconds and then fires one tick, whereas Minecraft ticks twenty times a
        // second.
        Thread.sleep(seconds * 1000);
        ServerTickEvents.END_SERVER_TICK.invoke(listener -> listener.accept(this));
    }

    private void list(ServerPlayer player) {
        PlayerTeam team = scoreboard.getPlayersTeam(player.getScoreboardName());
        out.println(player.getScoreboardName() + " " + player.getBlockX() + " " + player.getBlockY() + " " + player.getBlockZ()
            + " " + player.gameMode() + " " + (team == null ? "no team" : team.getName() + " " + team.getColor().orElse(null)));
    }

    private void command(ServerPlayer player, String command) {
        CommandSourceStack source = player == null
            ? new CommandSourceStack(null, PermissionLevel.OWNERS, out::println)
            : new CommandSourceStack(player, levels.get(player), player::sendSystemMessage);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.output().accept(Component.literal(e.getMessage()));
        }
    }
}
