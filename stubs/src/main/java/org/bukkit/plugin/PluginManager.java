// Stand-in for the Bukkit API, because that API is not served here.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private final Map<Class<?>, List<Consumer<Object>>> handlers = new HashMap<>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.computeIfAbsent(method.getParameterTypes()[0],
						type -> new ArrayList<>()).add(event -> {
					// A handler that throws stops the event here; Bukkit logs the error and still
					// runs the remaining handlers.
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				});
			}
		}
	}

	public void callEvent(Object event) {
		handlers.getOrDefault(event.getClass(), List.of()).forEach(
				handler -> handler.accept(event));
	}

}
