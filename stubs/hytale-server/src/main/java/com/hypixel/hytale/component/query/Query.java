// Stand-in for the Hytale server API (not the real server): which entities a system applies to.
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;

public interface Query<ECS> {
    boolean test(Store<ECS> store, Ref<ECS> ref);
}
