// Stand-in for Folia's marker class; it goes in a jar of its own (stubs-folia.jar).
package io.papermc.paper.threadedregions;

public final class RegionizedServer {
}
