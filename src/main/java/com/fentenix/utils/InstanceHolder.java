/*
 * Nests types whose behaviour comes entirely from their superclasses ServiceBase, ListenerRegistry
 * and WifiMacProvider.
 */
package com.fentenix.utils;

public final class InstanceHolder extends ServiceBase {
	public static final class BaseHolderEntry extends ListenerRegistry {
		public static final class WifiSource extends WifiMacProvider {}
	}
}
