/*
 * Plain bean for the update status row that DatabaseController reads. Request.isInstallable
 * accepts it only when filepath names an existing file and newVersionCode is set and above the
 * installed version.
 */
package com.tormetra.android.update.pojo;

/**
 * Where the app's update stands: the downloaded APK (its file) and the version it brings. A
 * single row; without a downloaded update its fields are empty.
 */
public class UpdateLifecyleStatus {

    private long id;

    private String filepath;

    /**
     * Used only for the install dialog's message; when null, the dialog gets no message.
     */
    private String newVersion;

    /**
     * Boxed: null means no version code is known, and isInstallable then answers false.
     */
    private Long newVersionCode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public Long getNewVersionCode() {
        return newVersionCode;
    }

    public void setNewVersionCode(Long newVersionCode) {
        this.newVersionCode = newVersionCode;
    }
}
