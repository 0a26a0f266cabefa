// Stand-in for the Bukkit API, because that API is not served here.
// A player holds a permission when an operator: the plug-in's permissions default to op.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender implements OfflinePlayer {

	public Player(String name, PrintStream out) {
		super(name, out);
	}

	@Override
	public void sendMessage(String message) {
		super.sendMessage("to " + getName() + ": " + message);
	}

	@Override
	public boolean hasPermission(String permission) {
		return Bukkit.getServer().isOp(getName());
	}

}
