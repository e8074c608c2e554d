/*
 * Immutable record of one help line: its syntax, description, required permission and whether
 * console senders may see it. A null description or permission becomes an empty string, so
 * HelpPaginator can test them with isEmpty directly. A null syntax is rejected immediately.
 */
package dev.elvano.libs.commando.help;

import java.util.Objects;

public class HelpEntry {

    private final String syntax;
    private final String description;
    private final String permission;
    private final boolean consoleAllowed;

    public HelpEntry(String syntax, String description, String permission, boolean consoleAllowed) {
        this.syntax = Objects.requireNonNull(syntax, "Syntax cannot be null");
        this.description = description != null ? description : "";
        this.permission = permission != null ? permission : "";
        this.consoleAllowed = consoleAllowed;
    }

    public String getSyntax() {
        return syntax;
    }

    public String getDescription() {
        return description;
    }

    public String getPermission() {
        return permission;
    }

    public boolean isConsoleAllowed() {
        return consoleAllowed;
    }
}
