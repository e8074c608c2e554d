/*
 * Classifies one command method parameter so RouteHandler knows how to fill it. The first
 * parameter may receive the sender, the player, or a CommandArgs bundle. A String[] collects the
 * remaining tokens, and any other type is parsed from one token by an ArgumentAdapter. The display
 * name feeds usage and help syntax.
 */
package dev.elvano.libs.commando.internal;

import dev.elvano.libs.commando.argument.CommandArgs;

import java.lang.reflect.Parameter;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ParameterResolver {
    public enum Type {
        SENDER,
        PLAYER,
        COMMAND_ARGS,
        VARARGS_STRING,
        ADAPTER
    }

    private final Type type;
    private final Class<?> targetClass;
    private final String name;

    public ParameterResolver(Parameter parameter, int paramIndex) {
        Class<?> clazz = parameter.getType();
        this.targetClass = clazz;

        // Sender, Player and CommandArgs are recognised only at index 0. The same types later in
        // the list become adapter parameters.
        if (paramIndex == 0 && clazz.equals(CommandSender.class)) {
            this.type = Type.SENDER;
            this.name = "sender";
        } else if (paramIndex == 0 && clazz.equals(Player.class)) {
            this.type = Type.PLAYER;
            this.name = "player";
        } else if (paramIndex == 0 && clazz.equals(CommandArgs.class)) {
            this.type = Type.COMMAND_ARGS;
            this.name = "args";
        } else if (clazz.equals(String[].class)) {
            this.type = Type.VARARGS_STRING;
            // When the runtime has no parameter names, isNamePresent is false and a fixed
            // placeholder is used.
            this.name = parameter.isNamePresent() ? parameter.getName() : "args...";
        } else {
            this.type = Type.ADAPTER;
            // try to get name from parameter using reflection
            String paramName = parameter.isNamePresent() ? parameter.getName() : null;
            // Generated names such as arg0 are replaced by the lowercased simple class name, so an
            // Integer parameter shows as <integer>. A real name starting with "arg", such as
            // argument, is replaced too.
            if (paramName == null || paramName.startsWith("arg")) {
                // fallback to simple class name
                this.name = clazz.getSimpleName().toLowerCase();
            } else {
                this.name = paramName;
            }
        }
    }

    public Type getType() {
        return type;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public String getName() {
        return name;
    }

    public boolean isSender() {
        return type == Type.SENDER;
    }

    public boolean isPlayer() {
        return type == Type.PLAYER;
    }

    public boolean isCommandArgs() {
        return type == Type.COMMAND_ARGS;
    }

    public boolean isVarargsString() {
        return type == Type.VARARGS_STRING;
    }

    public boolean isAdapter() {
        return type == Type.ADAPTER;
    }
}
