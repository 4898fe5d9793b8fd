/*
 * Entry point that wires the AFK manager into server start and stop, player join and disconnect,
 * end-of-tick and command registration events. It also defines the /afk and /staffafk commands.
 * Both commands accept only player sources and change state through the one shared AfkManager.
 * Each then plays a sound to the caller alone and replies with feedback.
 */
package dev.dravevo;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class DraveVoMod implements ModInitializer {
    public static final String MOD_ID = "dravevo";
    public static final String STAFF_AFK_PERMISSION = "dravevo.staffafk";
    private static final int STAFF_MESSAGE_PREFIX_COLOR = 0x9863E7;

    /**
     * One instance is shared by every event listener and command, so all of them see the same
     * player states.
     */
    private final AfkManager afkManager = new AfkManager();

    @Override
    public void onInitialize() {
        ServerLifecycleEvents.SERVER_STARTED.register(afkManager::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(afkManager::onServerStopping);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> afkManager.trackPlayer(handler.player));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> afkManager.untrackPlayer(handler.player));
        ServerTickEvents.END_SERVER_TICK.register(afkManager::tick);
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> registerCommands(dispatcher));
    }

    private void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("afk")
            .executes(context -> {
                // Throws a command error when the source is not a player, such as the console.
                ServerPlayer player = context.getSource().getPlayerOrException();
                afkManager.setManualAfk(player);
                playOnlyFor(player, SoundEvents.SNIFFER_IDLE, 1.5F);
                // false keeps this feedback from also being broadcast to other operators.
                context.getSource().sendSuccess(() -> Component.literal("You are now AFK \ue33c").withStyle(ChatFormatting.AQUA), false);
                return 1;
            }));

        // The command is hidden from and refused to sources that DraveVoPermissions rejects.
        dispatcher.register(Commands.literal("staffafk")
            .requires(DraveVoPermissions::canUseStaffAfk)
            .executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                // The returned flag selects the enabled or disabled message.
                boolean enabled = afkManager.toggleStaffAfk(player);
                playOnlyFor(player, SoundEvents.ILLUSIONER_PREPARE_MIRROR, 1.0F);
                context.getSource().sendSuccess(() -> staffAfkMessage(enabled), false);
                return 1;
            }));
    }

    private static Component staffAfkMessage(boolean enabled) {
        Component message = Component.literal(enabled ? "Staff AFK mode enabled" : "Staff AFK mode disabled")
            .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED);
        // A purple arrow prefix in STAFF_MESSAGE_PREFIX_COLOR, followed by a green or red status.
        return Component.literal("⏵ ").withColor(STAFF_MESSAGE_PREFIX_COLOR)
            .append(message);
    }

    private static void playOnlyFor(ServerPlayer player, SoundEvent sound, float pitch) {
        // Sent straight to this player's connection, so only they hear it, with the sound tied to
        // their entity at volume 1.0 and a random seed.
        player.connection.send(new ClientboundSoundEntityPacket(
            Holder.direct(sound),
            SoundSource.PLAYERS,
            player,
            1.0F,
            pitch,
            player.getRandom().nextLong()
        ));
    }
}
