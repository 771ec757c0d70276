// Stand-in for Fabric Loader (not served here): starts the game: boots the loader in --gameDir
// (default "run") and calls net.minecraft.client.main.Main through the transforming class loader.
package net.fabricmc.loader.impl;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;

public final class HostLauncher {
	private HostLauncher() {
	}

	public static void main(String[] args) throws Throwable {
		String gameDir = "run";
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals("--gameDir")) {
				gameDir = args[i + 1];
			}
		}
		ClassLoader loader = HostBoot.boot(Path.of(gameDir));
		Thread.currentThread().setContextClassLoader(loader);
		try {
			Class.forName("net.minecraft.client.main.Main", true, loader)
				.getMethod("main", String[].class)
				.invoke(null, (Object) args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
