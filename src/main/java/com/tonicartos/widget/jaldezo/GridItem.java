package com.tonicartos.widget.jaldezo;

import java.io.Serializable;

/**
 * One picture or video file of the media grid: its path, its day ("yyyy-MM-dd"), the number of
 * the day group it belongs to and whether it is selected in edit mode.
 */
public class GridItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String path;
	private String time;
	private int section;
	private boolean select;

	public GridItem(String path, String time) {
		this.path = path;
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public String getTime() {
		return time;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
