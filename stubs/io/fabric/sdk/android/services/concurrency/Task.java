// Stand-in for the Fabric SDK's task type Task: a type only.
package io.fabric.sdk.android.services.concurrency;

public interface Task {
}
