// Stand-in for brigadier: a node of the command tree.
package com.mojang.brigadier.tree;

import java.util.HashMap;
import java.util.Map;

public class CommandNode {
    private final Map<String, CommandNode> children = new HashMap<>();

    public CommandNode getChild(String name) { return children.get(name); }
    public void addChild(String name, CommandNode node) { children.put(name, node); }
}
