// Stand-in for Fabric Loader (not served here): runs the tests inside the loader: boots it in a fresh
// temporary game dir and makes the transforming class loader the context class loader, through which
// Jupiter loads the test classes that Surefire selects by name.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public final class HostTestSession implements LauncherSessionListener {
	@Override
	public void launcherSessionOpened(LauncherSession session) {
		try {
			ClassLoader loader = HostBoot.boot(Files.createTempDirectory("commandpouch-game"));
			Thread.currentThread().setContextClassLoader(loader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
