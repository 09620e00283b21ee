package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;

import java.io.File;
import java.util.Collection;

public abstract class Kit<Result> implements Comparable {
    Fabric e;
    Context g_3;
    InitializationCallback<Result> h;
    IdManager i;
    InitializationTask<Result> f = new InitializationTask<>(this);
    final io.fabric.sdk.android.services.concurrency.DependsOn j_3 = getClass()
            .getAnnotation(io.fabric.sdk.android.services.concurrency.DependsOn.class);

    protected abstract Result d();

    public abstract String b();

    public abstract String a();

    // Orders by dependency first, then annotated before plain ones
    @Override
    public int compareTo(Object other) {
        // Any other type makes the cast throw ClassCastException.
        Kit that = (Kit) other;
        // An instance whose annotation lists a type the other belongs to compares greater, so it
        // sorts after that one.
        if (a(that)) {
            return 1;
        }
        if (that.a(this)) {
            return -1;
        }
        // With no link either way, an annotated instance compares greater than a plain one; two
        // annotated or two plain ones compare equal.
        if (e() && !that.e()) {
            return 1;
        }
        if (e() || !that.e()) {
            return 0;
        }
        return -1;
    }

    final void a(Context context, Fabric parent, InitializationCallback<Result> callback, IdManager idManager) {
        this.e = parent;
        // The context is built from b() and the directory name returned by o().
        this.g_3 = new FabricContext(context, b(), o());
        this.h = callback;
        this.i = idManager;
    }

    final void k() {
        this.f.executeOnExecutor(this.e.getExecutorService(), new Void[]{(Void) null});
    }

    protected final IdManager l() {
        return this.i;
    }

    public final Context m() {
        return this.g_3;
    }

    public final Fabric n() {
        return this.e;
    }

    public final String o() {
        // For b() returning "core" this gives ".Fabric/core" where the separator is '/'.
        return ".Fabric" + File.separator + b();
    }

    // True when the annotation lists a class the other instance is assignable to
    private boolean a(Kit other) {
        // Without the annotation an instance never lists any other.
        if (!e()) {
            return false;
        }
        for (Class type : this.j_3.value()) {
            if (type.isAssignableFrom(other.getClass())) {
                return true;
            }
        }
        return false;
    }

    private boolean e() {
        return this.j_3 != null;
    }

    protected final Collection<io.fabric.sdk.android.services.concurrency.Task> p() {
        return this.f.getDependencies();
    }

    protected boolean d_() {
        return true;
    }
}
