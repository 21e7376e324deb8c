package com.cysanix.clink.libraries;

public interface IBaseComponent {
    /**
     * getBackupItems
     * @param listener        백업 item을 정리하는 중간 중간에 진행을 알려주고, 에러발생시 에러를 부검을 위해서 전달한다.
     * @return                백업할 item 목록
     */
    ComponentItems getBackupItems(IProgressListener listener);

    /**
     * getBackupSize
     * @return
     *          Backup item 총 사이즈
     */
    long getBackupSize();

    /**
     * getBackupItemCount
     * @return                get item count to backup
     */
    int getBackupItemCount();

    /**
     * readStreamItems
     * @param fullPathToReadItems        full path of file to read whole items on storage
     * @return                whole item user data model
     */
    ComponentItems readStreamItems(String fullPathToReadItems);

    /**
     * Writes the given items to the file at that path and reports the outcome as a result code.
     */
    UDM.RESULT_CODE writeStreamItems(String fullPathToWriteItems, ComponentItems componentItems);

    /**
     * setRestoreItems
     * @param listener        복원 item을 setting하는 중간 중간에 진행을 알려주고, 에러발생시 에러를 부검을 위해서 전달한다.
     */
    void setRestoreItems(ComponentItems componentItems, IProgressListener listener) throws InterruptedException;

    /**
     * isSupportedDevice
     * @return               supported on this component by this device
     */
    boolean isSupportedDevice();

    /**
     * Backup and restore have separate codes because an item can be excluded in one direction
     * only, as the ClinkSupportConst tables show.
     */
    Integer getBackupSupportCode();

    Integer getRestoreSupportCode();

    /**
     * Asks the component to stop its current work. setRestoreItems may then end by throwing
     * InterruptedException.
     */
    void canceled();
}
