// Stand-in for Minecraft's Style: formats, underline and the click and hover events of a text.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public record Style(List<ChatFormatting> formats, Boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {

    public static final Style EMPTY = new Style(List.of(), null, null, null);

    /**
     * Only appends; in Minecraft a new colour replaces the earlier one.
     */
    public Style m_131140_(ChatFormatting format) {
        List<ChatFormatting> changed = new ArrayList<>(formats);
        changed.add(format);
        return new Style(List.copyOf(changed), underlined, clickEvent, hoverEvent);
    }

    public Style m_131136_(Boolean underlined) {
        return new Style(formats, underlined, clickEvent, hoverEvent);
    }

    public Style m_131142_(ClickEvent clickEvent) {
        return new Style(formats, underlined, clickEvent, hoverEvent);
    }

    public Style m_131144_(HoverEvent hoverEvent) {
        return new Style(formats, underlined, clickEvent, hoverEvent);
    }
}
