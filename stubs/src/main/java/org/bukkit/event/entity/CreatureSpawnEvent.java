// Stand-in for the Bukkit API: a creature about to spawn, which a handler may cancel.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event implements Cancellable {
    private final Entity entity;
    private final Location location;
    private final SpawnReason reason;
    private boolean cancelled;

    public CreatureSpawnEvent(Entity entity, Location location, SpawnReason reason) {
        this.entity = entity;
        this.location = location;
        this.reason = reason;
    }

    public Entity getEntity() {
        return entity;
    }

    public Location getLocation() {
        return location;
    }

    public SpawnReason getSpawnReason() {
        return reason;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    /**
     * Bukkit's SpawnReason has many more values than these eight.
     */
    public enum SpawnReason {
        NATURAL, CHUNK_GEN, SPAWNER, SPAWNER_EGG, BREEDING, RAID, COMMAND, CUSTOM
    }
}
