package com.cysanix.clink.api;

import com.cysanix.clink.api.info.BaseValues;

import java.util.Map;

/**
 * C-Link API 콜백 결과 정보
 */
public interface IClinkApiEvent {

    /**
     * 진행정보 분류 (백업 / 복원)
     */
    int getProgressType();

    /**
     * 현재 진행 중인 서비스 ID
     */
    int getApiId();


    /**
     * Whether the reported step succeeded; getResultCode gives the code.
     */
    boolean isSuccess();

    /**
     * 서비스 별 처리된 건수 (성공 + 실패건)
     */
    long getCurrentCount();




    /**
     * Progress of the current service as a percentage.
     */
    int getPercent();


    /**
     * 특정 서비스 해당하는 총 데이터 수
     */
    long getTotalCount();

    /**
     * 특정 서비스 성공 건수
     */
    long getSuccessCount();

    /**
     * 특정 서비스 실패 건수
     */
    long getErrorount();

    /**
     * Hash Map<Integer, Integer>
     * 서비스 ID와 에러 코드값에 대한 Count Pair
     */
    Map<Integer, Integer> getErrorResult();

    /**
     * @hide
     * 호출 별 전달값
     */
    BaseValues getBaseValues();


    /**
     * 결과 코드값
     */
    int getResultCode();

    /**
     * 경고 메시지
     */
    String getResultMessage();


    /**
     * 백업파일 (Path)
     */
    String getBackupFilePath();
}
