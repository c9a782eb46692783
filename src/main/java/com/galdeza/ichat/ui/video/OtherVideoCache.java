/*
 * Holds the played and praised flags of one video as strings, in a local table row keyed by
 * objectId and read and written through OtherVideoDBManager.
 */
package com.galdeza.ichat.ui.video;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * This table name must match the one in the manager's raw update statements.
 */
@Table(name = "t_ichat_otherVideoInfo")
public class OtherVideoCache implements Serializable {

    private static final long serialVersionUID = 8631221492386906747L;

    @Id(name = "objectId")
    public String objectId;

    @Column(name = "isPlayed")
    public String isPlayed;

    @Column(name = "isPraised")
    public String isPraised;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getIsPlayed() {
        return isPlayed;
    }

    public void setIsPlayed(String isPlayed) {
        this.isPlayed = isPlayed;
    }

    public String getIsPraised() {
        return isPraised;
    }

    public void setIsPraised(String isPraised) {
        this.isPraised = isPraised;
    }
}
