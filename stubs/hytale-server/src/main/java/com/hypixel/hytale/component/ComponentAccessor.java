// Stand-in for the Hytale server API (not the real server): read access to entity components, shared by Store and CommandBuffer.
package com.hypixel.hytale.component;

public interface ComponentAccessor<ECS> {
    <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type);
}
