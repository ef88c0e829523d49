package com.valrador.camera3d.banner;

import java.io.Serializable;

/**
 * One topic of the picture list, read by Gson from the server's topic JSON. category is the
 * number of a PictureWeeklyConstant.CATEGORY_* kept as text; timeLeft is the days left to
 * contribute, -1 while the entries are appraised and -2 once the topic is complete.
 */
public class PictureRecommend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String category;
	private int timeLeft;
	/** Image shown in the list row. */
	private String poster;
	/** The topic's page. */
	private String url;
	/** The page of the topic's selected pictures. */
	private String ref;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getCategory() {
		return category;
	}

	public int getTimeLeft() {
		return timeLeft;
	}

	public String getPoster() {
		return poster;
	}

	public String getUrl() {
		return url;
	}

	public String getRef() {
		return ref;
	}
}
