package com.cysanix.clink.libraries.memo;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysanix.clink.libraries.HeaderIO;
import com.cysanix.clink.libraries.HeaderInfo;
import com.cysanix.clink.libraries.utils.EndianUtils;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.GsonUtil;
import com.cysanix.clink.libraries.utils.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * clk 파일에서, 메모 내용 및 리소스들 파싱
 */
@SuppressWarnings("unchecked")
public class MemoClkUtil {
  public static final String MEMO_HEADER_MASK = "SCMH";
  public static final int MEMO_HEADER_OFFSET = 8;
  public static final int MAX_LENGTH_DATE = 13;

  // 필드명은 헤더 JSON 키로 사용됨 (a: 리소스 목록, b: 메모 내용 크기)
  public static class MemoHeader {
    public List<FileEntry> a;
    public int b;
  }

  // 필드명은 헤더 JSON 키로 사용됨 (c: 파일명, a: 오프셋, b: 크기)
  public static class FileEntry {
    public String c;
    public long a;
    public long b;

    public FileEntry(String fileName, long offset, long size) {
      this.c = fileName;
      this.a = offset;
      this.b = size;
    }
  }

  public static class CompareMemoDateDesc implements Comparator<MemoItem> {

    @Override
    public int compare(MemoItem lhs, MemoItem rhs) {
      long lhsDate = System.currentTimeMillis();
      long rhsDate = System.currentTimeMillis();

      try {
        lhsDate = Long.parseLong(lhs.date);
      } catch (NumberFormatException e) {
      }

      try {
        rhsDate = Long.parseLong(rhs.date);
      } catch (NumberFormatException e) {
      }

      if (lhsDate > rhsDate) {
        return -1;
      } else if (lhsDate < rhsDate) {
        return 1;
      }
      return 0;
    }
  }

  public static class ParsedMemoHeader {
    public MemoHeader header;
    public int headerLength;
    public int headerOffset;
  }

  public static ParsedMemoHeader parseMemoHeader(String memoPath) {
    InputStream is = null;

    if (!FileUtil.checkFile(memoPath)) {
      return null;
    }

    ParsedMemoHeader ret = null;

    int headerOffset = 0;
    HeaderInfo headerInfo = HeaderIO.readHeader(memoPath);
    if (headerInfo != null && headerInfo.data != null) {
      headerOffset = headerInfo.getHeaderSize();
    }

    try {
      is = new FileInputStream(memoPath);
      byte[] headerMark = new byte[4]; // 항상 배열 4개 고정 (SCMH)
      if (is.skip(headerOffset) != headerOffset) {
        MLog.e("byte skip error :" + memoPath);
      }
      if (is.read(headerMark) < 0) {
        MLog.i("reading header mark is end of file");
      }

      if (MEMO_HEADER_MASK.equals(new String(headerMark))) {
        // 헤더 마크가 SCMH 인 경우에만 내부블럭 진입
        int headerLength = EndianUtils.readSwappedInteger(is);
        byte[] headerJsonList = new byte[headerLength];

        if (is.read(headerJsonList) < 0) {
          MLog.i("reading header is end of file");
        }

        String headerJson = new String(headerJsonList);
        MemoHeader header = new Gson().fromJson(headerJson, MemoHeader.class);

        ret = new ParsedMemoHeader();
        ret.header = header;
        ret.headerLength = headerLength;
        ret.headerOffset = headerOffset;
      }
    } catch (Exception e) {
      MLog.e(e);
    } finally {
      FileUtil.closeQuietly(is);
    }
    return ret;
  }

  public static List<MemoItem> readMemoContentsList(String memoPath) {
    ParsedMemoHeader parsed = parseMemoHeader(memoPath);

    if (parsed == null) {
      return null;
    }
    int start = parsed.headerOffset + MEMO_HEADER_OFFSET + parsed.headerLength;
    int end = start + parsed.header.b;

    List<MemoItem> ret = (List<MemoItem>) GsonUtil.jsonReader("Memo", new TypeToken<List<MemoItem>>() {
    }.getType(), memoPath, start, end, true);

    if (ret != null) {
      for (MemoItem r : ret) {
        if (!TextUtils.isEmpty(r.date) && r.date.length() > MAX_LENGTH_DATE) {
          r.date = r.date.substring(0, MAX_LENGTH_DATE);
        }
      }
      Collections.sort(ret, new CompareMemoDateDesc());
    }

    return ret;
  }

  public static boolean unpackFile(String memoPath, String unpackedPath) {
    ParsedMemoHeader parsed = parseMemoHeader(memoPath);
    if (parsed == null) {
      return false;
    }

    int contentOffset = 0;
    int headerOffset = parsed.headerOffset + MEMO_HEADER_OFFSET
        + parsed.headerLength;
    contentOffset = headerOffset + parsed.header.b;

    for (FileEntry f : parsed.header.a) {
      int start = (int) (contentOffset + f.a);
      int end = (int) (start + f.b);

      File dir = new File(unpackedPath);
      if (!dir.exists()) {
        if (!dir.mkdirs()) {
          MLog.e("Mkdir fail : " + dir.getAbsolutePath());
        }
      }

      String dstFilePath = dir.getAbsolutePath() + "/" + f.c;

      try {
        if (!isInsideDir(dir, new File(dstFilePath))) {
          MLog.e("Make file from clk fail : "+ dstFilePath);
          return false;
        }
        // 해당 영역 부분만 복사
        FileUtil.copyFileNioRange(memoPath, start, end, dstFilePath);
      } catch (IOException e) {
        MLog.e("Make file from clk fail : "+ dstFilePath);
        return false;
      }
    }

    return true;
  }

  private static boolean isInsideDir(File dir, File target) throws IOException {
    String base = dir.getCanonicalPath();
    if (!base.endsWith(File.separator)) {
      base = base + File.separator;
    }
    return target.getCanonicalPath().startsWith(base);
  }

  public static boolean writeMemoHeader(ArrayList<ResourceItem> resourceList, int content_size, String memoPath) {
    // [1] resourceList 및 전체 content size 로 이뤄진 MemoHeader 를 만든다.
	// 여러 메모들이 들어갈 수 있는 하나의 큰 파일 내부에서의 메모들 사이의 start offset 을 계산할 필요한 듯 하다.
	// [2] 그 후 MemoHeader 를 json 직렬화 한다.
	// [3] "SCMH" 마크가 기록된다.
	// [4] json 길이를 바이너리 화 swappedInteger 로 기록한다.
	// [5] json 내용이 기록된다.
	// [6] flush sync 완료!
	  
	ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
    long tmpOffset = 0;
    for (ResourceItem r : resourceList) {
      entries.add(new FileEntry(r.fileName, tmpOffset, r.fileSize));
      tmpOffset += r.fileSize;
    }

    // Make header
    MemoHeader header = new MemoHeader();
    header.a = entries;
    header.b = content_size;

    // Mark header
    FileOutputStream fos = null;

    try {
      String headerJson = new Gson().toJson(header, MemoHeader.class);

      // Write memo header
      fos = new FileOutputStream(memoPath, true);
      fos.write(MEMO_HEADER_MASK.getBytes());
      EndianUtils.writeSwappedInteger(fos, headerJson.getBytes().length);
      fos.write(headerJson.getBytes());

      fos.flush(); // flush 후 디스크 동기화
      fos.getFD().sync();

    } catch (Exception e) {
      MLog.e(e);
      return false;
    } finally {
      FileUtil.closeQuietly(fos);
    }
    return true;
  }
}
