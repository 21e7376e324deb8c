package app.evtano;

import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import app.api.request.OperationResult;
import app.content.model.MediaCategory;

/**
 * 실행 가능한 파일(일반/클럽)의 정보를 FileOpener의 공통 코드로 처리하기 위한 Facade.
 */
public interface ExecutableItem {

    /**
     * MediaData 반환
     */
    MediaData getMediaData();


    /**
     * FileData 반환
     */
    FileData getFileData();


    /**
     * MediaCategory 반환
     */
    MediaCategory getType();


    /**
     * 파일 암호화 해제 요청
     *
     * @param encryptKey 암호화된 key
     */
    OperationResult requestDecrypt(String encryptKey);


    /**
     * 클럽 id 반환
     *
     * @return 클럽 id
     */
    long getClubId();


    /**
     * 암호화 해제에 성공한 password 를 기억한다.
     *
     * @param encryptedKey 암호화된 암호
     */
    void savePassword(final String encryptedKey);


    /**
     * 암호화 설정 여부 반환
     *
     * @return true: 암호화 설정, false: 암호화 해재
     */
    boolean isEncrypted();


    /**
     * 아이템 id를 반환한다.
     *
     * @return 아이템 id
     */
    long getItemId();
}
