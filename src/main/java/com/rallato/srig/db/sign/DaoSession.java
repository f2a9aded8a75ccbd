/*
 * greenDAO session holding one DAO, for SignInfo: the constructor clones that DAO's config from
 * the supplied map, gives the clone an identity scope of the requested type, and registers the DAO
 * so the session's generic calls reach it for SignInfo entities. clear() empties that scope's
 * cache.
 */
package com.rallato.srig.db.sign;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * DaoSession
 *
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig signInfoDaoConfig;

    private final SignInfoDao signInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning puts the identity scope on this session's copy, leaving the shared config in the
        // map untouched.
        signInfoDaoConfig = daoConfigMap.get(SignInfoDao.class).clone();
        signInfoDaoConfig.initIdentityScope(type);

        signInfoDao = new SignInfoDao(signInfoDaoConfig, this);

        registerDao(SignInfo.class, signInfoDao);
    }

    public void clear() {
        signInfoDaoConfig.getIdentityScope().clear();
    }

    public SignInfoDao getSignInfoDao() {
        return signInfoDao;
    }

}
