// Stand-in for Minecraft.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Component {
    private final String text;
    private String color;
    private String siblings = "";

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Component withStyle(ChatFormatting format) {
        color = format.name().toLowerCase();
        return this;
    }

    public Component withColor(int rgb) {
        color = String.format("#%06x", rgb);
        return this;
    }

    public Component append(Component sibling) {
        siblings += sibling;
        return this;
    }

    /**
     * Gives a compact [color] text form, whereas Minecraft's toString prints the component's
     * structure.
     */
    public String toString() {
        return (color == null ? "" : "[" + color + "] ") + text + siblings;
    }
}
