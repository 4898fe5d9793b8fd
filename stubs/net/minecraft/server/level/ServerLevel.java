// Stand-in for Minecraft.
package net.minecraft.server.level;

public final class ServerLevel {
}
