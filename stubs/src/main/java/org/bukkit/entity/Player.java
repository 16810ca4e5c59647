// Stand-in for a Bukkit player: prints what the player would see, with the player's name.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import stubs.ServerRunner;

public final class Player implements CommandSender {
    private final String name;

    public Player(String name) { this.name = name; }

    public String getName() { return name; }

    public boolean isOnline() { return Bukkit.getPlayerExact(name) == this; }

    @Override
    public void sendMessage(String message) { ServerRunner.print("[" + name + "] chat: " + message); }

    public Spigot spigot() { return new Spigot(); }

    public EntityScheduler getScheduler() { return new EntityScheduler(this); }

    public final class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            // Only the components' plain text is printed, so their colours and click or hover
            // events are dropped.
            ServerRunner.print("[" + name + "] " + type + ": " + BaseComponent.toPlainText(components));
        }
    }
}
