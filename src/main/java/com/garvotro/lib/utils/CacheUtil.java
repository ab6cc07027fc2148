package com.garvotro.lib.utils;

import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.config.Config;

import java.io.File;

/**
 * Where the map's downloads are kept: the building JSON of a mall, the common icons SVG and each
 * floor's SVG, in the app's cache folder under Config.AppDirName.
 */
public class CacheUtil {

	private static String dir() {
		return new File(AppContext.getContext().getCacheDir(), Config.AppDirName + "/map").getPath();
	}

	public static String getBuildingCachePath(String mallId) {
		return dir() + "/building_" + mallId + ".json";
	}

	public static String getCommenCachePath() {
		return dir() + "/common.svg";
	}

	public static String getMapSvgCachePath(String svgFileName) {
		return dir() + "/" + svgFileName + ".svg";
	}

	public static boolean saveBuildingFile(String mallId, String content) {
		return FileUtil.writeFile(getBuildingCachePath(mallId), content);
	}

	public static boolean saveCommenIcon(String content) {
		return FileUtil.writeFile(getCommenCachePath(), content);
	}

	public static boolean saveMapSvg(String svgFileName, String content) {
		return FileUtil.writeFile(getMapSvgCachePath(svgFileName), content);
	}
}
