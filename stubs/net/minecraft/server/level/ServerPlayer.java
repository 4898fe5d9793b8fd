// Stand-in for Minecraft.
package net.minecraft.server.level;

import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;

public final class ServerPlayer extends Entity {
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private final String name;
    private final UUID uuid = UUID.randomUUID();
    private ServerLevel level;
    private double x;
    private double y = 64;
    private double z;
    private float yRot;
    private float xRot;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        this.server = server;
        this.level = level;
        this.name = name;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getScoreboardName() {
        return name;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public ServerLevel level() {
        return level;
    }

    public GameType gameMode() {
        return gameMode;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        // Broadcasts even when the mode is unchanged and returns nothing, whereas Minecraft's
        // returns false and sends nothing in that case.
        server.getPlayerList().broadcastAll(new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE, this));
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean resetCamera) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void sendSystemMessage(Component message) {
        connection.send(message);
    }

    public Random getRandom() {
        // Creates a fresh Random on each call, whereas Minecraft returns the entity's own
        // RandomSource.
        return new Random();
    }

    public Component getTabListDisplayName() {
        return null;
    }
}
