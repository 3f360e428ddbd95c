/*
 * Loads the installed-application list once in the constructor and finds an entry whose process
 * name equals a given name.
 */
package com.jaldezo.monitor.flow;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageUtil {
	
	/**
	 * 用来存储系统中安装的部分应用  应用的所有信息存到在 ApplicationInfo中
	 */
	private List<ApplicationInfo> allAppList;
	
	public PackageUtil(Context context)
	{
		try{
			//PackageManager参数设置allAppList,链表中为系统安装的应用
			PackageManager pm = context.getApplicationContext().getPackageManager();
			// GET_UNINSTALLED_PACKAGES also lists apps removed with their data kept. If this
			// throws, allAppList stays null and every lookup returns null.
			allAppList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			pm.getInstalledPackages(0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 在系统安装的应用中查找是否存在进程processName，若在，则以ApplicationInfo的形式返回；否则返回null
	 */
	public ApplicationInfo getApplicationInfo(String processName)
	{
		if(processName == null)
		{
			return null;
		}
		
		if(allAppList == null || allAppList.size() == 0)
		{
			return null;
		}
		
		// A linear scan that returns the first match and null when none matches.
		for(ApplicationInfo app : allAppList)
		{
			if(processName.equals(app.processName))
			{
				return app;
			}
		}	
		return null;
	}
}
