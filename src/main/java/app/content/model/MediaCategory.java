/*
 * File categories, each with an int code, resolved from a code, a file extension or an upload
 * media type. fromCode returns the first constant whose code matches and ETC when none does.
 * fromExtension classifies through FileType, splitting document types further by extension. Both
 * fromMediaType overloads map video, photo and music to VIDEO, IMAGE and MUSIC and everything else
 * to ETC.
 */
package app.content.model;

import app.transfer.task.UploadItem;
import app.util.FileType;

public enum MediaCategory {
	IMAGE(1),
	MUSIC(2),
	VIDEO(3),
	RECORD(4),
	COMPRESS(5),
	TXT(10),
	WORD(11),
	PPT(12),
	EXCEL(13),
	HWP(14),
	PDF(15),
	PAGES(16),
	KEY(17),
	NUMBER(18),
	ETC(100),;

	public static final MediaCategory[] allValues = values();

	public static MediaCategory fromCode(int code) {
		for (MediaCategory e : MediaCategory.allValues) {
			if (e.code == code) {
				return e;
			}
		}
		return ETC;
	}

	public static MediaCategory fromExtension(String extension) {
		// A null argument is ETC before FileType is consulted.
		if (extension == null) return ETC;

		final FileType topType = FileType.fromPath(extension);

		// cases follow the declaration order of FileType
		switch (topType.ordinal()) {
			case 0:
				return ETC;

			case 1:
				return IMAGE;

			case 2:
				return MUSIC;

			case 3:
				return RECORD;

			case 4:
				return VIDEO;

			// For ordinal 5 the extensionOf result picks the document category, e.g. "xlsx" gives
			// EXCEL; any extension not listed, e.g. "rtf", falls to COMPRESS.
			case 5:
				final String subtype = FileType.extensionOf(extension);

				switch (subtype) {
					case "txt":
					case "csv":
						return TXT;

					case "doc":
					case "docx":
						return WORD;

					case "ppt":
					case "pptx":
					case "pps":
					case "ppam":
						return PPT;

					case "xls":
					case "xlsx":
					case "xla":
					case "xlb":
					case "xlt":
						return EXCEL;

					case "hwp":
						return HWP;

					case "pdf":
						return PDF;

					case "pages":
						return PAGES;

					case "key":
						return KEY;

					case "numbers":
						return NUMBER;

					default:
						return COMPRESS;
				}

			case 6:
				return COMPRESS;

			// Any ordinal past 6 is ETC.
			default:
				return ETC;
		}
	}

	public static MediaCategory fromMediaType(UploadItem.FileType mediaType) {
		if(mediaType == UploadItem.FileType.VIDEO) {
			return MediaCategory.VIDEO;
		} else if(mediaType == UploadItem.FileType.PHOTO) {
			return MediaCategory.IMAGE;
		} else if(mediaType == UploadItem.FileType.MUSIC) {
			return MediaCategory.MUSIC;
		}
		return MediaCategory.ETC;
	}

	/**
	 * The same for a media type given as its UploadItem.FileType type code.
	 */
	public static MediaCategory fromMediaType(int mediaTypeCode) {
		// Scans UploadItem.FileType for a matching typeCode; a code with no match gives ETC.
		for (UploadItem.FileType type : UploadItem.FileType.values()) {
			if (type.typeCode == mediaTypeCode) {
				return fromMediaType(type);
			}
		}
		return MediaCategory.ETC;
	}

	public int code;

	MediaCategory(int code) {
		this.code = code;
	}
}
