/*
 * Decides who may run /staffafk. The game's own permission check for the dravevo:staffafk
 * identifier at game master level runs first. If that fails and the source is a player, LuckPerms
 * is asked about dravevo.staffafk, but only when that mod is loaded.
 */
package dev.dravevo;

import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.LuckPermsProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;

public final class DraveVoPermissions {
    private static final String LUCKPERMS_MOD_ID = "luckperms";

    private DraveVoPermissions() {
    }

    public static boolean canUseStaffAfk(CommandSourceStack source) {
        if (source.checkPermission(
            Identifier.fromNamespaceAndPath(DraveVoMod.MOD_ID, "staffafk"),
            PermissionLevel.GAMEMASTERS
        )) {
            return true;
        }

        if (source.getEntity() instanceof ServerPlayer player) {
            return hasLuckPermsPermission(player);
        }

        // Sources without a player entity, such as the console, get only the first check.
        return false;
    }

    private static boolean hasLuckPermsPermission(ServerPlayer player) {
        // Skips the LuckPerms API entirely when that mod is absent.
        if (!FabricLoader.getInstance().isModLoaded(LUCKPERMS_MOD_ID)) {
            return false;
        }

        // LuckPermsProvider.get throws IllegalStateException while the API is not loaded, which
        // counts as no permission; an undefined permission also reads as false.
        try {
            return LuckPermsProvider.get()
                .getPlayerAdapter(ServerPlayer.class)
                .getPermissionData(player)
                .checkPermission(DraveVoMod.STAFF_AFK_PERMISSION)
                .asBoolean();
        } catch (IllegalStateException ignored) {
            return false;
        }
    }
}
