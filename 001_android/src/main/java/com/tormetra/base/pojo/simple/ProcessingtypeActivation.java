/*
 * Marks the moment a processing switched to a processing type. The type in force at a given time
 * comes from the latest activation at or before that time.
 */
package com.tormetra.base.pojo.simple;

/**
 * From this time on the processing runs in the given processing type, until the next activation.
 */
public class ProcessingtypeActivation {

    private long id;

    private long processing_id;

    private long processingtype_id;

    /**
     * A raw long time; nothing here checks it against the processing's start or stop.
     */
    private long activated;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProcessing_id() {
        return processing_id;
    }

    public void setProcessing_id(long processing_id) {
        this.processing_id = processing_id;
    }

    public long getProcessingtype_id() {
        return processingtype_id;
    }

    public void setProcessingtype_id(long processingtype_id) {
        this.processingtype_id = processingtype_id;
    }

    public long getActivated() {
        return activated;
    }

    public void setActivated(long activated) {
        this.activated = activated;
    }
}
