/*
 * Records the upload status of each key in t_file_upload_status through the inherited mBeanDao.
 * isUploaded both reads and seeds: an unknown key is inserted with status 0 and reported as not
 * uploaded, and setUploaded later sets that row's status to 1. If setUploaded is called for a key
 * that was never inserted, no row changes, because the UPDATE matches nothing.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.FileUploadStatus;

public class FileUploadStatusDBManager extends BaseDBManager<FileUploadStatus> {

    public FileUploadStatusDBManager() {
        super(FileUploadStatus.class);
    }

    /**
     * volatile so the double-checked read in getManager sees a fully built instance.
     */
    private volatile static FileUploadStatusDBManager manager;

    public synchronized static FileUploadStatusDBManager getManager() {
        if (manager == null) {
            synchronized (FileUploadStatusDBManager.class) {
                if (manager == null) {
                    manager = new FileUploadStatusDBManager();
                }
            }
        }
        return manager;
    }

    public void insert(String key, int status) {
        FileUploadStatus fileUploadStatus = new FileUploadStatus();
        fileUploadStatus.setKey(key);
        fileUploadStatus.setStatus(status);
        mBeanDao.insert(fileUploadStatus);
    }

    public boolean isUploaded(String key) {
        FileUploadStatus fileUploadStatus = mBeanDao.get(key);
        boolean result = false;
        if (fileUploadStatus != null) {
            result = fileUploadStatus.isUploaded();
        } else {
            insert(key, 0);
        }
        return result;
    }

    public void setUploaded(String key) {
        String sql = "update t_file_upload_status set status = 1 where key = ?";
        mBeanDao.execute(sql, new String[]{key});
    }

    @Override
    public String getDatabaseName() {
        return "ichat.db";
    }
}
