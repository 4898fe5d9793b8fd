/*
 * Exposes a generated setter so other code can replace the list of player entries carried by a
 * player-info update packet.
 */
package dev.dravevo.mixin;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientboundPlayerInfoUpdatePacket.class)
public interface ClientboundPlayerInfoUpdatePacketAccessor {

    @Mutable
    @Accessor("entries")
    void dravevo$setEntries(List<ClientboundPlayerInfoUpdatePacket.Entry> entries);
}
