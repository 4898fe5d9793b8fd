// Stand-in for Minecraft.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.entity.Entity;

public record CommandSourceStack(ServerPlayer player, PermissionLevel level, Consumer<Component> output) {
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }

        return player;
    }

    public Entity getEntity() {
        return player;
    }

    public boolean checkPermission(Identifier permission, PermissionLevel required) {
        return level.compareTo(required) >= 0;
    }

    /**
     * broadcastToOps is ignored, whereas Minecraft can also relay such feedback to other
     * operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        output.accept(message.get());
    }
}
