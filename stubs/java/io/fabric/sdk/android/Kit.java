// Stand-in for Fabric's kit type (see Fabric.java): what Fabric.with is started with.
package io.fabric.sdk.android;

/**
 * Not generic and with no abstract methods, unlike Fabric's real Kit.
 */
public abstract class Kit {
}
