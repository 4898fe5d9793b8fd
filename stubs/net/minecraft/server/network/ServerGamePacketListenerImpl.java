// Stand-in for Minecraft.
package net.minecraft.server.network;

import java.io.PrintStream;

import net.minecraft.server.level.ServerPlayer;

public final class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final PrintStream out;

    public ServerGamePacketListenerImpl(ServerPlayer player, PrintStream out) {
        this.player = player;
        this.out = out;
    }

    public void send(Object packet) {
        // Prints the packet rather than sending it.
        out.println(player.getScoreboardName() + " <- " + packet);
    }
}
