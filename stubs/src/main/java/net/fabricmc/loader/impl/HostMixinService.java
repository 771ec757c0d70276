// Stand-in for Fabric Loader (not served here): the Mixin service of the host: classes come from the
// transforming class loader, class bytes and resources from its parent; errors are printed.
package net.fabricmc.loader.impl;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class HostMixinService extends MixinServiceAbstract
		implements IClassProvider, IClassBytecodeProvider, IClassTracker {
	private final ClassLoader parent = HostMixinService.class.getClassLoader();
	volatile TransformingClassLoader classLoader;

	IMixinTransformerFactory transformerFactory() {
		return getInternal(IMixinTransformerFactory.class);
	}

	private ClassLoader gameLoader() {
		return classLoader != null ? classLoader : parent;
	}

	@Override public String getName() { return "CommandPouchHost"; }
	@Override public boolean isValid() { return true; }
	@Override public IClassProvider getClassProvider() { return this; }
	@Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
	@Override public ITransformerProvider getTransformerProvider() { return null; }
	@Override public IClassTracker getClassTracker() { return this; }
	@Override public IMixinAuditTrail getAuditTrail() { return null; }
	@Override public Collection<String> getPlatformAgents() { return List.of(); }
	@Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
	@Override public InputStream getResourceAsStream(String name) { return parent.getResourceAsStream(name); }

	// IClassProvider
	@Override public URL[] getClassPath() { return new URL[0]; }
	@Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
	@Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, gameLoader());
	}
	@Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, parent);
	}

	// IClassBytecodeProvider
	@Override public ClassNode getClassNode(String name) throws ClassNotFoundException { return getClassNode(name, true); }
	@Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException {
		return getClassNode(name, runTransformers, ClassReader.EXPAND_FRAMES);
	}
	@Override public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException {
		byte[] bytes = TransformingClassLoader.readClass(parent, name.replace('/', '.'));
		if (bytes == null) {
			throw new ClassNotFoundException(name);
		}
		ClassNode node = new ClassNode();
		new ClassReader(bytes).accept(node, readerFlags);
		return node;
	}

	// IClassTracker
	@Override public void registerInvalidClass(String name) { }
	@Override public boolean isClassLoaded(String name) { return classLoader != null && classLoader.isLoaded(name); }
	@Override public String getClassRestrictions(String name) { return ""; }

	@Override
	protected ILogger createLogger(String name) {
		return new Logger(name);
	}

	/** Prints warnings and errors (with their causes) to standard error; with mixin.debug.verbose, infos too. */
	private static final class Logger extends LoggerAdapterAbstract {
		Logger(String name) {
			super(name);
		}

		@Override public String getType() { return "Host console"; }
		@Override public void catching(Level level, Throwable t) { log(level, "Catching " + t, t); }
		@Override public <T extends Throwable> T throwing(T t) { log(Level.WARN, "Throwing " + t, t); return t; }

		@Override
		public void log(Level level, String message, Object... params) {
			FormattedMessage m = new FormattedMessage(message, params);
			log(level, m.getMessage(), m.getThrowable());
		}

		@Override
		public void log(Level level, String message, Throwable t) {
			// Mixin's levels run from FATAL down to TRACE, so only WARN and worse print unless
			// mixin.debug.verbose lets INFO through, whereas Fabric Loader hands these messages to
			// its own logger.
			int shown = Boolean.getBoolean("mixin.debug.verbose") ? Level.INFO.ordinal() : Level.WARN.ordinal();
			if (level.ordinal() > shown) {
				return;
			}
			PrintStream err = System.err;
			err.println("[Mixin/" + level + "] " + message);
			if (t != null) {
				t.printStackTrace(err);
			}
		}
	}
}
