package com.cysanix.clink.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cysanix.clink.api.info.BackupValues;
import com.cysanix.clink.api.info.ClkHeader;
import com.cysanix.clink.api.info.RestoreAppInfo;
import com.cysanix.clink.api.info.RestoreValues;
import com.cysanix.clink.libraries.ComponentOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * interface for C-Link API
 */
public interface IClinkAPI {

    /**
     * SDK를 초기화
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     * @return SDK 초기화 여부
     */
    boolean initialize(Context context);

    /**
     * SDK를 종료
     * <pre><b>Permissions:</b>
     *      없음</pre>
     */
    void deInitialize();

    /**
     * SDK 초기화 했나
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     * @return SDK 초기화 여부
     */

    boolean isInitialize();
    /**
     * 현재 진행 중인 작업(백업 or 복원)
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     * @return 진행 여부
     */
    boolean isRunningTask();



    /**
     * 백업 파일이 저장 될 디렉토리 지정
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     * @param backupDirectory 백업 파일 저장 디렉토리 (기본 디렉토리인 경우는 null)
     */
    void setBackupDirectory(String backupDirectory);


    /**
     * 백업 디렉토리 경로
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     * @return 백업 디렉토리 (기본 디렉토리인 경우는 null)
     */
    String getBackupDirectory();

    /**
     * API 버전에 따른 서비스 별 지원 여부 목록
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     * @return 서비스 별 지원 여부 목록
     * @see ClinkAPIConst.API_ID
     */
    Map<Integer, Boolean> getSupportList();

    /**
     * 복원 지원 여부 리스트
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     * @return 복원 지원 여부 목록
     * @see ClinkAPIConst.API_ID
     */
    Map<Integer, Integer> getRestoreSupportList();

    /**
     * 백업 지원 여부 리스트
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     * @return 백업  지원 여부 목록
     * @see ClinkAPIConst.API_ID
     */
    Map<Integer, Integer> getBackupSupportList();
    /**
     * 특정 서비스를 지원 여부
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     * @return 특정 서비스를 지원 여부
     * @see ClinkAPIConst.API_ID
     */

    boolean isSupport(int apiId);
    /**
     * 특정 서비스 1개 백업 예상 시간
     * * <pre><b>Permissions:</b>
     * 없음</pre>
     *
     * @param apiId 대상 서비스 ID
     * @return 특정 서비스 1개 백업 예상 시간
     * @see ClinkAPIConst.API_ID
     */

    long getBackupUnitMs(int apiId);
    /**
     * 특정 서비스 1개 복원 예상 시간
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     * @param apiId 대상 서비스 ID
     * @return 특정 서비스 1개 복원 예상 시간
     * @see ClinkAPIConst.API_ID
     */
    long getRestoreUnitMs(int apiId);


    /**
     * 백업된 파일의 백업 Count 정보
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     * @return 백업 된 Count 정보
     */
    int getBackupCount(int apiId);


    /**
     * 백업 된 파일의 복원 Count 정보
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     * @param if_zipfile 백업 된 파일
     * @return 복원 된 Count 정보
     */
    int getRestoreCount(String if_zipfile);

    /**
     * 백업 파일의 헤더 정보
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     * @param if_zipfile 백업 된 파일
     * @return 백업 파일의 헤더 정보
     */
    ClkHeader getClkHeaderInfo(String if_zipfile);


    /**
     * 설치된 앱 리스트
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     *
     * @param if_zipfile 백업 된 파일
     * @return 설치된 앱 정보 리스트
     */
    List<RestoreAppInfo> getRestoreAppInfoList(String if_zipfile);

    /**
     * C-Link API 이벤트 리스너 추가
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     *
     * @param if_listener 이벤트 리스너
     */
    void addListener(@NonNull final IClinkApiEventListener if_listener);

    /**
     * C-Link API 이벤트 리스너 제거
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     * @param if_listener 이벤트 리스너
     */
    void removeListener(@NonNull final IClinkApiEventListener if_listener);


    /**
     * 백업 시작
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     * @param if_values C-Link API 백업 버튼에 대한 정보 ({@link BackupValues})
     */
    boolean startBackupAsync(@NonNull final BackupValues if_values);


    /**
     * 복원 시작
     * <pre><b>Permissions:</b>
     *      없음</pre>
     *
     * @param if_values C-Link API 복원 버튼에 대한 정보 ({@link RestoreValues})
     */
    boolean startRestoreAsync(@NonNull final RestoreValues if_values, @NonNull final ComponentOptions if_options);


    /**
     * 진행 중인 작업 중지(백업 / 저장)
     * <pre><b>Permissions:</b>
     *      없음</pre>
     */
    void cancelCurrentTask();


    /**
     * 런타임 권한 요청 유무 (boolean)
     * <pre><b>Permissions:</b>
     *      없음</pre>
     */
    void setUseRuntimePermission(boolean request);

    /**
     * 런타임 권한 요청 결과 ({@link IClinkPermissionCheckListener}로 결과물 받아야 함)
     * <pre><b>Permissions:</b>
     *      없음</pre>
     */
    void requestRuntimePermissionAsync( ArrayList<String> permissions, IClinkPermissionCheckListener listener);

    /**
     * 런타임 권한 요청 결과 (블럭킹 콜(UI Thread 사용 하지 마세요) )
     * <pre><b>Permissions:</b>
     *      없음</pre>
     */
    boolean requestRuntimePermission( ArrayList<String> permissions);
}
