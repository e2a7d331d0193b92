// Stand-in for ViewBinderHelper (com.chauthai.swipereveallayout:swipe-reveal-layout): keeps each
// key's open or closed state across recycled SwipeRevealLayouts and, with setOpenOnlyOne, closes
// the other open layouts when one opens.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {
    /**
     * These states live only in this object: unlike the library, this stub has no saveStates or
     * restoreStates to keep them through recreation.
     */
    private final Set<String> openKeys = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.stateChangeListener = null;
        if (openKeys.contains(id)) layout.open(false);
        else layout.close(false);
        layout.stateChangeListener = (changed, opened) -> {
            if (!opened) {
                openKeys.remove(id);
                return;
            }
            if (openOnlyOne) {
                for (String key : new HashSet<>(openKeys)) {
                    if (!key.equals(id)) closeLayout(key);
                }
            }
            openKeys.add(id);
        };
    }

    public void closeLayout(String id) {
        openKeys.remove(id);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) layout.close(true);
    }
}
