package com.velritec.multitools;

import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.velritec.multitools.event.ContainerMigrationSystem;

import javax.annotation.Nonnull;

/**
 * Plugin entry point: registers the system that migrates multitools in used containers.
 */
public class MultitoolsPlugin extends JavaPlugin {

	public MultitoolsPlugin(@Nonnull JavaPluginInit init) {
		super(init);
	}

	@Override
	protected void setup() {
		this.getEntityStoreRegistry().registerSystem(new ContainerMigrationSystem());
	}
}
