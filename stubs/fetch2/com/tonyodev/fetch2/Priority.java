// Stand-in for the Fetch2 download library: queued HIGH downloads start before NORMAL ones.
package com.tonyodev.fetch2;

public enum Priority { NORMAL, HIGH }
