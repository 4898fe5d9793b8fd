/*
 * Exposes a generated setter for the listed flag of a single player-info update entry.
 */
package dev.dravevo.mixin;

import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientboundPlayerInfoUpdatePacket.Entry.class)
public interface ClientboundPlayerInfoUpdatePacketEntryAccessor {

    @Mutable
    @Accessor("listed")
    void dravevo$setListed(boolean listed);
}
