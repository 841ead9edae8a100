// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
package org.bukkit.command;

/** A command that plugin.yml declares; without an executor, or when it returns false, the sender gets the usage. */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        if (executor == null || !executor.onCommand(sender, this, label, args)) {
            sender.sendMessage("/" + getName());
        }
    }
}
