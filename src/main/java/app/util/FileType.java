/*
 * Sorts file paths into coarse content categories by their extension. extensionOf takes the text
 * after the last dot in lower case. fromExtension then looks it up in the lower-case sets below,
 * in the enum's order after INVALID, and returns INVALID when no set holds it. fromPath chains the
 * two and maps a null path to INVALID, while isJpeg and isNotMusic each test one category from the
 * same extension.
 */
package app.util;

import java.util.HashSet;

public enum FileType {

	INVALID,
	IMAGE,
	MUSIC,
	RECORDING,
	VIDEO,
	DOCUMENT,
	ARCHIVE;

	/**
	 * Every entry is lower case and HashSet lookup is case-sensitive, so an extension must be
	 * lower-cased before lookup, as extensionOf does.
	 */
	public static final HashSet<String> IMAGE_EXTENSIONS = new HashSet<String>();
	public static final HashSet<String> MUSIC_EXTENSIONS = new HashSet<String>();
	public static final HashSet<String> RECORDING_EXTENSIONS = new HashSet<String>();
	public static final HashSet<String> VIDEO_EXTENSIONS = new HashSet<String>();
	public static final HashSet<String> DOCUMENT_EXTENSIONS = new HashSet<String>();
	public static final HashSet<String> ARCHIVE_EXTENSIONS = new HashSet<String>();

	static {
		IMAGE_EXTENSIONS.add("bmp");
		IMAGE_EXTENSIONS.add("jpg");
		IMAGE_EXTENSIONS.add("jpeg");
		IMAGE_EXTENSIONS.add("gif");
		IMAGE_EXTENSIONS.add("png");
		IMAGE_EXTENSIONS.add("jpe");
		IMAGE_EXTENSIONS.add("jpif");
		IMAGE_EXTENSIONS.add("tif");
		IMAGE_EXTENSIONS.add("tiff");
		IMAGE_EXTENSIONS.add("psd");
		IMAGE_EXTENSIONS.add("heic");

		MUSIC_EXTENSIONS.add("mp3");
		MUSIC_EXTENSIONS.add("wav");
		MUSIC_EXTENSIONS.add("wma");
		MUSIC_EXTENSIONS.add("aac");
		MUSIC_EXTENSIONS.add("mpga");
		MUSIC_EXTENSIONS.add("mka");
		MUSIC_EXTENSIONS.add("flac");
		MUSIC_EXTENSIONS.add("ogg");
		MUSIC_EXTENSIONS.add("aif");
		MUSIC_EXTENSIONS.add("aiff");
		MUSIC_EXTENSIONS.add("mp2");

		RECORDING_EXTENSIONS.add("m4a");
		RECORDING_EXTENSIONS.add("amr");
		RECORDING_EXTENSIONS.add("aa");
		RECORDING_EXTENSIONS.add("aax");

		VIDEO_EXTENSIONS.add("avi");
		VIDEO_EXTENSIONS.add("mpg");
		VIDEO_EXTENSIONS.add("mpeg");
		VIDEO_EXTENSIONS.add("wmv");
		VIDEO_EXTENSIONS.add("asf");
		VIDEO_EXTENSIONS.add("mp4");
		VIDEO_EXTENSIONS.add("mkv");
		VIDEO_EXTENSIONS.add("ts");
		VIDEO_EXTENSIONS.add("3g2");
		VIDEO_EXTENSIONS.add("m4v");
		VIDEO_EXTENSIONS.add("webm");
		VIDEO_EXTENSIONS.add("3gp");
		VIDEO_EXTENSIONS.add("3gpp");
		VIDEO_EXTENSIONS.add("3gpp2");
		VIDEO_EXTENSIONS.add("3g2");
		VIDEO_EXTENSIONS.add("3gp2");
		VIDEO_EXTENSIONS.add("mpe");
		VIDEO_EXTENSIONS.add("mov");
		VIDEO_EXTENSIONS.add("flv");
		VIDEO_EXTENSIONS.add("k3g");
		VIDEO_EXTENSIONS.add("tp");
		VIDEO_EXTENSIONS.add("mts");
		VIDEO_EXTENSIONS.add("m2ts");
		VIDEO_EXTENSIONS.add("skm");


		DOCUMENT_EXTENSIONS.add("txt");
		DOCUMENT_EXTENSIONS.add("doc");
		DOCUMENT_EXTENSIONS.add("docx");
		DOCUMENT_EXTENSIONS.add("ppt");
		DOCUMENT_EXTENSIONS.add("pptx");
		DOCUMENT_EXTENSIONS.add("ppam");
		DOCUMENT_EXTENSIONS.add("pps");
		DOCUMENT_EXTENSIONS.add("xls");
		DOCUMENT_EXTENSIONS.add("xlsx");
		DOCUMENT_EXTENSIONS.add("xla");
		DOCUMENT_EXTENSIONS.add("xlb");
		DOCUMENT_EXTENSIONS.add("xlt");
		DOCUMENT_EXTENSIONS.add("csv");
		DOCUMENT_EXTENSIONS.add("hwp");
		DOCUMENT_EXTENSIONS.add("pdf");

		ARCHIVE_EXTENSIONS.add("zip");
		ARCHIVE_EXTENSIONS.add("war");
		ARCHIVE_EXTENSIONS.add("alz");
		ARCHIVE_EXTENSIONS.add("rar");
		ARCHIVE_EXTENSIONS.add("cab");
		ARCHIVE_EXTENSIONS.add("ace");
	}

	/**
	 * Returns an empty string when there is no dot, or when the path is null because the
	 * NullPointerException is caught. Examples: Photo.JPG gives jpg, archive.tar.gz gives gz, and
	 * both README and file. give an empty string.
	 */
	public static String extensionOf(String path) {
		String extension = "";

		try {
			int i = path.lastIndexOf(".");
			if (i > -1) {
				extension = path.substring(i + 1, path.length());
			}
		}
		catch (Exception e) {}

		return extension.toLowerCase();
	}

	/**
	 * The first set that contains the extension wins. An empty or upper-case extension matches
	 * nothing and yields INVALID.
	 */
	public static FileType fromExtension(String extension) {

		if (IMAGE_EXTENSIONS.contains(extension)) {
			return IMAGE;
		}

		if (MUSIC_EXTENSIONS.contains(extension)) {
			return MUSIC;
		}

		if (RECORDING_EXTENSIONS.contains(extension)) {
			return RECORDING;
		}

		if (VIDEO_EXTENSIONS.contains(extension)) {
			return VIDEO;
		}

		if (DOCUMENT_EXTENSIONS.contains(extension)) {
			return DOCUMENT;
		}

		if (ARCHIVE_EXTENSIONS.contains(extension)) {
			return ARCHIVE;
		}

		return INVALID;
	}


	public static FileType fromPath(String path) {
		return path == null ? INVALID : fromExtension(FileType.extensionOf(path));
	}
	
	/**
	 * 확장자가 jpg 또는 jpeg인지 여부를 반환한다.
	 * 
	 * @param path 확장자를 따질 File의 Path
	 * @return 확장자가 jpg 또는 jpeg면 true, 아니면 false를 반환한다
	 */
	public static boolean isJpeg(String path) {

		// Only jpg and jpeg count, so jpe and jpif return false even though they are listed as
		// images. A null path also returns false.
		String extension = FileType.extensionOf(path);
		return extension.equals("jpg") || extension.equals("jpeg");
	}
	
	/**
	 * 파일이 Music이 아닌 여부를 반환한다.
	 * 
	 * @param path 확장자를 따질 File의 Path
	 * @return Music File이 아니면 true, Music File이면 false를 반환한다.
	 */
	public static boolean isNotMusic(String path) {
		
		// Recording extensions such as m4a count as not music. A null path, or one without an
		// extension, returns true.
		String extension = FileType.extensionOf(path);
		return !MUSIC_EXTENSIONS.contains(extension);
	}
}
