/*
 * Renders a paged help listing for one root command. Entries are copied and sorted by syntax when
 * the paginator is built. Each send filters them for the sender by console flag and permission,
 * then clamps the requested page into range. It then emits the header lines, that page's entries
 * and the footer lines, each after placeholder substitution and '&' color translation. When
 * nothing is visible, only the empty-message lines are sent. The format can be swapped at any
 * time, while the entries and the page size stay fixed.
 */
package dev.elvano.libs.commando.help;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HelpPaginator {

    /**
     * Not null-checked. Rendering calls toUpperCase on it, so a null root command fails only when
     * help is actually sent.
     */
    private final String rootCommand;
    private final int entriesPerPage;
    private final List<HelpEntry> entries;
    private HelpFormat format;

    public HelpPaginator(String rootCommand, int entriesPerPage, List<HelpEntry> entries) {
        this(rootCommand, entriesPerPage, entries, HelpFormat.defaultFormat());
    }

    public HelpPaginator(String rootCommand, int entriesPerPage, List<HelpEntry> entries, HelpFormat format) {
        this.rootCommand = rootCommand;
        // A page size of zero or below falls back to 6, so the later divisions never divide by
        // zero.
        this.entriesPerPage = entriesPerPage > 0 ? entriesPerPage : 6;
        // The copy keeps the sort from reordering the caller's list. Passing a null list throws
        // here.
        this.entries = new ArrayList<>(entries);
        // Sorting uses String natural order, which is case-sensitive: "Zap" sorts before "add".
        // Page contents therefore stay stable between calls.
        this.entries.sort(Comparator.comparing(HelpEntry::getSyntax));
        this.format = format != null ? format : HelpFormat.defaultFormat();
    }

    public List<HelpEntry> getVisibleEntries(CommandSender sender) {
        List<HelpEntry> visible = new ArrayList<>();
        boolean isPlayer = sender instanceof Player;

        for (HelpEntry entry : entries) {
            // Console check
            if (!entry.isConsoleAllowed() && !isPlayer) {
                continue;
            }

            // Permission check
            if (!entry.getPermission().isEmpty() && !sender.hasPermission(entry.getPermission())) {
                continue;
            }

            visible.add(entry);
        }

        return visible;
    }

    public int getTotalPages(CommandSender sender) {
        List<HelpEntry> visible = getVisibleEntries(sender);
        // Reports 1 page even when nothing is visible, so page counters never read 0.
        if (visible.isEmpty()) {
            return 1;
        }
        // With 13 visible entries at 6 per page, ceil(13 / 6.0) gives 3 pages.
        return (int) Math.ceil((double) visible.size() / entriesPerPage);
    }

    /**
     * Send help pages to a command sender. Defaults to page 1.
     *
     * @param sender The command sender
     */
    public void send(CommandSender sender) {
        // Both send overloads simply delegate to sendHelp, with page 1 as the default.
        sendHelp(sender, 1);
    }

    /**
     * Send a specific help page to a command sender.
     *
     * @param sender The command sender
     * @param page   The page number
     */
    public void send(CommandSender sender, int page) {
        sendHelp(sender, page);
    }

    public void sendHelp(CommandSender sender, int requestedPage) {
        // Visibility is recomputed on every call, so permission changes show up immediately.
        List<HelpEntry> visible = getVisibleEntries(sender);

        // Handle empty case
        if (visible.isEmpty()) {
            List<String> emptyMessage = format.getEmptyMessageLines();
            if (emptyMessage != null && !emptyMessage.isEmpty()) {
                for (String line : emptyMessage) {
                    // Empty-message lines are rendered as page 1 of 1 with 0 entries, so
                    // %nextPage% and %prevPage% both become 1.
                    String processed = applyHeaderFooterPlaceholders(line, rootCommand, 1, 1, 0);
                    sender.sendMessage(processed);
                }
            }
            return;
        }

        int maxPages = (int) Math.ceil((double) visible.size() / entriesPerPage);
        if (maxPages <= 0)
            maxPages = 1;

        // Out-of-range requests are clamped rather than rejected. With 3 pages, page 0 shows page
        // 1 and page 9 shows page 3.
        int page = requestedPage;
        if (page < 1)
            page = 1;
        if (page > maxPages)
            page = maxPages;

        // For page 3 at 6 per page with 13 visible entries, start is 12 and end is min(18, 13) =
        // 13, so one entry is shown.
        int start = (page - 1) * entriesPerPage;
        int end = Math.min(start + entriesPerPage, visible.size());

        // Header
        List<String> headerLines = format.getHeaderLines();
        if (headerLines != null) {
            for (String line : headerLines) {
                String processedLine = applyHeaderFooterPlaceholders(line, rootCommand, page, maxPages, visible.size());
                sender.sendMessage(processedLine);
            }
        }

        // Entries
        String entryFormat = format.getEntryFormat();
        // An empty entry template suppresses every entry line, while the header and footer are
        // still sent.
        if (entryFormat != null && !entryFormat.isEmpty()) {
            for (int i = start; i < end; i++) {
                HelpEntry entry = visible.get(i);
                String line = applyEntryPlaceholders(entryFormat, entry, rootCommand, page, maxPages);
                sender.sendMessage(line);
            }
        }

        // Footer - use last page footer if on last page
        List<String> footerLines = (page >= maxPages && format.getLastPageFooterLines() != null && !format.getLastPageFooterLines().isEmpty())
                ? format.getLastPageFooterLines()
                : format.getFooterLines();

        // footerLines holds the last-page footer only on the final page and only when that list is
        // non-empty; otherwise it holds the regular footer. A single-page listing therefore always
        // counts as the last page.
        if (footerLines != null) {
            for (String line : footerLines) {
                String processedLine = applyHeaderFooterPlaceholders(line, rootCommand, page, maxPages, visible.size());
                sender.sendMessage(processedLine);
            }
        }
    }

    private String applyHeaderFooterPlaceholders(String text, String rootCommand, int page, int maxPages, int totalEntries) {
        if (text == null) return "";

        // Calculate next and prev pages
        int nextPage = Math.min(page + 1, maxPages);
        // Both neighbours are clamped to the range 1 to maxPages. On page 3 of 3, nextPage is 3;
        // on page 1, prevPage is 1.
        int prevPage = Math.max(page - 1, 1);

        // String.replace is case-sensitive, so the uppercase and lowercase command tokens never
        // touch each other. Color translation runs after substitution, so '&' codes inside
        // substituted values are translated too.
        String result = text
                .replace("%COMMAND%", rootCommand.toUpperCase())
                .replace("{COMMAND}", rootCommand.toUpperCase())
                .replace("%ROOT%", rootCommand.toUpperCase())
                .replace("{ROOT}", rootCommand.toUpperCase())
                .replace("%command%", rootCommand)
                .replace("{command}", rootCommand)
                .replace("%root%", rootCommand)
                .replace("{root}", rootCommand)
                .replace("%page%", String.valueOf(page))
                .replace("{page}", String.valueOf(page))
                .replace("%maxPages%", String.valueOf(maxPages))
                .replace("{maxPages}", String.valueOf(maxPages))
                .replace("%totalPages%", String.valueOf(maxPages))
                .replace("{totalPages}", String.valueOf(maxPages))
                .replace("%nextPage%", String.valueOf(nextPage))
                .replace("{nextPage}", String.valueOf(nextPage))
                .replace("%prevPage%", String.valueOf(prevPage))
                .replace("{prevPage}", String.valueOf(prevPage))
                .replace("%totalEntries%", String.valueOf(totalEntries))
                .replace("{totalEntries}", String.valueOf(totalEntries));

        // Colorize after placeholders are applied
        return ChatColor.translateAlternateColorCodes('&', result);
    }

    private String applyEntryPlaceholders(String entryFormat, HelpEntry entry, String rootCommand, int page, int maxPages) {
        if (entryFormat == null)
            return "";

        String description = entry.getDescription();
        String result = entryFormat;

        // Handle description placeholder - if it's missing, remove any separator (like " - ") that precedes it
        if (description != null && !description.trim().isEmpty()) {
            result = result.replace("%description%", description)
                    .replace("{description}", description);
        } else {
            // Remove %description% or {description} along with any preceding separator (e.g. " - ", "&7 - ")

            // Pattern covers:
            // 1. Optional preceding spaces
            // 2. Optional color code followed by optional spaces (like "&7 ")
            // 3. A hyphen followed by optional spaces
            // 4. %description%
            result = result.replaceAll("(?i)(\\s*(&[0-9a-fk-or])?\\s*-\\s*)?%description%", "");
            // The same removal for the brace form; the braces are escaped because { is a regex
            // metacharacter.
            result = result.replaceAll("(?i)(\\s*(&[0-9a-fk-or])?\\s*-\\s*)?\\{description\\}", "");
        }

        // In entry lines %command% means the entry's syntax, not the root command, which is
        // reached through %root%. Tokens not listed here, such as %nextPage% or %ROOT%, stay as
        // literal text.
        result = result
                .replace("%COMMAND%", rootCommand.toUpperCase())
                .replace("{COMMAND}", rootCommand.toUpperCase())
                .replace("%root%", rootCommand)
                .replace("{root}", rootCommand)
                .replace("%syntax%", entry.getSyntax())
                .replace("{syntax}", entry.getSyntax())
                .replace("%command%", entry.getSyntax())
                .replace("{command}", entry.getSyntax())
                .replace("%permission%", entry.getPermission() != null ? entry.getPermission() : "")
                .replace("{permission}", entry.getPermission() != null ? entry.getPermission() : "")
                .replace("%page%", String.valueOf(page))
                .replace("{page}", String.valueOf(page))
                .replace("%maxPages%", String.valueOf(maxPages))
                .replace("{maxPages}", String.valueOf(maxPages))
                .replace("%totalPages%", String.valueOf(maxPages))
                .replace("{totalPages}", String.valueOf(maxPages));

        // Colorize after placeholders are applied
        return ChatColor.translateAlternateColorCodes('&', result);
    }

    /**
     * Get the current help format.
     *
     * @return The current format
     */
    public HelpFormat getFormat() {
        return format;
    }

    /**
     * Set a new help format.
     *
     * <p>Supports placeholders: %COMMAND%, %command%, %page%, %maxPages%, %totalPages%,
     * %syntax%, %description%, %permission%, {COMMAND}, {command}, {page}, {maxPages},
     * {totalPages}, {syntax}, {description}, {permission}</p>
     *
     * @param format The new format settings
     */
    public void setFormat(HelpFormat format) {
        // Null restores the default format rather than leaving the paginator without one.
        this.format = format != null ? format : HelpFormat.defaultFormat();
    }

    /**
     * Set a new help format using line breaks.
     *
     * @param header The header format (line breaks split it into lines)
     * @param entry  The entry format for each command
     * @param footer The footer format (supports %nextPage% or {nextPage} for page navigation)
     */
    public void setFormat(String header, String entry, String footer) {
        // A format built from strings has no last-page footer and uses the built-in "No commands
        // available" message.
        setFormat(new HelpFormat(header, entry, footer));
    }

    /**
     * Set a new help format with a custom empty message.
     *
     * @param header           The header format (line breaks split it into lines)
     * @param entry            The entry format for each command
     * @param footer           The footer format (supports %nextPage% or {nextPage} for page navigation)
     * @param emptyMessage     The message displayed when no commands are available
     */
    public void setFormat(String header, String entry, String footer, String emptyMessage) {
        // Like the three-string form, this leaves the last-page footer unset. A null emptyMessage
        // yields no lines, so nothing is sent when no entry is visible.
        setFormat(new HelpFormat(header, entry, footer, emptyMessage));
    }

    /**
     * Get the root command name.
     *
     * @return The root command
     */
    public String getRootCommand() {
        return rootCommand;
    }

    /**
     * Get the number of entries per page.
     *
     * @return entries per page
     */
    public int getEntriesPerPage() {
        return entriesPerPage;
    }

    /**
     * Get all help entries (unfiltered).
     *
     * @return list of all entries
     */
    public List<HelpEntry> getEntries() {
        // Read-only view of the internal list, already in sorted order and unfiltered by sender.
        return Collections.unmodifiableList(entries);
    }
}
