// Stand-in for the Bukkit API: only the members that the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender {
    UUID getUniqueId();

    Location getLocation();
}
