// Stand-in for Fabric Loader (not served here): reads fabric.mod.json, starts Mixin with the configs
// it names, and creates the transforming class loader that the mod, its tests and the game run in.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.MixinService;

public final class HostBoot {
	private static Loader instance;

	private HostBoot() {
	}

	/** Boots once per JVM; later calls return the same class loader, whatever their game dir. */
	public static synchronized ClassLoader boot(Path gameDir) {
		if (instance != null) {
			return instance.classLoader;
		}
		try {
			ClassLoader parent = HostBoot.class.getClassLoader();
			Map<String, List<String>> entrypoints = new LinkedHashMap<>();
			List<String> mixinConfigs = new ArrayList<>();
			for (URL url : Collections.list(parent.getResources("fabric.mod.json"))) {
				try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
					if (mod.has("entrypoints")) {
						for (Map.Entry<String, JsonElement> e : mod.getAsJsonObject("entrypoints").entrySet()) {
							for (JsonElement name : e.getValue().getAsJsonArray()) {
								// Only the value of an object entry is read, so any adapter it
								// names is ignored, whereas Fabric Loader passes the name to that
								// language adapter.
								entrypoints.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(name(name, "value"));
							}
						}
					}
					if (mod.has("mixins")) {
						for (JsonElement config : mod.getAsJsonArray("mixins")) {
							// The environment of an object entry is ignored, so every config is
							// applied, whereas Fabric Loader skips configs meant for the other
							// side.
							mixinConfigs.add(name(config, "config"));
						}
					}
				}
			}

			MixinBootstrap.init();
			for (String config : mixinConfigs) {
				Mixins.addConfiguration(config);
			}
			MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
			Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
			gotoPhase.setAccessible(true);
			gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
			gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
			HostMixinService service = (HostMixinService) MixinService.getService();
			IMixinTransformerFactory factory = service.transformerFactory();
			TransformingClassLoader classLoader = new TransformingClassLoader(parent, factory.createTransformer());
			service.classLoader = classLoader;

			Path dir = gameDir.toAbsolutePath().normalize();
			Files.createDirectories(dir.resolve("config"));
			instance = new Loader(dir, entrypoints, classLoader);
			return classLoader;
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("Could not boot the loader", e);
		}
	}

	public static synchronized FabricLoader fabricLoader() {
		if (instance == null) {
			throw new IllegalStateException("The loader has not been booted (HostBoot.boot)");
		}
		return instance;
	}

	private static String name(JsonElement e, String key) {
		return e.isJsonObject() ? e.getAsJsonObject().get(key).getAsString() : e.getAsString();
	}

	private static final class Loader extends FabricLoader {
		final Path gameDir;
		final Map<String, List<String>> classNames;
		final ClassLoader classLoader;
		final Map<String, List<Object>> created = new HashMap<>();

		Loader(Path gameDir, Map<String, List<String>> classNames, ClassLoader classLoader) {
			this.gameDir = gameDir;
			this.classNames = classNames;
			this.classLoader = classLoader;
		}

		@Override
		public Path getGameDir() {
			return gameDir;
		}

		@Override
		public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
			List<Object> objects = created.get(key);
			if (objects == null) {
				objects = new ArrayList<>();
				for (String name : classNames.getOrDefault(key, List.of())) {
					try {
						// Only a no-argument constructor is tried, so Fabric's Class::member form
						// for fields and methods fails here with an IllegalStateException.
						objects.add(Class.forName(name, true, classLoader).getDeclaredConstructor().newInstance());
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException("Could not create entrypoint " + key + ": " + name, e);
					}
				}
				created.put(key, objects);
			}
			List<T> result = new ArrayList<>();
			for (Object o : objects) {
				result.add(type.cast(o));
			}
			return result;
		}
	}
}
