package com.talrifen.build.generate.data;

import java.util.ArrayList;

/**
 * The image sizes read during one generate run, so each image file is read only once.
 */
public class GenerateImageCacheArray extends ArrayList<GenerateImageCache> {

	private static final long serialVersionUID = 2470712873166530141L;

	/**
	 * Returns the cached entry of this path, or null when it was not added yet.
	 */
	public GenerateImageCache getImage(String path)
	{
		for (GenerateImageCache cache : this) {
			if (cache.getPath().equals(path)) {
				return cache;
			}
		}
		return null;
	}

	/**
	 * Reads the image's size and keeps it, also when it cannot be read (sizes -1).
	 */
	public GenerateImageCache addImage(String path)
	{
		GenerateImageCache cache = new GenerateImageCache(path);
		add(cache);
		return cache;
	}
}
