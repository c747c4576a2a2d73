/*
 * Holds one downloadable word group's fields, with a getter and setter for each and no logic of
 * its own. Every value is kept exactly as it was set.
 */
package privovan.icboard.entity;

/**
 * A word group the server offers for download, as recorded in tb_download_group.
 */
public class GroupFileInfo {
    private int id;
    private String groupName;
    private String groupPath;
    /**
     * The creation time is kept as text and is never parsed into a date here.
     */
    private String createTime;
    /**
     * The size is text as well, so any formatting or unit comes from whoever sets it.
     */
    private String groupSize;
    private String groupDesc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupPath() {
        return groupPath;
    }

    public void setGroupPath(String groupPath) {
        this.groupPath = groupPath;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getGroupSize() {
        return groupSize;
    }

    public void setGroupSize(String groupSize) {
        this.groupSize = groupSize;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }
}
