// Stand-in for the Hytale server API (not the real server): a per-store resource type.
package com.hypixel.hytale.component;

public final class ResourceType<ECS, T> {
}
