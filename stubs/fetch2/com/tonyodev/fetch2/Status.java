// Stand-in for the Fetch2 download library: the states a download goes through.
package com.tonyodev.fetch2;

public enum Status { ADDED, QUEUED, DOWNLOADING, PAUSED, COMPLETED, FAILED, REMOVED, DELETED }
