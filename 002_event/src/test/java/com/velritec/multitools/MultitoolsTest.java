/*
 * Checks, through console commands on a test server where Alice has joined, that using a container
 * rewrites its old multitool item ids to the Tool_Hatchet_Pickaxe_Multitool_ form. Slots holding
 * other items, and containers the use does not act on, must stay as they were. Each test places
 * containers, aims Alice with look, runs use, and lists the slots with items.
 */
package com.velritec.multitools;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.TestServer;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Multitools as the stand-in server loads it, driven through the server console. */
class MultitoolsTest {
	private TestServer server;

	@BeforeEach
	void start() throws Exception {
		server = TestServer.start(true);
		server.run("join Alice");
	}

	@AfterEach
	void stop() {
		server.close();
	}

	@Test
	void usingAContainerMigratesOnlyItsOldMultitoolsAndKeepsQuantities() {
		// Slot 3 already holds the new form and stays as it is. The stone is not a multitool.
		// Quantities 1 and 2 carry over unchanged.
		String out = server.run(
				"container 1 64 1 Tool_Multitool_Iron:1 Tool_Multitool_Copper:2 Rock_Stone:5 Tool_Hatchet_Pickaxe_Multitool_Stone:3",
				"look Alice block 1 64 1", "use Alice", "items 1 64 1");
		assertTrue(out.contains("slot 0: Tool_Hatchet_Pickaxe_Multitool_Iron x1"), out);
		assertTrue(out.contains("slot 1: Tool_Hatchet_Pickaxe_Multitool_Copper x2"), out);
		assertTrue(out.contains("slot 2: Rock_Stone x5"), out);
		assertTrue(out.contains("slot 3: Tool_Hatchet_Pickaxe_Multitool_Stone x3"), out);
	}

	@Test
	void aContainerInTheNextChunkIsMigrated() {
		// Alice stands at x 31 and uses a container at x 32, which the test name places in the
		// next chunk.
		String out = server.run("tp Alice 31 64 0", "container 32 64 0 Tool_Multitool_Iron:1", "look Alice block 32 64 0",
				"use Alice", "items 32 64 0");
		assertTrue(out.contains("slot 0: Tool_Hatchet_Pickaxe_Multitool_Iron x1"), out);
	}

	@Test
	void containersNotTargetedAreLeftAlone() {
		// Using a plain block, then nothing, must leave the container at 1 64 1 alone. The
		// container at 9 64 0 is aimed at and used, yet keeps its old id, and no SEVERE line may
		// appear in the log.
		String out = server.run("container 1 64 1 Tool_Multitool_Iron:1", "container 9 64 0 Tool_Multitool_Gold:4",
				"block 2 64 2 Rock_Stone", "look Alice block 2 64 2", "use Alice", "look Alice none", "use Alice",
				"look Alice block 9 64 0", "use Alice", "items 1 64 1", "items 9 64 0");
		assertTrue(out.contains("slot 0: Tool_Multitool_Iron x1"), out);
		assertTrue(out.contains("slot 0: Tool_Multitool_Gold x4"), out);
		assertTrue(!out.contains("SEVERE"), out);
	}
}
