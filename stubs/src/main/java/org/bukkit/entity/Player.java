// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.MetadataValue;

/** An online player: every message it gets is kept in received and printed as "NAME < text". */
public class Player implements HumanEntity {
    public final List<String> received = new ArrayList<String>();
    private final String name;
    private final PrintStream out;
    private final PlayerInventory inventory;
    private final Set<String> permissions;
    private final Set<UUID> hidden = new HashSet<UUID>();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<String, List<MetadataValue>>();
    private World world;

    public Player(String name, World world, PlayerInventory inventory, Set<String> permissions, PrintStream out) {
        this.name = name;
        this.world = world;
        this.inventory = inventory;
        this.permissions = permissions;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        ItemStack item = inventory.getItem(inventory.getHeldItemSlot());
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    /**
     * Only the given set counts here; Bukkit also applies operator status and the permission
     * defaults.
     */
    public boolean hasPermission(String node) {
        return permissions.contains(node);
    }

    public void sendMessage(String message) {
        received.add(message);
        out.println(name + " < " + message);
    }

    public void hidePlayer(Player player) {
        hidden.add(player.getUniqueId());
    }

    public void showPlayer(Player player) {
        hidden.remove(player.getUniqueId());
    }

    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    public List<MetadataValue> getMetadata(String key) {
        List<MetadataValue> values = metadata.get(key);
        return values == null ? new ArrayList<MetadataValue>() : values;
    }

    public void setMetadata(String key, MetadataValue value) {
        // Each call replaces every value under the key; Bukkit keeps one value per owning plugin
        // and replaces only that plugin's value.
        List<MetadataValue> values = new ArrayList<MetadataValue>();
        values.add(value);
        metadata.put(key, values);
    }
}
