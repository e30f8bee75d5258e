package com.drateto.securities.tpparser;

import java.util.ArrayList;

/** Reply of W7014, the query of the media (phones, e-mails) that may receive a one-time password. */
public class W7014 {
	/** One medium: "P" phone or "E" e-mail, and its address. */
	public static class MediaUri {
		public String type;
		public String uri;

		public MediaUri(String type, String uri) {
			this.type = type;
			this.uri = uri;
		}

		public boolean isPhone() {
			return "P".equals(type);
		}
	}

	/** The media of one account, usable when enabled. */
	public static class OtpMediaInfo {
		public boolean enabled;
		public final ArrayList<MediaUri> mediaList = new ArrayList<>();
		public final ArrayList<String> phoneNumber = new ArrayList<>();
		public final ArrayList<String> email = new ArrayList<>();

		public boolean isEnabled() {
			return enabled;
		}

		public void add(MediaUri media) {
			mediaList.add(media);
			(media.isPhone() ? phoneNumber : email).add(media.uri);
		}
	}

	public static class ReceiveInfo {
		public String checkCode = "";
		public ArrayList<OtpMediaInfo> mediaInfoList = new ArrayList<>();
	}

	/** The same reply, read under the names the login screen uses. */
	public static class Data extends ReceiveInfo {
		public String code = "";
		public ArrayList<OtpMediaInfo> mediaList = mediaInfoList;
	}

	/** Reads MEDIA=Y|P:0912345678|E:a@b.c,N|E:d@e.f (accounts split by ',', media by '|'). */
	public static Data parse(String checkCode, String media) {
		Data data = new Data();
		data.checkCode = data.code = checkCode == null ? "" : checkCode;
		if (media == null || media.isEmpty())
			return data;
		for (String account : media.split(",")) {
			String[] items = account.split("\\|");
			OtpMediaInfo info = new OtpMediaInfo();
			info.enabled = "Y".equals(items[0]);
			for (int i = 1; i < items.length; i++) {
				int colon = items[i].indexOf(':');
				if (colon > 0)
					info.add(new MediaUri(items[i].substring(0, colon), items[i].substring(colon + 1)));
			}
			data.mediaInfoList.add(info);
		}
		return data;
	}
}
