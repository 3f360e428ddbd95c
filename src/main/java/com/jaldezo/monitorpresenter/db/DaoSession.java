/*
 * Gives each table its own DAO built from a per-session copy of the master's config. The
 * constructor clones each config, sets up its identity scope, creates the DAO and registers it
 * under its entity class. Callers then reach the tables through the three getters.
 */
package com.jaldezo.monitorpresenter.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * One DAO per table, sharing the session's identity scope. Obtained from DaoMaster.newSession().
 */
public class DaoSession extends AbstractDaoSession {

    private final DBDiviceInfoBeanDao dBDiviceInfoBeanDao;
    private final PwdLastPlayDao pwdLastPlayDao;
    private final LocalLastPlayDao localLastPlayDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set below local to this session instead of shared
        // through the master's map.
        DaoConfig dBDiviceInfoBeanDaoConfig = daoConfigMap.get(DBDiviceInfoBeanDao.class).clone();
        // The type decides whether this session caches entities by key (Session) or not (None).
        dBDiviceInfoBeanDaoConfig.initIdentityScope(type);
        DaoConfig pwdLastPlayDaoConfig = daoConfigMap.get(PwdLastPlayDao.class).clone();
        pwdLastPlayDaoConfig.initIdentityScope(type);
        DaoConfig localLastPlayDaoConfig = daoConfigMap.get(LocalLastPlayDao.class).clone();
        localLastPlayDaoConfig.initIdentityScope(type);

        dBDiviceInfoBeanDao = new DBDiviceInfoBeanDao(dBDiviceInfoBeanDaoConfig, this);
        pwdLastPlayDao = new PwdLastPlayDao(pwdLastPlayDaoConfig, this);
        localLastPlayDao = new LocalLastPlayDao(localLastPlayDaoConfig, this);

        // Maps each entity class to its DAO so the session's generic methods, such as
        // insert(entity), find the right table.
        registerDao(DBDiviceInfoBean.class, dBDiviceInfoBeanDao);
        registerDao(PwdLastPlay.class, pwdLastPlayDao);
        registerDao(LocalLastPlay.class, localLastPlayDao);
    }

    public DBDiviceInfoBeanDao getDBDiviceInfoBeanDao() {
        return dBDiviceInfoBeanDao;
    }

    public PwdLastPlayDao getPwdLastPlayDao() {
        return pwdLastPlayDao;
    }

    public LocalLastPlayDao getLocalLastPlayDao() {
        return localLastPlayDao;
    }
}
