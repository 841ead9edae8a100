/*
 * End-to-end tests that boot the test server through ServerTest and feed it console actions such
 * as join, chat, click and world. They then check inventories, visibility, chat messages and the
 * files in the plug-in's data folder. Each test gets a fresh temporary folder, and ServerTest
 * clears Main's static maps before each test. State therefore carries over only where a test calls
 * restart, or resetMain and start, itself.
 */
package me.syteTra.HideItem;

import static org.bukkit.Material.GRAY_DYE;
import static org.bukkit.Material.INK_SACK;
import static org.bukkit.Material.LIME_DYE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import com.earth2me.essentials.Essentials;
import me.clip.placeholderapi.PlaceholderAPI;
import me.syteTra.HideItem.Utils.MySQL;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

/** One test a job, played as players would in the stand-in server. */
class JobsTest extends ServerTest {
    /**
     * The lobby group holds world and world_nether, and the games group holds arena and
     * world_arena. Any other world, such as outside, is in no group.
     */
    static final String[] GROUPS = {"cooldown: 0", "reset-status: true", "use-world-system: true", "world-groups:", "  lobby: [world, world_nether]", "  games: [arena, world_arena]"};

    /**
     * Reads a file from plugins/HideItem under the temporary folder as one string.
     */
    String read(String file) throws IOException {
        return Files.readString(data(file).toPath());
    }

    @Test
    void startWritesConfigAndIdsAndStopWritesTheSavedState() throws Exception {
        start();
        // A crash before the first stop leaves keepVisible.txt empty.
        resetMain();
        // The second boot finds the folder the first run filled, with no stop in between.
        start();
        assertTrue(read("config.yml").contains("version: 2.5"));
        assertTrue(read("ids.txt").contains("351:10 LIME_DYE"));
        // stop makes every player quit and then disables the plug-ins, and the files are checked
        // only after that.
        act("join A", "join B", "chat A /hideplayers", "chat A /keepvisible add B", "stop");
        assertEquals("A", read("saved.txt").trim());
        // keepVisible.txt maps a hider's name to the names kept visible, as JSON.
        assertEquals("{\"A\":[\"B\"]}", read("keepVisible.txt"));
    }

    @Test
    void joinGivesTheItemInTheSlotAndClearsStaleOnes() throws Exception {
        start();
        act("join A");
        // With no item-slot in the config, the item goes to slot 8.
        ItemStack item = item("A", 8);
        assertEquals(LIME_DYE, item.getType());
        assertEquals(HIDE_NAME, item.getItemMeta().getDisplayName());
        assertEquals(List.of("§7Right click to hide the other players."), item.getItemMeta().getLore());
        // Only item-slot is written here. The reload needs hideitem.reload, and it is the rejoin
        // that moves the item.
        Files.write(data("config.yml").toPath(), List.of("item-slot: 4"));
        act("perm A hideitem.reload", "chat A /hideitem", "quit A", "join A");
        assertNull(item("A", 8));
        assertEquals(LIME_DYE, type("A", 4));
    }

    @Test
    void joinHidesTheOthersWhenTheDefaultIsHidden() throws Exception {
        // With default-state-shown false, a player who joins starts hidden: the gray dye is given
        // and the others are hidden at once.
        start("save-changes: false", "default-state-shown: false");
        act("join A", "join B");
        assertEquals(GRAY_DYE, type("A", 8));
        assertFalse(sees("A", "B"));
    }

    @Test
    void clickHidesThenShowsAllButTheVanished() throws Exception {
        start("cooldown: 0");
        // hold A 8 selects the item's slot, so the click is made with the item in hand.
        act("join A", "join B", "join C", "hold A 8", "click A");
        assertFalse(sees("A", "B"));
        assertEquals(GRAY_DYE, type("A", 8));
        assertEquals(HIDDEN, last("A"));
        // C is hidden from everyone by vanish, so after A toggles back to shown, C must still be
        // unseen while B reappears.
        act("vanish C", "click A");
        assertTrue(sees("A", "B"));
        assertFalse(sees("A", "C"));
        assertEquals(LIME_DYE, type("A", 8));
        assertEquals(SHOWN, last("A"));
    }

    @Test
    void cooldownHoldsASecondClickUnlessBypassed() throws Exception {
        start();
        // The cooldown is a wall-clock time, and act passes ticks without sleeping, so A's second
        // click comes almost at once and is held. B holds the bypass node, so both of B's clicks
        // toggle and B ends shown.
        act("join A", "join B", "perm B hideitem.cooldown.bypass", "hold A 8", "hold B 8", "click A", "click A", "click B", "click B");
        assertTrue(last("A").startsWith("§cWait "));
        assertEquals(GRAY_DYE, type("A", 8));
        assertEquals(SHOWN, last("B"));
        assertEquals(LIME_DYE, type("B", 8));
    }

    @Test
    void aliasesShowHideAndToggle() throws Exception {
        start("cooldown: 0");
        act("join A", "join B", "chat A /hideplayers");
        assertFalse(sees("A", "B"));
        assertEquals(HIDDEN, last("A"));
        act("chat A /showplayers");
        assertTrue(sees("A", "B"));
        act("chat A /toggleplayers");
        assertFalse(sees("A", "B"));
        act("chat A /toggleplayers");
        assertTrue(sees("A", "B"));
        // /hideall is not an alias, so it gets the unknown-command answer and the state stays
        // shown.
        act("chat A /hideall");
        assertEquals(UNKNOWN, last("A"));
        assertTrue(sees("A", "B"));
    }

    @Test
    void aliasesNeedTheCommandUsePermission() throws Exception {
        // Once command-use-permission is set, the aliases ask for that node, and A holds no nodes.
        start("command-use-permission: hideitem.use");
        act("join A", "join B", "chat A /hideplayers");
        assertEquals("§cYou do not have permission.", last("A"));
        assertTrue(sees("A", "B"));
    }

    @Test
    void disableCommandsRegistersNoAlias() throws Exception {
        // With disable-commands, /hideplayers gets the same unknown-command answer as a command
        // that does not exist.
        start("disable-commands: true");
        act("join A", "join B", "chat A /hideplayers");
        assertEquals(UNKNOWN, last("A"));
        assertTrue(sees("A", "B"));
    }

    @Test
    void keepVisibleAddListRemoveAndReset() throws Exception {
        start("cooldown: 0");
        act("join A", "join B", "join C", "chat A /keepvisible");
        // received holds all of A's messages, so the usage text must be exactly these four lines.
        assertEquals(List.of("§c/keepvisible add <player>", "§c/keepvisible remove <player>", "§c/keepvisible list", "§c/keepvisible reset"), player("A").received);
        act("chat A /keepvisible list");
        assertEquals("§cYour list is empty.", last("A"));
        act("chat A /keepvisible add Nobody");
        assertEquals("§cPlayer not found.", last("A"));
        // Lowercase b still finds B, and the list later shows the player's real name, [B].
        act("chat A /keepvisible add b");
        assertEquals("§aThe player stays visible.", last("A"));
        act("chat A /keepvisible list");
        assertEquals("[B]", last("A"));
        act("chat A /hideplayers");
        // Hiding leaves B visible because of A's list, while C is hidden.
        assertTrue(sees("A", "B"));
        assertFalse(sees("A", "C"));
        act("chat A /keepvisible remove B");
        assertEquals("§aThe player is no longer kept visible.", last("A"));
        act("chat A /keepvisible remove B");
        // Removing a name from a list that is already empty gives the empty-list message, not the
        // removal message.
        assertEquals("§cYour list is empty.", last("A"));
        act("chat A /keepvisible add C", "chat A /keepvisible reset");
        assertEquals("§aYour list is empty again.", last("A"));
        // reset drops A's entry from the map altogether instead of leaving an empty list.
        assertFalse(Main.keepVisible.containsKey("A"));
    }

    @Test
    void hideitemReloadsTheConfigOnlyWithPermission() throws Exception {
        start();
        act("join A", "join B", "chat A /hideitem");
        assertEquals("§cYou do not have permission.", last("A"));
        // The new hide-message takes effect only after the reload, with &7 turned into §7.
        Files.write(data("config.yml").toPath(), List.of("hide-message: '&7Gone.'"));
        act("perm A hideitem.reload", "chat A /hideitem");
        assertEquals("§aReloaded!", last("A"));
        act("chat A /hideplayers");
        assertEquals("§7Gone.", last("A"));
    }

    @Test
    void theItemCannotBeDroppedMovedSwappedOrLostOnDeath() throws Exception {
        start();
        // Drop, move and swap change the inventory only when their events stay uncancelled, so the
        // unchanged slot 8 and the empty off hand show that all three were cancelled.
        act("join A", "hold A 8", "drop A", "move A 8", "swap A");
        assertEquals(LIME_DYE, type("A", 8));
        assertNull(player("A").getInventory().getItemInOffHand());
        act("die A");
        // The drop list is printed after the listeners run, so [] means the item was taken out of
        // the drops.
        assertTrue(output().contains("A died and dropped []"));
        // The inventory is cleared on death, so the item found in slot 8 after the respawn was
        // given again.
        act("respawn A");
        assertEquals(LIME_DYE, type("A", 8));
    }

    @Test
    void newcomersAreHiddenFromHidersUnlessKeptVisible() throws Exception {
        start("cooldown: 0");
        // K and B both join after A hid. B is hidden from A, and K stays visible because of A's
        // list.
        act("join A", "join K", "chat A /keepvisible add K", "chat A /hideplayers", "quit K", "join B", "join K");
        assertFalse(sees("A", "B"));
        assertTrue(sees("A", "K"));
        // With K off the list, K's world change is enough to hide K from A.
        act("chat A /keepvisible remove K", "world K world_nether");
        assertFalse(sees("A", "K"));
    }

    @Test
    void hiddenStateAndListsSurviveARestartInFiles() throws Exception {
        start("cooldown: 0");
        act("join A", "join B", "chat A /hideplayers", "chat A /keepvisible add B");
        // restart stops the server, which writes the state, then clears Main's maps and boots on
        // the same folder. No config lines are passed, so the config.yml with cooldown 0 is kept.
        restart();
        act("join A", "join B", "join C");
        assertEquals(GRAY_DYE, type("A", 8));
        // After the restart A joins hidden, B stays visible because of the list, and the newcomer
        // C is hidden.
        assertTrue(sees("A", "B"));
        assertFalse(sees("A", "C"));
    }

    /** Needs the MariaDB that .ci/run sets up (see the README). */
    @Test
    void hiddenStateLivesInMySQL() throws Exception {
        start("cooldown: 0", "use-mysql: true");
        MySQL database = new MySQL();
        Main plugin = (Main) server.getPluginManager().getPlugin("HideItem");
        // A's row is removed first, so rows from an earlier run do not decide how A starts.
        database.removeData("A", plugin);
        act("join A", "join B", "chat A /hideplayers", "quit A", "join A");
        assertEquals(GRAY_DYE, type("A", 8));
        restart();
        // Main's maps are empty after a restart, so this entry can only come from the table when
        // the plug-in is enabled.
        assertTrue(Main.saveChanges.containsKey("A"));
        act("join A", "join B", "chat A /showplayers", "quit A");
        restart();
        assertFalse(Main.saveChanges.containsKey("A"));
        // A row the map lacks, as another server writes it, is kept through the quit.
        database.insertData("A", plugin);
        act("join A", "join B", "quit A");
        assertTrue(database.containsData("A", plugin));
        // In lobby mode with save-changes off, A's quit still leaves the row in place.
        restart("lobby-server: true", "save-changes: false", "use-mysql: true");
        act("join A", "join C", "quit A");
        assertTrue(database.containsData("A", plugin));
    }

    @Test
    void hidingReachesOnlyTheWorldsOfTheGroup() throws Exception {
        start(GROUPS);
        // B in world_nether shares the lobby group with A, while C in arena belongs to games, so
        // A's hiding reaches B only.
        act("join A", "join B world_nether", "join C arena", "chat A /hideplayers");
        assertFalse(sees("A", "B"));
        assertTrue(sees("A", "C"));
    }

    @Test
    void outsideEveryGroupCommandsAreRefusedUnlessBypassed() throws Exception {
        start(GROUPS);
        // The world outside is in no group, so C is refused until C holds hideitem.bypass.
        act("join A", "join C outside", "chat C /hideplayers");
        assertEquals("§cYou can not do this in this world.", last("C"));
        assertTrue(sees("C", "A"));
        act("perm C hideitem.bypass", "chat C /hideplayers");
        assertEquals(HIDDEN, last("C"));
        assertFalse(sees("C", "A"));
    }

    @Test
    void aMoveKeepsTheStateWithinTheGroupAndResetStatusRestartsItElsewhere() throws Exception {
        start(GROUPS);
        // A hides in world and moves to world_nether in the same group, so A stays hidden and
        // keeps the gray dye.
        act("join A", "join B world_nether", "join C arena", "chat A /hideplayers", "world A world_nether");
        assertEquals(GRAY_DYE, type("A", 8));
        assertFalse(sees("A", "B"));
        // world_arena is in the games group, so reset-status sets A back to shown, and C, in
        // arena, is seen again.
        act("world A world", "world A world_arena");
        assertEquals(LIME_DYE, type("A", 8));
        assertTrue(sees("A", "C"));
    }

    @Test
    void essentialsVanishedPlayersStayHiddenThroughShow() throws Exception {
        // With Essentials installed, vanish puts B on Essentials's vanished list instead of
        // setting metadata, so showing has to read that list to keep B hidden.
        startWith(new Essentials(), "Essentials", "cooldown: 0");
        act("join A", "join B", "join C", "vanish B", "chat A /hideplayers", "chat A /showplayers");
        assertFalse(sees("A", "B"));
        assertTrue(sees("A", "C"));
    }

    @Test
    void lobbyModeGivesTheItemAndToggles() throws Exception {
        start("cooldown: 0", "lobby-server: true");
        act("join A", "join B", "hold A 8", "click A");
        assertEquals(GRAY_DYE, type("A", 8));
        assertFalse(sees("A", "B"));
        act("click A");
        assertEquals(LIME_DYE, type("A", 8));
        assertTrue(sees("A", "B"));
    }

    @Test
    void legacyServersTakeTheNumericIdPath() throws Exception {
        // Version 1.12.2 takes the numeric-id path: 351 finds INK_SACK, the only material with
        // that id, and data 10 becomes the durability. On 1.20.4 the same setting gives LIME_DYE.
        boot("1.12.2");
        enable();
        act("join A");
        assertEquals(INK_SACK, type("A", 8));
        assertEquals(10, item("A", 8).getDurability());
    }

    @Test
    void aMaterialMissingFromIdsGivesNoItemButHidingStillWorks() throws Exception {
        // 999 is looked up as 999:0, which ids.txt lacks, so IDLibrary gives AIR and slot 8 stays
        // empty, yet the command still hides.
        start("hide-item-material: '999'");
        act("join A", "join B", "chat A /hideplayers");
        assertNull(item("A", 8));
        assertFalse(sees("A", "B"));
        assertEquals(HIDDEN, last("A"));
    }

    @Test
    void statusPlaceholder() throws Exception {
        // A plain plug-in named PlaceholderAPI is enough for HideItem to register its expansion.
        startWith(new JavaPlugin(), "PlaceholderAPI");
        act("join A", "join B");
        assertEquals("A: shown", PlaceholderAPI.setPlaceholders(player("A"), "A: %hideitem_status%"));
        act("chat A /hideplayers");
        assertEquals("A: hidden", PlaceholderAPI.setPlaceholders(player("A"), "A: %hideitem_status%"));
    }

    @Test
    void anOutdatedConfigIsMovedAside() throws Exception {
        // A config.yml with version 2.0 is copied unchanged to oldConfig.yml, and a default config
        // with version 2.5 takes its place.
        start("version: 2.0");
        assertEquals("version: 2.0", read("oldConfig.yml").trim());
        assertTrue(read("config.yml").contains("version: 2.5"));
    }
}
