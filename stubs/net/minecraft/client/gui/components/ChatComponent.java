// Stand-in for Minecraft's ChatComponent (not Mojang's code): prints each chat line.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    public void addClientSystemMessage(Component message) {
        System.out.println("chat " + message.getString());
    }
}
