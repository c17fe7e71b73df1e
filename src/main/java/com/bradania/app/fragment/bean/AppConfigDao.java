/*
 * Configuration as parsed by Gson from the /app/config reply: the API root, the modules with their
 * channels, and the content-page ads. Fields have only getters, so their values come from parsing
 * alone.
 */
package com.bradania.app.fragment.bean;

import java.util.List;

/** 应用配置：接口根地址、模块（栏目）与内容页广告 */
public class AppConfigDao {
	private String api_root;
	/**
	 * The position in this list is what HandApplication.appConfigId holds.
	 */
	private List<Modules> listModules;
	private List<Contentads> listContentads;

	public String getApi_root() {
		return api_root;
	}

	public List<Modules> getListModules() {
		return listModules;
	}

	public List<Contentads> getListContentads() {
		return listContentads;
	}

	public static class Modules {
		private String title;
		private String classname;
		/**
		 * Request addresses for a module; VideoFragment passes content_api on to the play page.
		 */
		private String list_api;
		private String content_api;
		private String icon;
		private String logo;
		private Plusdata plusdata;
		private List<Channel> listChannels;

		public String getTitle() {
			return title;
		}

		public String getClassname() {
			return classname;
		}

		public String getList_api() {
			return list_api;
		}

		public String getContent_api() {
			return content_api;
		}

		public String getIcon() {
			return icon;
		}

		public String getLogo() {
			return logo;
		}

		public Plusdata getPlusdata() {
			return plusdata;
		}

		public List<Channel> getListChannels() {
			return listChannels;
		}

		public static class Plusdata {
			private String link;

			public String getLink() {
				return link;
			}
		}

		/**
		 * One channel within a module, with a key and a display name; LifeTypeAdapter shows the
		 * name.
		 */
		public static class Channel {
			private String key;
			private String name;

			public String getKey() {
				return key;
			}

			public String getName() {
				return name;
			}
		}
	}

	/**
	 * One content-page ad: an image and the address it leads to.
	 */
	public static class Contentads {
		private String image;
		private String url;

		public String getImage() {
			return image;
		}

		public String getUrl() {
			return url;
		}
	}
}
