/*
 * Lazily creates one shared controller whose file path is the shortcut info file under the
 * configured base directory. It can also write that file's stored entries to the debug log,
 * reading each stored value as JSON for a ShortcutItem and printing its title, package, state and
 * url on a separate line below a header.
 */
package com.cysanix.clink.libraries.shortcut;

import com.google.gson.Gson;
import com.cysanix.clink.communication.ClinkPathConfig;
import com.cysanix.clink.libraries.BaseDataFileController;
import com.cysanix.clink.libraries.utils.MLog;

import java.util.HashMap;

public class ShortcutDataFileController extends BaseDataFileController {

	public static ShortcutDataFileController instance;
	
	public static ShortcutDataFileController getInstance() {
    	if(instance == null) {
    		instance = new ShortcutDataFileController();
    	}
    	return instance;
    }

	public ShortcutDataFileController() {
		filePath = ClinkPathConfig.getBaseDirectory() + "ClinkShortCutInfo";
	}

	@Override
	public synchronized void showShortcutFileData() {
		HashMap<String, String> map = getShortcutFileData();
		
		String log = "========= Shortcut File Info =========";
		// A null map still logs the header line on its own.
		if(map != null) {
			for(String key : map.keySet()) {
				String item = map.get(key);
				
				ShortcutItem shortcutItem;
				// A value that fails to parse adds the exception message in place of an entry, so
				// one bad record does not stop the rest of the dump.
				try {
					Gson gson = new Gson();
					shortcutItem = gson.fromJson(item, ShortcutItem.class);
					if(shortcutItem != null) {
						log += String.format("\nname : %s, pkgName:%s, state:%d, url:%s", shortcutItem.title, shortcutItem.pkgName, shortcutItem.state, shortcutItem.url);
					}
				} catch (Exception e) {
					log += "\n"+e.getMessage();
				}
			}
		}
		MLog.d(log);
	}
}
