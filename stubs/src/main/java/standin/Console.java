/*
 * Stand-in host, not part of Paper's API: starts the stand-in server, loads the plugin from
 * plugin.yml and enables it, then plays the players' part from typed lines, one action a line
 * (the README lists them). Each line is echoed as "> line"; "#" starts a comment. "stop" or the
 * end of input disables the plugin.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class Console {

    private final Server server;
    private final World world;
    private final List<Villager> villagers = new ArrayList<>();
    private final CommandSender consoleSender = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            server.print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Console(File serverFolder, PrintStream out) throws Exception {
        server = new Server(out);
        Bukkit.setServer(server);
        world = server.getWorlds().get(0);
        server.getPluginManager().enablePlugin(JavaPluginLoader.load(server, serverFolder));
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File(args.length > 0 ? args[0] : "target/server"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && console.run(line)) {
            // each line has run
        }
        console.stop();
    }

    public Server server() {
        return server;
    }

    /** Villager n, counting from 1 in the order spawned. */
    public Villager villager(int n) {
        return villagers.get(n - 1);
    }

    public Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    /**
     * Disables the plugin, then shows what each player is left with.
     */
    public void stop() {
        server.getPluginManager().disablePlugins();
        server.getOnlinePlayers().forEach(this::show);
    }

    /**
     * Runs one line; returns false for stop. A line that fails prints why and the run goes on.
     */
    public boolean run(String line) {
        server.print("> " + line);
        String text = line.replaceFirst("(^|\\s)#.*", "").stripLeading();
        String[] words = text.strip().split("\\s+");
        // The action, its first word and the rest as typed, trailing spaces kept for tab.
        String[] head = text.split("\\s+", 3);
        String rest = head.length > 2 ? head[2] : "";
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> {
                    return false;
                }
                case "join" -> world.addEntity(new Player(words[1], words.length > 2 && words[2].equals("op"), new Location(world)));
                case "deop" -> player(words[1]).setOp(false);
                case "spawn" -> spawn(words);
                case "as" -> server.dispatchCommand(player(words[1]), rest.strip());
                case "console" -> server.dispatchCommand(consoleSender, (head[1] + " " + rest).strip());
                case "tab" -> server.print("completions: " + String.join(", ", server.tabComplete(player(words[1]), rest)));
                case "give" -> give(player(words[1]), words);
                case "interact" -> interact(player(words[1]), words);
                case "click" -> click(player(words[1]), words);
                case "drag" -> drag(player(words[1]), words);
                case "close" -> player(words[1]).closeInventory();
                case "show" -> show(player(words[1]));
                case "villager" -> describe(villager(Integer.parseInt(words[1])));
                default -> server.print("unknown action: " + words[0]);
            }
        } catch (RuntimeException e) {
            server.print("error: " + e);
        }
        return true;
    }

    private void spawn(String[] words) {
        Villager villager = world.spawn(new Location(world), Villager.class, spawned -> {
            spawned.setProfession(Villager.Profession.valueOf(words[1].toUpperCase(Locale.ROOT)));
            spawned.setVillagerLevel(Integer.parseInt(words[2]));
            if (words.length > 3) {
                spawned.setVillagerType(Villager.Type.valueOf(words[3].toUpperCase(Locale.ROOT)));
            }
        });
        villagers.add(villager);
        server.print("villager " + villagers.size() + " spawned");
    }

    private void give(Player player, String[] words) {
        ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase(Locale.ROOT)), words.length > 3 ? Integer.parseInt(words[3]) : 1);
        player.getInventory().addItem(item).values().forEach(left -> world.dropItemNaturally(player.getLocation(), left));
    }

    private void interact(Player player, String[] words) {
        Entity target = words[2].matches("\\d+") ? villager(Integer.parseInt(words[2])) : player(words[2]);
        EquipmentSlot hand = words.length > 3 && words[3].equals("off") ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND;
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, target, hand);
        server.getPluginManager().callEvent(event);
        // Nothing further follows an uncancelled interaction here, whereas the game goes on to act
        // on it.
        if (event.isCancelled()) {
            server.print("interaction cancelled");
        }
    }

    /**
     * An uncancelled LEFT or RIGHT click swaps the cursor with the slot, which is how a player
     * picks an item up and puts it down. An uncancelled DOUBLE_CLICK collects every item like the
     * cursor's, from the menu and then the player's inventory, onto the cursor.
     */
    private void click(Player player, String[] words) {
        int rawSlot = Integer.parseInt(words[2]);
        ClickType type = words.length > 3 ? ClickType.valueOf(words[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
        InventoryView view = player.getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        server.getPluginManager().callEvent(event);
        Inventory clicked = event.getClickedInventory();
        if (event.isCancelled()) {
            server.print("click cancelled");
        } else if ((type == ClickType.LEFT || type == ClickType.RIGHT) && clicked != null) {
            int slot = view.convertSlot(rawSlot);
            ItemStack taken = clicked.getItem(slot);
            clicked.setItem(slot, view.getCursor());
            view.setCursor(taken);
        } else if (type == ClickType.DOUBLE_CLICK && view.getCursor() != null) {
            for (int raw = 0; view.getInventory(raw) != null; raw++) {
                ItemStack item = view.getInventory(raw).getItem(view.convertSlot(raw));
                if (view.getCursor().isSimilar(item)) {
                    // Amounts are added without limit, so the cursor can go past 64; the game
                    // stops collecting once the cursor holds a full stack.
                    view.getCursor().setAmount(view.getCursor().getAmount() + item.getAmount());
                    view.getInventory(raw).setItem(view.convertSlot(raw), null);
                }
            }
        }
    }

    private void drag(Player player, String[] words) {
        Set<Integer> rawSlots = Arrays.stream(words, 2, words.length).map(Integer::valueOf).collect(Collectors.toCollection(HashSet::new));
        InventoryDragEvent event = new InventoryDragEvent(player.getOpenInventory(), rawSlots);
        server.getPluginManager().callEvent(event);
        // Only the event's outcome is reported: an allowed drag moves no items, unlike the game,
        // which spreads the cursor's stack over the dragged slots.
        server.print(event.isCancelled() ? "drag cancelled" : "drag allowed");
    }

    private void show(Player player) {
        InventoryView view = player.getOpenInventory();
        server.print("== " + view.getTitle() + " ==");
        list(view.getTopInventory(), 0);
        if (view.getTopInventory() != view.getBottomInventory()) {
            list(view.getBottomInventory(), view.getTopInventory().getSize());
        }
        server.print("cursor: " + (view.getCursor() == null ? "none" : view.getCursor()));
    }

    /**
     * One line for each item, unless its name is blank, as filler panes' names are.
     */
    private void list(Inventory inventory, int firstRawSlot) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            ItemMeta meta = item == null || !item.hasItemMeta() ? null : item.getItemMeta();
            String name = meta == null ? null : meta.getDisplayName();
            if (item == null || name != null && name.isBlank()) {
                continue;
            }
            StringBuilder text = new StringBuilder((firstRawSlot + slot) + ": " + item);
            if (name != null) {
                text.append(" \"").append(name).append('"');
            }
            if (meta != null && meta.getLore() != null && !meta.getLore().isEmpty()) {
                text.append(' ').append(String.join(" / ", meta.getLore()));
            }
            server.print(text.toString());
        }
    }

    private void describe(Villager villager) {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("profession", villager.getProfession());
        state.put("level", villager.getVillagerLevel());
        state.put("xp", villager.getVillagerExperience());
        state.put("type", villager.getVillagerType());
        state.put("name", villager.getCustomName());
        state.put("nameVisible", villager.isCustomNameVisible());
        state.put("adult", villager.isAdult());
        state.put("ageLock", villager.getAgeLock());
        state.put("health", villager.getHealth());
        state.put("maxHealth", villager.getAttribute(Attribute.MAX_HEALTH).getBaseValue());
        state.put("ai", villager.hasAI());
        state.put("silent", villager.isSilent());
        state.put("gravity", villager.hasGravity());
        state.put("collidable", villager.isCollidable());
        state.put("glowing", villager.isGlowing());
        state.put("invulnerable", villager.isInvulnerable());
        state.put("persistent", villager.isPersistent());
        state.put("removeWhenFarAway", villager.getRemoveWhenFarAway());
        state.put("canPickupItems", villager.getCanPickupItems());
        state.put("fireTicks", villager.getFireTicks());
        state.put("freezeTicks", villager.getFreezeTicks());
        state.put("portalCooldown", villager.getPortalCooldown());
        state.put("dead", villager.isDead());
        state.forEach((key, value) -> server.print(key + "=" + value));
        List<MerchantRecipe> offers = villager.getRecipes();
        for (int i = 0; i < offers.size(); i++) {
            MerchantRecipe offer = offers.get(i);
            server.print("offer " + i + ": " + offer.getIngredients().stream().map(ItemStack::toString).collect(Collectors.joining(" + "))
                    + " -> " + offer.getResult() + " uses=" + offer.getUses() + "/" + offer.getMaxUses()
                    + " xp=" + offer.getVillagerExperience() + " multiplier=" + offer.getPriceMultiplier()
                    + " demand=" + offer.getDemand() + " special=" + offer.getSpecialPrice());
        }
    }
}
