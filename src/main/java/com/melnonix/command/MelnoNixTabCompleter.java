package com.melnonix.command;

import com.melnonix.manager.MobCategoryManager;
import com.melnonix.util.MobNameUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;

/**
 * Tab completer for /melnonix and /mobdisable.
 * Completes the first argument with "all", category names and mob names.
 */
public class MelnoNixTabCompleter implements TabCompleter {

    private final MobCategoryManager categoryManager;

    public MelnoNixTabCompleter(@NotNull final MobCategoryManager categoryManager) {
        this.categoryManager = categoryManager;
    }

    @Override
    public List<String> onTabComplete(@NotNull final CommandSender sender, @NotNull final Command command,
                                      @NotNull final String alias, final String[] args) {
        // Only the first argument is completed.
        if (args.length != 1) {
            return Collections.emptyList();
        }

        // A sorted set, so the list comes out in order without duplicates.
        final Set<String> options = new TreeSet<>();
        options.add("all");
        options.addAll(categoryManager.getAllCategoryNames());
        options.addAll(MobNameUtil.getAllValidMobNames());
        if (command.getName().equalsIgnoreCase("melnonix")) {
            options.add("status");
            options.add("reload");
        }

        final String typed = args[0].toLowerCase();
        final List<String> completions = new ArrayList<>();
        for (final String option : options) {
            if (option.startsWith(typed)) {
                completions.add(option);
            }
        }
        return completions;
    }
}
