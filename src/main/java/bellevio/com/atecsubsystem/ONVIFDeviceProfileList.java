/*
 * Caches the stream profiles each ONVIF camera reported, keyed by device name, and picks one for a
 * wanted tile size. Every read and write locks the shared static list, and findDevice runs only
 * inside those locks. saveProfileInfo rebuilds a device's three parallel lists (URL, width and
 * height) from scratch. getProfileStreamInfo scans those lists once to choose a URL.
 */
package bellevio.com.atecsubsystem;

import java.util.ArrayList;

/**
 * Stream profiles (URL and size) that ONVIF IP cameras reported, one DeviceProfiles per device.
 * DeviceView creates the list; RTSPClient fills and reads it.
 */
class ONVIFDeviceProfileList {
	/**
	 * Stays null until it is created. The save and lookup methods lock on it, so it must exist
	 * before they run.
	 */
	static ArrayList<DeviceProfiles> m_deviceProfiles_list = null;

	/**
	 * Keeps the first total profiles of a device, replacing what was stored for it before.
	 */
	static void saveProfileInfo(String dev_name, int[] width, int[] height, int total, String[] uri) {
		synchronized (m_deviceProfiles_list) {
			DeviceProfiles profiles = findDevice(dev_name);
			if (profiles == null) {
				profiles = new DeviceProfiles();
				profiles.m_device_name = dev_name;
				m_deviceProfiles_list.add(profiles);
			}
			// New lists drop every profile stored before, so a shorter new report leaves no stale
			// entries behind.
			profiles.m_urls = new ArrayList<String>();
			profiles.m_width = new ArrayList<Integer>();
			profiles.m_height = new ArrayList<Integer>();
			// Both total and uri.length bound the copy. For example, total 5 with 3 URIs stores 3
			// profiles.
			for (int i = 0; i < total && i < uri.length; i++) {
				profiles.m_urls.add(uri[i]);
				profiles.m_width.add(width[i]);
				profiles.m_height.add(height[i]);
			}
			// profileSize caches the count that the lookup loop runs over.
			profiles.profileSize = profiles.m_urls.size();
		}
	}

	/**
	 * Returns the URL of the smallest profile at least width x height, else of the largest one,
	 * or "" when the device has no stored profile (RTSPClient then asks the camera).
	 */
	static String getProfileStreamInfo(String dev_name, int width, int height) {
		synchronized (m_deviceProfiles_list) {
			DeviceProfiles profiles = findDevice(dev_name);
			if (profiles == null || profiles.profileSize == 0)
				return "";
			// fit starts at -1, meaning no profile is large enough yet; largest starts at the
			// first profile.
			int fit = -1, largest = 0;
			for (int i = 0; i < profiles.profileSize; i++) {
				int w = profiles.m_width.get(i), h = profiles.m_height.get(i);
				if (w * h > profiles.m_width.get(largest) * profiles.m_height.get(largest))
					largest = i;
				// Example: with 1920x1080, 640x360 and 1280x720 stored and 800x600 wanted, the
				// first and third profiles are large enough and 1280x720 wins by smaller area. For
				// 2560x1440 nothing fits, so 1920x1080 is returned as the largest. On equal areas
				// the earlier index wins, because both comparisons are strict.
				if (w >= width && h >= height
						&& (fit == -1 || w * h < profiles.m_width.get(fit) * profiles.m_height.get(fit)))
					fit = i;
			}
			return profiles.m_urls.get(fit == -1 ? largest : fit);
		}
	}

	static void removeDeviceProfilesData() {
		// Returns without locking when the list was never created, since there is nothing to clear
		// or lock on.
		if (m_deviceProfiles_list == null)
			return;
		synchronized (m_deviceProfiles_list) {
			m_deviceProfiles_list.clear();
		}
	}

	/**
	 * Linear search by exact name; callers already hold the list lock.
	 */
	private static DeviceProfiles findDevice(String dev_name) {
		for (DeviceProfiles profiles : m_deviceProfiles_list) {
			if (profiles.m_device_name.equals(dev_name))
				return profiles;
		}
		return null;
	}
}
