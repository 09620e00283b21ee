// Stand-in for the Fabric SDK IdManager: a type only, handed to kits.
package io.fabric.sdk.android.services.common;

public class IdManager {
}
