package e.a.a.a.config;

import app.base.AppContext;

import android.os.Environment;

import java.io.File;

/**
 * 파일 저장소 경로 상수
 */
public interface StoragePaths {

    /**
     *  {외부 저장소}/FENNEDEX
     */
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "FENNEDEX";

    /** Where the GIF editor writes the GIFs it makes: a folder under rootDir. */
    public static final String GIF_PATH = rootDir + File.separator + "GIF";

    /**
     *  {@link e.a.a.b.a.support.StoragePaths#cacheDir}/.temp_download/
     */
    public static final String tempDownloadDir = e.a.a.b.a.support.StoragePaths.cacheDir + ".temp_download" + File.separator;

    /**
     *  {@link StoragePaths#tempDownloadDir}/.hidden/
     */
    public static final String hiddenDir = tempDownloadDir + ".hidden" + File.separator;

    /**
     *  {@link StoragePaths#tempDownloadDir}/.camera/
     */
    public static final String cameraDir = tempDownloadDir + ".camera" + File.separator;

    /** 전송 다운로드 임시 폴더 */
    public static final String tempTransferDownloadDir =  e.a.a.b.a.support.StoragePaths.cacheDir + ".temp_transfer_download" + File.separator;

    /** 전송 다운로드 임시 폴더, 히든 */
    public static final String hiddenTransferDir =  tempTransferDownloadDir + ".hidden" + File.separator;

    /**
     * 내부 캐시 디렉토리의 임시 폴더. 공통.
     * <pre>
     *      .temp/
     *  </pre>
     */
    public static final String cacheTempDir = AppContext.context.getCacheDir() + File.separator + ".temp" + File.separator;

    /**
     * 공통 다운로드 임시 디렉토리.
     * <pre>
     *      {@link StoragePaths#cacheTempDir}/.temp_download/
     * </pre>
     */
    public static final String cacheDownloadDir = cacheTempDir + ".temp_download" + File.separator;

}
