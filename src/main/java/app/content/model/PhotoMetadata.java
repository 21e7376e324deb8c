/*
 * Photo details such as dimensions, camera, exposure and location, filled from a file's EXIF tags
 * or from a server JSON object. Numeric fields stay 0 or -1 when unknown. latLng counts only while
 * hasLatLng is set, and getLatLng returns null otherwise. Both factories pass the shutter speed
 * through formatShutterSpeed, so it reads as a fraction or whole seconds.
 */
package app.content.model;

import androidx.exifinterface.media.ExifInterface;

import org.apache.commons.lang3.math.NumberUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.DateTimeUtils;

public class PhotoMetadata {

	public long dateTaken = 0;
	public long modifiedTime = 0;
	public int width = 0;
	public int height = 0;
	public int iso = 0;
	public String make = null;
	public String model = null;

	/**
	 * Latitude at index 0, longitude at index 1; the array is final, so getLatLng hands out this
	 * same instance and callers writing to it change this object.
	 */
	public final double[] latLng = new double[2];
	public boolean hasLatLng = false;

	public double aperture = -1;
	public double focalLength = -1;
	public String shutterSpeed = null;

	public String fileName;
	public long fileSize;
	public String filePath;
	public long parentFolderId;

	public double getAperture() {
		return aperture;
	}

	public double getFocalLength() {
		return focalLength;
	}

	public int getIso() {
		return iso;
	}

	public final double[] getLatLng() {
		return hasLatLng ? latLng : null;
	}

	public String getModel() {
		return model;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	public static PhotoMetadata fromExif(ExifInterface exif) {

		// A null ExifInterface, or a missing or non-positive width or height, yields null, so no
		// metadata is built for an image without dimensions.
		if (exif == null) return null;

		final int width = exif.getAttributeInt("ImageWidth", -1);
		final int height = exif.getAttributeInt("ImageLength", -1);

		if (width <= 0 || height <= 0) return null;

		String make = exif.getAttribute("Make");
		String model = exif.getAttribute("Model");

		String aperture = exif.getAttribute("FNumber");

		// -1 when the tag is missing or not a number.
		double focalLength = exif.getAttributeDouble("FocalLength", -1);
		String shutterSpeed = exif.getAttribute("ExposureTime");
		String iso = exif.getAttribute("ISOSpeedRatings");

		exif.getAttributeInt("Orientation", -1);

		// Null unless all four GPS tags are present and parse; unparsable values are logged by
		// ExifInterface.
		double[] latLng = exif.getLatLong();

		PhotoMetadata img = new PhotoMetadata();

		img.width = width;
		img.height = height;
		img.make = make;
		img.model = model;

		// FNumber is used only when NumberUtils accepts it as a number; otherwise aperture stays
		// -1.
		if (aperture != null && NumberUtils.isCreatable(aperture)) {
			img.aperture = Double.valueOf(aperture);
		}
		img.focalLength = focalLength;
		img.shutterSpeed = formatShutterSpeed(shutterSpeed);

		// A creatable string that is not a plain int, such as "100.0", makes parseInt throw and
		// leaves iso at 0.
		if (iso != null && NumberUtils.isCreatable(iso)) {
			try {
				img.iso = Integer.parseInt(iso);
			} catch (Exception e) {

			}
		}

		if (latLng != null) {
			img.hasLatLng = true;
			img.latLng[0] = latLng[0];
			img.latLng[1] = latLng[1];
		} else {
			img.hasLatLng = false;
		}

		return img;
	}

	public static PhotoMetadata fromJson(JSONObject object) throws JSONException {
		// optString with a null fallback gives null for a missing key, so an absent date becomes 0
		// below.
		String sortTime = object.optString("SORT_YMDT", null);
		String modifyTime = object.optString("MODIFY_YMDT", null);

		boolean shared = "Y".equals(object.optString("CLUB_SHARE_YN", "N"));

		Date sortTimeVal = null;
		if(sortTime != null) {
			sortTimeVal = DateTimeUtils.parseIso8601(sortTime);
		}
		Date modifyTimeVal = null;
		if(modifyTime != null) {
			modifyTimeVal = DateTimeUtils.parseIso8601(modifyTime);
		}

		// FILE_ID, FILE_NAME and FILE_SIZE are required and throw JSONException when missing.
		final long remoteId = object.getLong("FILE_ID");
		final String fileName = object.getString("FILE_NAME");
		final long fileSize = object.getLong("FILE_SIZE");
		// Optional numbers default to -1 here, while fromExif leaves iso at 0.
		final int height = object.optInt("HEIGHT", -1);
		final int width = object.optInt("WIDTH", -1);
		String make = object.optString("MAKE", null);
		String model = object.optString("MODEL", null);
		int ios = object.optInt("ISO", -1);
		double aperture = object.optDouble("APERTURE", -1D);
		double fLen = object.optDouble("FOCAL_LENGTH", -1D);
		String thumb = object.optString("FILE_PATH", null);
		String shutterSpeed = object.optString("SHUTTER_SPEED", null);

		PhotoMetadata info = new PhotoMetadata();
		info.fileName = fileName;
		info.fileSize = fileSize;
		info.dateTaken = sortTimeVal != null ? sortTimeVal.getTime() : 0;
		info.modifiedTime = modifyTimeVal != null ? modifyTimeVal.getTime() : 0;
		info.width = width;
		info.height = height;
		info.make = make;
		info.model = model;
		info.aperture = aperture;
		info.focalLength = fLen;
		info.shutterSpeed = formatShutterSpeed(shutterSpeed);
		info.iso = ios;
		info.filePath = thumb;
		info.parentFolderId = object.optLong("PARENT_FOLDER_ID", -1);

		if (object.has("LATITUDE") && object.has("LONGITUDE")) {
			info.hasLatLng = true;
			// Each coordinate is narrowed to float before storing, so it keeps only float
			// precision, about seven significant digits.
			info.latLng[0] = (float) object.getDouble("LATITUDE");
			info.latLng[1] = (float) object.getDouble("LONGITUDE");
		} else {
			info.hasLatLng = false;
		}

		return info;
	}

	/**
	 * Gives "1/N" for exposures under one second and a truncated whole number otherwise: "0.25" or
	 * "1/4" gives "1/4", "0.5" gives "1/2", "2.5" gives "2", "10/1" gives "10". Null, zero,
	 * negative or unparsable input comes back unchanged.
	 */
	public static String formatShutterSpeed(String shutterSpeed) {
		try {
			if (shutterSpeed != null) {

				double speedValue;
				if (shutterSpeed.contains("/")) {
					// A fraction is split at "/" and divided; with more than one slash only the
					// first two parts are used.
					String[] chan = shutterSpeed.split("/");
					double cha1 = Double.parseDouble(chan[0]);
					double cha2 = Double.parseDouble(chan[1]);
					speedValue = cha1 / cha2;

				} else {
					speedValue = Double.parseDouble(shutterSpeed);
				}

				if (speedValue > 0F) {
					if (speedValue < 1F) {
						// The float cast rounds the reciprocal before truncation, so a near-whole
						// value like 249.99999999999997 becomes 250.
						final int cha3 = (int) (float) (1D / speedValue);
						shutterSpeed = "1/" + cha3;

					} else {
						shutterSpeed = String.valueOf((int) speedValue);
					}
				}
			}
		} catch (Exception ignored) {

		}
		return shutterSpeed;
	}
}
