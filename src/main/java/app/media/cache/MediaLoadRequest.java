package app.media.cache;

import app.cloud.dao.MediaDao;
import app.calendar.grid.DayGrid.Granularity;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Media source backed by a MediaDao; every query passes the load type and args through.
 */
public class MediaLoadRequest extends MediaSource {
  public enum LoadType {

    LOAD_TYPE_NONE,
    // 모든 이미지, 비디오
    LOAD_TYPE_ALL,
    // 이미지
    LOAD_TYPE_IMAGE,
    // 비디오
    LOAD_TYPE_VIDEO,
    // 로컬 저장공간에 있는 항목만
    LOAD_TYPE_ONLY_LOCAL,
    // 서버에 있는 모든 이미지 및 비디오
    LOAD_TYPE_HAS_SERVER_ALL,
    // 서버에 있는 이미지만
    LOAD_TYPE_HAS_SERVER_IMAGE,
    // 서버에 있는 비디오만
    LOAD_TYPE_HAS_SERVER_VIDEO,
    // 썸네일이 완료된 서버에 있는 모든 이미지 및 비디오
    LOAD_TYPE_HAS_SERVER_ALL_EXIST_THUMBNAIL,
    // 썸네일이 완료된 서버에 있는 이미지만
    LOAD_TYPE_HAS_SERVER_IMAGE_EXIST_THUMBNAIL,
    // 썸네일이 완료된 서버에 있는 비디오만
    LOAD_TYPE_HAS_SERVER_VIDEO_EXIST_THUMBNAIL,
    // 폴더보기
    LOAD_TYPE_PARENT_DIRECTORY(1),
    // 자동업로드 항목 제외한 미디어 목록 조회
    LOAD_TYPE_EXCLUDED_AUTO_SAVE(3),
    LOAD_TYPE_SEARCH(3);

    /**
     * Types with no explicit priority get 0. Folder view gets 1, and the auto-save exclusion and
     * search types get 3.
     */
    public int priority = 0;

    LoadType() {
    }

    LoadType(final int priority) {
      this.priority = priority;
    }
  }

  public final boolean paged;
  public final LoadType loadType;

  public final Object[] args;

  public final MediaDao source;

  public MediaLoadRequest(final MediaDao source, final LoadType loadType, final boolean paged, final Object... args) {
    this.source = source;
    this.loadType = loadType;
    this.paged = paged;
    this.args = args;
  }

  @Override
  public Set<String> getTags() {
    return this.source.getDuplicateIds(this.loadType, this.args);
  }

  @Override
  public ArrayList<MediaData> getMediaPage(int page, final int pageSize) {
    // Negative page numbers clamp to page 0.
    if (page < 0) {
      page = 0;
    }

    // paged picks getPagedMedia, otherwise getPagedMediaLatest, with the same type and args.
    if (paged) {
      return this.source.getPagedMedia(page, pageSize, this.loadType, this.args);
    } else {
      return this.source.getPagedMediaLatest(page, pageSize, this.loadType, this.args);
    }
  }

  @Override
  public LinkedHashMap<Long, Integer> getMediaIndexes(final Granularity granularity) {
    // Date item counts also depend on the paged flag.
    return this.source.getDateItemCounts(granularity, this.loadType, this.paged, this.args);
  }

  @Override
  public Set<Long> getIds() {
    return this.source.getDuplicateUniqueIds(this.loadType, this.args);
  }

}
