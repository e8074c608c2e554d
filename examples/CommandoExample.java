/* An example of the commando library (dev.elvano.libs.commando) on the stand-in server: one small
   plugin registers one annotated command class, /example with the alias /ex, then standard input
   goes to the stand-in console (the lines of the README's Start section). After the build, from a
   server folder:
     java -cp ../stubs/target/bukkit-stand-in.jar:../target/Kits.jar ../examples/CommandoExample.java
   "stop" (or the end of input) disables the plugin, which unregisters its commands. */
import java.io.File;

import dev.elvano.libs.commando.Commando;
import dev.elvano.libs.commando.annotation.Command;
import dev.elvano.libs.commando.annotation.Default;
import dev.elvano.libs.commando.annotation.Help;
import dev.elvano.libs.commando.argument.CommandArgs;
import dev.elvano.libs.commando.help.HelpPaginator;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import standin.Main;

public class CommandoExample {
    public static void main(String[] args) throws Exception {
        File root = new File(System.getProperty("user.dir"));
        Server server = new Server(root, System.out);
        ExamplePlugin plugin = new ExamplePlugin();
        plugin.setUp(server, "CommandoExample", "1.0", new File(root, "plugins/CommandoExample"),
                CommandoExample.class.getClassLoader());
        server.getPluginManager().addPlugin(plugin);
        Main.run(server);
        for (String label : new String[]{"example", "ex", "commandoexample:example"}) {
            server.print("[Server] /" + label + " in the command map: " + (server.getCommandMap().getCommand(label) != null));
        }
        System.exit(0);
    }

    /** The host's plugin: registers the commands on enable, removes them on disable. */
    public static class ExamplePlugin extends JavaPlugin {
        private Commando commando;

        @Override
        public void onEnable() {
            commando = new Commando(this);
            commando.register(new ExampleCommand());
        }

        @Override
        public void onDisable() {
            commando.unregisterAll();
        }
    }

    @Command(name = "example", aliases = "ex", description = "the @Default route")
    public static class ExampleCommand {
        @Default
        public void main(Player player) {
            player.sendMessage("Hello " + player.getName() + ", you typed the bare command.");
        }

        @Command(value = "pay", description = "an int and a double")
        public void pay(Player player, int amount, double price) {
            player.sendMessage(amount + " x " + price + " = " + amount * price);
        }

        @Command(value = "fly", description = "a boolean")
        public void fly(Player player, boolean on) {
            player.sendMessage("Flying: " + on);
        }

        @Command(value = "daily", cooldown = 30, description = "once per 30 seconds")
        public void daily(Player player) {
            player.sendMessage("Here is your daily reward.");
        }

        @Command(value = "echo", console = true, description = "the raw CommandArgs")
        public void echo(CommandArgs args) {
            args.sendMessage("&7/" + args.getLabel() + " echo got " + args.length() + " words: " + args.joinArgs(0));
        }

        @Help(command = "example", entriesPerPage = 2)
        public void help(CommandSender sender, HelpPaginator paginator, int page) {
            paginator.sendHelp(sender, page);
        }
    }
}
