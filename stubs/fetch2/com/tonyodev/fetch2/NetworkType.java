// Stand-in for the Fetch2 download library: the network a download may use (any).
package com.tonyodev.fetch2;

public enum NetworkType { ALL }
