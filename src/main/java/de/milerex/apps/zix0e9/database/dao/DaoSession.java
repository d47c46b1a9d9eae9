package de.milerex.apps.zix0e9.database.dao;

import android.database.sqlite.SQLiteDatabase;

import de.a.a.c_2;

import java.util.Map;

/**
 * Session holding the DAOs of all tables.
 */
public class DaoSession extends c_2 {

    private final de.a.a.b.a_2 previewScanDaoConfig;
    private final de.a.a.b.a_2 qrCodeScanDaoConfig;
    private final de.a.a.b.a_2 moduleUpdatedAtDaoConfig;

    private final PreviewScanDao previewScanDao;
    private final QrCodeScanDao qrCodeScanDao;
    private final ModuleUpdatedAtDao moduleUpdatedAtDao;

    /**
     * Every DAO needs a config in the map registered by DaoMaster. A missing entry makes get
     * return null and throws here.
     */
    public DaoSession(SQLiteDatabase db, de.a.a.a.d type, Map<Class<? extends de.a.a.a_2<?, ?>>, de.a.a.b.a_2> daoConfigMap) {
        super(db);

        // Each config is copied with a(), so changing its type for this session leaves the
        // master's shared config untouched.
        previewScanDaoConfig = daoConfigMap.get(PreviewScanDao.class).a();
        previewScanDaoConfig.a(type);

        qrCodeScanDaoConfig = daoConfigMap.get(QrCodeScanDao.class).a();
        qrCodeScanDaoConfig.a(type);

        moduleUpdatedAtDaoConfig = daoConfigMap.get(ModuleUpdatedAtDao.class).a();
        moduleUpdatedAtDaoConfig.a(type);

        previewScanDao = new PreviewScanDao(previewScanDaoConfig, this);
        qrCodeScanDao = new QrCodeScanDao(qrCodeScanDaoConfig, this);
        moduleUpdatedAtDao = new ModuleUpdatedAtDao(moduleUpdatedAtDaoConfig, this);

        // Maps each entity class to its DAO so the session can find the right DAO for an entity.
        a(PreviewScan.class, previewScanDao);
        a(QrCodeScan.class, qrCodeScanDao);
        a(ModuleUpdatedAt.class, moduleUpdatedAtDao);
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
