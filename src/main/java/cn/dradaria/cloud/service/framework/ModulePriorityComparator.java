/*
 * Sorts modules by a fixed priority looked up first by package name and then by class name, lower
 * values first, with unlisted modules and null placed last at Integer.MAX_VALUE. The same map is
 * read by all three finders as the set of accepted components, so one whose package and class are
 * both absent is never turned into a module. Several keys share a value, so for example the
 * messaging packages and the SMS sync service all sort at 5 and keep their input order, since
 * Collections.sort is stable.
 */
package cn.dradaria.cloud.service.framework;

import cn.dradaria.cloud.service.common.Module;

import java.util.Comparator;
import java.util.HashMap;

class ModulePriorityComparator implements Comparator<Module> {
	public static HashMap<String, Integer> priorities = new HashMap<String, Integer>();

	static {
		priorities.put("cn.dradaria.cloud.contacts.ContactsSyncService",
				Integer.valueOf(1));
		priorities.put("cn.dradaria.contacts", Integer.valueOf(1));
		priorities.put("com.android.contacts", Integer.valueOf(1));
		priorities.put("cn.dradaria.mms", Integer.valueOf(5));
		priorities.put("cn.dradaria.cloud.sms.SmsSyncService",
				Integer.valueOf(5));
		priorities.put("cn.dradaria.cloud.syncsolution.SyncService",
				Integer.valueOf(14));
		priorities.put("cn.dradaria.notepad.preset", Integer.valueOf(6));
		priorities.put("cn.dradaria.calendar.preset", Integer.valueOf(7));
		priorities.put("cn.dradaria.calendar.cloud.CalendarSyncService", Integer.valueOf(7));
		priorities.put("cn.dradaria.neostore", Integer.valueOf(8));
		priorities.put("cn.dradaria.neostore.cloud.HistoryRecordSyncService", Integer.valueOf(8));
		priorities.put("cn.dradaria.browser", Integer.valueOf(9));
		priorities.put("com.android.browser.BrowserLauncher",
				Integer.valueOf(9));
		priorities.put("com.android.gallery3d",Integer.valueOf(22));
		priorities.put("cn.dradaria.myfile",Integer.valueOf(23));
		priorities.put("cn.dradaria.cloud.sync.recyclebin.ui.RecyclebinActivity", Integer.valueOf(24));
		priorities.put("cn.dradaria.databackup.ui.BackupContentSelectActivity", Integer.valueOf(25));		
		priorities.put("cn.dradaria.databackup.ui.CloudRestoreForSettingsActivity", Integer.valueOf(26));		
		priorities.put("com.android.messaging", Integer.valueOf(5));
		priorities.put("talletia.com.cn.filer", Integer.valueOf(22));
		priorities.put("com.android.calendar", Integer.valueOf(7));

		priorities.put("com.talletia.cloud.backup.ui.activity.CloudBackUpMainActivity", Integer.valueOf(21));
	}

	private static int getPriority(Module module) {
		if (module == null){
			return 2147483647;
		}
		String modulePkg = module.getModulePackageName();

		// A package entry wins over a class entry; a component in package "cn.dradaria.mms" gets 5
		// whatever its class.
		if (priorities.containsKey(modulePkg)) {
			return priorities.get(modulePkg).intValue();
		}else{
			String key = module.getModuleClassName();
			if(priorities.containsKey(key)){
				return priorities.get(key).intValue();
			} else{
				return 2147483647;
			}
		}
	}

	@Override
	public int compare(Module module1, Module module2) {
		// The subtraction stays in range because every listed value is positive: 1 minus MAX_VALUE
		// is -2147483646, and MAX_VALUE minus MAX_VALUE is 0.
		return getPriority(module1) - getPriority(module2);
	}
}
