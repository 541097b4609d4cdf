package com.appyet.context;

import com.appyet.data.Module;

import java.util.List;

/**
 * The modules of the metadata.
 */
public class ModuleManager {
    private final List<Module> modules;

    public ModuleManager(Metadata metadata) {
        this.modules = metadata.Modules;
    }

    public List<Module> getModules() {
        return modules;
    }

    public Module getModule(long id) {
        for (Module module : modules) {
            if (module.getId() == id) {
                return module;
            }
        }
        return null;
    }
}
