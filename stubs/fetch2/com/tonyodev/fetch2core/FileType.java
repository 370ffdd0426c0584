// Stand-in for the Fetch2 download library: what a download writes (always one plain file here).
package com.tonyodev.fetch2core;

public enum FileType { FILE }
