// Stand-in for Fabric Loader (not served here): the child-first class loader that runs every class
// but the JDK's, the libraries' and the host loader's own through Mixin.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class TransformingClassLoader extends ClassLoader {
	static final String SYNTHETIC = "org.spongepowered.asm.synthetic.";
	private static final String[] PARENT_FIRST = {
		"java.", "javax.", "jdk.", "sun.", "com.sun.",
		"org.spongepowered.", "org.objectweb.",
		"com.google.common.", "com.google.thirdparty.", "com.google.gson.",
		"org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.", "org.slf4j.",
		"net.fabricmc.loader.",
	};

	static {
		registerAsParallelCapable();
	}

	private final IMixinTransformer transformer;

	TransformingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
		super("commandpouch-host", parent);
		this.transformer = transformer;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (!name.startsWith(SYNTHETIC)) {
			for (String prefix : PARENT_FIRST) {
				if (name.startsWith(prefix)) {
					return super.loadClass(name, resolve);
				}
			}
		}
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				c = findClass(name);
			}
			if (resolve) {
				resolveClass(c);
			}
			return c;
		}
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		byte[] bytes = null;
		if (name.startsWith(SYNTHETIC)) {
			bytes = transformer.transformClassBytes(name, name, null);
		} else {
			byte[] original = readClass(getParent(), name);
			if (original != null) {
				bytes = transformer.transformClassBytes(name, name, original);
			}
		}
		if (bytes == null) {
			throw new ClassNotFoundException(name);
		}
		return defineClass(name, bytes, 0, bytes.length);
	}

	boolean isLoaded(String name) {
		return findLoadedClass(name) != null;
	}

	/** The class file's bytes from the loader's resources, or null. */
	static byte[] readClass(ClassLoader loader, String name) throws ClassNotFoundException {
		try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
	}
}
