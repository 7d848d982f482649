package com.talrifen.build.generate.data;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;

/**
 * Width and height of one image file, read once with Commons Imaging. Both stay -1 when the file
 * is missing or its format cannot be read (for example svg).
 */
public class GenerateImageCache {

	String path;
	int width = -1;
	int height = -1;

	public GenerateImageCache(String path)
	{
		this.path = path;

		File file = new File(path);
		if (!file.isFile()) {
			return;
		}
		try {
			Dimension size = Imaging.getImageSize(file);
			width = size.width;
			height = size.height;
		} catch (ImageReadException | IOException e) {
			width = -1;
			height = -1;
		}
	}

	public String getPath() {
		return path;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
