/*
 * Bootstraps the kit plugin: on enable it writes the default config if it is absent, starts the
 * menu and command frameworks, builds the message, kit and menu managers, registers the editor
 * listener, and registers the argument adapters followed by the kit command class. The commands,
 * adapters and listener read the managers back from this instance through its getters, so the
 * managers must exist before those objects are used. On disable, kits are written back to storage.
 */
package dev.elvano.kits;

import dev.elvano.kits.command.KitArgumentAdapter;
import dev.elvano.kits.command.KitCommand;
import dev.elvano.kits.kit.Kit;
import dev.elvano.kits.kit.KitManager;
import dev.elvano.kits.menu.MenuManager;
import dev.elvano.kits.menu.editor.KitEditorListener;
import dev.elvano.kits.util.Messages;
import dev.elvano.libs.commando.Commando;
import dev.elvano.libs.commando.adapter.ArgumentAdapter;
import dev.elvano.libs.menu.MenuHandler;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class Kits extends JavaPlugin {

    private Commando commando;
    private Messages messages;
    private KitManager kitManager;
    private MenuManager menuManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        // Initialize the menu API
        new MenuHandler(this);

        // Initialize the command framework
        commando = new Commando(this);

        // load runs after Commando is created because registerCommands registers its adapters and
        // commands on that instance.
        load();
    }

    @Override
    public void onDisable() {
        // kitManager stays null if enabling stopped before registerManagers ran, so the save is
        // skipped instead of throwing.
        if (kitManager != null) {
            kitManager.save();
        }
    }

    private void load() {
        registerManagers();
        registerListeners();
        registerCommands();
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new KitEditorListener(this), this);
    }

    private void registerManagers() {
        messages = new Messages(this);
        kitManager = new KitManager(this);
        // Kits are loaded right after the manager is built, before MenuManager is created and
        // before any command can read them.
        kitManager.load();
        menuManager = new MenuManager(this);
    }

    private void registerCommands() {
        KitArgumentAdapter kitAdapter = new KitArgumentAdapter(this);
        commando.registerAdapter(Kit.class, kitAdapter);
        // Turns a single token into a one-element array, so "warrior" becomes {"warrior"}; tab
        // completion reuses the kit adapter, so this argument suggests kit names.
        commando.registerAdapter(String[].class, new ArgumentAdapter<String[]>() {
            @Override
            public String[] parse(CommandSender sender, String arg) {
                return new String[]{arg};
            }
            @Override
            public List<String> suggest(CommandSender sender, String current) {
                return kitAdapter.suggest(sender, current);
            }
        });
        commando.register(new KitCommand(this));
    }

    public Commando getCommando() {
        return commando;
    }

    public Messages getMessages() {
        return messages;
    }

    public KitManager getKitManager() {
        return kitManager;
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }
}
