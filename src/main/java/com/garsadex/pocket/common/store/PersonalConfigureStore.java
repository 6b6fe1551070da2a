package com.garsadex.pocket.common.store;

import com.garsadex.pocket.common.dao.PersonalConfigureDaoImpl;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.PersonalConfigureService;

import java.sql.SQLException;

/**
 * The user's own settings kept in the local store.
 */
public class PersonalConfigureStore {

    public static final PersonalConfigureStore INSTANCE = new PersonalConfigureStore();

    private PersonalConfigureStore() {
    }

    /** The setting of the module and option (null for none), or null when none is stored. */
    public PersonalConfigure query(ConfigureModule module, String option) {
        return PersonalConfigureService.queryConfigure(module, option);
    }

    /** Saves the setting as the module's one; returns its row id. */
    public long save(PersonalConfigure configure, ConfigureModule module) throws SQLException {
        return PersonalConfigureDaoImpl.INSTANCE.saveForModule(configure, module);
    }
}
