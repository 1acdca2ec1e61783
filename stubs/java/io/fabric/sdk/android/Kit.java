// Stand-in for Fabric 1.4 (io.fabric.sdk.android, Fabric repository only; not on Maven Central): a feature module.
package io.fabric.sdk.android;

public abstract class Kit {
}
