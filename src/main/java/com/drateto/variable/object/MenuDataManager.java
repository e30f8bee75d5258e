package com.drateto.variable.object;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The menu files (ELIST, OLIST, PLIST) of the overseas screens, parsed once per process: a line "[Title]" starts a menu,
 * each following line "name,value,market" is one of its items.
 */
public class MenuDataManager {
	/** Whether each file was loaded in this process. */
	public static boolean elistLoaded, oListLoaded, plistLoaded;
	private static MenuDataManager instance;

	/** One menu of a file: its title and items. */
	private static class Menu {
		final String title;
		final ArrayList<String[]> items = new ArrayList<>();

		Menu(String title) {
			this.title = title;
		}
	}

	private final HashMap<String, ArrayList<Menu>> files = new HashMap<>();
	private final HashMap<String, String> versions = new HashMap<>();
	private String currentFile;

	public static synchronized MenuDataManager getInstance() {
		if (instance == null) {
			instance = new MenuDataManager();
		}
		return instance;
	}

	public void parseMenuData(String content, String fileName) {
		ArrayList<Menu> menus = new ArrayList<>();
		for (String line : content.split("\r?\n")) {
			line = line.trim();
			if (line.startsWith("[") && line.endsWith("]")) {
				menus.add(new Menu(line.substring(1, line.length() - 1)));
			} else if (!line.isEmpty() && !menus.isEmpty()) {
				String[] fields = line.split(",", -1);
				menus.get(menus.size() - 1).items.add(new String[] {fields[0], fields.length > 1 ? fields[1] : "", fields.length > 2 ? fields[2] : ""});
			}
		}
		files.put(fileName, menus);
	}

	public void parseMenu(String content, String fileName) {
		parseMenuData(content, fileName);
	}

	public void setCurrentFile(String fileName) {
		currentFile = fileName;
	}

	public void setCurrentMenu(String fileName) {
		setCurrentFile(fileName);
	}

	private ArrayList<Menu> menus() {
		ArrayList<Menu> menus = files.get(currentFile);
		return menus == null ? new ArrayList<>() : menus;
	}

	public String[] getMenuTitles() {
		ArrayList<Menu> menus = menus();
		String[] titles = new String[menus.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = menus.get(i).title;
		}
		return titles;
	}

	public String[] getMenuNames() {
		return getMenuTitles();
	}

	/** One field (0 name, 1 value, 2 market) of every item of the menu at a position. */
	private String[] column(int position, int field) {
		ArrayList<String[]> items = menus().get(position).items;
		String[] values = new String[items.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = items.get(i)[field];
		}
		return values;
	}

	public String[] getItemNames(int position) {
		return column(position, 0);
	}

	public String[] getItemValues(int position) {
		return column(position, 1);
	}

	public String[] getItemMarkets(int position) {
		return column(position, 2);
	}

	public String[] getNames(int position) {
		return getItemNames(position);
	}

	public String[] getValues(int position) {
		return getItemValues(position);
	}

	public String[] getMarkets(int position) {
		return getItemMarkets(position);
	}

	/** The version of a file's cached copy, "0" when there is none. */
	public String getVersion(String fileName) {
		String version = versions.get(fileName);
		return version == null ? "0" : version;
	}

	public String getFileVersion(String fileName) {
		return getVersion(fileName);
	}

	public void setVersion(String fileName, String version) {
		versions.put(fileName, version);
	}

	public void saveVersion(String fileName, String version) {
		setVersion(fileName, version);
	}
}
