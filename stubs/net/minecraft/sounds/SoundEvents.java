// Stand-in for Minecraft.
package net.minecraft.sounds;

public interface SoundEvents {
    SoundEvent SNIFFER_IDLE = new SoundEvent("entity.sniffer.idle");
    SoundEvent ILLUSIONER_PREPARE_MIRROR = new SoundEvent("entity.illusioner.prepare_mirror");
}
