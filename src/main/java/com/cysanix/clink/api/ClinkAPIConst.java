package com.cysanix.clink.api;

import com.cysanix.clink.libraries.UDM;

import java.util.HashMap;
import java.util.Map;

/**
 * API constants that mirror UDM ids, so callers can use ClinkAPIConst instead of UDM.
 */
public class ClinkAPIConst {

    /**
     * Most codes reuse UDM.RESULT_CODE ids. The T Store codes are fixed literals instead.
     */
    public static class RETURN_CDOE {

        /**
         * 성공
         */
        public static final int SUCCESS                         = UDM.RESULT_CODE.SUCCESS.getId();

        /**
         * 시스템 (호출 별 결과에 따른 return 값은 결과 코드값을 참고)
         */
        public static final int E_CLINK_SYSTEM                  = UDM.RESULT_CODE.ERROR_SYSTEM.getId();

        /**
         * 지원되지 않는 기능 (AndroidOS 호환성 문제)
         */
        public static final int E_CLINK_NOT_SUPPORTED           = UDM.RESULT_CODE.ERROR_NOT_SUPPORTED.getId();

        /**
         * 백업 대상 파일 (zip 등) 찾을 수 없음
         */
        public static final int E_CLINK_NO_FILE                 = UDM.RESULT_CODE.ERROR_NO_FILE.getId();

        /**
         * 파일시스템에 데이터를 쓸 수 없는 상태 (SDCard 부족)
         */
        public static final int E_WRITE_DATA_FAILED             = UDM.RESULT_CODE.ERROR_WRITE_DATA_FAILED.getId();

        /**
         * 파일 시스템에서 데이터를 읽을 수 없는 상태 (파일 식별 문제)
         */
        public static final int E_READ_DATA_FAILED              = UDM.RESULT_CODE.ERROR_READ_DATA_FAILED.getId();

        /**
         * 백업 데이터가 유효하지 않을 경우
         */
        public static final int E_INVALID_DATA                  = UDM.RESULT_CODE.ERROR_INVALID_DATA.getId();

        /**
         * SDCard 사용할 수 없는 상태
         */
        public static final int E_SDCARD_UNMOUNT                = UDM.RESULT_CODE.ERROR_SDCARD_UNMOUNT.getId();

        /**
         * 백업할 데이터가 없는 경우
         */
        public static final int E_NO_DATA                       = UDM.RESULT_CODE.ERROR_NO_DATA.getId();


        /*
         * T Store 관련 Error Code
         */
        /**
         * 200 제외한 R.C -1
         */
        public static final int E_TSTORE_TIMEOUT                = -1;

        /**
         * C-Link API 결과와는 무관한 T Store 서버 오류
         *  - T Store 서버  프로세스 문제
         */
        public static final int E_TSTORE_SERVER                 = -2;

        /**
         * C-Link API 결과와는 무관한 T Store Error code
         *  - T Store 서버  프로세스 문제
         */
        public static final int E_TSTORE_ETC                    = -3;

        /**
         * 복원 에러(복원할 자료가 없는 경우) return code
         */
        public static final int E_TSTORE_DATA_NOT_FOUND         = 1;


        /**
         * 문자 메시지 삭제 에러
         */
        public static final int E_NOT_DEFAULT_SMS_APP           = UDM.RESULT_CODE.ERROR_NOT_DEFAULT_SMS_APP.getId();

        /**
         * 권한이 부족하여 백업하지 못한 상태
         */
        public static final int E_SECURITY_EXCEPTION            = UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION.getId();

        public static final int E_TSTORE_MDN_AUTH_NOT_WIRELESS_JOIN = 22204;
    }

    /**
     *  프로그래스(백업/복원)
     */
    public static class PROGRESS_TYPE {

        /**
         * 백업
         */
        public static final int BACKUP  = UDM.PROGRESS_TYPE.BACKUP.getId();

        /**
         * 복원
         */
        public static final int RESTORE = UDM.PROGRESS_TYPE.RESTORE.getId();
    }

    /**
     * 지원 되는 Service(ID)
     */
    public static class API_ID {

        /**
         * 주소록
         */
        public static final int CONTACTS        = UDM.COMPONENT_ID.CONTACTS.getId();

        /**
         * 인터넷 즐겨찾기
         */
        public static final int BOOKMARK        = UDM.COMPONENT_ID.BOOKMARK.getId();

        /**
         * 콜로그
         */
        public static final int CALLLOG         = UDM.COMPONENT_ID.CALLLOG.getId();

        /**
         * 배경화면
         */
        public static final int WALLPAPER       = UDM.COMPONENT_ID.WALLPAPER.getId();

        /**
         * 일정
         */
        public static final int CALENDAR        = UDM.COMPONENT_ID.CALENDAR.getId();

        /**
         * 응용 프로그램
         */
        public static final int APPLICATION     = UDM.COMPONENT_ID.APP_LIST.getId();

        /**
         * 벨소리
         */
        public static final int RINGTONE        = UDM.COMPONENT_ID.RINGTONES.getId();

        /**
         * 문자메시지
         */
        public static final int  SMS            = UDM.COMPONENT_ID.SMS.getId();;

        /**
         * 멀티미디어 메시지
         */
        public static final int MMS             = UDM.COMPONENT_ID.MMS.getId();

        /**
         * 시스템 설정
         */
        public static final int SYSTEM_SETTING  = UDM.COMPONENT_ID.SYSTEM_SETTING.getId();

        /**
         * 알람
         */
        public static final int ALARM           = UDM.COMPONENT_ID.ALARM.getId();

        /**
         * 메모
         */
        public static final int MEMO            = UDM.COMPONENT_ID.MEMO.getId();


        /**
         * Estimated time in milliseconds per item for each service id. Index 0 is backup and index
         * 1 is restore. For example, 200 contacts take about 200 * 300 = 60000 ms to back up and
         * 200 * 500 = 100000 ms to restore.
         */
        public static final Map<Integer, Long[]> UNIT_BACKUP_RESTORE = new HashMap<>();
        static {
            /*
             * 서비스 아이디에 따른 백업 복원 단위 밀리 초. - Long [0] : 백업 단위 밀리 초 - Long [1] : 복원 단위 밀리 초
             */

            UNIT_BACKUP_RESTORE.put((Integer)CONTACTS,      new Long[] {300L,   500L    });
            // MMS has no entry, so get(MMS) returns null. Check for null before unboxing.
            UNIT_BACKUP_RESTORE.put((Integer)BOOKMARK,      new Long[] {100L,   200L    });
            UNIT_BACKUP_RESTORE.put((Integer)CALLLOG,       new Long[] {100L,   500L    });
            UNIT_BACKUP_RESTORE.put((Integer)WALLPAPER,     new Long[] {1000L,  1000L   });
            UNIT_BACKUP_RESTORE.put((Integer)CALENDAR,      new Long[] {100L,   500L    });
            UNIT_BACKUP_RESTORE.put((Integer)APPLICATION,   new Long[] {100L,   100L    });
            UNIT_BACKUP_RESTORE.put((Integer)RINGTONE,      new Long[] {500L,   500L    });
            UNIT_BACKUP_RESTORE.put((Integer)SMS,           new Long[] {200L,   300L    });
            UNIT_BACKUP_RESTORE.put((Integer)SYSTEM_SETTING,new Long[] {500L,   500L    });
            UNIT_BACKUP_RESTORE.put((Integer)ALARM,         new Long[] {100L,   200L    });
            // Static initialisation runs in text order, so this block must stay below the id
            // constants it reads.
            UNIT_BACKUP_RESTORE.put((Integer)MEMO,          new Long[] {100L,   200L    });
        }
    }
}
