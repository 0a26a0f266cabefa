/*
 * Stores kingdoms, their kings, and each player's kingdom, rank and pending invite in the plugin's
 * config, and shows kingdom and rank in chat. Keys are "<player>.invite", "<player>.Kingdom",
 * "<player>.rank" and "<kingdom>.Koning", so player names and kingdom names share the same
 * top-level keys. onJoin seeds a player's invite as "no", /koning invite writes a kingdom name
 * into it, and /kingdom accept moves it into the player's Kingdom entry. /kingdom koning sets the
 * rank "Koning", which /koning requires before invite, kick or rank. The command and event methods
 * are synchronized on the plugin, so the async chat handler and commands take turns reading and
 * writing the shared config.
 */
package me.Nils.Kingdom;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Kindoms extends JavaPlugin implements Listener {

	@Override
	public void onEnable() {
		// Registering the plugin as its own listener is what makes onChat and onJoin fire; without
		// it, invites are never seeded and chat is never formatted.
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
	}

	/**
	 * Dispatches first on the registered command name, then on the argument count. Returning true
	 * means the input was handled; returning false makes Bukkit print the command's usage text as
	 * well.
	 */
	@Override
	public synchronized boolean onCommand(CommandSender sender, Command cmd, String cmdLabel,

			String[] args) {

		if (cmd.getName().equalsIgnoreCase("Kingdom")) {
			// KINGDOM COMMAND

			if (args.length == 0) {
				// COMMAND HELP MENU
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',

						"&a===================&6[&c&lKingdoms&6]&a==================="));
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
						"&e/kingdom create <kingdomnaam> &a- &cMaak een nieuwe Kingdom!"));
				sender.sendMessage(ChatColor
						.translateAlternateColorCodes(
								'&',
								"&e/kingdom koning <kingdom> <speler> &a- &cGeef een Kingdom een nieuwe koning!"));
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
						"&e/koning &a- &cHet koningen command!"));
				sender.sendMessage(ChatColor
						.translateAlternateColorCodes('&',
								"&e/kingdom accept &a- &cAccepteer een kingdom invite"));
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
						"&bKingdoms v. 1.0 by &a&lExample_Dev"));
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
						"&a===================&6[&c&lKingdoms&6]&a==================="));
				// With no arguments, only the help menu is sent and nothing in the config changes.
				return true;
			}

			else if (args.length == 1) {
				if (args[0].equalsIgnoreCase("accept")) {
					// The invite entry holds either "no" or a kingdom name written by /koning
					// invite; putting the constant first avoids a NullPointerException when the
					// entry is missing.
					if ("no".equals(getConfig().getString(sender.getName() + ".invite"))) {
						sender.sendMessage(ChatColor.AQUA
								+ "jij hebt geen invite!");
						return true;
					}
					sender.sendMessage(ChatColor.AQUA
							+ "Succesvol de kingdom "
							+ (getConfig()
									.getString(sender.getName() + ".invite"))
							+ " gejoind!");
					// The invite is copied into Kingdom before the next line resets it to "no".
					// Swapping the two steps would make the player join "no".
					getConfig()
							.set(sender.getName() + ".Kingdom",
									getConfig().getString(
											sender.getName() + ".invite"));
					getConfig().set(sender.getName() + ".invite", "no");
					// Every change is written straight to config.yml so memberships survive a
					// restart.
					saveConfig();

					return true;

				}

				else {
					// Unknown subcommand: show help
					sender.sendMessage(ChatColor.translateAlternateColorCodes(
							'&',

							"&a===================&6[&c&lKingdoms&6]&a==================="));
					sender.sendMessage(ChatColor
							.translateAlternateColorCodes('&',
									"&e/kingdom create <kingdomnaam> &a- &cMaak een nieuwe Kingdom!"));
					sender.sendMessage(ChatColor
							.translateAlternateColorCodes(
									'&',
									"&e/kingdom koning <kingdom> <speler> &a- &cGeef een Kingdom een nieuwe koning!"));
					sender.sendMessage(ChatColor
							.translateAlternateColorCodes('&',
									"&e/koning &a- &cHet koningen command!"));
					sender.sendMessage(ChatColor
							.translateAlternateColorCodes('&',
									"&e/kingdom accept &a- &cAccepteer een kingdom invite"));
					sender.sendMessage(ChatColor.translateAlternateColorCodes(
							'&', "&bKingdoms v. 1.0 by &a&lExample_Dev"));
					sender.sendMessage(ChatColor.translateAlternateColorCodes(
							'&',
							"&a===================&6[&c&lKingdoms&6]&a==================="));
					return true;
				}

			}

			else if (args.length == 2) {
				// KINGDOM COMMANDS, WITH 1 ARG

				if (args[0].equalsIgnoreCase("create")) {
					// Without the permission, the branch falls through to the return true below
					// and sends no message.
					if (sender.hasPermission("Kingdoms.create")) {
						String name = args[1];
						// Kingdom names become config path segments, so an empty name or one with
						// the path separator is refused (see isValidKingdomName).
						if (!isValidKingdomName(name)) {
							sender.sendMessage(ChatColor.AQUA
									+ "Ongeldige kingdom naam!");
							return true;
						}
						// A null lookup is taken to mean nothing is stored under that name yet.
						if (getConfig().getString(name) == null) {
							// The new kingdom is written as a default and then copied into the
							// live config so saveConfig stores it; "niemand" is the no-king marker
							// tested in the koning branch.
							getConfig().addDefault(name + ".Koning", "niemand");
							getConfig().options().copyDefaults(true);
							saveConfig();
							sender.sendMessage(ChatColor.AQUA
									+ "Succesvol de kingdom " + name
									+ " aangemaakt!");
							return true;

						} else {
							sender.sendMessage(ChatColor.AQUA
									+ "Deze kingdom bestaat al!");
							return true;
						}

					}

					return true;

				}

				else if (args[0].equalsIgnoreCase("koning")) {
					// With only a kingdom given, the player argument is missing, so just the usage
					// line is shown.
					sender.sendMessage(ChatColor
							.translateAlternateColorCodes('&',
									"&e/kingdom koning <kingdom> <speler> &a- &cGeef een Kingdom een nieuwe koning!"));
					return true;

				}

				else {
					// Any other two-argument subcommand returns false, so Bukkit shows the usage
					// text.
					return false;

				}
			}

			else if (args.length == 3) {
				// KINGDOM COMMANDS, WITH 2 ARGS
				if (args[0].equalsIgnoreCase("koning")) {
					// Without this permission, control leaves the chain and reaches the final
					// return false.
					if (sender.hasPermission("Kingdoms.setKoning")) {
						String kd = args[1];
						String playername = args[2];
						if (isValidKingdomName(kd)
								&& !(getConfig().getString(kd) == null)) {
							// A kingdom still marked "niemand" has no previous king to demote, so
							// the new king is simply assigned.
							if ("niemand".equals(getConfig().getString(kd + ".Koning"))) {
								OfflinePlayer koning = Bukkit.getOfflinePlayer(playername);
								getConfig().set(kd + ".Koning",
										koning.getName());
								getConfig().set(
										koning.getName() + ".Kingdom", kd);
								getConfig().set(koning.getName() + ".rank",
										"Koning");
								saveConfig();
								sender.sendMessage(ChatColor.AQUA
										+ koning.getName() + " is nu koning van "
										+ kd);
								return true;

							} else {
								// Otherwise the old king's rank and Kingdom are removed first,
								// then the new king is written. Because of this order, naming the
								// current king again leaves that player as king instead of
								// clearing them.
								String kingbefore = getConfig().getString(
										kd + ".Koning");
								OfflinePlayer king = Bukkit.getOfflinePlayer(kingbefore);
								// Setting a path to null removes that key from the config.
								getConfig().set(king.getName() + ".rank", null);
								getConfig().set(king.getName() + ".Kingdom",
										null);
								OfflinePlayer koning = Bukkit.getOfflinePlayer(playername);
								getConfig().set(kd + ".Koning",
										koning.getName());
								getConfig().set(
										koning.getName() + ".Kingdom", kd);
								getConfig().set(koning.getName() + ".rank",
										"Koning");
								saveConfig();
								sender.sendMessage(ChatColor.AQUA
										+ koning.getName() + " is nu koning van "
										+ kd);
								return true;

							}

						} else {
							sender.sendMessage(ChatColor.AQUA
									+ "Deze kingdom bestaat niet!");
							return true;
						}

					}

				}

			}

			// If arguments is wrong:
			else {
				// Niets doen. Command bestaat niet
				return false;
			}
		}

		else if (cmd.getName().equalsIgnoreCase("koning")) {
			// KONING COMMAND
			if ("Koning".equals(getConfig().getString(sender.getName() + ".rank"))) {
				// Player is een koning

				if (args.length == 0) {
					// Command help
					sender.sendMessage(ChatColor.translateAlternateColorCodes(
							'&',

							"&a===================&6[&c&lKingdoms&6]&a==================="));
					sender.sendMessage(ChatColor
							.translateAlternateColorCodes(
									'&',
									"&e/koning invite <speler> &a- &cInvite een speler voor je kingdom!"));
					sender.sendMessage(ChatColor
							.translateAlternateColorCodes(
									'&',
									"&e/koning rank <speler> <rank> &a- &cGeef een speler een rank in je kingdom!"));
					sender.sendMessage(ChatColor.translateAlternateColorCodes(
							'&', "&e/koning kick <speler> &a- &cKick een speler uit je kingdom!"));
					sender.sendMessage(ChatColor.translateAlternateColorCodes(
							'&',
							"&bKingdoms v. 1.0 by &a&lExample_Dev"));
					sender.sendMessage(ChatColor.translateAlternateColorCodes(
							'&',
							"&a===================&6[&c&lKingdoms&6]&a==================="));
					return true;

				}

				else if (args.length == 1) {
					// Command help
					sender.sendMessage(ChatColor.translateAlternateColorCodes(
							'&',

							"&a===================&6[&c&lKingdoms&6]&a==================="));
					sender.sendMessage(ChatColor
							.translateAlternateColorCodes(
									'&',
									"&e/koning invite <speler> &a- &cInvite een speler voor je kingdom!"));
					sender.sendMessage(ChatColor
							.translateAlternateColorCodes(
									'&',
									"&e/kingdom rank <speler> <rank> &a- &cGeef een speler een rank in je kingdom!"));
					sender.sendMessage(ChatColor.translateAlternateColorCodes(
							'&', "&e/koning kick <speler> &a- &cKick een speler uit je kingdom!"));
					sender.sendMessage(ChatColor.translateAlternateColorCodes(
							'&',
							"&bKingdoms v. 1.0 by &a&lExample_Dev"));
					sender.sendMessage(ChatColor.translateAlternateColorCodes(
							'&',
							"&a===================&6[&c&lKingdoms&6]&a==================="));
					return true;

				}

				else if (args.length == 2) {
					// KONING COMMANDS MET 1 ARG
					if (args[0].equalsIgnoreCase("invite")) {
						// getPlayer only finds online players, and the invite message must reach
						// the player now.
						Player invite = Bukkit.getPlayer(args[1]);
						if (invite == null) {
							sender.sendMessage(ChatColor.AQUA
									+ "Die speler is niet online!");
							return true;
						}
						// A player can be invited only if they have no Kingdom entry or were
						// kicked, which sets it to "Kingdomloos".
						if (getConfig()
								.getString(invite.getName() + ".Kingdom") == null
								|| "Kingdomloos".equals(getConfig().getString(
										invite.getName() + ".Kingdom"))) {

							invite.sendMessage(ChatColor.AQUA
									+ sender.getName()
									+ " heeft je geinvite om zijn kingdom te joinen! Doe /kingdom accept om het te accepteren!");

							// The invite stores the inviter's own kingdom. A newer invite
							// overwrites an older one, so each player holds one pending invite at
							// a time.
							getConfig().set(
									invite.getName() + ".invite",
									getConfig().getString(
											sender.getName() + ".Kingdom"));
							saveConfig();
							sender.sendMessage(ChatColor.AQUA
									+ "Succesvol "
									+ invite.getName()
									+ " een invite voor je kingdom gestuurd!");
							return true;
						}

						else {
							sender.sendMessage(ChatColor.AQUA
									+ "Die speler zit al in een kingdom! Vraag de koning van die kingdom of hij hem wil kicken!");
							// Returning false here also makes Bukkit print the usage text after
							// the refusal.
							return false;

						}

					}

					else if (args[0].equalsIgnoreCase("kick")) {
						// getOfflinePlayer resolves the name even when the player is offline, so
						// members can be kicked while away.
						OfflinePlayer kick = Bukkit.getOfflinePlayer(args[1]);
						String kingdom = getConfig().getString(
								sender.getName() + ".Kingdom");
						// Objects.equals compares the two Kingdom entries and counts two missing
						// entries as equal.
						if (Objects.equals(getConfig()
								.getString(kick.getName() + ".Kingdom"), kingdom)) {
							// The kicked player keeps entries rather than losing them. For
							// example, Kingdom "Kingdomloos" and rank "geen" then show in chat as
							// [Kingdomloos][geen], and the player can be invited again.
							getConfig().set(kick.getName() + ".Kingdom",
									"Kingdomloos");
							getConfig().set(kick.getName() + ".rank", "geen");
							saveConfig();
							sender.sendMessage(ChatColor.AQUA + "Succesvol "
									+ kick.getName()
									+ " uit je kingdom gezet!");
							return true;

						} else {
							sender.sendMessage(ChatColor.AQUA
									+ "Die speler zit niet in jouw kingdom!");
							return true;

						}

					}

				}

				else if (args.length == 3) {
					// KONING COMMANDS MET 2 ARGS
					if (args[0].equalsIgnoreCase("rank")) {
						// The target must be in the king's kingdom. The rank is any free text, and
						// setting it to exactly "Koning" also grants that player the /koning
						// commands.
						OfflinePlayer rank = Bukkit.getOfflinePlayer(args[1]);
						String kingdom = getConfig().getString(
								sender.getName() + ".Kingdom");
						if (Objects.equals(getConfig()
								.getString(rank.getName() + ".Kingdom"), kingdom)) {
							String newrank = args[2];
							getConfig().set(rank.getName() + ".rank", newrank);
							saveConfig();
							sender.sendMessage(ChatColor.AQUA
									+ rank.getName() + " is nu " + newrank);
							return true;

						} else {
							sender.sendMessage(ChatColor.AQUA
									+ "Die speler zit niet in jouw kingdom!");
							// The refusal message is followed by the usage text, because the
							// method returns false.
							return false;
						}

					}

				}

			}

			else {
				// Non-kings are refused whatever arguments they give.
				sender.sendMessage(ChatColor.AQUA + "Jij bent geen koning!");
				return false;
			}
		}

		// Reached by paths with no return of their own, such as /kingdom koning without permission
		// or an unknown /koning subcommand.
		return false;

	}

	// CHAT FORMAT
	@EventHandler
	public synchronized void onChat(AsyncPlayerChatEvent e) {
		// Picks one of three prefixes: no Kingdom entry shows "Kingdomloos", a kingdom without a
		// rank shows only the kingdom, and otherwise both. For example, kingdom "Noord" with rank
		// "Ridder" gives "[Noord][Ridder] name: message". The two %s slots are filled by the event
		// with the player's display name and the message.
		if (getConfig().getString(e.getPlayer().getName() + ".Kingdom") == null) {
			String kingdom = "Kingdomloos";
			// This fixed label contains no '%', so unlike the stored values it needs no escaping.
			e.setFormat(ChatColor.translateAlternateColorCodes('&',
					"&6[&b" + kingdom + "&6] &7%s: " + "&r%s"));

		} else if ((getConfig().getString(e.getPlayer().getName() + ".rank") == null)) {
			String kingdom = getConfig().getString(
					e.getPlayer().getName() + ".Kingdom");
			// '%' is escaped because the result is used as a format string
			e.setFormat(ChatColor.translateAlternateColorCodes('&',
					"&6[&b" + kingdom.replace("%", "%%") + "&6] &7%s: " + "&r%s"));

		} else {
			String kingdom = getConfig().getString(
					e.getPlayer().getName() + ".Kingdom");
			// Both stored strings go into the format string, so each '%' in them is doubled to be
			// printed literally.
			String rank = getConfig().getString(
					e.getPlayer().getName() + ".rank");
			e.setFormat(ChatColor.translateAlternateColorCodes('&',
					"&6[&b" + kingdom.replace("%", "%%") + "&6][&b"
							+ rank.replace("%", "%%") + "&6] &7%s: "
							+ "&r%s"));

		}

	}

	/**
	 * With the default separator '.', a name like "a.b" is rejected, since it would address key
	 * "b" nested under "a" instead of a kingdom called "a.b".
	 */
	private boolean isValidKingdomName(String name) {
		return !name.isEmpty()
				&& name.indexOf(getConfig().options().pathSeparator()) < 0;
	}

	// MAAK INVITE AAN
	@EventHandler
	public synchronized void onJoin(PlayerJoinEvent e) {
		// copyDefaults only fills in keys that have no value, so a pending invite or an earlier
		// "no" survives a rejoin instead of being reset.
		getConfig().addDefault(e.getPlayer().getName() + ".invite", "no");
		getConfig().options().copyDefaults(true);
		saveConfig();
	}

}
