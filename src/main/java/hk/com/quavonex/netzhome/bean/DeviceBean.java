/*
 * Plain data holder for one device record: string and int properties with getters and setters,
 * plus a nested AlarmDic that holds four alarm strings. Every setter stores its value as given,
 * except setAlarmDic, which replaces null with a fresh AlarmDic. The alarm settings object
 * therefore exists from construction onward and stays non-null through any later set.
 */
package hk.com.quavonex.netzhome.bean;

/**
 * One camera of SolrinorBean.deviceList. Parsed with fastjson; property names are the JSON keys
 * ("sid", "name", "status", ...). status 0 means offline.
 */
public class DeviceBean extends Base {
    /**
     * Fixed identifier used by Java serialization; changing it makes previously serialized
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String sid;
    private String name;
    /**
     * status and ownerStatus are primitives, so a missing value reads as 0 rather than null.
     */
    private int status;
    private int ownerStatus;
    private String version;
    private String remark;
    private String innerIP;
    private String macAddress;
    private String type;
    private String alarmGrade;
    /**
     * Created eagerly so getAlarmDic never returns null, even before any setter runs or when the
     * input lacks the field.
     */
    private AlarmDic alarmDic = new AlarmDic();

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOwnerStatus() {
        return ownerStatus;
    }

    public void setOwnerStatus(int ownerStatus) {
        this.ownerStatus = ownerStatus;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getInnerIP() {
        return innerIP;
    }

    public void setInnerIP(String innerIP) {
        this.innerIP = innerIP;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAlarmGrade() {
        return alarmGrade;
    }

    public void setAlarmGrade(String alarmGrade) {
        this.alarmGrade = alarmGrade;
    }

    /**
     * The camera's alarm settings ("alarmDic"); never null.
     */
    public AlarmDic getAlarmDic() {
        return alarmDic;
    }

    public void setAlarmDic(AlarmDic alarmDic) {
        // A null argument is swapped for an empty AlarmDic instead of being stored, which keeps
        // the non-null rule. A non-null argument is kept by reference, so later changes made to
        // that object show through this bean.
        this.alarmDic = alarmDic != null ? alarmDic : new AlarmDic();
    }

    /**
     * alarmStatus and alarmSoundStatus are "1" (on) or "0"; the times are whole hours of the day.
     */
    public static class AlarmDic extends Base {
        private static final long serialVersionUID = 1L;

        /**
         * All four values stay as unconverted, unchecked strings, so callers must compare text
         * such as "1" rather than numbers.
         */
        private String alarmStatus;
        private String alarmSoundStatus;
        private String alarmStartTime;
        private String alarmEndTime;

        public String getAlarmStatus() {
            return alarmStatus;
        }

        public void setAlarmStatus(String alarmStatus) {
            this.alarmStatus = alarmStatus;
        }

        public String getAlarmSoundStatus() {
            return alarmSoundStatus;
        }

        public void setAlarmSoundStatus(String alarmSoundStatus) {
            this.alarmSoundStatus = alarmSoundStatus;
        }

        public String getAlarmStartTime() {
            return alarmStartTime;
        }

        public void setAlarmStartTime(String alarmStartTime) {
            this.alarmStartTime = alarmStartTime;
        }

        public String getAlarmEndTime() {
            return alarmEndTime;
        }

        public void setAlarmEndTime(String alarmEndTime) {
            this.alarmEndTime = alarmEndTime;
        }
    }
}
