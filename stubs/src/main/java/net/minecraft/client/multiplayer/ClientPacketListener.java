// Stand-in for the Minecraft client: the connection to a world, with its command tree and the commands sent.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.brigadier.CommandDispatcher;

public class ClientPacketListener {
    public final List<String> sent = new CopyOnWriteArrayList<>();
    private final CommandDispatcher commands = new CommandDispatcher();

    public ClientPacketListener(boolean cheats) {
        // Operator commands reach the client's tree only with cheats or operator rights.
        for (String name : cheats ? List.of("help", "msg", "execute", "give", "gamemode", "tp") : List.of("help", "msg")) commands.register(name);
    }

    public CommandDispatcher getCommands() { return commands; }
    // The game would run the command on its server; the stand-in keeps and prints it.
    public void sendCommand(String command) { sent.add(command); System.out.println("/" + command); }
}
