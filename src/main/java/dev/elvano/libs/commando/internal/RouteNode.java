/*
 * Represents one command token in a route tree. Children are found case-insensitively by token or
 * alias, a node may carry the handler that ends execution there, and help entries are gathered
 * depth-first starting from any node.
 */
package dev.elvano.libs.commando.internal;

import dev.elvano.libs.commando.help.HelpEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteNode {
    private final String token;
    private final RouteNode parent;
    /**
     * Maps both real tokens and aliases to child nodes, so several keys may point to the same
     * node.
     */
    private final Map<String, RouteNode> children = new HashMap<>();
    /**
     * Holds each child once and never holds alias entries.
     */
    private final List<RouteNode> uniqueChildren = new ArrayList<>(); // keeps children in registration order for tab-completion and help pages
    private final List<String> aliases = new ArrayList<>();

    private RouteHandler handler; // leaf handler if execution can finish at this node

    public RouteNode(String token, RouteNode parent) {
        this.token = token.toLowerCase();
        this.parent = parent;
    }

    /**
     * Returns the existing node when the token is already a child, so routes that share a prefix
     * share nodes.
     */
    public RouteNode getOrCreateChild(String childToken) {
        String lower = childToken.toLowerCase();
        RouteNode existing = children.get(lower);
        if (existing == null) {
            existing = new RouteNode(lower, this);
            children.put(lower, existing);
            uniqueChildren.add(existing);
        }
        return existing;
    }

    /**
     * An alias key overwrites any child or alias of the same name in this node's map. The alias is
     * recorded on the child at most once.
     */
    public void addAlias(String alias, RouteNode childNode) {
        String lower = alias.toLowerCase();
        children.put(lower, childNode);
        if (!childNode.aliases.contains(lower)) {
            childNode.aliases.add(lower);
        }
    }

    /**
     * Returns null when neither a token nor an alias matches.
     */
    public RouteNode findChild(String childToken) {
        return children.get(childToken.toLowerCase());
    }

    public void collectHelpEntries(List<HelpEntry> list) {
        if (handler != null) {
            // Entries use the full route without a leading slash, such as "shop buy <item>". A
            // node's own entry always comes before the entries of its children.
            StringBuilder syntax = new StringBuilder(handler.getFullRoute());
            for (ParameterResolver resolver : handler.getAdapterResolvers()) {
                syntax.append(" <").append(resolver.getName()).append(">");
            }
            list.add(new HelpEntry(syntax.toString(), handler.getDescription(), handler.getPermission(), handler.isConsole()));
        }
        for (RouteNode child : uniqueChildren) {
            child.collectHelpEntries(list);
        }
    }

    public String getToken() {
        return token;
    }

    public RouteNode getParent() {
        return parent;
    }

    public Map<String, RouteNode> getChildren() {
        return children;
    }

    public List<RouteNode> getUniqueChildren() {
        return uniqueChildren;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public RouteHandler getHandler() {
        return handler;
    }

    public void setHandler(RouteHandler handler) {
        this.handler = handler;
    }

    public boolean hasHandler() {
        return handler != null;
    }
}
