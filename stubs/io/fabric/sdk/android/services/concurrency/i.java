// Stand-in for the Fabric SDK's task type (letter name as h.java names it): a type only.
package io.fabric.sdk.android.services.concurrency;

public interface i {
}
