// Stand-in for Fabric Loader (not served here): the game dir, the config dir and the entrypoints
// that fabric.mod.json names, as HostBoot found them.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.HostBoot;

public abstract class FabricLoader {
	public static FabricLoader getInstance() {
		return HostBoot.fabricLoader();
	}

	public abstract Path getGameDir();

	public Path getConfigDir() {
		return getGameDir().resolve("config");
	}

	/** One instance per class named under {@code entrypoints.<key>}, created on the first call. */
	public abstract <T> List<T> getEntrypoints(String key, Class<T> type);
}
