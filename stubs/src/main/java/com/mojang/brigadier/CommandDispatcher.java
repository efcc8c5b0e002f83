// Stand-in for brigadier: the command tree, one child of the root per command name.
package com.mojang.brigadier;

import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher {
    private final CommandNode root = new CommandNode();

    public CommandNode getRoot() { return root; }
    public void register(String name) { root.addChild(name, new CommandNode()); }
}
