/*
 * Base class for kits that the Fabric instance sets up and initialises. injectParameters must run
 * first: it stores the parent, a per-kit context, a callback and the IdManager, and initialize
 * then needs the parent's executor service to run the initialization task. Kits sort by their
 * DependsOn annotation, so a kit compares greater than any kit whose class it lists.
 */
package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;

import java.io.File;
import java.util.Collection;

public abstract class Kit<Result> implements Comparable {
    Fabric fabric;
    Context context;
    InitializationCallback<Result> initializationCallback;
    IdManager idManager;
    /**
     * Created with the object, and bound to this kit, before any parameters are injected.
     */
    InitializationTask<Result> initializationTask = new InitializationTask<>(this);
    /**
     * Read once from the runtime class; it is null when the subclass has no DependsOn annotation,
     * which hasAnnotatedDependency tests.
     */
    final io.fabric.sdk.android.services.concurrency.DependsOn dependsOnAnnotation = getClass()
            .getAnnotation(io.fabric.sdk.android.services.concurrency.DependsOn.class);

    protected abstract Result doInBackground();

    public abstract String getIdentifier();

    public abstract String getVersion();

    // Orders by dependency first, then annotated before plain ones
    @Override
    public int compareTo(Object other) {
        Kit that = (Kit) other;
        // Here a kit that depends on the other one compares greater, which places it later in
        // ascending order.
        if (containsAnnotatedDependency(that)) {
            return 1;
        }
        if (that.containsAnnotatedDependency(this)) {
            return -1;
        }
        if (hasAnnotatedDependency() && !that.hasAnnotatedDependency()) {
            return 1;
        }
        // Reached unless only this kit is annotated: two annotated kits or two plain kits compare
        // equal, and a plain kit compares less than an annotated one.
        if (hasAnnotatedDependency() || !that.hasAnnotatedDependency()) {
            return 0;
        }
        return -1;
    }

    final void injectParameters(Context context, Fabric parent, InitializationCallback<Result> callback, IdManager idManager) {
        this.fabric = parent;
        // The context is built from getIdentifier() and the directory name returned by getPath().
        this.context = new FabricContext(context, getIdentifier(), getPath());
        this.initializationCallback = callback;
        this.idManager = idManager;
    }

    final void initialize() {
        // The task gets a single null Void argument; this throws if injectParameters has not set
        // the parent first.
        this.initializationTask.executeOnExecutor(this.fabric.getExecutorService(), new Void[]{(Void) null});
    }

    protected final IdManager getIdManager() {
        return this.idManager;
    }

    public final Context getContext() {
        return this.context;
    }

    public final Fabric getFabric() {
        return this.fabric;
    }

    public final String getPath() {
        // For getIdentifier() returning "core" this gives ".Fabric/core" where the separator is '/'.
        return ".Fabric" + File.separator + getIdentifier();
    }

    // True when the annotation lists a class the other instance is assignable to
    private boolean containsAnnotatedDependency(Kit other) {
        if (!hasAnnotatedDependency()) {
            return false;
        }
        for (Class type : this.dependsOnAnnotation.value()) {
            // isAssignableFrom means listing a superclass or interface also matches every kit that
            // subclasses or implements it.
            if (type.isAssignableFrom(other.getClass())) {
                return true;
            }
        }
        return false;
    }

    private boolean hasAnnotatedDependency() {
        return this.dependsOnAnnotation != null;
    }

    protected final Collection<io.fabric.sdk.android.services.concurrency.Task> getDependencies() {
        return this.initializationTask.getDependencies();
    }

    /**
     * The default always returns true; subclasses may override it.
     */
    protected boolean onPreExecute() {
        return true;
    }
}
