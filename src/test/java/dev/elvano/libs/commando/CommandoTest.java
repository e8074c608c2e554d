/*
 * Exercises the command framework through the running plugin. Annotated handler classes declare
 * routes by space-separated names, and the tests run command lines as players or console and match
 * the text they produce. Before each test a fresh server boots, and the Shade adapter is
 * registered before the handlers whose methods take a Shade. Then Demo, Extra and Vip are
 * registered and three players join, with only Steve holding demo.pay. The tests cover routing,
 * argument parsing, permissions, console rules, help pages, cooldowns, tab completion and
 * unregistration.
 */
package dev.elvano.libs.commando;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.elvano.TestServer;
import dev.elvano.libs.commando.adapter.ArgumentAdapter;
import dev.elvano.libs.commando.annotation.Command;
import dev.elvano.libs.commando.annotation.Default;
import dev.elvano.libs.commando.annotation.Help;
import dev.elvano.libs.commando.help.HelpFormat;
import dev.elvano.libs.commando.help.HelpPaginator;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandoTest {

    enum Shade { RED, GREEN }

    @Command(name = "demo", aliases = "dm")
    static class Demo {
        @Default
        void root(Player p) {
            p.sendMessage("default");
        }

        /**
         * Each parameter after the sender is read from one word: numbers, yes or off as booleans,
         * an online player's name in any case, and a Shade through the adapter. Help shows the
         * parameter names as the syntax.
         */
        @Command(name = "types", description = "Typed")
        void types(CommandSender s, String text, int a, Integer b, double c, Double d, boolean e, Boolean f,
                   Player who, Shade shade) {
            s.sendMessage(text + " " + a + " " + b + " " + c + " " + d + " " + e + " " + f + " " + who.getName() + " " + shade);
        }

        /**
         * The alias and permission stay on this route. Without demo.pay it is refused and left out
         * of help and completion, and the console is refused because the sender must be a Player.
         */
        @Command(name = "pay", aliases = "give", permission = "demo.pay")
        void pay(Player p, Player target, int amount) {
            target.sendMessage(p.getName() + " paid " + amount);
        }

        /**
         * The trailing String[] takes every remaining word, and {label} in the usage becomes the
         * label actually typed.
         */
        @Command(name = "say", console = true, usage = "/{label} say <times> <words...>")
        void say(CommandSender s, int times, String[] words) {
            s.sendMessage(times + "x " + String.join(" ", words));
        }

        @Command(name = "shop", description = "Shows")
        void shop(Player p, String item) {
            p.sendMessage("shop " + item);
        }

        /**
         * Sits beside shop, and the longer match wins: shop buy sword 2 lands here, while shop
         * sword goes to the method above.
         */
        @Command(name = "shop buy", description = "Buys")
        void buy(Player p, String item, int count) {
            p.sendMessage("buy " + count + " " + item);
        }

        /**
         * Cooldowns are in seconds: 60 here to see a refusal, and 1 on tick to see it run out.
         */
        @Command(name = "wait", cooldown = 60)
        void waitOnce(Player p) {
            p.sendMessage("waited");
        }

        @Command(name = "tick", cooldown = 1)
        void tick(Player p) {
            p.sendMessage("ticked");
        }

        @Command(name = "fail", console = true)
        void fail(CommandSender s) {
            throw new IllegalStateException("boom");
        }
    }

    static class Extra {
        @Command(name = "manual help", console = true)
        void manual(CommandSender s, String[] topic) {
            s.sendMessage("manual on " + String.join(" ", topic));
        }

        @Command(name = "guide", console = true)
        void guide(CommandSender s) {
        }

        @Command(name = "guide more", console = true)
        void more(CommandSender s) {
        }

        @Help(command = "guide", entriesPerPage = 1)
        void guideHelp(CommandSender s, HelpPaginator pages, int page) {
            s.sendMessage("custom help " + page + " of " + pages.getTotalPages(s));
        }
    }

    /**
     * The class permission and message cover perk too, yet the console still runs perk.
     */
    @Command(name = "vip", permission = "vip.use", permissionMessage = "&cVIPs only")
    static class Vip {
        @Default
        void open(Player p) {
            p.sendMessage("vip");
        }

        @Command(name = "perk", console = true)
        void perk(CommandSender s) {
            s.sendMessage("perk");
        }
    }

    /**
     * Adds a route under the kit root the plugin already owns, whose own routes must keep working.
     */
    static class KitExtra {
        @Command(name = "kit extra", console = true)
        void extra(CommandSender s) {
            s.sendMessage("extra");
        }
    }

    static class Fresh {
        @Command(name = "demo wait", cooldown = 60)
        void fresh(Player p) {
            p.sendMessage("fresh");
        }
    }

    /**
     * The alias i, the permission and console = true belong to loose info alone: /i never becomes
     * a root, and loose strict still refuses the console.
     */
    static class Loose {
        @Command(name = "loose info", aliases = "i", permission = "loose.info", console = true)
        void info(CommandSender s) {
            s.sendMessage("info");
        }
    }

    static class Strict {
        @Command(name = "loose strict")
        void strict(CommandSender s) {
            s.sendMessage("strict");
        }
    }

    /**
     * Matches names ignoring case and throws for anything else. The suggestions are fixed and
     * ignore the typed text.
     */
    static class ShadeAdapter implements ArgumentAdapter<Shade> {
        @Override
        public Shade parse(CommandSender sender, String input) {
            for (Shade shade : Shade.values()) {
                if (shade.name().equalsIgnoreCase(input)) return shade;
            }
            throw new IllegalArgumentException("No shade " + input);
        }

        @Override
        public List<String> suggest(CommandSender sender, String current) {
            return Arrays.asList("red", "green");
        }
    }

    @TempDir
    File root;
    private TestServer t;
    private Commando commando;

    @BeforeEach
    void start() throws Exception {
        t = new TestServer(root);
        commando = t.kits.getCommando();
        commando.registerAdapter(Shade.class, new ShadeAdapter());
        commando.register(new Demo(), new Extra(), new Vip());
        t.run("join Steve demo.pay", "join Bob", "join Alex");
    }

    @AfterEach
    void stop() {
        t.close();
    }

    private static void has(String output, String... parts) {
        for (String part : parts) {
            assertTrue(output.contains(part), "missing '" + part + "' in:\n" + output);
        }
    }

    @Test
    void routesRunTypedArgumentsAndCheckSenders() {
        has(t.run("as Bob demo types hi 1 2 0.5 1.5 yes off alex red"), "[Bob] hi 1 2 0.5 1.5 true false Alex RED");
        has(t.run("as Bob demo", "as Bob dm"), "[Bob] default\n[Bob] default");
        has(t.run("as Steve dm give Alex 5"), "[Alex] Steve paid 5");
        has(t.run("as Bob demo pay Alex 5"), "[Bob] You do not have permission to execute this command.");
        has(t.run("demo pay Alex 5"), "[console] This command can only be executed by players.");
        // Missing or malformed arguments name the parameter or the bad value, then print a usage
        // built from the parameter names.
        has(t.run("as Steve demo pay"), "[Steve] Missing required argument: <target>\n[Steve] Usage: /demo pay <target> <amount>");
        has(t.run("as Steve demo pay Alex lots"), "[Steve] 'lots' is not a valid whole number.\n[Steve] Usage: /demo pay <target> <amount>");
    }

    @Test
    void helpPagesTheRoutesTheSenderMayUseOrCallsTheHelpMethod() {
        // Bob sees eight routes with pay hidden, sorted by name, six to a page, so page 2 holds
        // types and wait and ends with a different footer.
        String first = t.run("as Bob demo help");
        has(first, "[Bob] === DEMO Help (1/2) ===\n[Bob] /demo\n[Bob] /demo fail\n",
                "[Bob] /demo shop buy <item> <count> - Buys\n", "[Bob] Use /demo help 2 for more.");
        assertFalse(first.contains("pay"), first);
        has(t.run("as Bob demo help 2"), "[Bob] === DEMO Help (2/2) ===\n[Bob] /demo types <text> <a> <b> <c> <d> <e> <f> <who> <shade> - Typed\n[Bob] /demo wait\n[Bob] Use /demo help <page> for more.");
        has(t.run("as Steve demo help"), "[Steve] /demo pay <target> <amount>\n");
        has(t.run("guide help 3"), "[console] custom help 3 of 2");
    }

    @Test
    void cooldownRefusesASecondUseUntilThePlayerQuits() {
        // Quitting clears the cooldown, so the rejoined Steve runs wait again.
        has(t.run("as Steve demo wait", "as Steve demo wait"), "[Steve] waited\n[Steve] Please wait 60s before using this command again.");
        has(t.run("quit Steve", "join Steve", "as Steve demo wait"), "[Steve] waited");
    }

    @Test
    void unregisterTakesCommandsOutOfTheCommandMap() {
        CommandMap map = t.server.getCommandMap();
        // Labels are also registered with the plugin prefix. Unregistering demo removes all four
        // forms, while kit stays until unregisterAll.
        assertNotNull(map.getCommand("kits:dm"));
        commando.unregister("demo");
        for (String label : Arrays.asList("demo", "dm", "kits:demo", "kits:dm")) {
            assertNull(map.getCommand(label), label);
        }
        assertNotNull(map.getCommand("kit"));
        commando.unregisterAll();
        assertNull(map.getCommand("kit"));
        assertFalse(t.server.dispatchCommand(t.server.getConsoleSender(), "manual help"));
    }

    @Test
    void treeDescendsGreedilyAndReportsArgumentErrors() {
        // Matching ignores case and surplus words, and unknown words fall back to @Default.
        has(t.run("as Bob demo shop buy sword 2", "as Bob demo shop sword", "as Bob DM SHOP Buy axe 3 extra", "as Bob demo unknown words"),
                "[Bob] buy 2 sword\n[Bob] shop sword\n[Bob] buy 3 axe\n[Bob] default\n");
        has(t.run("dm say 2 hello there"), "[console] 2x hello there");
        has(t.run("dm say"), "[console] Missing required argument: <times>\n[console] Usage: /dm say <times> <words...>");
        has(t.run("as Steve demo pay Nobody 1"), "[Steve] Player 'Nobody' is not online.");
        has(t.run("demo fail"), "Exception executing command route: demo fail", "[console] An internal error occurred while executing this command.");
        has(t.run("as Bob vip", "as Bob vip perk", "vip perk"), "[Bob] VIPs only\n[Bob] VIPs only\n[console] perk");
    }

    @Test
    void helpYieldsToAHelpRouteClampsPagesAndFollowsTheFormat() {
        has(t.run("manual help maps", "as Bob manual"), "[console] manual on maps", "[Bob] /manual help <topic>");
        // A non-numeric page gives page 1. The console sees only console routes on a single page,
        // and help prints say's parameter names rather than its usage string.
        has(t.run("as Bob demo help two"), "[Bob] === DEMO Help (1/2) ===");
        has(t.run("demo help"), "[console] === DEMO Help (1/1) ===\n[console] /demo fail\n[console] /demo say <times> <words>\n[console] Use /demo help <page> for more.");
        has(t.run("as Bob vip help"), "[Bob] No commands available for /vip.");
        // Custom header and footer placeholders. Entries without a description show the syntax
        // alone, with no leading slash, and out-of-range pages 0 and 9 are clamped to 1 and 2.
        commando.setHelpFormat(HelpFormat.builder().header("%ROOT% page %page%/%maxPages% (%totalEntries%)")
                .entry("{syntax} - {description}").footer("next %nextPage%").lastPageFooter("back to %prevPage%").build());
        has(t.run("as Bob demo help 0"), "[Bob] DEMO page 1/2 (8)\n[Bob] demo\n", "[Bob] demo shop buy <item> <count> - Buys\n[Bob] demo tick\n[Bob] next 2\n");
        has(t.run("as Bob demo help 9"), "[Bob] DEMO page 2/2 (8)\n[Bob] demo types <text> <a> <b> <c> <d> <e> <f> <who> <shade> - Typed\n[Bob] demo wait\n[Bob] back to 1\n");
    }

    @Test
    void tabCompletionFiltersRoutesAndSuggestsArgumentsByPosition() {
        // Completions are sorted and limited to what the sender may run: give and pay appear for
        // Steve alone, the console gets only console routes, and help appears in each case.
        has(t.run("tab Bob demo "), "completions: fail, help, say, shop, tick, types, wait\n");
        has(t.run("tab Steve demo "), "completions: fail, give, help, pay, say, shop, tick, types, wait\n");
        has(t.run("tab console dm "), "completions: fail, help, say\n");
        has(t.run("tab Bob vip "), "completions: help\n");
        // Argument positions suggest by type: online names for a Player, nothing for an int, the
        // adapter's list for a Shade, subroutes after shop and page numbers after help.
        has(t.run("tab Steve demo pay "), "completions: Alex, Bob, Steve\n");
        has(t.run("tab Steve demo pay Alex "), "completions: \n");
        has(t.run("tab Bob demo types a 1 2 3 4 true false Alex "), "completions: green, red\n");
        has(t.run("tab Bob demo shop "), "completions: buy\n");
        has(t.run("tab Bob demo help "), "completions: 1, 2\n");
    }

    @Test
    void cooldownsArePerPlayerAndRouteAndRunOut() throws Exception {
        // {command} is the label typed, so one route reports /dm or /demo. Cooldowns are kept per
        // player and per route, so neither Bob nor tick waits on Steve's wait.
        commando.setCooldownMessage("&c{seconds}s left on /{command}");
        has(t.run("as Steve dm wait", "as Steve dm wait", "as Bob demo wait", "as Steve demo tick", "as Steve demo tick"),
                "[Steve] waited\n[Steve] 60s left on /dm\n[Bob] waited\n[Steve] ticked\n[Steve] 1s left on /demo\n");
        Thread.sleep(1100);
        has(t.run("as Steve demo tick"), "[Steve] ticked");
    }

    @Test
    void registeringRebindsTheRootAndUnregisterAllStartsAfresh() {
        commando.register(new KitExtra());
        has(t.run("kit extra", "kit list"), "[console] extra\n", "[console] Available Kits (1):");
        has(t.run("as Steve demo wait"), "[Steve] waited");
        commando.unregisterAll();
        commando.register(new Fresh());
        // After unregisterAll only Fresh exists. Its wait runs despite the earlier use, and the
        // dropped types route makes that line print demo help.
        has(t.run("as Steve demo wait", "as Steve demo types a 1 2 3 4 true false Alex red"), "[Steve] fresh\n[Steve] === DEMO Help (1/1) ===\n[Steve] /demo wait\n");
        assertNull(t.server.getCommandMap().getCommand("dm"));
    }

    @Test
    void aSubrouteKeepsItsAliasesPermissionAndConsoleFlagToItself() {
        commando.register(new Loose(), new Strict());
        has(t.run("loose i"), "[console] info");
        assertAll(
                () -> assertNull(t.server.getCommandMap().getCommand("i"), "/i became a root command"),
                () -> has(t.run("as Bob loose strict"), "[Bob] strict"),
                () -> has(t.run("loose strict"), "[console] This command can only be executed by players."));
    }
}
