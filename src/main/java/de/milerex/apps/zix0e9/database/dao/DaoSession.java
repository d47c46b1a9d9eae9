/*
 * Builds one DAO per table for a single session, each from its own copy of the master's config set
 * to the requested identity scope. Each DAO is registered under its entity class so the base
 * session can route entity operations to it, and the getters return these same instances for the
 * life of the session.
 */
package de.milerex.apps.zix0e9.database.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;

import java.util.Map;

/**
 * Session holding the DAOs of all tables.
 */
public class DaoSession extends AbstractDaoSession {

    private final de.greenrobot.dao.internal.DaoConfig previewScanDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig qrCodeScanDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig moduleUpdatedAtDaoConfig;

    private final PreviewScanDao previewScanDao;
    private final QrCodeScanDao qrCodeScanDao;
    private final ModuleUpdatedAtDao moduleUpdatedAtDao;

    /**
     * Each DAO class must already be in daoConfigMap, as the DaoMaster constructor arranges; a
     * missing entry makes get return null and the clone call throw.
     */
    public DaoSession(SQLiteDatabase db, de.greenrobot.dao.identityscope.IdentityScopeType type, Map<Class<? extends de.greenrobot.dao.AbstractDao<?, ?>>, de.greenrobot.dao.internal.DaoConfig> daoConfigMap) {
        super(db);

        // Each config is copied with clone(), so changing its type for this session leaves the
        // master's shared config untouched.
        previewScanDaoConfig = daoConfigMap.get(PreviewScanDao.class).clone();
        previewScanDaoConfig.initIdentityScope(type);

        qrCodeScanDaoConfig = daoConfigMap.get(QrCodeScanDao.class).clone();
        qrCodeScanDaoConfig.initIdentityScope(type);

        moduleUpdatedAtDaoConfig = daoConfigMap.get(ModuleUpdatedAtDao.class).clone();
        moduleUpdatedAtDaoConfig.initIdentityScope(type);

        // The DAOs are created only after their configs carry the identity scope, so each starts
        // with the scope this session asked for.
        previewScanDao = new PreviewScanDao(previewScanDaoConfig, this);
        qrCodeScanDao = new QrCodeScanDao(qrCodeScanDaoConfig, this);
        moduleUpdatedAtDao = new ModuleUpdatedAtDao(moduleUpdatedAtDaoConfig, this);

        registerDao(PreviewScan.class, previewScanDao);
        registerDao(QrCodeScan.class, qrCodeScanDao);
        registerDao(ModuleUpdatedAt.class, moduleUpdatedAtDao);
    }
    
    public PreviewScanDao getPreviewScanDao() {
        return previewScanDao;
    }

    public QrCodeScanDao getQrCodeScanDao() {
        return qrCodeScanDao;
    }

    public ModuleUpdatedAtDao getModuleUpdatedAtDao() {
        return moduleUpdatedAtDao;
    }

}
