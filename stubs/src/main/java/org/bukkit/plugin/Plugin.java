// Stand-in for the Bukkit API: only the members that the plug-in and the server call.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    void onEnable();

    void onDisable();

    Logger getLogger();

    File getDataFolder();
}
