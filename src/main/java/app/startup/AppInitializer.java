/*
 * Process-wide registry that builds startup components from Initializer classes and caches each
 * result by class. getInstance creates the single instance lazily, using double-checked locking on
 * a volatile field. initializeComponent walks an initializer's dependencies depth first and builds
 * each missing one before it calls create on the requested class. All building happens under one
 * static lock, so concurrent callers run one at a time and each component is created once.
 */
package app.startup;

import android.content.Context;
import android.os.Trace;

import androidx.startup.Initializer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppInitializer {
    public static volatile AppInitializer instance;
    public static final Object lock = new Object();
    public final Context appContext;
    public final HashMap components;
    public final HashSet initializing;

    public AppInitializer(Context context) {
        this.appContext = context.getApplicationContext();
        this.initializing = new HashSet();
        this.components = new HashMap();
    }

    public static AppInitializer getInstance(Context context) {
        // The first caller's context fixes the instance, and contexts passed on later calls are
        // ignored.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds cls at most once, after its dependencies, and caches the result. The initializing
     * set holds the classes currently being built. The recursive calls re-enter the same lock,
     * which Java monitors allow.
     */
    public final <T> T initializeComponent(Class<? extends Initializer<?>> cls, Set<Class<?>> initializing) {
        T component;
        synchronized (lock) {
            boolean traceEnabled = androidx.tracing.Trace.isEnabled();
            try {
                if (traceEnabled) {
                    Trace.beginSection(cls.getSimpleName());
                }
                // A class already in the in-progress set means the dependency chain led back to
                // it. With A depending on B and B on A, building A adds A to the set, and
                // recursing into B then finds A there and throws.
                if (initializing.contains(cls)) {
                    throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", cls.getName()));
                }
                if (!this.components.containsKey(cls)) {
                    initializing.add(cls);
                    try {
                        Initializer<?> initializer = cls.getDeclaredConstructor().newInstance();
                        List dependencies = initializer.dependencies();
                        if (!dependencies.isEmpty()) {
                            for (Class dependency : (List<Class>) dependencies) {
                                if (!this.components.containsKey(dependency)) {
                                    initializeComponent(dependency, initializing);
                                }
                            }
                        }
                        component = (T) initializer.create(this.appContext);
                        initializing.remove(cls);
                        this.components.put(cls, component);
                    } catch (Throwable throwable) {
                        // Every failure is wrapped here, including a cycle error thrown deeper in
                        // the recursion, so a nested failure reaches the caller wrapped once for
                        // each level it passed through.
                        throw new InitializationException(throwable);
                    }
                } else {
                    component = (T) this.components.get(cls);
                }
            } finally {
                // Ends the section even when tracing was not enabled
                Trace.endSection();
            }
            return component;
        }
    }
}
