// Stand-in for Minecraft.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class ClientboundPlayerInfoUpdatePacket {
    private final EnumSet<Action> actions;
    private final List<Entry> entries;

    public ClientboundPlayerInfoUpdatePacket(Action action, ServerPlayer player) {
        this(EnumSet.of(action), List.of(player));
    }

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this.actions = actions;
        this.entries = players.stream().map(Entry::new).toList();
    }

    public List<Entry> entries() {
        return entries;
    }

    public String toString() {
        return "player info " + actions + " " + entries;
    }

    public enum Action {
        UPDATE_GAME_MODE,
        UPDATE_DISPLAY_NAME,
        UPDATE_LISTED
    }

    public record Entry(
        UUID profileId,
        String profile,
        boolean listed,
        int latency,
        GameType gameMode,
        Component displayName,
        boolean showHat,
        int listOrder,
        Object chatSession
    ) {
        Entry(ServerPlayer player) {
            // Sets latency, hat and list order to constants and leaves the chat session null,
            // whereas Minecraft reads these from the player.
            this(player.getUUID(), player.getScoreboardName(), true, 0, player.gameMode(), player.getTabListDisplayName(), true, 0, null);
        }

        public String toString() {
            return profile + " " + gameMode + " " + displayName + (listed ? " listed" : " unlisted");
        }
    }
}
