// Stand-in for the Fabric SDK's kit initialization callback type (letter name as h.java names it).
package io.fabric.sdk.android;

public interface f<T> {
}
