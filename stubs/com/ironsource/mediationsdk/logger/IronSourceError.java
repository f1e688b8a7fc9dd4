package com.ironsource.mediationsdk.logger;

/** Stand-in for an IronSource error. */
public class IronSourceError {
}
