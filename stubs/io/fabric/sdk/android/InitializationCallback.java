// Stand-in for the Fabric SDK's kit initialization callback type InitializationCallback.
package io.fabric.sdk.android;

public interface InitializationCallback<T> {
}
