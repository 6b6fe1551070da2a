package com.garsadex.pocket.app.module;

import com.garsadex.pocket.app.common.AppResources;
import com.garsadex.pocket.app.settings.AppCenterService;

/** Names of the built-in modules as the company renamed them in the app centre. */
public final class ModuleNames {

    private ModuleNames() {
    }

    /**
     * @param serverType the module's server type
     * @return the name the company gave the module, or null while it keeps its default name
     */
    public static String getCustomName(short serverType) {
        String name = AppCenterService.getAppName(serverType);
        if (name == null || name.equals(AppResources.getAppName(serverType))) {
            return null;
        }
        return name;
    }
}
