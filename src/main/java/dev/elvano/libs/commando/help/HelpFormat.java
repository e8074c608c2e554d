/*
 * Holds the templates that HelpPaginator renders. These are the header lines, one entry template,
 * the footer lines, an optional last-page footer, and the lines shown when no entry is visible.
 * Every constructor funnels into the five-argument one, which stores unmodifiable copies and
 * replaces nulls with defaults. Text given as a single string is split on line breaks into
 * separate lines. The Builder starts from the same defaults, and toBuilder seeds a Builder from an
 * existing format so it can be edited and rebuilt.
 */
package dev.elvano.libs.commando.help;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Configurable formatting for paginated help output.
 *
 * <p>Supported header/footer placeholders (case-sensitive):</p>
 * <ul>
 *   <li>{@code %COMMAND%}, {@code %ROOT%} or {@code {COMMAND}}/{@code {ROOT}} - root command in uppercase</li>
 *   <li>{@code %command%}, {@code %root%} or {@code {command}}/{@code {root}} - root command as typed</li>
 *   <li>{@code %page%} or {@code {page}} - current page number</li>
 *   <li>{@code %maxPages%} or {@code {maxPages}} - total pages</li>
 *   <li>{@code %totalPages%} or {@code {totalPages}} - total pages</li>
 *   <li>{@code %nextPage%} or {@code {nextPage}} - next page number</li>
 *   <li>{@code %prevPage%} or {@code {prevPage}} - previous page number</li>
 *   <li>{@code %totalEntries%} or {@code {totalEntries}} - total visible entries</li>
 * </ul>
 *
 * <p>Entry placeholders:</p>
 * <ul>
 *   <li>{@code %syntax%} or {@code {syntax}} - full syntax after /command</li>
 *   <li>{@code %command%} or {@code {command}} - same as syntax</li>
 *   <li>{@code %description%} or {@code {description}} - entry description</li>
 *   <li>{@code %permission%} or {@code {permission}} - entry permission (empty if none)</li>
 *   <li>{@code %COMMAND%} or {@code {COMMAND}} - root command in uppercase</li>
 *   <li>{@code %root%} or {@code {root}} - root command as typed</li>
 *   <li>{@code %page%}, {@code %maxPages%}, {@code %totalPages%} and their {@code {...}} forms - page numbers</li>
 * </ul>
 */
public class HelpFormat {

    private final List<String> headerLines;
    private final String entryFormat;
    private final List<String> footerLines;
    /**
     * Null means there is no separate last-page footer. HelpPaginator then shows footerLines on
     * the final page as well, and it treats an empty list the same way.
     */
    private final List<String> lastPageFooterLines;
    private final List<String> emptyMessageLines;

    /**
     * Create a help format with minimal configuration.
     */
    public HelpFormat(String header, String entry, String footer) {
        // The string constructors always pass null as the last-page footer, so the regular footer
        // also appears on the final page.
        this(splitLines(header), entry, splitLines(footer), null,
                Collections.singletonList("&eNo commands available for /%command%."));
    }

    /**
     * Create a help format with a custom empty message.
     *
     * @param header   The header format (line breaks split it into lines)
     * @param entry    The entry format for each command
     * @param footer   The footer format (line breaks split it into lines)
     * @param empty    The message displayed when no commands are available (line breaks split it into lines)
     */
    public HelpFormat(String header, String entry, String footer, String empty) {
        this(splitLines(header), entry, splitLines(footer), null, splitLines(empty));
    }

    public HelpFormat(List<String> headerLines, String entry, List<String> footerLines) {
        this(headerLines, entry, footerLines, null, Collections.singletonList("&eNo commands available for /%command%."));
    }

    public HelpFormat(List<String> headerLines, String entry, List<String> footerLines, List<String> emptyMessageLines) {
        this(headerLines, entry, footerLines, null, emptyMessageLines);
    }

    public HelpFormat(List<String> headerLines, String entry, List<String> footerLines,
                      List<String> lastPageFooterLines, List<String> emptyMessageLines) {
        // Each list is copied before it is wrapped, so later edits to the caller's list do not
        // reach this format. Null becomes an empty list.
        this.headerLines = headerLines != null ? Collections.unmodifiableList(new ArrayList<>(headerLines)) : Collections.emptyList();
        // A null entry template falls back to "&6/%syntax% &7- %description%". An empty string is
        // kept, and the paginator then prints no entry lines.
        this.entryFormat = entry != null ? entry : "&6/%syntax% &7- %description%";
        this.footerLines = footerLines != null ? Collections.unmodifiableList(new ArrayList<>(footerLines)) : Collections.emptyList();
        this.lastPageFooterLines = lastPageFooterLines != null ? Collections.unmodifiableList(new ArrayList<>(lastPageFooterLines)) : null;
        // A null empty message becomes an empty list. In that case the paginator sends nothing at
        // all when the sender can see no entries.
        this.emptyMessageLines = emptyMessageLines != null ? Collections.unmodifiableList(new ArrayList<>(emptyMessageLines)) : Collections.emptyList();
    }

    /**
     * The regular footer points to %nextPage%. The last-page footer prints "<page>" as literal
     * text, because there is no later page to name.
     */
    public static HelpFormat defaultFormat() {
        return builder()
                .header("&e=== &6%COMMAND% Help (%page%/%maxPages%) &e===")
                .entry("&6/%syntax% &7- %description%")
                .footer("&eUse &6/%command% help %nextPage% &efor more.")
                .lastPageFooter("&eUse &6/%command% help <page> &efor more.")
                .emptyMessage("&eNo commands available for /%command%.")
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Passes lists through the List overloads, which copy them. A null last-page footer stays null
     * rather than becoming an empty list.
     */
    public Builder toBuilder() {
        return new Builder()
                .header(headerLines)
                .entry(entryFormat)
                .footer(footerLines)
                .lastPageFooter(lastPageFooterLines)
                .emptyMessage(emptyMessageLines);
    }

    public List<String> getHeaderLines() {
        return headerLines;
    }

    public String getEntryFormat() {
        return entryFormat;
    }

    public List<String> getFooterLines() {
        return footerLines;
    }

    public List<String> getLastPageFooterLines() {
        return lastPageFooterLines;
    }

    public List<String> getEmptyMessageLines() {
        return emptyMessageLines;
    }

    private static List<String> splitLines(String value) {
        if (value == null) {
            return Collections.emptyList();
        }
        // Splits on \n or \r\n, so "a\r\nb" gives ["a","b"]. String.split drops trailing empty
        // pieces, so "a\n" gives ["a"], while "" gives one empty line.
        return Arrays.asList(value.split("\\r?\\n"));
    }

    public static class Builder {
        /**
         * Header and footer start empty, unlike defaultFormat(). A bare builder().build()
         * therefore shows entries with no header or footer.
         */
        private List<String> headerLines = new ArrayList<>();
        private String entryFormat = "&6/%syntax% &7- %description%";
        private List<String> footerLines = new ArrayList<>();
        private List<String> lastPageFooterLines = null;
        private List<String> emptyMessageLines = Collections.singletonList("&eNo commands available for /%command%.");

        public Builder header(String... lines) {
            this.headerLines = splitAndAdd(lines);
            return this;
        }

        public Builder header(List<String> lines) {
            // A null list resets the field to an empty list, not to null.
            this.headerLines = lines != null ? new ArrayList<>(lines) : new ArrayList<>();
            return this;
        }

        public Builder entry(String entryFormat) {
            this.entryFormat = entryFormat;
            return this;
        }

        public Builder footer(String... lines) {
            this.footerLines = splitAndAdd(lines);
            return this;
        }

        public Builder footer(List<String> lines) {
            this.footerLines = lines != null ? new ArrayList<>(lines) : new ArrayList<>();
            return this;
        }

        public Builder lastPageFooter(String... lines) {
            this.lastPageFooterLines = splitAndAdd(lines);
            return this;
        }

        public Builder lastPageFooter(List<String> lines) {
            // Unlike the other list setters, null is kept here so that the last-page footer stays
            // switched off.
            this.lastPageFooterLines = lines != null ? new ArrayList<>(lines) : null;
            return this;
        }

        public Builder emptyMessage(String... lines) {
            this.emptyMessageLines = splitAndAdd(lines);
            return this;
        }

        public Builder emptyMessage(List<String> lines) {
            this.emptyMessageLines = lines != null ? new ArrayList<>(lines) : new ArrayList<>();
            return this;
        }

        public HelpFormat build() {
            return new HelpFormat(headerLines, entryFormat, footerLines, lastPageFooterLines, emptyMessageLines);
        }

        private static List<String> splitAndAdd(String... lines) {
            // Calling a varargs setter with no arguments stores an empty list. For lastPageFooter,
            // the paginator treats that the same as unset.
            if (lines == null || lines.length == 0) {
                return new ArrayList<>();
            }
            List<String> result = new ArrayList<>();
            for (String line : lines) {
                if (line == null) {
                    continue;
                }
                // Each argument may contain line breaks and is split further. For example,
                // header("a\nb", "c") yields three lines, while null arguments are skipped.
                result.addAll(Arrays.asList(line.split("\\r?\\n")));
            }
            return result;
        }
    }
}
