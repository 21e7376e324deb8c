/*
 * Points the base file controller at the internet page info file under the app's base directory
 * and adds a debug dump of its contents. One lazily created instance is shared through
 * getInstance. showShortcutFileData parses each stored JSON string into an InternetPageItem and
 * logs its title, package, cid and url in a single debug message.
 */
package com.cysanix.clink.libraries.ipage;

import com.google.gson.Gson;
import com.cysanix.clink.communication.ClinkPathConfig;
import com.cysanix.clink.libraries.BaseDataFileController;
import com.cysanix.clink.libraries.utils.MLog;

import java.util.HashMap;

public class InternetPageDataFileController extends BaseDataFileController {
	public static InternetPageDataFileController instance;

	public InternetPageDataFileController(){
		filePath = ClinkPathConfig.getBaseDirectory() + "ClinkInternetPageInfo";
	}

	public static InternetPageDataFileController getInstance(){
		if(instance == null)
			instance = new InternetPageDataFileController();
		return instance;
	}


	@Override
	public synchronized void showShortcutFileData(){
		String showFileData = "========= InternetPage File Info =========";
		HashMap<String, String> map = getShortcutFileData();
		// A null map logs only the header line.
		if(map!=null) {
			for(String key : map.keySet()) {
				String info = map.get(key);
				try {
					Gson gson = new Gson();
					InternetPageItem item = gson.fromJson(info, InternetPageItem.class);
					if(item != null) {
						showFileData += String.format("\nname : %s, pkgName:%s, cid:%s, url:%s",
								item.title,item.pkgName,item.cid,item.url);
					}
				}catch(Exception e) {
					// A value that fails to parse adds its exception message in its place, so one
					// bad entry does not stop the rest.
					showFileData += "\n"+e.getMessage();
				}
			}
		}
		MLog.d(showFileData);
	}
}
