/*
 * Gathers every preference into one bean, so one Gson call turns it into the settings row's JSON
 * and another turns it back. Gson reads and writes the private fields directly, so the getters and
 * setters serve only Java callers. When older JSON lacks a key, that field comes back as the Java
 * default: false, 0 or null. So adding a field keeps old backups readable, while removing or
 * renaming one drops that value from existing backups.
 */
package model;

/**
 * The app preferences copied into the settings table as Gson JSON, so a backup file carries them.
 * Each field mirrors the preference "prefkey_" + its name in snake case; the field names are the
 * JSON keys stored in backups, so they must not be renamed.
 */
public class SettingsSnapshot {

    /**
     * A backup without this key reads as false, which cannot be told apart from a stored false.
     * The same holds for every boolean here.
     */
    private boolean noAccountManagement;
    private boolean autoBackup;
    /**
     * Int fields read as 0 when the key is absent, which cannot be told apart from a stored 0.
     */
    private int defaultAccountId;
    /**
     * A currency code string. It is null when a backup lacks the key.
     */
    private String currency;
    private boolean firstTimeDrawer;
    private boolean inputNumberPopup;
    private String managementFocus;
    private int historyType;
    private boolean reminderNotification;
    private String startupLock;
    /**
     * Example of the key mapping: this field mirrors prefkey_distribution_chart_dimension, and in
     * JSON it appears as distributionChartDimension.
     */
    private int distributionChartDimension;
    private int distributionTimeFrame;
    private int statisticTimeFrame;
    private int statisticTimeGroup;
    /**
     * Kept as a single string, so any structure inside it passes through as-is and Gson does not
     * parse it.
     */
    private String overviewConfigs;

    public SettingsSnapshot() {
    }

    public boolean isNoAccountManagement() {
        return noAccountManagement;
    }

    public void setNoAccountManagement(boolean noAccountManagement) {
        this.noAccountManagement = noAccountManagement;
    }

    public boolean isAutoBackup() {
        return autoBackup;
    }

    public void setAutoBackup(boolean autoBackup) {
        this.autoBackup = autoBackup;
    }

    public int getDefaultAccountId() {
        return defaultAccountId;
    }

    public void setDefaultAccountId(int defaultAccountId) {
        this.defaultAccountId = defaultAccountId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isFirstTimeDrawer() {
        return firstTimeDrawer;
    }

    public void setFirstTimeDrawer(boolean firstTimeDrawer) {
        this.firstTimeDrawer = firstTimeDrawer;
    }

    public boolean isInputNumberPopup() {
        return inputNumberPopup;
    }

    public void setInputNumberPopup(boolean inputNumberPopup) {
        this.inputNumberPopup = inputNumberPopup;
    }

    public String getManagementFocus() {
        return managementFocus;
    }

    public void setManagementFocus(String managementFocus) {
        this.managementFocus = managementFocus;
    }

    public int getHistoryType() {
        return historyType;
    }

    public void setHistoryType(int historyType) {
        this.historyType = historyType;
    }

    public boolean isReminderNotification() {
        return reminderNotification;
    }

    public void setReminderNotification(boolean reminderNotification) {
        this.reminderNotification = reminderNotification;
    }

    public String getStartupLock() {
        return startupLock;
    }

    public void setStartupLock(String startupLock) {
        this.startupLock = startupLock;
    }

    public int getDistributionChartDimension() {
        return distributionChartDimension;
    }

    public void setDistributionChartDimension(int distributionChartDimension) {
        this.distributionChartDimension = distributionChartDimension;
    }

    public int getDistributionTimeFrame() {
        return distributionTimeFrame;
    }

    public void setDistributionTimeFrame(int distributionTimeFrame) {
        this.distributionTimeFrame = distributionTimeFrame;
    }

    public int getStatisticTimeFrame() {
        return statisticTimeFrame;
    }

    public void setStatisticTimeFrame(int statisticTimeFrame) {
        this.statisticTimeFrame = statisticTimeFrame;
    }

    public int getStatisticTimeGroup() {
        return statisticTimeGroup;
    }

    public void setStatisticTimeGroup(int statisticTimeGroup) {
        this.statisticTimeGroup = statisticTimeGroup;
    }

    public String getOverviewConfigs() {
        return overviewConfigs;
    }

    public void setOverviewConfigs(String overviewConfigs) {
        this.overviewConfigs = overviewConfigs;
    }
}
