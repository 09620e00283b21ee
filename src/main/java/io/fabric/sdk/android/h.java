package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;

import java.io.File;
import java.util.Collection;

public abstract class h<Result> implements Comparable {
    c e;
    Context g_3;
    f<Result> h;
    IdManager i;
    g<Result> f = new g<>(this);
    final io.fabric.sdk.android.services.concurrency.b j_3 = getClass()
            .getAnnotation(io.fabric.sdk.android.services.concurrency.b.class);

    protected abstract Result d();

    public abstract String b();

    public abstract String a();

    // Orders by dependency first, then annotated before plain ones
    @Override
    public int compareTo(Object other) {
        // Any other type makes the cast throw ClassCastException.
        h that = (h) other;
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

    final void a(Context context, c parent, f<Result> callback, IdManager idManager) {
        this.e = parent;
        // The context is built from b() and the directory name returned by o().
        this.g_3 = new d(context, b(), o());
        this.h = callback;
        this.i = idManager;
    }

    final void k() {
        this.f.a(this.e.c(), new Void[]{(Void) null});
    }

    protected final IdManager l() {
        return this.i;
    }

    public final Context m() {
        return this.g_3;
    }

    public final c n() {
        return this.e;
    }

    public final String o() {
        // For b() returning "core" this gives ".Fabric/core" where the separator is '/'.
        return ".Fabric" + File.separator + b();
    }

    // True when the annotation lists a class the other instance is assignable to
    private boolean a(h other) {
        // Without the annotation an instance never lists any other.
        if (!e()) {
            return false;
        }
        for (Class type : this.j_3.a()) {
            if (type.isAssignableFrom(other.getClass())) {
                return true;
            }
        }
        return false;
    }

    private boolean e() {
        return this.j_3 != null;
    }

    protected final Collection<io.fabric.sdk.android.services.concurrency.i> p() {
        return this.f.f();
    }

    protected boolean d_() {
        return true;
    }
}
