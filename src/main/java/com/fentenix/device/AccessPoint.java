package com.fentenix.device;

/**
 * The APN a mobile connection goes through. The WAP APNs of the operators reach the net only
 * through the operator's gateway proxy.
 */
public enum AccessPoint {
	NONE(null, false), CMWAP("cmwap", true), CMNET("cmnet", false), UNIWAP("uniwap", true),
	UNINET("uninet", false), WAP3G("3gwap", true), NET3G("3gnet", false), CTWAP("ctwap", true),
	CTNET("ctnet", false), OTHER(null, false);

	private final String apn;
	private final boolean wap;

	AccessPoint(String apn, boolean wap) {
		this.apn = apn;
		this.wap = wap;
	}

	/**
	 * A null or empty APN gives NONE; an APN that names none of the known ones gives OTHER.
	 */
	public static AccessPoint fromApnName(String apnName) {
		if (apnName == null || apnName.length() == 0) {
			return NONE;
		}
		// The name is lowercased, so "CMWAP" matches too.
		String name = apnName.toLowerCase();
		// The first match in declaration order wins. Matching is by substring, so "cmwap.x" still
		// gives CMWAP.
		for (AccessPoint ap : values()) {
			if (ap.apn != null && name.contains(ap.apn)) {
				return ap;
			}
		}
		return OTHER;
	}

	public boolean isWap() {
		return wap;
	}
}
