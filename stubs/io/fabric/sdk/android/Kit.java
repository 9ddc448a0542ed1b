/* Stand-in for Fabric; see Fabric. The base type of a kit. */
package io.fabric.sdk.android;

public abstract class Kit {
}
