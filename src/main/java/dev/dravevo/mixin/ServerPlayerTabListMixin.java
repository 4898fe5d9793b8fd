/*
 * While AfkManager reports a player's appearance as locked, the name that server player shows in
 * the tab list becomes its bare scoreboard name in gray.
 */
package dev.dravevo.mixin;

import dev.dravevo.AfkManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ServerPlayer.class, priority = 1100)
public class ServerPlayerTabListMixin {

    /**
     * Runs before the original body; setting a return value cancels the rest, so the usual display
     * name is not computed.
     */
    @Inject(method = "getTabListDisplayName", at = @At("HEAD"), cancellable = true)
    private void dravevo$renderAfkTabName(CallbackInfoReturnable<Component> cir) {
        ServerPlayer player = (ServerPlayer) (Object) this;
        // When not locked, returning without touching cir lets the normal method produce the name.
        if (!AfkManager.isAppearanceLocked(player)) {
            return;
        }

        // Replaces whatever the original would return with a plain literal of the scoreboard name,
        // styled gray.
        cir.setReturnValue(Component.literal(player.getScoreboardName()).withStyle(ChatFormatting.GRAY));
    }
}
